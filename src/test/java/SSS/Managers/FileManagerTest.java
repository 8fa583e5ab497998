/*
 * Exercises FileManager against a local CommunityServer that each test starts on three free ports.
 * The local side covers path resolution, zipping, listing and comma-separated lists. The network
 * side covers level lists merged with local copies, the featured list, votes, uploads and mailed
 * reports. setUp writes a Community.xml that points the url, the FTP and the SMTP settings at that
 * server, then builds the FileManager from it. The server keeps levels, the featured list, votes'
 * targets and reports as files in its folder, which tests seed or read directly. tearDown stops
 * the server unless a test already stopped it and cleared the field.
 */
package SSS.Managers;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import SSS.Util.LevelItem;
import communityserver.CommunityServer;

public class FileManagerTest
{
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();
	String m_root;           // a temporary "working directory" (absolute paths)
	File m_serverFolder;
	CommunityServer m_server;
	FileManager m_fm;

	@Before public void setUp() throws Exception
	{
		m_root = m_tmp.getRoot().getAbsolutePath();
		m_serverFolder = m_tmp.newFolder("server");
		// Index 0 is the url's port, 1 the FTP port and 2 the SMTP port, in both the server
		// constructor and the settings file.
		int[] ports = { _freePort(), _freePort(), _freePort() };
		m_server = new CommunityServer(m_serverFolder, "127.0.0.1", ports[0], ports[1], ports[2]);
		m_server.start();
		m_fm = new FileManager(_settings(ports));
	}

	@After public void tearDown()
	{
		if(m_server != null)
			m_server.stop();
	}

