/*
 * Draws a horizontal slider into a layer: a dark track and a black knob placed along it at the
 * value's share of the range. The constructor, setValue and positionateAt each store their input
 * and then call _place, which sets both sprites' positions from the stored centre, width and
 * value.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.SssGroup;

import org.caltavik.FlxSprite;

/**
 * Slider drawn beside a settings entry: a track and a knob placed at the value's share of the
 * range. positionateAt gives the centre of the track.
 */
public class GameSettingBar
{
	static int TrackHeight = 8;
	static int KnobWidth = 12;
	static int KnobHeight = 28;

	float m_min;
	float m_max;
	int m_width;
	float m_value;
	float m_centerX = 0;
	float m_centerY = 0;

	FlxSprite m_track;
	FlxSprite m_knob;

	public GameSettingBar(float _min, float _max, int _width, SssGroup _layer)
	{
		m_min = _min;
		m_max = _max;
		m_width = _width;
		// The value starts at the minimum, so the knob sits at the track's left end until setValue
		// is called.
		m_value = _min;

		m_track = new FlxSprite();
		m_track.createGraphic(_width, TrackHeight, Color.DarkGray());
		m_track.scrollFactor = Vector2.Zero();
		m_knob = new FlxSprite();
		m_knob.createGraphic(KnobWidth, KnobHeight, Color.Black());
		m_knob.scrollFactor = Vector2.Zero();
		_layer.add(m_track);
		_layer.add(m_knob);
		_place();
	}

	public void setValue(float _value)
	{
		m_value = MathHelper.Clamp(_value, m_min, m_max);
		_place();
	}

	public void positionateAt(float _x, float _y)
	{
		m_centerX = _x;
		m_centerY = _y;
		_place();
	}

	protected void _place()
	{
		// When max is not above min, the ratio is 0 rather than a division by zero or less.
		// Example: min 0, max 10, value 5, width 200 and centre x 300 give left 200 and knob x 200
		// + 100 - 6 = 294.
		float ratio = (m_max > m_min) ? (m_value - m_min) / (m_max - m_min) : 0f;
		float left = m_centerX - m_width * 0.5f;
		m_track.x = left;
		m_track.y = m_centerY - TrackHeight * 0.5f;
		m_knob.x = left + ratio * m_width - KnobWidth * 0.5f;
		m_knob.y = m_centerY - KnobHeight * 0.5f;
	}
}
