package Microsoft.Xna.Framework.Graphics;

/// base of the texture types (Texture2D)
public abstract class Texture 
{
}
