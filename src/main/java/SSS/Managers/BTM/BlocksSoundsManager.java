/*
 * Plays block-related game sounds, looked up by id in a static library of resource strings that
 * must be filled through AddSoundToLibrary before the first manager is built. The first
 * constructor call loads every sound once into static fields, so all instances share the same
 * sound objects, while counters, per-frame flags and emit positions belong to each instance. Game
 * code reports events through triggerBlocSoundEvent, which plays one-shot sounds directly and
 * keeps the fall and fire loops alive with begin/end counters. update() must run once per frame to
 * re-enable the TNT sounds, and destroy() stops the two loops.
 */
package SSS.Managers.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Level;

import java.util.HashMap;

import org.caltavik.FlxSound;

public class BlocksSoundsManager 
{
	//Statics
	static HashMap<String, String> BlocSoundsLibrary = new HashMap<String, String>(20);
	/**
	 * Later puts with the same id replace the earlier value, but a change only matters if made
	 * before the first manager is constructed, since the sounds read this map just once.
	 */
	public static void AddSoundToLibrary(String _id, String _value)
	{
		BlocSoundsLibrary.put(_id, _value);
	}	
	
	/**
	 * Used to reach the main player, whose center is the listener position for positional
	 * playback.
	 */
	Level m_level = null;
	
	/**
	 * Set once after the first build and never cleared here, so every later instance reuses the
	 * sounds loaded by the first one.
	 */
	protected static boolean SoundInitialized = false;
	
	public static enum eBlocSoundEvent //N.B. : make sure to also add a sound creation code in _buildSounds(); + a code using it in triggerBlocSoundEvent()
	{
		eBlocSoundEvent_Land, //one block or more
		eBlocSoundEvent_Shake, //material dependent
		eBlocSoundEvent_FallBegin,
		eBlocSoundEvent_FallEnd,
		eBlocSoundEvent_FireBegin,
		eBlocSoundEvent_FireEnd,
		eBlocSoundEvent_TntTrigger,
		eBlocSoundEvent_TntBip,
		eBlocSoundEvent_TntExplode,
		
		//Mama's bloc hit sound
		eBlocSoundEvent_BigMamaDestroyBloc,		
		
		eBlocSoundEvent_FireDropBorn,
		eBlocSoundEvent_FireDropSplash,
		eBlocSoundEvent_LittleSlimeCrush,
		
		eBlocSoundEvent_AllOreGathered,
		eBlocSoundEvent_BlockBreak,
		eBlocSoundEvent_BlockSpecial,
		
	};

	/**
	 * Sound objects are static and shared by every instance, while the Vector2 emit positions,
	 * counters and frame flags below are per instance.
	 */
	static FlxSound m_sndLanding = null;
	
	static FlxSound m_littleSlimeCrush = null;
	static FlxSound m_sndBigDestroy = null;
	Vector2 m_sndBigDestroyEmitPos = Vector2.Zero();
	static FlxSound m_sndBlocOreGathered = null;

	static FlxSound m_sndFireDropBorn = null;
	Vector2 m_sndFireDropBornEmitPos = Vector2.Zero();
	
	static FlxSound m_sndFireDropSplash = null;
	Vector2 m_sndFireDropSplashEmitPos = Vector2.Zero();
	
	static FlxSound m_sndShakingDefault = null;
	static FlxSound m_sndShakingIce = null;
	static FlxSound m_sndShakingClay = null;
	static FlxSound m_sndShakingObsidian = null;
	static FlxSound m_sndShakingSand = null;
	
	static FlxSound m_sndFallLoop = null;
	/**
	 * Number of blocks currently between FallBegin and FallEnd; the fall loop plays while it is
	 * above zero.
	 */
	int m_fallingBlocCounter = 0;
	
	static FlxSound m_sndFireLoop = null;
	int m_burningBlocCounter = 0;
	
	static FlxSound m_sndTntExplode = null;
	static FlxSound m_sndTntBip = null;
	/**
	 * Caps the bip to one play per frame; only update() clears it.
	 */
	boolean m_sndTntBipThisFrame = false;
	static FlxSound m_sndBlocBreak = null;
	static FlxSound m_sndBlocSpecial = null;
	
	static FlxSound m_sndTntTrigger = null;
	boolean m_sndTntTriggerThisFrame = false;
		
	//Temp
	ref<Integer> m_refIntHelper = new ref<Integer>(0);
	
	/**
	 * Stores the level first so it is available to later calls, then loads the shared sounds if no
	 * earlier instance did.
	 */
	public BlocksSoundsManager(Level _level)
	{
		m_level = _level;
		_buildSounds();		
	}
	
	/**
	 * Because the loops are static, this also silences them for any other live instance, and it
	 * leaves this instance's counters unchanged.
	 */
	public void destroy()
	{
		m_sndFallLoop.stop();
		m_sndFireLoop.stop();
	}
	
