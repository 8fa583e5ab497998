package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Graphics.Texture2D;

import SSS.Tween.Tweenable;

import java.util.ArrayList;

/**
 * A textured (or plain coloured) box, cut into frames that named animations play, drawn tinted,
 * faded, uniformly scaled and turned about its centre. The frame is drawn at (x - offset.X, y -
 * offset.Y), so the offset places the box inside the picture.
 */
public class FlxSprite extends FlxObject implements Tweenable
{
	/// where the picture is drawn from the box
	public Vector2 offset = new Vector2();
	
	/// true while a non-looping animation rests on its last frame
	public boolean finished = false;
	
	protected Texture2D m_texture = null;
	/// the colour of a createGraphic rectangle (null for a textured sprite)
	protected Color m_fillColor = null;
	protected int m_frameWidth = 0;
	protected int m_frameHeight = 0;
	/// the frame shown (index into the texture's grid, row by row)
	protected int m_frame = 0;
	
	protected ArrayList<FlxAnim> m_animations = new ArrayList<FlxAnim>();
	protected FlxAnim m_curAnim = null;
	protected int m_curFrame = 0;
	protected float m_frameTimer = 0;
	
	protected Color m_color = Color.White();
	protected Color m_renderColor = Color.White();
	protected float m_alpha = 1.0f;
	protected float m_scale = 1.0f;
	protected float m_angle = 0.0f;
	protected boolean m_bRounding = true;
	
	public FlxSprite()
	{
	}
	
