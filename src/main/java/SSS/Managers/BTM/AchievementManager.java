/*
 * Tracks which achievements are unlocked, mirrors them to the game API, and keeps per-level
 * counters that some achievements depend on. A single lazily created instance is used.
 * buildAchievements registers a fixed set of IDs and seeds each one's state from the API. During a
 * level, callers queue IDs with unlockAchievementDeferred and bump counters with incrementRaster.
 * At level end, gatherAchievementDeferred unlocks the queue, checks level-specific conditions for
 * the current game mode, then clears the queue and zeroes the counters. Each real unlock raises a
 * flag, so the next update() calls the API's UpdateFrame once.
 */
package SSS.Managers.BTM;

import SSS.API.GameAPI;
import SSS.API.GameAPIManager;
import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Level;
import SSS.Stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;

import precompiler.MACRO;

public class AchievementManager {

	/**
	 * Achievements keyed by ID; null until buildAchievements runs, and unlockAchievement does
	 * nothing while it is null.
	 */
	HashMap < String , Achievement> m_achievements = null;
	/**
	 * IDs queued during a level; unlockAchievementDeferred keeps it free of duplicates, and
	 * resetAchievementDeferred empties it.
	 */
	ArrayList <String> m_deferredAchievements = new ArrayList<String>( 20 );
	
	/**
	 * Per-level counters; only keys put by _initRasters are accepted by incrementRaster, and
	 * resetAchievementDeferred sets them back to zero.
	 */
	HashMap<String, Integer> m_rasters = null;
	
	GameAPI m_api = null;
	
	/**
	 * Batches API refreshes: several unlocks in one frame lead to a single UpdateFrame call on the
	 * next update().
	 */
	boolean m_bNeedUpdateAPI = false;
	
	/**
	 * Friendly names of main-adventure levels not yet finished, loaded on the first check and
	 * shrinking as levels are completed.
	 */
	ArrayList<String> m_the80sLevelList = null;
	/**
	 * True only when ACH_80s was still locked at build time; cleared once every listed level is
	 * done.
	 */
	boolean m_bCheck80sAch = false;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	@SuppressWarnings("static-access")
	public static AchievementManager Instance()
	{
		if (m_Instance == null)
		{
			m_Instance = new AchievementManager();
		}
		return m_Instance;
	}
	static AchievementManager m_Instance = null;
	
	
	/**
	 * The API is captured once here, so GameAPIManager must already provide it before the first
	 * Instance() call.
	 */
	AchievementManager ( )
	{
		this.m_api = GameAPIManager.GameAPI();
	}
	
	public void update()
	{
		if (this.m_bNeedUpdateAPI)
		{
			this.m_api.UpdateFrame();
			this.m_bNeedUpdateAPI = false;
		}
	}
	
	/**
	 * Unknown IDs report false; buildAchievements must have run first because the map is null
	 * until then.
	 */
	public boolean isAchievementUnlocked(String _ID) 
	{
		if (m_achievements.containsKey(_ID))
		{
			return m_achievements.get(_ID).Validated();
		}
		else
		{
			return false ;
		}
	}
	
	/**
	 * Does nothing until buildAchievements() has run or when the id is unknown.
	 */
	public void unlockAchievement(String _ID) 
	{
		if (this.m_achievements != null)
		{
			if ( m_achievements.containsKey(_ID))
			{
				Achievement ach = m_achievements.get(_ID);
				// Already-validated achievements skip the API call, so calling this repeatedly for
				// the same ID has no further effect.
				if ( ach.Validated() == false )
				{
					this.m_api.SetAchievement(_ID);
					ach.Validated(true);
					// the API is refreshed on the next update()
					this.m_bNeedUpdateAPI = true;
				}
			}
		}
	}
	
