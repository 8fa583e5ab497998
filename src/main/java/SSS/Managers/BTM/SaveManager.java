package SSS.Managers.BTM;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Util.Debug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import precompiler.MACRO;

/**
 * The player's progress, kept as the plain XML of Save in save/Save.xml under the working
 * directory: loaded once at start, written on a worker thread. A PC always has a storage.
 */
public class SaveManager 
{
	public static final String SaveFile = "save/Save.xml";
	
	protected static SaveManager m_Instance = null;
	
	public static SaveManager Instance()
	{
		if (m_Instance == null)
			m_Instance = new SaveManager();
		return m_Instance;
	}
	
	protected File m_file = new File(SaveFile);
	
	protected SaveManager()
	{
	}
	
	public boolean isStorageModeExists() { return true; }
	public boolean isStorageModeLookLikeHDD() { return true; }
	
	/**
	 * Applies the save file to the game when there is one; without a file the game keeps its
	 * defaults. The drill table is rebuilt from the loaded drill level.
	 */
	public void loadGameData()
	{
		// Returning here also skips the drill table below.
		if (MACRO.DEBUG && MACRO.DEBUG_DONT_LOAD_SAVEGAME)
			return;
		
		if (m_file.isFile())
		{
			try
			{
				String content = new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8);
				// A read or parse failure is only asserted; the drill table below is still set.
				new Save().createFromData(content);
			}
			catch (Exception e)
			{
				Debug.Assert(false, "Error loading " + m_file + ": " + e);
			}
		}
		
		// A negative id means no material is drillable yet.
		if (GameVars.MaxDrillableMatId() >= 0)
		{
			Actor.SetCanBeDrilled(Actor.IntToeActorMaterial[GameVars.MaxDrillableMatId()], true);
		}
	}
	
	/**
	 * The save is built now from the game state, then written on a worker thread; the callback
	 * runs on that thread once the file is written, and also when writing failed.
	 */
	public void saveGameDataThreaded(final CallbackSimple _onDoneOrNull)
	{
		// The content is built on the caller's thread, so it is the state at the time of the call;
		// later changes need another save.
		Save save = new Save();
		save.createFromLevelDataBase();
		final String content = save.getSaveContent();
		
		Thread writer = new Thread(new Runnable() {
			public void run()
			{
				boolean bSaved = _write(content);
				if (_onDoneOrNull != null)
					_onDoneOrNull.onCallback(SaveManager.this, bSaved);
			}
		}, "save");
		writer.start();
	}
	
	/// one save written at a time
	protected synchronized boolean _write(String _content)
	{
		try
		{
			// Creates the save folder on the first write.
			m_file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(m_file.toPath(), _content.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (Exception e)
		{
			Debug.Assert(false, "Error writing " + m_file + ": " + e);
			return false;
		}
	}
	
	/**
	 * Back to a new game: player abilities, drill table and levels as in the level universe; the
	 * save file is written so the next start begins anew too.
	 */
	public void resetGameData()
	{
		GameVars.ResetPlayerGameVars();
		Actor.SetCanBeDrilled(Actor.IntToeActorMaterial[Actor.FirstDrillableMatId()], false);
		LevelDataBase.Instance().reloadLevelUniverse();
		// The callback is null, so nobody is told when the reset save is written.
		saveGameDataThreaded(null);
	}
}
