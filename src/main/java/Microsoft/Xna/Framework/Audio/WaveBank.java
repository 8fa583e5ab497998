package Microsoft.Xna.Framework.Audio;

/// the wave bank of an audio engine (one per engine); the sound files are read by ContentManager
public class WaveBank 
{
	protected String m_filename;
	
	public WaveBank(AudioEngine audioEngine, String filename)
	{
		m_filename = filename;
		audioEngine.addWaveBank(this);
	}
}
