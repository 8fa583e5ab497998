/*
 * STAND-IN for the game's community server, an outside host (level lists, votes, downloads, uploads,
 * reports). It is not part of the game. From one folder of .btm level archives it:
 *  - serves over HTTP (JDK com.sun.net.httpserver) the plain-text answers SSS.Managers.FileManager reads:
 *      /getBTM_Community_FileList           "name<TAB>date-ms<TAB>author" per .btm of the folder
 *      /getBTM_Community_FileListFeatured   the same, for the names listed in <folder>/_featured.txt
 *      /getBTM_Community_Thumbs             "name<TAB>up<TAB>down" per level
 *      /setBTM_Community_Thumbs?file=&up=1|0  counts a vote (kept in <folder>/_votes.txt)
 *      /getBTM_Community_File?file=         the archive, with Last-Modified = its date
 *  - accepts anonymous FTP uploads into the folder (Apache FtpServer);
 *  - takes mails over SMTP (SubEthaSMTP) and appends them to <folder>/_reports.txt.
 * Start (see README): mvn -q test-compile exec:java@community-server [-Dexec.args="folder"];
 *   the folder defaults to stubs/community-server/levels, the host and ports
 *   come from config/Community.xml, the setting the game reads.
 */
package communityserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.subethamail.smtp.server.SMTPServer;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CommunityServer
{
	static final String VotesFile = "_votes.txt", FeaturedFile = "_featured.txt", ReportsFile = "_reports.txt";

	final File m_folder;
	final String m_host;
	final int m_httpPort, m_ftpPort, m_smtpPort;
	final Map<String, int[]> m_votes = new TreeMap<String, int[]>();
	HttpServer m_http;
	FtpServer m_ftp;
	SMTPServer m_smtp;

	public CommunityServer(File _folder, String _host, int _httpPort, int _ftpPort, int _smtpPort)
	{
		m_folder = _folder.getAbsoluteFile();
		m_host = _host;
		m_httpPort = _httpPort;
		m_ftpPort = _ftpPort;
		m_smtpPort = _smtpPort;
	}

	public void start() throws Exception
	{
		m_folder.mkdirs();
		for(String line : _readLines(VotesFile))
		{
			String[] f = line.split("\t");
			if(f.length == 3)
				m_votes.put(f[0], new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
		}
		//-- HTTP
		m_http = HttpServer.create(new InetSocketAddress(m_host, m_httpPort), 0);
		m_http.createContext("/", this::_handle);
		m_http.start();
		//-- FTP: anonymous, may write into the folder
		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(m_host);
		listener.setPort(m_ftpPort);
		ftp.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(m_folder.getPath());
		anonymous.setAuthorities(List.<Authority>of(new WritePermission()));
		ftp.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		ftp.getUserManager().save(anonymous);
		m_ftp = ftp.createServer();
		m_ftp.start();
		//-- SMTP: every mail is appended to the reports file
		m_smtp = SMTPServer.port(m_smtpPort).bindAddress(InetAddress.getByName(m_host))
			.messageHandler((context, from, to, data) -> _appendReport(from, to, data)).build();
		m_smtp.start();
		System.out.println("Community stand-in: folder " + m_folder + ", http " + m_host + ":" + m_httpPort + ", ftp " + m_ftpPort + ", smtp " + m_smtpPort);
	}

	public void stop()
	{
		m_smtp.stop();
		m_ftp.stop();
		m_http.stop(0);
	}

	//----------------------------------------------------------------------------------
	void _handle(HttpExchange _ex) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = _ex.getRequestURI().getRawQuery();
		if(raw != null)
		{
			for(String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if(eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String file = query.get("file");
		File level = file != null && !file.contains("/") && file.endsWith(".btm") ? new File(m_folder, file) : null;
		StringBuilder answer = new StringBuilder();
		switch(_ex.getRequestURI().getPath())
		{
		case "/getBTM_Community_FileList":
			for(File f : _levels())
				_appendLevel(answer, f);
			break;
		case "/getBTM_Community_FileListFeatured":
			for(String name : _readLines(FeaturedFile))
			{
				if(new File(m_folder, name).isFile())
					_appendLevel(answer, new File(m_folder, name));
			}
			break;
		case "/getBTM_Community_Thumbs":
			synchronized(m_votes)
			{
				for(File f : _levels())
				{
					_appendVotes(answer, f.getName(), m_votes.getOrDefault(f.getName(), new int[2]));
				}
			}
			break;
		case "/setBTM_Community_Thumbs":
			if(level == null || !level.isFile())
			{
				_send(_ex, 404, "no such level\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized(m_votes)
			{
				int[] v = m_votes.computeIfAbsent(file, k -> new int[2]);
				v[ "1".equals(query.get("up")) ? 0 : 1 ]++;
				_appendVotes(answer, file, v);
				StringBuilder all = new StringBuilder();
				for(Map.Entry<String, int[]> e : m_votes.entrySet())
					_appendVotes(all, e.getKey(), e.getValue());
				Files.write(new File(m_folder, VotesFile).toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
			}
			break;
		case "/getBTM_Community_File":
			if(level == null || !level.isFile())
			{
				_send(_ex, 404, "no such level\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			_ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(_date(level)).atZone(ZoneOffset.UTC)));
			_send(_ex, 200, Files.readAllBytes(level.toPath()));
			return;
		default:
			_send(_ex, 404, "unknown script\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		_send(_ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	void _send(HttpExchange _ex, int _code, byte[] _body) throws IOException
	{
		_ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		_ex.sendResponseHeaders(_code, _body.length);
		try(OutputStream os = _ex.getResponseBody())
		{
			os.write(_body);
		}
	}

	List<File> _levels()
	{
		List<File> levels = new ArrayList<File>();
		File[] files = m_folder.listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				if(f.isFile() && f.getName().endsWith(".btm"))
					levels.add(f);
			}
		}
		return levels;
	}

	/** The date in whole seconds, as HTTP's Last-Modified carries it. */
	static long _date(File _f)
	{
		return _f.lastModified() / 1000 * 1000;
	}

	static void _appendLevel(StringBuilder _sb, File _f)
	{
		String name = _f.getName();
		String author = name.contains("@") ? name.substring(name.lastIndexOf('@') + 1, name.length() - ".btm".length()) : "Anonymous Sailor";
		_sb.append(name).append('\t').append(_date(_f)).append('\t').append(author).append('\n');
	}

	static void _appendVotes(StringBuilder _sb, String _name, int[] _votes)
	{
		_sb.append(_name).append('\t').append(_votes[0]).append('\t').append(_votes[1]).append('\n');
	}

	List<String> _readLines(String _name) throws IOException
	{
		File f = new File(m_folder, _name);
		List<String> lines = new ArrayList<String>();
		if(f.isFile())
		{
			for(String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			{
				if(line.trim().length() > 0)
					lines.add(line.trim());
			}
		}
		return lines;
	}

	synchronized void _appendReport(String _from, String _to, byte[] _data)
	{
		String mail = "=== " + Instant.now() + " from " + _from + " to " + _to + "\n" + new String(_data, StandardCharsets.UTF_8).replace("\r\n", "\n") + "\n";
		try
		{
			Files.write(new File(m_folder, ReportsFile).toPath(), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] _args) throws Exception
	{
		File folder = new File(_args.length > 0 ? _args[0] : "stubs/community-server/levels");
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("config/Community.xml")).getDocumentElement();
		URI url = URI.create(e.getAttribute("url"));
		new CommunityServer(folder, url.getHost(), url.getPort(), Integer.parseInt(e.getAttribute("ftpPort")), Integer.parseInt(e.getAttribute("smtpPort"))).start();
	}
}
