package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Events.CallbackSimple;

/**
 * FlxG.flash: the screen is covered by a colour that fades away; the callback is called once,
 * when the flash is gone.
 */
public class FlxFlash 
{
	protected Color m_color = Color.White();
	protected float m_duration = 1;
	protected float m_alpha = 0;
	protected boolean m_bActive = false;
	protected CallbackSimple m_callback = null;
	
	/// a one-second flash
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
		if(!force && m_bActive)
			return;
		m_color.copy(color);
		m_duration = duration;
		m_callback = callback;
		m_alpha = 1;
		m_bActive = true;
	}
	
	/// removes the flash at once, without calling the callback
	public void stop()
	{
		m_bActive = false;
		m_callback = null;
	}
	
	public void update()
	{
		if(!m_bActive)
			return;
		m_alpha -= m_duration > 0 ? FlxG.elapsed / m_duration : 1;
		if(m_alpha <= 0)
		{
			m_alpha = 0;
			m_bActive = false;
			CallbackSimple callback = m_callback;
			m_callback = null;
			if(callback != null)
				callback.onCallback(this, null);
		}
	}
	
	public void render(SpriteBatch spriteBatch)
	{
		if(m_bActive && m_alpha > 0)
			spriteBatch.FillRectangle(0, 0, FlxG.width, FlxG.height, m_color, m_alpha);
	}
}
