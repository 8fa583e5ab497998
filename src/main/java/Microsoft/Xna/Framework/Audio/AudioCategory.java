package Microsoft.Xna.Framework.Audio;

/// a named category of the audio settings (AudioEngine.GetCategory)
public class AudioCategory 
{
	protected String m_name;
	
	/**
	 * Only the name is kept; nothing else is stored for a category.
	 */
	public AudioCategory(String name) { m_name = name; }
	
	public String Name() { return m_name; }
}
