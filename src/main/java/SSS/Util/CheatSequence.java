package SSS.Util;

import Microsoft.Xna.Framework.Input.Buttons;

import java.util.ArrayList;

/**
 * A sequence of buttons to press one after the other. update() follows the new presses of each
 * frame: the expected button moves the sequence on, any other button starts it again (already
 * counting that press when it is the first button). JustValidated() is true on the frame the
 * last button is pressed, and the sequence can then be entered again.
 */
public class CheatSequence 
{
	public static enum eCheatId
	{
		CanUseFlyMode,
		UnlockAllLevel,
		UnlockAllMainBTM,
		AllTetrobotUpdgrade,
	}
	
	protected String m_validationText;
	public String ValidationText() { return m_validationText; }
	
	protected eCheatId m_cheatId;
	public eCheatId CheatId() { return m_cheatId; }
	
	protected ArrayList<Buttons> m_sequence = new ArrayList<Buttons>();
	protected int m_index = 0;
	
	protected boolean m_bJustValidated = false;
	public boolean JustValidated() { return m_bJustValidated; }
	
	public CheatSequence(String _validationText, eCheatId _cheatId)
	{
		m_validationText = _validationText;
		m_cheatId = _cheatId;
	}
	
	public void addButtonToSequence(Buttons _button)
	{
		m_sequence.add(_button);
	}
	
	public void update()
	{
		// Cleared at the start of every frame, so JustValidated is true for one frame only.
		m_bJustValidated = false;
		// An empty sequence never validates.
		if (m_sequence.isEmpty())
			return;
		
		// one key may be mapped to several buttons (Up is DPadUp and LeftThumbstickUp): the
		// expected button wins over the others pressed in the same frame
		if (InputManager.IsNewButtonPress(m_sequence.get(m_index)))
		{
			m_index++;
			if (m_index >= m_sequence.size())
			{
				m_bJustValidated = true;
				// Back to the start so the sequence can be entered again at once.
				m_index = 0;
			}
			return;
		}
		
		for (Buttons button : Buttons.values())
		{
			if (InputManager.IsNewButtonPress(button))
			{
				// A wrong press that is the first button counts as step one: for Up, Down, the
				// presses Up, Up, Down still validate.
				m_index = (button == m_sequence.get(0)) ? 1 : 0;
				return;
			}
		}
	}
}
