package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.PlayerIndex;

public class Keyboard 
{
	/// key handling
	protected static boolean GetGameState1 = false;
	
	/// key states
	protected static KeyboardState KeyboardState1 = new KeyboardState();
	/**
	 * Two alternating states let the caller keep the previous frame's state while the next one is
	 * read.
	 */
	protected static KeyboardState KeyboardState2 = new KeyboardState();
	
	/// the GamePad instance
	private static GamePad GamePadInstance = GamePad.Instance();
	
	/// force a recompute of the gamepad list (e.g. when new gamepads are arriving)
	public static void RecomputeGamePad()
	{
		GamePadInstance.recomputeGamePad();
	}
	
	public static KeyboardState GetState()
	{
		KeyboardState ks = null;
		// The buffer flips on every call, so only the last two returned states stay valid.
		GetGameState1 = !GetGameState1;
		
		if(GetGameState1)
		{
			ks = KeyboardState1;
		}
		else
		{
			ks = KeyboardState2;
		}
		
		ks.updateState();
		
		return ks;
	}

    /**
     * All players share the one keyboard state, and calling this also flips the buffer.
     */
    public static KeyboardState GetState(PlayerIndex playerIndex)
    {
    	return GetState();
    }	
}
