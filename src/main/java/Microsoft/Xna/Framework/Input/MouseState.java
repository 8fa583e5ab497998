package Microsoft.Xna.Framework.Input;

/**
 * A snapshot of the LWJGL mouse. X and Y are raw LWJGL coordinates (origin at the bottom left of
 * the window). ScrollWheelValue is the wheel movement since the previous snapshot, not a total.
 */
public class MouseState 
{
	protected int m_x = 0;
	protected int m_y = 0;
	protected int m_scrollWheel = 0;
	protected ButtonState m_leftButton = ButtonState.Released;
	protected ButtonState m_rightButton = ButtonState.Released;
	
	public int X() { return m_x; }
	public int Y() { return m_y; }
	public ButtonState LeftButton() { return m_leftButton; }
	public ButtonState RightButton() { return m_rightButton; }
	public int ScrollWheelValue() { return m_scrollWheel; }
	
	/// the movement is not kept: FlxMouse works it out from two snapshots
	public void updateGlobalDelta()
	{
	}
	
	/// reads position, buttons and wheel; a mouse that is not created reads as released and still
	public void update()
	{
		// Position keeps its last value while no mouse is created.
		if(!org.lwjgl.input.Mouse.isCreated())
		{
			m_leftButton = ButtonState.Released;
			m_rightButton = ButtonState.Released;
			m_scrollWheel = 0;
			return;
		}
		m_x = org.lwjgl.input.Mouse.getX();
		// Y grows upwards, with the bottom row of the window at 0.
		m_y = org.lwjgl.input.Mouse.getY();
		m_leftButton = org.lwjgl.input.Mouse.isButtonDown(0) ? ButtonState.Pressed : ButtonState.Released;
		m_rightButton = org.lwjgl.input.Mouse.isButtonDown(1) ? ButtonState.Pressed : ButtonState.Released;
		// getDWheel gives the movement since its previous call, so a second update in one frame
		// replaces the first reading.
		m_scrollWheel = org.lwjgl.input.Mouse.getDWheel();
	}
	
	/// moves the cursor (LWJGL coordinates)
	public void setPosition(int x, int y)
	{
		// The snapshot moves even without a mouse, so X() and Y() report the new position.
		m_x = x;
		m_y = y;
		if(org.lwjgl.input.Mouse.isCreated())
			org.lwjgl.input.Mouse.setCursorPosition(x, y);
	}
}
