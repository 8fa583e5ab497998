package org.caltavik;

import org.lwjgl.openal.AL10;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.SoundStore;
import org.newdawn.slick.util.ResourceLoader;

import precompiler.MACRO;

/**
 * A sound played by cue name: Content/sss/sounds/<cue>.ogg. A null cue or a missing file gives a
 * sound that plays nothing. A positional play is quieter the farther the emitter is from the
 * listener, and silent from AttenuationDistance on.
 */
public class FlxSound 
{
	static final String SoundFolder = "Content/sss/sounds/";
	
	/// distance (in pixels) at which a positional sound can no longer be heard
	static final float AttenuationDistance = 1280.f;
	
	protected Audio m_audio = null;
	protected boolean m_bLooped = false;
	protected float m_volume = 1.f;
	/// distance attenuation of the last play
	protected float m_attenuation = 1.f;
	/// the SoundStore source index of the last play (-1 when none)
	protected int m_sourceIndex = -1;
	
	/**
	 * Loads the cue. The last two flags are accepted for the callers' sake (callers pass true and
	 * !looped); a FlxSound can be played any number of times.
	 */
	public FlxSound loadEmbedded(String cue, boolean looped, boolean survive, boolean oneShot)
	{
		// The previous audio is stopped before it is dropped, so it cannot keep sounding with
		// nothing holding it.
		stop();
		m_audio = null;
		m_bLooped = looped;
		if(cue == null)
			return this;
		// Example: the cue "jump" loads Content/sss/sounds/jump.ogg.
		String filename = SoundFolder + cue + ".ogg";
		// Plain files are checked first, so that a missing one stays silent without an error.
		if(MACRO.USE_BF || ResourceLoader.resourceExists(filename))
			m_audio = FlxG.Content().LoadAudio(filename, false);
		return this;
	}
	
	public void play()
	{
		_play(1.f);
	}
	
	/// plays the sound attenuated by the distance between the emitter and the listener
	public void play(float emitX, float emitY, float listenerX, float listenerY)
	{
		float dx = emitX - listenerX;
		float dy = emitY - listenerY;
		// The fall-off is linear: 640 px away gives 0.5, and 1280 px or more gives a negative
		// value, which is clamped to 0.
		float attenuation = 1.f - (float)Math.sqrt(dx * dx + dy * dy) / AttenuationDistance;
		_play(Math.max(0.f, attenuation));
	}
	
	protected void _play(float attenuation)
	{
		if(m_audio == null)
			return;
		// The attenuation is kept so that volume() can apply it again to a sound that is already
		// playing.
		m_attenuation = attenuation;
		m_sourceIndex = m_audio.playAsSoundEffect(1.f, m_volume * m_attenuation, m_bLooped);
	}
	
	public boolean playing()
	{
		return m_audio != null && m_audio.isPlaying();
	}
	
	public void stop()
	{
		if(m_audio != null)
			m_audio.stop();
		// With the index at -1, volume() no longer reaches into a source that another sound may
		// now use.
		m_sourceIndex = -1;
	}
	
	/// the volume of this sound (0..1); a sound that is playing changes at once
	public void volume(float value)
	{
		m_volume = value;
		// The source is touched only while this sound's audio still reports that it is playing.
		if(m_sourceIndex >= 0 && playing())
		{
			// The gain includes the store's global sound volume as well as this sound's volume and
			// attenuation.
			AL10.alSourcef(SoundStore.get().getSource(m_sourceIndex), AL10.AL_GAIN,
					m_volume * m_attenuation * SoundStore.get().getSoundVolume());
		}
	}
}
