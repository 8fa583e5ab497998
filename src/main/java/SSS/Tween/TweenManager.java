package SSS.Tween;

import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;

import java.util.ArrayList;

import org.caltavik.FlxG;

/**
 * Alpha and scale tweens of Tweenable targets, advanced by update() with FlxG.elapsed. A tween
 * waits for its delay, then takes the target's current value as its start and eases it to the
 * end value. Several tweens may run on the same target; they are applied in the order they were
 * made. A ping-pong tween goes to the end value and back forever, until it is removed or
 * BreakLoop ends it; a tween without loop calls its callback (target, null) once, when it ends.
 * Callbacks may start or remove tweens. The list is guarded: other threads (the community screens'
 * loaders) may start or remove tweens during update().
 */
public class TweenManager 
{
	public static enum EaseType
	{
		EASE_LINEAR,
		EASE_INOUTSIN,
		EASE_OUTBOUNCE,
	}
	
	public static enum LoopType
	{
		None,
		PingPong,
	}
	
	protected static class Tween
	{
		Tweenable m_target;
		boolean m_bScale;
		float m_from;
		float m_to;
		float m_duration;
		float m_delay;
		float m_elapsed = 0.f;
		EaseType m_ease;
		LoopType m_loop;
		CallbackSimple m_callback;
		boolean m_bStarted = false;
		boolean m_bForward = true;
		boolean m_bRemoved = false;
		
		float _current()
		{
			return m_bScale ? m_target.scale() : m_target.alpha();
		}
		
		void _apply(float _value)
		{
			if (m_bScale)
				m_target.scale(_value);
			else
				m_target.alpha(_value);
		}
		
		/// true when the tween has ended
		boolean advance(float _dt)
		{
			if (!m_bStarted)
			{
				m_delay -= _dt;
				if (m_delay > 0)
					return false;
				// The delay's overshoot counts as progress: a 0.05 delay with a 0.1 step starts
				// 0.05 in. The start value is read now, after the delay, not when the tween was
				// made.
				_dt = -m_delay;
				m_bStarted = true;
				m_from = _current();
			}
			
			m_elapsed += _dt;
			if (m_loop == LoopType.PingPong && m_duration > 0)
			{
				// A long step can flip the direction more than once.
				while (m_elapsed >= m_duration)
				{
					m_elapsed -= m_duration;
					m_bForward = !m_bForward;
				}
			}
			else if (m_elapsed >= m_duration)
			{
				_apply(m_bForward ? m_to : m_from);
				return true;
			}
			
			float eased = Ease(m_ease, m_elapsed / m_duration);
			if (m_bForward)
				_apply(m_from + (m_to - m_from) * eased);
			else
				_apply(m_to + (m_from - m_to) * eased);
			return false;
		}
	}
	
	protected ArrayList<Tween> m_tweens = new ArrayList<Tween>();
	
	public static float Ease(EaseType _ease, float _t)
	{
		switch (_ease)
		{
			case EASE_INOUTSIN:
				// 0 at t=0, 0.5 at t=0.5, 1 at t=1.
				return 0.5f * (1.f - (float) Math.cos(Math.PI * _t));
			case EASE_OUTBOUNCE:
				// Ease(EASE_OUTBOUNCE, 1) = 7.5625 * (0.125/2.75)^2 + 0.984375 = 1, so the tween
				// lands exactly on its end value.
				if (_t < 1.f / 2.75f)
					return 7.5625f * _t * _t;
				if (_t < 2.f / 2.75f)
				{
					_t -= 1.5f / 2.75f;
					return 7.5625f * _t * _t + 0.75f;
				}
				if (_t < 2.5f / 2.75f)
				{
					_t -= 2.25f / 2.75f;
					return 7.5625f * _t * _t + 0.9375f;
				}
				_t -= 2.625f / 2.75f;
				return 7.5625f * _t * _t + 0.984375f;
			case EASE_LINEAR:
			default:
				return _t;
		}
	}
	
