package org.caltavik;

/**
 * The args handed to the FlxMouse listeners.
 */
public enum MouseEventType 
{
	/**
	 * These are the only two values, so a listener switching on them has no other case.
	 */
	MouseDown,
	MouseUp
}
