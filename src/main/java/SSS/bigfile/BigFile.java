package SSS.bigfile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Packs a directory tree into one file (an entry table followed by the raw file bytes) and serves
 * entries back from it by name.
 */
public class BigFile {
	String m_path;
	String m_name;
	BigFileTable m_bfTable;
	
	BufferedInputStream m_buffer;
	
	boolean m_bLoaded = false;
	
	byte[] m_tmpBuffer = null;
	int m_tmpBufferSize = 0;

	ArrayList<String> m_levelsAutorizedList = null; //list of level that will be included
	
	public BigFile(String path,String name) {
		m_path = path;
		m_name = name;	
		m_bfTable = new BigFileTable();
	}
	
	/**
	 * The read buffer is sized to the whole file and marked at the start, so reset() can always
	 * jump back to byte 0. Stored offsets are counted from the start of the file.
	 */
	public void load() throws IOException 
	{
		File file = new File(this.m_path+this.m_name);
		if(m_buffer != null) m_buffer.close();
		m_buffer = new BufferedInputStream(new FileInputStream(this.m_path+this.m_name),(int)file.length());
		m_buffer.mark(Integer.MAX_VALUE);//Need to check this value, Integer.MAX_VALUE = 2^31-1 = 2147483647
		try {
			m_bfTable.readTableFromStream(m_buffer);
		} catch (Exception e) {
			m_buffer.close();
			throw e;
		}
		m_buffer.reset();
		
		m_bLoaded = true;
	}
	
	/**
	 * Returns null if load() has not run, the name is unknown, or reading fails. The stream wraps
	 * the shared m_tmpBuffer, so it must be fully consumed before the next call overwrites it.
	 */
	public ByteArrayInputStream getResourceStream(String resourceName)
	{
		if(m_bLoaded)
		{
			int entryId = m_bfTable.getEntryId(resourceName);
			if( entryId > -1 )
			{
				try
				{
					int offset = m_bfTable.getOffset(entryId);
					int length = m_bfTable.getLength(entryId);							
					//todo use cache
					_checkTmpBuffer(length);
					m_buffer.reset();
					int actuallySkiped = 0;
					// skip() may move fewer bytes than asked, so it loops until the whole absolute
					// offset is covered.
					while(offset>0) {
						actuallySkiped = (int) m_buffer.skip(offset);
						offset-=actuallySkiped;
					};
					m_buffer.readNBytes(m_tmpBuffer, 0, length);
					//reset the cursor?
					m_buffer.reset();
					

					return new ByteArrayInputStream(m_tmpBuffer,0,length);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			}
		}
		//Indicates that the given resource was not found
		return null;
	}
	
	/**
	 * The buffer only ever grows. Later, smaller entries reuse it and only its first length bytes
	 * count.
	 */
	void _checkTmpBuffer(int length)
	{
		if(length > m_tmpBufferSize)
		{
			m_tmpBuffer = new byte[length];
			m_tmpBufferSize = length;
		}
	}
	
	// used to add only level that is inside this list
	public void setLevelsAutorizedList(ArrayList<String> _list) {
		this.m_levelsAutorizedList = _list;
	}
	
	/**
	 * Builds the pack from rootPath+rootDir. Entry names keep rootDir as a prefix because only
	 * rootPath is stripped. The output goes to m_name, without m_path; a failed write throws.
	 */
	public void build(String rootPath, String rootDir) throws IOException {
		
		String originalRootPath = new File(rootPath).getAbsolutePath().replace('\\', '/') + "/"; //needed in fill function
		
		rootPath += rootDir + "/";
		
		ArrayList<BigFileItem> items = new ArrayList<BigFileItem>(200);
		File root = new File(rootPath);

		fillItems(root, items, originalRootPath);
		// The table must be computed before writing, because it assigns the data offsets. The
		// items are then written in the same order those offsets assume.
		m_bfTable.createTableFromBigFileItem(items);
		//save to the stream
		try (DataOutputStream os = new DataOutputStream(new FileOutputStream(m_name)))
		{
			m_bfTable.writeTableToStream(os);
			for (BigFileItem bfItem : items) {
				_writeBfItemToStream(os, bfItem);
			}
		}
	}

	void _writeBfItemToStream(DataOutputStream os, BigFileItem bfItem) throws IOException 
	{
		File file = bfItem.File();
		if(file.exists() && file.isFile())
		{
			FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
			int numByte = (int) file.length();
			byte[] content = new byte[numByte];
			inputStream.read(content);
			inputStream.close();
			os.write(content);
		}
		else
		{
			System.out.println("ERROR PARSING BF ITEM "+bfItem.EntryName());
		}
	}

	
	/**
	 * Drops names starting with "-", "Copie" or "Copy", names containing "--", .db files, and .ogg
	 * files over 150*1024 = 153600 bytes.
	 */
	FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			if (file.isFile()) {
				String name = file.getName();
				int dotPos = name.lastIndexOf(".");
				String extension = dotPos >= 0 ? name.substring(dotPos) : "";
				//check if it is not needed data 
				boolean valid = !name.startsWith("-") && !name.contains("--") && !name.startsWith("Copie") && !name.startsWith("Copy")&& !extension.equals(".db")  ; 
				//check large sound
				if(file.length() > 150*1024 && extension.equals(".ogg") ) //if bigger than 150 kb
					valid = false;
				
				// Inside any directory named "level", a file is kept only if its file name is in
				// the authorized list. A null list keeps every level file.
				if( m_levelsAutorizedList != null ) {
					//check if the file is level  that will not be included
					File dir = file.getParentFile();
					if(dir.isDirectory() && dir.getName().equals("level")) {
						if(! m_levelsAutorizedList.contains(name)) valid = false;
					} 
				}
				
				if(!valid) System.out.println("@@ Discared file: "+name );
				return valid;
			}
			return false;
		}
	};
	
	FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File file) {
			if (file.isDirectory()) {
				String name = file.getName();
				boolean valid = ! name.contains("backup") && ! name.startsWith("_") ; 
				if(!valid) System.out.println("## Discared DIR: "+name );
				return valid;
			}
			return false;
		}
	};	
	
	/**
	 * Adds this directory's files first, then recurses into subdirectories depth-first. The entry
	 * name is the slash-normalized absolute path without its rootPath prefix.
	 */
	void fillItems(File rootdir, ArrayList<BigFileItem> _items, String rootPath) 
	{
		//read directory
		for (File file : rootdir.listFiles(fileFilter)) 
		{
			String name = file.getAbsolutePath().replace('\\', '/');
			//retreive the name without the path
			String entryName = name.substring(rootPath.length());
			System.out.println("++ "+entryName);
			_items.add(new BigFileItem(name,entryName));
		}

		//read sub directory
		for (File dir : rootdir.listFiles(directoryFilter)) {
			fillItems(dir,_items,rootPath);
		}
		
	}
	
	
}
