package org.caltavik;

import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text measuring and alignment with the default font (a GL window is needed to raster it).
 */
public class FlxTextTest
{
	@BeforeClass public static void openWindow() throws Exception
	{
		// Reuses that test's 400x300 window and Game. Each test class runs in its own JVM.
		FlxGameTest.openWindow();
	}
	
	@Test public void textIsMeasuredAtItsScaleAndAlignedInItsBox()
	{
		FlxText text = new FlxText(100, 0, 400);
		text.text("Hello");
		float height = text.textHeight();
		// a scale-1 text is about 16 px high
		assertTrue("height " + height, height > 12 && height < 24);
		float lineWidth = text.m_lines.get(0).width;
		assertTrue(lineWidth > 20 && lineWidth < 400);
		assertEquals(400, text.width, 0);
		// Left alignment is the default, so a line starts at the box's left edge.
		assertEquals(0, text._lineLeft(text.m_lines.get(0).width), 0);
		
		// Scale 2 doubles the height and the line width but keeps the box width at 400.
		text.scale(2);
		assertEquals(2 * height, text.textHeight(), 0.01f);
		assertEquals(2 * lineWidth, text.m_lines.get(0).width, 0.01f);
		assertEquals(400, text.width, 0);
		
		text.alignment = FlxText.FlxJustification.Center;
		// Centred: (400 - 2 * lineWidth) / 2. Right-aligned: 400 - 2 * lineWidth.
		assertEquals((400 - 2 * lineWidth) / 2, text._lineLeft(text.m_lines.get(0).width), 0.01f);
		text.alignment = FlxText.FlxJustification.Right;
		assertEquals(400 - 2 * lineWidth, text._lineLeft(text.m_lines.get(0).width), 0.01f);
		
		// an empty text is one line high, so that it can be placed before it is set
		text.text("");
		assertEquals(2 * height, text.textHeight(), 0.01f);
	}
	
	@Test public void dialogTextBreaksIntoLinesThatFitTheBox()
	{
		FlxText text = new FlxText(0, 0, 200);
		text.text("one two three four five six seven eight nine ten");
		// Without UseSpecialBalises the text is not broken, even when it is wider than the 200 px
		// box.
		assertEquals(1, text.m_lines.size());
		
		text.UseSpecialBalises = true;
		// With them, lines break at spaces to fit the box and at each newline. The join below
		// checks that no word is lost or split.
		text.text("one two three four five six seven eight nine ten\nend");
		assertTrue(text.m_lines.size() > 2);
		assertEquals("end", text.m_lines.get(text.m_lines.size() - 1).text);
		assertEquals(text.m_lines.size() * text.m_lineHeight, text.textHeight(), 0.01f);
		for(int i = 0; i < text.m_lines.size(); i++)
			assertTrue(text.m_lines.get(i).text, text.m_lines.get(i).width <= 200);
		assertEquals("one two three four five six seven eight nine ten end", String.join(" ", text.m_lines.stream().map(line -> line.text).toList()));
	}
	
	/** As the community screens' listing threads: the text is set from another thread while the frame draws it. */
	@Test public void aTextSetFromAnotherThreadIsDrawnWhole() throws Exception
	{
		final FlxText text = new FlxText(0, 0, 400);
		text.alignment = FlxText.FlxJustification.Center;
		text.text("page 1/2");
		final float oneLine = text.textHeight();
		// The loader thread cannot fail the test itself, so it hands any throwable to this array
		// for the check at the end.
		final Throwable[] failure = new Throwable[1];
		Thread loader = new Thread(() -> {
			try
			{
				for(int i = 0; i < 20000; i++)
					text.text(i % 2 == 0 ? "one\ntwo\nthree" : "page 1/2");
			}
			catch(Throwable e)
			{
				failure[0] = e;
			}
		});
		SpriteBatch batch = new SpriteBatch();
		loader.start();
		while(loader.isAlive())
		{
			text.render(batch);
			float height = text.textHeight();
			// The drawn text is always one whole value, either one line or three, and never a mix
			// of the two.
			assertTrue("height " + height, Math.abs(height - oneLine) < 0.01f || Math.abs(height - 3 * oneLine) < 0.01f);
		}
		assertNull(failure[0]);
	}
}
