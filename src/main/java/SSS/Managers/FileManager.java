package SSS.Managers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import SSS.Util.LevelItem;

/**
 * The player's community files and the community server.
 *
 * Local part: every path is under the working directory ("/Community/..." and "Community/..." name
 * the same place); a path with a leading '/' whose first folder exists at the file system root is
 * taken as an absolute path. The "encoded" flags name the .dat copies of a level; their text is
 * kept as it is (no encoding of any kind). A ".btm" archive is a zip of a level folder.
 *
 * Network part: the addresses come from config/Community.xml
 * (<Community url="http://host:port/" ftpHost ftpPort smtpHost smtpPort [reportFrom] [reportTo]/>).
 * HTTP answers are plain text lines, fields separated by tabs:
 *   GET url+<list script>                        -> "name	date(ms)	author" per level
 *   GET url+getBTM_Community_Thumbs               -> "name	up	down" per level
 *   GET url+setBTM_Community_Thumbs?file=..&up=1|0 -> a vote; answers "name	up	down"
 *   GET url+getBTM_Community_File?file=..          -> the archive (Last-Modified = its date)
 * Uploads go by anonymous FTP, reports by SMTP. An unreachable server leaves the lists as they are.
 */
public class FileManager 
{
	static FileManager m_instance = null;
	public static FileManager Instance()
	{
		if(m_instance == null)
			m_instance = new FileManager("config/Community.xml");
		return m_instance;
	}
	
	static final int ConnectTimeoutMs = 2000;
	static final int ReadTimeoutMs    = 5000;
	static final String ScriptThumbs   = "getBTM_Community_Thumbs";
	static final String ScriptVote     = "setBTM_Community_Thumbs";
	static final String ScriptDownload = "getBTM_Community_File";
	
	protected String m_serverUrl = null;
	protected String m_ftpHost = null, m_smtpHost = null;
	protected int    m_ftpPort = 21, m_smtpPort = 25;
	protected String m_reportFrom, m_reportTo;
	
