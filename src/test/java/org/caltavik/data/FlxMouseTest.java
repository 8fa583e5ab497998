package org.caltavik.data;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.junit.Test;

import Microsoft.Xna.Framework.Input.ButtonState;
import Microsoft.Xna.Framework.Input.Mouse;
import Microsoft.Xna.Framework.Input.MouseState;

/**
 * The cursor's auto-hide and the listeners, one frame per update(); each frame's mouse state is
 * set here instead of being read from LWJGL.
 */
public class FlxMouseTest
{
	FlxGame m_game = new FlxGame();
	FlxMouse m_mouse = new FlxMouse();
	ArrayList<Object> m_events = new ArrayList<Object>();

	/// Mouse.GetState() hands out the state given here on the next call
	static class Feed extends Mouse
	{
		static void next(final boolean leftDown)
		{
			// Of the two state slots, this writes the one after m_stateId: with m_stateId 1 it
			// fills slot 0.
			m_mouseStates[(m_stateId + 1) % 2] = new MouseState()
			{
				{ m_leftButton = leftDown ? ButtonState.Pressed : ButtonState.Released; }
				// Empty, so the button stays as set here instead of being read from LWJGL.
				@Override public void update() {}
			};
		}
	}

	void frame(boolean leftDown)
	{
		// Each frame counts 0.6 s, so three idle frames add 1.8 s before the cursor is expected
		// hidden.
		FlxG.elapsed = 0.6f;
		Feed.next(leftDown);
		m_mouse.update();
	}

	@Test public void aClickOnTheAutoHiddenCursorReachesTheListeners()
	{
		m_game.fit(1280, 720, false, 1);
		m_mouse.load(null);
		m_mouse.addMouseListener((sender, args) -> m_events.add(args));
		frame(false);
		frame(false);
		frame(false);
		assertFalse(m_mouse.cursor.visible);

		// Press in one frame and release in the next must give exactly one MouseDown and one
		// MouseUp.
		frame(true);
		frame(false);
		assertEquals("[MouseDown, MouseUp]", m_events.toString());
		assertTrue(m_mouse.cursor.visible);
	}

	@Test public void unloadingTheHiddenCursorLeavesUpdateWorking()
	{
		m_game.fit(1280, 720, false, 1);
		m_mouse.load(null);
		m_mouse.hide();
		m_mouse.unload();
		// The update must still run with the cursor already unloaded.
		frame(false);
		assertNull(m_mouse.cursor);
	}
}