	protected synchronized void _add(Tweenable _target, boolean _bScale, float _to, float _duration, EaseType _ease, float _delay, LoopType _loop, CallbackSimple _callback)
	{
		Tween tween = new Tween();
		tween.m_target = _target;
		tween.m_bScale = _bScale;
		tween.m_to = _to;
		tween.m_duration = _duration;
		tween.m_ease = _ease;
		tween.m_delay = _delay;
		tween.m_loop = _loop;
		tween.m_callback = _callback;
		m_tweens.add(tween);
	}
	
	public void ToAlpha(Tweenable _target, float _to, float _duration, EaseType _ease, float _delay, CallbackSimple _onDoneOrNull)
	{
		_add(_target, false, _to, _duration, _ease, _delay, LoopType.None, _onDoneOrNull);
	}
	
	public void ToAlpha(Tweenable _target, float _to, float _duration, EaseType _ease, float _delay, LoopType _loop)
	{
		_add(_target, false, _to, _duration, _ease, _delay, _loop, null);
	}
	
	/// the scale is uniform: the X of the vector is used
	public void ToScale(Tweenable _target, Vector2 _to, float _duration, EaseType _ease, float _delay, CallbackSimple _onDoneOrNull)
	{
		_add(_target, true, _to.X, _duration, _ease, _delay, LoopType.None, _onDoneOrNull);
	}
	
	public void ToScale(Tweenable _target, Vector2 _to, float _duration, EaseType _ease, float _delay, LoopType _loop)
	{
		_add(_target, true, _to.X, _duration, _ease, _delay, _loop, null);
	}
	
	/// every tween of the target stops where it is, without callback
	public synchronized void RemoveTweenable(Tweenable _target)
	{
		for (Tween tween : m_tweens)
		{
			// Only marked here; the tween is skipped from now on, even later in a running update,
			// and dropped at its end.
			if (tween.m_target == _target)
				tween.m_bRemoved = true;
		}
	}
	
	/// only the looping tweens of the target stop
	public synchronized void RemoveTweenableLooped(Tweenable _target)
	{
		for (Tween tween : m_tweens)
		{
			if (tween.m_target == _target && tween.m_loop != LoopType.None)
				tween.m_bRemoved = true;
		}
	}
	
	/**
	 * Every looping tween stops looping: it finishes its current way (to the end value or back to
	 * the start value) within _time seconds at most; one still waiting for its delay is dropped.
	 */
	public synchronized void BreakLoop(float _time)
	{
		for (Tween tween : m_tweens)
		{
			if (tween.m_bRemoved || tween.m_loop == LoopType.None)
				continue;
			
			if (!tween.m_bStarted || _time <= 0)
			{
				tween.m_bRemoved = true;
				continue;
			}
			
			// E.g. a forward alpha ping-pong 0 to 1 over 1 s, 0.4 s in: alpha is about 0.35.
			// BreakLoop(0.3) eases it from there to 1 over min(0.3, 0.6) = 0.3 s. On the way back,
			// the end is the original start.
			float from = tween._current();
			tween.m_to = tween.m_bForward ? tween.m_to : tween.m_from;
			tween.m_from = from;
			tween.m_duration = Math.min(_time, tween.m_duration - tween.m_elapsed);
			tween.m_elapsed = 0.f;
			tween.m_bForward = true;
			tween.m_loop = LoopType.None;
		}
	}
	
	public void update()
	{
		update(FlxG.elapsed);
	}
	
	/**
	 * Tweens made by a callback during this call start on the next one; removed tweens are
	 * dropped at the end.
	 */
	protected synchronized void update(float _elapsed)
	{
		// The count is fixed first, so tweens a callback adds are not advanced until the next
		// call. Callbacks run under the reentrant lock, so they may add or remove tweens while
		// other threads wait.
		int count = m_tweens.size();
		for (int i = 0; i < count; i++)
		{
			Tween tween = m_tweens.get(i);
			if (!tween.m_bRemoved && tween.advance(_elapsed))
			{
				tween.m_bRemoved = true;
				if (tween.m_callback != null)
					tween.m_callback.onCallback(tween.m_target, null);
			}
		}
		
		for (int i = m_tweens.size() - 1; i >= 0; i--)
		{
			if (m_tweens.get(i).m_bRemoved)
				m_tweens.remove(i);
		}
	}
}
