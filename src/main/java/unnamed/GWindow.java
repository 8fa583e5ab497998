/*
 * Opens a 1024x768 full-screen LWJGL display, sets up a 2D orthographic view with alpha blending,
 * loads a TrueType font with Slick's UnicodeFont, then draws a blue rectangle with text at its
 * corner every frame until the window is asked to close. Everything runs in order inside start:
 * the display must exist before any GL call, and Display.destroy runs once the loop exits.
 */
package unnamed;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;

 public class GWindow
{
	private UnicodeFont font;
	
	Color m_stringColor = new Color( 255,255,0,255 );
	
	public void  start()
	{		
	 // init OpenGL here
	 try 
	 {
		 // The display is created at 1024x768 full screen. If creation fails, the exception is
		 // printed and the window ends.
		 Display.setDisplayMode(new DisplayMode(1024, 768));
		 Display.setFullscreen(true);
		 Display.create();
		
	 } catch (LWJGLException e) {
	     e.printStackTrace();
	     return;
	 }
		
	 GL11.glViewport(0, 0, Display.getDisplayMode().getWidth(), Display.getDisplayMode().getHeight());	 
	 GL11.glMatrixMode(GL11.GL_PROJECTION);
	 GL11.glLoadIdentity();
	 // One unit maps to one pixel with y growing downward, so (0,0) is the top-left corner of the
	 // 1024x768 screen.
	 GL11.glOrtho(0, 1024, 768, 0, -1, 1);
	 GL11.glMatrixMode(GL11.GL_MODELVIEW);

	 GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
	 GL11.glLoadIdentity();
	 
	 GL11.glEnable(GL11.GL_TEXTURE_2D);
		
	 GL11.glClearColor(0f, 0f, 0f, 0f);
	 GL11.glClearDepth(1);
	 GL11.glEnable(GL11.GL_BLEND);
	 GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	   
	 // create new font from the ttf
	 
	 try {
		// The font path is resolved against the process's working directory; size 48, neither bold
		// nor italic.
		font = new UnicodeFont(java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new java.io.File("Content/caltavik/deffont.ttf")), 48 /*size*/, false /*bold*/, false /*italic*/);
	} catch (java.awt.FontFormatException | java.io.IOException e1) {
		e1.printStackTrace();
	}
	 font.getEffects().add( new ColorEffect( java.awt.Color.white) );
	 // Glyphs must be added and then loaded before drawString can render them, and only the ASCII
	 // range is prepared here.
	 font.addAsciiGlyphs();
	   
	 try {
		font.loadGlyphs();
	} catch (SlickException e) {
		e.printStackTrace();
	}
	
		
		
	while ( !Display.isCloseRequested() ) 
	{
		 GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		 GL11.glMatrixMode(GL11.GL_MODELVIEW);
			       
		 GL11.glLoadIdentity();	
			     	     	       
		 // Texturing is off so the strip is drawn in flat colour, and the texture coordinates
		 // below have no effect.
		 GL11.glDisable(GL11.GL_TEXTURE_2D);
			     
		 GL11.glPushMatrix();   
			    
		 GL11.glColor4f( 0.0f, 0.0f, 1.0f, 1.0f);
			    
		 // Four vertices in strip order form a 150x100 rectangle from (400,300) to (550,400).
		 GL11.glBegin( GL11.GL_TRIANGLE_STRIP );
			    
		 GL11.glTexCoord2f(0.0f, 0.0f);
		 GL11.glVertex2f( 400.0f, 300.0f );
			    
		 GL11.glTexCoord2f(0.0f, 1.0f);
		 GL11.glVertex2f( 400.0f, 400.0f );
			    
		 GL11.glTexCoord2f(1.0f, 0.0f);
		 GL11.glVertex2f( 550.0f, 300.0f );
			    
		 GL11.glTexCoord2f(1.0f, 1.0f);
		 GL11.glVertex2f( 550.0f, 400.0f );
			    
		 GL11.glEnd();
			    
		 GL11.glPopMatrix();   
		 
		 // The text is drawn at the quad's top-left corner.
		 font.drawString(400,300, "Test1" , m_stringColor);
			   
		 //end render here
		 Display.update();
	}
	Display.destroy();
}
	
	public static void main(String[] args)
	{
		 GWindow win = new GWindow();
		 win.start();
	}
	
}
