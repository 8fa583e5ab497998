/*
 * Plays a cinematic by id in its own state, with a pause menu layered over it and a way to skip.
 * create loads the AnimationStage into a cinematic layer, adds a HUD layer above it, builds the
 * PauseFakeState and unlocks the matching level entry. Each update handles pause input and
 * advances the cinematic only while unpaused. Once the cinematic ends or a skip fade completes,
 * the state moves to the main menu, the next cinematic or level, or level selection. Skipping
 * requires the pause menu to be open: a return press fades to black, and the fade callback sets
 * the flag that update waits for.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.BTM.PlayState;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.SssGroup;
import SSS.Tween.AnimationStage;
import SSS.Util.InputManager;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxState;

public class CinematicReplayState extends FlxState 
{
    public enum eSpecialFlag
    {
    	/**
    	 * Nothing is done by default
    	 */
    	None,
    	/**
    	 * Return to the main menu after the sequence
    	 */
    	ReturnToMainMenuOnFinish
    }
	
	eSpecialFlag			m_specialFlag = eSpecialFlag.None;

	AnimationStage			m_cinematic = null;
	PauseFakeState			m_pauseMenu;
	
	String					m_cinematicId = null;
	/**
	 * Level file to open after this cinematic, or null to return to level selection.
	 */
	String					m_levelToLaunchAfterOrNil = null;
	String					m_group = null;
	
	SssGroup				m_layerCinematic;
	SssGroup				m_layerHud;
		
	boolean					m_bPaused = false;
	boolean					m_bSkip = false;
	boolean					m_bSkipDone = false;

	public CinematicReplayState( String _cinematicId, String _levelToLaunchAfterOrNil, eSpecialFlag _specialFlag, String _group)
	{
		m_cinematicId = _cinematicId; 
		m_levelToLaunchAfterOrNil = _levelToLaunchAfterOrNil;
		m_specialFlag = _specialFlag;
		m_group = _group;
	}
	
	public void create()
	{
		// The cinematic layer is added before the HUD layer so the HUD is drawn over the
		// animation.
		m_layerCinematic = new SssGroup();
		add(m_layerCinematic);
		
		m_cinematic = new AnimationStage( m_layerCinematic);
		m_cinematic.load(m_cinematicId);

		m_layerHud = new SssGroup();
		add(m_layerHud);

		m_pauseMenu = new PauseFakeState( null, this);
		m_pauseMenu.create();
		
		m_pauseMenu.registerLayer();
		
		// Unlock the level
		LevelInfo	lvlInfo = LevelDataBase.Instance().getLevelInfo( m_cinematicId, m_group);
		// Entries missing from the database are skipped; otherwise the cinematic counts as
		// unlocked and its BTM as found as soon as the state is created.
		if( lvlInfo != null)
		{
			lvlInfo.Unlocked(true);
			lvlInfo.BTMFound(true);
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
		
		_checkPaused();
		
		m_pauseMenu.update();
		
		if( ! m_bPaused)
		{
			m_cinematic.update();
		}

		// A skip ends the state through m_bSkipDone, which is set only after the fade to black
		// finishes, not when return is pressed.
		if( m_cinematic.finished() || m_bSkipDone)
		{
			if( m_specialFlag == eSpecialFlag.ReturnToMainMenuOnFinish)
			{
				// return to the main menu
				FlxG.state(new MenuMainState(true));
			}
			else
			{
				if( m_levelToLaunchAfterOrNil != null)
				{
					LevelInfo	 lvlInfo = LevelDataBase.Instance().getLevelInfo( m_levelToLaunchAfterOrNil, m_group);
					// If the next entry is itself a cinematic, a new replay state is chained with
					// that cinematic and whatever level follows it in the group, keeping the same
					// flag and group.
					if( lvlInfo.Cinematic())
					{
						// Get the next level of the cinematic
						LevelInfo	lvlInfoNextLevel = LevelDataBase.Instance().getNextLevelInfoOrNil( lvlInfo.TargetLevelFile(), m_group);
						// display the cinematic sequence replay
						FlxG.state(new CinematicReplayState( lvlInfo.TargetLevelFile(), lvlInfoNextLevel != null ? lvlInfoNextLevel.TargetLevelFile() : null, m_specialFlag, m_group));
					}
					else
					{
						FlxG.state(new PlayState( LauncherState.PlayOnStart(), LauncherState.AllowEdit(), m_levelToLaunchAfterOrNil, m_group));
					}
				}
				else
				{
					// return to the level selection state
					FlxG.state(new LevelSelectionState(true, null, m_cinematicId));
				}
			}
			
			// Tests finished() rather than the skip flag, so the credits achievement is granted
			// only when the credits play through.
			if( m_cinematic.finished() && m_cinematicId.equals("CREDITS"))
			{
				AchievementManager.Instance().unlockAchievement("ACH_CREDITS");
			}
		}
	}
		

	protected void _checkPaused()
	{
		// Once a skip has started, pause toggling is frozen so the pause state stays as it was
		// while the fade runs.
		if( ! m_bSkip)
		{
			// Start, A, left mouse and Enter toggle both ways. The guide button and losing focus
			// only pause, and regaining focus only resumes.
			if(
					InputManager.IsNewButtonPress( Buttons.Start) || 
					(! m_bPaused && InputManager.IsNewGuidePress())  ||  
					InputManager.IsNewButtonPress( Buttons.A) ||  
					(! m_bPaused && FlxG.justLostFocus()) ||  
					(m_bPaused && FlxG.justGainedFocus()) ||  
					InputManager.IsLeftMouseButtonPress() ||
					InputManager.IsNewKeyPress( Keys.Enter)
				)
			{
				m_pauseMenu.togglePause();
				// Read back from the pause menu rather than flipped locally, so the two always
				// agree.
				m_bPaused = m_pauseMenu.Pause();
			}
		}
	}
	
	public void onReturnPressed()
	{
		_onReturnPressed();
	}
	
	protected void _onReturnPressed()
	{
		// Return only skips while paused, and m_bSkip makes sure the fade is started just once.
		if( m_bPaused)
		{
			if( ! m_bSkip)
			{
				m_bSkip = true;
				// skip the current cinematic
				FlxG.fade.start( Color.Black(), 0.5f, m_skipFadeComplete, true, true);
			}
		}
	}
	
	FlxFadeListener	m_skipFadeComplete = new FlxFadeListener () 
	{
		public void fadeComplete( Object sender, Object e) 
		{
			_skipFadeComplete( sender, e);
		}
	};
	
	
	protected void _skipFadeComplete(Object sender, Object e)
	{
		m_bSkipDone = true;
	}
	
}
