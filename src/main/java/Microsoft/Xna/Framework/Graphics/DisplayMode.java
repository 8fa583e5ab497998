package Microsoft.Xna.Framework.Graphics;

public class DisplayMode 
{
	/// the desktop mode, recorded by GraphicsDeviceManager before any mode change
	public static org.lwjgl.opengl.DisplayMode NativeDisplayMode = null;
}
