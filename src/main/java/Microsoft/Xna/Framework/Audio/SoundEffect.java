package Microsoft.Xna.Framework.Audio;

/// not supported: ContentManager.LoadSoundEffect gives null
public class SoundEffect 
{
}
