/*
 * Runs the level's particle effects, keeping pools of two kinds of scripted effect objects and of
 * emitters keyed by string id. startKaboomEmitter and startFlyingMaterialEmitter take an effect
 * from its stack (building one if the stack is empty), initialise it and make it active. update
 * steps every active effect, and effects ask to stop through stopKaboomEmitter or
 * stopMPartEmitter. Those requests are queued and handled after the loop, which then deinitialises
 * each effect and pushes it back on its stack. m_bUpdating sends effects started during a loop to
 * a to-add list so the list being looped over is never changed. Emitters are either
 * fire-and-forget (emitterTrigger, dropped from the active list and rendering group once they have
 * no living particles) or held by the caller between emitterUseBegin and emitterUseEnd.
 */
package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.Color;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Level;
import SSS.SssGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.caltavik.FlxEmitter;

public class ParticleManager
{
	public static enum eParticleEmitterType
	{
	    eParticleEmitterType_TntKaboom,
	}
	
	Level m_level;
	public Level Level()
	{
		return m_level;
	}
	
	/**
	 * m_level and the rendering group are set before any pooled effect is built, so every effect
	 * created here or later can reach both through this manager.
	 */
	public ParticleManager(Level _level)
	{
	    m_level = _level;
	    m_renderingGroup = _level.LayerParticleEffects();
	    _initPools();
	}

	/**
	 * Active, pending-add, pending-remove and free lists for material effects; this free stack
	 * starts empty and only grows on demand.
	 */
	ArrayList<RetreiveMaterialParticleEffect> m_activesMPart = new ArrayList<RetreiveMaterialParticleEffect>(20);
	ArrayList<RetreiveMaterialParticleEffect> m_toAddMPart = new ArrayList<RetreiveMaterialParticleEffect>(20);
	ArrayList<RetreiveMaterialParticleEffect> m_toRemoveMPart = new ArrayList<RetreiveMaterialParticleEffect>(20);
	Stack<RetreiveMaterialParticleEffect> m_cachedMPart = new Stack<RetreiveMaterialParticleEffect>();


	ArrayList<KaboomParticleEffect> m_activesKaboom = new ArrayList<KaboomParticleEffect>(20);
	//Pour les ajouts/suppression pendant les updates intermediaires...
	ArrayList<KaboomParticleEffect> m_toAddKaboom = new ArrayList<KaboomParticleEffect>(20);
	ArrayList<KaboomParticleEffect> m_toRemoveKaboom = new ArrayList<KaboomParticleEffect>(20);
	Stack<KaboomParticleEffect> m_cachedKaboom = new Stack<KaboomParticleEffect>();
	

	//Pool de particle system par TypeEmitter
	HashMap<String, Stack<FlxEmitter>> m_poolEmitter
	               = new HashMap<String, Stack<FlxEmitter>>(20);

	/**
	 * Emitters that the caller holds between emitterUseBegin and emitterUseEnd, as opposed to
	 * m_activeAutoEmitter, whose emitters this manager drops on its own once they are spent.
	 */
	ArrayList<FlxEmitter> m_activeManualEmitter = new ArrayList<FlxEmitter>(20);
	ArrayList<FlxEmitter> m_activeAutoEmitter = new ArrayList<FlxEmitter>(20);
	ArrayList<FlxEmitter> m_activeAutoEmitterToRemove = new ArrayList<FlxEmitter>(20);

	SssGroup m_renderingGroup;

	/**
	 * True only while _updateKaboom and _updateFlying run; start calls check it and, while it is
	 * set, queue new effects instead of adding them to a list that a for-each loop is walking.
	 */
	boolean m_bUpdating = false;

	/**
	 * Prebuilds 20 kaboom effects; the stack is unbounded, because the start methods create a new
	 * effect whenever it runs dry.
	 */
	protected void _initPools()
	{
	    for(int i = 0; i < 20; i++)
	    {
	        m_cachedKaboom.push(new KaboomParticleEffect(this));
	    }
	}
	