	//Sounds are static and only built once for all instances
	protected void _buildSounds()
	{
		// Skips loading on every construction after the first, so ids added to the library
		// afterwards are not picked up.
		if (!SoundInitialized)
		{			
			m_sndBlocOreGathered = new FlxSound();
			m_sndBlocOreGathered.loadEmbedded(BlocSoundsLibrary.get("SndBlocOreGathered"), false, true, true);
			
			m_sndFireDropBorn = new FlxSound();
			m_sndFireDropBorn.loadEmbedded(BlocSoundsLibrary.get("SndBlocFireDropBorn"), false, true, true);
			m_sndFireDropSplash = new FlxSound();
			m_sndFireDropSplash.loadEmbedded(BlocSoundsLibrary.get("SndBlocFireDropSplash"), false, true, true);			
			
			m_sndBigDestroy = new FlxSound();
			m_sndBigDestroy.loadEmbedded(BlocSoundsLibrary.get("SndBlocDestroy"), false, true, true);
			
			m_sndLanding = new FlxSound();
			m_sndLanding.loadEmbedded(BlocSoundsLibrary.get("SndBlocLand"), false, true, true);
			
			m_littleSlimeCrush = new FlxSound();			
			m_littleSlimeCrush.loadEmbedded(BlocSoundsLibrary.get("SndSlimeCrush"), false, true, true);
			
			m_sndShakingDefault = new FlxSound();
			m_sndShakingDefault.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeDefault"), false, true, true);
			
			m_sndShakingIce = new FlxSound();
			m_sndShakingIce.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeIce"), false, true, true);
			
			m_sndShakingClay = new FlxSound();
			m_sndShakingClay.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeClay"), false, true, true);
			
			m_sndShakingObsidian = new FlxSound();
			m_sndShakingObsidian.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeObsidian"), false, true, true);
			
			m_sndShakingSand = new FlxSound();
			m_sndShakingSand.loadEmbedded(BlocSoundsLibrary.get("SndBlocShakeSand"), false, true, true);
			
			m_sndBlocBreak = new FlxSound();
			m_sndBlocBreak.loadEmbedded(BlocSoundsLibrary.get("SndBlocBreak"), false, true, true);			
			
			m_sndBlocSpecial = new FlxSound();
			m_sndBlocSpecial.loadEmbedded(BlocSoundsLibrary.get("SndBlocSpecial"), false, true, true);
			
			m_sndFallLoop = new FlxSound();
			// Only the two loops pass true as the second flag and false as the fourth; every
			// one-shot sound uses false and true.
			m_sndFallLoop.loadEmbedded(BlocSoundsLibrary.get("SndBlocFallLoop"), true, true, false);
			
			m_sndFireLoop = new FlxSound();
			m_sndFireLoop.loadEmbedded(BlocSoundsLibrary.get("SndBlocFireLoop"), true, true, false);
						
			m_sndTntExplode = new FlxSound();
			m_sndTntExplode.loadEmbedded(BlocSoundsLibrary.get("SndBlocTntExplode"), false, true, true);
						
			m_sndTntBip = new FlxSound();
			m_sndTntBip.loadEmbedded(BlocSoundsLibrary.get("SndBlocTntBip"), false, true, true);
			m_sndTntTrigger = new FlxSound();
			m_sndTntTrigger.loadEmbedded(BlocSoundsLibrary.get("SndBlocTntTrigger"), false, true, true);
			
			SoundInitialized = true;
		}
	}
	
	/**
	 * Follows the same flag pattern as the loads above: the loop flag goes second and its inverse
	 * fourth.
	 */
	protected void _createSound(FlxSound _snd, String _id, boolean _bLoop)
	{
		_snd = new FlxSound();
		_snd.loadEmbedded(BlocSoundsLibrary.get(_id), _bLoop, true, !_bLoop);
	}
	
	public void muteLoopedSounds(boolean _bVolumeToZero)
	{
		// Changes only volume, so the loops and their counters keep running and restoring to 1
		// resumes them audibly at once.
		float volume = _bVolumeToZero ? 0 : 1;
		m_sndFireLoop.volume(volume);
		m_sndFallLoop.volume(volume);		
	}
	
	/**
	 * Without this per-frame reset, the TNT trigger and bip would each play once and then never
	 * again.
	 */
	public void update()
	{
		m_sndTntBipThisFrame = false;
		m_sndTntTriggerThisFrame = false;
	}

	
	protected void _updateNearestSound(boolean _playThisFrame, FlxSound _sound, Vector2 _emitPos, float _nearestDistance)
	{
		if (_playThisFrame)
		{
			_sound.play(_emitPos.X, _emitPos.Y, m_level.MainPlayer().getCenterX(), m_level.MainPlayer().getCenterY());			
			_playThisFrame = false;
			_nearestDistance = Float.MAX_VALUE; //we just played this sound so we renew nearest distance for other sounds comparisons
		}
	}
	
