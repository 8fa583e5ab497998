package SSS.Tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;

import java.util.ArrayList;

import org.junit.Test;

public class TweenManagerTest
{
	static class Target implements Tweenable
	{
		float m_alpha = 0.f;
		float m_scale = 1.f;
		public float alpha() { return m_alpha; }
		public void alpha(float value) { m_alpha = value; }
		public float scale() { return m_scale; }
		public void scale(float value) { m_scale = value; }
	}
	
	static class Recorder implements CallbackSimple
	{
		ArrayList<Object> m_senders = new ArrayList<Object>();
		public void onCallback(Object _sender, Object _args) { m_senders.add(_sender); }
	}
	
	@Test
	public void easesToTheEndAndCallsBackOnce()
	{
		TweenManager tm = new TweenManager();
		Target t = new Target();
		Recorder done = new Recorder();
		tm.ToAlpha(t, 1.f, 1.f, TweenManager.EaseType.EASE_INOUTSIN, 0.f, done);
		
		tm.update(0.25f);
		// In-out sine: 0.5 * (1 - cos(pi * t)). At t = 0.25 this is about 0.146, and at t = 0.5 it
		// is exactly 0.5.
		assertEquals(0.5f * (1 - Math.cos(Math.PI * 0.25)), t.alpha(), 1e-4);
		tm.update(0.25f);
		assertEquals(0.5f, t.alpha(), 1e-4);
		assertTrue(done.m_senders.isEmpty());
		// Going past the duration (1.1 s) leaves the value exactly on the end, with no overshoot.
		tm.update(0.6f);
		assertEquals(1.f, t.alpha(), 0.f);
		tm.update(1.f);
		// The callback fires once, with the target as sender, however many updates follow.
		assertEquals(1, done.m_senders.size());
		assertTrue(done.m_senders.get(0) == t);
		
		// the bounce passes its first landing at 1/2.75 of the time and ends on the value
		assertEquals(1.f, TweenManager.Ease(TweenManager.EaseType.EASE_OUTBOUNCE, 1.f / 2.75f), 1e-4);
		// Out-bounce 1.5/2.75 of the way through is the bottom of the first rebound: 7.5625 * 0 +
		// 0.75.
		assertEquals(0.75f, TweenManager.Ease(TweenManager.EaseType.EASE_OUTBOUNCE, 1.5f / 2.75f), 1e-4);
	}
	
	/** As MainMenuEntry.select: the delayed ping-pong starts from the value the first tween left. */
	@Test
	public void delayedPingPongStartsFromTheValueAtItsStartAndLoopsUntilRemoved()
	{
		TweenManager tm = new TweenManager();
		Target t = new Target();
		tm.ToAlpha(t, 0.8f, 0.2f, TweenManager.EaseType.EASE_LINEAR, 0.f, (CallbackSimple) null);
		// The second tween waits 0.2 s, then goes from 0.8 (where the first left it) to 0.2 in 0.4
		// s. At 0.4 s the value is halfway: 0.5.
		tm.ToAlpha(t, 0.2f, 0.4f, TweenManager.EaseType.EASE_LINEAR, 0.2f, TweenManager.LoopType.PingPong);
		
		tm.update(0.2f);
		assertEquals(0.8f, t.alpha(), 1e-4);
		tm.update(0.2f);
		assertEquals(0.5f, t.alpha(), 1e-4);
		tm.update(0.2f);   // at 0.2, turns back
		tm.update(0.2f);
		assertEquals(0.5f, t.alpha(), 1e-4);
		// A ping-pong round trip takes 0.8 s, and 4 s is five of them, so the value is back at
		// 0.5.
		for (int i = 0; i < 40; i++)
			tm.update(0.1f);   // 4 s later (ten more ways): at the same place
		assertEquals(0.5f, t.alpha(), 1e-3);
		
		// Once removed, the looped tween no longer moves the value.
		tm.RemoveTweenableLooped(t);
		tm.update(0.1f);
		assertEquals(0.5f, t.alpha(), 1e-3);
	}
	
	/** As PauseFakeState: BreakLoop ends the blink within the time; callbacks may start tweens. */
	@Test
	public void breakLoopEndsLoopsAndCallbacksMayStartTweens()
	{
		final TweenManager tm = new TweenManager();
		final Target blink = new Target();
		final Target frame = new Target();
		tm.ToAlpha(blink, 1.f, 1.f, TweenManager.EaseType.EASE_LINEAR, 0.f, TweenManager.LoopType.PingPong);
		tm.ToScale(frame, new Vector2(2.f), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.f, new CallbackSimple() {
			public void onCallback(Object _sender, Object _args)
			{
				tm.RemoveTweenable(blink);
				tm.ToScale(frame, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_LINEAR, 0.f, (CallbackSimple) null);
			}
		});
		
		tm.update(0.25f);
		// BreakLoop(0.5) makes the blink finish its current way up within the next 0.5 s, from
		// 0.25 to 1.
		tm.BreakLoop(0.5f);
		tm.update(0.5f);
		assertEquals(1.f, blink.alpha(), 1e-4);   // finished its way up within 0.5 s
		assertEquals(2.f, frame.scale(), 1e-4);
		tm.update(0.25f);
		// The callback has removed the blink and started a 2-to-1 scale over 0.5 s, which is at
		// 1.5 after 0.25 s.
		assertEquals(1.5f, frame.scale(), 1e-4);   // the tween made by the callback runs
		tm.update(10.f);
		assertEquals(1.f, frame.scale(), 1e-4);
		assertEquals(1.f, blink.alpha(), 1e-4);
	}
	
	/** As the community screens' listing threads: tweens are replaced from another thread while the frame updates. */
	@Test
	public void tweensMadeAndRemovedFromAnotherThreadDuringUpdate() throws Exception
	{
		final TweenManager tm = new TweenManager();
		final Target logo = new Target();
		final Throwable[] failure = new Throwable[1];
		// Exceptions on this thread would not fail the test, so they are kept in failure and
		// checked after the join.
		Thread loader = new Thread(() -> {
			try
			{
				for (int i = 0; i < 50000; i++)
				{
					tm.RemoveTweenable(logo);
					tm.ToAlpha(logo, 1.f, 0.1f, TweenManager.EaseType.EASE_LINEAR, 0.f, (CallbackSimple) null);
				}
			}
			catch (Throwable e)
			{
				failure[0] = e;
			}
		});
		loader.start();
		while (loader.isAlive())
			tm.update(0.01f);
		assertEquals(null, failure[0]);
		// One more second completes the last 0.1 s tween the loader made.
		tm.update(1.f);
		assertEquals(1.f, logo.alpha(), 0.f);
	}
}
