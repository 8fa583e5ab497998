package Microsoft.Xna.Framework.Audio;

/// the wave bank type of AudioEngine; the game makes none (ContentManager reads the sound files)
public class WaveBank 
{
}
