package SSS.Util;

/**
 * One community level entry: a workspace folder "<name>#<UserID>" or an archive
 * "<name>#<UserID>@<UserName>.btm". Two items are the same level when their file names are equal,
 * whichever listing (disk or server) they come from.
 */
public class LevelItem 
{
	protected String m_levelFileName;
	public String LevelFileName() { return m_levelFileName; }
	
	protected String m_author;
	public String Author() { return m_author; }
	public void Author(String value) { m_author = value; }
	
	/**
	 * Last modification time in milliseconds: of the local copy, or of the server's copy once the
	 * server listing is merged in.
	 */
	protected long m_date;
	public long Date() { return m_date; }
	public void Date(long value) { m_date = value; }
	
	/**
	 * True until the caller sets it.
	 */
	protected boolean m_bUpToDate = true;
	public boolean upToDate() { return m_bUpToDate; }
	public void upToDate(boolean value) { m_bUpToDate = value; }
	
	protected int m_thumbUp = 0;
	public int thumbUp() { return m_thumbUp; }
	public void thumbUp(int value) { m_thumbUp = value; }
	
	protected int m_thumbDown = 0;
	public int thumbDown() { return m_thumbDown; }
	public void thumbDown(int value) { m_thumbDown = value; }
	
	public LevelItem(String _levelFileName, long _date)
	{
		m_levelFileName = _levelFileName;
		m_date = _date;
		m_author = _authorFromFileName(_levelFileName);
	}
	
	/**
	 * The author is the text after the last '@' of an archive name, without the extension.
	 */
	protected static String _authorFromFileName(String _name)
	{
		int at = _name.lastIndexOf('@');
		// A name with no '@', such as a workspace folder, gets this fallback author.
		if(at < 0)
			return "Anonymous Sailor";
		String author = _name.substring(at + 1);
		int dot = author.lastIndexOf('.');
		// dot > 0 keeps a name that has no dot, or whose only dot is its first character, whole.
		return dot > 0 ? author.substring(0, dot) : author;
	}
	
	@Override
	public boolean equals(Object _other)
	{
		// Only the file name counts: date, author and votes do not.
		return _other instanceof LevelItem && m_levelFileName.equals(((LevelItem)_other).m_levelFileName);
	}
	
	@Override
	public int hashCode()
	{
		// Same key as equals, so the disk and server copies of a level fall into the same hash
		// bucket.
		return m_levelFileName.hashCode();
	}
}
