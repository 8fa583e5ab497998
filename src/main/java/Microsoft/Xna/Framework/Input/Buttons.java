package Microsoft.Xna.Framework.Input;

/// gamepad buttons; the names are the ids of config/KeyMapping.xml
public enum Buttons 
{
	/**
	 * Renaming a value breaks its config/KeyMapping.xml entries, which are read through valueOf.
	 */
	A, B, X, Y,
	Back, Start, BigButton,
	DPadUp, DPadDown, DPadLeft, DPadRight,
	LeftShoulder, RightShoulder, LeftStick, RightStick, LeftTrigger, RightTrigger,
	LeftThumbstickUp, LeftThumbstickDown, LeftThumbstickLeft, LeftThumbstickRight,
	RightThumbstickUp, RightThumbstickDown, RightThumbstickLeft, RightThumbstickRight
}
