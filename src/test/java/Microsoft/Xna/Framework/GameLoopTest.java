package Microsoft.Xna.Framework;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Game.Run() ends the process, so it runs in a child JVM (which opens a small window: DISPLAY
 * must name an X server, as under .ci/run).
 */
public class GameLoopTest
{
	/// the child: a component asks Exit() on its third frame
	public static void main(String[] args) throws Exception
	{
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		// An array lets the anonymous classes below increment the counts.
		final int[] counts = new int[3];
		Game game = new Game()
		{
			@Override protected void OnExiting(Object sender, Object a) { System.out.println("exiting: " + counts[0] + " init, " + counts[1] + " updates, " + counts[2] + " draws"); }
		};
		game.FrameRateLimit(true, 60);
		game.Components().add(new GameComponent()
		{
			@Override public void Initialize() { counts[0]++; }
			// Exit() is asked on the third update, yet that frame still draws, so 3 draws are
			// expected.
			@Override public void Update() { if(++counts[1] == 3) Game.Instance().Exit(); }
			@Override public void Draw() { counts[2]++; }
		});
		game.Run();
		// This prints only if Run() returns, and the test requires that it never does.
		System.out.println("not reached");
	}

	@Test public void exitEndsTheLoopCallsOnExitingOnceAndTheProcessWithStatus0() throws Exception
	{
		// The child runs this class's main with the same JVM and classpath as the test.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), GameLoopTest.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The whole output is read before waitFor, so a full pipe cannot block the child.
		String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, child.waitFor());
		// Splitting with -1 gives one more part than there are occurrences, so this requires
		// exactly one OnExiting.
		assertEquals(1, out.split("exiting", -1).length - 1);
		assertTrue(out, out.contains("exiting: 1 init, 3 updates, 3 draws"));
		assertFalse(out.contains("not reached"));
	}
}
