package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

/**
 * FlxG.fade: the screen fades to a colour (fade out), which then stays until stop() or the next
 * state, or fades from the colour back to the picture (fade in). The listener is called once, when
 * the fade ends.
 */
public class FlxFade 
{
	protected Color m_color = Color.Black();
	protected float m_duration = 1;
	protected float m_alpha = 0;
	protected boolean m_bFadeOut = true;
	protected boolean m_bActive = false;
	protected boolean m_bComplete = false;
	protected FlxFadeListener m_listener = null;
	
	/// fades out to the colour in one second
	public void start(Color color)
	{
		start(color, 1, null, false, true);
	}
	
	/**
	 * Fades to the colour (fadeOut) or from it, in duration seconds. Unless force is set, a fade
	 * that is running is left as it is.
	 */
	public void start(Color color, float duration, FlxFadeListener listener, boolean force, boolean fadeOut)
	{
		if(!force && m_bActive)
			return;
		m_color.copy(color);
		m_duration = duration;
		m_listener = listener;
		m_bFadeOut = fadeOut;
		// Alpha starts at the opposite end from where the fade goes.
		m_alpha = fadeOut ? 0 : 1;
		m_bActive = true;
		m_bComplete = false;
	}
	
	/// removes the fade at once, without calling the listener
	public void stop()
	{
		m_bActive = false;
		m_listener = null;
	}
	
	public void update()
	{
		// A finished fade out stays active and keeps being drawn, but no longer changes.
		if(!m_bActive || m_bComplete)
			return;
		// A zero or negative duration ends in one frame. A duration of 0.5 s at elapsed 1/60 steps
		// 1/30, so 30 frames.
		float step = m_duration > 0 ? FlxG.elapsed / m_duration : 1;
		m_alpha += m_bFadeOut ? step : -step;
		if(m_bFadeOut ? m_alpha >= 1 : m_alpha <= 0)
		{
			// Clamped, so an overshoot is never drawn.
			m_alpha = m_bFadeOut ? 1 : 0;
			m_bComplete = true;
			// A fade in leaves nothing on screen once it is done.
			if(!m_bFadeOut)
				m_bActive = false;
			// Cleared before the call, so the listener runs once and may start a new fade whose
			// listener is kept.
			FlxFadeListener listener = m_listener;
			m_listener = null;
			if(listener != null)
				listener.fadeComplete(this, null);
		}
	}
	
	public void render(SpriteBatch spriteBatch)
	{
		// A fully clear fade draws nothing.
		if(m_bActive && m_alpha > 0)
			spriteBatch.FillRectangle(0, 0, FlxG.width, FlxG.height, m_color, m_alpha);
	}
}
