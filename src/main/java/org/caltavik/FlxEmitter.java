package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import java.util.Random;

/**
 * A one-shot particle burst: start() throws every particle (its members) from a random point of
 * the emitter's box with a random speed; each lives for lifespan seconds, then is killed.
 * ParticleManager pools emitters by Id().
 */
public class FlxEmitter extends FlxGroup
{
	/**
	 * One generator, shared by every emitter.
	 */
	static Random s_random = new Random();
	
	protected String m_id;
	
	/// the speed range of a thrown particle, in pixels per second
	public Vector2 minParticleSpeed = new Vector2(-100, -100);
	public Vector2 maxParticleSpeed = new Vector2(100, 100);
	/// downward acceleration of the particles
	public float gravity = 0;
	/// seconds a particle lives
	public float lifespan = 1;
	
	/// seconds left to each particle of the last burst, in the order of members
	protected float[] m_life = new float[0];
	
	public FlxEmitter(String id)
	{
		m_id = id;
	}
	
	public String Id() { return m_id; }
	
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void setXSpeed(float min, float max)
	{
		minParticleSpeed.X = min;
		maxParticleSpeed.X = max;
	}
	
	public void setYSpeed(float min, float max)
	{
		minParticleSpeed.Y = min;
		maxParticleSpeed.Y = max;
	}
	
	/// adds quantity square particles of the colour
	public FlxEmitter createSprites(int quantity, int size, Color color)
	{
		for(int i = 0; i < quantity; i++)
		{
			FlxSprite particle = new FlxSprite();
			particle.createGraphic(size, size, color);
			// Particles start without existing, so nothing shows or moves before start().
			particle.exists = false;
			add(particle);
		}
		return this;
	}
	
	/// throws every particle at once
	public void start()
	{
		// Sized at each burst. Particles added after start() get no life until the next burst.
		m_life = new float[members.size()];
		for(int i = 0; i < members.size(); i++)
		{
			FlxObject particle = members.get(i);
			particle.exists = true;
			particle.dead = false;
			particle.visible = true;
			// The particle's centre lands at a random point of the box: with x 100 and width 0, a
			// particle 4 wide is placed at 98.
			particle.x = x + s_random.nextFloat() * width - particle.width * 0.5f;
			particle.y = y + s_random.nextFloat() * height - particle.height * 0.5f;
			// Uniform between min and max; a min above max still works, only reversed.
			particle.velocity.X = minParticleSpeed.X + s_random.nextFloat() * (maxParticleSpeed.X - minParticleSpeed.X);
			particle.velocity.Y = minParticleSpeed.Y + s_random.nextFloat() * (maxParticleSpeed.Y - minParticleSpeed.Y);
			particle.acceleration.Y = gravity;
			m_life[i] = lifespan;
		}
	}
	
	/// the particles still alive
	public int countLivingFast()
	{
		int count = 0;
		for(int i = 0; i < members.size(); i++)
		{
			if(members.get(i).exists && !members.get(i).dead)
				count++;
		}
		return count;
	}
	
	@Override
	public void update()
	{
		super.update();
		// Bounded by both lengths so particles added after the burst are never read past m_life.
		for(int i = 0; i < m_life.length && i < members.size(); i++)
		{
			FlxObject particle = members.get(i);
			if(particle.exists)
			{
				m_life[i] -= FlxG.elapsed;
				// <= 0, so a lifespan of 0 kills on the first update.
				if(m_life[i] <= 0)
					particle.kill();
			}
		}
	}
}
