/*
 * Tests BigFile by packing a temporary Content tree into one file, loading it back and reading
 * entries by name. setUp writes files that should be served, along with names and folders the
 * build filters should leave out. Reads go through getResourceStream, which returns null for
 * anything absent. The last test reads the table through a stream that hands over one byte at a
 * time.
 */
package SSS.bigfile;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BigFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String m_root;
	String m_pack;

	void _write(String name, byte[] content) throws Exception
	{
		// Parent folders are created so nested names can be written.
		File f = new File(m_root + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	byte[] _read(BigFile bf, String name) throws Exception
	{
		ByteArrayInputStream in = bf.getResourceStream(name);
		// Null when the pack has no entry of that name.
		return in == null ? null : in.readAllBytes();
	}

	@Before
	public void setUp() throws Exception
	{
		// Forward slashes and a trailing slash, so m_root plus a name forms a path on any
		// platform.
		m_root = tmp.getRoot().getAbsolutePath().replace('\\', '/') + "/";
		m_pack = m_root + "test.bf";
		_write("Content/a.xml", "<a/>".getBytes());
		_write("Content/sub/b.png", new byte[] {1, 2, 3, 4, 5});
		_write("Content/sss/level/L01.xml", "<Level/>".getBytes());
		_write("Content/sss/level/L02.xml", "<Level2/>".getBytes());
		_write("Content/-hidden.xml", "x".getBytes());
		_write("Content/Copy of a.xml", "x".getBytes());
		_write("Content/a--b.xml", "x".getBytes());
		_write("Content/Thumbs.db", "x".getBytes());
		_write("Content/small.ogg", new byte[100]);
		// One byte over 150 KiB. This file is among the skipped names, while the 100-byte
		// small.ogg is packed.
		_write("Content/music.ogg", new byte[150 * 1024 + 1]);
		_write("Content/backup/c.xml", "x".getBytes());
		_write("Content/_private/d.xml", "x".getBytes());
	}

	@Test
	public void packsTheTreeAndServesEachEntryByName() throws Exception
	{
		BigFile bf = new BigFile("", m_pack);
		bf.build(m_root, "Content");
		// A fresh BigFile loads the written pack, so the reads come from the file on disk.
		bf = new BigFile("", m_pack);
		bf.load();

		assertArrayEquals("<a/>".getBytes(), _read(bf, "Content/a.xml"));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, _read(bf, "Content/sub/b.png"));
		assertArrayEquals("<Level2/>".getBytes(), _read(bf, "Content/sss/level/L02.xml"));
		assertArrayEquals(new byte[100], _read(bf, "Content/small.ogg"));
		// read again after other entries: the shared buffer must not leak a longer entry
		assertArrayEquals("<a/>".getBytes(), _read(bf, "Content/a.xml"));
		assertNull(bf.getResourceStream("Content/unknown.xml"));
	}

	@Test
	public void skipsTheNamesAndFoldersItsFiltersName() throws Exception
	{
		BigFile bf = new BigFile("", m_pack);
		bf.build(m_root, "Content");
		// Here the same object that built the pack loads it.
		bf.load();

		for (String skipped : new String[] {"Content/-hidden.xml", "Content/Copy of a.xml", "Content/a--b.xml",
				"Content/Thumbs.db", "Content/music.ogg", "Content/backup/c.xml", "Content/_private/d.xml"})
			assertNull(skipped, bf.getResourceStream(skipped));
	}

	@Test
	public void keepsOnlyTheAuthorisedLevels() throws Exception
	{
		BigFile bf = new BigFile("", m_pack);
		// Only L01.xml is allowed among the level files, and files outside the level folder are
		// unaffected.
		bf.setLevelsAutorizedList(new ArrayList<String>(Arrays.asList("L01.xml")));
		bf.build(m_root, "Content");
		bf.load();

		assertArrayEquals("<Level/>".getBytes(), _read(bf, "Content/sss/level/L01.xml"));
		assertNull(bf.getResourceStream("Content/sss/level/L02.xml"));
		assertNotNull(bf.getResourceStream("Content/a.xml"));
	}

	@Test
	public void anUnloadedPackServesNothing()
	{
		// Without load, lookups return null.
		assertNull(new BigFile("", m_pack).getResourceStream("Content/a.xml"));
	}

	@Test
	public void theTableIsReadWholeFromAStreamThatGivesAByteAtATime() throws Exception
	{
		BigFile bf = new BigFile("", m_pack);
		bf.build(m_root, "Content");
		InputStream trickle = new FileInputStream(m_pack) {
			// Hands over at most one byte per read and reports nothing available, so the table
			// reader has to keep reading until the table is complete.
			@Override public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 1)); }
			@Override public int available() { return 0; }
		};
		BigFileTable table = new BigFileTable();
		table.readTableFromStream(new BufferedInputStream(trickle));
		// The entry for b.png keeps its length of 5 bytes.
		assertEquals(5, table.getLength(table.getEntryId("Content/sub/b.png")));
	}
}
