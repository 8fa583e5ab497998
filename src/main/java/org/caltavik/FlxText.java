package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Graphics.SpriteFont;

import java.util.ArrayList;

/**
 * A line of text (or several, split at '\n') in a box of the given width, aligned in it, drawn
 * with the default font. width stays the box width; height is the height of its lines at its
 * scale (one line when empty). A scale-1 line is about 16 px high.
 */
public class FlxText extends FlxSprite
{
	public static enum FlxJustification
	{
		Left,
		Center,
		Right
	}
	
	/// the font is rasterised at 40 px; a scale-1 text is 16 px high
	static final float FontScale = 16.f / 40.f;
	
	/// the default font, loaded once
	static SpriteFont s_font = null;
	
	public FlxJustification alignment = FlxJustification.Left;
	
	/// the shadow colour
	public Color backColor = new Color(0, 0, 0, 255);
	
	/**
	 * Turns on the dialog markup: the text is also broken into lines at spaces so that each line
	 * fits the box width.
	 */
	public boolean UseSpecialBalises = false;
	
	/// a line of the text and its width at the text's scale
	protected static class Line
	{
		final String text;
		final float width;
		Line(String text, float width) { this.text = text; this.width = width; }
	}
	
	protected String m_text = "";
	/// built aside and swapped in whole: a text set from another thread never draws half-built
	protected volatile ArrayList<Line> m_lines = new ArrayList<Line>();
	protected float m_lineHeight = 0;
	protected boolean m_bShadow = true;
	
	public FlxText(float x, float y, float width)
	{
		super(x, y);
		// width is set after the super constructor, so the box width is what the lines wrap and
		// align against.
		this.width = width;
	}
	
	static SpriteFont Font()
	{
		if(s_font == null)
			s_font = FlxG.Content().LoadSpriteFont("caltavik/deffont");
		return s_font;
	}
	
	public String text() { return m_text; }
	
	public void text(String value)
	{
		// A null text is kept as "", so measuring and rendering never see null.
		m_text = value != null ? value : "";
		_measure();
	}
	
	@Override
	public void scale(float value)
	{
		super.scale(value);
		// Line widths and the height depend on the scale, so the lines are measured again.
		_measure();
	}
	
	public void UseShadow(boolean value)
	{
		m_bShadow = value;
	}
	
	/// the height of the text at its scale
	public float textHeight()
	{
		return height;
	}
	
	/// a null font is the default font; size is the text scale
	public FlxText setFormat(String font, float size, Color color, FlxJustification alignment, Color shadowColor)
	{
		color(color);
		this.alignment = alignment;
		backColor = shadowColor.clone();
		// scale() measures the text again, so it comes last, after the colour and alignment.
		scale(size);
		return this;
	}
	
	/// breaks the text into lines and measures them at the current scale
	protected void _measure()
	{
		ArrayList<Line> lines = new ArrayList<Line>();
		SpriteFont font = Font();
		float fontScale = FontScale * m_scale;
		// The line height is taken from this fixed string, so every line is as high as the others
		// whatever it holds.
		float lineHeight = font.MeasureString("Agj").Y * fontScale;
		// The -1 keeps trailing empty lines, so "a\n" is two lines. An empty text has no lines at
		// all.
		for(String line : m_text.length() == 0 ? new String[0] : m_text.split("\n", -1))
		{
			if(UseSpecialBalises)
			{
				// Words go onto the line while it fits the box; a word alone wider than the box
				// keeps its own line.
				String current = "";
				// Two spaces in a row give an empty word, which adds one extra space to the line.
				for(String word : line.split(" "))
				{
					String candidate = current.length() == 0 ? word : current + " " + word;
					// An empty current line always takes the word, so a single word wider than the
					// box is never dropped.
					if(current.length() > 0 && font.MeasureString(candidate).X * fontScale > width)
					{
						_addLine(lines, font, current, fontScale);
						current = word;
					}
					else
					{
						current = candidate;
					}
				}
				_addLine(lines, font, current, fontScale);
			}
			else
			{
				_addLine(lines, font, line, fontScale);
			}
		}
		m_lineHeight = lineHeight;
		// An empty text is one empty line high, so that it can be placed before its text is set.
		height = Math.max(1, lines.size()) * lineHeight;
		// The list is swapped in last, after its height is known.
		m_lines = lines;
	}
	
	protected void _addLine(ArrayList<Line> lines, SpriteFont font, String line, float fontScale)
	{
		// An empty line has width 0 and is not measured.
		lines.add(new Line(line, line.length() > 0 ? font.MeasureString(line).X * fontScale : 0.f));
	}
	
	/// the left of a line of that width within the box, per the alignment
	protected float _lineLeft(float lineWidth)
	{
		switch(alignment)
		{
			// Example: a 120-px line in a 200-px box starts at 40. A line wider than the box
			// sticks out on both sides.
			case Center: return (width - lineWidth) * 0.5f;
			case Right: return width - lineWidth;
			default: return 0;
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		// The list is read once, so one frame draws from a single list even if the text is swapped
		// meanwhile.
		ArrayList<Line> lines = m_lines;
		if(!visible || !exists || lines.isEmpty() || m_alpha <= 0)
			return;
		
		SpriteFont font = Font();
		float fontScale = FontScale * m_scale;
		float top = _screenY();
		for(int i = 0; i < lines.size(); i++)
		{
			float lineX = _screenX() + _lineLeft(lines.get(i).width);
			float lineY = top + i * m_lineHeight;
			if(m_bRounding)
			{
				lineX = (float)Math.floor(lineX);
				lineY = (float)Math.floor(lineY);
			}
			if(m_bShadow)
			{
				// The shadow sits at least 1 px away and grows with the scale: 3 px at scale 3.
				float shadow = Math.max(1.f, m_scale);
				// The shadow is drawn first so that the text lies on top of it.
				spriteBatch.DrawString(font, lines.get(i).text, lineX + shadow, lineY + shadow, fontScale, backColor, m_alpha);
			}
			spriteBatch.DrawString(font, lines.get(i).text, lineX, lineY, fontScale, m_color, m_alpha);
		}
	}
}
