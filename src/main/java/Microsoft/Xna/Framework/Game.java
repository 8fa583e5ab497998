package Microsoft.Xna.Framework;

import Microsoft.Xna.Framework.Audio.AudioEngine;
import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Graphics.GraphicsDevice;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.Display;

/**
 * XNA-like game on LWJGL: owns the graphics device, the content manager, the components and the
 * audio engines, and runs the frame loop until Exit() is called or the window is closed.
 */
public class Game 
{
	/// the running game, set by the constructor
	protected static Game s_instance = null;
	
	public static Game Instance() { return s_instance; }
	
	protected GraphicsDevice m_graphicsDevice;
	protected ContentManager m_content;
	protected GraphicsDeviceManager m_graphicDeviceManager = null;
	protected List<GameComponent> m_components = new ArrayList<GameComponent>();
	protected List<AudioEngine> m_audioEngines = new ArrayList<AudioEngine>();
	
	protected boolean m_bLimitFrameRate = false;
	protected int m_maxFrameRate = 60;
	
	/// set by Exit(), read once per frame
	protected volatile boolean m_bExitRequested = false;
	
	public Game()
	{
		// The last Game constructed replaces any earlier one as Instance().
		s_instance = this;
		m_graphicsDevice = new GraphicsDevice();
		// The content manager is built on this game's device, so the device must exist first.
		m_content = new ContentManager(m_graphicsDevice);
	}
	
	public ContentManager Content() { return m_content; }
	public GraphicsDevice GraphicsDevice() { return m_graphicsDevice; }
	
	public void setGraphicDeviceManager(GraphicsDeviceManager gdm) { m_graphicDeviceManager = gdm; }
	public GraphicsDeviceManager getGraphicDeviceManager() { return m_graphicDeviceManager; }
	
	public List<GameComponent> Components() { return m_components; }
	
	/// the engine's Update() runs each frame, its Deinit() at exit
	public void addAudioEngine(AudioEngine audioEngine) { m_audioEngines.add(audioEngine); }
	
	/// when limit is true, each frame waits so that at most maxFrameRate frames run per second
	public void FrameRateLimit(boolean limit, int maxFrameRate)
	{
		m_bLimitFrameRate = limit;
		// This is only read when limit is true, and it goes as is to Display.sync.
		m_maxFrameRate = maxFrameRate;
	}
	
	/// initialises the registered components
	protected void Initialize()
	{
		// size() is read on each turn, so a component added during Initialize is initialised too.
		for(int i = 0; i < m_components.size(); i++)
			m_components.get(i).Initialize();
	}
	
	/// called once when the loop has ended, before the audio engines and the window are shut down
	protected void OnExiting(Object sender, Object args)
	{
	}
	
	/// the loop ends after the current frame
	public void Exit()
	{
		m_bExitRequested = true;
	}
	
	/**
	 * Runs the game: Initialize(), then one frame per turn until Exit() or a window close, then
	 * OnExiting, the audio engines' Deinit, the window's destruction and the end of the process.
	 * Indexed loops let a component or an audio engine be added during a frame.
	 */
	public void Run()
	{
		Initialize();
		
		// Both conditions are checked before a frame starts, so a frame that has begun always runs
		// to its end.
		while(!m_bExitRequested && !Display.isCloseRequested())
		{
			for(int i = 0; i < m_components.size(); i++)
				m_components.get(i).Update();
			
			// Every component updates before any component draws.
			for(int i = 0; i < m_components.size(); i++)
				m_components.get(i).Draw();
			
			// Audio engines update once per frame, after all drawing.
			for(int i = 0; i < m_audioEngines.size(); i++)
				m_audioEngines.get(i).Update();
			
			// Display.update shows the drawn frame and polls input; sync then waits out the rest
			// of the frame.
			Display.update();
			
			if(m_bLimitFrameRate)
				Display.sync(m_maxFrameRate);
		}
		
		// This runs while the window still exists and before the audio engines are shut down.
		OnExiting(this, null);
		
		for(int i = 0; i < m_audioEngines.size(); i++)
			m_audioEngines.get(i).Deinit();
		
		Display.destroy();
		// The process ends here, so Run never returns to its caller.
		System.exit(0);
	}
}