	public FlxSprite(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public FlxSprite(float x, float y, Texture2D graphic)
	{
		this(x, y);
		loadGraphic(graphic);
	}
	
	/**
	 * Takes the picture, frames, animations, box and offset of the other sprite; no animation is
	 * playing on the copy until play() is called.
	 */
	public FlxSprite(FlxSprite other)
	{
		m_texture = other.m_texture;
		// The texture is shared with the other sprite, but the fill colour is cloned. Changing one
		// sprite's fill colour does not change the other's.
		m_fillColor = other.m_fillColor != null ? other.m_fillColor.clone() : null;
		m_frameWidth = other.m_frameWidth;
		m_frameHeight = other.m_frameHeight;
		m_frame = other.m_frame;
		// The list is this sprite's own, but the FlxAnim objects in it are shared with the other
		// sprite.
		m_animations.addAll(other.m_animations);
		width = other.width;
		height = other.height;
		offset.copy(other.offset);
	}
	
	/// the whole texture as one frame
	public FlxSprite loadGraphic(Texture2D graphic)
	{
		return loadGraphic(graphic, false, false, 0, 0);
	}
	
	/// an animated texture is a strip of square frames as high as the texture
	public FlxSprite loadGraphic(Texture2D graphic, boolean animated)
	{
		return loadGraphic(graphic, animated, false, 0, 0);
	}
	
	/**
	 * A texture cut into frames of frameWidth x frameHeight (0 takes the texture height for an
	 * animated width, the texture size otherwise). reverse is accepted for the callers' sake.
	 */
	public FlxSprite loadGraphic(Texture2D graphic, boolean animated, boolean reverse, int frameWidth, int frameHeight)
	{
		m_texture = graphic;
		m_fillColor = null;
		// A null graphic gives a zero frame size, so render() draws nothing.
		int texWidth = graphic != null ? graphic.Width() : 0;
		int texHeight = graphic != null ? graphic.Height() : 0;
		// Example: an animated 128x32 strip gives 32x32 frames, four of them.
		if(frameWidth <= 0)
			frameWidth = animated ? texHeight : texWidth;
		if(frameHeight <= 0)
			frameHeight = texHeight;
		_setFrameSize(frameWidth, frameHeight);
		return this;
	}
	
	/// a plain rectangle of the colour
	public FlxSprite createGraphic(int width, int height, Color color)
	{
		m_texture = null;
		// The colour is cloned, so later changes to the caller's Color leave this rectangle as it
		// is.
		m_fillColor = color.clone();
		_setFrameSize(width, height);
		return this;
	}
	
	protected void _setFrameSize(int frameWidth, int frameHeight)
	{
		m_frameWidth = frameWidth;
		m_frameHeight = frameHeight;
		width = frameWidth;
		height = frameHeight;
		// The old frame index and animation may not fit the new grid, so both are reset.
		m_frame = 0;
		m_curAnim = null;
	}
	
	public void addAnimation(String name, int[] frames)
	{
		addAnimation(name, frames, 0, true);
	}
	
	public void addAnimation(String name, int[] frames, float frameRate, boolean looped)
	{
		m_animations.add(new FlxAnim(name, frames, frameRate, looped));
	}
	
	/// plays the named animation; the one already playing goes on unless it has finished
	public void play(String name)
	{
		// Playing the same name again does nothing while it loops or is still running. A finished
		// non-looping animation starts over.
		if(m_curAnim != null && m_curAnim.name.equals(name) && (m_curAnim.looped || !finished))
			return;
		// The first animation with the name wins. An unknown name leaves the current animation
		// playing.
		for(FlxAnim anim : m_animations)
		{
			if(anim.name.equals(name))
			{
				m_curAnim = anim;
				m_curFrame = 0;
				m_frameTimer = 0;
				finished = false;
				// With an empty frame list, the frame already shown is kept.
				if(anim.frames.length > 0)
					m_frame = anim.frames[0];
				return;
			}
		}
	}
	
	public FlxAnim CurAnim() { return m_curAnim; }
	
	public ArrayList<FlxAnim> animations() { return m_animations; }
	
	/// the frame shown, as an index into the texture's grid
	public int frame() { return m_frame; }
	
	public float alpha() { return m_alpha; }
	
	/// opacity, kept within 0..1
	public void alpha(float value)
	{
		// Example: -0.2 gives 0, and 1.5 gives 1.
		m_alpha = value < 0 ? 0 : (value > 1 ? 1 : value);
	}
	
	public Color color() { return m_color; }
	
	/// the tint; the colour is copied
	public void color(Color value)
	{
		// The value is copied into this sprite's own Color, so the caller keeps ownership of its
		// object.
		m_color.copy(value);
	}
	
	public float scale() { return m_scale; }
	
	/// uniform scale about the centre; a negative scale mirrors
	public void scale(float value)
	{
		m_scale = value;
	}
	
	/// rotation in degrees about the centre
	public void angle(float value)
	{
		m_angle = value;
	}
	
	/// whether the drawn position is snapped to whole pixels (on by default)
	public void UseRounding(boolean value)
	{
		m_bRounding = value;
	}
	
	/**
	 * Whether the screen point lies in the drawn frame, scaled about its centre by the sprite's
	 * scale and then by (scaleX, scaleY).
	 */
	public boolean overlapsPointWithScale(float pointX, float pointY, float scaleX, float scaleY)
	{
		// The absolute scale keeps a mirrored sprite's half-sizes positive. A 32-px frame at scale
		// -2 with scaleX 1 gives a half-width of 32.
		float halfWidth = m_frameWidth * Math.abs(m_scale) * scaleX * 0.5f;
		float halfHeight = m_frameHeight * Math.abs(m_scale) * scaleY * 0.5f;
		// The centre comes from the unscaled frame, because the scaling happens about that centre.
		float centerX = _screenX() - offset.X + m_frameWidth * 0.5f;
		float centerY = _screenY() - offset.Y + m_frameHeight * 0.5f;
		return Math.abs(pointX - centerX) <= halfWidth && Math.abs(pointY - centerY) <= halfHeight;
	}
	
	/// whether any of the drawn frame (scaled about its centre) is on the logical screen
	public boolean isVisibleOnScreen()
	{
		float halfWidth = m_frameWidth * Math.abs(m_scale) * 0.5f;
		float halfHeight = m_frameHeight * Math.abs(m_scale) * 0.5f;
		float centerX = _screenX() - offset.X + m_frameWidth * 0.5f;
		float centerY = _screenY() - offset.Y + m_frameHeight * 0.5f;
		// The comparisons are inclusive, so a frame that only touches a screen edge counts as
		// visible.
		return centerX + halfWidth >= 0 && centerX - halfWidth <= FlxG.width
				&& centerY + halfHeight >= 0 && centerY - halfHeight <= FlxG.height;
	}
	
	@Override
	public void update()
	{
		super.update();
		
		// Without a positive delay the catch-up loop below would never end, so no frame is
		// advanced.
		if(m_curAnim != null && m_curAnim.delay > 0 && (m_curAnim.looped || !finished))
		{
			m_frameTimer += FlxG.elapsed;
			// A long step advances several frames at once. Because the test is strictly greater, a
			// timer exactly equal to the delay waits for the next update.
			while(m_frameTimer > m_curAnim.delay && (m_curAnim.looped || !finished))
			{
				m_frameTimer -= m_curAnim.delay;
				// On the last frame, a looped animation wraps to 0. finished is set either way,
				// and a non-looping animation stays on its last frame.
				if(m_curFrame >= m_curAnim.frames.length - 1)
				{
					if(m_curAnim.looped)
						m_curFrame = 0;
					finished = true;
				}
				else
				{
					m_curFrame++;
				}
				m_frame = m_curAnim.frames[m_curFrame];
			}
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		// A zero frame size is also refused here, which keeps the division by m_frameWidth below
		// from dividing by zero.
		if(!visible || !exists || (m_texture == null && m_fillColor == null) || m_frameWidth <= 0 || m_frameHeight <= 0)
			return;
		
		float drawX = _screenX() - offset.X;
		float drawY = _screenY() - offset.Y;
		if(m_bRounding)
		{
			// The position is floored, not rounded: -0.5 becomes -1.
			drawX = (float)Math.floor(drawX);
			drawY = (float)Math.floor(drawY);
		}
		
		int srcX = 0, srcY = 0;
		if(m_texture != null)
		{
			// Example: a 128-wide texture with 32-px frames has 4 columns, so frame 5 is read from
			// (32, 32). A texture narrower than a frame counts as one column.
			int columns = Math.max(1, m_texture.Width() / m_frameWidth);
			srcX = (m_frame % columns) * m_frameWidth;
			srcY = (m_frame / columns) * m_frameHeight;
		}
		
		// A single Color is reused for every draw instead of making a new one each frame.
		m_renderColor.copy(m_color);
		if(m_fillColor != null)
		{
			// For a fill rectangle, the fill colour is multiplied by the tint. A fill of 128
			// tinted 128 gives about 64.
			m_renderColor.R = m_fillColor.R * m_color.R / 255;
			m_renderColor.G = m_fillColor.G * m_color.G / 255;
			m_renderColor.B = m_fillColor.B * m_color.B / 255;
			m_renderColor.A = m_fillColor.A * m_color.A / 255;
		}
		
		spriteBatch.Draw(m_texture, srcX, srcY, m_frameWidth, m_frameHeight, drawX, drawY, m_frameWidth, m_frameHeight,
				m_scale, m_scale, m_angle, m_renderColor, m_alpha);
	}
}
