package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.Color;

import java.util.HashMap;

import org.caltavik.FlxEmitter;

/**
 * Builds the particle emitters of the levels by id. Each id has a definition: how many square
 * particles of which size and colour, thrown from a box of which size, at which speeds, with
 * which gravity, living how long. An unknown id gets the "default" definition.
 */
public class ParticleEmitterFactory 
{
	protected static class Definition
	{
		int m_quantity;
		int m_particleSize;
		Color m_color;
		int m_width;
		int m_height;
		float m_minSpeedX, m_maxSpeedX, m_minSpeedY, m_maxSpeedY;
		float m_gravity;
		float m_lifespan;
		
		Definition(int _quantity, int _particleSize, Color _color, int _width, int _height,
				float _minSpeedX, float _maxSpeedX, float _minSpeedY, float _maxSpeedY, float _gravity, float _lifespan)
		{
			m_quantity = _quantity;
			m_particleSize = _particleSize;
			m_color = _color;
			m_width = _width;
			m_height = _height;
			m_minSpeedX = _minSpeedX;
			m_maxSpeedX = _maxSpeedX;
			m_minSpeedY = _minSpeedY;
			m_maxSpeedY = _maxSpeedY;
			m_gravity = _gravity;
			m_lifespan = _lifespan;
		}
	}
	
	public static final String DefaultId = "default";
	/// the debris of an explosion (KaboomParticleEffect)
	public static final String KaboomId = "kaboom";
	
	protected static ParticleEmitterFactory m_Instance = null;
	
	public static ParticleEmitterFactory Instance()
	{
		if (m_Instance == null)
			m_Instance = new ParticleEmitterFactory();
		return m_Instance;
	}
	
	protected HashMap<String, Definition> m_definitions = new HashMap<String, Definition>();
	
	protected ParticleEmitterFactory()
	{
		// The arguments are: count, particle size, colour, box width and height, x speed range, y
		// speed range, gravity, lifespan in seconds. Negative y speeds throw particles upward and
		// positive gravity pulls them down.
		m_definitions.put(DefaultId, new Definition(8, 3, Color.White(), 16, 16, -40, 40, -80, -20, 200, 0.5f));
		m_definitions.put("dust", new Definition(6, 2, Color.Beige(), 32, 8, -30, 30, -40, -10, 60, 0.4f));
		// The kaboom y speeds of -260 to 60 throw most debris upward before gravity at 500 pulls
		// it back.
		m_definitions.put(KaboomId, new Definition(16, 6, Color.White(), 32, 32, -200, 200, -260, 60, 500, 0.6f));
	}
	
	protected Definition _definition(String _id)
	{
		Definition definition = m_definitions.get(_id);
		// An unknown id falls back to "default", so that entry must stay in the map.
		return definition != null ? definition : m_definitions.get(DefaultId);
	}
	
	/// a new emitter for the id, with its particles, ready to start
	public FlxEmitter create(String _id)
	{
		// The emitter keeps the requested id, even an unknown one, so reinitEmitterParameter
		// resolves it the same way.
		FlxEmitter emitter = new FlxEmitter(_id);
		Definition definition = _definition(_id);
		emitter.createSprites(definition.m_quantity, definition.m_particleSize, definition.m_color);
		reinitEmitterParameter(emitter);
		return emitter;
	}
	
	/// sets again the box, speeds, gravity and lifespan of the emitter's definition
	public void reinitEmitterParameter(FlxEmitter _emitter)
	{
		// Resets only the box, speeds, gravity and lifespan; the particle count, size and colour
		// stay as create made them.
		Definition definition = _definition(_emitter.Id());
		_emitter.setSize(definition.m_width, definition.m_height);
		_emitter.setXSpeed(definition.m_minSpeedX, definition.m_maxSpeedX);
		_emitter.setYSpeed(definition.m_minSpeedY, definition.m_maxSpeedY);
		_emitter.gravity = definition.m_gravity;
		_emitter.lifespan = definition.m_lifespan;
	}
}