	static int _freePort() throws IOException
	{
		// Port 0 asks the system for any free port, and the socket is closed before the server
		// takes that number.
		try(ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	String _settings(int[] _ports) throws IOException
	{
		File f = new File(m_root, "Community.xml");
		Files.writeString(f.toPath(), "<Community url=\"http://127.0.0.1:" + _ports[0] + "/\" ftpHost=\"127.0.0.1\" ftpPort=\"" + _ports[1]
			+ "\" smtpHost=\"127.0.0.1\" smtpPort=\"" + _ports[2] + "\" reportFrom=\"game@localhost\" reportTo=\"reports@localhost\"/>");
		return f.getPath();
	}

	File _serverLevel(String _name, long _date) throws IOException
	{
		File f = new File(m_serverFolder, _name);
		Files.writeString(f.toPath(), "content of " + _name);
		// The modification time becomes the date the server lists for the level, which the merge
		// test compares with Date().
		f.setLastModified(_date);
		return f;
	}

	static ArrayList<String> _names(ArrayList<LevelItem> _items)
	{
		ArrayList<String> names = new ArrayList<String>();
		for(LevelItem item : _items)
			names.add(item.LevelFileName());
		return names;
	}

	//---------------------------------------------------------------- local files
	@Test public void leadingSlashNamesTheWorkingDirectoryAndAbsolutePathsStay()
	{
		// A leading slash is resolved against the process working directory, not the filesystem
		// root, while an absolute path under m_root is kept as it is.
		assertEquals(new File("Community/MyWorkspace/a#0/a.xml").getAbsoluteFile(), m_fm._file("/Community/MyWorkspace/a#0/a.xml").getAbsoluteFile());
		assertEquals(new File(m_root, "x.xml"), m_fm._file(m_root + "/x.xml"));
	}

	@Test public void zipFolderThenReadEntryOrAlternative() throws Exception
	{
		String pkg = m_root + "/@Packaging/Lvl#0@me";
		m_fm.createFolder(pkg);
		m_fm.writeTextFileContent(pkg + "/Lvl.xml", false, "<Level name=\"Lvl\"/>");
		m_fm.zipFolder(pkg);
		// The folder is deleted after zipping, so the reads below can only be served from the .btm
		// archive written next to it.
		m_fm.deleteFolder(pkg);
		assertFalse(new File(pkg).exists());
		ByteArrayInputStream in = m_fm.getZipArchiveStreamItem(pkg + ".btm", "Lvl.xml", "Lvl.xml.dat");
		assertEquals("<Level name=\"Lvl\"/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in = m_fm.getZipArchiveStreamItem(pkg + ".btm", "Other.xml", "Lvl.xml");
		assertEquals("<Level name=\"Lvl\"/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		try
		{
			m_fm.getZipArchiveStreamItem(pkg + ".btm", "Other.xml", "Other.xml.dat");
			fail("a missing entry must throw");
		}
		catch(IOException expected) {}
	}

	@Test public void listBySeparatorAndExtension() throws Exception
	{
		String dir = m_root + "/levels";
		for(String file : new String[] { "a#1.btm", "b.btm", "c#2.txt" })
			m_fm.writeTextFileContent(dir + "/" + file, false, "x");
		m_fm.createLevelEditDir(dir + "/d#3/");
		m_fm.createFolder(dir + "/@Packaging");
		// Only names holding the separator and ending in the extension are listed. b.btm has no
		// '#' and c#2.txt has the wrong extension. Among the folders, @Packaging is skipped for
		// lacking '#'.
		assertEquals(Arrays.asList("a#1.btm"), _names(m_fm.listFiles(dir, "#", ".btm")));
		assertEquals(Arrays.asList("d#3"), _names(m_fm.listDirectories(dir, "#")));
		// A folder that does not exist gives an empty list rather than an exception.
		assertTrue(m_fm.listFiles(m_root + "/missing", "#", ".btm").isEmpty());
	}

	@Test public void commaSeparatedValuesRoundTrip()
	{
		String path = m_root + "/CommunityLevels/_Done";
		m_fm.writeCommaSeparatedValue(path, new ArrayList<String>(Arrays.asList("A#1@ann", "B#2@bob")));
		ArrayList<String> read = new ArrayList<String>(Arrays.asList("old"));
		// With true the list's old content is replaced. With false the next read appends, so the 2
		// entries read plus 2 again give 4.
		m_fm.readCommaSeparatedValue(path, read, true);
		assertEquals(Arrays.asList("A#1@ann", "B#2@bob"), read);
		m_fm.readCommaSeparatedValue(path, read, false);
		assertEquals(4, read.size());
	}

	//---------------------------------------------------------------- server
	@Test public void serverListIsMergedWithLocalCopiesAndDownloadBringsThemUpToDate() throws Exception
	{
		// Milliseconds are rounded down to whole seconds, so a file time stored at one-second
		// precision still compares equal to now.
		long now = System.currentTimeMillis() / 1000 * 1000;
		_serverLevel("A#1@ann.btm", now);
		_serverLevel("B#2@bob.btm", now - 60000);
		String local = m_root + "/Community/CommunityLevels";
		m_fm.writeTextFileContent(local + "/A#1@ann.btm", false, "old content");
		// The local copy of A is an hour older than the server's, and C exists only on disk.
		new File(local, "A#1@ann.btm").setLastModified(now - 3600000);
		m_fm.writeTextFileContent(local + "/C#3@cid.btm", false, "only here");

		ArrayList<LevelItem> levels = m_fm.listFiles(local, "#", ".btm");
		ArrayList<LevelItem> saved = new ArrayList<LevelItem>(levels);
		// After the merge, A and B come from the server and C is kept from disk, three in all.
		m_fm.listPHPFiles("getBTM_Community_FileList", "#", ".btm", levels, saved, false, true);
		assertEquals(3, levels.size());
		LevelItem a = levels.get(levels.indexOf(new LevelItem("A#1@ann.btm", 0)));
		assertFalse("the local copy is older than the server's", a.upToDate());
		assertEquals(now, a.Date());
		LevelItem c = levels.get(levels.indexOf(new LevelItem("C#3@cid.btm", 0)));
		assertTrue(c.upToDate());
		assertEquals("only on disk: the author is read from the name", "cid", c.Author());
		assertEquals("bob", levels.get(levels.indexOf(new LevelItem("B#2@bob.btm", 0))).Author());

		// The download replaces the old local content of A, and a name absent from the server
		// returns false.
		assertTrue(m_fm.downloadFileFromURL("A#1@ann.btm", local));
		assertEquals("content of A#1@ann.btm", m_fm.getTextFileContent(local + "/A#1@ann.btm", false));
		assertFalse(m_fm.downloadFileFromURL("Z#9@zed.btm", local));
		// Listing again after the download reports A as up to date.
		levels = m_fm.listFiles(local, "#", ".btm");
		m_fm.listPHPFiles("getBTM_Community_FileList", "#", ".btm", levels, new ArrayList<LevelItem>(levels), false, true);
		assertTrue(levels.get(levels.indexOf(new LevelItem("A#1@ann.btm", 0))).upToDate());
	}

	@Test public void featuredListComesFromTheServersChoice() throws Exception
	{
		_serverLevel("A#1@ann.btm", 1000000);
		_serverLevel("B#2@bob.btm", 1000000);
		Files.writeString(new File(m_serverFolder, "_featured.txt").toPath(), "B#2@bob.btm\nGone#4@x.btm\n");
		// The stale entry is dropped, and Gone#4, named in _featured.txt but with no file on the
		// server, is not listed.
		ArrayList<LevelItem> featured = new ArrayList<LevelItem>(Arrays.asList(new LevelItem("stale#0.btm", 0)));
		m_fm.listPHPFiles("getBTM_Community_FileListFeatured", "#", ".btm", featured, null, true, false);
		assertEquals(Arrays.asList("B#2@bob.btm"), _names(featured));
	}

	@Test public void votesAreCountedAndListed() throws Exception
	{
		_serverLevel("A#1@ann.btm", 1000000);
		// Two up-votes and one down-vote are cast. The level name is accepted with or without
		// .btm, and all three count toward the same level.
		m_fm.thumbsPHPLevel("A#1@ann", true);
		m_fm.thumbsPHPLevel("A#1@ann", true);
		m_fm.thumbsPHPLevel("A#1@ann.btm", false);
		ArrayList<LevelItem> levels = new ArrayList<LevelItem>(Arrays.asList(new LevelItem("A#1@ann.btm", 0)));
		m_fm.listPHPThumbs(levels);
		assertEquals(2, levels.get(0).thumbUp());
		assertEquals(1, levels.get(0).thumbDown());
	}

	@Test public void uploadReachesTheServerFolder() throws Exception
	{
		String archive = m_root + "/@Packaging/My Level#0@me.btm";
		m_fm.writeTextFileContent(archive, false, "zip bytes");
		// The upload lands under its bare file name in the server folder, space included.
		assertTrue(m_fm.uploadFileToFTP(archive));
		assertEquals("zip bytes", Files.readString(new File(m_serverFolder, "My Level#0@me.btm").toPath()));
	}

	@Test public void reportReachesTheMailFile() throws Exception
	{
		assertTrue(m_fm.reportLevelByMail("0000", "Zed", "A#1@ann.btm", "the exit is walled in"));
		String mails = Files.readString(new File(m_serverFolder, "_reports.txt").toPath());
		assertTrue(mails, mails.contains("A#1@ann.btm") && mails.contains("Zed") && mails.contains("the exit is walled in"));
	}

	@Test public void unreachableServerLeavesLocalListsAndFailsFast() throws Exception
	{
		// The field is cleared so tearDown does not stop the server a second time.
		m_server.stop();
		m_server = null;
		ArrayList<LevelItem> levels = new ArrayList<LevelItem>(Arrays.asList(new LevelItem("C#3@cid.btm", 0)));
		long start = System.currentTimeMillis();
		m_fm.listPHPFiles("getBTM_Community_FileList", "#", ".btm", levels, new ArrayList<LevelItem>(levels), false, true);
		m_fm.listPHPThumbs(levels);
		assertFalse(m_fm.downloadFileFromURL("A#1@ann.btm", m_root));
		assertFalse(m_fm.uploadFileToFTP(m_root + "/Community.xml"));
		assertFalse(m_fm.reportLevelByMail("0", "Zed", "C#3@cid.btm", "x"));
		// All five network calls together must fail within five seconds, and the local list must
		// keep its single entry, still up to date.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(Arrays.asList("C#3@cid.btm"), _names(levels));
		assertTrue(levels.get(0).upToDate());
	}
}
