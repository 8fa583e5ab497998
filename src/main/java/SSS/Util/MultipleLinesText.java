package SSS.Util;

import Microsoft.Xna.Framework.Color;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxText;

/**
 * A block of text of several lines (split on new lines), one FlxText per line, laid out around
 * a point: centred on it vertically, and horizontally centred on it, starting at it or ending at
 * it as the justification says. It is a group, so a state can add it.
 */
public class MultipleLinesText extends FlxGroup
{
	protected FlxText.FlxJustification m_justification = FlxText.FlxJustification.Center;
	
	public void Justification(FlxText.FlxJustification _justification)
	{
		m_justification = _justification;
	}
	
	/**
	 * @param _x, _y the point the block is laid out around
	 * @param _scale text scale of each line
	 * @param _alpha opacity of each line
	 * @param _lineSpacing pixels between two lines
	 */
	public void initAttributes(String _text, Color _color, float _x, float _y, float _scale, float _alpha, float _lineSpacing)
	{
		// Splits on \n or \r\n. Trailing empty lines are dropped, and an empty text gives one
		// empty line.
		String[] lines = _text.split("\r?\n");
		FlxText[] texts = new FlxText[lines.length];
		float totalHeight = 0.f;
		for (int i = 0; i < lines.length; i++)
		{
			FlxText text = new FlxText(0.f, 0.f, FlxG.width);
			text.alignment = m_justification;
			text.text(lines[i]);
			text.scale(_scale);
			text.color(_color.clone());
			text.alpha(_alpha);
			texts[i] = text;
			// Spacing is added only between lines: 3 lines of 20 px with spacing 4 give 68 px.
			totalHeight += text.height + (i > 0 ? _lineSpacing : 0.f);
		}
		
		// Top of the block, half its height above _y.
		float y = _y - totalHeight * 0.5f;
		for (FlxText text : texts)
		{
			switch (m_justification)
			{
				case Left: text.x = _x; break;
				case Right: text.x = _x - text.width; break;
				default: text.x = _x - text.width * 0.5f; break;
			}
			text.y = y;
			// The spacing is added after every line; the last addition is never used.
			y += text.height + _lineSpacing;
			add(text);
		}
	}
}
