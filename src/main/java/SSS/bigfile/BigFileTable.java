/*
 * Holds a pack's index as parallel arrays with one slot per entry: name byte length, name, data
 * offset and data length. createTableFromBigFileItem sizes the table, places each item's data
 * right after it and writes those offsets back into the items. writeTableToStream emits the same
 * layout as big-endian ints. readTableFromStream parses that layout and builds the name-to-index
 * map that getEntryId uses.
 */
package SSS.bigfile;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BigFileTable 
{
	Integer m_tableLen;
	Integer m_numEntry;
	Integer [] m_nameLength;
	String [] m_name;
	Integer [] m_dataOffset;
	Integer [] m_dataLength;

	HashMap<String,Integer> m_resourceNameToEntryId = null;
	
	public void createTableFromBigFileItem(ArrayList<BigFileItem> _items)
	{
		int IntegerLength = 4; // 4bytes
		m_numEntry = _items.size();
		m_nameLength = new Integer[m_numEntry];
		m_name = new String[m_numEntry];
		m_dataOffset = new Integer[m_numEntry];
		m_dataLength = new Integer[m_numEntry];
		//compute the length of the table
		int offset = 0;
		offset+=IntegerLength; //numEntry length
		// Together with the numEntry int, this reserves one 4-byte slot per entry, which pays for
		// the data-offset int that writeTableToStream writes.
		offset+=m_nameLength.length*IntegerLength; //nameTable lenghtName
		int i = 0;
		for (BigFileItem bfItem : _items)
		{
			m_name[i] =  bfItem.EntryName();
			m_nameLength[i] = m_name[i].getBytes().length;
			offset+= m_nameLength[i]+IntegerLength;
			m_dataLength[i] = bfItem.Length();
			offset+=IntegerLength; //data lenght
			i++;
		}
		//create the offset of the data area
		i = 0;
		for (BigFileItem bfItem : _items)
		{
			// Offsets are absolute from the start of the file and follow list order, so the data
			// must be written in that same order.
			m_dataOffset[i] = offset;
			bfItem.Offset(offset);
			offset+=bfItem.Length();
			 i++;
		}
	}
	
	public void writeTableToStream(DataOutputStream os) throws IOException 
	{
		os.writeInt(m_numEntry);
		for(int i=0;i<m_numEntry;i++)
		{
			os.writeInt(m_nameLength[i]);
			os.write(m_name[i].getBytes());
			os.writeInt(m_dataOffset[i]);
			os.writeInt(m_dataLength[i]);
		}
	}
	
	protected void intToByteArray(int value, byte [] array) 
	{
		  array[0] = (byte)(value >>> 24);
		  array[1] = (byte)(value >>> 16);
		  array[2] = (byte)(value >>> 8);
		  array[3] = (byte)(value >>> 0);
	}
	
	int byteArrayToInt(byte[] b) 
	{
		// Only b[0] is left unmasked, so the sign stays in the top byte while the lower bytes
		// never sign-extend. For example, bytes 00 00 01 00 give 256.
		return b[0] << 24
	             | (b[1] & 0xFF) << 16
	             | (b[2] & 0xFF) << 8
	             | (b[3] & 0xFF) << 0;
	}
	
	public void readTableFromStream(BufferedInputStream is) throws IOException 
	{
		byte [] intArray = new byte[4];
		int offset = 0;
		offset+= is.readNBytes(intArray, 0, intArray.length);
		m_numEntry = byteArrayToInt(intArray);
		m_nameLength = new Integer[m_numEntry];
		m_name = new String[m_numEntry];
		m_dataOffset = new Integer[m_numEntry];
		m_dataLength = new Integer[m_numEntry];
		m_resourceNameToEntryId = new HashMap<String,Integer>(m_numEntry);
		//retreive resources name
		for(int i=0;i<m_numEntry;i++)
		{
			offset+= is.readNBytes(intArray, 0, intArray.length);
			m_nameLength[i] = byteArrayToInt(intArray);
			byte [] stringByte = new byte [m_nameLength[i]];
			offset+= is.readNBytes(stringByte, 0, stringByte.length);
			m_name[i] = new String(stringByte);
			offset+= is.readNBytes(intArray, 0, intArray.length);
			m_dataOffset[i] = byteArrayToInt(intArray);
			offset+= is.readNBytes(intArray, 0, intArray.length);
			m_dataLength[i] = byteArrayToInt(intArray);
			// If a name appears twice, the later index replaces the earlier one.
			m_resourceNameToEntryId.put(m_name[i],i);
		}
	}
	
	public int getEntryId(String _resourceName)
	{
		//should maybe throw exception
		if(m_resourceNameToEntryId.containsKey(_resourceName))
			return m_resourceNameToEntryId.get(_resourceName);
		else
			return -1;
	}
	
	public int getOffset(int entryId)
	{
		return m_dataOffset[entryId];
	}
	
	public int getLength(int entryId)
	{
		return m_dataLength[entryId];
	}
	
}
