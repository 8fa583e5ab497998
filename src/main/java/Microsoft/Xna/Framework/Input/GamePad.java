/*
 * Hands out per-player gamepad snapshots through a lazily built singleton, whose init opens the
 * LWJGL controller system, seeds the name filter and builds two state objects per player. GetState
 * alternates between those two objects for each player, so the snapshot from one call stays
 * unchanged while the next call refreshes the other one.
 */
package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.PlayerIndex;

import java.util.ArrayList;
import java.util.Iterator;

import org.lwjgl.input.Controllers;

public class GamePad 
{
	/// maximum number of gamepad
	protected static int MaxGamePad = 4;
	
	/// key handling
	protected static boolean[] GetGameState1 = new boolean[MaxGamePad];

	/// gamepad states
	protected static GamePadState[] GamePadStates1 = new GamePadState[MaxGamePad];
	protected static GamePadState[] GamePadStates2 = new GamePadState[MaxGamePad];	
	
	/// Instance
	private static GamePad Instance = null;

	/// Instance   
	public static GamePad Instance()
	{
		// init runs right after construction, so controllers and state arrays are ready before the
		// instance is first returned.
		if(Instance == null)
		{
			Instance = new GamePad();
			Instance.init();
		}
		return Instance;
	}
	
	/// forced
	private static int ForcedGamePadIdSelection = -1;
	public static int ForcedGamePadIdSelection()
	{
		return ForcedGamePadIdSelection;
	}
	public static void ForcedGamePadIdSelection(int value)
	{
		ForcedGamePadIdSelection = value;

		// Changing the forced selection rebuilds every player's state pair and resets its
		// alternation flag.
		Instance.recomputeGamePad();
	}
	
	// partial names a gamepad name must contain to be valid
	ArrayList<String> m_validPartialGamepadName = new ArrayList<String>();
	
	public void resetValidPartialGamepadNames()
	{
		m_validPartialGamepadName.clear();
	}
	
	public void addValidPartialGamepadName(String partialName)
	{
		m_validPartialGamepadName.add(partialName.toLowerCase());
	}
	
	public boolean isValidPartialGamepadName(String name)
	{
		// An empty filter list accepts no name at all. Matching is a case-insensitive substring
		// test, because parts are lowercased on add; e.g. "USB Controller" matches the default
		// "controller".
		if(m_validPartialGamepadName != null && m_validPartialGamepadName.size() > 0)
		{
			final String lowerName = name.toLowerCase();
			for(String partialName : m_validPartialGamepadName)
			{
				if(lowerName.contains(partialName))
					return true;
			}
			return false;
		}
		else
			return false;
	}
	
	/// Jinput things
	protected void InitJInput()
	{
		try
        {
            // The guard stops a repeated init from creating controllers twice; any exception here
            // is ignored.
            if(!Controllers.isCreated())
            {
                 Controllers.create();
            }
        } catch (Exception e) { }	 
	}
	
	/// constructor disabled
	protected GamePad()
	{
		
	}
	
	/// init the game pad system
	protected void init()
	{
		InitJInput();
		
		// gamepads with "controller" in their name are accepted by default
		m_validPartialGamepadName.add("controller");
		
		// recompute the list of gamepads
		recomputeGamePad();
	}
	/// recompute the list of gamepads
	public void recomputeGamePad()
	{
		int stateIndex = 0;
		for(PlayerIndex pi : PlayerIndex.values())
		{
			// Resetting the flag means the next GetState for this player returns the first state
			// of the new pair.
			GetGameState1[stateIndex] = false;
			GamePadStates1[stateIndex] = new GamePadState(pi);
			GamePadStates2[stateIndex] = new GamePadState(pi);
			stateIndex++;
		}
	}

	public static GamePadCapabilities GetCapabilities(PlayerIndex playerIndex)
	{
		// not supported
		return null;
	}
	
	public static GamePadState GetState(PlayerIndex playerIndex)
	{
		GamePadState gps = null;
		
		// Flipping the flag on each call gives call 1 GamePadStates1, call 2 GamePadStates2 and
		// call 3 GamePadStates1 again, so a caller can keep the previous state to compare with the
		// current one.
		GetGameState1[playerIndex.ordinal()] = !GetGameState1[playerIndex.ordinal()];
		
		if(GetGameState1[playerIndex.ordinal()])
		{
			gps = GamePadStates1[playerIndex.ordinal()];
		}
		else
		{
			gps = GamePadStates2[playerIndex.ordinal()];
		}

		_updateState(gps);
		
		return gps;
    }
	
	protected static void _updateState(GamePadState _gps)
	{
		// force fully update all ...
		if(_gps.Controller() != null) _gps.Controller().poll();
		_gps.Buttons().updateState(_gps.Controller());
		_gps.DPad().updateState(_gps.Controller());
		_gps.ThumbSticks().updateState(_gps.Controller());
		_gps.Triggers().updateState(_gps.Controller());
	}
		
	public static GamePadState GetState(PlayerIndex playerIndex, GamePadDeadZone deadZoneMode)
	{
		// not supported
		return null;
	}
	
	public static boolean SetVibration(PlayerIndex playerIndex, float leftMotor, float rightMotor)
	{
		// not supported
		return false;
	}
}