	FileManager(String _settingsFile)
	{
		try
		{
			// The settings path goes through _file, so it is read relative to the working
			// directory.
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_file(_settingsFile)).getDocumentElement();
			m_serverUrl = e.getAttribute("url");
			if(!m_serverUrl.endsWith("/"))
				m_serverUrl += "/";
			m_ftpHost  = e.getAttribute("ftpHost");
			// Fields are set in order; a missing or non-numeric port throws here, leaving the
			// fields before it set and the rest at their defaults (null hosts, ports 21 and 25).
			m_ftpPort  = Integer.parseInt(e.getAttribute("ftpPort"));
			m_smtpHost = e.getAttribute("smtpHost");
			m_smtpPort = Integer.parseInt(e.getAttribute("smtpPort"));
			// Without reportFrom or reportTo the addresses are built on the SMTP host name.
			m_reportFrom = e.hasAttribute("reportFrom") ? e.getAttribute("reportFrom") : "game@" + m_smtpHost;
			m_reportTo   = e.hasAttribute("reportTo")   ? e.getAttribute("reportTo")   : "reports@" + m_smtpHost;
		}
		catch(Exception e)
		{
			System.err.println("FileManager: no community server settings (" + _settingsFile + "): " + e.getMessage());
		}
	}
	
	//==========================================================================
	//                              LOCAL FILES
	//==========================================================================
	protected File _file(String _path)
	{
		// Only the first folder decides: "/Community/a.btm" becomes "Community/a.btm" unless
		// "/Community" exists at the root, while "/home/x" stays absolute when "/home" exists. A
		// bare "/" gives the empty relative path.
		if(_path.startsWith("/"))
		{
			String first = _path.substring(1);
			if(first.indexOf('/') >= 0)
				first = first.substring(0, first.indexOf('/'));
			if(first.length() > 0 && new File("/" + first).exists())
				return new File(_path);
			return new File(_path.substring(1));
		}
		return new File(_path);
	}
	
	public boolean fileExists(String _dir, String _file)
	{
		return new File(_file(_dir), _file).isFile();
	}
	
	public void createLevelEditDir(String _dir)
	{
		createFolder(_dir);
	}
	
	public void createFolder(String _dir)
	{
		_file(_dir).mkdirs();
	}
	
	public void deleteFolder(String _dir)
	{
		_delete(_file(_dir));
	}
	
	protected void _delete(File _f)
	{
		// listFiles gives null for a plain or missing file, which ends the recursion; children go
		// first because a folder must be empty to be deleted. Failed deletions are ignored.
		File[] children = _f.listFiles();
		if(children != null)
		{
			for(File child : children)
				_delete(child);
		}
		_f.delete();
	}
	
	/**
	 * _bEncode: the copy is a packaged level; its text is kept as it is.
	 */
	public void copyFile(String _file, String _srcDir, String _dstDir, boolean _bEncode)
	{
		try
		{
			File dst = new File(_file(_dstDir), _file);
			// _file may hold sub-folders, so the destination's parents are created; an existing
			// file is replaced.
			dst.getParentFile().mkdirs();
			Files.copy(new File(_file(_srcDir), _file).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch(IOException e)
		{
			System.err.println("FileManager.copyFile: " + e);
		}
	}
	
	public void writeTextFileContent(String _path, boolean _bEncoded, String _content)
	{
		try
		{
			File f = _file(_path);
			// A bare file name has no parent to create.
			if(f.getParentFile() != null)
				f.getParentFile().mkdirs();
			Files.write(f.toPath(), _content.getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			System.err.println("FileManager.writeTextFileContent: " + e);
		}
	}
	
	/**
	 * The whole file, or null when it cannot be read.
	 */
	public byte[] getTextFileContentByte(String _path, boolean _bEncoded)
	{
		try
		{
			return Files.readAllBytes(_file(_path).toPath());
		}
		catch(IOException e)
		{
			// Missing and unreadable files both give null.
			return null;
		}
	}
	
	public String getTextFileContent(String _path, boolean _bEncoded)
	{
		byte[] content = getTextFileContentByte(_path, _bEncoded);
		return content != null ? new String(content, StandardCharsets.UTF_8) : null;
	}
	
	/**
	 * One item per sub-folder of _dir whose name contains _mustContain (empty if _dir is missing).
	 */
	public ArrayList<LevelItem> listDirectories(String _dir, String _mustContain)
	{
		return _list(_dir, _mustContain, null);
	}
	
	/**
	 * One item per file of _dir whose name contains _mustContain and ends with _ext.
	 */
	public ArrayList<LevelItem> listFiles(String _dir, String _mustContain, String _ext)
	{
		return _list(_dir, _mustContain, _ext);
	}
	
	protected ArrayList<LevelItem> _list(String _dir, String _mustContain, String _extOrNullForDirs)
	{
		ArrayList<LevelItem> items = new ArrayList<LevelItem>();
		// null for a missing path or a plain file, which leaves the list empty.
		File[] files = _file(_dir).listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				String name = f.getName();
				// An empty _mustContain matches every name; the extension test is case-sensitive.
				boolean bKind = _extOrNullForDirs == null ? f.isDirectory() : (f.isFile() && name.endsWith(_extOrNullForDirs));
				if(bKind && name.contains(_mustContain))
					items.add(new LevelItem(name, f.lastModified()));
			}
		}
		return items;
	}
	
	public void writeCommaSeparatedValue(String _path, ArrayList<String> _values)
	{
		// Values must not contain commas, or they come back split in two.
		writeTextFileContent(_path, false, String.join(",", _values));
	}
	
	public void readCommaSeparatedValue(String _path, ArrayList<String> _values, boolean _bClear)
	{
		if(_bClear)
			_values.clear();
		String content = getTextFileContent(_path, false);
		if(content == null)
			return;
		// Reading trims and drops blanks: "a, b,,c" gives [a, b, c].
		for(String value : content.split(","))
		{
			if(value.trim().length() > 0)
				_values.add(value.trim());
		}
	}
	
	/**
	 * Zips the files of _folder (paths relative to it) into "<_folder>.btm".
	 */
	public void zipFolder(String _folder)
	{
		File folder = _file(_folder);
		// The archive sits beside the folder: "Community/lvl" gives "Community/lvl.btm".
		File archive = new File(folder.getPath() + ".btm");
		try(ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(archive.toPath())))
		{
			// Entry names are relative with '/' separators; empty folders get no entry.
			_zip(zos, folder, "");
		}
		catch(IOException e)
		{
			System.err.println("FileManager.zipFolder: " + e);
		}
	}
	
	protected void _zip(ZipOutputStream _zos, File _dir, String _prefix) throws IOException
	{
		File[] files = _dir.listFiles();
		if(files == null)
			return;
		for(File f : files)
		{
			if(f.isDirectory())
			{
				_zip(_zos, f, _prefix + f.getName() + "/");
			}
			else
			{
				_zos.putNextEntry(new ZipEntry(_prefix + f.getName()));
				Files.copy(f.toPath(), _zos);
				_zos.closeEntry();
			}
		}
	}
	
	/**
	 * The entry _entry of the archive, or else _altEntry (a .dat copy, kept as it is).
	 */
	public ByteArrayInputStream getZipArchiveStreamItem(String _archive, String _entry, String _altEntry) throws IOException
	{
		// The entry is read whole into memory before the zip is closed, so the returned stream
		// stays usable afterwards.
		try(ZipFile zip = new ZipFile(_file(_archive)))
		{
			ZipEntry entry = zip.getEntry(_entry);
			if(entry == null)
				entry = zip.getEntry(_altEntry);
			if(entry == null)
				throw new FileNotFoundException(_entry + " in " + _archive);
			try(InputStream is = zip.getInputStream(entry))
			{
				return new ByteArrayInputStream(is.readAllBytes());
			}
		}
	}
	
	//==========================================================================
	//                              COMMUNITY SERVER
	//==========================================================================
	protected static String _encode(String _s)
	{
		// URLEncoder form-encodes a space as '+'; a literal '+' is already "%2B", so this only
		// turns spaces into %20: "my level.btm" becomes "my%20level.btm".
		return URLEncoder.encode(_s, StandardCharsets.UTF_8).replace("+", "%20");
	}
	
	protected HttpURLConnection _openHttp(String _scriptAndQuery) throws IOException
	{
		if(m_serverUrl == null)
			throw new IOException("no community server");
		// NO_PROXY connects directly, whatever proxy the system sets.
		HttpURLConnection c = (HttpURLConnection)new URL(m_serverUrl + _scriptAndQuery).openConnection(Proxy.NO_PROXY);
		c.setConnectTimeout(ConnectTimeoutMs);
		c.setReadTimeout(ReadTimeoutMs);
		return c;
	}
	
	/**
	 * The answer's lines split by tabs, or null when the server cannot be reached.
	 */
	protected ArrayList<String[]> _httpLines(String _scriptAndQuery)
	{
		try
		{
			HttpURLConnection c = _openHttp(_scriptAndQuery);
			// Any status other than 200 is treated like an unreachable server.
			if(c.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ArrayList<String[]> lines = new ArrayList<String[]>();
			try(BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while((line = in.readLine()) != null)
				{
					// Blank lines are skipped, so every kept array has at least one field.
					if(line.length() > 0)
						lines.add(line.split("\t"));
				}
			}
			return lines;
		}
		catch(Exception e)
		{
			System.err.println("FileManager: community server unreachable (" + _scriptAndQuery + "): " + e);
			return null;
		}
	}
	
	/**
	 * Lists the server's levels with the script _script into _out.
	 * _bClear: _out is emptied first. _bMerge: a level already in _out (a local copy) is updated
	 * instead of added: author, date, and whether the local copy (in _localOrNull) is as new as the
	 * server's. An unreachable server leaves _out as it is.
	 */
	public void listPHPFiles(String _script, String _mustContain, String _ext, ArrayList<LevelItem> _out, ArrayList<LevelItem> _localOrNull, boolean _bClear, boolean _bMerge)
	{
		ArrayList<String[]> lines = _httpLines(_script);
		if(lines == null)
			return;
		// Cleared only after a successful answer, so an unreachable server keeps the old list even
		// with _bClear.
		if(_bClear)
			_out.clear();
		for(String[] fields : lines)
		{
			String name = fields[0];
			if(!name.contains(_mustContain) || !name.endsWith(_ext))
				continue;
			// A non-numeric date throws NumberFormatException out of this method, with the earlier
			// lines already applied.
			long date = fields.length > 1 ? Long.parseLong(fields[1]) : 0;
			LevelItem item = new LevelItem(name, date);
			if(fields.length > 2)
				item.Author(fields[2]);
			// Matching relies on LevelItem.equals.
			int index = _bMerge ? _out.indexOf(item) : -1;
			if(index < 0)
			{
				_out.add(item);
				continue;
			}
			LevelItem known = _out.get(index);
			if(_localOrNull != null && _localOrNull.contains(known))
				known.upToDate(known.Date() >= date);
			known.Date(date);
			known.Author(item.Author());
		}
	}
	
	/**
	 * Sets the thumbs up/down counts of the listed levels from the server.
	 */
	public void listPHPThumbs(ArrayList<LevelItem> _levels)
	{
		ArrayList<String[]> lines = _httpLines(ScriptThumbs);
		if(lines == null)
			return;
		for(String[] fields : lines)
		{
			// Short lines are skipped; levels missing from the answer keep their counts.
			if(fields.length < 3)
				continue;
			int index = _levels.indexOf(new LevelItem(fields[0], 0));
			if(index >= 0)
			{
				_levels.get(index).thumbUp(Integer.parseInt(fields[1]));
				_levels.get(index).thumbDown(Integer.parseInt(fields[2]));
			}
		}
	}
	
	/**
	 * A vote for the archive (name with or without ".btm").
	 */
	public void thumbsPHPLevel(String _archiveName, boolean _bUp)
	{
		String name = _archiveName.endsWith(".btm") ? _archiveName : _archiveName + ".btm";
		// The answer is ignored; a failure is only logged.
		_httpLines(ScriptVote + "?file=" + _encode(name) + "&up=" + (_bUp ? 1 : 0));
	}
	
	/**
	 * Downloads the archive into _destDir; the local copy gets the server's date.
	 */
	public boolean downloadFileFromURL(String _fileName, String _destDir)
	{
		try
		{
			HttpURLConnection c = _openHttp(ScriptDownload + "?file=" + _encode(_fileName));
			if(c.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			File dir = _file(_destDir);
			dir.mkdirs();
			// Written as "<name>.part" first, so a broken transfer never leaves a partial file
			// under the final name; the .part file may stay behind.
			File part = new File(dir, _fileName + ".part");
			try(InputStream in = c.getInputStream())
			{
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			File dst = new File(dir, _fileName);
			Files.move(part.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// 0 means no Last-Modified header; the file then keeps the download time.
			if(c.getLastModified() > 0)
				dst.setLastModified(c.getLastModified());
			return true;
		}
		catch(Exception e)
		{
			System.err.println("FileManager.downloadFileFromURL: " + e);
			return false;
		}
	}
	
	/**
	 * Sends the file to the server's folder by anonymous FTP (JDK ftp: URL connection).
	 */
	public boolean uploadFileToFTP(String _path)
	{
		File file = _file(_path);
		try
		{
			if(m_ftpHost == null)
				throw new IOException("no community server");
			// ";type=i" asks for a binary transfer; only the file name is sent, its folders are
			// dropped, and no user is given, so the login is anonymous.
			URLConnection c = new URL("ftp://" + m_ftpHost + ":" + m_ftpPort + "/" + _encode(file.getName()) + ";type=i").openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(ConnectTimeoutMs);
			c.setReadTimeout(ReadTimeoutMs);
			c.setDoOutput(true);
			try(OutputStream os = c.getOutputStream())
			{
				Files.copy(file.toPath(), os);
			}
			return true;
		}
		catch(Exception e)
		{
			System.err.println("FileManager.uploadFileToFTP: " + e);
			return false;
		}
	}
	
	/**
	 * Mails a report about a level to the community's report address (SMTP).
	 */
	public boolean reportLevelByMail(String _userId, String _userName, String _levelFile, String _message)
	{
		if(m_smtpHost == null)
			return false;
		try(Socket s = new Socket(Proxy.NO_PROXY))
		{
			s.connect(new InetSocketAddress(m_smtpHost, m_smtpPort), ConnectTimeoutMs);
			s.setSoTimeout(ReadTimeoutMs);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			// The server speaks first, so its 220 greeting is read before any command.
			_smtp(in, out, null, "220");
			_smtp(in, out, "HELO btm", "250");
			_smtp(in, out, "MAIL FROM:<" + m_reportFrom + ">", "250");
			// The prefix "25" accepts both 250 and 251.
			_smtp(in, out, "RCPT TO:<" + m_reportTo + ">", "25");
			_smtp(in, out, "DATA", "354");
			String body = "From: " + m_reportFrom + "\r\nTo: " + m_reportTo + "\r\nSubject: Level report: " + _levelFile + "\r\n\r\n"
			            + "User id: " + _userId + "\r\nUser name: " + _userName + "\r\nLevel: " + _levelFile + "\r\n\r\n"
			            + _message.replace("\r\n", "\n").replace("\n", "\r\n").replace("\r\n.", "\r\n..");
			// _smtp appends CRLF, so the data ends with CRLF "." CRLF.
			_smtp(in, out, body + "\r\n.", "250");
			_smtp(in, out, "QUIT", "221");
			return true;
		}
		catch(Exception e)
		{
			System.err.println("FileManager.reportLevelByMail: " + e);
			return false;
		}
	}
	
	/**
	 * Sends a command (if any), then reads the reply (its last line has a space after the code).
	 */
	protected void _smtp(BufferedReader _in, Writer _out, String _commandOrNull, String _expectedCode) throws IOException
	{
		if(_commandOrNull != null)
		{
			_out.write(_commandOrNull + "\r\n");
			_out.flush();
		}
		String line;
		do
		{
			line = _in.readLine();
			if(line == null)
				throw new IOException("SMTP connection closed");
		}
		while(line.length() > 3 && line.charAt(3) == '-');
		// Only the start of the last line is compared.
		if(!line.startsWith(_expectedCode))
			throw new IOException("SMTP: " + line);
	}
}
