/*
 * Pressed or released, as MouseState reports its left and right buttons.
 */
package Microsoft.Xna.Framework.Input;

public enum ButtonState 
{
	Pressed, Released
}
