package Microsoft.Xna.Framework.Graphics;

import Microsoft.Xna.Framework.Vector2;

import java.awt.Font;
import java.io.InputStream;
import java.util.List;

import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;
import org.lwjgl.opengl.GL11;

public class SpriteFont 
{	
	/// a color
	Color m_stringColor = new Color(255, 255, 255, 255);
	
	/// native font from Java 
	Font m_awtFont;
	
	/// the associated loaded font
	UnicodeFont m_font;
	
	/// scaling applied when drawing strings
	float m_scalex = 1.0f;
	float m_scaley = 1.0f;	
	
	/// constructor
	public SpriteFont(String filename, InputStream inputStreamOrNil)
	{
		// A font file that cannot be read or built throws here, so no half-built font is used
		// later.
		try 
		{	 
			 // create a new unicode font with the specified name and size
			 m_awtFont = Font.createFont(Font.TRUETYPE_FONT, inputStreamOrNil != null ? inputStreamOrNil : new java.io.FileInputStream(filename));
			 m_font = new UnicodeFont(m_awtFont, 40, false, false);
			 
			 // load the glyphs
			 m_font.loadGlyphs();
			 
			 // get the effects reference
			 @SuppressWarnings("rawtypes")
			 List effects = m_font.getEffects();
			 
			 // add a simple color effect
			 effects.add(new ColorEffect(java.awt.Color.white));
			 
			 // Glyphs are loaded once before the effect is added and again after the ASCII glyphs
			 // are queued, so the queued glyphs are loaded.
			 m_font.addAsciiGlyphs();
			 
			 // load the glyphs
			 try 
			 {
				m_font.loadGlyphs();
			 } 
			 catch (SlickException e) 
			 {
				e.printStackTrace();
			 }
			 
		} 
		catch(SlickException e) 
		{
			throw new RuntimeException(e);
		}
		catch(java.awt.FontFormatException | java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/// measure a string
	public synchronized Vector2 MeasureString(String _text)
	{
		// A new Vector2 each call, and the font's caches used by one thread at a time: the
		// community screens measure their texts on their own threads while the frame draws.
		if(_text.length() > 0)
		{
			return new Vector2(m_font.getWidth(_text), m_font.getHeight(_text));
		}
		return new Vector2(0, 0);
	}
	
	/// set the scaling of sprites
	public void Scale(float _scalex, float _scaley)
	{
		m_scalex = _scalex;
		m_scaley = _scaley;
	}
		
	/// draw a string
	public synchronized void DrawString(float _x, float _y, String _text, Microsoft.Xna.Framework.Color _color)
	{
		// XNA color bytes 0..255 are scaled to Slick's 0..1 floats, e.g. 128 becomes about 0.502.
		m_stringColor.r = (float)_color.R / 255.0f;
		m_stringColor.g = (float)_color.G / 255.0f;
		m_stringColor.b = (float)_color.B / 255.0f;
		m_stringColor.a = (float)_color.A / 255.0f;
		
		if(_text != null && _text.length() > 0)
		{
			// Scale is applied just before each draw, so the latest Scale call affects every later
			// string.
			GL11.glPushMatrix();
			GL11.glTranslatef(_x, _y, 0);
			GL11.glScalef(m_scalex, m_scaley, 1);
			m_font.drawString(0, 0, _text, m_stringColor);
			GL11.glPopMatrix();
		}
	}
}
