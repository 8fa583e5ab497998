/*
 * Runs a level portal actor as a state machine advanced once per frame by update(). An entrance
 * portal fades from black, grows open and then shows the hidden main player. An exit portal waits
 * for the player to overlap and come near its center, then swallows the player, shrinks shut,
 * records level stats and autosaves, and fades out to the next level. Special flags read from
 * parameters swap the normal exit for a door-triggered exit, a horizontal-crossing exit, or a buy,
 * main menu or quit action. Fade and save callbacks report back through m_bFadeComplete and
 * m_bAutosaveDone, which the Closed state polls, and render draws the rotating animation layers.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.SaveManager;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import System.IAsyncResult;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class PortalBehaviour extends Behaviour
{
	/**
	 * Chosen once by _initSpecialFlag from the "SpecialFlag" parameter: InvisibleStart applies
	 * only to entrance portals, and every other non-None value applies only to exit portals.
	 */
	enum eSpecialFlag
	{
		eSpecialFlag_None,
		eSpecialFlag_InvisibleStart,
		eSpecialFlag_InvisibleWaitForAllDoorOpened,
		eSpecialFlag_BuyGame,
		eSpecialFlag_QuitGame,
		eSpecialFlag_InvisibleHorizontalEnd,
		eSpecialFlag_MainMenu
	}

	eSpecialFlag m_specialFlag = eSpecialFlag.eSpecialFlag_None;
	/**
	 * Current stage of the switch in update(); each frame runs exactly one case of it, so a state
	 * set during a frame takes effect on the next one.
	 */
	enum ePortalState
	{
		ePortalState_Born,
		ePortalState_Opening,
		ePortalState_Attracting,
		ePortalState_Opened,
		ePortalState_CheckBuyed,
		ePortalState_CheckGuideVisible,
		ePortalState_BuyWaitForAnswerSigninDialog,
		ePortalState_BuyWaitForAnswerChangeAccountDialog,
		ePortalState_BuyShowLogin,
		ePortalState_CheckBuySignedOnce,
		ePortalState_GuideVisible,
		ePortalState_CheckBuyTerminated,
		ePortalState_Closing,
		ePortalState_BuyCheckProfile,
		ePortalState_Buy,
		ePortalState_DisplayingResults,
		ePortalState_Closed,
		ePortalState_InvisibleStarted,
		ePortalState_WaitingForAllDoorOpen,
		ePortalState_WaitingForPassThroughHorizontal
	};
	ePortalState m_portalState = ePortalState.ePortalState_Born;

	boolean m_bMarketPlaceShown = false;
	
	/**
	 * Tracks the one-shot reveal of the main player, handled after the portal switch in update().
	 */
	enum ePortalPlayerState
	{
		ePortalPlayerState_Hidden,
		ePortalPlayerState_MakeAppear,
		ePortalPlayerState_Appeared,
		ePortalPlayerState_Disappeared
	};
	/**
	 * Starts as Appeared, so an exit portal never runs the reveal flash; only the entrance path
	 * sets Hidden and later MakeAppear.
	 */
	ePortalPlayerState m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_Appeared;
	
	/**
	 * Shared by every fade callback: each acts only while this is false and then sets it, so a
	 * callback does its work at most once per reset. Entrance Opening and the exit Closed state
	 * both poll it.
	 */
	boolean m_bFadeComplete = false;

	boolean m_bEntrancePortal = false;

	/**
	 * Three layers indexed 0 back, 1 middle, 2 front, matching the parameter names read in init.
	 */
	float[] m_angles = new float[3];
	float[] m_anglesSpeed = new float[3];
	String[] m_animName = new String[3];
	/**
	 * Both durations are replaced by parameters in init.
	 */
	float m_fadeDuration = 1.0f;
	float m_flashDuration = 0.2f;

	Actor m_mainCharacter;

	/**
	 * Set only by the threaded save callback; Closed needs it and m_bFadeComplete before it sends
	 * the player to the next level.
	 */
	boolean m_bAutosaveDone = false;

	float m_timeElapsed = 0.0f;
	/**
	 * Seconds for a full open or close, used as the divisor of the scale ramp.
	 */
	float m_timeOpenClose = 1.0f;
	
	/**
	 * Cleared while the player is in Bloc mode, which makes update return early and freezes
	 * rotation and all state changes.
	 */
	boolean m_bAnimate = true;
	
	FlxSound m_sndPortal = null;
	/**
	 * Guards _playSound so the portal sound plays at most once per portal instance.
	 */
	boolean m_bSoundPlayed = false;
	/**
	 * The Y snapshot is taken in _initSpecialFlag for invisible_hori and serves as the "before"
	 * side of the crossing test.
	 */
	float m_previousPlayerX,m_previousPlayerY;

	public PortalBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id,_owner,_material);
	}

	@Override	protected void		initOwnerCaltavikProperties()
	{
		m_owner.fixed = true;
		m_owner.moves = true;
	}

	@Override	public void		init()
	{
		// Any value above zero makes this an entrance portal; it picks the sound, the special
		// flags allowed and every branch in update.
		m_bEntrancePortal = getIntParameter("EntrancePortal") > 0;

		m_animName[0] = getStringParameter("AnimIdBack");
		m_animName[1] = getStringParameter("AnimIdMiddle");
		m_animName[2] = getStringParameter("AnimIdFront");

		m_anglesSpeed[0] = getFloatParameter("RotSpeedBack");
		m_anglesSpeed[1] = getFloatParameter("RotSpeedMiddle");
		m_anglesSpeed[2] = getFloatParameter("RotSpeedFront");
		
		m_timeOpenClose = getFloatParameter("OpeningClosingDuration");

		m_fadeDuration = getFloatParameter("FadeDuration");
		m_flashDuration = getFloatParameter("FlashDuration");
		
		// Registers this behaviour with the owner so render() is called to draw the layers.
		m_owner.addRendererBehaviour(this);

		// Init angles
		for(int i=0;i<3;i++)
		{
			m_angles[i] = 0.0f;
		}

		// Cached main player, read and messaged by all later states.
		m_mainCharacter = m_owner.Level().MainPlayer();
		if (m_bEntrancePortal == true)
		{
			// Hides the player and centers it on the portal: x = portal x + half portal width -
			// half player width, e.g. portal at 100 with width 64 and player width 16 gives 100 +
			// 32 - 8 = 124.
			m_mainCharacter.visible = false;
			m_mainCharacter.x = m_owner.x + m_owner.width * 0.5f - m_mainCharacter.width * 0.5f;
			m_mainCharacter.y = m_owner.y + m_owner.height * 0.5f - m_mainCharacter.height * 0.5f;

			// Starts at zero scale so the Opening state can grow it.
			m_owner.scale(0.0f);
			
			// The portal sound is created only in playable mode, and its file path comes from the
			// main player behaviour's parameters, not the portal's.
			if (m_owner.Level().PlayableMode() == true)
			{
				m_sndPortal = new FlxSound();
				m_sndPortal.loadEmbedded(m_owner.Level().MainPlayerBehaviour().getStringParameter("SndPortalBegin"),false,true,true);
			}
		}
		else
		{
			if (m_owner.Level().PlayableMode() == true)
			{
				m_sndPortal = new FlxSound();
				m_sndPortal.loadEmbedded(m_owner.Level().MainPlayerBehaviour().getStringParameter("SndPortalEnd"),false,true,true);
			}
		}
		 
		// Must run after m_bEntrancePortal is set, since which flags are accepted depends on it.
		_initSpecialFlag();
		
		// Immediate update so the Born state resolves during init; for an entrance portal this
		// starts the black fade at once.
		update();
	}
	
	protected void _initSpecialFlag()
	{
		String specialFlag = getStringParameter("SpecialFlag");
		m_specialFlag = eSpecialFlag.eSpecialFlag_None;

		// An empty string, or any string not matched below, leaves the flag at None.
		if (specialFlag.length() > 0)
		{
			if (m_bEntrancePortal == true) 
			{
				if (specialFlag.equals("invisibleEntrance") == true)
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_InvisibleStart;
				}
			}
			else
			{
				if (specialFlag.equals("door_open") == true)
				{
					// Door-triggered exits stay invisible at zero scale; they never open or close
					// visibly.
					m_owner.scale(0.0f);
					m_specialFlag = eSpecialFlag.eSpecialFlag_InvisibleWaitForAllDoorOpened;
				}
				else if (specialFlag.equals("buyGame") == true)
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_BuyGame;
				}
				else if (specialFlag.equals("mainMenu") == true)
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_MainMenu;
				}
				else if (specialFlag.equals("quitGame") == true)
				{
					m_specialFlag = eSpecialFlag.eSpecialFlag_QuitGame;
				}
				else if (specialFlag.equals("invisible_hori") == true)
				{
					m_owner.scale(0.0f);
					m_specialFlag = eSpecialFlag.eSpecialFlag_InvisibleHorizontalEnd;
					// Snapshot of the player's center, taken once; the crossing test in update
					// compares against it and never refreshes it.
					m_previousPlayerX = m_owner.Level().MainPlayer().getCenterX();
					m_previousPlayerY = m_owner.Level().MainPlayer().getCenterY();
				}
			}
		}
	}
	@Override	public void		deinit()
	{
	}

	@Override	public void		checkCollisions()
	{
	}

	@Override	public void		onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		// Nothing
	}

	@Override	public void		update()
	{
		// A change to Move restores white tint and resumes animation; a change to Bloc tints the
		// portal with the puzzle stain colour and freezes it.
		if (m_owner.Level().MainPlayerBehaviour().isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Move) == true)
		{
			m_bAnimate = true;
			m_owner.color(Color.White());
		}
		else if (m_owner.Level().MainPlayerBehaviour().isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc) == true)
		{
			m_bAnimate = false;
			m_owner.color(GameVars.PuzzleColorStain());
		}
		if (!m_bAnimate)
		{
			return;
		}
		
		for(int i=0;i<3;i++)
		{
			// Each layer's angle advances by speed times frame time, e.g. speed 90 over a 0.016 s
			// frame adds 1.44.
			m_angles[i] += FlxG.elapsed * m_anglesSpeed[i];
		}
		// UPDATE ACTOR
		switch(m_portalState)
		{
		case ePortalState_Closed:
		{
			// Entrance portals stay in Closed for good once their close animation ends.
			if (m_bEntrancePortal == true)
				break;

			// The two flags can arrive in either order; the level switch waits for both the save
			// callback and the end fade callback.
			if (m_bAutosaveDone == true && m_bFadeComplete == true)
			{
				// Switch level after
				m_mainCharacter.handleGenericMessage( Actor.eGenericMessage.eGenericMessage_GoToNextLevelGeneric, m_owner);
			}
		}
		break;

		case ePortalState_Born:
		{
			if (m_bEntrancePortal == true)
			{
				// Default entrance path, which the InvisibleStart check below may override.
				m_portalState = ePortalState.ePortalState_Opening;
				m_timeElapsed = 0.0f;

				m_owner.scale(0.0f);
				
				if (m_specialFlag == eSpecialFlag.eSpecialFlag_InvisibleStart)
				{
					// invisibleEntrance skips the open animation: the player shows at once and the
					// portal stays at zero scale, and InvisibleStarted has no case in the switch,
					// so nothing further happens.
					m_portalState = ePortalState.ePortalState_InvisibleStarted;
					m_mainCharacter.visible = true;
				}
				else
				{
					m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_Hidden;
					// Hands player control to the portal until MakeAppear later sends
					// PortalControlPlayerEnd.
					m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PortalControlPlayerBegin,m_owner);
				}
				
				// Open the level
				LevelDataBase.Instance().markLevelAsOpened(m_owner.Level());

				// Black fade

				m_bFadeComplete = false;
				// m_bFadeComplete was reset just before, so _beginFadeComplete will act and
				// release the Opening state.
				FlxG.fade.start(Color.Black(), m_fadeDuration, m_beginFadeComplete, true, false);
			}
			else if (m_specialFlag == eSpecialFlag.eSpecialFlag_InvisibleWaitForAllDoorOpened)
			{
				m_portalState = ePortalState.ePortalState_WaitingForAllDoorOpen;
			}
			else if (m_specialFlag == eSpecialFlag.eSpecialFlag_InvisibleHorizontalEnd)
			{
				m_portalState = ePortalState.ePortalState_WaitingForPassThroughHorizontal;
			}
			else
			{
				m_portalState = ePortalState.ePortalState_Opened;
			}
		}
		break;
				
		case ePortalState_Opening:
		{
			// Growth does not start until the black fade has completed.
			if (m_bEntrancePortal == true && m_bFadeComplete == true)
			{
				m_timeElapsed += FlxG.elapsed;

				// Linear ramp, e.g. with a 1 s duration the scale is 0.3 after 0.3 s.
				m_owner.scale(m_timeElapsed / m_timeOpenClose);

				// Sound starts once the portal is visibly open past 0.1; _playSound keeps it from
				// repeating.
				if (m_owner.scale() > 0.1f)
				{
					_playSound();
				}

				// The last step overshoots 1, so scale is clamped back to exactly 1.
				if (m_owner.scale() > 1.0f)
				{
					m_timeElapsed = 0.0f;
					m_owner.scale(1.0f);
					m_portalState = ePortalState.ePortalState_Opened;

					// Start appearing main player
					m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_MakeAppear;
				}
			}
		}
		break;

		case ePortalState_WaitingForPassThroughHorizontal:
		{
			// Vertical offsets from the portal center before and now; a product of zero or less
			// means the player's center is level with the center or on the other side, e.g. -40
			// then +5 gives -200 and triggers.
			float dyOld = m_previousPlayerY - m_owner.getCenterY();
			float dy = m_owner.Level().MainPlayer().getCenterY() - m_owner.getCenterY();
			if (dyOld * dy <= 0.0f)
			{
			// ALLOW TO GO THROUGH
			m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BigJump,m_owner);

			_updateLevelstatsAndSave();

			m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);

			m_portalState = ePortalState.ePortalState_DisplayingResults;
			}
		}
		break;
		
		case ePortalState_WaitingForAllDoorOpen:
		{
			if (m_bEntrancePortal == false)
			{
				// Door-triggered exits wait until the level's switch observer reports every door
				// open.
				if (m_owner.Level().SwitchObserver().allDoorOpen() == true)
				{
					m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DialogControlPlayerBegin,m_owner);
					
					_updateLevelstatsAndSave();

					m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);

					m_portalState = ePortalState.ePortalState_DisplayingResults;

					AchievementManager.Instance().gatherAchievementDeferred(m_owner.Level());

				}
			}
		}
		break;

		case ePortalState_DisplayingResults:
		{
			// Waits until the player behaviour says the results display is finished, then fades
			// out with m_endFadeComplete as the callback.
			if (m_owner.Level().MainPlayerBehaviour().endLevelDisplayDone() == true && m_bEntrancePortal == false)
			{
				// Black fade
				FlxG.fade.start(Color.Black(), m_fadeDuration, m_endFadeComplete, true,true);
				m_portalState = ePortalState.ePortalState_Closed;
			}
		}
		break;


		case ePortalState_Opened:
		{
			if (m_bEntrancePortal == true)
			{
				// The player becomes visible in the MakeAppear step, so the entrance starts
				// closing on the frame after it opens fully.
				if (m_mainCharacter.visible == true)
				{
					m_timeElapsed = 0.0f;
					m_portalState = ePortalState.ePortalState_Closing;
				}
			}
			else if (Utility.IsActorsPhysicsOverlappingFast(m_owner,m_mainCharacter) == true)
			{
				// Attracting
				m_portalState = ePortalState.ePortalState_Attracting;
			}
		}
		break;

		case ePortalState_Attracting:
		{
			if (m_bEntrancePortal == false)
			{
				// Leaving the overlap returns to Opened, so attraction can restart.
				if (Utility.IsActorsPhysicsOverlappingFast(m_owner,m_mainCharacter) == false)
				{
					m_portalState = ePortalState.ePortalState_Opened;
				}
				else
				{
					float dx = m_owner.getCenterX() - m_mainCharacter.getCenterX();
					float dy = m_owner.getCenterY() - m_mainCharacter.getCenterY();
					// Threshold is compared to squared distances, e.g. TileStep 16 gives 60.8,
					// which accepts offsets up to about 7.8 on each axis; dy allows equality, dx
					// does not.
					float threshold = GameVars.TileStep() * 3.8f;
					if (dy * dy <= threshold && dx * dx < threshold)
					{
						// Swallows the player: white flash, player hidden, portal sound, then the
						// close animation.
						FlxG.flash.start(Color.White(), m_flashDuration);
						m_mainCharacter.visible = false;
						_playSound();

						// Now close anim
						m_timeElapsed = 0.0f;
						m_portalState = ePortalState.ePortalState_Closing;

						// Pausing from the guide is turned off for the rest of the exit sequence.
						m_owner.Level().GuidePauseAllowed(false);
						
						m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PortalControlPlayerBegin, m_owner);

						m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_ValidateUpgrade, m_owner);

						AchievementManager.Instance().gatherAchievementDeferred(m_owner.Level());

					}
				}
			}
		}
		break;

		// Both branches lead to CheckBuyed, which does its own waiting for the guide to be hidden.
		case ePortalState_CheckGuideVisible:
		{
			if (Utility.GuideIsVisible() == true)
			{
				// Wait for guide is hidden ...
				m_portalState = ePortalState.ePortalState_CheckBuyed;	// Should go back in ePortalState_CheckBuyed once guide is hidden
			}
			m_portalState = ePortalState.ePortalState_CheckBuyed;
		}
		break;
		
		case ePortalState_CheckBuyed:
		{
			// Once the guide is hidden, fades to black and lets _onThanks load the thanks level.
			if (Utility.GuideIsVisible() == false)
			{
				// Play thanks screens
				m_bFadeComplete = false;
				FlxG.fade.start(Color.Black(), 1.0f, m_onThanks, true,true);
				// CheckBuyTerminated has an empty case, so the portal idles here until the fade
				// callback changes level.
				m_portalState = ePortalState.ePortalState_CheckBuyTerminated;
			}
		}
		break;

		case ePortalState_BuyCheckProfile:
		{
			// Requires a signed-in controller that can reach the marketplace and a hidden guide
			// before marking the marketplace shown and moving on to the guide check.
			if (InputManager.IsMainControllerLoggedIn() == true && InputManager.IsMainControllerCanGoToMarketPlace() == true)
			{
				if (Utility.GuideIsVisible() == false)
				{
					boolean error = false;
					try
					{
						m_bMarketPlaceShown = true;
					}
					catch (Exception exception)
					{
						error = true;
					}
					if (error == false && m_bMarketPlaceShown == true && InputManager.IsMainControllerLoggedIn() == true)
					{
						// Check if guide visible
						m_portalState = ePortalState.ePortalState_CheckGuideVisible;
					}
				}
			}
			else if (InputManager.IsMainControllerLoggedIn() == false)
			{
				// Request signing in ....
				if (Utility.GuideIsVisible() == false)
				{
					try
					{
						m_portalState = ePortalState.ePortalState_BuyWaitForAnswerSigninDialog;
					}
					catch (Exception exception)
					{
						m_owner.Level().returnToMainMenu(false);
					}
				}
			}
			else if (InputManager.IsMainControllerCanGoToMarketPlace() == false)
			{
				if (Utility.GuideIsVisible() == false)
				{
					try
					{
						m_portalState = ePortalState.ePortalState_BuyWaitForAnswerChangeAccountDialog;
					}
					catch (Exception exception)
					{
						m_owner.Level().returnToMainMenu(false);
					}
				}
			}
		}
		break;

		case ePortalState_CheckBuyTerminated:
		{

		}
		break;

		case ePortalState_BuyShowLogin:
		{
			// Opens the sign-in guide without blocking once no guide is showing;
			// CheckBuySignedOnce then watches for it to close.
			if (Utility.GuideIsVisible() == false)
			{
				m_portalState = ePortalState.ePortalState_CheckBuySignedOnce;
				Utility.ShowSignInGuideNotBlocking();
			}
		}
		break;

		case ePortalState_CheckBuySignedOnce:
		{
			// Whether or not sign-in succeeded, the profile check runs again.
			if (Utility.GuideIsVisible() == false)
			{
				// Signed in!
				if (InputManager.IsMainControllerLoggedIn() == true)
				{
					m_portalState = ePortalState.ePortalState_BuyCheckProfile;
				}
				else
				{
					// Restart checking connection
					m_portalState = ePortalState.ePortalState_BuyCheckProfile;
				}
			}
		}
		break;

		case ePortalState_BuyWaitForAnswerSigninDialog:
		{
			// Just wait something happen
		}
		break;

		case ePortalState_BuyWaitForAnswerChangeAccountDialog:
		{
			// Just wait something happen
		}
		break;

		case ePortalState_Closing:
		{
			m_timeElapsed += FlxG.elapsed;

			// Linear shrink, e.g. with a 1 s duration the scale is 0.75 after 0.25 s; once elapsed
			// passes the duration the scale goes below 0 and is clamped to 0.
			m_owner.scale(1.0f - m_timeElapsed / m_timeOpenClose);

			if (m_owner.scale() < 0.0f)
			{
				m_timeElapsed = 0.0f;

				m_owner.scale(0.0f);

				if (m_bEntrancePortal == false)
				{
					// Plain exit: autosave, results display, then DisplayingResults waits for it
					// to end.
					if (m_specialFlag == eSpecialFlag.eSpecialFlag_None)
					{
						// Autosave
						_updateLevelstatsAndSave();

						m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DisplayLevelResults,m_owner);

						m_portalState = ePortalState.ePortalState_DisplayingResults;
					}
					else
					{
						switch(m_specialFlag)
						{
						case eSpecialFlag_BuyGame:
						{
							m_portalState = ePortalState.ePortalState_BuyCheckProfile;

							// The second assignment is the one that holds, so BuyGame proceeds to
							// the guide check.
							m_portalState = ePortalState.ePortalState_CheckGuideVisible;	// State in check buy
						}
						break;

						case eSpecialFlag_QuitGame:
						{
							// Fade out then quit the game
							m_bFadeComplete = false;
							FlxG.fade.start(Color.Black(), 1.0f, m_onQuitGame, true,true);
							m_portalState = ePortalState.ePortalState_Closed;
						}
						break;

						case eSpecialFlag_MainMenu:
						{
							// Fade out then go back to main menu
							FlxG.fade.start(Color.Black(), 1.0f, m_onMainMenu, true,true);
							m_portalState = ePortalState.ePortalState_Closed;
						}
						break;
						}
					}
				}
				else
				{
					// Entrance portal has finished its close and rests in Closed.
					m_portalState = ePortalState.ePortalState_Closed;
				}
			}
		}
		break;
				
		}

		// UPDATE PLAYER EVENTS
		switch (m_portalPlayerState)
		{
			// One-shot reveal: flash, show the player, return control to it, then mark Appeared so
			// it does not repeat.
			case ePortalPlayerState_MakeAppear:
				{
					FlxG.flash.start( Color.White() , m_flashDuration);	
					m_mainCharacter.visible = true;
					m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PortalControlPlayerEnd ,m_owner);
					m_portalPlayerState = ePortalPlayerState.ePortalPlayerState_Appeared;
				}
			break;
		}
	}

	protected void onSigninQuestion(IAsyncResult result)
	{
	}
	protected void onChangeSigninQuestion(IAsyncResult result)
	{
	}

	/**
	 * Fade listener objects forward to protected methods, so subclasses can override the action.
	 */
	FlxFadeListener m_onQuitGame = new FlxFadeListener()
	{
		public void		fadeComplete(Object _sender, Object _e)
		{
			_onQuitGame(_sender,_e);
		}
	};
	/**
	 * Exits the game once per reset of m_bFadeComplete.
	 */
	protected void	_onQuitGame(Object _sender, Object _e)
	{
		if (m_bFadeComplete == false)
		{
			m_bFadeComplete = true;
			FlxG.Game.Exit();
		}
	}

	FlxFadeListener m_onThanks = new FlxFadeListener()
	{
		public void		fadeComplete(Object _sender, Object _e)
		{
			_onThanks(_sender,_e);
		}
	};
	/**
	 * Loads the thanks level once per reset of m_bFadeComplete.
	 */
	protected void	_onThanks(Object _sender, Object _e)
	{
		if (m_bFadeComplete == false)
		{
			m_bFadeComplete = true;

			m_owner.Level().goToThanksLevel();
		}
	}

	FlxFadeListener m_onMainMenu = new FlxFadeListener()
	{
		public void		fadeComplete(Object _sender, Object _e)
		{
			_onMainMenu(_sender,_e);
		}
	};
	/**
	 * Returns to the main menu once per reset of m_bFadeComplete.
	 */
	protected void	_onMainMenu(Object _sender, Object _e)
	{
		if (m_bFadeComplete == false)
		{
			m_bFadeComplete = true;

			m_owner.Level().returnToMainMenu(false);
		}
	}

	/**
	 * Skipped in level editor and online content modes, so there m_bAutosaveDone stays false.
	 * Otherwise it sends the stats message, marks the level done, advances to the next level (not
	 * unlocking it for a Bonuses group) and starts a threaded save whose callback sets
	 * m_bAutosaveDone.
	 */
	protected void	_updateLevelstatsAndSave()
	{
		if (GameVars.GameMode() != GameMode.GameMode_LocalLevelEditor && GameVars.GameMode() != GameMode.GameMode_OnlineContent)
		{
			boolean bUnlockNextLevel = true;

			// An unknown group, returned as null, keeps unlocking on.
			LevelGroup lg = LevelDataBase.Instance().getLevelGroup(m_owner.Level().Group());
			if (lg != null)
			{
				if (lg.Flag() == LevelGroup.eSpecialFlag.Bonuses)
				{
					bUnlockNextLevel = false;
				}
			}

			m_mainCharacter.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_UpdateLevelStats, m_owner);

			LevelDataBase.Instance().markLevelAsDone(m_mainCharacter.Level());

            LevelDataBase.Instance().getNextLevelName(m_mainCharacter.Level(),bUnlockNextLevel);
			SaveManager.Instance().saveGameDataThreaded(m_autoSaveComplete);
		}		
	}

	/**
	 * At most one play per portal instance.
	 */
	protected void			_playSound()
	{
		if (m_bSoundPlayed == false)
		{
			m_sndPortal.play();
			m_bSoundPlayed = true;
		}
	}

	FlxFadeListener m_beginFadeComplete = new FlxFadeListener()
	{
		public void		fadeComplete(Object _sender, Object _args)
		{
			_beginFadeComplete(_sender,_args);
		}
	};
	protected void		_beginFadeComplete(Object sender, Object e)
	{
		if (m_bFadeComplete == false)
		{
			m_bFadeComplete = true;

			FlxG.fade.stop();
		}
	}

	FlxFadeListener m_endFadeComplete = new FlxFadeListener()
	{
		public void		fadeComplete(Object _sender, Object _e)
		{
			_endFadeComplete(_sender,_e);
		}
	};
	protected void		_endFadeComplete(Object sender, Object e)
	{
		if (m_bFadeComplete == false)
		{
			m_bFadeComplete = true;

			// Editor and online content levels never autosave, so Closed never advances for them;
			// this callback instead sets the browsing state's next action and returns to the level
			// hub.
			if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor || GameVars.GameMode() == GameMode.GameMode_OnlineContent)
			{
				if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
				{
					OnlineLevelBrowsingState.NextStartAction(OnlineLevelBrowsingState.eLoadAction.SaveFinishedLevelContentDat);
				}
				else
				{
					OnlineLevelBrowsingState.NextStartAction(OnlineLevelBrowsingState.eLoadAction.CommunityLevelDone);
				}
				m_owner.Level().returnToLevelHub();
			}
		}
	}

	CallbackSimple m_autoSaveComplete = new CallbackSimple()
	{
		public void		onCallback(Object _sender, Object _e)
		{
			_autoSaveComplete(_sender,_e);
		}
	};
	/**
	 * Completion of the threaded save; the Closed state polls this flag.
	 */
	protected void		_autoSaveComplete(Object sender, Object e)
	{
		m_bAutosaveDone = true;
	}

	@Override	public void		onParamsChanged()
	{
	}

	/**
	 * Draws the middle and then the front layer, each with its own angle and animation, through
	 * renderBase. The back layer's angle and animation are only left applied to the owner and are
	 * not drawn here.
	 */
	@Override	public void		render(SpriteBatch spriteBatch)
	{
		// Render anims
		for(int i=1;i<3;i++)
		{
			m_owner.angle(m_angles[i]);
			m_owner.play(m_animName[i]);
			
			m_owner.renderBase(spriteBatch);
		}
		m_owner.angle(m_angles[0]);
		m_owner.play(m_animName[0]);
	}
}
