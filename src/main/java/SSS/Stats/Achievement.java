package SSS.Stats;

/**
 * One achievement of the game API: its id and whether it is already unlocked.
 */
public class Achievement 
{
	protected String m_id;
	public String ID() { return m_id; }
	
	protected boolean m_bValidated = false;
	public boolean Validated() { return m_bValidated; }
	/**
	 * Only sets the local flag; nothing in this class reports the unlock to the game API.
	 */
	public void Validated(boolean value) { m_bValidated = value; }
	
	/// _bHidden: not described to the player before it is unlocked (nothing shows achievements in game)
	public Achievement(String _id, boolean _bValidated, boolean _bHidden)
	{
		m_id = _id;
		m_bValidated = _bValidated;
	}
}
