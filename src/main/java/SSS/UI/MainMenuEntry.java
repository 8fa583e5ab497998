/*
 * Builds and drives one menu entry: on a shared layer it draws a bar, a glow and a text, and for
 * some types it adds a slider or a list of choices. The constructor picks the sprites by type and
 * shows the current value of any slider or list. The owning menu then places the entry with
 * positionateAt and calls select or unselect, which tween the glow. Left and right input change a
 * global setting, clamp it and show the result on the slider. confirm starts a new state, resets a
 * default, applies a choice or erases data in two steps; like left and right, it acts only while
 * the entry is selected.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GraphicsDeviceManager;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.States.BTM.CinematicReplayState;
import SSS.States.BTM.CommunityPlaceHolder;
import SSS.States.BTM.ConfigureGamepadState;
import SSS.States.BTM.ConfigureKeyboardState;
import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuChapterSelectionState;
import SSS.States.BTM.MenuCommunityState;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.States.BTM.SettingsState;
import SSS.Tween.TweenManager;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MainMenuEntry
{
	/**
	 * The choices for Language and ScreenResolution entries, null for every other type;
	 * m_arraySubListSelection indexes it and wraps at both ends.
	 */
	String m_arraySubListOrNil[] = null;
	int m_arraySubListSelection = 0;
	
	// statics
	static int SliderWidth = 140;
	/**
	 * Offset from the entry centre at which positionateAt places the slider.
	 */
	static float SliderOffsetX = 210;
	static float SliderOffsetY = 20;
	/**
	 * Fraction of a setting's range added per unit of elapsed time; with contrast (range 2) and a
	 * speed factor of 1, holding the input changes it by 0.4 per unit, so the full range takes 5
	 * units.
	 */
	static float SliderSpeed = 0.2f;
	/**
	 * These ranges size each slider and are also the clamp limits used in _leftRightDown.
	 */
	static float ScreenScaleMin = 0.7f, ScreenScaleMax = 1.5f;
	static float BrightnessMin = 0, BrightnessMax = 2;
	static float ContrastMin = 0, ContrastMax = 2;
	static float SaturationMin = 0, SaturationMax = 2;
	/**
	 * select fades the glow to AlphaGlowMax over this time, then loops it towards AlphaGlowMedium;
	 * unselect fades it to AlphaGlowMin.
	 */
	static float TimeAlphaGlowInOut = 0.2f;
	static float AlphaGlowMin = 0.0f;
	static float AlphaGlowMedium = 0.25f;
	static float AlphaGlowMax = 0.8f;
	static float ScaleTextBar = 3.0f;
	static float ScaleTextChapter = 3.0f;
	static float TextOffsetX = 10;
	static float TextOffsetY = -5;
	static float TextChapterOffsetX = 10;
	/**
	 * For GameMode entries this is added to the bar's bottom edge, so the text sits 125 units
	 * above the bottom of the bar.
	 */
	static float TextChapterOffsetY = -125;
	static Color TextColor = Color.Black();
	
	/**
	 * Counts confirm calls made while selected; EraseData, GamepadConfig and KeyboardConfig act on
	 * its value, and unselect resets it unless an alternative text is kept.
	 */
	int m_numSuccessiveValidation = 0;
	/**
	 * Set to true by every change to a slider-backed setting, including the zero-delta sync that
	 * the constructor runs.
	 */
	boolean m_bWrappedValueChanged = false;
	public boolean WrappedValueChanged() { return m_bWrappedValueChanged; }
	
	/** List of entry type.
	 * */
	public enum eType
	{
		PlayTheGame, // launch the game
		Community, // the community
		Options, // options
		Credits, // credits
		GameMode, // game mode. info: argument
		GameModeDesc, // game mode only with the desc
		Volume, // general volume
		Constrast, // contrast slider
		Brightness, // brightness slider
		Saturation, // saturation slider
		EraseData, // erase data option
		GamepadConfig,  // gamepad config
		KeyboardConfig, // keybord config
		ScreenResolution, // resolution list
		ScreenSize, // screen size (zoom)
		Language, // language list
		GameModeOnlineLevel, // online mode
		GameModeLocalLevel, // local mode
		LocalLevelEntry, 
		OnlineLevelEntry, 
		CommunityTab, // browsing between different type of level (local, online, ...)
	};
	
	public eType Type() { return m_type; }
	eType m_type;
	
	SssGroup m_layer; // pointer to the layer where it is currently attached
	TweenManager m_tweenManager; // the tween manager to perform animation
	/**
	 * Inset from each bar edge used by getLeftX and getRightX.
	 */
	float m_margin = 150;
	String m_argumentsOrNil = null;
	FlxSprite m_bar; // the bar actual sprite
	FlxSprite m_barGlow;
	FlxText m_text;  // the text
	FlxSprite m_icon; // an icon to add our of the bar (not used currently!)
	
	GameSettingBar m_slider = null;
	
	public void AlternativeTextId(String value) { m_altTextIdOrNil = value; }
	
	String m_mainText = null;
	String m_altTextIdOrNil = null;
	
	/**
	 * _scaleFactor multiplies the type's base text scale.
	 */
	public MainMenuEntry(int _id, SssGroup _layer, TweenManager _tweenMgr, eType _type, 
			String _mainTextIdOrNil, String _argumentsOrNil, String _animBarOrNil, float _scaleFactor)
	{
		_constructor(_id, _layer, _tweenMgr, _type, _mainTextIdOrNil, _argumentsOrNil, _animBarOrNil, _scaleFactor);
	}
	
	/**
	 * Same as the other constructor with a text scale factor of 1.
	 */
	public MainMenuEntry(int _id, SssGroup _layer, TweenManager _tweenMgr, eType _type, 
			String _mainTextIdOrNil, String _argumentsOrNil, String _animBarOrNil)
	{
		_constructor(_id, _layer, _tweenMgr, _type, _mainTextIdOrNil, _argumentsOrNil, _animBarOrNil, 1.0f);
	}
	
	/**
	 * Sets up all shared state; the list and slider set up here must exist before setText and the
	 * forced slider sync at the end run.
	 */
	protected void _constructor(int _id, SssGroup _layer, TweenManager _tweenMgr, eType _type, 
			String _mainTextIdOrNil, String _argumentsOrNil, String _animBarOrNil, float _scaleFactor)
	{
		m_id = _id;
		m_tweenManager = _tweenMgr;
		m_argumentsOrNil = _argumentsOrNil;
		m_type = _type;
		m_layer = _layer;
		
		// The three chapter-style types share the glow of "menu_chapter". The online and local
		// entries take frames 0 and 1 of the menu_chapter2 texture as their bar, and every
		// chapter-style entry has a hit box narrowed to 80% of its width.
		if ( _type == eType.GameMode || _type == eType.GameModeOnlineLevel || _type == eType.GameModeLocalLevel )
		{
			m_barGlow = ResourcesLibrary.Instance().InstanciateSprite("menu_chapter"); 	
			m_barGlow.play("big_glow");
			m_barGlow.alpha(0);
			
			if (_type == eType.GameModeOnlineLevel)
			{
				m_bar = new FlxSprite();
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_chapter2"), true);
				m_bar.addAnimation("0", new int[]{0} );
				m_bar.play("0");
			}
			else if (_type == eType.GameModeLocalLevel)
			{
				m_bar = new FlxSprite();
				m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_chapter2"), true);
				m_bar.addAnimation("0", new int[]{1} );
				m_bar.play("0");
			}
			else
			{
				m_bar = ResourcesLibrary.Instance().InstanciateSprite("menu_chapter");
			}
			
			m_scaleHitBoxX = 0.8f;
			// A given animation name replaces the one just played; otherwise "big" is played.
			if ( _animBarOrNil != null )
			{
				m_bar.play(_animBarOrNil);
			}
			else
			{
				m_bar.play("big");
			}
			
			m_text = new FlxText(0, 0, 200);
			m_text.scale(ScaleTextChapter * _scaleFactor);
		}
		else if ( _type == eType.CommunityTab )
		{
			// Frames 2 and 3 of a sheet of 512x128 cells give the tab's bar and glow; the hit box
			// is cut to 30% of the width and 90% of the height.
			m_bar = new FlxSprite();
			m_bar.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_barres2"), true, false, 512, 128);
			m_bar.addAnimation("0", new int[]{2} );
			m_bar.play("0");
			
			m_barGlow = new FlxSprite();
			m_barGlow.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_barres2"), true, false, 512, 128);
			m_barGlow.addAnimation("1", new int[]{3} );
			m_barGlow.play("1");
			m_barGlow.alpha(0);
			
			m_text = new FlxText(0, 0, 200);
			m_text.scale(ScaleTextChapter * _scaleFactor);
			m_scaleHitBoxX = 0.3f;
			m_scaleHitBoxY = 0.9f;
		}
		else
		{
			// Plain bars use the small "menubar" animations, and their text box spans the full
			// screen width.
			m_barGlow = ResourcesLibrary.Instance().InstanciateSprite("menubar");
			m_barGlow.play("small_glow");
			m_barGlow.alpha(0);
			
			m_bar = ResourcesLibrary.Instance().InstanciateSprite("menubar");
			m_bar.play("small");
			
			m_text = new FlxText(0, 0, FlxG.width);
			m_text.scale(ScaleTextBar * _scaleFactor);
		}
		
		m_text.color(TextColor);
		m_text.UseShadow(false);
		// positionateAt centres the text box on the bar: the text is centred in it
		m_text.alignment = FlxText.FlxJustification.Center;
		
		// add the sprite to the layer
		_layer.add(m_barGlow);
		// The glow is added before the bar and the text after it, so the text comes last in the
		// layer.
		_layer.add(m_bar);
		_layer.add(m_text);
		
		// deal with slider
		switch( _type )
		{
			// The volume slider takes its range from MusicManager, so it matches the limits the
			// volume is clamped to.
			case Volume:
				m_slider = new GameSettingBar(MusicManager.Instance().GeneralVolumeMin(), 
						MusicManager.Instance().GeneralVolumeMax(), SliderWidth, _layer);
				break;
			case Constrast:
				m_slider = new GameSettingBar(ContrastMin, 
						ContrastMax, SliderWidth, _layer);
				break;
			case Brightness:
				m_slider = new GameSettingBar(BrightnessMin, 
						BrightnessMax, SliderWidth, _layer);
				break;
			case Saturation:
				m_slider = new GameSettingBar(SaturationMin, 
						SaturationMax, SliderWidth, _layer);
				break;
			case ScreenSize:
				m_slider = new GameSettingBar(ScreenScaleMin, 
						ScreenScaleMax, SliderWidth, _layer);
				break;
			// Starts on the entry matching the current language id; if none matches, index 0 stays
			// selected.
			case Language:
			{
				m_arraySubListOrNil = new String[2];
				m_arraySubListOrNil[0] = "en";
				m_arraySubListOrNil[1] = "fr";
				String languageId = TextDataBase.Instance().LangageId();
				
				m_arraySubListSelection = 0;
				for ( int i = 0; i < m_arraySubListOrNil.length; ++i )
				{
					if ( languageId.equals(m_arraySubListOrNil[i]))
					{
						m_arraySubListSelection = i;
						break;
					}
				}
				
				break;
			}
			// The index comes from the device's current mode; the order of the strings below must
			// match both _determineResolutionId and the switch in confirm.
			case ScreenResolution:
			{
				m_arraySubListSelection = _determineResolutionId();
					

				m_arraySubListOrNil = new String[6];
				m_arraySubListOrNil[0] = "native (full)";
				m_arraySubListOrNil[1] = "native stretched (full)";
				m_arraySubListOrNil[2] = "pixperfect (full)";
				m_arraySubListOrNil[3] = "pixperfect (win)";
				m_arraySubListOrNil[4] = "80 % (full)";
				m_arraySubListOrNil[5] = "80 % (win)";
			}
		}
		
		// set the text, once the list entries have their choices
		if ( _mainTextIdOrNil != null )
		{
			setText( TextDataBase.Instance().getText(_mainTextIdOrNil));
		}
		
		// A forced call with zero delta changes nothing and only copies the current setting into
		// the new slider; _bJustDown affects only the list types, and they have no slider.
		if ( m_slider  != null )
		{
			_leftRightDown(true, 0, true /*force*/, true /*just down*/);
		}
	}
	
	/**
	 * Maps the device state back to a list index. A stretched fullscreen maps to 1 whatever its
	 * size. An unstretched fullscreen maps to 2 at exactly 1280x720 and to 0 when both sides are
	 * larger, e.g. 1920x1080; any other fullscreen size maps to 4. A window maps to 3 at 1280x720
	 * and to 5 otherwise.
	 */
	protected int _determineResolutionId()
	{
		GraphicsDeviceManager gdm = FlxG.Game.getGraphicDeviceManager();
		boolean fullscreen = gdm.IsFullScreen();
		int width = gdm.PreferredBackBufferWidth();
		int height = gdm.PreferredBackBufferHeight();
		
		int localRes = 0;
		if ( fullscreen )
		{
			if ( FlxG.RenderingStreched()  )
			{
				localRes = 1;
			}
			else if ( width == 1280 && height == 720 )
			{
				localRes = 2;
			}
			else if ( width > 1280 && height > 720 )
			{
				localRes = 0;
			}
			else
			{
				localRes = 4;
			}
		}
		else
		{
			if ( width == 1280 && height == 720 )
			{
				localRes = 3;
			}
			else
			{
				localRes = 5;
			}
		}
		
		return localRes;
	}
	
	/**
	 * Keeps the raw text in m_mainText so unselect can restore it, then adds the suffix for the
	 * type.
	 */
	public void setText(String _text)
	{
		m_mainText = _text;
		m_text.text(_text);
		_customizeTextDependingType();
	}
	
	public void setTextColor(Color _color)
	{
		m_text.color(_color);
	}
	
	/**
	 * EraseData gets a storage-kind suffix, or the whole text is replaced by the no-storage
	 * message; list types get the current choice appended, which needs m_arraySubListOrNil to be
	 * filled.
	 */
	protected void _customizeTextDependingType()
	{
		if ( m_type == eType.EraseData && m_text.text() != null )
		{
			if (SaveManager.Instance().isStorageModeExists())
			{
				if ( SaveManager.Instance().isStorageModeLookLikeHDD() )
				{
					m_text.text(m_text.text().concat(" (HDD)"));
				}
				else
				{
					// we consider we are using memory unit
					m_text.text(m_text.text().concat(" (MU)"));
				}
			}
			else
			{
				m_text.text(TextDataBase.Instance().getText("TXT_NO_STORAGE_MODE"));
			}
		}
		else if ( m_type == eType.Language )
		{
			m_text.text(m_mainText + " " + 
					m_arraySubListOrNil[m_arraySubListSelection]);
		}
		else if ( m_type == eType.ScreenResolution )
		{
			m_text.text(m_mainText + " " + 
					m_arraySubListOrNil[m_arraySubListSelection]);
		}
	}
	
	boolean m_bSelected = false;
	/**
	 * The guard keeps repeated calls from restarting the tweens.
	 */
	public void select()
	{
		if (!m_bSelected)
		{
			m_bSelected = true;
			
			// The glow rises to 0.8 over 0.2; after a 0.2 delay a looped ping-pong tween moves it
			// between 0.8 and 0.25 over 0.4.
			m_tweenManager.ToAlpha(m_barGlow, AlphaGlowMax, TimeAlphaGlowInOut, 
					TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple) null);
			
			m_tweenManager.ToAlpha(m_barGlow, AlphaGlowMedium, TimeAlphaGlowInOut*2, 
					TweenManager.EaseType.EASE_INOUTSIN, TimeAlphaGlowInOut, TweenManager.LoopType.PingPong);
			
			// Shrinks the bar to 0.98 and bounces it back to full size over 0.25.
			m_bar.scale(0.98f);
			m_tweenManager.ToScale(m_bar, Vector2.One(), 0.25f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);	
			if ( m_type == eType.GameMode )
			{
				m_barGlow.scale(0.98f);
				m_tweenManager.ToScale(m_barGlow, Vector2.One(), 0.25f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);	
			}
			else
			{
				m_barGlow.scale(0.98f);
				m_tweenManager.ToScale(m_barGlow, Vector2.One(), 0.25f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple) null);
			}
		}
	}
	
	/**
	 * With an alternative text and more than one confirm, e.g. after an erase, the text and the
	 * counter are kept. Otherwise the main text is restored (only when an alternative text id
	 * exists) and the counter goes back to 0.
	 */
	public void unselect()
	{
		if (m_bSelected)
		{
			if ( m_altTextIdOrNil != null && m_numSuccessiveValidation > 1 )
			{
				// keep the text
			}
			else
			{
				if ( m_altTextIdOrNil != null )
				{
					if ( m_mainText != null )
					{
						m_text.text(m_mainText);
						_customizeTextDependingType();
					}
				}
				
				m_numSuccessiveValidation = 0;
			}
			
			m_bSelected = false;
			// The looped glow tween is removed first so it cannot fight the fade-out.
			m_tweenManager.RemoveTweenableLooped(m_barGlow);
			m_tweenManager.ToAlpha(m_barGlow, AlphaGlowMin, TimeAlphaGlowInOut, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple) null);
		}
	}
	
	
	/**
	 * Held input: the step scales with frame time and factorSpeed, so sliders move smoothly and
	 * lists do not move.
	 */
	public void leftDown(float factorSpeed)
	{
		this._leftRightDown(false, FlxG.elapsed * factorSpeed, false, false);
	}
	/**
	 * Press edge: lists advance one choice per press; sliders also take one frame's step.
	 */
	public void leftJustDown()
	{
		this._leftRightDown(false, FlxG.elapsed, false, true);
	}
	public void rightDown(float factorSpeed)
	{
		this._leftRightDown(true, FlxG.elapsed * factorSpeed, false, false);
	}
	public void rightJustDown()
	{
		this._leftRightDown(true, FlxG.elapsed, false, true);
	}
	
	/**
	 * Acts only while selected, unless forced. For a slider setting the step is delta time ×
	 * SliderSpeed × range × ±1; it is applied, clamped, and read back so the slider shows the
	 * stored value. Example: brightness with a delta of 0.016 moves by 0.016 × 0.2 × 2 = 0.0064.
	 * For types without a setting, value stays 0 and there is no slider.
	 */
	protected void _leftRightDown(boolean _bRight, float _deltaTime, boolean _bForce, boolean _bJustDown)
	{
		if (m_bSelected || _bForce)
		{
			float value = 0.0f;
			switch( m_type )
			{
				case Volume:
					value = _deltaTime * SliderSpeed * 
					(  MusicManager.Instance().GeneralVolumeMax() - MusicManager.Instance().GeneralVolumeMin() ) * (_bRight ? 1.0f : -1.0f);
					MusicManager.Instance().increaseGeneralVolumeAutoClamped( value );
					m_bWrappedValueChanged = true;
					value = MusicManager.Instance().GeneralVolume();
					break;
				case Constrast:
					value = _deltaTime * SliderSpeed * (ContrastMax-ContrastMin) * (_bRight ? 1.0f : -1.0f);
					FlxG.RenderingContrast( FlxG.RenderingContrast() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingContrast( MathHelper.Clamp(FlxG.RenderingContrast(), ContrastMin, ContrastMax) );
					value = FlxG.RenderingContrast();
					break;
				case Brightness:
					value = _deltaTime * SliderSpeed * (BrightnessMax-BrightnessMin) * (_bRight ? 1.0f : -1.0f);
					FlxG.RenderingBrightness( FlxG.RenderingBrightness() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingBrightness( MathHelper.Clamp(FlxG.RenderingBrightness(), BrightnessMin, BrightnessMax) );
					value = FlxG.RenderingBrightness();
					break;
				case Saturation:
					value = _deltaTime * SliderSpeed * (SaturationMax-SaturationMin) * (_bRight ? 1.0f : -1.0f);
					FlxG.RenderingSaturation( FlxG.RenderingSaturation() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingSaturation( MathHelper.Clamp(FlxG.RenderingSaturation(), SaturationMin, SaturationMax) );
					value = FlxG.RenderingSaturation();
					break;
					
				// Lists step only on a press edge. Moving right from the last choice (5 for
				// resolutions) wraps to 0, and moving left from 0 wraps to the last. The text is
				// rebuilt the same way as in _customizeTextDependingType.
				case ScreenResolution:
				case Language:
				{
					if ( _bJustDown )
					{
						if ( _bRight )
						{
							m_arraySubListSelection = (m_arraySubListSelection + 1)% (m_arraySubListOrNil.length);
						}
						else
						{
							--m_arraySubListSelection;
							if ( m_arraySubListSelection < 0 )
							{
								m_arraySubListSelection = m_arraySubListOrNil.length - 1;
							}
						}
						
						m_text.text(m_mainText + " " + 
								m_arraySubListOrNil[m_arraySubListSelection]);
					}
					
					break;
				}
				case ScreenSize:
					value = _deltaTime * SliderSpeed * (ScreenScaleMax-ScreenScaleMin) * (_bRight ? 1.0f : -1.0f);
					FlxG.RenderingScale( FlxG.RenderingScale() + value );
					m_bWrappedValueChanged = true;
					FlxG.RenderingScale( MathHelper.Clamp(FlxG.RenderingScale(), ScreenScaleMin, ScreenScaleMax) );
					value = FlxG.RenderingScale();
					break;
			}
			
			// Shows the clamped value, not the raw step.
			if ( m_slider  != null )
			{
				m_slider.setValue(value);
			}
		}
	}
	
	public void changeBarColor(Color _color)
	{
		m_bar.color(_color);
	}
	
	/**
	 * The entry's id, passed to SettingsState after a language change.
	 */
	int m_id = 0;
	/**
	 * The counter is raised before the switch, so the first confirm sees 1. Slider entries reset
	 * their setting to a default: index 0 for scale, 1 for saturation, 2 for contrast and 3 for
	 * brightness. updateSlider then shows the reset value.
	 */
	public void confirm()
	{
		if (m_bSelected)
		{
			++m_numSuccessiveValidation;
			
			switch(m_type)
			{
				case PlayTheGame:
					FlxG.state(new MenuChapterSelectionState());
					break;
				case Community:
					// Player properties are backed up before leaving for either community state.
					GameVars.BackUpPlayerProperties();
					if ( MACRO.ACTIVATE_COMMUNITY )
					{
						// exec the community state
						FlxG.state(new MenuCommunityState());
					}
					else
					{
						// exec the community placeholder
						FlxG.state(new CommunityPlaceHolder());
					}
					break;
				case Options:
					FlxG.state(new SettingsState());
					break;
				case Credits:
					// Fades to black over 0.5; the listener opens the credits cinematic once the
					// fade completes.
					FlxG.fade.start(Color.Black(), 0.5f, 
						m_onLaunchCredits, true, true);
					break;
				case GameMode:
					FlxG.state(new LevelSelectionState(false,  m_argumentsOrNil, null));
					break;
				case Volume:
					MusicManager.Instance().defaultVolume();
					break;
				case Constrast:
					FlxG.RenderingContrast( FlxG.DefaultArrayScreenCorrections[2] );
					break;
				case Brightness:
					FlxG.RenderingBrightness( FlxG.DefaultArrayScreenCorrections[3] );
					break;
				case Saturation:
					FlxG.RenderingSaturation( FlxG.DefaultArrayScreenCorrections[1] );
					break;
				// Two steps: the first confirm shows a confirm prompt (only when an alternative
				// text id is set) or a no-storage message. The second flashes red, resets the save
				// data and shows the alternative text. Later confirms do nothing until unselect
				// resets the counter.
				case EraseData:
					if ( m_numSuccessiveValidation == 1 )
					{
						if ( m_altTextIdOrNil != null)
						{
							if (SaveManager.Instance().isStorageModeExists())
							{
								m_text.text(TextDataBase.Instance().getText("TXT_CONFIRM"));
							}
							else
							{
								m_text.text(TextDataBase.Instance().getText("TXT_NO_STORAGE_MODE"));
							}
						}
					}
					else if ( m_numSuccessiveValidation == 2 )
					{
						if (SaveManager.Instance().isStorageModeExists())
						{
							// red flash effect
							FlxG.flash.start(Color.Red().clone(), 0.2f, null,true);
							SaveManager.Instance().resetGameData();
	
							if ( m_altTextIdOrNil != null)
							{
								m_text.text(TextDataBase.Instance().getText(m_altTextIdOrNil));
							}
						}
						else
						{
							m_text.text(TextDataBase.Instance().getText("TXT_NO_STORAGE_MODE"));
						}
					}
					break;
				case GamepadConfig:
					// Only the first confirm opens the configuration state, so repeated presses do
					// not open it again.
					if ( m_numSuccessiveValidation == 1 )
					{
						FlxG.state(new ConfigureGamepadState());
					}
					break;
				case KeyboardConfig:
					if ( m_numSuccessiveValidation == 1 )
					{
						FlxG.state(new ConfigureKeyboardState());
					}
					break;
				// Stretching is cleared first and set again only for choice 1; the current vsync
				// setting is kept. The cases follow the order of the list built in the
				// constructor.
				case ScreenResolution:
				{
					FlxG.RenderingStreched(false);
					boolean vsync =  FlxG.Game.getGraphicDeviceManager().SynchronizeWithVerticalRetrace();
					switch ( m_arraySubListSelection )
					{
						case 0: { FlxG.ChangeResolution(true, 2048, 2048, vsync); break; }
						case 1: { FlxG.RenderingStreched(true); FlxG.ChangeResolution(true, 2048, 2048, vsync); break; }
						case 2: { FlxG.ChangeResolution(true, 1280, 720, vsync); break; }
						case 3: { FlxG.ChangeResolution(false, 1280, 720, vsync); break; }
						case 4: { FlxG.ChangeResolution(true, 1024, 576, vsync); break; }
						case 5: { FlxG.ChangeResolution(false, 1024, 576, vsync); break; }
					}
					
					break;
				}
				case ScreenSize:
					FlxG.RenderingScale( FlxG.DefaultArrayScreenCorrections[0] );
					break;
				// The settings state is reloaded with this entry's id only when the language
				// change succeeds.
				case Language:
					if ( TextDataBase.Instance().ChangeLangageId( m_arraySubListOrNil[m_arraySubListSelection] ) )
					{
						FlxG.state(new SettingsState(m_id));
					}
					break;
				case GameModeOnlineLevel:
					FlxG.state(new OnlineLevelBrowsingState(true, false));
					break;
				case GameModeLocalLevel:
					FlxG.state(new OnlineLevelBrowsingState(false, false));
					break;
			}
			
			updateSlider();
		}
	}
	
	/**
	 * A forced zero-delta call that copies the current setting into the slider, e.g. after confirm
	 * reset it to a default.
	 */
	public void updateSlider()
	{
		if ( m_slider != null )
		{
			_leftRightDown(true, 0, true /*force*/, false /*just down*/);
		}
	}
	
	/**
	 * Called through m_onLaunchCredits when the credits fade ends; the cinematic returns to the
	 * main menu when it finishes.
	 */
	protected void _onLaunchCredits(Object _sender, Object _e)
	{
		FlxG.state(new CinematicReplayState("CREDITS", null,
				CinematicReplayState.eSpecialFlag.ReturnToMainMenuOnFinish, 
				"Specials") );
	}
	
	public void bounce()
	{
		
	}
	
	/**
	 * Centres the bar and glow on the point: a 512x128 bar at (640, 360) gets x 384 and y 296.
	 * GameMode text is aligned to the bar's bottom and raised by the chapter offset; other text is
	 * centred and then offset. The slider goes 210 to the right and 20 below the centre.
	 */
	public void positionateAt(float _centerX, float _centerY)
	{
		m_bar.x = _centerX - m_bar.width * 0.5f;
		m_bar.y = _centerY - m_bar.height *0.5f;
		
		m_barGlow.x = _centerX - m_barGlow.width * 0.5f;
		m_barGlow.y = _centerY - m_barGlow.height *0.5f;

		if ( m_type == eType.GameMode )
		{
			m_text.x = m_bar.x + m_bar.width * 0.5f - m_text.width * 0.5f + TextChapterOffsetX;
			m_text.y = m_bar.y + m_bar.height - m_text.height + TextChapterOffsetY;
		}
		else
		{
			m_text.x = m_bar.x + m_bar.width * 0.5f - m_text.width * 0.5f + TextOffsetX;
			m_text.y = m_bar.y + m_bar.height * 0.5f - m_text.height * 0.5f  + TextOffsetY;
		}
		
		if ( m_slider != null )
		{
			m_slider.positionateAt(_centerX + SliderOffsetX, 
					_centerY + SliderOffsetY);
		}
	}
	
	/**
	 * With bar x 384 and width 512, this gives 746 and getLeftX gives 534.
	 */
	public float getRightX()
	{
		return m_bar.x + m_bar.width - m_margin;
	}
	
	public float getLeftX()
	{
		return m_bar.x + m_margin;
	}
	
	/**
	 * Returns -1 for the erase and controller configuration entries and 1 for all others.
	 */
	public float getCursorScaleX()
	{
		if ( m_type == eType.EraseData || m_type == eType.GamepadConfig || m_type == eType.KeyboardConfig )
		{
			return -1.0f;
		}
		else
		{
			return 1.0f;
		}
				
	}
	
	public float getCenterY()
	{
		return m_bar.y + m_bar.height * 0.5f;
	}
	
	public void update()
	{
		
	}
	
	float m_scaleHitBoxX = 1.0f;
	float m_scaleHitBoxY = 1.0f;
	
	/**
	 * A hidden entry never counts as hovered; the bar's bounds are scaled by the per-type hit box
	 * factors.
	 */
	public boolean isUnderMouse(float mousex, float mousey)
	{
		if ( !m_bVisible ) { return false; }
		
		return m_bar.overlapsPointWithScale(mousex, mousey, m_scaleHitBoxX, m_scaleHitBoxY);
	}
	
	boolean m_bVisible = true;
	
	public boolean visible() { return m_bVisible; }
	
	/**
	 * Acts only on a change and carries the flag to the bar, and to the glow and text when they
	 * are not null.
	 */
	public void visible(boolean _bValue)
	{
		if ( _bValue != m_bVisible )
		{
			m_bVisible = _bValue;
			m_bar.visible = _bValue;
			if ( m_barGlow != null )
			{
				m_barGlow.visible = _bValue;
			}
			
			if ( m_text != null )
			{
				m_text.visible = _bValue;
			}
		}
	}
	
	/**
	 * Adapts the fade callback to _onLaunchCredits; confirm passes it to the fade started for
	 * Credits.
	 */
	FlxFadeListener m_onLaunchCredits = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			_onLaunchCredits(_sender, _e);
		}
	};
}
