package org.caltavik;

/**
 * Called once when a FlxG.fade ends; the sender is the fade.
 */
public interface FlxFadeListener 
{
	/**
	 * FlxFade passes null as e, and calls this after dropping its listener, so another fade can be
	 * started here.
	 */
	void fadeComplete(Object sender, Object e);
}
