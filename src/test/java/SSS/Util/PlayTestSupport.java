package SSS.Util;

import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.Input.KeyboardState;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.API.GameAPIManager;
import SSS.API.eGameAPI;
import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.DialogDataBase;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Level;
import SSS.SssGroup;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.junit.Assert;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Test support: loads the game's data as LauncherState does, with a small window for the GL context
 * that fonts need (textures are read in deferred mode, so only their sizes are read), and plays a PlayState frame by frame, 1/60 s each,
 * with the given keys held down (read by InputManager through the key mapping, as in the game).
 */
public class PlayTestSupport {
	static boolean s_bBooted = false;

	public static void boot() {
		// s_bBooted is set before loading, so a boot that throws is not retried by later calls in
		// the same JVM.
		if (s_bBooted) {
			return;
		}
		s_bBooted = true;
		try {
			// the fonts need a GL context (the tests run under the X server that .ci/run starts)
			if (!Display.isCreated()) {
				Display.setDisplayMode(new DisplayMode(320, 180));
				Display.create();
			}
		} catch (LWJGLException e) {
			throw new RuntimeException(e);
		}
		Game game = new Game();
		game.Content().RootDirectory("Content");
		// Deferred loading reads only texture sizes, so no pixels are uploaded.
		game.Content().DeferredTextureLoadingActivate();
		new FlxGame();
		TextDataBase.Instance().load();
		LevelDataBase.Instance().load();
		DialogDataBase.Instance().load();
		ResourcesLibrary.Instance();
		// The blank API is used so that no online service is called.
		GameAPIManager.BuildAPI(eGameAPI.BlankGameAPI);
		AchievementManager.Instance().buildAchievements();
	}

	public static PlayState play(String _level, String _group) {
		boot();
		PlayState state = new PlayState(true, false, _level, _group);
		// create is called directly; the state is not made current through FlxG.state.
		state.create();
		return state;
	}

	/** The level once its entrance portal has given the player back: a second after the player shows. */
	public static PlayState start(String _level, String _group) {
		PlayState state = play(_level, _group);
		final Level level = state.Level();
		// This waits up to 20 s of game time for the player to show, then plays 60 frames (1 s)
		// more.
		Assert.assertTrue(framesUntil(state, () -> level.MainPlayer().visible));
		frames(state, 60);
		return state;
	}

	/** Plays a level given as XML (the editor's in-memory level path of Level.load). */
	public static PlayState playXml(String _name, String _xml) {
		GameVars.LastLevelFakeEdit(_name);
		GameVars.LastLevelFakeEditContent(_xml);
		return play(_name, null);
	}

	/** A keyboard with these keys down. */
	public static KeyboardState keys(Keys... _down) {
		final List<Keys> down = Arrays.asList(_down);
		return new KeyboardState() {
			@Override
			public boolean IsKeyDown(Keys _key) {
				return down.contains(_key);
			}
		};
	}

	/** The input and the clock of a new frame of 1/60 s. */
	static void nextFrame(KeyboardState _keyboard) {
		// A null gamepad means only the keyboard is read.
		InputManager._update(_keyboard, null);
		FlxG.elapsed = 1.0f / 60.0f;
		FlxG.FrameId++;
	}

	public static void frames(PlayState _state, int _count, Keys... _keys) {
		KeyboardState keyboard = keys(_keys);
		for (int i = 0; i < _count; ++i) {
			nextFrame(keyboard);
			_state.update();
			// Unlike MenuTestSupport, there is no quake update and no state switch here.
			FlxG.fade.update();
			FlxG.flash.update();
		}
	}

	public static boolean framesUntil(PlayState _state, BooleanSupplier _condition, Keys... _keys) {
		return until(_condition, () -> frames(_state, 1, _keys));
	}

	/** Plays frames until the condition holds, for at most 20 s of game time (threaded saves get time to end). */
	static boolean until(BooleanSupplier _condition, Runnable _frame) {
		// 1200 frames of 1/60 s make 20 s. Every 30th frame, starting with the first, sleeps 5 ms
		// of wall time so background threads can progress.
		for (int i = 0; i < 1200 && !_condition.getAsBoolean(); ++i) {
			_frame.run();
			if (i % 30 == 0) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		// The condition is checked once more, so a frame that met it on the last pass still
		// counts.
		return _condition.getAsBoolean();
	}

	/** The first actor of the layer with that library name and tile position. */
	public static Actor find(SssGroup _layer, String _friendly, int _x, int _y) {
		for (int i = 0; i < _layer.members.size(); ++i) {
			// Every member is cast to Actor; any other member type throws. Null is returned when
			// nothing matches.
			Actor actor = (Actor) _layer.members.get(i);
			if (actor.FriendlyName().equals(_friendly) && actor.IndexPosX() == _x && actor.IndexPosY() == _y) {
				return actor;
			}
		}
		return null;
	}
}
