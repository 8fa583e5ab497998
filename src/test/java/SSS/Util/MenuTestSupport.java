package SSS.Util;

import Microsoft.Xna.Framework.Input.KeyboardState;
import Microsoft.Xna.Framework.Input.Keys;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxState;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Test support for the menus: runs the states through FlxG.state (data loaded as in
 * PlayTestSupport; a small window gives the GL context the texts need, so DISPLAY must name an X
 * server), one frame of 1/60 s at a time, with the given keys held down.
 */
public class MenuTestSupport
{
	static class TestGame extends FlxGame
	{
		void frame()
		{
			if (m_state != null)
				m_state.update();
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
		if (s_game == null)
		{
			s_game = new TestGame();
			// The texts' glyphs go to GL textures: a small hidden-away window gives the context.
			try
			{
				if (!Display.isCreated())
				{
					Display.setDisplayMode(new DisplayMode(64, 64));
					Display.create();
				}
			}
			catch (LWJGLException e)
			{
				throw new RuntimeException(e);
			}
		}
		FlxG.state(_state);
		s_game.switchNow();
		return s_game.state();
	}

	public static FlxState state()
	{
		return s_game.state();
	}

	public static void frames(int _count, Keys... _keys)
	{
		final List<Keys> held = Arrays.asList(_keys);
		KeyboardState keyboard = new KeyboardState()
		{
			@Override
			public boolean IsKeyDown(Keys _key)
			{
				return held.contains(_key);
			}
		};
		for (int i = 0; i < _count; ++i)
		{
			InputManager._update(keyboard, null);
			FlxG.elapsed = 1.0f / 60.0f;
			FlxG.FrameId++;
			s_game.frame();
		}
	}

	/** One frame with the keys down, then one with them up. */
	public static void press(Keys... _keys)
	{
		frames(1, _keys);
		frames(1);
	}

	/** Plays frames (no key) until the condition holds, for at most 20 s of game time. */
	public static boolean framesUntil(BooleanSupplier _condition)
	{
		for (int i = 0; i < 1200 && !_condition.getAsBoolean(); ++i)
		{
			frames(1);
			if (i % 30 == 0)
			{
				try { Thread.sleep(5); } catch (InterruptedException e) { return false; }
			}
		}
		return _condition.getAsBoolean();
	}
}
