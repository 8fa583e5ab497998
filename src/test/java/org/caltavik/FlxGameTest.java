package org.caltavik;

import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Game;

import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/**
 * The frame of FlxGame, in a small window (DISPLAY must name an X server, as under .ci/run).
 */
public class FlxGameTest
{
	/**
	 * Counts lifecycle calls. When next is set, update requests the switch and records whether
	 * next was created at once. next must be a CountingState.
	 */
	static class CountingState extends FlxState
	{
		int creates, updates, destroys;
		FlxState next;
		boolean nextCreatedDuringUpdate;
		
		@Override public void create() { creates++; }
		@Override public void update()
		{
			updates++;
			if(next != null)
			{
				FlxG.state(next);
				nextCreatedDuringUpdate = ((CountingState)next).creates > 0;
			}
		}
		@Override public void destroy() { destroys++; }
	}
	
	/// a 400x300 window and a Game (each test class runs in its own JVM)
	@BeforeClass public static void openWindow() throws Exception
	{
		Display.setDisplayMode(new DisplayMode(400, 300));
		Display.create();
		new Game();
	}
	
	@Test public void aNewStateIsMadeCurrentAtTheEndOfTheFrame()
	{
		FlxGame game = new FlxGame();
		CountingState first = new CountingState(), second = new CountingState();
		// This only requests the state. It is created by the next Update.
		FlxG.state(first);
		assertEquals(0, first.creates);
		game.Update();
		assertSame(first, game.state());
		assertEquals(1, first.creates);
		// A state is created in one frame and updated from the next one on.
		assertEquals(0, first.updates);
		
		first.next = second;
		FlxG.scroll.X = 50;
		FlxG.fade.start(Color.Black(), 1, null, true, true);
		game.Update();
		// The switch requested in update is applied at the end of the frame, after the update
		// returned.
		assertFalse(first.nextCreatedDuringUpdate);
		assertEquals(1, first.destroys);
		assertEquals(1, second.creates);
		assertSame(second, game.state());
		// the camera and the effects do not carry over to the new state
		assertEquals(0, FlxG.scroll.X, 0);
		assertFalse(FlxG.fade.m_bActive);
		
		assertEquals(1, first.updates);
		game.Update();
		// The destroyed state is never updated again.
		assertEquals(1, first.updates);
		assertEquals(1, first.destroys);
		assertEquals(1, second.updates);
		assertEquals(1, second.creates);
	}
	
	/// the window pixel (y from the top) has the colour, give or take the GL's rounding
	static void assertPixel(int x, int yFromTop, int r, int g, int b)
	{
		ByteBuffer buffer = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, 300 - 1 - yFromTop, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		String at = "pixel " + x + "," + yFromTop;
		assertEquals(at, r, buffer.get(0) & 0xff, 2);
		assertEquals(at, g, buffer.get(1) & 0xff, 2);
		assertEquals(at, b, buffer.get(2) & 0xff, 2);
	}
	
	@Test public void theLogicalScreenIsDrawnFittedBetweenBars()
	{
		FlxGame game = new FlxGame();
		FlxState state = new FlxState();
		FlxSprite square = new FlxSprite(0, 0);
		square.createGraphic(160, 90, Color.Green());
		state.add(square);
		FlxG.state(state);
		game.Update();
		FlxG.backColor = Color.Blue();
		// 400x300: the 1280x720 screen is drawn 400x225 from y = 37.5, the square 50x28 at its top left
		game.Draw();
		assertPixel(200, 20, 0, 0, 0);
		// The square is 50x28 from y 37.5, so (10, 45) lies inside it. Color.Green is (0, 128, 0).
		assertPixel(10, 45, 0, 128, 0);
		assertPixel(200, 150, 0, 0, 255);
		assertPixel(200, 280, 0, 0, 0);
		
		// Stretched means 1280x720 to 400x300 with no bars. The square becomes 50x37.5 and the
		// bottom row shows the back colour.
		FlxG.RenderingStreched(true);
		game.Draw();
		assertPixel(10, 10, 0, 128, 0);
		assertPixel(200, 280, 0, 0, 255);
		
		// the colour corrections apply to the whole picture
		FlxG.RenderingBrightness(0.5f);
		game.Draw();
		assertPixel(10, 10, 0, 64, 0);
		assertPixel(200, 280, 0, 0, 128);
	}
}
