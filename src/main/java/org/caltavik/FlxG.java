package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.GraphicsDeviceManager;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Content.ContentManager;

import org.caltavik.data.FlxMouse;

/**
 * The engine's globals: the logical screen, the frame time, the running game, the current state,
 * the screen effects, the camera and the display settings.
 */
public class FlxG 
{
	/// the logical screen
	public static int width = 1280;
	public static int height = 720;
	
	/// seconds since the previous frame
	public static float elapsed = 1.0f / 60.0f;
	/// increased once per frame
	public static int FrameId = 0;
	
	/// the running game, and its device manager (both set at the end of FlxFactory's constructor)
	public static Game Game = null;
	public static GraphicsDeviceManager GraphicDeviceManager = null;
	
	public static FlxMouse mouse = new FlxMouse();
	
	public static FlxFade fade = new FlxFade();
	public static FlxFlash flash = new FlxFlash();
	public static FlxQuake quake = new FlxQuake();
	
	/// the colour the logical screen is cleared with
	public static Color backColor = Color.Black();
	
	/// nearest (true) or linear (false) filtering of the drawn textures
	public static boolean SSSUseNearTextureFiltering = true;
	
	/// the language from the config or the command line, and whether the system's is tried first
	public static String Langage = "en";
	public static boolean GuessLangage = false;
	
	/// the camera: what is at game position p is drawn at p + scroll
	public static Vector2 scroll = new Vector2();
	
	/// default screen scale, saturation, contrast and brightness
	public static float[] DefaultArrayScreenCorrections = { 1.0f, 1.0f, 1.0f, 1.0f };
	
	static FlxGame s_game = null;
	
	static FlxObject s_followTarget = null;
	static float s_followLerp = 1;
	static boolean s_bFollowAvailable = true;
	
	static boolean s_bRenderingStreched = false;
	/**
	 * Read from the array once, at class load; changing the array later does not change these.
	 */
	static float s_renderingScale = DefaultArrayScreenCorrections[0];
	static float s_renderingSaturation = DefaultArrayScreenCorrections[1];
	static float s_renderingContrast = DefaultArrayScreenCorrections[2];
	static float s_renderingBrightness = DefaultArrayScreenCorrections[3];
	static float s_renderingRedBalance = 1.0f;
	static float s_renderingGreenBalance = 1.0f;
	static float s_renderingBlueBalance = 1.0f;
	
	/// the game's ContentManager (Game.Instance(), which exists before FlxG.Game is set)
	public static ContentManager Content()
	{
		// Goes through Game.Instance() because FlxG.Game may still be null here.
		return Microsoft.Xna.Framework.Game.Instance().Content();
	}
	
	/// the FlxGame component
	public static FlxGame _game()
	{
		return s_game;
	}
	
	/// makes the state current at the end of the frame: the old one is destroyed, the new one created
	public static void state(FlxState state)
	{
		// The FlxGame must exist already, as s_game is set by its constructor.
		s_game.switchState(state);
	}
	
	/// how many window pixels a logical pixel takes horizontally (RenderingScale included)
	public static float scale()
	{
		// Horizontal only: with stretched rendering, the vertical scale differs.
		return s_game.scaleX();
	}
	
	public static boolean justLostFocus()
	{
		return s_game.justLostFocus();
	}
	
	public static boolean justGainedFocus()
	{
		return s_game.justGainedFocus();
	}
	
	/**
	 * The camera follows the target's centre, closing lerp times the gap per second (0 goes
	 * straight to it); a null target stops following.
	 */
	public static void follow(FlxObject target, float lerp)
	{
		s_followTarget = target;
		s_followLerp = lerp;
	}
	
	/// turns following on or off (off while paused)
	public static void DoFollowAvailable(boolean value)
	{
		s_bFollowAvailable = value;
	}
	
	/// moves the camera toward the followed target; FlxGame calls it each frame
	static void doFollow()
	{
		if(s_followTarget == null || !s_bFollowAvailable)
			return;
		// The scroll that centres the target: width 1280 and a target at x 1000, 40 wide, give 640
		// - 1020 = -380.
		float targetX = width * 0.5f - (s_followTarget.x + s_followTarget.width * 0.5f);
		float targetY = height * 0.5f - (s_followTarget.y + s_followTarget.height * 0.5f);
		// Capped at 1 so the camera never overshoots: lerp 5 at elapsed 0.1 closes half the gap,
		// while lerp 20 goes straight there.
		float t = s_followLerp > 0 ? Math.min(1.f, s_followLerp * elapsed) : 1.f;
		scroll.X += (targetX - scroll.X) * t;
		scroll.Y += (targetY - scroll.Y) * t;
	}
	
	/// stops the camera and the screen effects; FlxGame calls it when the state changes
	static void reset()
	{
		follow(null, 0);
		// Following is turned back on, so a pause in the old state does not carry over.
		s_bFollowAvailable = true;
		scroll.X = 0;
		scroll.Y = 0;
		// Stopping here ends a finished fade out, which would otherwise stay on screen in the next
		// state.
		fade.stop();
		flash.stop();
		quake.stop();
	}
	
	public static void ChangeResolution(boolean fullscreen, int width, int height, boolean vsync)
	{
		((FlxFactory)Microsoft.Xna.Framework.Game.Instance()).changeResolution(fullscreen, width, height, vsync, false);
	}
	
	public static void SaveDisplaySettings()
	{
		((FlxFactory)Microsoft.Xna.Framework.Game.Instance()).saveDisplaySettings();
	}
	
	public static boolean RenderingStreched() { return s_bRenderingStreched; }
	public static void RenderingStreched(boolean value) { s_bRenderingStreched = value; }
	
	/// zoom of the picture about the window's centre
	public static float RenderingScale() { return s_renderingScale; }
	public static void RenderingScale(float value) { s_renderingScale = value; }
	
	public static float RenderingSaturation() { return s_renderingSaturation; }
	public static void RenderingSaturation(float value) { s_renderingSaturation = value; }
	
	public static float RenderingContrast() { return s_renderingContrast; }
	public static void RenderingContrast(float value) { s_renderingContrast = value; }
	
	public static float RenderingBrightness() { return s_renderingBrightness; }
	public static void RenderingBrightness(float value) { s_renderingBrightness = value; }
	
	public static float RenderingRedBalance() { return s_renderingRedBalance; }
	public static void RenderingRedBalance(float value) { s_renderingRedBalance = value; }
	
	public static float RenderingGreenBalance() { return s_renderingGreenBalance; }
	public static void RenderingGreenBalance(float value) { s_renderingGreenBalance = value; }
	
	public static float RenderingBlueBalance() { return s_renderingBlueBalance; }
	public static void RenderingBlueBalance(float value) { s_renderingBlueBalance = value; }
}
