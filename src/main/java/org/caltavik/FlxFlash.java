package org.caltavik;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;

/**
 * FlxG.flash: the screen is covered by a colour that fades away (a fade in from it); the callback
 * is called once, when the flash is gone.
 */
public class FlxFlash extends FlxFade
{
	/// a one-second flash
	@Override
	public void start(Color color)
	{
		start(color, 1, null, false);
	}
	
	public void start(Color color, float duration)
	{
		start(color, duration, null, false);
	}
	
	/// unless force is set, a flash that is running is left as it is
	public void start(Color color, float duration, CallbackSimple callback, boolean force)
	{
		// Always a fade in, so the colour starts fully opaque and the flash ends inactive; the
		// callback gets the flash and null.
		start(color, duration, callback != null ? callback::onCallback : null, force, false);
	}
}
