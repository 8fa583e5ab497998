package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.Color;

import SSS.Actor;
import SSS.SssGroup;

import org.caltavik.FlxEmitter;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;

/**
 * The debris of an explosion: a burst of particles tinted with the exploding material's colour,
 * thrown around a point. When the debris has fallen, the receiver gets the Kaboom message and the
 * effect asks its manager to be released. Effects are pooled by ParticleManager: init() starts
 * one again, deinit() takes its particles out of the layer.
 */
public class KaboomParticleEffect 
{
	ParticleManager m_manager;
	
	/// built on the first init, so that pooled effects that never explode cost nothing
	FlxEmitter m_emitter = null;
	Actor m_receiver = null;
	float m_elapsed = 0.f;
	/**
	 * True while idle, so update() does nothing before init() and nothing after the receiver got
	 * its message.
	 */
	boolean m_bFinished = true;
	
	public KaboomParticleEffect(ParticleManager _manager)
	{
		m_manager = _manager;
	}
	
	public void init(Actor _kaboomEventReceiver, float _cx, float _cy, SssGroup _group, Color _color)
	{
		if (m_emitter == null)
		{
			m_emitter = ParticleEmitterFactory.Instance().create(ParticleEmitterFactory.KaboomId);
		}
		
		m_receiver = _kaboomEventReceiver;
		m_elapsed = 0.f;
		m_bFinished = false;
		
		for (int i = 0; i < m_emitter.members.size(); i++)
		{
			((FlxSprite) m_emitter.members.get(i)).color(_color != null ? _color.clone() : Color.White());
		}
		// Centres the emitter box on the point. For example, the 32×32 kaboom box at (100, 50)
		// gets x 84 and y 34.
		m_emitter.x = _cx - m_emitter.width * 0.5f;
		m_emitter.y = _cy - m_emitter.height * 0.5f;
		m_emitter.start();
		_group.add(m_emitter);
	}
	
	public void update()
	{
		if (m_bFinished)
			return;
		
		m_elapsed += FlxG.elapsed;
		// The effect ends at the lifespan or when no particle lives, whichever comes first.
		if (m_elapsed >= m_emitter.lifespan || m_emitter.countLivingFast() <= 0)
		{
			// Set before notifying, so the message and the release happen once.
			m_bFinished = true;
			if (m_receiver != null)
			{
				m_receiver.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_Kaboom, null);
			}
			m_manager.stopKaboomEmitter(this);
		}
	}
	
	public void deinit(SssGroup _group)
	{
		if (m_emitter != null)
		{
			// The emitter is kept for the next init(); it is only taken out of the layer.
			_group.remove(m_emitter);
		}
		m_receiver = null;
	}
}
