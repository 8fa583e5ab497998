/*
 * Runs an in-game pause overlay on top of either a PlayState or, when that is null, a
 * CinematicReplayState, and draws through the host's overall layer once registerLayer is called.
 * create builds every element hidden. togglePause flips m_bPause and starts the show or hide
 * tweens. m_bTweenDone, which update also reads, blocks a new toggle until the frame's scale tween
 * reports completion through m_tweenShowUpDone or m_tweenHideDone. Return leaves the level or the
 * cinematic, and select does nothing.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class PauseFakeState extends TemplateGameMenu
{
	static float TitlePosPercY = 0.025f;
	static float PausePosPercYMiddle = 0.5f;
	static float PausePosPercYBot = 0.94f;
	static float TimeAppear = 0.5f;
	static float TimeDisappear = 0.25f;
	static float FrameInitScale = 1.2f;
	static float FrameFinalScale = 1.0f;
	static float AlphaBackgroundPauseOn = 0.5f;
	static float AlphaBackgroundPauseOff = 0f;

	/**
	 * True from the toggle that starts the show tween until the toggle that starts the hide; only
	 * togglePause flips it.
	 */
	boolean m_bPause = false;
	public boolean Pause() { return m_bPause; }
	
	/**
	 * False while a show or hide transition runs; it starts true so the first togglePause is
	 * accepted.
	 */
	protected boolean m_bTweenDone = true;
	protected PlayState m_playStateOrNil = null;
	protected CinematicReplayState m_cinematicState = null;
	protected FlxText m_title;
	protected FlxText m_paused;
	FlxSprite m_fullscreenQuad = null;
	
	public PauseFakeState(PlayState _playStateOrNil, CinematicReplayState _cinematicStateOrNil)
	{
		m_playStateOrNil = _playStateOrNil;
		m_cinematicState = _cinematicStateOrNil;
	}

	@Override
	public void create()
	{
		super.create();
		
		_templateDefineKeysOverride(Keys.None, Keys.Escape, Keys.None);
		
		// Only the gameplay overlay gets the dimming quad; the cinematic overlay has none, so
		// later code null-checks m_fullscreenQuad.
		if (m_playStateOrNil != null)
		{
			m_fullscreenQuad = new FlxSprite();
			m_fullscreenQuad.createGraphic(FlxG.width, FlxG.height, Color.Black());
			m_fullscreenQuad.scrollFactor = Vector2.Zero();
			m_fullscreenQuad.visible = false;
			add(m_fullscreenQuad);
		}
		else
		{
			m_fullscreenQuad = null;
		}
		
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		final TextDataBase tdb = TextDataBase.Instance();
		// Both hosts get the same three icons; only the Return label differs, quitting a level
		// versus skipping a cinematic.
		if (m_playStateOrNil != null)
		{
			_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
			_templateChangeIconsTexts(tdb.getText("TXT_QUIT"), tdb.getText("TXT_RESUME"), tdb.getText("TXT_BUY"));
		}
		else
		{
			_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
			_templateChangeIconsTexts(tdb.getText("TXT_SKIP"), tdb.getText("TXT_RESUME"), tdb.getText("TXT_BUY"));
		}
		// Buttons stay hidden until _showUp fades them in.
		_templateHideAllButtons();
		
		m_title = new FlxText(0, 0, FlxG.width);
		m_title.y = TitlePosPercY * FlxG.height;
		m_title.scale(2);
		m_title.alignment = FlxText.FlxJustification.Center;
		m_title.visible = false;
		add(m_title);
		
		m_paused = new FlxText(0, 0, 200);
		m_paused.scale(2);
		m_paused.text(TextDataBase.Instance().getText("TXT_PAUSED"));
		m_paused.alignment = FlxText.FlxJustification.Center;
		m_paused.x = FlxG.width*0.5f - m_paused.width*0.5f;
		m_paused.visible = false;
		// Over gameplay the PAUSED text is centred vertically, and over a cinematic it sits near
		// the bottom; with a height of 720 its centre lands at 360 or 676.8.
		if (m_playStateOrNil != null)
			m_paused.y = PausePosPercYMiddle * FlxG.height - m_paused.height*0.5f;
		else
			m_paused.y = PausePosPercYBot * FlxG.height - m_paused.height*0.5f;
		add(m_paused);

		m_frame.visible = false;
	}
	/**
	 * Fills the title with the current level's friendly name; create leaves it empty and does not
	 * call this, and a cinematic host or an unknown level leaves the text unchanged.
	 */
	public void updatePauseScreenTitle()
	{
		if (m_playStateOrNil != null)
		{
			LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(m_playStateOrNil.Level()); 
			if (lvlInfo != null)
				m_title.text(lvlInfo.FriendlyName());
		}
	}
	
	@Override
	public void update()
	{
		// Template menu updating runs only while the overlay is shown or animating, so the hidden
		// idle overlay skips all of it.
		if (!m_bTweenDone || m_bPause)
			super.update();
	}
	@Override
	public void destroy()
	{
		super.destroy();
	}
	
	@Override
	protected void _onReturnPressed()
	{
		if (m_playStateOrNil != null)
		{
			if (m_playStateOrNil.Level() != null)
			{
				// Levels whose group is unknown or flagged Specials go back to the main menu; all
				// other levels return to the level hub.
				LevelGroup lvlGroup = LevelDataBase.Instance().getLevelGroup(m_playStateOrNil.Level().Group());
				if (lvlGroup == null || lvlGroup.Flag() == LevelGroup.eSpecialFlag.Specials)
				{
					m_playStateOrNil.Level().returnToMainMenu(true);
				}
				else
				{		
					m_playStateOrNil.Level().returnToLevelHub();
				}
					
			}
		}
		else if (m_cinematicState != null)
		{
			m_cinematicState.onReturnPressed();
		}

		// Runs after every return, even when there is no level and no host to act on.
		AchievementManager.Instance().resetAchievementDeferred();
	}
	
	@Override
	protected void _onThanks()
	{
		_launchThanksMap();
	}
	
	@Override
	protected void _onSelectPressed()
	{
	}
	
	public void registerLayer()
	{
		if (m_playStateOrNil != null)
		{
			m_playStateOrNil.addOverall(defaultGroup);
		}
		else if (m_cinematicState != null)
		{
			m_cinematicState.addOverall(defaultGroup);
		}
	}
	
	/**
	 * Ignored while a transition is in flight, so rapid toggles cannot overlap show and hide; the
	 * flag is released only by the frame tween's callback.
	 */
	public void togglePause()
	{
		if (m_bTweenDone)
		{
			m_bTweenDone = false;
			m_bPause = !m_bPause;
			if (m_bPause)
				_showUp();
			else
				_hide();
		}
	}
	protected void _showUp()
	{
		m_bTweenDone = false;
		_templateAllButtonsTransparent();
		
		m_frame.visible = true;
		m_frame.alpha(1);
		m_frame.scale(FrameInitScale);
		// The frame bounces from 1.2 down to 1.0 over 0.5 s; only this tween carries a completion
		// callback, so it alone ends the show transition.
		m_tweenManager.ToScale(m_frame, new Vector2(FrameFinalScale, FrameFinalScale), TimeAppear, TweenManager.EaseType.EASE_OUTBOUNCE, 0, m_tweenShowUpDone); 
		
		m_title.visible = true;
		m_title.alpha(0);
		m_tweenManager.ToAlpha(m_title, 1, TimeAppear, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null); 
		
		if (m_fullscreenQuad != null)
		{
			m_fullscreenQuad.visible = true;
			m_fullscreenQuad.alpha(AlphaBackgroundPauseOff);
			m_tweenManager.ToAlpha(m_fullscreenQuad, AlphaBackgroundPauseOn, TimeAppear, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null); 
		}
		
		m_paused.visible = true;
		m_paused.alpha(0f);
		// PAUSED pulses in a 0.2 s ping-pong loop for as long as the overlay stays up.
		m_tweenManager.ToAlpha(m_paused, 1f, 0.2f, TweenManager.EaseType.EASE_INOUTSIN, 0, TweenManager.LoopType.PingPong); 
		
		_tweenAlphaToButtons(0f, 1f, TimeAppear);
	}
	/**
	 * Reverses _showUp in 0.25 s: the frame grows back to 1.2 while the quad, title and buttons
	 * fade out; PAUSED is not faded and simply vanishes in _tweenHideDone.
	 */
	protected void _hide()
	{
		m_bTweenDone = false;
		m_frame.visible = true;
		m_frame.scale(FrameFinalScale);
		m_tweenManager.ToScale(m_frame, new Vector2(FrameInitScale, FrameInitScale), TimeDisappear, TweenManager.EaseType.EASE_OUTBOUNCE, 0, m_tweenHideDone); 
		
		if (m_fullscreenQuad != null)
		{
			m_fullscreenQuad.visible = true;
			m_fullscreenQuad.alpha(AlphaBackgroundPauseOn);
			m_tweenManager.ToAlpha(m_fullscreenQuad, AlphaBackgroundPauseOff, TimeDisappear, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null); 
		}
		
		m_logo.visible = true;
		
		m_tweenManager.ToAlpha(m_title, 0, TimeDisappear, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null); 
		
		_tweenAlphaToButtons(1f, 0f, TimeDisappear);
		
		m_tweenManager.BreakLoop(TimeDisappear);
	}
	
	CallbackSimple m_tweenShowUpDone = new CallbackSimple(){
		@Override
		public void onCallback(Object _sender, Object _args) { _tweenShowUpDone(_sender, _args); }
	};
	protected void _tweenShowUpDone(Object _sender, Object _e)
	{
		m_bTweenDone = true;
	}
	
	CallbackSimple m_tweenHideDone = new CallbackSimple() {
		@Override
		public void onCallback(Object _sender, Object _args) { _tweenHideDone(_sender, _args); }
	};
	/**
	 * Runs when the hide scale tween finishes: it hides every element and all buttons, then lets
	 * togglePause act again.
	 */
	protected void _tweenHideDone(Object _sender, Object _e)
	{
		m_frame.visible = false;
		m_title.visible = false;
		m_paused.visible = false;
		if (m_fullscreenQuad != null)
			m_fullscreenQuad.visible = false;
		
		m_bTweenDone = true;
		_templateHideAllButtons();
	}
}
