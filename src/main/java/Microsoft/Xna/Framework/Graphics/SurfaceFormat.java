package Microsoft.Xna.Framework.Graphics;

public enum SurfaceFormat 
{
	Color
}
