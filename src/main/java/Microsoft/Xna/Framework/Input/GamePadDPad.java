/*
 * The four D-pad directions of a GamePadState, read through GamePadMapper like the other groups.
 */
package Microsoft.Xna.Framework.Input;

public class GamePadDPad extends GamePadButtonGroup 
{
	public GamePadDPad()
	{
		super(Buttons.DPadUp, Buttons.DPadDown, Buttons.DPadLeft, Buttons.DPadRight);
	}
}
