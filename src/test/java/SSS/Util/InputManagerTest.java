/*
 * Tests InputManager by feeding it keyboard and gamepad states frame by frame through _update, as
 * the frame loop does. Each call makes the given state current, and the previous call's state is
 * what a press is compared against. Keys reach buttons through the mapping read by
 * LoadKeyboardMapping. The pad-only forms ignore keys, and the friendly names change with the
 * device last used.
 */
package SSS.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static SSS.Util.PlayTestSupport.keys;

import Microsoft.Xna.Framework.PlayerIndex;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePadState;
import Microsoft.Xna.Framework.Input.Keys;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Frames fed to InputManager as the frame loop does, with keyboard and gamepad states held down by hand. */
public class InputManagerTest
{
	/**
	 * A connected pad on player one with just the given buttons down.
	 */
	static GamePadState pad(Buttons... _down)
	{
		final List<Buttons> down = Arrays.asList(_down);
		return new GamePadState(PlayerIndex.One) {
			@Override public boolean IsConnected() { return true; }
			@Override public boolean IsButtonDown(Buttons _button) { return down.contains(_button); }
		};
	}
	
	@Before
	public void nothingDown()
	{
		// Two empty frames leave both the previous and the current state with nothing down, so the
		// first press in a test counts as new.
		InputManager.LoadKeyboardMapping();
		InputManager._update(keys(), null);
		InputManager._update(keys(), null);
	}
	
	@Test
	public void newPressOnlyOnTheFirstFrameAndKeysMappedToButtons()
	{
		InputManager._update(keys(Keys.Space), null);   // Space is mapped to A in config/KeyMapping.xml
		assertTrue(InputManager.IsNewKeyPress(Keys.Space));
		assertTrue(InputManager.IsNewButtonPress(Buttons.A));
		
		InputManager._update(keys(Keys.Space, Keys.Enter), null);   // Enter too, A already held
		assertFalse(InputManager.IsNewKeyPress(Keys.Space));
		assertTrue(InputManager.IsKeyDown(Keys.Space));
		assertTrue(InputManager.IsNewKeyPress(Keys.Enter));
		// A is already held through Space, so Enter, also mapped to A, does not make a new A
		// press.
		assertFalse(InputManager.IsNewButtonPress(Buttons.A));
		assertTrue(InputManager.IsButtonDown(Buttons.A));
		assertFalse(InputManager.IsButtonDown(Buttons.B));
		
		InputManager._update(keys(), null);
		assertFalse(InputManager.IsButtonDown(Buttons.A));
		
		InputManager._update(keys(Keys.LeftShift, Keys.B), null);
		// Shift with B gives the capital letter.
		assertEquals('B', InputManager.GetNewKeyboardReadableKeyPress());
		InputManager._update(keys(Keys.B, Keys.D5), null);
		// B is still held, so only the newly pressed 5 is reported.
		assertEquals('5', InputManager.GetNewKeyboardReadableKeyPress());
		InputManager._update(keys(Keys.B, Keys.D5), null);
		// With nothing newly pressed, the result is the null character.
		assertEquals('\0', InputManager.GetNewKeyboardReadableKeyPress());
	}
	
	@Test
	public void padOnlyFormsIgnoreKeysAndNamesFollowTheDeviceInUse()
	{
		// The pad-only forms ignore A held through Space, while the name still shows the key in
		// use.
		InputManager._update(keys(Keys.Space), null);
		assertFalse(InputManager.IsButtonDown(Buttons.A, true));
		assertFalse(InputManager.IsNewButtonPress(Buttons.A, true));
		assertEquals("[Space]", InputManager.GetFriendlyButtonName(Buttons.A, true));
		
		// After the pad is used, the name of A is the pad's own.
		InputManager._update(keys(), pad(Buttons.A));
		assertTrue(InputManager.IsNewButtonPress(Buttons.A, true));
		assertTrue(InputManager.IsAnyGamepadConnected());
		assertTrue(InputManager.IsAnyGamepadButtonPressed());
		assertEquals("A", InputManager.GetFriendlyButtonName(Buttons.A, false));
		
		InputManager._update(keys(Keys.Space), pad(Buttons.A));
		// A is held on the pad from the previous frame, so adding Space makes no new press.
		assertFalse(InputManager.IsNewButtonPress(Buttons.A));
		InputManager._update(keys(), pad(Buttons.BigButton));
		// The pad's BigButton registers as a guide press.
		assertTrue(InputManager.IsNewGuidePress());
		InputManager._update(keys(), null);
	}
}
