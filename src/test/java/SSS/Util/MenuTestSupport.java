package SSS.Util;

import Microsoft.Xna.Framework.Input.KeyboardState;
import Microsoft.Xna.Framework.Input.Keys;

import java.util.function.BooleanSupplier;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxState;

/**
 * Test support for the menus: runs the states through FlxG.state (data loaded as in
 * PlayTestSupport, with its window: DISPLAY must name an X server), one frame of 1/60 s at a time,
 * with the given keys held down.
 */
public class MenuTestSupport
{
	static class TestGame extends FlxGame
	{
		void frame()
		{
			if (m_state != null)
				m_state.update();
			// The state updates before the global effects, and the pending switch comes last. A
			// state requested during a frame is therefore current for the next frame.
			FlxG.fade.update();
			FlxG.flash.update();
			FlxG.quake.update();
			switchNow();
		}

		void switchNow()
		{
			_switchPendingState();
		}
	}

	static TestGame s_game = null;

	/** Makes the state current (the old one is destroyed, the new one created). */
	public static FlxState start(FlxState _state)
	{
		PlayTestSupport.boot();
		// One game is kept for all tests, as the data loaded by boot is.
		if (s_game == null)
			s_game = new TestGame();
		FlxG.state(_state);
		// The switch is done now, so the returned state is the new, created one.
		s_game.switchNow();
		return s_game.state();
	}

	public static FlxState state()
	{
		return s_game.state();
	}

	public static void frames(int _count, Keys... _keys)
	{
		KeyboardState keyboard = PlayTestSupport.keys(_keys);
		for (int i = 0; i < _count; ++i)
		{
			PlayTestSupport.nextFrame(keyboard);
			s_game.frame();
		}
	}

	/** One frame with the keys down, then one with them up. */
	public static void press(Keys... _keys)
	{
		frames(1, _keys);
		// The release frame lets the next press of the same key count as new.
		frames(1);
	}

	/** Plays frames (no key) until the condition holds, for at most 20 s of game time. */
	public static boolean framesUntil(BooleanSupplier _condition)
	{
		return PlayTestSupport.until(_condition, () -> frames(1));
	}
}
