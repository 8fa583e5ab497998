package org.caltavik;

import java.util.Random;

/**
 * FlxG.quake: the whole picture shakes by up to intensity times the screen size, for duration
 * seconds.
 */
public class FlxQuake 
{
	static Random s_random = new Random();
	
	protected float m_intensity = 0;
	protected float m_timer = 0;
	protected float m_offsetX = 0;
	protected float m_offsetY = 0;
	
	public void start(float intensity, float duration)
	{
		m_intensity = intensity;
		m_timer = duration;
	}
	
	public void stop()
	{
		m_timer = 0;
		m_offsetX = 0;
		m_offsetY = 0;
	}
	
	public void update()
	{
		if(m_timer <= 0)
			return;
		m_timer -= FlxG.elapsed;
		// When the timer runs out, stop() zeroes the offsets so that the last frame is not left
		// shaken.
		if(m_timer <= 0)
		{
			stop();
			return;
		}
		// nextFloat is in [0, 1), so the offset is in [-1, 1) times intensity times the width.
		// Intensity 0.05 on a 320-wide screen gives up to 16 px.
		m_offsetX = (s_random.nextFloat() * 2 - 1) * m_intensity * FlxG.width;
		m_offsetY = (s_random.nextFloat() * 2 - 1) * m_intensity * FlxG.height;
	}
	
	/// the shake of this frame, in logical pixels
	public float offsetX() { return m_offsetX; }
	public float offsetY() { return m_offsetY; }
}
