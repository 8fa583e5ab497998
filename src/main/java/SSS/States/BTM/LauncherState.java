package SSS.States.BTM;

import SSS.Managers.BTM.DialogDataBase;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;

import org.caltavik.FlxG;
import org.caltavik.FlxState;

import precompiler.MACRO;

/**
 * First state of the game: loads the texts (in the language read at start), the level universe
 * and BTMs, the dialogs, the library (with the bloc sounds), the music manager and the save, then
 * opens the main menu. It also holds the launch options used when a level starts.
 */
public class LauncherState extends FlxState
{
	/** Levels start in play mode (false would open them in the editor). */
	public static boolean PlayOnStart() { return true; }

	/** Developer build: levels are read from and saved to disk, and the editor menu is reachable. */
	public static boolean AllowEdit() { return MACRO.ALLOW_EDIT_FORCE; }

	@Override
	public void create()
	{
		super.create();

		// The language is set before load() so that the texts load in it.
		TextDataBase.Instance().LangageId(FlxG.Langage, FlxG.GuessLangage);
		TextDataBase.Instance().load();
		LevelDataBase.Instance().load();
		DialogDataBase.Instance().load();
		// Instance() is called only to build the library and the music manager now.
		ResourcesLibrary.Instance();
		MusicManager.Instance();
		SaveManager.Instance().loadGameData();
	}

	@Override
	public void update()
	{
		super.update();
		// Switched from the first frame, not from create(), which runs inside a switch.
		FlxG.state(new MenuMainState(true));
	}
}
