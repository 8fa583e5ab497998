package SSS.bigfile;

import java.io.File;

/**
 * Pairs a source file with its entry name and its size in the pack.
 */
public class BigFileItem 
{
	/**
	 * Class used to store information about an item
	 */
	String m_entryName; 
	int m_offset;
	int m_length;
	//Maybe change this class to allow other type of stream than file...
	File m_file;
	
	public String EntryName()
	{
		return m_entryName;
	}
	
	public void Offset(int value)
	{
		m_offset = value;
	}
	
	public int Length()
	{
		return m_length;
	}
	
	public File File()
	{
		return m_file;
	}
	
	/**
	 * The length is taken once, at construction. If the file changes before build() writes it, the
	 * table and the data no longer agree.
	 */
	public BigFileItem(String filename,String entryName)
	{
		m_entryName = entryName;
		m_file = new File(filename);
		m_length = (int) m_file.length();
		m_offset = 0;
	}
}
