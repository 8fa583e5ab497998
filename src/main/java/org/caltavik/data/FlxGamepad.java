package org.caltavik.data;

/**
 * Gamepad flags of the engine.
 */
public class FlxGamepad 
{
	/// false while the gamepad wizard runs, so that plugging or pulling a pad is not reacted to
	public static boolean GamepadConnectedFlagMask = true;
}
