package SSS.Managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import Microsoft.Xna.Framework.Content.XDocument;
import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;

/**
 * The community user name. Until the player enters one, it is the game API's user name (the
 * default). An entered name can be kept in config/Login.xml: <Login userId="..." userName="..."/>.
 * The user id (GameVars.UserID, a GUID in workspace folders and package names) is made once and
 * kept in the same file.
 */
public class LoginManager 
{
	static LoginManager m_instance = null;
	public static LoginManager Instance()
	{
		if(m_instance == null)
			m_instance = new LoginManager("config/Login.xml");
		return m_instance;
	}
	
	protected File   m_loginFile;
	protected String m_userName = null; // null while the player never entered a name
	protected String m_userId = null;
	
	/**
	 * Reads config/Login.xml when present. An absent attribute reads as an empty string, so an
	 * empty userName or userId counts as not set.
	 */
	LoginManager(String _loginFile)
	{
		m_loginFile = new File(_loginFile);
		Document doc = XDocument.Instance().loadDocument(_loginFile);
		if(doc != null)
		{
			Element root = doc.getDocumentElement();
			if(root.getAttribute("userName").length() > 0)
				m_userName = root.getAttribute("userName");
			if(root.getAttribute("userId").length() > 0)
				m_userId = root.getAttribute("userId");
		}
		// A missing or empty userId gets a fresh random GUID. It is saved at once so that the next
		// start reads the same id back.
		if(m_userId == null)
		{
			m_userId = UUID.randomUUID().toString();
			_save();
		}
		// Published on every start, whether the id was read from the file or just made.
		GameVars.UserID(m_userId);
	}
	
	public boolean isDefaultUserName()
	{
		// True until a name is set; currentUserName(null, ...) brings the default back.
		return m_userName == null;
	}
	
	public String currentUserName()
	{
		if(m_userName != null)
			return m_userName;
		return GameAPIManager.GameAPI() != null ? GameAPIManager.GameAPI().GetUserName() : "Anonymous Sailor";
	}
	
	public void currentUserName(String _name, boolean _bSave)
	{
		m_userName = _name;
		if(_bSave)
			_save();
	}
	
	protected void _save()
	{
		Document doc = XDocument.Instance().createEmptyDocument();
		Element root = doc.createElement("Login");
		root.setAttribute("userId", m_userId);
		if(m_userName != null)
			root.setAttribute("userName", m_userName);
		doc.appendChild(root);
		try
		{
			// getParentFile() is null for a bare file name; otherwise the folder (config/) is
			// created before writing.
			if(m_loginFile.getParentFile() != null)
				m_loginFile.getParentFile().mkdirs();
			Files.writeString(m_loginFile.toPath(), XDocument.Instance().getStringContentFromDoc(doc));
		}
		catch(IOException e)
		{
			// A failed write is only logged. The id still holds for this run, but the next start
			// makes a new one.
			System.err.println("LoginManager: cannot write " + m_loginFile + ": " + e.getMessage());
		}
	}
}
