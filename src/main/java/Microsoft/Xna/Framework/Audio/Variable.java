package Microsoft.Xna.Framework.Audio;

/// a named global variable of the audio settings, with its range
public class Variable 
{
	protected String m_name;
	protected float m_value;
	protected float m_min;
	protected float m_max;
	
	public Variable(String name, float value, float min, float max)
	{
		m_name = name;
		m_value = value;
		m_min = min;
		m_max = max;
	}
	
	public String name() { return m_name; }
}