	protected void _checkTriggerAttenuatedSound(Actor _triggerer, float _nearestDistance, Vector2 _emitPos, boolean _playThisFrame)
	{
		float d = m_level.MainPlayer().distanceSquared(_triggerer);
		if (d < _nearestDistance)
		{
			_nearestDistance = d;
			_emitPos.X = _triggerer.getCenterX();
			_emitPos.Y = _triggerer.getCenterY();
			_playThisFrame = true;
		}
	}
	
	
	/* ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 * /////////////////////////  GLOBAL SOUND EVENTS CONTROLE  ////////////////////////
	/* ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// */
	
	public void triggerBlocSoundEvent(eBlocSoundEvent _sndEvent, Actor _triggerer)
	{
		switch(_sndEvent)
		{
			case eBlocSoundEvent_Land:
				m_sndLanding.play();
			break;
			
			case eBlocSoundEvent_Shake:
				// Only this case dereferences _triggerer, so a null triggerer is accepted by every
				// other event but fails here.
				_shakeDependingMaterial(_triggerer.Material());
			break;
			
			case eBlocSoundEvent_FallBegin:
				// The int counter is copied into the ref holder so the helper can change it, then
				// copied back, because Java passes ints by value.
				m_refIntHelper.set(m_fallingBlocCounter);
				_loopingSoundBegin(m_sndFallLoop, m_refIntHelper);
				m_fallingBlocCounter = m_refIntHelper.get();
			break;
			
			case eBlocSoundEvent_FallEnd:
				m_refIntHelper.set(m_fallingBlocCounter);
				_loopSoundEnd(m_sndFallLoop, m_refIntHelper);
				m_fallingBlocCounter = m_refIntHelper.get();
			break;
			
			case eBlocSoundEvent_FireBegin:
				m_refIntHelper.set(m_burningBlocCounter);
				_loopingSoundBegin(m_sndFireLoop, m_refIntHelper);
				m_burningBlocCounter = m_refIntHelper.get();
			break;
			
			case eBlocSoundEvent_FireEnd:
				m_refIntHelper.set(m_burningBlocCounter);
				_loopSoundEnd(m_sndFireLoop, m_refIntHelper);
				m_burningBlocCounter = m_refIntHelper.get();
			break;
			
			case eBlocSoundEvent_TntTrigger:
				// Several TNT blocks triggering in the same frame produce a single sound instead
				// of stacked copies.
				if (!m_sndTntTriggerThisFrame)
				{
					m_sndTntTrigger.play();
					m_sndTntTriggerThisFrame = true;
				}
			break;
			
			case eBlocSoundEvent_TntBip:
				if (!m_sndTntBipThisFrame)
				{
					m_sndTntBip.play();
					m_sndTntBipThisFrame = true;
				}
			break;
			
			case eBlocSoundEvent_TntExplode:
				m_sndTntExplode.play();
			break;
			
			case eBlocSoundEvent_LittleSlimeCrush:
				m_littleSlimeCrush.play();
			break;
			
			case eBlocSoundEvent_AllOreGathered:
				m_sndBlocOreGathered.play();
			break;
			
			case eBlocSoundEvent_BlockBreak:
				m_sndBlocBreak.play();
			break;
			
			case eBlocSoundEvent_BlockSpecial:
				m_sndBlocSpecial.play();
			break;
			
			// Events without a case here, such as FireDropBorn, FireDropSplash and
			// BigMamaDestroyBloc, reach this branch and play nothing.
			default:
			break;
		}
	}
	
	/**
	 * Sand, ice, obsidian and clay have their own shake sounds; any other material gets the
	 * default one.
	 */
	protected void _shakeDependingMaterial(Actor.eActorMaterial _material)
	{
		switch(_material)
		{
			case eActorMaterial_Sand:
				m_sndShakingSand.play();
			break;
			
			case eActorMaterial_Ice:
				m_sndShakingIce.play();
			break;
			
			case eActorMaterial_Obsidian:
				m_sndShakingObsidian.play();
			break;
			
			case eActorMaterial_Clay:
				m_sndShakingClay.play();
			break;
			
			default:
				m_sndShakingDefault.play();
			break;
		}
	}
	
	//The counter keeps the looped sound playing while at least one bloc needs it
	protected void _loopingSoundBegin(FlxSound _snd, ref<Integer> _counterRef)
	{
		int _counter = _counterRef.get();
		
		// Only the move from zero to one starts playback; the playing() check avoids restarting a
		// shared loop that is already sounding.
		if (_counter == 0)
		{
			if (!_snd.playing())
				_snd.play();
		}
		
		_counter++;
		_counterRef.set(_counter);
	}
	
	protected void _loopSoundEnd(FlxSound _snd, ref<Integer> _counterRef)
	{
		int _counter = _counterRef.get();
		
		// Example: two FallBegin calls leave the counter at 2; the first FallEnd lowers it to 1
		// and the loop keeps playing, and the second lowers it to 0 and stops it.
		if (_counter > 0)
		{
			_counter--;
			if (_counter == 0)
				_snd.stop();
		}
		else
		{
			// An end with no matching begin still stops the sound, and the counter stays at 0
			// instead of going negative.
			_snd.stop();
		}
		
		_counterRef.set(_counter);
	}
	
}
