/*
 * Builds the title menu: four stacked entries with two arrow cursors framing the selected one,
 * corner icons whose set depends on MACRO.USE_LOGIN_AND_SLOT, and a version line. create resets
 * game state and must place the cursors before the first _selectEntry call, because that routine
 * moves them. Each frame, update reads the pad for up/down navigation and times a Start+Back hold;
 * after three seconds this leads either to a trial-end play state or to the cheat screen. The
 * quit, trial-end and cheat transitions run from fade or flash callbacks held in listener fields.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GamerServices.Guide;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MenuMainState extends TemplateGameMenu
{
	SssGroup							m_layer;
	FlxText 							m_versionInfo;
	MainMenuEntry[]						m_menuEntries;
	static int NumEntries = 4;
	
	
	static float FirstEntryPercY = 0.40f;

	// Entries title IDs
	static String[] EntriesTextsIds =
		{		
		"TXT_PLAY_THE_GAME",
		"TXT_COMMUNITY",
		"TXT_OPTIONS",
		"TXT_CREDITS"
		};

	MainMenuEntry.eType[]								EntriesType = 
		{
		MainMenuEntry.eType.PlayTheGame,
		MainMenuEntry.eType.Community,
		MainMenuEntry.eType.Options,
		MainMenuEntry.eType.Credits,
		};

	int									m_menuEntrySelectedOld = 0;
	int									m_menuEntrySelected = -1;
	
	FlxSprite							m_cursorLeft;
	FlxSprite							m_cursorRight;

	boolean								m_bValidating							= false;
	boolean								m_bFadeIn								= false;

	/**
	 * _bFadeIn only decides whether create ends by starting a 0.5 s black fade; MenuCommunityState
	 * returns here with false.
	 */
	public MenuMainState(boolean _bFadeIn)
	{
		super();
		m_bFadeIn = _bFadeIn;
	}
	
	@Override
	public void create()
	{
		super.create();
		
		// Puts per-session globals back to a menu baseline: player properties are restored, trial
		// time-out checking is on only in trial mode, and the game mode is set to unknown.
		GameVars.RestorePlayerProperties();
		
		FlxGame.CanCheckForTrialTimeOut = Guide.IsTrialMode();
		
		GameVars.GameMode(GameMode.GameMode_Unknown);
		
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.CenterTopMediumCommunity);
		TextDataBase tdb = TextDataBase.Instance();
		if (MACRO.USE_LOGIN_AND_SLOT) 
		{
			_templateBuildCornerIcons(eButtonAction.Login, eButtonAction.Quit, eButtonAction.Select, eButtonAction.Buy);
			// Texts are passed in the same order as the actions in the call above, so the two
			// lists must be edited together.
			_templateChangeIconsTexts(
										tdb.getText("TXT_LOGIN"),
										tdb.getText("TXT_QUIT"),
										tdb.getText("TXT_SELECT"),
										tdb.getText("TXT_BUY")
									);
		}
		else
		{
			_templateBuildCornerIcons(eButtonAction.Quit, eButtonAction.Select, eButtonAction.Buy);
			_templateChangeIconsTexts(
										tdb.getText("TXT_QUIT"),
										tdb.getText("TXT_SELECT"),
										tdb.getText("TXT_BUY")
									);
		}
		
		// Version Info
		m_versionInfo = new FlxText(0, 0, FlxG.width);
		// The localized string carries a [v] placeholder that is swapped for the game version. The
		// line sits one and a half text heights above the bottom edge.
		m_versionInfo.text(TextDataBase.Instance().getText("TXT_VERSION").replace("[v]", GameVars.GameVersion()));
		m_versionInfo.scale(2f);
		m_versionInfo.x = 0;
		m_versionInfo.y = FlxG.height - m_versionInfo.textHeight() * 1.5f;
		add(m_versionInfo);
		
		// Init Members.
		m_layer				= new SssGroup();
		add(m_layer); 
		
		// Music
		MusicManager.Instance().playTracks("menu01", null, 1f, false);

		// Version info.
		m_versionInfo = new FlxText(0, 0, FlxG.width);
		m_versionInfo.x = 0;
		m_versionInfo.y = FlxG.height - m_versionInfo.height;

		
		// Init entries
		m_menuEntries						 = new MainMenuEntry[NumEntries];
		float centerx					= FlxG.width  * 0.5f;
		float	centery					= FlxG.height * FirstEntryPercY;
		float centeryStep = 100;
		// The loop runs over EntriesTextsIds but fills an array sized by NumEntries and reads
		// EntriesType, so all three must stay at four. Entries share mid-screen x and step down
		// 100 px; on a 720-high screen they sit at 288, 388, 488 and 588.
		for(int i=0; i<EntriesTextsIds.length; ++i)
		{	
			m_menuEntries[i] = new MainMenuEntry(i, m_layer, m_tweenManager, EntriesType[i], null, null, null);
			m_menuEntries[i].positionateAt(centerx, centery);
			m_menuEntries[i].setText(TextDataBase.Instance().getText(EntriesTextsIds[i]));
			
			centery	+= centeryStep;
		}
		_templateWatchEntries(m_menuEntries);
		
		
		// The same menu_arrows sprite is used twice: the left cursor plays pointRight and the
		// right one plays pointLeft, so both arrows face the entry between them.
		m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorLeft.play("pointRight");
		m_layer.add(m_cursorLeft) ;
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointLeft");
		m_layer.add(m_cursorRight) ;

		// Set the first entry selected by default.
		_selectEntry(false, 0);
		
		_tweenLogo(true, 0.5f, true);
		
		
		if (m_bFadeIn)
		    FlxG.fade.start(Color.Black(), 0.5f, null, true, false);
		
	}

	
	

    protected void _selectEntry(boolean _tween, int _slot)
    {
		// If have to change.
    	if (m_menuEntrySelected != _slot)
    	{
			// Hold the old selected entry slot.
    		m_menuEntrySelectedOld = m_menuEntrySelected;
    		// Define the newly selected entry.
    		m_menuEntrySelected = _slot;
    		
    		// Snap the cursors to the new entry.
    		if (!_tween)
    		{
	    		// Move the selector.
	    			// X.
	        		m_cursorLeft.x = m_menuEntries[m_menuEntrySelected].getLeftX() - m_cursorLeft.width * 0.5f;
	        		m_cursorRight.x = m_menuEntries[m_menuEntrySelected].getRightX() - m_cursorRight.width * 0.5f;
	        		// Y
	        			m_cursorLeft.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorLeft.height * 0.5f;
	        			m_cursorRight.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorRight.height * 0.5f;
	    			// Scale
	        			m_cursorLeft.scale(0.5f);
	        			m_cursorRight.scale(0.5f);
        			m_tweenManager.ToScale(m_cursorLeft, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
        			m_tweenManager.ToScale(m_cursorRight, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
    		}
    		// The bounds checks keep -1, the initial value, from indexing the array when there is
    		// no previous entry.
    		if (m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length) m_menuEntries[m_menuEntrySelected].select();
    		if (m_menuEntrySelectedOld != m_menuEntrySelected && m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length) m_menuEntries[m_menuEntrySelectedOld].unselect();
    	}
    }

	
	
	@Override
	protected void _onLoginPressed()
	{
		
		if (m_bValidating == false) 
		{
		    // Opens the save-slot selection screen; the press is ignored once an entry has been
		    // confirmed.
		    FlxG.state(new LevelSelectionState(false, "SaveSlots", null));
		}
	}

	/**
	 * Field initializers build these listeners at construction, so they exist before any fade
	 * refers to them. Each one forwards to a protected method.
	 */
	FlxFadeListener _onQuitGameListener = new FlxFadeListener()
	{
		
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			_onQuitGame(_sender, _e);
		}
	};
	protected void _onQuitGame(Object _sender, Object _e)
	{
	    // Called from the quit fade's completion callback, so the exit happens only after the fade
	    // finishes.
	    FlxG.Game.Exit();
	}
	@Override
	protected void _onReturnPressed()
	{
		// Quits only when Start is not held (by the pad or its keys), so holding Start and Back
		// opens the cheats. The fade then exits the game when it completes.
		if (InputManager.IsButtonDown(Buttons.Start) == false)
		{
			m_bLastEventProcessed = false;
			FlxG.fade.start(Color.Black(), 1f, _onQuitGameListener, true, true);
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}
	
	@Override
	public void update()
	{
		super.update();
		
		if (m_bValidating == false) 
		{
			_leftStickHandling();
			// Both run only until an entry is confirmed, so a confirmed menu neither moves the
			// selection nor counts the cheat hold.
			_checkCheat();
		}
	}

	FlxFadeListener _trialEndSimulationListener = new FlxFadeListener()
	{
		
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			_trialEndSimulation(_sender, _e);
		}
	};
	CallbackSimple _onGoToCheatListener = new CallbackSimple()
	{
		
		@Override
		public void onCallback(Object _sender, Object _e)
		{
			_onGoToCheat(_sender, _e);
		}
	};
	
	/** Hold Start + Back to simulate the trial end (trial mode) or open the cheat menu */
	float				m_timeCheatPressed = 0;
	static float		TimeCheatMax = 3f;
	boolean				m_cheatMenuActivated = false;
	protected void _checkCheat()
	{
		if (m_cheatMenuActivated == false)
		{
			// Time accumulates only while both buttons are held and resets to 0 as soon as either
			// is released. At 1/60 s per frame, the total passes TimeCheatMax of 3 after about 180
			// frames. m_cheatMenuActivated is set before the transition starts, so the effect
			// fires once.
			if (InputManager.IsButtonDown(Buttons.Start) && InputManager.IsButtonDown(Buttons.Back))
			{
				m_timeCheatPressed += FlxG.elapsed;
				if (m_timeCheatPressed > TimeCheatMax)
				{
					// In trial mode, the hold fades to black and then starts a PlayState with BUY
					// and Specials. Otherwise, a blue flash with a short quake leads to the cheat
					// screen when the flash callback fires.
					if (Guide.IsTrialMode())
					{
						m_cheatMenuActivated = true;
				        FlxG.fade.start(Color.Black(), 0.5f, _trialEndSimulationListener, true, true);
					}
					else
					{
						m_cheatMenuActivated = true;
				        FlxG.flash.start(Color.Blue(), 0.25f, _onGoToCheatListener, true);
				        FlxG.quake.start(0.01f, 0.25f);
					}
				}
			} 
			else 
			{
				m_timeCheatPressed = 0;
			}
		}
	}
	protected void _trialEndSimulation(Object _sender, Object _e)
	{
		FlxG.state(new PlayState(true, false, "BUY", "Specials"));
	}
	protected void _onGoToCheat(Object _sender, Object _e)
	{
		FlxG.state(new CheatCodeState());
	}
	
	
	protected void _leftStickHandling()
	{
		// Down is checked first, and both directions wrap: down from the last entry returns to 0,
		// and up from 0 goes to the last.
		if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown))
		{
			if (m_menuEntrySelected < m_menuEntries.length - 1)
			{
				_selectEntry(false, m_menuEntrySelected + 1);	
			}
			else
			{
				_selectEntry(false, 0);
			}
		} 
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp))
		{
			if (m_menuEntrySelected == 0)
			{
				_selectEntry(false, m_menuEntries.length - 1);
			}
			else
			{
				_selectEntry(false, m_menuEntrySelected - 1);
			}
		}
	}

	@Override
	protected void _onThanks()
	{
		_launchThanksMap();
	}
	
	@Override
	protected void _onSelectPressed()
	{
		// Requires MinTimeInState to have passed. The first accepted press sets m_bValidating,
		// which blocks later confirms, login and navigation.
		if (m_bValidating == false && m_timeInState > MinTimeInState) 
		{
			m_bValidating = true;
			m_menuEntries[m_menuEntrySelected].confirm();
		}
	}
	
	
	/**
	 * Hovering moves the selection and cursors exactly as the pad does, and a click confirms
	 * through the same gated path.
	 */
	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId) 
	{
		_selectEntry(false, slot); 
	}
	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId) 
	{
		_onSelectPressed(); 
	}
}
