/*
 * The two triggers as on/off Buttons, not analog values, read through their mapped items.
 */
package Microsoft.Xna.Framework.Input;

public class GamePadTriggers extends GamePadButtonGroup 
{
	public GamePadTriggers()
	{
		super(Buttons.LeftTrigger, Buttons.RightTrigger);
	}
}
