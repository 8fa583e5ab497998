package org.caltavik;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text measuring and alignment with the default font (a GL window is needed to raster it).
 */
public class FlxTextTest
{
	@BeforeClass public static void openWindow() throws Exception
	{
		FlxGameTest.openWindow();
	}
	
	@Test public void textIsMeasuredAtItsScaleAndAlignedInItsBox()
	{
		FlxText text = new FlxText(100, 0, 400);
		text.text("Hello");
		float height = text.textHeight();
		// a scale-1 text is about 16 px high
		assertTrue("height " + height, height > 12 && height < 24);
		float lineWidth = text.m_lineWidths.get(0);
		assertTrue(lineWidth > 20 && lineWidth < 400);
		assertEquals(400, text.width, 0);
		assertEquals(0, text._lineLeft(0), 0);
		
		text.scale(2);
		assertEquals(2 * height, text.textHeight(), 0.01f);
		assertEquals(2 * lineWidth, text.m_lineWidths.get(0), 0.01f);
		assertEquals(400, text.width, 0);
		
		text.alignment = FlxText.FlxJustification.Center;
		assertEquals((400 - 2 * lineWidth) / 2, text._lineLeft(0), 0.01f);
		text.alignment = FlxText.FlxJustification.Right;
		assertEquals(400 - 2 * lineWidth, text._lineLeft(0), 0.01f);
		
		// an empty text is one line high, so that it can be placed before it is set
		text.text("");
		assertEquals(2 * height, text.textHeight(), 0.01f);
	}
	
	@Test public void dialogTextBreaksIntoLinesThatFitTheBox()
	{
		FlxText text = new FlxText(0, 0, 200);
		text.text("one two three four five six seven eight nine ten");
		assertEquals(1, text.m_lines.size());
		
		text.UseSpecialBalises = true;
		text.text("one two three four five six seven eight nine ten\nend");
		assertTrue(text.m_lines.size() > 2);
		assertEquals("end", text.m_lines.get(text.m_lines.size() - 1));
		assertEquals(text.m_lines.size() * text.m_lineHeight, text.textHeight(), 0.01f);
		for(int i = 0; i < text.m_lines.size(); i++)
			assertTrue(text.m_lines.get(i), text.m_lineWidths.get(i) <= 200);
		assertEquals("one two three four five six seven eight nine ten end", String.join(" ", text.m_lines));
	}
}
