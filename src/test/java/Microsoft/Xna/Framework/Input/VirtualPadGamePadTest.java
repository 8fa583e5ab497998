package Microsoft.Xna.Framework.Input;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import Microsoft.Xna.Framework.PlayerIndex;

/**
 * Player one's pad through GamePad.GetState and GamePadMapper, on the virtual pad of stubs/virtualpad
 * (plugged by the jinput.plugins property that the build gives the tests; its state file is
 * virtualpad.file).
 */
public class VirtualPadGamePadTest
{
	/**
	 * The pad reads this file, so each GetState must follow the write of the state it should see.
	 */
	static final File PadState = new File(System.getProperty("virtualpad.file", "virtualpad.txt"));

	/// the pad as the given state file sets it
	public static GamePadState padState(String stateFile) throws Exception
	{
		Files.writeString(PadState.toPath(), stateFile);
		GamePad.Instance();
		GamePadState state = GamePad.GetState(PlayerIndex.One);
		// Assume rather than assert, so without the plugin the test is skipped; the name check
		// keeps a real pad on player one from being tested instead.
		Assume.assumeTrue("the virtual pad is not plugged (jinput.plugins)",
				state.IsConnected() && state.Controller().getName().startsWith("Virtual"));
		return state;
	}

	@After public void tearDown()
	{
		// Removed so no later test or run starts from a leftover pad state.
		PadState.delete();
	}

	@Test public void buttonsSticksTriggersAndPovGoThroughTheMapping() throws Exception
	{
		assertFalse(padState("").IsButtonDown(Buttons.A));

		// One "name value" pair per line; a single POV entry such as up-left must press both
		// DPadUp and DPadLeft.
		GamePadState state = padState("A 1\nLX -1\nPOV up-left\nRT 0.8\n");
		assertTrue(state.IsButtonDown(Buttons.A));
		assertTrue(state.IsButtonDown(Buttons.LeftThumbstickLeft));
		assertTrue(state.IsButtonDown(Buttons.DPadUp));
		assertTrue(state.IsButtonDown(Buttons.DPadLeft));
		assertTrue(state.IsButtonDown(Buttons.RightTrigger));
		assertFalse(state.IsButtonDown(Buttons.B));
		assertFalse(state.IsButtonDown(Buttons.LeftThumbstickRight));
		assertFalse(state.IsButtonDown(Buttons.DPadDown));
		assertFalse(state.IsButtonDown(Buttons.LeftTrigger));
	}
}
