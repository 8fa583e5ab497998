package Microsoft.Xna.Framework.Audio;

/// a named global variable of the audio settings; nothing reads its value or range
public class Variable 
{
	protected String m_name;
	
	/**
	 * Only the name is kept; value, min and max are dropped.
	 */
	public Variable(String name, float value, float min, float max)
	{
		m_name = name;
	}
	
	public String name() { return m_name; }
}
