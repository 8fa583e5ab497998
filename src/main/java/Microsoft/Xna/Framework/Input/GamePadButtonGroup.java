package Microsoft.Xna.Framework.Input;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.input.Controller;

/**
 * Base of the parts of a GamePadState: the pressed state of a group of Buttons, read from the
 * controller through GamePadMapper.
 */
public abstract class GamePadButtonGroup 
{
	protected final List<Buttons> m_buttons;
	protected final EnumSet<Buttons> m_down = EnumSet.noneOf(Buttons.class);
	
	protected GamePadButtonGroup(Buttons... buttons)
	{
		m_buttons = Arrays.asList(buttons);
	}
	
	/// reads the group from the controller; a null controller gives nothing pressed
	public void updateState(Controller controller)
	{
		// The set is cleared first, so a disconnected or unmapped button reads as released.
		m_down.clear();
		if(controller == null)
			return;
		for(Buttons button : m_buttons)
		{
			// The lookup goes by this controller's name and not the current mapping, so each
			// player's pad uses its own mapping.
			if(GamePadMapper.Instance().getGamePadItemState(button, controller.getName()).isDown(controller))
				m_down.add(button);
		}
	}
	
	public boolean IsButtonDown(Buttons button) { return m_down.contains(button); }
}
