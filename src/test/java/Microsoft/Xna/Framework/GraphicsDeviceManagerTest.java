/*
 * Checks that a fullscreen ApplyChanges asking for 1000x700, a size with no exact display mode,
 * still sizes everything to the mode the display actually took. The display's width and height are
 * read back after ApplyChanges and compared with the GL viewport, the projection matrix and the
 * game's Viewport. The finally block destroys the display so it does not outlive the test.
 */
package Microsoft.Xna.Framework;

import static org.junit.Assert.*;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * ApplyChanges on the display (DISPLAY must name an X server, as under .ci/run, whose Xvfb offers
 * only its 1280x1024 mode).
 */
public class GraphicsDeviceManagerTest
{
	@Test public void aFullscreenRequestWithNoExactModeDrawsOnTheModePicked()
	{
		Game game = new Game();
		GraphicsDeviceManager gdm = new GraphicsDeviceManager(game);
		gdm.PreferredBackBufferWidth(1000);
		gdm.PreferredBackBufferHeight(700);
		gdm.ToggleFullScreen();
		gdm.ApplyChanges();
		try
		{
			int w = Display.getWidth(), h = Display.getHeight();
			IntBuffer viewport = BufferUtils.createIntBuffer(16);
			GL11.glGetInteger(GL11.GL_VIEWPORT, viewport);
			assertEquals(w, viewport.get(2));
			assertEquals(h, viewport.get(3));
			FloatBuffer projection = BufferUtils.createFloatBuffer(16);
			GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projection);
			// An orthographic projection spanning w pixels scales x by 2/w, and a y scale of -2/h
			// makes y grow downward; at 1280x1024 these are 0.0015625 and about -0.00195.
			assertEquals(2f / w, projection.get(0), 1e-7f);
			assertEquals(-2f / h, projection.get(5), 1e-7f);
			assertEquals(w, game.GraphicsDevice().Viewport().Width);
			assertEquals(h, game.GraphicsDevice().Viewport().Height);
		}
		finally
		{
			Display.destroy();
		}
	}
}
