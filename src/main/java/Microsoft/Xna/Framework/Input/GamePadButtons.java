/*
 * The face, menu, shoulder and stick-press Buttons of a GamePadState, each pressed when its mapped
 * controller item is.
 */
package Microsoft.Xna.Framework.Input;

public class GamePadButtons extends GamePadButtonGroup 
{
	public GamePadButtons()
	{
		super(Buttons.A, Buttons.B, Buttons.X, Buttons.Y, Buttons.Back, Buttons.Start, Buttons.BigButton,
				Buttons.LeftShoulder, Buttons.RightShoulder, Buttons.LeftStick, Buttons.RightStick);
	}
}
