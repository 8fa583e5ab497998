/*
 * Both thumbsticks as eight direction Buttons rather than stick values; each counts as pressed
 * when its mapped item does, such as an axis beyond 0.5.
 */
package Microsoft.Xna.Framework.Input;

public class GamePadThumbSticks extends GamePadButtonGroup 
{
	public GamePadThumbSticks()
	{
		super(Buttons.LeftThumbstickUp, Buttons.LeftThumbstickDown, Buttons.LeftThumbstickLeft, Buttons.LeftThumbstickRight,
				Buttons.RightThumbstickUp, Buttons.RightThumbstickDown, Buttons.RightThumbstickLeft, Buttons.RightThumbstickRight);
	}
}