	public void startKaboomEmitter(float _cx, float _cy, Actor _kaboomEventReceiver, Color _color)
	{
	    KaboomParticleEffect effet = null;
	    // When the pool is empty a new effect is pushed and popped straight away, so the pop below
	    // always succeeds.
	    if (m_cachedKaboom.size() == 0)
	    {
	        m_cachedKaboom.push(new KaboomParticleEffect(this));
	    }
	    effet = m_cachedKaboom.pop();
	    effet.init(_kaboomEventReceiver, _cx, _cy, m_renderingGroup, _color);
	    
	    // An effect started from inside an effect's update lands in m_toAddKaboom and is merged,
	    // and first updated, on the next update call.
	    if (!m_bUpdating)
	    {
	        m_activesKaboom.add(effet);
	    }
	    else
	    {
	        m_toAddKaboom.add(effet);
	    }
	}
	
	public void startFlyingMaterialEmitter(Behaviour _spawnerBehaviour)
	{
	    RetreiveMaterialParticleEffect effet = null;
	    if (m_cachedMPart.size() == 0)
	    {
	        m_cachedMPart.push(new RetreiveMaterialParticleEffect(this));
	    }
	    effet = m_cachedMPart.pop();
	    effet.init(_spawnerBehaviour, m_renderingGroup);
	    
	    if (!m_bUpdating)
	    {
	        m_activesMPart.add(effet);
	    }
	    else
	    {
	        m_toAddMPart.add(effet);
	    }
	}

    /**
     * Both effect loops run under the m_bUpdating flag; the emitter sweep runs after it is
     * cleared, since it touches no effect list.
     */
    public void update()
    {
        m_bUpdating = true;
        _updateKaboom();
        _updateFlying();
        m_bUpdating = false;

        // Spent emitters are only collected here and removed afterwards, so the index loop never
        // runs over a list that shrinks under it.
        if (m_activeAutoEmitter.size() > 0)
        {
            for (int i = 0; i < m_activeAutoEmitter.size(); i++)
            {
                if (m_activeAutoEmitter.get(i).countLivingFast() <= 0)
                {
                    m_activeAutoEmitterToRemove.add(m_activeAutoEmitter.get(i));
                }
            }
        }

        if (m_activeAutoEmitterToRemove.size() > 0)
        {
            for (int i = 0; i < m_activeAutoEmitterToRemove.size(); i++)
            {
                m_activeAutoEmitter.remove(m_activeAutoEmitterToRemove.get(i));
                m_renderingGroup.remove(m_activeAutoEmitterToRemove.get(i));
            }
            m_activeAutoEmitterToRemove.clear();
        }
    }

    /**
     * Reapplies the factory's parameters to each emitter the callers currently hold.
     */
    protected void _reloadEmitterAttribs()
    {
        if (m_activeManualEmitter.size() > 0)
        {
            for (int i = 0; i < m_activeManualEmitter.size(); i++)
            {
                FlxEmitter emitter = m_activeManualEmitter.get(i);
                ParticleEmitterFactory.Instance().reinitEmitterParameter(emitter);
            }
        }
    }
    
    /**
     * Order matters: pending adds are merged first, then each active effect updates and may queue
     * itself in m_toRemoveKaboom, and only after the loop are removals applied, avoiding a
     * ConcurrentModificationException.
     */
    protected void _updateKaboom()
    {
            if (m_toAddKaboom.size() > 0)
           {
                for (KaboomParticleEffect effect : m_toAddKaboom)
                {
                    m_activesKaboom.add(effect);
                }
            m_toAddKaboom.clear();
         }
        
            if (m_activesKaboom.size() > 0)
           {
                for (KaboomParticleEffect effect : m_activesKaboom)
                {
                effect.update();
                }
         }
        
            // Each stopped effect detaches from the rendering group, leaves the active list and
            // returns to the free stack for reuse.
            if (m_toRemoveKaboom.size() > 0)
           {
                for (KaboomParticleEffect effect : m_toRemoveKaboom)
                {
                effect.deinit(m_renderingGroup);
                m_activesKaboom.remove(effect);
            
                m_cachedKaboom.push(effect);
                }
            m_toRemoveKaboom.clear();
         }
    }

