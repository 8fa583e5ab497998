package Microsoft.Xna.Framework.Graphics;

import Microsoft.Xna.Framework.Color;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.opengl.TextureImpl;

/**
 * Thin drawing context over GL11 immediate mode; only the engine (org.caltavik) draws through it.
 * Coordinates are those of the current model-view matrix, which FlxGame sets to the logical screen.
 * Textures are bound through Slick, so that Slick's own bind cache (used by the fonts) stays right.
 */
public class SpriteBatch 
{
	/// nearest (true) or linear (false) filtering of the drawn textures
	public boolean NearestFiltering = true;
	
	/// reused by DrawString to combine the text colour with an opacity
	protected Color m_stringColor = new Color(255, 255, 255, 255);
	
	/**
	 * Draws the part (srcX, srcY, srcW, srcH) of the texture, in pixels, over the rectangle (x, y, w, h),
	 * scaled by (scaleX, scaleY) and turned by angle degrees about the rectangle's centre, tinted
	 * and faded by alpha. A null texture fills the rectangle with the tint.
	 */
	public void Draw(Texture2D texture, int srcX, int srcY, int srcW, int srcH, float x, float y, float w, float h,
			float scaleX, float scaleY, float angle, Color tint, float alpha)
	{
		// With a null texture these stay 0; nothing is bound, so they have no effect.
		float u0 = 0, v0 = 0, u1 = 0, v1 = 0;
		if(texture != null)
		{
			// a texture whose loading is deferred is not drawn until it is loaded
			if(texture.TexImpl() == null)
				return;
			org.newdawn.slick.opengl.Texture tex = texture.TexImpl();
			tex.bind();
			int filter = NearestFiltering ? GL11.GL_NEAREST : GL11.GL_LINEAR;
			// Filtering is set on the bound texture at every draw, so a change of NearestFiltering
			// applies from the next draw.
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
			// Slick pads textures to powers of two: texture coordinates divide by the padded size.
			u0 = srcX / (float)tex.getTextureWidth();
			v0 = srcY / (float)tex.getTextureHeight();
			// With a 48-pixel image padded to 64, srcX 16 and srcW 32 give u0 0.25 and u1 0.75.
			u1 = (srcX + srcW) / (float)tex.getTextureWidth();
			v1 = (srcY + srcH) / (float)tex.getTextureHeight();
		}
		else
		{
			// This unbinds through Slick so its bind cache agrees; the quad then shows the plain
			// tint.
			TextureImpl.bindNone();
		}
		
		// Alpha multiplies the tint's own alpha: tint A 255 with alpha 0.5 gives 0.5.
		GL11.glColor4f(tint.R / 255.f, tint.G / 255.f, tint.B / 255.f, tint.A / 255.f * alpha);
		// Push and pop keep the caller's model-view matrix unchanged.
		GL11.glPushMatrix();
		// The origin moves to the rectangle's centre, so rotation and scale act about that centre.
		GL11.glTranslatef(x + w * 0.5f, y + h * 0.5f, 0);
		if(angle != 0)
			GL11.glRotatef(angle, 0, 0, 1);
		// Applied after the rotation in code, so the quad scales along its own turned axes.
		GL11.glScalef(scaleX, scaleY, 1);
		float hw = w * 0.5f;
		float hh = h * 0.5f;
		GL11.glBegin(GL11.GL_QUADS);
		// The corners are relative to the centre: (-hw, -hh) is the source's top left.
		GL11.glTexCoord2f(u0, v0); GL11.glVertex2f(-hw, -hh);
		GL11.glTexCoord2f(u1, v0); GL11.glVertex2f(hw, -hh);
		GL11.glTexCoord2f(u1, v1); GL11.glVertex2f(hw, hh);
		GL11.glTexCoord2f(u0, v1); GL11.glVertex2f(-hw, hh);
		GL11.glEnd();
		GL11.glPopMatrix();
	}
	
	/// fills the rectangle with the colour, faded by alpha
	public void FillRectangle(float x, float y, float w, float h, Color color, float alpha)
	{
		Draw(null, 0, 0, 0, 0, x, y, w, h, 1, 1, 0, color, alpha);
	}
	
	/// draws a string with its top left at (x, y), the font scaled by scale
	public void DrawString(SpriteFont font, String text, float x, float y, float scale, Color color, float alpha)
	{
		m_stringColor.copy(color);
		// Colour alpha 200 with alpha 0.5 gives 100; the cast truncates any fraction.
		m_stringColor.A = (int)(color.A * alpha);
		font.Scale(scale, scale);
		font.DrawString(x, y, text, m_stringColor);
		// The font leaves its last glyph page bound.
		TextureImpl.bindNone();
	}
}
