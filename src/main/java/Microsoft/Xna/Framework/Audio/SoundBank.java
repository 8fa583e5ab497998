package Microsoft.Xna.Framework.Audio;

/// the sound bank type of AudioEngine; the game makes none (cue names name the sound files)
public class SoundBank 
{
}
