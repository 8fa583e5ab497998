package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.PlayerIndex;

import org.lwjgl.input.Controller;
import org.lwjgl.input.Controllers;

/**
 * The state of one player's gamepad. The controller is chosen when the state is built: the
 * n-th controller whose name GamePad accepts, n being the player index plus
 * GamePad.ForcedGamePadIdSelection() when that is set. Player One's controller selects the
 * current GamePadMapper mapping.
 */
public class GamePadState 
{
	protected Controller m_controller = null;
	
	/**
	 * Nothing is read here: the groups stay released until their updateState runs.
	 */
	protected GamePadButtons m_buttons = new GamePadButtons();
	protected GamePadDPad m_dpad = new GamePadDPad();
	protected GamePadThumbSticks m_thumbSticks = new GamePadThumbSticks();
	protected GamePadTriggers m_triggers = new GamePadTriggers();
	
	public GamePadState(PlayerIndex playerIndex)
	{
		// A negative forced selection counts as 0; Player Two with selection 1 takes the third
		// accepted controller.
		int wanted = playerIndex.ordinal() + Math.max(0, GamePad.ForcedGamePadIdSelection());
		// The loop stops at the first match, and controllers GamePad rejects are skipped without
		// counting.
		for(int i = 0; i < Controllers.getControllerCount() && m_controller == null; i++)
		{
			Controller controller = Controllers.getController(i);
			if(GamePad.Instance().isValidPartialGamepadName(controller.getName()))
			{
				if(wanted == 0)
					m_controller = controller;
				wanted--;
			}
		}
		
		// Only Player One changes the mapper's current mapping; other players' lookups go by
		// controller name.
		if(m_controller != null && playerIndex == PlayerIndex.One)
			GamePadMapper.Instance().selectController(m_controller.getName());
	}
	
	/// the controller of this player, or null
	public Controller Controller() { return m_controller; }
	
	public boolean IsConnected() { return m_controller != null; }
	
	public GamePadButtons Buttons() { return m_buttons; }
	public GamePadDPad DPad() { return m_dpad; }
	public GamePadThumbSticks ThumbSticks() { return m_thumbSticks; }
	public GamePadTriggers Triggers() { return m_triggers; }
	
	/// the mapped item is pressed (values of the last GamePad.GetState); false when not connected
	public boolean IsButtonDown(Buttons button)
	{
		// Each Buttons value is in exactly one group, so at most one of these checks can be true.
		return m_buttons.IsButtonDown(button) || m_dpad.IsButtonDown(button) || m_thumbSticks.IsButtonDown(button)
				|| m_triggers.IsButtonDown(button);
	}
}
