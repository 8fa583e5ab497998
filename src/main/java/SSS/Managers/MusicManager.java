package SSS.Managers;

import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Audio.AudioEngine;

import SSS.Managers.BTM.LevelDataBase;

import org.caltavik.FlxG;
import org.lwjgl.openal.AL10;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.SoundStore;

import precompiler.MACRO;

/**
 * The music: one track at a time, streamed from Content/sss/music/<track>.ogg and looped, plus
 * the general volume (music and sounds). It creates the framework's AudioEngine, whose polling
 * feeds the streamed music. With MACRO.LOAD_SOUND_ASYNC a track is opened on a worker thread, so
 * a state switch does not wait for it.
 */
public class MusicManager 
{
	public static final String AudioSettingsFile = "Content/sss/metainfos/Audio.xml";
	public static final String MusicFolder = "Content/sss/music/";
	
	static final float VolumeMin = 0.f;
	static final float VolumeMax = 1.f;
	static final float VolumeDefault = 0.8f;
	
	protected static MusicManager m_Instance = null;
	
	public static MusicManager Instance()
	{
		if (m_Instance == null)
			m_Instance = new MusicManager();
		return m_Instance;
	}
	
	/// the track asked for last (null: no music)
	protected String m_currentTrack = null;
	protected float m_trackVolume = 1.f;
	protected Audio m_music = null;
	
	protected float m_generalVolume = VolumeDefault;
	
	protected MusicManager()
	{
		// Built for its side effect only; the instance is not kept.
		new AudioEngine(AudioSettingsFile);
		_applyVolume();
	}
	
	/**
	 * Plays the track (looped) at _volume times the general volume. The track already playing
	 * goes on unless _bForce restarts it. A null track keeps the current music, or stops it when
	 * _bForce is set. The second track is not used: every caller passes null.
	 */
	public void playTracks(String _trackOrNull, String _track2OrNull, float _volume, boolean _bForce)
	{
		if (_trackOrNull == null)
		{
			if (_bForce)
				_stop();
			return;
		}
		
		// The same track without _bForce does nothing, and its _volume is ignored too.
		if (!_bForce && _trackOrNull.equals(m_currentTrack))
			return;
		
		// Set before loading so that a pending load on the worker can tell it was replaced. A
		// later call makes the earlier _load return without playing.
		m_currentTrack = _trackOrNull;
		m_trackVolume = _volume;
		// Marked unlocked even in builds that load no sound.
		LevelDataBase.Instance().markTracksAsUnlocked(_trackOrNull);
		
		if (MACRO.DEBUG && MACRO.DEBUG_DONT_LOAD_SOUND)
			return;
		
		final String track = _trackOrNull;
		if (MACRO.LOAD_SOUND_ASYNC)
		{
			Thread loader = new Thread(new Runnable() {
				public void run() { _load(track); }
			}, "music " + track);
			// A daemon thread, so a load still running does not keep the process alive at exit.
			loader.setDaemon(true);
			loader.start();
		}
		else
		{
			_load(track);
		}
	}
	
	/// a request replaced by a later one before it was loaded is dropped
	protected synchronized void _load(String _track)
	{
		if (!_track.equals(m_currentTrack))
			return;
		
		Audio music = FlxG.Content().LoadAudio(MusicFolder + _track + ".ogg", true);
		// The old music stops even when the new track fails to load, which leaves m_music null and
		// no music playing.
		if (m_music != null)
			m_music.stop();
		m_music = music;
		if (m_music != null)
		{
			m_music.playAsMusic(1.f, m_trackVolume, true);
			// Reapplies the track and general volumes after playAsMusic has started the stream.
			_applyVolume();
		}
	}
	
	protected synchronized void _stop()
	{
		m_currentTrack = null;
		if (m_music != null)
		{
			// detaching the stream leaves its queued buffers playing: the music source stops too
			m_music.stop();
			if (SoundStore.get().soundWorks())
				AL10.alSourceStop(SoundStore.get().getSource(0));
		}
		m_music = null;
	}
	
	protected void _applyVolume()
	{
		SoundStore.get().setCurrentMusicVolume(m_trackVolume);
		SoundStore.get().setMusicVolume(m_generalVolume);
		SoundStore.get().setSoundVolume(m_generalVolume);
	}
	
	public float GeneralVolume() { return m_generalVolume; }
	public float GeneralVolumeMin() { return VolumeMin; }
	public float GeneralVolumeMax() { return VolumeMax; }
	
	public void setVolumeAutoClamped(float _volume)
	{
		// Example: a volume of 0.8 raised by 0.3 gives 1.1, which is clamped to 1.0; below 0 gives
		// 0.
		m_generalVolume = MathHelper.Clamp(_volume, VolumeMin, VolumeMax);
		_applyVolume();
	}
	
	public void increaseGeneralVolumeAutoClamped(float _delta)
	{
		setVolumeAutoClamped(m_generalVolume + _delta);
	}
	
	public void defaultVolume()
	{
		setVolumeAutoClamped(VolumeDefault);
	}
}
