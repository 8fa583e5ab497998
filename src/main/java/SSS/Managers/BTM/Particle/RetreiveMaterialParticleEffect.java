/*
 * Plays the pickup of building materials: up to four small block actors appear around a behaviour
 * owner and slide to the main player. init fills one slot per unit of each positive integer
 * parameter of the behaviour, capped at MaxActors, placing each at a corner around the owner's
 * centre. update moves each slot from its start toward the player's current centre over
 * TimeMoveMax seconds, then hides it and sends the player behaviour a stock-increment message.
 * When every used slot is finished, the effect asks its manager to stop it, which later calls
 * deinit.
 */
package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Behaviour;
import SSS.BehaviourParameter;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.SssGroup;

import java.util.Arrays;
import java.util.Map;

import org.caltavik.FlxG;

public class RetreiveMaterialParticleEffect
{
	ParticleManager m_manager;

	/**
	 * Corner direction per slot: slot 0 up-left, 1 up-right, 2 down-left, 3 down-right.
	 */
	static Vector2[] InitPosOffsetsFactor = new Vector2[]{
		new Vector2(-1,-1), 
		new Vector2(1,-1),
		new Vector2(-1,1),
		new Vector2(1,1)
	};

	/**
	 * Travel time per block; the lerp fraction is elapsed / TimeMoveMax.
	 */
	static float TimeMoveMax = 0.25F;//seconds

	/**
	 * The per-slot arrays below are indexed 0..m_numActor-1; slots beyond that are left as they
	 * are.
	 */
	static final int MaxActors = 4;
    Actor[] m_actors = new Actor[MaxActors];
    boolean[] m_finished = new boolean[MaxActors];
    float[] m_elapsed = new float[MaxActors];
    float[] m_speed = new float[MaxActors];
    float[] m_initx = new float[MaxActors];
    float[] m_inity = new float[MaxActors];

	int m_numActor = 0;

	/**
	 * Actors are built once per pooled effect and reused by every init, shrunk to 0.45 of their
	 * size.
	 */
	public RetreiveMaterialParticleEffect(ParticleManager _manager)
	{
		m_manager = _manager;
		for (int i = 0; i < MaxActors; i++)
		{
			m_actors[i] = ResourcesLibrary.Instance().InstanciateActor("allblocks", m_manager.Level());
            m_actors[i].reinitValueBBoxTweakRelated();
            m_actors[i].scale(0.45f);
		}
	}

	public void init(Behaviour _emitter, SssGroup _group)
	{
		Actor.eActorMaterial material = Actor.eActorMaterial.eActorMaterial_Unknown;

		// Clears state left over from the effect's previous use in the pool.
		Arrays.fill(m_finished, false);
		Arrays.fill(m_elapsed, 0);
		Arrays.fill(m_speed, 0);

		m_numActor = 0; 
		int amount = 0;
		
		float cx = _emitter.Owner().getCenterX();
		float cy = _emitter.Owner().getCenterY();

		// Each entry maps a material name to a count; slots fill in the map's iteration order
		// until four are used, so 3 of one and 2 of another yield 4 blocks, and the rest are
		// skipped. With no positive count m_numActor stays 0 and the effect stops on its first
		// update.
		for(Map.Entry<String, BehaviourParameter<Integer>> matAmount : _emitter.IntParamsDictionary().entrySet())
		{
			amount = matAmount.getValue().getValue();
			//pour recuperer les quantites de material dans les parametres du behaviour
			if (amount > 0)
			{
				for (int i = 0; i < amount; i++)
				{
					if (m_numActor < MaxActors)
					{
						material = Actor.MaterialNameEnumDictionnary.get(matAmount.getKey());
						Actor act = m_actors[m_numActor];
						act.Material(material);
						
						act.play(matAmount.getKey());
						// x = cx + f * width * scale * 0.5 - width * 0.5; with cx 100, width 32,
						// scale 0.45 and f = -1, x = 100 - 7.2 - 16 = 76.8.
						act.x = cx + InitPosOffsetsFactor[m_numActor].X * act.width * act.scale() * .5f - act.width * .5f;
						act.y = cy + InitPosOffsetsFactor[m_numActor].Y * act.height * act.scale() * .5f - act.height * .5f;
						m_initx[m_numActor] = act.getCenterX();
						m_inity[m_numActor] = act.getCenterY();
						act.visible = true;
						
						m_numActor++;
					}
				}
			}
		}

		// Only the filled slots join the rendering group; deinit removes the same slots.
		for (int i = 0; i < m_numActor; i++)
		{
			_group.add(m_actors[i]);
		}
	}

	public void deinit(SssGroup _group)
	{
		for (int i = 0; i < m_numActor; i++)
		{
			_group.remove(m_actors[i]);
		}
	}

	/**
	 * Moves one slot a step and finishes it after TimeMoveMax; m_finished makes the message fire
	 * once per slot.
	 */
	void _updateSingleBloc(int _id)
	{
        float cx;
        float cy;

        if (!m_finished[_id])
        {
            Actor act = m_actors[_id];
			// The target is read every frame, so blocks follow a moving player.
			float playerx = m_manager.Level().MainPlayer().getCenterX();
			float playery = m_manager.Level().MainPlayer().getCenterY();

            float elapsed = m_elapsed[_id];
            cx = MathHelper.Lerp(m_initx[_id], playerx, elapsed / TimeMoveMax);
            cy = MathHelper.Lerp(m_inity[_id], playery, elapsed / TimeMoveMax);
            act.x = cx - act.width * .5f;
            act.y = cy - act.height * .5f;

            // The check uses elapsed before this frame's increment: with 0.1 s frames elapsed goes
            // 0, 0.1, 0.2, 0.3, so the slot finishes on the fourth call.
            if (elapsed > TimeMoveMax)
            {
                m_finished[_id] = true;
                act.visible = false;

				//incremente les stocks de materiaux du joueur par message generique
				m_manager.Level().MainPlayerBehaviour().handleGenericMessage(
						Actor.eGenericMessage.eGenericMessage_IncrementMaterialStock, act);
			}
            
            // Frame time from FlxG is added after the move, so the first call draws the block at
            // its start position.
            elapsed += FlxG.elapsed;
            m_elapsed[_id] = elapsed;
        }
	}
	

	/**
	 * True when no used slot is unfinished, including when none are used.
	 */
	protected boolean _allFinished()
	{
		for (int i = 0; i < m_numActor; i++)
		{
			if (!m_finished[i])
			{
				return false;
			}
		}
		return true;
	}
	
	public void update()
	{
		if(!_allFinished())
		{
			for(int i = 0; i < m_numActor; i++)
			{
				_updateSingleBloc(i);
			}
		}
		else
		{
			// Only queues the stop; the manager deinits and pools this effect after its update
			// loop.
			m_manager.stopMPartEmitter(this);
		}
	}
}