	public void buildAchievements( )
	{
		_buildBTMAchievements();
	}
	
	
	/**
	 * Each call replaces the map, zeroes the counters and re-decides whether the 80s check is
	 * active.
	 */
	protected void _buildBTMAchievements()
	{
		ArrayList<Achievement> achievements = new ArrayList<Achievement>(20);
		
		this.m_achievements = new HashMap<String , Achievement >(20);
		
		achievements.add( new Achievement( "ACH_WIN_100_GAMES" , false, false));
		
		achievements.add( new Achievement( "ACH_TETROBOT_1_0" , false, false));
		achievements.add( new Achievement( "ACH_TETROBOT_1_1" , false, false));
		achievements.add( new Achievement( "ACH_TETROBOT_1_2" , false, false));
		achievements.add( new Achievement( "ACH_TETROBOT_SAVES_DAY" , false, false));
		
		achievements.add( new Achievement( "ACH_FIRST_BTM" , false, false));
		achievements.add( new Achievement( "ACH_10_BTM" , false, false));
		achievements.add( new Achievement( "ACH_20_BTM" , false, false));
		achievements.add( new Achievement( "ACH_40_BTM" , false, false));
		
		achievements.add( new Achievement( "ACH_GREEN_STAR" , false, false));
		achievements.add( new Achievement( "ACH_10_STARS" , false, false));
		achievements.add( new Achievement( "ACH_20_STARS" , false, false));
		achievements.add( new Achievement( "ACH_40_STARS" , false, false));
		
		achievements.add( new Achievement( "ACH_FIREWORK" , false, false));
		achievements.add( new Achievement( "ACH_SANDMAN" , false, false));
		achievements.add( new Achievement( "ACH_COLLATERAL_DAMAGE" , false, false));
		
		achievements.add( new Achievement( "ACH_CREDITS" , false, false));
		achievements.add( new Achievement( "ACH_TETRIS" , false, false));
		achievements.add( new Achievement( "ACH_NANORESET" , false, false));
		achievements.add( new Achievement( "ACH_10_BONUS" , false, false));
		achievements.add( new Achievement( "ACH_20_BONUS" , false, false));
		achievements.add( new Achievement( "ACH_KISS_A_SLIME" , false, false));
		achievements.add( new Achievement( "ACH_SQUASH_SLIME" , false, false));
		achievements.add( new Achievement( "ACH_AAAAAA" , false, false));
		achievements.add( new Achievement( "ACH_B_T_M" , false, false));
		achievements.add( new Achievement( "ACH_FRENCH_TOUCH" , false, false));
		achievements.add( new Achievement( "ACH_IJLOSTZ" , false, false));
		
		achievements.add( new Achievement( "ACH_FINISH_GAME" , false, false));
		achievements.add( new Achievement( "ACH_80s" , false, false));
		
		achievements.add( new Achievement( "ACH_CITIZEN" , false, false));
		achievements.add( new Achievement( "ACH_PLAYTEST" , false, false));

		
		// first we try to get the info of the achievement through the api
		for(Achievement ach : achievements)
		{
			// check we get the API info
			if ( this.m_api.IsAchievementAchieved( ach.ID() ) )
			{
				ach.Validated(true);
			}
			
			this.m_achievements.put(ach.ID(), ach);
		}
		
		this.m_rasters = new HashMap< String, Integer >(10);
		_initRasters();
		
		// The level list is only tracked when the achievement is still locked, avoiding needless
		// work.
		if (isAchievementUnlocked("ACH_80s") == false)
		{
			this.m_bCheck80sAch = true;
		}
		
	}
	
	/**
	 * Removes the finished level's name from the list and unlocks ACH_80s when the last name goes.
	 * For example, with three names left, three distinct completions empty the list, while
	 * replaying an already removed level changes nothing.
	 */
	protected void _check80sAch( LevelInfo lvlInfo )
	{
		if (this.m_bCheck80sAch)
		{
			if ( m_the80sLevelList == null)
			{
				LevelGroup lvlGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
				m_the80sLevelList = lvlGroup.buildLevelFriendlyNamesList();
			}
			
			if (m_the80sLevelList.contains(lvlInfo.FriendlyName()))
			{
				this.m_the80sLevelList.remove(lvlInfo.FriendlyName());
				if (this.m_the80sLevelList.size() == 0)
				{
					this.unlockAchievement("ACH_80s");
					m_bCheck80sAch = false;
				}
			}
		}
		
	}
	protected void _initRasters()
	{
		this.m_rasters.put("RAS_BURNED_BLOCKS", 0);
		this.m_rasters.put("RAS_SLIME_DIED", 0);
		this.m_rasters.put("RAS_LINES", 0);
	}
	
