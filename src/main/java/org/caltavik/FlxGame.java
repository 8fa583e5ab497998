package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GameComponent;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Managers.BTM.AchievementManager;
import SSS.States.BTM.LauncherState;
import SSS.Util.InputManager;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.newdawn.slick.opengl.TextureImpl;

/**
 * The game component that runs the states: each frame it times the frame, reads the input, updates
 * the current state, the screen effects and the camera, and makes a requested state current; then
 * it draws the 1280x720 logical screen fitted to the window (kept in proportion between bars, or
 * stretched when FlxG.RenderingStreched()), zoomed about the centre by FlxG.RenderingScale().
 */
public class FlxGame extends GameComponent
{
	/// set by the main menu in trial mode
	public static boolean CanCheckForTrialTimeOut = false;
	
	protected FlxState m_state = null;
	protected FlxState m_pendingState = null;
	protected SpriteBatch m_spriteBatch = new SpriteBatch();
	protected long m_lastFrameTime = 0;
	
	protected boolean m_bFocused = true;
	protected boolean m_bJustLostFocus = false;
	protected boolean m_bJustGainedFocus = false;
	
	/// the window, and where the logical screen lies in it (window pixels, origin at the top left)
	protected int m_windowWidth = 1280;
	protected int m_windowHeight = 720;
	protected float m_targetLeft = 0;
	protected float m_targetTop = 0;
	protected float m_scaleX = 1;
	protected float m_scaleY = 1;
	
	/// the colour corrections' shader program (0 not built yet, -1 unavailable) and copy of the screen
	protected int m_correctionProgram = 0;
	protected int m_correctionTexture = 0;
	
	public FlxGame()
	{
		// Set before Initialize, so FlxG's calls that go through s_game work from the first state.
		FlxG.s_game = this;
	}
	
	@Override
	public void Initialize()
	{
		// Applied at once, so the first frame already has a state.
		switchState(new LauncherState());
		_switchPendingState();
	}
	
	public FlxState state() { return m_state; }
	
	/// the state becomes current at the end of the frame
	public void switchState(FlxState state)
	{
		// Within one frame the last request wins; the current state finishes its update first.
		m_pendingState = state;
	}
	
	public boolean justLostFocus() { return m_bJustLostFocus; }
	public boolean justGainedFocus() { return m_bJustGainedFocus; }
	
	@Override
	public void Update()
	{
		long now = System.nanoTime();
		// The first frame uses 1/60. Longer gaps are capped at 0.1 s, so a 0.5 s stall moves
		// objects by only 0.1 s.
		FlxG.elapsed = m_lastFrameTime == 0 ? 1.0f / 60.0f : Math.min(0.1f, (now - m_lastFrameTime) / 1e9f);
		m_lastFrameTime = now;
		FlxG.FrameId++;
		
		// Without a display, the game counts as focused.
		boolean focused = !Display.isCreated() || Display.isActive();
		// Each of these is true for the single frame of the change.
		m_bJustLostFocus = m_bFocused && !focused;
		m_bJustGainedFocus = !m_bFocused && focused;
		m_bFocused = focused;
		
		_fitWindow();
		InputManager.update();
		FlxG.mouse.update();
		
		if(m_state != null)
			m_state.update();
		
		// The effects and the camera run after the state, so they use what the state started or
		// moved this frame.
		FlxG.fade.update();
		FlxG.flash.update();
		FlxG.quake.update();
		FlxG.doFollow();
		AchievementManager.Instance().update();
		
		// Last, so the new state is created now and first updated on the next frame.
		_switchPendingState();
	}
	
	/// the old state is destroyed once, the camera and the effects are reset, the new state is created once
	protected void _switchPendingState()
	{
		if(m_pendingState == null)
			return;
		FlxState next = m_pendingState;
		// Cleared before destroy and create, so a switch requested during them is kept for the
		// next frame.
		m_pendingState = null;
		if(m_state != null)
			m_state.destroy();
		// The reset comes between the two states, so what the new state's create sets for the
		// camera or effects stays.
		FlxG.reset();
		m_state = next;
		m_state.create();
	}
	
