package Microsoft.Xna.Framework.Input;

/// keyboard keys; KeyboardState maps each to its LWJGL key code (None is no key)
public enum Keys 
{
	/**
	 * Every value needs a matching LWJGL key code in KeyboardState; None has no code.
	 */
	None,
	Escape, Tab, Back, OemComma, OemPeriod, Decimal,
	A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
	NumPad0, NumPad1, NumPad2, NumPad3, NumPad4, NumPad5, NumPad6, NumPad7, NumPad8, NumPad9,
	D0, D1, D2, D3, D4, D5, D6, D7, D8, D9,
	F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12,
	Up, Down, Left, Right, Space, Enter,
	LeftShift, RightShift, LeftControl, RightControl
}
