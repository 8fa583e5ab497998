/*
 * Alternates between two MouseState objects on each GetState and refreshes the one returned;
 * m_stateId starting at 1 makes the first call use index 0.
 */
package Microsoft.Xna.Framework.Input;

public class Mouse 
{
	protected static int m_stateId = 1;
	protected static MouseState[] m_mouseStates = {new MouseState(), new MouseState()};
	
	public static MouseState GetState()
	{
		m_stateId = (m_stateId + 1) % 2;
		
		MouseState mouseState = m_mouseStates[m_stateId];
		
		mouseState.updateGlobalDelta();
		mouseState.update();
		
		return mouseState;
	}
	
	public static void SetPosition(int x, int y) 
	{
		m_mouseStates[m_stateId].setPosition(x, y);
	}
}
