/*
 * Holds one snapshot of which keys are up, indexed directly by LWJGL key code. A shared static map
 * translates the framework Keys values to LWJGL codes. The first instance built sizes the flag
 * array from the largest code in that map, and updateState refreshes every mapped code from
 * LWJGL's live keyboard. Keys absent from the map are always reported up and never down.
 */
package Microsoft.Xna.Framework.Input;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class KeyboardState 
{
	/// this map here is used to allow general conversion between the Keys enum entry and the LWJGL one 
    static HashMap<Keys,Integer> KeysToLWJGL = new HashMap<Keys,Integer>() 
	{
		// The map is an anonymous HashMap subclass, which is Serializable, so it declares a
		// version id; its instance initializer below fills the map once when the class loads.
		private static final long serialVersionUID = 1L;

		{
	        // Each entry pairs a framework key with its LWJGL code, and only keys listed here are
	        // tracked or can report as down.
	        put(Keys.Escape, org.lwjgl.input.Keyboard.KEY_ESCAPE);
	        put(Keys.Tab, org.lwjgl.input.Keyboard.KEY_TAB);
	        put(Keys.Back, org.lwjgl.input.Keyboard.KEY_BACK);	
	        put(Keys.OemComma, org.lwjgl.input.Keyboard.KEY_COMMA);
	        put(Keys.OemPeriod, org.lwjgl.input.Keyboard.KEY_PERIOD);
	        put(Keys.Decimal, org.lwjgl.input.Keyboard.KEY_DECIMAL);
	        put(Keys.A, org.lwjgl.input.Keyboard.KEY_A);
	        put(Keys.B, org.lwjgl.input.Keyboard.KEY_B);
	        put(Keys.C, org.lwjgl.input.Keyboard.KEY_C);
	        put(Keys.D, org.lwjgl.input.Keyboard.KEY_D);
	        put(Keys.E, org.lwjgl.input.Keyboard.KEY_E);
	        put(Keys.F, org.lwjgl.input.Keyboard.KEY_F);
	        put(Keys.G, org.lwjgl.input.Keyboard.KEY_G);
	        put(Keys.H, org.lwjgl.input.Keyboard.KEY_H);
	        put(Keys.I, org.lwjgl.input.Keyboard.KEY_I);
	        put(Keys.J, org.lwjgl.input.Keyboard.KEY_J);
	        put(Keys.K, org.lwjgl.input.Keyboard.KEY_K);
	        put(Keys.L, org.lwjgl.input.Keyboard.KEY_L);
	        put(Keys.M, org.lwjgl.input.Keyboard.KEY_M);
	        put(Keys.N, org.lwjgl.input.Keyboard.KEY_N);
	        put(Keys.O, org.lwjgl.input.Keyboard.KEY_O);
	        put(Keys.P, org.lwjgl.input.Keyboard.KEY_P);
	        put(Keys.Q, org.lwjgl.input.Keyboard.KEY_Q);
	        put(Keys.R, org.lwjgl.input.Keyboard.KEY_R);
	        put(Keys.S, org.lwjgl.input.Keyboard.KEY_S);
	        put(Keys.T, org.lwjgl.input.Keyboard.KEY_T);
	        put(Keys.U, org.lwjgl.input.Keyboard.KEY_U);
	        put(Keys.V, org.lwjgl.input.Keyboard.KEY_V);
	        put(Keys.W, org.lwjgl.input.Keyboard.KEY_W);
	        put(Keys.X, org.lwjgl.input.Keyboard.KEY_X);
	        put(Keys.Y, org.lwjgl.input.Keyboard.KEY_Y);
	        put(Keys.Z, org.lwjgl.input.Keyboard.KEY_Z);
	        put(Keys.NumPad0, org.lwjgl.input.Keyboard.KEY_NUMPAD0);
	        put(Keys.NumPad1, org.lwjgl.input.Keyboard.KEY_NUMPAD1);
	        put(Keys.NumPad2, org.lwjgl.input.Keyboard.KEY_NUMPAD2);
	        put(Keys.NumPad3, org.lwjgl.input.Keyboard.KEY_NUMPAD3);
	        put(Keys.NumPad4, org.lwjgl.input.Keyboard.KEY_NUMPAD4);
	        put(Keys.NumPad5, org.lwjgl.input.Keyboard.KEY_NUMPAD5);
	        put(Keys.NumPad6, org.lwjgl.input.Keyboard.KEY_NUMPAD6);
	        put(Keys.NumPad7, org.lwjgl.input.Keyboard.KEY_NUMPAD7);
	        put(Keys.NumPad8, org.lwjgl.input.Keyboard.KEY_NUMPAD8);
	        put(Keys.NumPad9, org.lwjgl.input.Keyboard.KEY_NUMPAD9);
	        put(Keys.D0, org.lwjgl.input.Keyboard.KEY_0);
	        put(Keys.D1, org.lwjgl.input.Keyboard.KEY_1);
	        put(Keys.D2, org.lwjgl.input.Keyboard.KEY_2);
	        put(Keys.D3, org.lwjgl.input.Keyboard.KEY_3);
	        put(Keys.D4, org.lwjgl.input.Keyboard.KEY_4);
	        put(Keys.D5, org.lwjgl.input.Keyboard.KEY_5);
	        put(Keys.D6, org.lwjgl.input.Keyboard.KEY_6);
	        put(Keys.D7, org.lwjgl.input.Keyboard.KEY_7);
	        put(Keys.D8, org.lwjgl.input.Keyboard.KEY_8);
	        put(Keys.D9, org.lwjgl.input.Keyboard.KEY_9);
	        put(Keys.F1, org.lwjgl.input.Keyboard.KEY_F1);
	        put(Keys.F2, org.lwjgl.input.Keyboard.KEY_F2);
	        put(Keys.F3, org.lwjgl.input.Keyboard.KEY_F3);
	        put(Keys.F4, org.lwjgl.input.Keyboard.KEY_F4);
	        put(Keys.F5, org.lwjgl.input.Keyboard.KEY_F5);
	        put(Keys.F6, org.lwjgl.input.Keyboard.KEY_F6);
	        put(Keys.F7, org.lwjgl.input.Keyboard.KEY_F7);
	        put(Keys.F8, org.lwjgl.input.Keyboard.KEY_F8);
	        put(Keys.F9, org.lwjgl.input.Keyboard.KEY_F9);
	        put(Keys.F10, org.lwjgl.input.Keyboard.KEY_F10);
	        put(Keys.F11, org.lwjgl.input.Keyboard.KEY_F11);
	        put(Keys.F12, org.lwjgl.input.Keyboard.KEY_F12);
	        put(Keys.Up, org.lwjgl.input.Keyboard.KEY_UP);
	        put(Keys.Down, org.lwjgl.input.Keyboard.KEY_DOWN);
	        put(Keys.Left, org.lwjgl.input.Keyboard.KEY_LEFT);
	        put(Keys.Right, org.lwjgl.input.Keyboard.KEY_RIGHT);
	        put(Keys.Space, org.lwjgl.input.Keyboard.KEY_SPACE);
	        // Keys.Enter is tied to LWJGL's KEY_RETURN.
	        put(Keys.Enter, org.lwjgl.input.Keyboard.KEY_RETURN);
	        // Left and right modifiers are separate entries, so each side is read on its own.
	        put(Keys.LeftShift, org.lwjgl.input.Keyboard.KEY_LSHIFT);
	        put(Keys.RightShift, org.lwjgl.input.Keyboard.KEY_RSHIFT);
	        put(Keys.LeftControl, org.lwjgl.input.Keyboard.KEY_LCONTROL);
	        put(Keys.RightControl, org.lwjgl.input.Keyboard.KEY_RCONTROL);
	    }
	};
	
	/// we need to compute the hardcoded KeysToLWJGL to find the max keynumber for LWJGL enum
	static int KeyFlagsSize = -1;
	
	/// the flag indicating if the accurate key is up
	private boolean[] m_keyUpFlags = null;
	
	/// constructor
	public KeyboardState() 
	{ 
		// The size is computed only once, by the first instance, and reused by every later one; -1
		// marks it as not yet computed.
		if(KeyFlagsSize < 0)
		{
			int maxId = 0;
			
			for(Map.Entry<Keys,Integer> keys : KeysToLWJGL.entrySet())
			{
				int value = keys.getValue();
				if(value > maxId)
					maxId = value;
			}
			// One more than the largest code, so that the largest code is itself a valid index;
			// e.g. a largest code of 200 gives an array of 201 flags.
			KeyFlagsSize = maxId + 1;
		}
		
		m_keyUpFlags = new boolean[KeyFlagsSize];
		// Every key starts as up, so a state that was never updated reports all keys up.
		Arrays.fill(m_keyUpFlags, true);
	}

	/// is the provided key down ?
	public boolean IsKeyDown(Keys key)
	{
		// The containsKey check keeps an unmapped key from unboxing a null index; such keys are
		// reported as not down.
		if(KeysToLWJGL.containsKey(key))
		{
			return !m_keyUpFlags[KeysToLWJGL.get(key)];
		}
		else
			return false;
     }
	
	/// is the provided key up ?
	public boolean IsKeyUp(Keys key)
	{
		// Mirrors IsKeyDown: an unmapped key counts as up.
		if(KeysToLWJGL.containsKey(key))
		{
			return m_keyUpFlags[KeysToLWJGL.get(key)];
		}
		else
			return true;
     }

	/// update the key status
	public void updateState() 
	{
		// Each mapped code is read from LWJGL's current keyboard, so the snapshot shows the keys
		// held at the moment of the call rather than key events.
		for(Map.Entry<Keys,Integer> keys : KeysToLWJGL.entrySet()) 
		{
			int value = keys.getValue();
			m_keyUpFlags[value] = !org.lwjgl.input.Keyboard.isKeyDown(value);
		}
	}
}
