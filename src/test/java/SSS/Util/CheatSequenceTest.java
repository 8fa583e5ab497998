package SSS.Util;

import static org.junit.Assert.assertEquals;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import org.junit.Test;

public class CheatSequenceTest
{
	/** One press of the key (mapped to a button), then its release; counts the frames the cheat validated. */
	static int press(CheatSequence _cs, Keys _key)
	{
		int validated = 0;
		// A null gamepad means keys only. Both frames of a press are counted, so a second
		// validation on release would show as 2.
		InputManager._update(PlayTestSupport.keys(_key), null);
		_cs.update();
		validated += _cs.JustValidated() ? 1 : 0;
		InputManager._update(PlayTestSupport.keys(), null);
		_cs.update();
		validated += _cs.JustValidated() ? 1 : 0;
		return validated;
	}
	
	static int enter(CheatSequence _cs, Keys... _keys)
	{
		int validated = 0;
		for (Keys key : _keys)
			validated += press(_cs, key);
		return validated;
	}
	
	@Test
	public void rightSequenceValidatesOnceEachTimeWrongButtonRestarts()
	{
		// The mapping turns Up, Down and Space into the pad buttons of the sequence.
		InputManager.LoadKeyboardMapping();
		CheatSequence cs = new CheatSequence("text", CheatSequence.eCheatId.UnlockAllMainBTM);
		for (Buttons button : new Buttons[]{ Buttons.DPadUp, Buttons.DPadDown, Buttons.A, Buttons.DPadUp })
			cs.addButtonToSequence(button);
		
		// Up is both DPadUp and LeftThumbstickUp: the expected button wins
		assertEquals(1, enter(cs, Keys.Up, Keys.Down, Keys.Space, Keys.Up));
		assertEquals(1, enter(cs, Keys.Up, Keys.Down, Keys.Space, Keys.Up));   // entered again
		// No validation comes, even though the rest of the keys match after X.
		assertEquals(0, enter(cs, Keys.Up, Keys.Down, Keys.X, Keys.Space, Keys.Up));   // X breaks it
		// a wrong press that is the first button starts the sequence again from there
		assertEquals(1, enter(cs, Keys.Up, Keys.Down, Keys.Up, Keys.Down, Keys.Space, Keys.Up));
		assertEquals(CheatSequence.eCheatId.UnlockAllMainBTM, cs.CheatId());
	}
}
