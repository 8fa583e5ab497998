package Microsoft.Xna.Framework.Audio;

import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Game;

import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.slick.openal.SoundStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

/**
 * Loads audio categories and variables from the XML settings. SoundStore polling runs either on
 * its own thread or from Update().
 */
public class AudioEngine 
{ 
	/**
	 * Poll period in milliseconds, about 60 polls per second.
	 */
	protected static final long SleepTime = 16;
	Thread m_streamTickerThread = null;
	Runnable m_runnable = null;
	volatile boolean m_bLoop = true;
	
	public static float GlobalPitchDebug = 1.0f;
	
	WaveBank m_waveBank = null;
	protected WaveBank waveBank() { return m_waveBank; }
	SoundBank m_soundBank = null;
	String m_settingFilename;
	String m_xmlSettingFilename;
	protected SoundBank soundBank() { return m_soundBank; }
	HashMap<String, AudioCategory> m_audioCategoriesByName = new HashMap<String, AudioCategory>();
	ArrayList<AudioCategory> m_audioCategoriesById = new ArrayList<AudioCategory>();
	HashMap<String, Variable> m_variableByName = new HashMap<String, Variable>();
	ArrayList<Variable> m_variableById = new ArrayList<Variable>();
  
	public AudioEngine(String settingsFile) 
	{
		m_settingFilename = settingsFile;
		// Strips every occurrence of root + "/" so the path is relative to the content root.
		m_xmlSettingFilename = settingsFile.replace(ContentManager.RootDirectory() + "/", "");
		_init();
		Game.Instance().addAudioEngine(this);
		// Polling happens in exactly one place, chosen by the macro: this thread or Update().
		if(MACRO.USE_THREAD_FOR_SOUND_UPDATE) {
			m_runnable = new Runnable() {
			    public void run() {
			        while (m_bLoop) {
			        	SoundStore.get().poll(0);
						try { Thread.sleep(SleepTime); } catch (InterruptedException e) {e.printStackTrace();}
			        }
			    }
			};
			m_streamTickerThread = new Thread(m_runnable);
			// a daemon, so that it never keeps the process alive once the game's own thread has ended
			m_streamTickerThread.setDaemon(true);
			m_streamTickerThread.start();
		}
	}//constructeur
	
	protected void _init()
	{
		// A null document leaves every table empty. Any parse exception is printed, leaving the
		// tables filled only up to the failing entry.
		try {
			Document xmlDoc = Game.Instance().Content().LoadXDocument(m_xmlSettingFilename, false);
			if (xmlDoc != null)
			{
				Element elem = null;
				//Parse category
				NodeList categoryNodeList = xmlDoc.getElementsByTagName("Category");
				// An id is the element's index in document order. On duplicate names the map keeps
				// the last entry, while the list keeps all of them.
				for(int categoryId = 0; categoryId < categoryNodeList.getLength(); ++categoryId)
				{
					elem = (Element) categoryNodeList.item(categoryId); 
					AudioCategory audioCat = new AudioCategory(elem.getAttribute("name"));
					m_audioCategoriesByName.put(audioCat.Name(), audioCat);
					m_audioCategoriesById.add(audioCat);
				}
				//Parse variables
				NodeList variableNodeList = xmlDoc.getElementsByTagName("Variable");
				for(int variableId = 0; variableId < variableNodeList.getLength(); ++variableId)
				{
					elem = (Element) variableNodeList.item(variableId);
					// value, min and max must parse as floats. Otherwise parsing stops here.
					Variable variable = new Variable(elem.getAttribute("name"), Float.parseFloat(elem.getAttribute("value")), 
							Float.parseFloat(elem.getAttribute("min")), Float.parseFloat(elem.getAttribute("max")));
					
					m_variableByName.put(variable.name(), variable);
					m_variableById.add(variable);
				}
				//Parse Remote Procedure Call
				NodeList rpcNodeList = xmlDoc.getElementsByTagName("RPC");
				for(int rpcId = 0; rpcId < rpcNodeList.getLength(); ++rpcId)
				{
					elem = (Element) rpcNodeList.item(rpcId);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}//_init()
	
	public AudioCategory GetCategory(String name)
	{
		// Returns null for an unknown name.
		return m_audioCategoriesByName.get(name);
	}
	
	public void Deinit()
	{
		//Delete its own thread for streaming music or sounds
		if(MACRO.USE_THREAD_FOR_SOUND_UPDATE && m_streamTickerThread != null)
		{ 
			try {
				// The loop exits after its current sleep; join waits for it, so no poll runs
				// once SoundStore is cleared.
				m_bLoop = false;
				m_streamTickerThread.join();
			} catch (InterruptedException e) { e.printStackTrace(); }
			m_streamTickerThread = null;
		}
		// SoundStore is cleared after polling has been told to stop.
		SoundStore.get().clear();
	}
	
	public void Update() 
	{
		if(!MACRO.USE_THREAD_FOR_SOUND_UPDATE) { SoundStore.get().poll(0); }
	}

	protected void addSoundBank(SoundBank soundBank)
	{
		// Only one sound bank is allowed per engine. A second one throws AssertionError.
		if(m_soundBank != null) 
			throw new AssertionError();
		m_soundBank = soundBank;
	}
	
	protected void addWaveBank(WaveBank waveBank)
	{
		if(m_waveBank != null) 
			throw new AssertionError();
		m_waveBank = waveBank;
	}
}
