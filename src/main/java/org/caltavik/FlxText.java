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
	
	protected String m_text = "";
	protected ArrayList<String> m_lines = new ArrayList<String>();
	protected ArrayList<Float> m_lineWidths = new ArrayList<Float>();
	protected float m_lineHeight = 0;
	protected boolean m_bShadow = true;
	
	public FlxText(float x, float y, float width)
	{
		super(x, y);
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
		m_text = value != null ? value : "";
		_measure();
	}
	
	@Override
	public void scale(float value)
	{
		super.scale(value);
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
		scale(size);
		return this;
	}
	
	/// breaks the text into lines and measures them at the current scale
	protected void _measure()
	{
		m_lines.clear();
		m_lineWidths.clear();
		SpriteFont font = Font();
		float fontScale = FontScale * m_scale;
		m_lineHeight = font.MeasureString("Agj").Y * fontScale;
		// An empty text is one empty line high, so that it can be placed before its text is set.
		height = m_lineHeight;
		if(m_text.length() == 0)
			return;
		for(String line : m_text.split("\n", -1))
		{
			if(UseSpecialBalises)
			{
				// Words go onto the line while it fits the box; a word alone wider than the box
				// keeps its own line.
				String current = "";
				for(String word : line.split(" "))
				{
					String candidate = current.length() == 0 ? word : current + " " + word;
					if(current.length() > 0 && font.MeasureString(candidate).X * fontScale > width)
					{
						_addLine(font, current, fontScale);
						current = word;
					}
					else
					{
						current = candidate;
					}
				}
				_addLine(font, current, fontScale);
			}
			else
			{
				_addLine(font, line, fontScale);
			}
		}
		height = m_lines.size() * m_lineHeight;
	}
	
	protected void _addLine(SpriteFont font, String line, float fontScale)
	{
		m_lines.add(line);
		m_lineWidths.add(line.length() > 0 ? font.MeasureString(line).X * fontScale : 0.f);
	}
	
	/// the left of the line within the box, per the alignment
	protected float _lineLeft(int line)
	{
		switch(alignment)
		{
			case Center: return (width - m_lineWidths.get(line)) * 0.5f;
			case Right: return width - m_lineWidths.get(line);
			default: return 0;
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		if(!visible || !exists || m_lines.isEmpty() || m_alpha <= 0)
			return;
		
		SpriteFont font = Font();
		float fontScale = FontScale * m_scale;
		float top = _screenY();
		for(int i = 0; i < m_lines.size(); i++)
		{
			float lineX = _screenX() + _lineLeft(i);
			float lineY = top + i * m_lineHeight;
			if(m_bRounding)
			{
				lineX = (float)Math.floor(lineX);
				lineY = (float)Math.floor(lineY);
			}
			if(m_bShadow)
			{
				float shadow = Math.max(1.f, m_scale);
				spriteBatch.DrawString(font, m_lines.get(i), lineX + shadow, lineY + shadow, fontScale, backColor, m_alpha);
			}
			spriteBatch.DrawString(font, m_lines.get(i), lineX, lineY, fontScale, m_color, m_alpha);
		}
	}
}
