package Microsoft.Xna.Framework.Audio;

/// the sound bank of an audio engine (one per engine); cue names name the sound files
public class SoundBank 
{
	protected String m_filename;
	
	public SoundBank(AudioEngine audioEngine, String filename)
	{
		m_filename = filename;
		audioEngine.addSoundBank(this);
	}
}
