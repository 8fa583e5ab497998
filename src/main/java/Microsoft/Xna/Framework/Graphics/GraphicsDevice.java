package Microsoft.Xna.Framework.Graphics;

/**
 * The output device; GraphicsDeviceManager.ApplyChanges sets its viewport to the back buffer.
 */
public class GraphicsDevice 
{
	/**
	 * The same Viewport object is always returned; changes go through its fields.
	 */
	protected Viewport m_viewport = new Viewport();
	
	public Viewport Viewport() { return m_viewport; }
}