    /**
     * Same three-phase add, update, remove pass as _updateKaboom, for material effects.
     */
    protected void _updateFlying()
    {
                if (m_toAddMPart.size() > 0)
           {
                    for (RetreiveMaterialParticleEffect effect : m_toAddMPart)
                {
                        m_activesMPart.add(effect);
                }
                m_toAddMPart.clear();
         }
            
                if (m_activesMPart.size() > 0)
           {
                    for (RetreiveMaterialParticleEffect effect : m_activesMPart)
                {
                    effect.update();
                }
         }
            
                if (m_toRemoveMPart.size() > 0)
           {
                    for (RetreiveMaterialParticleEffect effect : m_toRemoveMPart)
                {
                    effect.deinit(m_renderingGroup);
                            m_activesMPart.remove(effect);
                
                            m_cachedMPart.push(effect);
                }
                    m_toRemoveMPart.clear();
            }
    }
	

    //emitter gere manuellement par l'appelant, a rendre avec emitterUseEnd
    public FlxEmitter emitterUseBegin(String _id)
    {
        // Reuses a pooled emitter for _id when one is stacked, otherwise asks the factory for a
        // new one; either way it is drawn and tracked until emitterUseEnd.
        FlxEmitter result = null;
        if (m_poolEmitter.containsKey(_id) && m_poolEmitter.get(_id).size() > 0)
        {
            result = m_poolEmitter.get(_id).pop();
        }
		else
		{
            //creation d'un nouveau particle system
            result = ParticleEmitterFactory.Instance().create(_id);
        }
        
        m_renderingGroup.add(result);
		
        m_activeManualEmitter.add(result);

        return result;
    }

    /**
     * Returns the emitter to the pool under its own Id(), making the stack on the first return.
     */
    public void emitterUseEnd(FlxEmitter _emitter)
    {
        if (!m_poolEmitter.containsKey(_emitter.Id()))
        {
            m_poolEmitter.put(_emitter.Id(), new Stack<FlxEmitter>());
        }
        m_poolEmitter.get(_emitter.Id()).push(_emitter);

        m_renderingGroup.remove(_emitter);
		
        m_activeManualEmitter.remove(_emitter);
    }
    
    /**
     * Prebuilds one emitter for _id so a later emitterTrigger or emitterUseBegin can pop it
     * instead of creating one; each call adds one more.
     */
    public void reserveEmitterTrigger(String _id)
    {
        if (!m_poolEmitter.containsKey(_id))
        {
            m_poolEmitter.put(_id, new Stack<FlxEmitter>());
        }
        
        m_poolEmitter.get(_id).push(ParticleEmitterFactory.Instance().create(_id));
    }
	
    //la fonction publiquement utilisee pour lancer un particle system
    //il gere le pooling
    public void emitterTrigger(String  _id, float _centerx, float _centery)
    {
        FlxEmitter emitter = null;
        
        // A missing key and an empty stack are treated alike: both fall through to the factory.
        if (m_poolEmitter.containsKey(_id) && m_poolEmitter.get(_id).size() > 0)
        {
            emitter = m_poolEmitter.get(_id).pop();
        }
        
        if (emitter == null)
        {
            emitter = ParticleEmitterFactory.Instance().create(_id);
        }
        
        // The emitter's top-left is moved back by half its size so the given point becomes its
        // centre: a centre x of 100 and width 20 give x = 90.
        m_activeAutoEmitter.add(emitter);
        m_renderingGroup.add(emitter);
        
        //repositionnement
        emitter.x = _centerx - emitter.width * 0.5f;
        emitter.y = _centery - emitter.height * 0.5f;
        
        //start the emitter
        emitter.start();

    }

    //---apres effets:-
    public void stopKaboomEmitter(KaboomParticleEffect _kaboom)
    {
        // Only queued; the effect leaves the active list at the end of the current or next
        // _updateKaboom pass.
        m_toRemoveKaboom.add(_kaboom);
    }
    
    /////----materiaux----
    public void stopMPartEmitter(RetreiveMaterialParticleEffect _mpart)
    {
    	// Queued like kaboom stops and applied after the update loop in _updateFlying.
    	m_toRemoveMPart.add(_mpart);
    }
	
}
