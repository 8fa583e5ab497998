package Microsoft.Xna.Framework.Graphics;

/// no caller names a format
public enum SurfaceFormat 
{
}
