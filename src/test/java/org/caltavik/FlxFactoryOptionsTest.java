/*
 * Checks the precedence of display settings: built-in defaults first, then the options file, then
 * command-line flags, each overriding the one before. It also checks how saveDisplaySettings
 * writes the current values back. Each test writes the file through writeOptions and compares the
 * strings that the subclass records instead of opening a window. The file's earlier bytes are kept
 * before every test and put back after it.
 */
package org.caltavik;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.w3c.dom.Element;

import Microsoft.Xna.Framework.Content.XDocument;

/**
 * FlxFactory's reading of config/DisplayOptions.xml and of the command line, and the rewrite of
 * the file. The constructor's own changeResolution call is caught, so the game's window is not
 * set up; a small window gives the GL context that the rest of the constructor (the cursor
 * texture) needs. DISPLAY must name an X server, as under .ci/run.
 */
public class FlxFactoryOptionsTest
{
	/**
	 * This relative path resolves against the working directory that the tests run in.
	 */
	static final File Options = new File("config/DisplayOptions.xml");
	/**
	 * Null when the file did not exist, so restoreFile deletes what the test wrote instead of
	 * rewriting old contents.
	 */
	byte[] m_saved;

	/// FlxFactory whose start-up stops short of the window: records what it would apply
	static class ReadOnlyFactory extends FlxFactory
	{
		/**
		 * Holds the arguments of the last changeResolution call as "full WxH vsync=v", so one
		 * string comparison checks all four.
		 */
		String applied;
		String frameLimit;
		ReadOnlyFactory(String... args) { super(args); }
		@Override public void changeResolution(boolean full, int w, int h, boolean vsync, boolean save) { applied = full + " " + w + "x" + h + " vsync=" + vsync; }
		/**
		 * Recorded the same way, e.g. "true 30" for a limit on at 30.
		 */
		@Override public void FrameRateLimit(boolean limit, int max) { frameLimit = limit + " " + max; }
	}

	@BeforeClass public static void glContext() throws Exception
	{
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
	}

	@Before public void saveFile() throws Exception { m_saved = Options.exists() ? Files.readAllBytes(Options.toPath()) : null; }
	@After public void restoreFile() throws Exception
	{
		if(m_saved != null) Files.write(Options.toPath(), m_saved); else Options.delete();
	}

	void writeOptions(String children) throws Exception
	{
		Options.getParentFile().mkdirs();
		Files.writeString(Options.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DisplayOptions>\n" + children + "</DisplayOptions>\n");
	}

	@Test public void defaultsThenFileThenArguments() throws Exception
	{
		Options.delete();
		ReadOnlyFactory f = new ReadOnlyFactory();
		// With no file, the factory uses a 1280x720 window with vsync on, and a limit of 60 that
		// is off.
		assertEquals("false 1280x720 vsync=true", f.applied);
		assertEquals("false 60", f.frameLimit);

		writeOptions("<fullscreen value=\"0\"/><windowedWidth value=\"1024\"/><windowedHeight value=\"576\"/>"
				+ "<fullscreenWidth value=\"1920\"/><fullscreenHeight value=\"1080\"/><vsync value=\"0\"/>"
				+ "<framerate limit=\"1\" limitframerate=\"30\"/><language value=\"fr\" guess=\"0\"/>");
		f = new ReadOnlyFactory();
		assertEquals("false 1024x576 vsync=false", f.applied);
		assertEquals("true 30", f.frameLimit);
		assertEquals("fr", FlxG.Langage);
		assertFalse(FlxG.GuessLangage);

		// each argument wins over the file; a flag given last with no value is ignored
		f = new ReadOnlyFactory("-w", "800", "-h", "600", "-v", "1", "-l", "en", "-f");
		assertEquals("false 800x600 vsync=true", f.applied);
		assertEquals("en", FlxG.Langage);
		// The -f 1 flag gives fullscreen, yet the recorded size is 1024x576, the windowed size
		// from the file, not its 1920x1080 fullscreen size.
		f = new ReadOnlyFactory("-f", "1", "-v", "0");
		assertEquals("true 1024x576 vsync=false", f.applied);
	}

	@Test public void fullscreenInTheFileSelectsTheFullscreenSize() throws Exception
	{
		writeOptions("<fullscreen value=\"1\"/><windowedWidth value=\"1024\"/><windowedHeight value=\"576\"/>"
				+ "<fullscreenWidth value=\"1920\"/><fullscreenHeight value=\"1080\"/>");
		assertEquals("true 1920x1080 vsync=true", new ReadOnlyFactory().applied);
	}

	@Test public void saveRewritesOnlyTheExistingElementsAndTheNextStartReadsThem() throws Exception
	{
		writeOptions("<fullscreen value=\"0\"/><windowedWidth value=\"1280\"/><windowedHeight value=\"720\"/>"
				+ "<fullscreenWidth value=\"1920\"/><stretched value=\"1\"/><vsync value=\"1\"/>");
		ReadOnlyFactory f = new ReadOnlyFactory("-w", "1024", "-h", "576", "-v", "0");
		// Stretching is turned off here, so the stretched element has to change from 1 to 0.
		FlxG.RenderingStreched(false);
		f.saveDisplaySettings();

		Document doc = XDocument.Instance().loadDocument(Options.getPath());
		Element options = (Element)doc.getElementsByTagName("DisplayOptions").item(0);
		// Six elements were written and six remain, so the save updates the elements present and
		// adds none, such as scale.
		assertEquals(6, options.getElementsByTagName("*").getLength());
		assertEquals(0, doc.getElementsByTagName("scale").getLength());
		assertEquals("1024", ((Element)doc.getElementsByTagName("windowedWidth").item(0)).getAttribute("value"));
		assertEquals("576", ((Element)doc.getElementsByTagName("windowedHeight").item(0)).getAttribute("value"));
		assertEquals("1920", ((Element)doc.getElementsByTagName("fullscreenWidth").item(0)).getAttribute("value"));
		assertEquals("0", ((Element)doc.getElementsByTagName("stretched").item(0)).getAttribute("value"));
		assertEquals("0", ((Element)doc.getElementsByTagName("vsync").item(0)).getAttribute("value"));

		// A fresh start with no arguments now reads back the saved 1024x576 and vsync off.
		assertEquals("false 1024x576 vsync=false", new ReadOnlyFactory().applied);
	}
}