	@Override
	public void Draw()
	{
		_fitWindow();
		
		GL11.glViewport(0, 0, m_windowWidth, m_windowHeight);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Window pixels, with y going down from the top.
		GL11.glOrtho(0, m_windowWidth, m_windowHeight, 0, 1, -1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// The bars are black; the logical screen is cleared with FlxG.backColor, and nothing is
		// drawn outside it.
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		// The whole window is cleared black for the bars, then only the scissored screen is
		// cleared with backColor.
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		int left = Math.round(m_targetLeft);
		int top = Math.round(m_targetTop);
		int width = Math.round(FlxG.width * m_scaleX);
		int height = Math.round(FlxG.height * m_scaleY);
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		// glScissor counts y from the bottom: a 900-high window with a 720-high screen at top 90
		// gives 900 - 90 - 720 = 90.
		GL11.glScissor(left, m_windowHeight - top - height, width, height);
		Color back = FlxG.backColor;
		GL11.glClearColor(back.R / 255.f, back.G / 255.f, back.B / 255.f, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		
		// The quake offset is in logical pixels, so it is scaled to window pixels.
		GL11.glTranslatef(m_targetLeft + FlxG.quake.offsetX() * m_scaleX, m_targetTop + FlxG.quake.offsetY() * m_scaleY, 0);
		GL11.glScalef(m_scaleX, m_scaleY, 1);
		m_spriteBatch.NearestFiltering = FlxG.SSSUseNearTextureFiltering;
		
		if(m_state != null)
			m_state.render(m_spriteBatch);
		// The fade is drawn last, over the flash.
		FlxG.flash.render(m_spriteBatch);
		FlxG.fade.render(m_spriteBatch);
		
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		GL11.glLoadIdentity();
		// Clamped to the window, as a zoom above 1 pushes the screen past its edges; y is from the
		// bottom, as GL reads it.
		_applyScreenCorrections(Math.max(0, left), Math.max(0, m_windowHeight - top - height),
				Math.min(m_windowWidth, left + width) - Math.max(0, left), Math.min(m_windowHeight, top + height) - Math.max(0, top));
		
		// The mouse cursor is drawn after the corrections, without the quake offset, so neither
		// applies to it.
		GL11.glTranslatef(m_targetLeft, m_targetTop, 0);
		GL11.glScalef(m_scaleX, m_scaleY, 1);
		if(FlxG.mouse.cursor != null)
			FlxG.mouse.cursor.render(m_spriteBatch);
	}
	
	/**
	 * Applies FlxG's colour balance, brightness, contrast and saturation (1 leaves each as it is) to
	 * the window rectangle (x, y from the bottom, width, height): its pixels are copied to a texture
	 * and drawn back through a fragment shader. Without shaders, the picture is left as it is.
	 */
	protected void _applyScreenCorrections(int x, int y, int width, int height)
	{
		// With every setting at 1, the shader is never even built.
		if(FlxG.RenderingBrightness() == 1 && FlxG.RenderingContrast() == 1 && FlxG.RenderingSaturation() == 1
				&& FlxG.RenderingRedBalance() == 1 && FlxG.RenderingGreenBalance() == 1 && FlxG.RenderingBlueBalance() == 1)
			return;
		// Built once; a failure is kept as -1, so it is not retried every frame.
		if(m_correctionProgram == 0)
			m_correctionProgram = _buildCorrectionProgram();
		if(m_correctionProgram < 0 || width <= 0 || height <= 0)
			return;
		
		if(m_correctionTexture == 0)
			m_correctionTexture = GL11.glGenTextures();
		// Tells Slick its last bound texture is no longer bound, so its next bind is not skipped.
		TextureImpl.bindNone();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, m_correctionTexture);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		// Copies the window's pixels of the rectangle; alpha is dropped.
		GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, x, y, width, height, 0);
		
		GL20.glUseProgram(m_correctionProgram);
		GL20.glUniform1i(GL20.glGetUniformLocation(m_correctionProgram, "screen"), 0);
		GL20.glUniform3f(GL20.glGetUniformLocation(m_correctionProgram, "balance"),
				FlxG.RenderingRedBalance(), FlxG.RenderingGreenBalance(), FlxG.RenderingBlueBalance());
		GL20.glUniform1f(GL20.glGetUniformLocation(m_correctionProgram, "brightness"), FlxG.RenderingBrightness());
		GL20.glUniform1f(GL20.glGetUniformLocation(m_correctionProgram, "contrast"), FlxG.RenderingContrast());
		GL20.glUniform1f(GL20.glGetUniformLocation(m_correctionProgram, "saturation"), FlxG.RenderingSaturation());
		// Blending is off so the corrected pixels replace the picture instead of mixing with it.
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glColor4f(1, 1, 1, 1);
		// The copy's first row is the bottom of the rectangle.
		float top = m_windowHeight - y - height;
		GL11.glBegin(GL11.GL_QUADS);
		// t = 1 at the top, because the copy's first row is the bottom.
		GL11.glTexCoord2f(0, 1); GL11.glVertex2f(x, top);
		GL11.glTexCoord2f(1, 1); GL11.glVertex2f(x + width, top);
		GL11.glTexCoord2f(1, 0); GL11.glVertex2f(x + width, top + height);
		GL11.glTexCoord2f(0, 0); GL11.glVertex2f(x, top + height);
		GL11.glEnd();
		GL20.glUseProgram(0);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
	}
	
