/*
 * Steps a fade and a flash at a fixed 0.1 s a frame and records, after each update, how often the
 * completion callback has run. The one-element array is the counter that the anonymous listeners
 * increment.
 */
package org.caltavik;

import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;

import org.junit.Test;

/**
 * The fade and the flash call their callback once, when they end.
 */
public class FlxEffectsTest
{
	/**
	 * Index i holds calls[0] after i+1 updates.
	 */
	static int[] run(Runnable update, int frames, int[] calls)
	{
		int[] callsAtFrame = new int[frames];
		for(int i = 0; i < frames; i++)
		{
			update.run();
			callsAtFrame[i] = calls[0];
		}
		return callsAtFrame;
	}
	
	@Test public void fadeOutCallsItsListenerOnceAtTheEndAndStaysOn()
	{
		FlxG.elapsed = 0.1f;
		final int[] calls = { 0 };
		FlxFade fade = new FlxFade();
		fade.start(Color.Black(), 0.45f, new FlxFadeListener()
		{
			public void fadeComplete(Object sender, Object e) { calls[0]++; }
		}, true, true);
		int[] callsAtFrame = run(fade::update, 8, calls);
		// Four updates (0.4 s) fall short of 0.45 s, so the fifth update ends the fade, and the
		// updates after it call nothing.
		assertArrayEquals(new int[]{ 0, 0, 0, 0, 1, 1, 1, 1 }, callsAtFrame);
		assertEquals(1.f, fade.m_alpha, 0.f);
		assertTrue(fade.m_bActive);
		
		// not forced: a running fade is kept; forced: a fade in from the colour, which then goes away
		fade.start(Color.White(), 0.2f, null, false, false);
		// Green is still 0, so the unforced start kept the black fade.
		assertEquals(0, fade.m_color.G);
		fade.start(Color.White(), 0.2f, null, true, false);
		run(fade::update, 2, calls);
		assertFalse(fade.m_bActive);
		assertEquals(1, calls[0]);
	}
	
	@Test public void flashCallsItsCallbackOnceWhenItIsGoneAndStopCallsNothing()
	{
		FlxG.elapsed = 0.1f;
		final int[] calls = { 0 };
		CallbackSimple callback = new CallbackSimple()
		{
			public void onCallback(Object sender, Object args) { calls[0]++; }
		};
		FlxFlash flash = new FlxFlash();
		flash.start(Color.Red(), 0.25f, callback, true);
		// The 0.25 s flash ends on the third update, at 0.3 s, hence the 1 at index 2.
		assertArrayEquals(new int[]{ 0, 0, 1, 1, 1 }, run(flash::update, 5, calls));
		assertFalse(flash.m_bActive);
		
		flash.start(Color.Red(), 0.25f, callback, true);
		flash.stop();
		run(flash::update, 5, calls);
		assertEquals(1, calls[0]);
	}
}
