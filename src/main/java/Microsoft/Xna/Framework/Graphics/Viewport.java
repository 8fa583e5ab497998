package Microsoft.Xna.Framework.Graphics;

/// the drawn area of the back buffer, in pixels
public class Viewport 
{
	/**
	 * These are zero until GraphicsDeviceManager.ApplyChanges fills them from the back buffer.
	 */
	public int X;
	public int Y;
	public int Width;
	public int Height;
}