	/**
	 * Unknown IDs are ignored; for example, RAS_LINES at 2 incremented by 3 becomes 5.
	 */
	public void incrementRaster(String _ID, int _value)
	{
		if (this.m_rasters.containsKey(_ID))
		{
			this.m_rasters.put(_ID, this.m_rasters.get(_ID) + _value );
		}
	}
	
	public int getRasterValue(String _ID)
	{
		if (this.m_rasters.containsKey(_ID))
		{
			return this.m_rasters.get(_ID);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Duplicates are ignored; the unlock itself waits until gatherAchievementDeferred.
	 */
	public void unlockAchievementDeferred(String _ID)
	{
		if ( this.m_deferredAchievements.contains(_ID) == false)
		{
			this.m_deferredAchievements.add( _ID );
		}
	}
	
	/**
	 * Clears the counters as well as the queue, so both start fresh for the next level.
	 */
	public void resetAchievementDeferred()
	{
		_initRasters();
		this.m_deferredAchievements.clear();
	}
	
	/**
	 * Order matters: queued IDs are unlocked first, then the mode-specific checks read the
	 * counters, and only after that are the queue and counters reset.
	 */
	public void gatherAchievementDeferred(Level _levelOrNil)
	{
		for(String ID : this.m_deferredAchievements)
		{
			this.unlockAchievement(ID);
		}
		
		// treat any special cases, like special levels
		if (_levelOrNil != null)
		{
			if (GameVars.GameMode() == GameMode.GameMode_Bonus)
			{
				// treat special case along the lines
				LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(_levelOrNil);
				if (lvlInfo != null )
				{
					if (lvlInfo.FriendlyName().equals("THE INVADER"))
					{
						// if it's the burning level, check if no wood was burned
						int numWoodBurned = this.m_rasters.get("RAS_BURNED_BLOCKS");
						if (numWoodBurned == 0)
						{
							// unlock the ach
							this.unlockAchievement("ACH_FIREWORK");
						}
						
					}
					else if (lvlInfo.FriendlyName().equals("AN ICE GLITCH"))
					{
						// if it's the ice level , get the sand left
						int numSandLeft = _levelOrNil.MainPlayerBehaviour().getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Sand);
						
						// Needs at least 4 sand left in the player's collectables when the level
						// ends.
						if (numSandLeft >= 4)
						{
							// unlock the ach
							this.unlockAchievement("ACH_SANDMAN");
						}
					}
				}
				
				LevelGroup lvlGroup = LevelDataBase.Instance().getLevelGroup(_levelOrNil.Group());
				if ( lvlGroup != null)
				{
					// Exact equality, so the bonus unlock only happens on the completion that
					// reaches 10 or 20; finishing with 11 done unlocks neither.
					int numLevelDone = lvlGroup.getLevelDoneNumber();
					
					if (numLevelDone == 10)
					{
						this.unlockAchievement("ACH_10_BONUS");
					}
					else if (numLevelDone == 20)
					{
						this.unlockAchievement("ACH_20_BONUS");
					}
				}
			}
			else if (GameVars.GameMode() == GameMode.GameMode_Main)
			{
				// treat special case along the lines
				LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(_levelOrNil);
				
				// Runs before the name checks, so every main-mode level completion counts toward
				// ACH_80s.
				_check80sAch( lvlInfo );
				
				if (lvlInfo.FriendlyName().equals("COLLATERAL DAMAGE"))
				{
					// check if no slime was killed
					int numSlimeKilled = this.m_rasters.get("RAS_SLIME_DIED");
					if (numSlimeKilled == 0)
					{
						// unlock the ach
						this.unlockAchievement("ACH_COLLATERAL_DAMAGE");
					}
				}
				else if (lvlInfo.FriendlyName().equals("THE LOCK"))
				{
					// the player finished the game
					// unlock the ach
					this.unlockAchievement("ACH_FINISH_GAME");
				}
			}
		}
		
		// Runs even when no level is given, so a stale queue never carries into the next level.
		this.resetAchievementDeferred();
	}
}
