package org.caltavik.data;

import static org.junit.Assert.*;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.junit.Test;

/**
 * FlxGame fits the 1280x720 logical screen to the window; the mouse maps window pixels (origin at
 * the bottom left) back through the same fit.
 */
public class FlxMouseFitTest
{
	/**
	 * JUnit makes a new instance per test, so each test starts from a fresh game and mouse.
	 */
	FlxGame m_game = new FlxGame();
	FlxMouse m_mouse = new FlxMouse();
	
	void assertMaps(int windowX, int windowY, float logicalX, float logicalY)
	{
		m_mouse._mapToLogical(windowX, windowY);
		assertEquals(logicalX, m_mouse.x(), 0.01f);
		assertEquals(logicalY, m_mouse.y(), 0.01f);
	}
	
	@Test public void proportionalFitLeavesBarsAndTheMouseMapsInsideThem()
	{
		// 4:3 window: bars above and below
		m_game.fit(800, 600, false, 1);
		assertEquals(0.625f, m_game.scaleX(), 1e-5f);
		assertEquals(0.625f, m_game.scaleY(), 1e-5f);
		assertEquals(0, m_game.targetLeft(), 1e-3f);
		assertEquals(75, m_game.targetTop(), 1e-3f);
		assertMaps(400, 300, 640, 360);
		// Window y 525 from the bottom is 75 from the top, the logical top edge.
		assertMaps(0, 525, 0, 0);
		assertMaps(800, 75, 1280, 720);
		// a point in a bar stays on the edge of the logical screen
		assertMaps(400, 590, 640, 0);
		
		// wide window: bars left and right
		m_game.fit(1920, 720, false, 1);
		assertEquals(320, m_game.targetLeft(), 1e-3f);
		assertEquals(1, FlxG.scale(), 1e-5f);
		assertMaps(320 + 100, 720 - 50, 100, 50);
		// x 100 lies in the left bar, so it stays at logical 0.
		assertMaps(100, 360, 0, 360);
	}
	
	@Test public void stretchedFitFillsTheWindow()
	{
		m_game.fit(800, 600, true, 1);
		assertEquals(0, m_game.targetLeft(), 1e-3f);
		assertEquals(0, m_game.targetTop(), 1e-3f);
		assertEquals(0.625f, m_game.scaleX(), 1e-5f);
		// Stretched, each axis has its own scale: 800 / 1280 and 600 / 720, with no bars.
		assertEquals(600 / 720.f, m_game.scaleY(), 1e-5f);
		assertMaps(400, 300, 640, 360);
		assertMaps(200, 450, 320, 180);
	}
	
	@Test public void renderingScaleZoomsAboutTheCentre()
	{
		// Scale 0.5 draws 640x360 centred, so left (1280 - 640) / 2 = 320 and top 180.
		m_game.fit(1280, 720, false, 0.5f);
		assertEquals(320, m_game.targetLeft(), 1e-3f);
		assertEquals(180, m_game.targetTop(), 1e-3f);
		assertEquals(0.5f, FlxG.scale(), 1e-5f);
		assertMaps(640, 360, 640, 360);
		assertMaps(320, 540, 0, 0);
		// Window y 440 is 280 from the top: (420 - 320) / 0.5 = 200 and (280 - 180) / 0.5 = 200.
		assertMaps(420, 440, 200, 200);
		
		// 1.5 times 800x600 is 1200x900 centred, so it overhangs by 200 and 150 px.
		m_game.fit(800, 600, true, 1.5f);
		assertEquals(-200, m_game.targetLeft(), 1e-3f);
		assertEquals(-150, m_game.targetTop(), 1e-3f);
		assertMaps(400, 300, 640, 360);
	}
}
