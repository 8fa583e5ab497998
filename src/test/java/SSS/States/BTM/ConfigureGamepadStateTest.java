/*
 * Runs the gamepad configuration wizard frame by frame on a virtual pad. Each _frame writes a pad
 * state, updates InputManager and then the wizard, so the wizard reads the new input in the same
 * frame. The first press picks the controller, and later pushes bind the steps A, B, X and Y in
 * turn, read back from the GamePadMapper singleton. The original bindings of those buttons are
 * recorded before the wizard runs and restored in tearDown, which also deletes the pad file.
 */
package SSS.States.BTM;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePadItemState.GamePadItemType;
import Microsoft.Xna.Framework.Input.GamePadMapper;
import Microsoft.Xna.Framework.Input.VirtualPadGamePadTest;
import SSS.Util.InputManager;
import SSS.Util.PlayTestSupport;

/**
 * The gamepad wizard on the virtual pad of stubs/virtualpad: the pad is chosen by a press, then
 * each step binds what is pushed on it.
 */
public class ConfigureGamepadStateTest
{
	static final Buttons[] Steps = { Buttons.A, Buttons.B, Buttons.X, Buttons.Y };
	/**
	 * A null entry means that binding was not recorded and is left alone in tearDown.
	 */
	GamePadItemType[] m_saved = new GamePadItemType[Steps.length];

	@After public void tearDown()
	{
		new File(System.getProperty("virtualpad.file", "virtualpad.txt")).delete();
		for (int i = 0; i < Steps.length; i++)
		{
			if (m_saved[i] != null)
				GamePadMapper.Instance().changeMapping(Steps[i], m_saved[i]);
		}
	}

	static void _frame(ConfigureGamepadState wizard, String padState) throws Exception
	{
		VirtualPadGamePadTest.padState(padState);
		InputManager.update();
		wizard.update();
	}

	static GamePadItemType _binding(Buttons button)
	{
		return GamePadMapper.Instance().getGamePadItemState(button).itemType();
	}

	@Test public void aPressChoosesThePadThenAButtonAPovAndAnAxisBindTheSteps() throws Exception
	{
		PlayTestSupport.boot();
		VirtualPadGamePadTest.padState("");
		for (int i = 0; i < Steps.length; i++)
			m_saved[i] = _binding(Steps[i]);
		ConfigureGamepadState wizard = new ConfigureGamepadState();
		wizard.create();

		_frame(wizard, "");
		assertNull(wizard.m_controllerToConfigure);
		// Pressing Y only chooses the pad and makes A the step to bind, and after its release A
		// still has its saved binding.
		_frame(wizard, "Y 1");
		assertTrue(wizard.m_controllerToConfigure.getName().startsWith("Virtual"));
		assertEquals(Buttons.A, wizard.m_currentButton);
		_frame(wizard, "");
		assertEquals(m_saved[0], _binding(Buttons.A));

		// Pad button X binds A to Button03, then POV right binds B and the right stick's positive
		// Y binds X.
		_frame(wizard, "X 1");
		assertEquals(GamePadItemType.Button03, _binding(Buttons.A));
		_frame(wizard, "POV right");
		assertEquals(GamePadItemType.PovX_pos, _binding(Buttons.B));
		_frame(wizard, "RY 1");
		assertEquals(GamePadItemType.Axis_04_pos, _binding(Buttons.X));
		// The stick still held from the previous frame does not bind Y, which stays the current
		// step.
		_frame(wizard, "RY 1");
		assertEquals("a held stick binds once", m_saved[3], _binding(Buttons.Y));
		assertEquals(Buttons.Y, wizard.m_currentButton);
	}

	@Test public void resetPutsBackTheDefaultsOnceAPadIsChosen() throws Exception
	{
		PlayTestSupport.boot();
		VirtualPadGamePadTest.padState("");
		m_saved[0] = _binding(Buttons.A);
		ConfigureGamepadState wizard = new ConfigureGamepadState();
		wizard.create();
		GamePadMapper.Instance().changeMapping(Buttons.A, GamePadItemType.Button04);

		_frame(wizard, "");
		// With no pad chosen, select changes nothing, so the Button04 binding set above stays.
		wizard._onSelectPressed();
		assertEquals("no pad chosen: no reset, nor a nameless save", GamePadItemType.Button04, _binding(Buttons.A));
		_frame(wizard, "Y 1");
		_frame(wizard, "");
		wizard._onSelectPressed();
		// Once a pad is chosen, select puts A back on Button01.
		assertEquals(GamePadItemType.Button01, _binding(Buttons.A));
	}
}
