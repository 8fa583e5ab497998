/*
 * Keeps the back-buffer size, fullscreen and vsync preferences that callers set; none of them
 * takes effect until ApplyChanges runs initGL. initGL picks a display mode, configures and (once)
 * creates the LWJGL display, then sets up OpenGL for 2D drawing with alpha blending. In fullscreen
 * it picks the usable mode closest to the requested size; when applying a mode fails, it records
 * that mode, retries without it, and falls back to a window once no candidate remains.
 */
package Microsoft.Xna.Framework;

import SSS.Util.IconLoader;

import System.Windows.Forms.MessageBox;

import java.util.ArrayList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class GraphicsDeviceManager 
{
	protected Game m_game;
	boolean m_PreferMultiSampling = false;
	int m_PreferredBackBufferWidth = 0;
	int m_PreferredBackBufferHeight = 0;
	boolean m_bFullscreen = false;
	boolean m_bVSync = true;
	
	public GraphicsDeviceManager(Game game)
	{
		m_game = game;
		m_game.setGraphicDeviceManager(this);
		// The desktop mode is read at construction, before any mode change, and later serves as
		// the upper bound for fullscreen size and the required refresh rate.
		Microsoft.Xna.Framework.Graphics.DisplayMode.NativeDisplayMode = Display.getDesktopDisplayMode();
		m_modesToAvoid = new ArrayList<DisplayMode>(10);
	}
	
	public void PreferMultiSampling(boolean b) { m_PreferMultiSampling = b; }
	
	public void PreferredBackBufferWidth(int resX) { m_PreferredBackBufferWidth = resX; }
	public int PreferredBackBufferWidth() { return m_PreferredBackBufferWidth; }
	
	public void PreferredBackBufferHeight(int resY) { m_PreferredBackBufferHeight = resY; }
	public int PreferredBackBufferHeight() { return m_PreferredBackBufferHeight; }
	
	public boolean IsFullScreen() { return m_bFullscreen; }
	public void ToggleFullScreen() { m_bFullscreen = !m_bFullscreen; }
	
	public void ApplyChanges() {
		// initGL replaces the preferred size with the size of the mode it actually picks, which
		// the viewport then gets.
		initGL(m_PreferredBackBufferWidth, m_PreferredBackBufferHeight);
		m_game.GraphicsDevice().Viewport().X = 0;
		m_game.GraphicsDevice().Viewport().Y = 0;
		m_game.GraphicsDevice().Viewport().Width = m_PreferredBackBufferWidth;
		m_game.GraphicsDevice().Viewport().Height = m_PreferredBackBufferHeight;
	}
	
	public boolean SynchronizeWithVerticalRetrace() { return m_bVSync; }
	public void SynchronizeWithVerticalRetrace(boolean value) { m_bVSync = value; }
	/**
	 * Modes that failed during the current ApplyChanges; they are excluded from later passes, so
	 * each retry has fewer candidates and the recursion ends.
	 */
	ArrayList<DisplayMode> m_modesToAvoid; //prevents infinite loops when fullscreen mode fails :-)
	
	private void initGL(int width, int height) {
		DisplayMode mode = null;
		int modeValidNum = 0;
		try {
			Display.isCreated();
			if (m_bFullscreen)
			{
				DisplayMode[] modes = null;
				modes = Display.getAvailableDisplayModes();
				DisplayMode nativeMode = Microsoft.Xna.Framework.Graphics.DisplayMode.NativeDisplayMode;
				// The request is clamped to the native size, so fullscreen never aims above the
				// desktop resolution.
				if(width > nativeMode.getWidth()){ width = nativeMode.getWidth(); }
				if(height > nativeMode.getHeight()){ height = nativeMode.getHeight(); }
				float w, h, heightWidthCorrel =  Float.MAX_VALUE, heightWidthCorrelBest =  Float.MAX_VALUE;
				for (DisplayMode candidate : modes) {
					if (candidate.isFullscreenCapable()) {
						if (candidate.getBitsPerPixel() > 16)
						{
							if(candidate.getWidth() <= nativeMode.getWidth() && candidate.getHeight() <= nativeMode.getHeight() 
									&& candidate.getFrequency() == nativeMode.getFrequency() && !m_modesToAvoid.contains(candidate))
							{
								modeValidNum++;
								// Distance is the squared width gap plus the squared height gap:
								// for a 1280x720 request, a 1366x768 candidate scores 86² + 48² =
								// 7396 + 2304 = 9700, and an exact match scores 0 and ends the
								// search.
								w = candidate.getWidth() - width;
								w *= w;
								h = candidate.getHeight() - height;
								h *= h;
								heightWidthCorrel = w + h;
								if(heightWidthCorrel < heightWidthCorrelBest) { heightWidthCorrelBest = heightWidthCorrel; mode = candidate; if(heightWidthCorrelBest <= 0) {break;} }
							}
						}
					}
				}
			} //if(m_bFullscreen)
            Display.setTitle("Blocks That Matter");
			// When no fullscreen candidate qualified, the code falls back to a window at the
			// (possibly clamped) requested size.
			if(mode == null) { m_bFullscreen = false; mode = new DisplayMode(width, height); }
			// The chosen size is written back, so ApplyChanges gives the viewport the real mode
			// size rather than the request.
			m_PreferredBackBufferWidth = mode.getWidth(); 
			m_PreferredBackBufferHeight = mode.getHeight();
			Display.setIcon(IconLoader.LoadIcon("icon/icon_btm_16.png"));
			Display.setDisplayMode(mode);
			Display.setFullscreen(m_bFullscreen);
			Display.setVSyncEnabled(m_bVSync);
			if(!Display.isCreated()){Display.create();}
			
		} 
		catch (LWJGLException e) 
		{
			if(m_bFullscreen) {
				m_modesToAvoid.add(mode); 
				// The retry runs with the failed mode excluded; modeValidNum counts candidates
				// seen on this pass, including the one that just failed.
				if(modeValidNum > 0){ initGL(width, height); }
				else{
					e.printStackTrace();
					MessageBox.Show("The requested fullscreen resolution configuration could not be achieved!\n" + "Please configure a new one (in config/DisplayOptions.xml)", "Resolution error (fullsreen)");
					System.exit(0);
				}
			}
			else {
				e.printStackTrace();
				MessageBox.Show("The requested windowed resolution configuration could not be achieved!\n" + "Please configure a new one (in config/DisplayOptions.xml)", "Resolution error (windowed)");
				System.exit(0);
			}
			// GL setup is skipped here; after a successful retry, the recursive call has already
			// done it.
			return;
		}
		
		//enable textures since we're going to use these for our sprites
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glClearColor(0.0f,0.0f,0.0f,0.0f);
		// enable alpha blending
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glViewport(0,0,mode.getWidth(),mode.getHeight());
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Top is 0 and bottom is the height, so the origin is the top-left corner and y grows
		// downward in pixel units.
		GL11.glOrtho(0, mode.getWidth(), mode.getHeight(), 0, 1, -1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		// Clearing after success lets a later ApplyChanges consider every mode again.
		m_modesToAvoid.clear();
	}
}