	/// the program of the colour corrections, or -1 when shaders are not available
	protected int _buildCorrectionProgram()
	{
		try
		{
			int shader = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER);
			GL20.glShaderSource(shader,
					"uniform sampler2D screen; uniform vec3 balance; uniform float brightness, contrast, saturation;\n"
					+ "void main() {\n"
					+ "  vec3 c = texture2D(screen, gl_TexCoord[0].st).rgb * balance * brightness;\n"
					+ "  c = (c - 0.5) * contrast + 0.5;\n"
					+ "  float grey = dot(c, vec3(0.299, 0.587, 0.114));\n"
					+ "  gl_FragColor = vec4(mix(vec3(grey), c, saturation), 1.0);\n"
					+ "}\n");
			GL20.glCompileShader(shader);
			int program = GL20.glCreateProgram();
			GL20.glAttachShader(program, shader);
			GL20.glLinkProgram(program);
			// Both compiling and linking are checked; the log is read from the program.
			if(GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE || GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE)
			{
				System.err.println("Screen corrections unavailable: " + GL20.glGetProgramInfoLog(program, 1000));
				return -1;
			}
			return program;
		}
		catch(Exception e)
		{
			// Any failure, such as shaders missing, turns the corrections off.
			e.printStackTrace();
			return -1;
		}
	}
	
	/// fits the logical screen to the window as it is now
	protected void _fitWindow()
	{
		// Without a display, the last fit stays.
		if(Display.isCreated())
			fit(Display.getWidth(), Display.getHeight(), FlxG.RenderingStreched(), FlxG.RenderingScale());
	}
	
	/**
	 * Places the logical screen in a window of windowWidth x windowHeight: as large as it fits in
	 * proportion and centred between bars, or stretched to the whole window; then zoomed by
	 * renderingScale about the window's centre.
	 */
	public void fit(int windowWidth, int windowHeight, boolean stretched, float renderingScale)
	{
		m_windowWidth = windowWidth;
		m_windowHeight = windowHeight;
		float scaleX = windowWidth / (float)FlxG.width;
		float scaleY = windowHeight / (float)FlxG.height;
		if(!stretched)
			scaleX = scaleY = Math.min(scaleX, scaleY);
		m_scaleX = scaleX * renderingScale;
		m_scaleY = scaleY * renderingScale;
		// Centred; a zoom above 1 makes these negative: in a 1280x720 window at 1.2, the screen is
		// 1536 wide and starts at -128.
		m_targetLeft = (windowWidth - FlxG.width * m_scaleX) * 0.5f;
		m_targetTop = (windowHeight - FlxG.height * m_scaleY) * 0.5f;
	}
	
	/// the window x of the logical screen's left edge (the width of the left bar)
	public float targetLeft() { return m_targetLeft; }
	/// the window y (from the top) of the logical screen's top edge
	public float targetTop() { return m_targetTop; }
	/// window pixels per logical pixel
	public float scaleX() { return m_scaleX; }
	public float scaleY() { return m_scaleY; }
	public int windowHeight() { return m_windowHeight; }
}
