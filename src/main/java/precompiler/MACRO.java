package precompiler;

public class MACRO 
{
	/**
	 * These are global build switches that are read statically. Several of the later flags only
	 * have an effect when DEBUG is true.
	 */
	static public boolean 			DEBUG					= false;			//!< DEBUG flag (all built-in debug features or custom debug behavior enabled)
	static public boolean			DEBUG_DONT_LOAD_SOUND	= false; 			//!< if DEBUG, should we disable sound loading?
	static public boolean			DEBUG_DONT_LOAD_SAVEGAME= false;			//!< if DEBUG, should we prevent from loading the savegame?(start the demo from the beginning)
	static public boolean			DEBUG_CAMERA_TEST_STATE = false;			//!< if DEBUG, should we init play state as camera test state?
	static public boolean			ALLOW_EDIT_FORCE		= false;			//!< Force game passing in edition (each new level is unlocked and GodMode is enabled, customized player is disabled)
	static public boolean 			TRIAL					= false;			//!< TRIAL version
	static public boolean 			USE_ENCRYPTED_SAVE		= true;				//!< savegames will be encrypted
	static public boolean			LOAD_SOUND_ASYNC 		= true;				//!< Should we load the sound asynchronously ?
	static public boolean			USE_THREAD_FOR_SOUND_UPDATE = true;			//!< Should we use a thread for sound update
	static public boolean 			USE_RT					= false;
	static public boolean 			USE_CALTAVIK_STUFF		= false;			//!< CALTAVIK !!
	static public boolean			USE_BF					= true;				//!< Big File !! (similar to rpk and vpk)
	static public String			BF_NAME					= "BTM.bf";
	static public String			MAIN_AVENTURE_NAME		= "TechDemo";
	static public String			MAIN_BONUS_CHAPTER_NAME	= "BonusTechDemo";
	static public boolean			USE_DISCLAMER			= true;				//!< SHOULD USE THE DISCLAMER PAGE!!!
	static public boolean			ACTIVATE_COMMUNITY		= true;
	/**
	 * Derived flags are worked out only once, when the class is initialised. Changing
	 * ACTIVATE_COMMUNITY at runtime does not update USE_COMMUNITY_SECTION or USE_LOGIN_AND_SLOT.
	 */
	static public boolean			USE_COMMUNITY_SECTION	= true && ACTIVATE_COMMUNITY;
	static public boolean			USE_LOGIN_AND_SLOT		= true && USE_COMMUNITY_SECTION;
	/**
	 * Because of the "false &&" this is always false, whatever DEBUG is set to.
	 */
	static public boolean			CINEMATIC_EDITOR		= false && DEBUG;
	static public boolean			ALLOW_SAVE_LEVEL_ON_DISK= false;
	
	static public boolean			ALLOW_MOUSE_PAUSE		= true;
	
	static public boolean			USE_BLANK_GAME_API		= true;
	
	static public boolean			ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL = true;
	
}
