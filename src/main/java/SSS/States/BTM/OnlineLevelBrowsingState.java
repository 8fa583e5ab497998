/*
 * Lists community levels five per page, either the player's workspace levels (local mode) or
 * levels merged from disk and a web server (online mode). Background threads fill m_levelNames and
 * then call a listing-done listener, which shows the list and places the cursor. While a thread
 * runs, m_bLoadingStuff blocks new loads, uploads and launches. Tabs and searches rebuild
 * m_levelNames from the m_levelNamesBackupSearch copy. Prompts are queued by _triggerAsk, opened
 * on the next update, and then take all of this state's input until closed; static fields carry
 * the tab, finished levels and pending actions to the next instance.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.Tweenable;
import SSS.UI.LevelItemRateComparator;
import SSS.UI.MainMenuEntry;
import SSS.UI.MainMenuEntry.eType;
import SSS.Util.InputManager;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemDateComparator;
import SSS.editor.DefaultLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	//----- constants
	static int NumTabsOnlineMode = 5;
	static String []TabsTxtId = {"All", "Feat.", "Top", "DL", "Mine"};
	/**
	 * Parallel to TabsTxtId: the tab at index i shows TabsTxtId[i] and runs TabsActions[i] through
	 * _applyTabAction.
	 */
	static eTabAction []TabsActions = { eTabAction.TabAction_ShowAll
		                              , eTabAction.TabAction_ShowFeatured
		                              , eTabAction.TabAction_ShowTopRated
		                              , eTabAction.TabAction_ShowDL
		                              , eTabAction.TabAction_ShowMine };
	/**
	 * Static, so the last tab's filter survives leaving and re-entering the screen; both online
	 * loader threads refresh it from m_tabSelected before filtering.
	 */
	static eTabAction m_lastTabAction = eTabAction.TabAction_ShowAll;
	/**
	 * Rows per page; all page maths (_computeNumPage, _getFirstIndexLevelOnPage, cursor
	 * repositioning) divide or multiply by it.
	 */
	static int NumEntriesMaxPerPage = 5;
	/**
	 * Fraction of screen height where the first row is centred; online mode adds 50 pixels to
	 * leave room for the tabs.
	 */
	static float FirstEntryPercY = 0.2f;
	
	//----- graphics
	FlxText[] 	m_txtThumbUp, m_txtThumbDown; // Like/Dislike
	/**
	 * Per-row widgets: every array here has NumEntriesMaxPerPage slots, slot i belongs to
	 * m_menuEntries[i] and is refilled from the listing whenever the page changes.
	 */
	FlxText[] 	m_txtLevelAuthor;
	FlxSprite[]	m_featuredIcons;
	FlxSprite[]	m_localIcons;
	FlxSprite[]	m_onlineIcons;
	FlxSprite[]	m_thumbsUpIcons;
	FlxSprite[]	m_thumbDownIcons;
	FlxSprite[]	m_updateAvailableIcons;
	
	/**
	 * Large vote prompt, built only online by _buildIcons; key labels and gamepad button sprites
	 * are alternatives, and _makeVoteIconsAppearDisappear shows one set depending on whether a
	 * gamepad is connected.
	 */
	FlxSprite	m_bigThumbUp, m_bigThumbDown;
	FlxText		m_txtKeyBigThumbUp, m_txtKeyBigThumbDown, m_txtKeySkip, m_txtSkip;
	FlxSprite   m_btnBigThumbUp;
	FlxSprite   m_btnBigThumbDown;
	FlxSprite   m_btnSkip;
	
	// tabs of the mode online
		MainMenuEntry[] m_tabEntries;
		/**
		 * Group id from _templateWatchEntries for the tabs; stays -1 in local mode, where no tabs
		 * are built. Mouse callbacks compare against it to tell tab events from row events.
		 */
		int				m_watchIdTabEntries = -1;
		
		/**
		 * Static, so the chosen tab is kept for the next visit; the online loader applies
		 * TabsActions[m_tabSelected] to the fresh listing.
		 */
		static int m_tabSelected = 0;
	
	// levels of the bank
		MainMenuEntry[] m_menuEntries;
		int m_watchIdMenuEntries = -1;
		SssGroup 		m_entriesLayer, m_tabEntriesLayer;
	    /**
	     * Slot indexes within the current page, -1 before anything is selected; the old value lets
	     * _selectNewUnselectOldEntry unselect the previous row.
	     */
	    int             m_menuEntrySelectedOld = -1;
	    int             m_menuEntrySelected = -1;
		
		/**
		 * Filters copy the full listing here before clearing and refilling m_levelNames, and
		 * _filter(null) copies it back.
		 */
		ArrayList<LevelItem> m_levelNamesBackupSearch; // backup of the listing, used for searches and tab filters
		ArrayList<LevelItem> m_levelNames; // listing currently displayed
		ArrayList<LevelItem> m_levelSaveLocally; // levels stored on disk
		ArrayList<LevelItem> m_levelFeatured; // featured levels
		
	    FlxSprite m_cursorLeft, m_cursorRight;
	    
	    FlxText m_txtPageInfo;
	    
	    int m_numPage;
	    int m_idPage = 0; // form 1 to m_numPage or 0 if invalid
	    
	    /**
	     * Set by the constructor: true lists community levels with tabs, votes and reports; false
	     * lists the workspace with create and submit actions.
	     */
	    boolean m_bOnlineBrowsing = false;
	    boolean m_bSearchCurrentLevel = false;
	    /**
	     * m_bLoadingStuff is true while a loader or packaging thread runs; m_bLaunchingLevel is
	     * set when a launch fade starts and is not cleared anywhere in this class.
	     */
	    boolean m_bLoadingStuff = false, m_bLaunchingLevel = false;
	    /**
	     * Seconds of fade to black before the chosen level starts.
	     */
	    float m_timeFade = 0.8f;
	    
	    /**
	     * True when the last listing had at least one level; selection, cursor, paging, packaging
	     * and launch methods return early while it is false.
	     */
	    boolean m_bSomethingInBase = false;
    // ask for filtering stuffs -----------------------------------------------
		static public void NextStartAction(eLoadAction _action)
		{
			// Called before constructing the state; only the next instance built reads it.
			m_nextStartAction = _action;
		}
	    
		/**
		 * Whether the current online tab reload should end by jumping back to the last played
		 * level.
		 */
		boolean m_bRepositionnateOnLastItem = true;
		/**
		 * Prompt state machine: _triggerAsk sets m_bAskThingTriggered, the next update opens the
		 * prompt and sets m_bAskThing, and _makeQuestionDisappear clears both.
		 */
		boolean m_bAskThingTriggered = false;
		boolean m_bAskThing = false;
		/**
		 * Which prompt is queued or open; it selects the question text and how Enter, Escape and
		 * typing are handled.
		 */
		eAskStuffType m_askedType;
		String m_lastSearch = null;
		/**
		 * Backspace auto-repeat timer: it counts down while the key is held, one character is
		 * erased each time it drops below zero, and it then restarts at m_timeAutoBackTick (0.08
		 * s).
		 */
		float  m_timeAutoBack = 0;
		float  m_timeAutoBackTick = 0.08f;
		
		FlxSprite m_backgroundQuestion, m_backgroundAnswer;
		FlxText   m_txtAskQuestion, m_txtAnswer, m_txtEmptyBank;
		
		FlxText m_txtFiltering;
	    
	//----- loading
    FlxSprite m_logoLoading;
    /**
     * Last started loader or packaging thread; only the reference is kept, nothing here waits on
     * it.
     */
    Thread    m_threadLoader;
    
	//----- load action
	static  eLoadAction 	m_nextStartAction = eLoadAction.None, m_actionDeferred = eLoadAction.None;
	        /**
	         * This instance's action, copied from m_nextStartAction in the constructor;
	         * m_actionDeferred is static so an Upload requested before a playtest survives the
	         * trip to the play state and back.
	         */
	        eLoadAction 	m_action = eLoadAction.None;
	        	   
	/**
	 * Static list of archive names of finished community levels; the online loader reads it from
	 * the _Done file, or appends to it and writes it back.
	 */
	static ArrayList<String>  m_finishedLevels = new ArrayList<String>(20);
		        	   
	// -------------------------------------------------------------------------
	CallbackSimple m_onUploadDone              = new CallbackSimple() { public void onCallback(Object _sender, Object _args) {_onUploadDone();              } };
	/**
	 * Adapters that let the runnables call the listener methods through CallbackSimple; the
	 * threads invoke them directly, so the listeners run on the thread that finished.
	 */
	CallbackSimple m_onUploadFail              = new CallbackSimple() { public void onCallback(Object _sender, Object _args) {_onUploadFail();              } };
	CallbackSimple m_onUploadLevelNeedToBePlayed = new CallbackSimple() { public void onCallback(Object _sender, Object _args) {_onUploadLevelNeedToBePlayed(); } };
	
	/**
	 * Listing-done listeners: the first makes _onListingDone return the cursor to the last played
	 * or edited level, the second lands on page 1 slot 0.
	 */
	CallbackSimple m_onListingDoneRepositionnate = new CallbackSimple() { public void onCallback(Object _sender, Object _args) {_onListingDone(true);  } };
	CallbackSimple m_onListingDoneNoRepositionnate = new CallbackSimple() { public void onCallback(Object _sender, Object _args) {_onListingDone(false);  } };
	// -------------------------------------------------------------------------
	
	// == ctor =================================================================
    public OnlineLevelBrowsingState(boolean _bOnlineBrowsing, boolean _bSearchCurrentLevel)
    {
    	super();
    	m_bOnlineBrowsing = _bOnlineBrowsing;
    	m_bSearchCurrentLevel = _bSearchCurrentLevel;
    	LoginManager.Instance(); // sets GameVars.UserID, which names the levels of this user
		// Consumes the pending start action; the static goes back to None so a later instance
		// starts clean unless NextStartAction is called again.
		m_action = m_nextStartAction;
		m_nextStartAction = eLoadAction.None;
    }
    
	//== create ================================================================
    public void create()
	{
		// The template's create runs first; _build then adds this state's widgets.
		super.create();
		_build();
	}
    
    //== create an entry in the given menu ====================================
	protected void _build()
    {
		//-- music
		MusicManager.Instance().playTracks("menu01",null, 1,false);
		
		//-- background = init the tween engine
		_templateBuildBackground();
	    //-- frame border
		_templateBuildFrameAndLogo(eLogoPosition.Hidden);
	    //-- return prompt
		_templateBuildCornerIcons(eButtonAction.Login, eButtonAction.Return, eButtonAction.Select, eButtonAction.ShareCommunity);
		//-- Special temp Text to add on the icons
		TextDataBase tdb = TextDataBase.Instance();
		// The corner buttons are shared: online, the Login slot opens search and the share slot
		// reports a level; locally they create and submit a level, matching _onLoginPressed and
		// _onSharePressed.
		if(m_bOnlineBrowsing)
		{
			_templateChangeIconsTexts("Search", tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), "Report");
		}
		else
		{
			_templateChangeIconsTexts("New", tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), "Submit");
		}
		
		//----------------------------------------------------------------------------------
        //                              MENU ENTRIES
        //----------------------------------------------------------------------------------
		float centerx = FlxG.width * 0.5f;
		// Rows are stacked 100 pixels apart from 20% of screen height, 50 pixels lower online; on
		// a 720-pixel-high screen online, the first row is at 144 + 50 = 194 and the fifth at 594.
		float centery = FlxG.height * FirstEntryPercY;
		float centeryStep = 100;
		if(m_bOnlineBrowsing)
		{
			centery += 50;
		}
		//----------------------------------------
		// Level entries of the current page
		//----------------------------------------
		m_entriesLayer = new SssGroup();
		// Hidden until _onListingDone knows the listing is not empty.
		m_entriesLayer.visible = false;
		m_tabEntriesLayer  = new SssGroup();
		add(m_entriesLayer);
		add(m_tabEntriesLayer);
		//-----------------------------------------------
		m_menuEntries = new MainMenuEntry[NumEntriesMaxPerPage];
		m_txtThumbUp = new FlxText[NumEntriesMaxPerPage];
		m_txtThumbDown = new FlxText[NumEntriesMaxPerPage];
		m_txtLevelAuthor = new FlxText[NumEntriesMaxPerPage];
		m_featuredIcons = new FlxSprite[NumEntriesMaxPerPage];
		m_localIcons = new FlxSprite[NumEntriesMaxPerPage];
		m_onlineIcons = new FlxSprite[NumEntriesMaxPerPage];
		m_thumbsUpIcons = new FlxSprite[NumEntriesMaxPerPage];
		m_thumbDownIcons = new FlxSprite[NumEntriesMaxPerPage];
		m_updateAvailableIcons = new FlxSprite[NumEntriesMaxPerPage];
		// Template sprites loaded once; each row builds its own sprite from them with new
		// FlxSprite(template), so visibility is set per row.
		FlxSprite thumbUpIcon = new FlxSprite();
		thumbUpIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_yes"));
		FlxSprite thumbDownIcon = new FlxSprite();
		thumbDownIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_no"));
		FlxSprite featuredIcon = new FlxSprite();
		featuredIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_featured"));
		FlxSprite onlineIcon = new FlxSprite();
		onlineIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_online"));
		FlxSprite localIcon = new FlxSprite();
		localIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_local"));
		FlxSprite updateIcon = new FlxSprite();
		updateIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_update"));
		float txtScaleFactor = 1;
		// Online rows use 80% text size to leave room for author, vote counts and icons.
		if(m_bOnlineBrowsing)
		{
			txtScaleFactor = 0.8f;
		}
		for(int i = 0; i < NumEntriesMaxPerPage; ++i)
		{			
			// Rows start empty and hidden; _updateEntriesInfoAndVisibility fills them once a
			// listing exists.
			m_menuEntries[i] = new MainMenuEntry(i, m_entriesLayer, m_tweenManager,  m_bOnlineBrowsing ? eType.OnlineLevelEntry : eType.LocalLevelEntry, null,null,null, txtScaleFactor);
			m_menuEntries[i].positionateAt(centerx, centery);
			m_menuEntries[i].setText("");
			m_menuEntries[i].visible(false);
			
			FlxText txtUp = new FlxText(0, 0, 15);
			FlxText txtDown = new FlxText(0, 0, 15);
			FlxText txtAuthor = new FlxText(0, 0,200);
			//--------------------------------------
			txtUp.text("0");
			txtDown.text("0");
			txtAuthor.text("Anonymous Sailor");
			//--------------------------------------
			txtUp.color(Color.Green());
			txtDown.color(Color.Red());
			txtAuthor.color(Color.Gray());
			//--------------------------------------
			txtUp.scale(1.5f);
			txtDown.scale(1.5f);
			//--------------------------------------
			txtUp.alignment   = FlxText.FlxJustification.Center;
			txtDown.alignment = FlxText.FlxJustification.Center;
			txtAuthor.alignment  = FlxText.FlxJustification.Center;
			//--------------------------------------
			txtUp.visible   = false;
			txtDown.visible = false;
			txtAuthor.visible  = false;
			//--------------------------------------
			float offsetx = 240.0f;
			float offsety = 15.0f;
			txtUp.x = centerx + offsetx;
			txtUp.y = centery + offsety;
			txtDown.x = centerx + offsetx+30.0f;
			txtDown.y = centery + offsety;
			float authorOffsetx = -90.0f;
			float authorOffsety = 20.0f;
			txtAuthor.x = centerx + authorOffsetx;
			txtAuthor.y = centery + authorOffsety;
			m_txtLevelAuthor[i] = txtAuthor;
			m_txtThumbUp  [i] = txtUp;
			m_txtThumbDown[i] = txtDown;
			//--------------------------------------
			m_entriesLayer.add(txtUp);
			m_entriesLayer.add(txtDown);
			m_entriesLayer.add(txtAuthor);
			//--------------------------------------
			m_featuredIcons[i] = new FlxSprite(featuredIcon);
			m_localIcons[i] = new FlxSprite(localIcon);
			m_onlineIcons[i] = new FlxSprite(onlineIcon);
			m_thumbsUpIcons[i] = new FlxSprite(thumbUpIcon);
			m_thumbDownIcons[i] = new FlxSprite(thumbDownIcon);
			m_updateAvailableIcons[i] = new FlxSprite(updateIcon);
			//--------------------------------------
			m_featuredIcons[i].x = centerx - 294;
			m_featuredIcons[i].y = centery - 50;
			//--------------------------------------
			m_localIcons[i].x = centerx - 286;
			m_localIcons[i].y = centery - 12;
			//--------------------------------------
			m_onlineIcons[i].x = m_localIcons[i].x + m_localIcons[i].width  * 0.5f - m_onlineIcons[i].width  * 0.5f;
			m_onlineIcons[i].y = m_localIcons[i].y + m_localIcons[i].height * 0.5f - m_onlineIcons[i].height * 0.5f;
			//--------------------------------------
			m_thumbsUpIcons[i].x = centerx + 215;
			m_thumbsUpIcons[i].y = centery - 32;
			//--------------------------------------
			m_thumbDownIcons[i].x = m_thumbsUpIcons[i].x + 30;
			m_thumbDownIcons[i].y = m_thumbsUpIcons[i].y;
			//--------------------------------------
			m_updateAvailableIcons[i].x = m_localIcons[i].x + m_localIcons[i].width  * 0.5f - m_updateAvailableIcons[i].width  * 0.5f;
			m_updateAvailableIcons[i].y = m_localIcons[i].y + m_localIcons[i].height * 0.5f - m_updateAvailableIcons[i].height * 0.5f;
			m_updateAvailableIcons[i].color(Color.YellowSub());
			// Ping-pong tween toward alpha 0.2 over 0.5 s, so an update icon blinks whenever it is
			// visible.
			m_tweenManager.ToAlpha(m_updateAvailableIcons[i], 0.2f, 0.5f, EaseType.EASE_INOUTSIN, 0.0f, LoopType.PingPong);
			//---------------------------------------
			_hideIcons(i);
			//---------------------------------------
			m_entriesLayer.add(m_featuredIcons[i]);
			m_entriesLayer.add(m_localIcons[i]);
			m_entriesLayer.add(m_onlineIcons[i]);
			m_entriesLayer.add(m_thumbsUpIcons[i]);
			m_entriesLayer.add(m_thumbDownIcons[i]);
			m_entriesLayer.add(m_updateAvailableIcons[i]);
			
			centery += centeryStep;
		}
		// Registers the rows with the template's mouse tracking; the returned id identifies this
		// group in the mouse callbacks.
		m_watchIdMenuEntries = _templateWatchEntries(m_menuEntries);
		//-------------------------------------------------------------------------
		// Tabs management
		//-------------------------------------------------------------------------
		if(m_bOnlineBrowsing)
		{
			// Tabs exist only online, so m_tabEntries stays null in local mode.
			_buildTabs();
		}
		//-------------------------------------
        // build the cursors and make them invisible
		//-------------------------------------
        m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		// The arrows frame the selected row; they live in m_entriesLayer, so they hide with the
		// list, and stay invisible until _updateCursorPos places them.
		m_cursorLeft.play("pointRight");
		m_cursorLeft.visible = false;
		m_entriesLayer.add(m_cursorLeft);
		
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointLeft");
		m_cursorRight.visible = false;
		m_entriesLayer.add(m_cursorRight);
        //----------------------------------------
        // special for community mode
        //----------------------------------------
		m_txtPageInfo = new FlxText(0,0, 200);
		m_txtPageInfo.alignment  = FlxText.FlxJustification.Right;
		m_txtPageInfo.color(Color.White());
		m_txtPageInfo.scale(2.0f);
		m_txtPageInfo.text("page 0/0");
		// Anchored to the bottom-right corner, 15 pixels above the edge.
		m_txtPageInfo.x = FlxG.width - m_txtPageInfo.width;
		m_txtPageInfo.y = FlxG.height - m_txtPageInfo.height - 15.0f;
		add(m_txtPageInfo);
		//----------------------------------------
		// Empty bank message
		//----------------------------------------
		m_txtEmptyBank = new FlxText(0,0, FlxG.width);
		m_txtEmptyBank.alignment  = FlxText.FlxJustification.Center;
		m_txtEmptyBank.scale(2.0f);
		// In local mode with disk saves compiled out the workspace listing is always empty, so the
		// message says why.
		if(!m_bOnlineBrowsing && !MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
		{
			m_txtEmptyBank.text("Nothing here! (level save disabled in tech demo)");
		}
		else
		{
			m_txtEmptyBank.text("Nothing yet!");
		}
		m_txtEmptyBank.visible = false;
		m_txtEmptyBank.y = FlxG.height * 0.5f - 20;
		add(m_txtEmptyBank);
		//----------------------------------------
		// just to inform the player that the list is filtered
		//----------------------------------------
		if(m_bOnlineBrowsing)
		{
			// Pulsing hint shown by _filter while a search narrows the list; built only online,
			// where searching exists.
			m_txtFiltering = new FlxText(0,0,50);
			m_txtFiltering.color(Color.YellowSub());
			m_txtFiltering.scale(1.2f);
			m_txtFiltering.text("filtered view!");
			m_txtFiltering.alignment = FlxText.FlxJustification.Center;
			m_txtFiltering.x = 80.0f;
			m_txtFiltering.y = 120.0f;
			m_txtFiltering.visible = false;
			add(m_txtFiltering);
		}
        //----------------------------------------
		// build questions
		//----------------------------------------
		_buildAskUI();
        //----------------------------------------
		// Loading logo
		//----------------------------------------
		m_logoLoading = new FlxSprite();
		// Loading logo centred on screen, faded in by _tweenLogoOn while a thread works.
		m_logoLoading.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_logo"), false);
		m_logoLoading.x = (FlxG.width  * 0.5f) - m_logoLoading.width  * 0.5f;
		m_logoLoading.y = (FlxG.height * 0.5f) - m_logoLoading.height * 0.5f;
		m_logoLoading.visible = false;
		add(m_logoLoading);
		//-------------------------------------------------
		// start a thread to compute the listing
		//-------------------------------------------------
		if(!m_bOnlineBrowsing)
		{
			// Local mode: set the game mode and list the workspace folders on a thread.
			GameVars.GameMode(GameMode.GameMode_LocalLevelEditor);
			_loadWorkspaceThreaded();
		}
		else
		{
			// Online mode: merge disk and server listings on a thread; this loader always ends
			// with the repositioning listener.
			GameVars.GameMode(GameMode.GameMode_OnlineContent);
			_loadOnlineThreaded(true);
		}
    }

	/**
	 * Builds the large vote prompt: thumbs at 35% and 65% of screen width and 65% of its height,
	 * Skip text between them, a gamepad button sprite under each, and key labels [Y], [N], [S] at
	 * the same spots. The final call with zero time only sets every alpha to 0, so the prompt
	 * stays invisible until a rating is asked.
	 */
	protected void _buildIcons() 
	{ 
		float iconMiddleCenterX = FlxG.width  * 0.5f;
		float iconLeftCenterX   = FlxG.width  * 0.35f;
		float iconRightCenterX  = FlxG.width  * 0.65f;
		float iconLeftRightCenterY   = FlxG.height * 0.65f;
		float iconMiddleCenterY = FlxG.height * 0.55f;
		
		m_bigThumbUp = new FlxSprite();
		m_bigThumbUp.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_yes_big"));
		m_bigThumbUp.x = iconLeftCenterX  - m_bigThumbUp.width  * 0.5f;
		m_bigThumbUp.y = iconLeftRightCenterY - m_bigThumbUp.height * 0.5f;
		
		
		m_bigThumbDown = new FlxSprite();
		m_bigThumbDown.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_no_big"));
		m_bigThumbDown.x = iconRightCenterX - m_bigThumbDown.width  * 0.5f;
		m_bigThumbDown.y = iconLeftRightCenterY - m_bigThumbDown.height * 0.5f;
		
		m_txtSkip = new FlxText(0,0, 200);
		m_txtSkip.alignment  = FlxText.FlxJustification.Center;
		m_txtSkip.color(Color.YellowSub());
		m_txtSkip.text("Skip");
		m_txtSkip.scale(2.0f);
		m_txtSkip.x = iconMiddleCenterX - 100;
		m_txtSkip.y = iconLeftRightCenterY - 20;
		add(m_txtSkip);
		
		//--Add Buttons
		m_btnBigThumbUp = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumbUp.play("XBOX_X");
		m_btnBigThumbUp.x = m_bigThumbUp.x + m_bigThumbUp.width*0.5f - m_btnBigThumbUp.width*0.5f;
		m_btnBigThumbUp.y = m_bigThumbUp.y + m_bigThumbUp.height + m_btnBigThumbUp.height;
		add(m_btnBigThumbUp);
		
		
		m_btnBigThumbDown = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumbDown.play("XBOX_B");
		m_btnBigThumbDown.x = m_bigThumbDown.x + m_bigThumbDown.width*0.5f - m_btnBigThumbDown.width*0.5f;
		m_btnBigThumbDown.y = m_bigThumbDown.y + m_bigThumbDown.height + m_btnBigThumbDown.height;
		add(m_btnBigThumbDown);
		
		
		m_btnSkip = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnSkip.play("XBOX_Y");
		m_btnSkip.x = iconMiddleCenterX - m_btnSkip.width*0.5f;
		m_btnSkip.y = m_txtSkip.y + m_btnSkip.height*2;
		add(m_btnSkip);
		
		
		m_txtKeyBigThumbUp = new FlxText(0,0, 200);
		m_txtKeyBigThumbUp.alignment  = FlxText.FlxJustification.Center;
		m_txtKeyBigThumbUp.text("[Y]");
		m_txtKeyBigThumbUp.x = m_btnBigThumbUp.x - 100 + m_btnBigThumbUp.width * 0.5f;
		m_txtKeyBigThumbUp.y = m_btnBigThumbUp.y;
		m_txtKeyBigThumbUp.scale(2.0f);
		add(m_txtKeyBigThumbUp);
		
		m_txtKeyBigThumbDown = new FlxText(0,0, 200);
		m_txtKeyBigThumbDown.alignment  = FlxText.FlxJustification.Center;
		m_txtKeyBigThumbDown.text("[N]");
		m_txtKeyBigThumbDown.x = m_btnBigThumbDown.x - 100 + m_btnBigThumbDown.width * 0.5f;
		m_txtKeyBigThumbDown.y = m_btnBigThumbDown.y;
		m_txtKeyBigThumbDown.scale(2.0f);
		add(m_txtKeyBigThumbDown);
		
		m_txtKeySkip      = new FlxText(0,0, 200);
		m_txtKeySkip.alignment  = FlxText.FlxJustification.Center;
		m_txtKeySkip.text("[S]");
		m_txtKeySkip.x = m_btnSkip.x - 100 + m_btnSkip.width * 0.5f;
		m_txtKeySkip.y = m_btnSkip.y;
		m_txtKeySkip.scale(2.0f);
		add(m_txtKeySkip);
		
		add(m_bigThumbUp);
		add(m_bigThumbDown);

		_makeVoteIconsAppearDisappear(true, 0, -1);
	}
	
	/**
	 * Fades the vote prompt in (_bAppear true) or out over _time seconds; with _time zero it only
	 * sets the starting alphas, 0 for appear and 1 for disappear. Button sprites are used when a
	 * gamepad is connected and key labels otherwise, the other set forced to 0. When hiding,
	 * _ysnChoiceOrNeg picks the thumb to enlarge: 0 up, 2 down, any other value none.
	 */
	protected void _makeVoteIconsAppearDisappear(boolean _bAppear, float _time, int _ysnChoiceOrNeg)
	{
		// 0=yes, 2=no, 1, nil
		float alpha = _bAppear ? 0.0f : 1.0f;
		m_bigThumbUp.alpha(alpha);
		m_bigThumbDown.alpha(alpha);
		m_txtSkip.alpha(alpha);
		if(InputManager.IsAnyGamepadConnected())
		{
			m_txtKeyBigThumbUp.alpha(0.0f);
			m_txtKeyBigThumbDown.alpha(0.0f);
			m_txtKeySkip.alpha(0.0f);
			
			m_btnBigThumbUp.alpha(alpha);
			m_btnBigThumbDown.alpha(alpha);
			m_btnSkip.alpha(alpha);
		}
		else
		{
			m_txtKeyBigThumbUp.alpha(alpha);
			m_txtKeyBigThumbDown.alpha(alpha);
			m_txtKeySkip.alpha(alpha);
			
			m_btnBigThumbUp.alpha(0.0f);
			m_btnBigThumbDown.alpha(0.0f);
			m_btnSkip.alpha(0.0f);
		}
		// The start alphas above are the opposite of the target, so the target is 1 minus them.
		if(_time > 0)
		{
			alpha = 1 - alpha;
			m_tweenManager.ToAlpha(m_txtSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			if(InputManager.IsAnyGamepadConnected())
			{
				m_tweenManager.ToAlpha(m_btnBigThumbUp  , alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_btnBigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_btnSkip       , alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			}
			else
			{
				m_tweenManager.ToAlpha(m_txtKeyBigThumbUp  , alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_txtKeyBigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_txtKeySkip       , alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			}
			if(_bAppear)
			{
				// While shown, both thumbs pulse between their size and 110% every half second.
				m_tweenManager.ToScale(m_bigThumbUp, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0, LoopType.PingPong);
				m_tweenManager.ToScale(m_bigThumbDown, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0, LoopType.PingPong);
				m_tweenManager.ToAlpha(m_bigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_bigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			}
			else
			{
				// Removes the tweens on both thumbs, including the endless pulse, before the exit
				// tweens are added; the chosen thumb bounces to 2.2 times its size while both
				// fade.
				m_tweenManager.RemoveTweenable(m_bigThumbUp);
				m_tweenManager.RemoveTweenable(m_bigThumbDown);
				Tweenable selectedThumb = null;
				if(_ysnChoiceOrNeg == 0)
					selectedThumb = m_bigThumbUp;
				else if(_ysnChoiceOrNeg == 2)
					selectedThumb = m_bigThumbDown;
				if(selectedThumb != null)
					m_tweenManager.ToScale(selectedThumb, new Vector2(2.2f), _time, EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_bigThumbUp, 0.0f, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_bigThumbDown, 0.0f, _time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			}
		}
	}
	
	//----------------------------------------------------------------------------------
    //                              TAB SUBMENU 
    //----------------------------------------------------------------------------------
	protected void _buildTabs()
	{
		// Five tabs 150 pixels apart: centerx starts at screen centre plus (5/2)*150 = 300
		// (integer division), and the loop walks from the last tab leftward, so tab 4 sits 300
		// pixels right of centre and tab 0 300 pixels left.
		float stepx = 150.0f;
		float centerx = FlxG.width * 0.5f + (NumTabsOnlineMode/2)*stepx;
		float centery = 80.0f;
		//-------------------------------------
		m_tabEntries = new MainMenuEntry[NumTabsOnlineMode];
		for(int i = NumTabsOnlineMode-1; i >= 0 ; --i)
		{			
			m_tabEntries[i] = new MainMenuEntry(i, m_tabEntriesLayer, m_tweenManager, eType.CommunityTab, null,null,null, 1.0f);
			m_tabEntries[i].positionateAt(centerx, centery);
			m_tabEntries[i].setText(TabsTxtId[i]);
			m_tabEntries[i].visible(true);
			centerx -= stepx;
		}
		m_watchIdTabEntries = _templateWatchEntries(m_tabEntries);
		//------------------------------------
		// first by default == all
		//------------------------------------
		_updateTabSelectionColor(-1);
	}
	
	//----------------------------------------------------------------------------------
	//                              THREAD LOADING 
	//----------------------------------------------------------------------------------
	protected void _loadWorkspaceThreaded()
	{
		// Ignored while another load runs; _onListingDone clears the flag when the listing
		// arrives.
		if(!m_bLoadingStuff)
		{
			m_bLoadingStuff = true;
			
			Runnable r = new Runnable() 
			{ 
	            public void run()  
	            { 
	        		_tweenLogoOn(); // tween on the logo
	        		//----------------
	        		if(MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
	        		{
	        			//--------------------------------------------------------
	        			// put the content of the cache file as a dat so we can upload it
	        			//--------------------------------------------------------
	        			if(m_action == eLoadAction.SaveFinishedLevelContentDat)
	        			{
	        				// After a finished playtest (SaveFinishedLevelContentDat) the level
	        				// XML is copied into @Packaging as <folder>.dat; _launchPackageThread
	        				// later compares this copy with the current XML to decide whether the
	        				// level must be played again before upload.
	        				final byte []content = FileManager.Instance().getTextFileContentByte("Community/MyWorkspace/"+GameVars.LastCommunityEditLevelFolderName()+"/"+GameVars.LastCommunityEditLevelXmlName()+".xml", false);
	        				FileManager.Instance().writeTextFileContent("Community/MyWorkspace/@Packaging/"+GameVars.LastCommunityEditLevelFolderName()+".dat", true, new String(content));
	        				
	        				AchievementManager.Instance().unlockAchievement("ACH_PLAYTEST");
	        			}
	        			//--------------------------------------------------------
	        			m_levelNames = FileManager.Instance().listDirectories("Community/MyWorkspace", "#");
	        		}
	        		else
	        		{
	        			// With disk saves compiled out the listing is empty, so _onListingDone
	        			// shows the empty-bank message.
	        			m_levelNames = new ArrayList<LevelItem>();
	        		}
	                //--------------------------------------------------------
					m_onListingDoneRepositionnate.onCallback(this, null);
	            } 
	        }; 
	        // The listing runs on its own thread and reports back by calling the listing-done
	        // listener from that thread.
	        m_threadLoader = new Thread(r); 
	        m_threadLoader.start();
		}
	}
	
	//----------------------------------------------------------------------------------
	//                              THREAD LOADING WITHOUT INFORMATION SERVER
	//----------------------------------------------------------------------------------
	protected void _loadOnlineTabThreaded(final boolean _bRepositionnateOnLastItem)
	{
		// Refilters the current online listing for the selected tab without fetching from the
		// server; _filterTab sends ShowAll to _loadOnlineThreaded instead.
		if(!m_bLoadingStuff)
		{
			m_bRepositionnateOnLastItem = _bRepositionnateOnLastItem;
			m_bLoadingStuff = true;
			
			Runnable r = new Runnable() 
			{ 
	            // First restores the listing saved by the last filter through _filter(null), then
	            // applies the tab's filter or sort, so each tab starts from that saved listing
	            // rather than the previous tab's result.
	            public void run()  
	            { 
	        		_tweenLogoOn(); // tween on the logo
	        		//----------------
					m_lastTabAction = TabsActions[m_tabSelected];
					//------- first reinit local listing =====---------------------------------
					_filter(null);
					//----------------=============================-----------------------------
					_applyTabAction(m_lastTabAction);
					// Waits 100 ms before reporting; an interrupt only prints its stack trace and
					// the listener still runs.
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					
					
					// The saved flag picks the listener; _filterTab passes false after a tab
					// change, so the cursor stays on page 1 slot 0.
					if(m_bRepositionnateOnLastItem)
	        			m_onListingDoneRepositionnate.onCallback(this, null);
	        		else
	        			m_onListingDoneNoRepositionnate.onCallback(this, null);
	            } 
	        }; 
	        m_threadLoader = new Thread(r); 
	        m_threadLoader.start();
		}
	}
	
	// localy listing reorganised ---------------------------------------------------------------------------------
	protected void _applyTabAction(eTabAction _action)
	{
		// ShowAll changes nothing: the listing is used as loaded.
		switch(_action)
		{
		case TabAction_ShowFeatured:
			_showFeaturedLevels();
			break;
		case TabAction_ShowTopRated:
			_orderByTopRated();
			break;
		case TabAction_ShowDL:
			_showDLlevels();
			break;
		case TabAction_ShowMine:
			_showMyCreationOnly();
			break;
		case TabAction_ShowAll:
		default:
			break;
		}
	}
	
	/**
	 * Sorts the displayed listing in place with LevelItemRateComparator without saving a backup,
	 * so a later _filter(null) restores whatever an earlier filter saved. Null or empty listings
	 * are left alone.
	 */
	protected void _orderByTopRated()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			Collections.sort(m_levelNames, new LevelItemRateComparator());
		}
		else
		{
			return;
		}
	}
	
	/**
	 * Saves the full listing to m_levelNamesBackupSearch, then keeps only levels whose file name
	 * contains the current user id; workspace folders created here are named level#userId (see the
	 * LevelName prompt).
	 */
	protected void _showMyCreationOnly()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
			m_levelNames.clear();
			
			String userId = GameVars.UserID();
			for(LevelItem item : m_levelNamesBackupSearch)
			{
				if(item.LevelFileName().contains(userId))
				{
					m_levelNames.add(item);
				}
			}
		}
		else
		{
			return;
		}
	}
	
	/**
	 * Saves the full listing, then keeps only levels also in m_levelFeatured, matched with
	 * List.contains and so with LevelItem equality; when the featured list is empty the displayed
	 * listing is left empty.
	 */
	protected void _showFeaturedLevels()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
			m_levelNames.clear();
			
			if(m_levelFeatured.size() > 0)
			{
				for(LevelItem item : m_levelNamesBackupSearch)
				{
					if(m_levelFeatured.contains(item))
					{
						m_levelNames.add(item);
					}
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}
	}
	
	
	
	/**
	 * Same pattern for levels stored on disk (m_levelSaveLocally): backup, clear, refill with the
	 * items found locally; with nothing stored locally the listing stays empty.
	 */
	protected void _showDLlevels()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
			m_levelNames.clear();
			
			if(m_levelSaveLocally.size() > 0)
			{
				for(LevelItem item : m_levelNamesBackupSearch)
				{
					if(m_levelSaveLocally.contains(item))
					{
						m_levelNames.add(item);
					}
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}
	}
	
	
	
	
	
	
	
	
	//----------------------------------------------------------------------------------
	//                              THREAD LOADING WITH INFORMATION SERVER
	//----------------------------------------------------------------------------------
	protected void _loadOnlineThreaded(final boolean _repositionnateOnLastItem)
	{
		// Full online load: list .btm files in Community/CommunityLevels, merge the server file
		// list and the featured list through listPHPFiles, call listPHPThumbs, sort by date, apply
		// the kept tab and update the finished-levels record.
		if(!m_bLoadingStuff)
		{
			// load the files -----------------------------
			m_bLoadingStuff = true;
			Runnable r = new Runnable() 
			{ 
	            public void run()  
	            { 
	        		_tweenLogoOn(); // tween on the logo
	        		//----------------
	        		m_levelNames = FileManager.Instance().listFiles("Community/CommunityLevels", "#", ".btm");
	        		// m_levelSaveLocally starts as a copy of the disk listing, and both lists are
	        		// then passed to listPHPFiles; a null disk listing starts both empty.
	        		if(m_levelNames != null)
	        			m_levelSaveLocally = new ArrayList<LevelItem>(m_levelNames);
	        		else
	        		{
	        			m_levelSaveLocally = new ArrayList<LevelItem>(10);
	        			m_levelNames = new ArrayList<LevelItem>(10);
	        		}
	        		//--------------------------------------------------------
	        		FileManager.Instance().listPHPFiles("getBTM_Community_FileList", "#", ".btm", m_levelNames, m_levelSaveLocally, false, true);
	        		m_levelFeatured = new ArrayList<LevelItem>(20);
	        		FileManager.Instance().listPHPFiles("getBTM_Community_FileListFeatured", "#", ".btm", m_levelFeatured, null, true, false);
	        		//--------------------------------------------------------
	        		FileManager.Instance().listPHPThumbs(m_levelNames);
					// The tab filters iterate their backup in order, so filtered tabs keep this
					// date order.
					Collections.sort(m_levelNames, new LevelItemDateComparator());
					// The tab kept from the last visit (static) filters the new listing too.
					m_lastTabAction = TabsActions[m_tabSelected];
					_applyTabAction(m_lastTabAction);
					//--------------------------------------------------------
					if(m_action == eLoadAction.CommunityLevelDone)
					{
						// After finishing a community level its archive name is added once and the
						// whole list written back; otherwise the list is reloaded from the _Done
						// file. Being static, the list in the append case holds what an earlier
						// visit read.
						if(!m_finishedLevels.contains(GameVars.LastCommunityPlayedLevelArchiveName()))
						{
							m_finishedLevels.add(GameVars.LastCommunityPlayedLevelArchiveName());                            
							FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_Done", m_finishedLevels);
						}
					}
					else
					{
						FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_Done", m_finishedLevels, true);
					}
					//--------------------------------------------------------
	        		m_onListingDoneRepositionnate.onCallback(this, null);
	            } 
	        }; 
	        m_threadLoader = new Thread(r); 
	        m_threadLoader.start();
		}
	}
	
	//----------------------------------------------------------------------------------
    //                             ASK FOR NEW LEVEL NAME
    //----------------------------------------------------------------------------------
	protected void _buildAskUI()
	{
		// Prompt overlay: a full-screen black layer at 80% alpha, the question 60 pixels above
		// mid-screen, and a grey answer bar half the screen wide at 55% of its height minus 60.
		// All start hidden; a zero scrollFactor keeps them fixed on screen.
		float offsety = -60.0f;
		float percYAnswer = 0.55f;
		m_backgroundQuestion = new FlxSprite();
		m_backgroundQuestion.createGraphic(FlxG.width, FlxG.height, Color.Black());
		m_backgroundQuestion.scrollFactor = Vector2.Zero();
		m_backgroundQuestion.alpha(0.8f);
		m_backgroundQuestion.visible = false;
		add(m_backgroundQuestion);
		
		m_txtAskQuestion = new FlxText(0, 0, FlxG.width);
		m_txtAskQuestion.alignment = FlxText.FlxJustification.Center;
		m_txtAskQuestion.color(Color.YellowSub());
		m_txtAskQuestion.scale(3.0f);
		m_txtAskQuestion.y = FlxG.height * 0.5f + offsety;
		m_txtAskQuestion.text("Sample question?");
		m_txtAskQuestion.visible = false;
		add(m_txtAskQuestion);
		
		m_backgroundAnswer = new FlxSprite();
		m_backgroundAnswer.createGraphic((int)(FlxG.width * 0.5f), 30, Color.Gray());
		m_backgroundAnswer.scrollFactor = Vector2.Zero();
		m_backgroundAnswer.x = FlxG.width * 0.5f - m_backgroundAnswer.width * 0.5f;
		m_backgroundAnswer.y = FlxG.height * percYAnswer + offsety;
		m_backgroundAnswer.visible = false;
		add(m_backgroundAnswer);
		
		m_txtAnswer = new FlxText(0,0, FlxG.width);
		m_txtAnswer.alignment = FlxText.FlxJustification.Center;
		m_txtAnswer.color(Color.White());
		m_txtAnswer.scale(2.0f);
		m_txtAnswer.y = FlxG.height* percYAnswer + offsety;
		m_txtAnswer.text("Sample answer");
		m_txtAnswer.visible = false;
		add(m_txtAnswer);
		
		// The vote prompt is only built online, where ratings are asked.
		if(m_bOnlineBrowsing)
		{
			_buildIcons();
		}
	}
	
	/**
	 * Shows a prompt. A non-empty _subFakeAnswerOrNil hides the answer bar and shows that text as
	 * a fixed message; otherwise an empty typed answer appears on the bar. With tweening, earlier
	 * tweens on the parts are removed, all start at alpha 0 and fade in over 0.25 s, the black
	 * layer only to 0.8.
	 */
	protected void _makeQuestionAppear(String _question, boolean _bTweenApparition, String _subFakeAnswerOrNil)
	{
		m_txtAskQuestion.text(_question);
		m_backgroundQuestion.visible = true;
		m_txtAskQuestion.visible = true;
		if(_subFakeAnswerOrNil != null && _subFakeAnswerOrNil.length() > 0)
		{
			m_backgroundAnswer.visible = false;
			m_txtAnswer.text(_subFakeAnswerOrNil);
		}
		else
		{
			m_backgroundAnswer.visible = true;
			m_txtAnswer.text("");
		}
		m_txtAnswer.visible = true;
		float alpha = _bTweenApparition ? 0.0f : 1.0f;
		m_backgroundQuestion.alpha(alpha);
		m_txtAskQuestion.alpha(alpha);
		m_backgroundAnswer.alpha(alpha);
		m_txtAnswer.alpha(alpha);
		
		if(_bTweenApparition)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnswer);
			m_tweenManager.RemoveTweenable(m_txtAnswer);
			
			float timeFade = 0.25f;
			m_tweenManager.ToAlpha(m_backgroundQuestion, 0.8f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAskQuestion, 1.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_backgroundAnswer, 1.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAnswer, 1.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
		}
	}
	
	/**
	 * Resets the prompt state at once, even while the fade-out runs, so update stops routing input
	 * to it on the next frame. The sprites keep their visible flags and only go to alpha 0,
	 * tweened over 0.25 s or set directly.
	 */
	protected void _makeQuestionDisappear(boolean _bTween)
	{
		m_askedType = eAskStuffType.eAskStuffType_None;
		m_bAskThing = false;
		m_bAskThingTriggered = false;
		float alpha = _bTween ? 1.0f : 0.0f;
		
		if(_bTween)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnswer);
			m_tweenManager.RemoveTweenable(m_txtAnswer);
			
			float timeFade = 0.25f;
			m_tweenManager.ToAlpha(m_backgroundQuestion, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAskQuestion, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_backgroundAnswer, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAnswer, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
		}
		else
		{
			m_backgroundQuestion.alpha(alpha);
			m_txtAskQuestion.alpha(alpha);
			m_backgroundAnswer.alpha(alpha);
			m_txtAnswer.alpha(alpha);
		}
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	protected void _initInfos(int _idPageOrZero, int _idEntryOrZero)
	{
		// A page of zero or less falls back to page 1; the page count, rows and page text are
		// refreshed before the slot is selected, so the cursor is placed on a filled row.
		m_idPage = _idPageOrZero > 0 ? _idPageOrZero : 1;
		_computeNumPage(); // update the num page
		_updateEntriesInfoAndVisibility();
		_updatePageInfo();
		
		_selectEntry(_idEntryOrZero > 0 ? _idEntryOrZero : 0);
	}
	
	/**
	 * Finds the last played level (online, archive name plus .btm) or last edited level (local,
	 * folder name) in the listing and opens its page with the cursor on it; otherwise page 1 slot
	 * 0. Example: index 7 gives page 7 / 5 + 1 = 2 and slot 7 % 5 = 2.
	 */
	protected void _repositionnateCursorOnlastKnownEntry(boolean _bRepositionnateOnLastKnown)
	{
		//-------------------------------------------------------
		// seek for the last item saved to restart at the right place
		//-------------------------------------------------------
		if(m_levelNames == null || m_levelNames.size() == 0)
			return;
		
		LevelItem curLI = null;
		String curName = null;
		int index = 0;
		int page = 0;
		
		if(_bRepositionnateOnLastKnown)
		{
			if(m_bOnlineBrowsing)
				curName = GameVars.LastCommunityPlayedLevelArchiveName()+".btm";
			else
				curName = GameVars.LastCommunityEditLevelFolderName();
			if(curName != null && curName.length() > 0)
			{
				for(LevelItem levelItem : m_levelNames)
				{
					if(levelItem.LevelFileName().equals(curName))
					{
						curLI = levelItem;
						break;
					}
					++index;
				}
			}
		}
		// A miss leaves index at the list size after the loop, so it is reset to the first item.
		if(curLI == null)
			index = 0;

		if(index >= 0)
		{
			page = (index) / NumEntriesMaxPerPage + 1 ;
			index %= NumEntriesMaxPerPage;
		}
		//--------------------------------------------------------
    	_initInfos(page, index);
    	_updateEntriesInfoAndVisibility();
	}
	
	//----------------------------------------------------------------------------------
	//                              THREAD LISTENER 
	//----------------------------------------------------------------------------------
	protected void _onUploadDone()
	{
		// Upload listener, run on the packaging thread: clears the loading flag, returns the
		// cursor to the uploaded level (packaging stored its folder name) and queues the
		// confirmation prompt.
		m_bLoadingStuff = false;
		_repositionnateCursorOnlastKnownEntry(true);
        _tweenLogoOff();
		//---- pop the message to inform the level is uploaded
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmitted);
	}
	
	protected void _onUploadFail()
	{
		m_entriesLayer.visible = m_bSomethingInBase; // _tweenLogoOn hid the list
		m_bLoadingStuff = false;
        _tweenLogoOff();
	}
	
	protected void _onUploadLevelNeedToBePlayed()
	{
		// Queues the RequirePlay prompt; confirming it defers the upload and launches the level.
		m_bLoadingStuff = false;
        _tweenLogoOff();
		//------- ask the user immediatly to play the level
		_triggerAsk(eAskStuffType.eAskStuffType_RequirePlay);
	}
	
	protected void _onListingDone(boolean _repositionnate)
	{
		// A null listing makes the listener return at once; otherwise the empty-bank text and the
		// list are shown one or the other.
		if(m_levelNames == null)
			return;
		
		m_bSomethingInBase = m_levelNames.size() > 0;
		
		if(!m_bSomethingInBase)
		{
			m_txtEmptyBank.visible = true;
			m_entriesLayer.visible = false;
		}
		else
		{
			m_txtEmptyBank.visible = false;
			m_entriesLayer.visible = true;
		}
		
		// Cleared before the deferred share below, because _onSharePressed ignores requests while
		// loading.
		m_bLoadingStuff = false;
		_repositionnateCursorOnlastKnownEntry(_repositionnate);
		_tweenLogoOff();
		//---------------------------------------------------------------------------
		if(!m_bOnlineBrowsing)
		{
			// Back from a finished playtest with an Upload deferred before it: the .dat copy was
			// just written by the workspace loader, so the submission continues.
			if(m_action == eLoadAction.SaveFinishedLevelContentDat)
			{
				if(m_actionDeferred == eLoadAction.Upload)
				{
					_onSharePressed();
				}
			}
		}
		else
		{
			if(m_action == eLoadAction.CommunityLevelDone)
			{
				final String lastName = GameVars.LastCommunityPlayedLevelArchiveName();
				// The rating prompt is raised when the online listing was reached after finishing
				// a community level of another player.
				boolean bOwnLevel = false;
				if(lastName != null)
				{
					// The level counts as the user's own when its archive name contains the user
					// id.
					bOwnLevel = lastName.contains(GameVars.UserID());
				}
				
				//---- pop the message to rate the level
				if(!bOwnLevel)
					_triggerAsk(eAskStuffType.eAskStuffType_Rate);
			}
		}
		
		// Cleared so a deferred upload fires only once.
		m_actionDeferred = eLoadAction.None;
	}
	//----------------------------------------------------------------------------------
	//                              LOGO LOADING
	//----------------------------------------------------------------------------------
	protected void _tweenLogoOn()
	{
		// Called from loader threads: hides the list, then fades the logo in over 0.1 s while it
		// bounces between its size and 120% in a loop.
		m_entriesLayer.visible = false;
		
		m_logoLoading.visible = true;
		m_logoLoading.alpha(0.0f);
		m_logoLoading.scale(1.0f);
		m_tweenManager.RemoveTweenable(m_logoLoading);
		m_tweenManager.ToAlpha(m_logoLoading, 1.0f, 0.1f, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
		
		m_tweenManager.ToAlpha(m_logoLoading, 1.0f, 0.1f, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
		m_tweenManager.ToScale(m_logoLoading, new Vector2(1.2f), 0.5f, EaseType.EASE_OUTBOUNCE, 0, LoopType.PingPong);
	}
	
	protected void _tweenLogoOff()
	{
		// Only fades the logo out; the list's visibility is restored by _onListingDone and
		// _onUploadFail.
		m_tweenManager.RemoveTweenable(m_logoLoading);
        m_tweenManager.ToAlpha(m_logoLoading, 0.0f, 0.1f, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple)null);
	}
	// ================ PAGING ============================================
	void _computeNumPage()
	{
		// Rounds up: 12 levels give 12 / 5 = 2 full pages plus one for the remaining 2, so 3; an
		// empty listing gives 0.
		m_numPage = m_levelNames.size() / NumEntriesMaxPerPage;
		if(m_levelNames.size() % NumEntriesMaxPerPage != 0)
			m_numPage ++;
	}
	// ================ PAGING ============================================
	int _getIndexLevelOnPage()
	{
		// Listing index of the selected row: page 2, slot 3 gives (2 - 1) * 5 + 3 = 8; no
		// selection counts as slot 0.
		return ((m_idPage-1) * NumEntriesMaxPerPage) + (m_menuEntrySelected >= 0 ? m_menuEntrySelected : 0);
	}
	int _getFirstIndexLevelOnPage()
	{
		// Pages are 1-based, so page 1 starts at index 0 and page 3 at 10.
		return ((m_idPage-1) * NumEntriesMaxPerPage);
	}
	// ================ PAGING ==============================================
//====== select an entry =====================================
	protected void _selectEntry(int _slot)
	{
		// Only a change of slot moves and re-animates the arrows and swaps the highlight.
		if(!m_bSomethingInBase)
			return;
		
	    if(_slot != m_menuEntrySelected)
	    {
	        m_menuEntrySelectedOld = m_menuEntrySelected;
	        m_menuEntrySelected = _slot;
	        _updateCursorPos();
	        _tiltCursors();
	        
	        _selectNewUnselectOldEntry();
	    }
	}	
	
	//------------------------------------------------------------------------------------
	void _selectNewUnselectOldEntry()
    {
		if(!m_bSomethingInBase)
			return;
        // The bounds checks skip -1 and any slot outside the rows.
        if(m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length)
        {
            m_menuEntries[m_menuEntrySelected].select();
        }
        if(m_menuEntrySelectedOld != m_menuEntrySelected && m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length)
        {
            m_menuEntries[m_menuEntrySelectedOld].unselect();
        }
    }
	//------------------------------------------------------------------------------------
	void _recomputeSelectEntryOnNewPage()
	{
		if(!m_bSomethingInBase)
			return;
		
		// Finds the last visible row before the first hidden one and moves the selection there if
		// it is further down. Example: a last page with 2 levels and slot 4 selected ends on slot
		// 1.
		int maxMenuEntry = 0;
		for(int i = 0; i < NumEntriesMaxPerPage; ++i)
		{
			if(!m_menuEntries[i].visible())
				break;
			maxMenuEntry = i;
		}
		if(maxMenuEntry < m_menuEntrySelected)
		{
			_selectEntry(maxMenuEntry);
		}
	}
	
	//===============================================================
    void _updateCursorPos()
	{
		if(!m_bSomethingInBase)
			return;
		
		//--- update the cursor positions based on the currently selected entry
		m_cursorLeft.visible = true;
		m_cursorRight.visible = true;
		// Arrows are centred on the row's left and right edges at its vertical centre.
		m_cursorLeft.x = m_menuEntries[m_menuEntrySelected].getLeftX() - m_cursorLeft.width * 0.5f;
		m_cursorRight.x = m_menuEntries[m_menuEntrySelected].getRightX() - m_cursorRight.width * 0.5f;
		m_cursorLeft.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorLeft.height * 0.5f;
		m_cursorRight.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorRight.height * 0.5f;
	}
	//===================================================================
    void _tiltCursors()
	{
		if(!m_bSomethingInBase)
			return;
		
        // Each new selection pops the arrows from half size back to full with a bounce over 0.5 s.
        m_cursorLeft.scale(0.5f);
        m_cursorRight.scale(0.5f);
        m_tweenManager.ToScale(m_cursorLeft, Vector2.One(), 0.5f, EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple)null);
        m_tweenManager.ToScale(m_cursorRight, Vector2.One(), 0.5f, EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple)null);
	}
	
	//===================================================================
    protected void _updateEntriesInfoAndVisibility()
	{
		if(!m_bSomethingInBase)
			return;
		
		// Fills the five rows from the listing for the current page; rows past the end are hidden
		// with all their widgets.
		int indexLevel = this._getFirstIndexLevelOnPage();
		LevelItem item = null;
		for(int i = 0 ; i < NumEntriesMaxPerPage; ++i)
		{
			int realIndex = indexLevel+i;
			if(m_levelNames.size() > realIndex)
			{
				try
				{
					// A failing lookup is treated like a missing item and the row is hidden.
					item = m_levelNames.get(realIndex);
				}
				catch(Exception e)
				{
					item = null;
				}
				if(item != null)
				{
					m_menuEntries[i].visible(true);
					// Shows the name without its '#' suffix.
					m_menuEntries[i].setText(_getLevelFriendlyName(item.LevelFileName()));
					
					if(m_bOnlineBrowsing)
					{
						// Online only: featured icon when the level is in the featured list; local
						// icon when on disk, with a red title and blinking update icon if outdated
						// or a black title otherwise; grey title and online icon when not on disk.
						if(m_levelFeatured != null && m_levelFeatured.contains(item))
						{
							m_featuredIcons[i].visible = true;
						}
						else
						{
							m_featuredIcons[i].visible = false;
						}
						if(m_levelSaveLocally != null && m_levelSaveLocally.contains(item))
						{
							m_onlineIcons[i].visible = false;
							m_localIcons[i].visible = true;
							if(!item.upToDate())
							{
								m_menuEntries[i].setTextColor(Color.Red());
								m_updateAvailableIcons[i].visible = true;
							}
							else
							{
								m_menuEntries[i].setTextColor(Color.Black());
								m_updateAvailableIcons[i].visible = false;
							}
						}
						else
						{
							m_onlineIcons[i].visible = true;
							m_localIcons[i].visible = false;
							m_updateAvailableIcons[i].visible = false;
							m_menuEntries[i].setTextColor(Color.Gray());
						}
						m_txtThumbUp[i].visible = true;
						m_txtThumbDown[i].visible = true;
						m_txtLevelAuthor[i].visible = true;
						m_txtThumbUp[i].text(Integer.toString(item.thumbUp()));
						m_txtThumbDown[i].text(Integer.toString(item.thumbDown()));
						m_thumbsUpIcons[i].visible = true;
						m_thumbDownIcons[i].visible = true;
						m_txtLevelAuthor[i].text(item.Author());
					}
				}
				else
				{
					m_menuEntries[i].visible(false);
					_hideIcons(i);
				}
			}
			else
			{
				_hideIcons(i);
			}
		}
	}
	
	/**
	 * Hides row i and every widget attached to it.
	 */
	protected void _hideIcons(int i)
	{
		m_menuEntries[i].visible(false);
		m_txtThumbUp[i].visible = false;
		m_txtThumbDown[i].visible = false;
		m_txtLevelAuthor[i].visible = false;
		m_featuredIcons[i].visible = false;
		m_localIcons[i].visible = false;
		m_thumbsUpIcons[i].visible = false;
		m_onlineIcons[i].visible = false;
		m_thumbDownIcons[i].visible = false;
		m_updateAvailableIcons[i].visible = false;
	}
	
	protected void _updatePageInfo()
	{
		// Shown as page current/total, for example page 2/3.
		m_txtPageInfo.text("page " + m_idPage + "/" + m_numPage);
	}
	/**
	 * Drops everything from the last '#': Bay#42 becomes Bay, and a name without '#' is returned
	 * unchanged.
	 */
	protected String _getLevelFriendlyName(String _longName)
	{
		if(_longName.contains("#"))
		{
			return _longName.substring(0, _longName.lastIndexOf('#'));
		}
		return _longName;
	}
	//----------------------------------------------------------------------------------
    //                              UPDATE AND DESTROY
    //----------------------------------------------------------------------------------
	public void destroy()
	{
		super.destroy();
	}
	
	//#override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId)
	{
		if(_entry.visible())
		{
			// Hovering a tab only tints it; hovering a level row selects it.
			if(m_watchIdTabEntries == groupId)
			{
				_updateTabSelectionColor(slot);
			}
			else
			{
				_selectEntry(slot);
			}
		}
	}
	
	@Override
	protected void _onNewEntryMouseLeave(MainMenuEntry _entry, int slot, int groupId)
	{
		// Leaving a tab restores the tint of every tab but the selected one.
		if(_entry.visible() && m_watchIdTabEntries == groupId)
		{
			_updateTabSelectionColor(-1);
		}
	}
	
	/**
	 * Tints tab bars: the selected tab yellow, the hovered one grey, the rest white; the selected
	 * tint wins when the selected tab is hovered. Pass -1 for no hover.
	 */
	protected void _updateTabSelectionColor(int _mouseOverIdOrNeg)
	{
		for(int i = 0; i <m_tabEntries.length; ++i)
		{
			if(i == m_tabSelected)
			{
				m_tabEntries[i].changeBarColor(Color.YellowSub());
			}
			else if(i == _mouseOverIdOrNeg)
			{
				m_tabEntries[i].changeBarColor(Color.Gray());
			}
			else
			{
				m_tabEntries[i].changeBarColor(Color.White());
			}
		}
	}
	
	//#override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId)
	{
		if(_entry.visible())
		{
			if(m_watchIdTabEntries == groupId)
			{
				// A click during a load, or on the current tab, is ignored; otherwise the page
				// resets and the listing reloads for that tab.
				if(!m_bLoadingStuff && m_tabSelected != slot)
				{
					m_tabSelected = slot;
					_updateTabSelectionColor(slot);
					_filterTab(true);
				}
			}
			else
			{
				// Clicking a level row launches it as if Select were pressed.
				_onSelectPressed();
			}
		}
	}

	/**
	 * Moves the tab by _shift with wrap-around, for example from tab 4 with +1 to tab 0 and from
	 * tab 0 with -1 to tab 4, then reloads; nothing happens while loading or when m_tabEntries is
	 * null.
	 */
	protected void _skipTab(int _shift)
	{
		// tabs only exist in online browsing
		if(!m_bLoadingStuff && m_tabEntries != null)
		{
			int nextTab = m_tabSelected + _shift;
			if(nextTab >= m_tabEntries.length)
			{
				nextTab = 0;
			}
			else if( nextTab < 0)
			{
				nextTab = m_tabEntries.length-1;
			}
			
			if(nextTab != m_tabSelected)
			{
				m_tabSelected = nextTab;
				_updateTabSelectionColor(nextTab);
				_filterTab(true);
			}
		}
	}
	
	// ========== UPDATE ============================================================
    public void update()
    {
        // After the template update, one of three phases runs: an open prompt handles input and
        // returns; a queued prompt is opened; otherwise, unless loading or launching, shoulders
        // switch tabs, left and right change pages, and up and down move the selection.
        super.update();
        
		if(m_bAskThing)
		{
			// Rating: gamepad X or key Y votes up, gamepad Y or key S skips, gamepad B or key N
			// votes down; each closes the prompt, re-enables the corner icons and animates the
			// choice (0 up, 1 skip, 2 down).
			if(m_askedType == eAskStuffType.eAskStuffType_Rate)
			{
				if(InputManager.IsNewButtonPress(Buttons.X, true) || InputManager.IsNewKeyPress(Keys.Y))
				{
					_thumbs(true);
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 0);
				}
				else if(InputManager.IsNewButtonPress(Buttons.Y, true) || InputManager.IsNewKeyPress(Keys.S))
				{
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 1);
					// Skipping also clears the finished-level action, as _thumbs does after a
					// vote, so later listings in this state do not ask again.
					if(m_action == eLoadAction.CommunityLevelDone)
					{
						m_action = eLoadAction.None;
					}
				}
				else if(InputManager.IsNewButtonPress(Buttons.B, true) || InputManager.IsNewKeyPress(Keys.N))
				{
					_thumbs(false);
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 2);
				}
				
			}
			else
			{
				// Escape or B closes only the Report, Search and LevelName prompts.
				if(InputManager.IsNewKeyPress(Keys.Escape) || InputManager.IsNewButtonPress(Buttons.B, true))
				{
					if(m_askedType == eAskStuffType.eAskStuffType_Report || m_askedType == eAskStuffType.eAskStuffType_Search || m_askedType == eAskStuffType.eAskStuffType_LevelName)
					{
						_makeQuestionDisappear(true);
						_templateAllowIconListening(true);
					}
				}
				else if(InputManager.IsNewKeyPress(Keys.Enter) || InputManager.IsNewButtonPress(Buttons.A, true))
				{
					switch(m_askedType)
					{
					case eAskStuffType_LevelName:
						// An empty name keeps the prompt open. A name like Bay becomes folder
						// Bay#<user id> holding Bay.xml, filled from the default level with [n]
						// replaced by the name; without disk saves the content is kept in GameVars
						// instead. The editor then opens on it.
						if(m_txtAnswer.text().length() > 0)
						{
							final String levelName = m_txtAnswer.text();
							final String levelFolderName = levelName + "#" + GameVars.UserID();
							final String levelFullDir = "/Community/MyWorkspace/"+levelFolderName+"/";
							final String levelData = DefaultLevel.GetDefaultContent().replace("[n]", levelName);
							//--- create the default file & return to the levels
							if(MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
							{
								FileManager.Instance().createLevelEditDir(levelFullDir);
								FileManager.Instance().writeTextFileContent(levelFullDir+levelName+".xml", false, levelData);
							}
							else
							{
								GameVars.LastLevelFakeEdit(levelName);
								GameVars.LastLevelFakeEditContent(levelData);
							}
							GameVars.LastCommunityEditLevelFolderName(levelFolderName);
							GameVars.LastCommunityEditLevelXmlName(levelName);
							FlxG.fade.start(Color.Black());
							FlxG.state(new PlayState(false, true,  GameVars.LastCommunityEditLevelXmlName(), "Community"));
						}
						break;
					case eAskStuffType_Search:
						{
							// An empty search restores the full listing and lands on page 1 slot
							// 0; other text filters as a regular expression (typed input only
							// holds letters, digits, spaces, '_' and '-', so it matches literally)
							// and tries to return to the last played level.
							final String search = m_txtAnswer.text();
							//----- launch search -----------------------------------
							if(m_lastSearch == null || m_lastSearch.equals(search))
							{
								if(search.length() == 0)
								{
									_filter(null);
									_onListingDone(false);
								}
								else
								{
									_filter(search);
									_onListingDone(true);
								}
							}
							_templateAllowIconListening(true);
							_makeQuestionDisappear(true);
						}
						break;
					case eAskStuffType_RequirePlay:
						_templateAllowIconListening(true);
						_makeQuestionDisappear(true);
						// Records Upload as deferred and launches the selected level; back from a
						// finished playtest, _onListingDone resumes the submission.
						m_actionDeferred = eLoadAction.Upload;
						_onSelectPressed();
						break;
					case eAskStuffType_Report:
						{
							// A report is sent only for a selected level whose file exists in the
							// local CommunityLevels folder and only with a non-empty message; the
							// prompt closes either way.
							final LevelItem li = _getSelectedLevelItem();
							if(li != null)
							{
								if(FileManager.Instance().fileExists("/Community/CommunityLevels", li.LevelFileName()))
								{
									final String report = m_txtAnswer.text();
									if(report != null && report.length() > 0)
									{
										_reportLevel(li, report);
									}	
								}
							}
							_templateAllowIconListening(true);
							_makeQuestionDisappear(true);
						}
						break;
					case eAskStuffType_LevelSubmitted:
						_makeQuestionDisappear(true);
						_templateAllowIconListening(true);
						// Closing the upload confirmation reruns the listing-done steps, which
						// return the cursor to the last edited level.
						_onListingDone(true);
						break;
					case eAskStuffType_UserNameBeforeUpload:
						// A blank or spaces-only name keeps the prompt open; otherwise the name is
						// stored through LoginManager and packaging starts.
						final String userName = m_txtAnswer.text().trim();
						if(userName.length() > 0)
						{
							LoginManager.Instance().currentUserName(userName, true); 
							_templateAllowIconListening(true);
							_makeQuestionDisappear(true);
							_launchPackageThread();
						}
						break;
					default:
						break;
					}
				}
				else if(InputManager.IsKeyDown(Keys.Back))
				{
					// The first Backspace press sets the timer below zero, so one character goes
					// at once; holding it erases one more every 0.08 s, so holding for 0.3 s
					// removes about 1 + 3 characters.
					if(InputManager.IsNewKeyPress(Keys.Back))
					{
						m_timeAutoBack = -1.0f;
					}
					else
					{
						m_timeAutoBack -= FlxG.elapsed;
					}
					if(m_timeAutoBack < 0)
					{
						m_timeAutoBack = m_timeAutoBackTick;
						if(m_txtAnswer.text().length() > 0 && m_backgroundQuestion.visible)
							m_txtAnswer.text(m_txtAnswer.text().substring(0, m_txtAnswer.text().length() - 1));
					}
				}
				else
				{
					// Other frames reset the repeat timer and append one typed key if accepted: up
					// to 22 characters for level names, 40 for the other typed prompts.
					m_timeAutoBack = m_timeAutoBackTick;
					int limitChar = 40;
					switch(m_askedType)
					{
					// LevelName sets its limit and then falls through into the shared typing case.
					case eAskStuffType_LevelName:
						limitChar = 22;
					case eAskStuffType_Report:
					case eAskStuffType_Search:
					case eAskStuffType_UserNameBeforeUpload:
						final char letter = InputManager.GetNewKeyboardReadableKeyPress();
						if(_acceptableLetter(letter) && m_txtAnswer.text().length() < limitChar)
						{
							m_txtAnswer.text(m_txtAnswer.text() + letter);
						}
						break;
					default:
						break;
					}
				}
			}
			// An open prompt consumes this frame; navigation below does not run.
			return;
		}
		// A prompt queued by _triggerAsk opens here, one frame later; corner icon input is
		// disabled until it closes.
		if(m_bAskThingTriggered && !m_bAskThing)
		{
			m_bAskThingTriggered = false;
			m_bAskThing = true;
			_templateAllowIconListening(false);
			switch(m_askedType)
			{
			case eAskStuffType_LevelName:
				_makeQuestionAppear("Name of the level to create?", true, null);
				break;
			case eAskStuffType_Search:
				_makeQuestionAppear("Search filter: (nothing to reset search)", true, null);
				break;
			case eAskStuffType_RequirePlay:
				_makeQuestionAppear("This level needs to be play entirely before submitting", true, "(validate to play, return to cancel)");
				break;
			case eAskStuffType_Report:
				_makeQuestionAppear("In few words, what's wrong with this level?", true, null);
				break;
			case eAskStuffType_LevelSubmitted:
				_makeQuestionAppear("Your level has been uploaded!", true, "You will find it in the community creations (validate to close)");
				break;
			case eAskStuffType_Rate:
				// The blank fixed answer hides the answer bar, and the vote icons fade in over 1
				// s.
				_makeQuestionAppear("Was this level cool?", true, " ");
				_makeVoteIconsAppearDisappear(true, 1, -1);
				break;
			case eAskStuffType_UserNameBeforeUpload:
				_makeQuestionAppear("What's the username you want to use?", true, null);
				break;
			default:
				break;
			}
		}
		// While loading or launching, navigation is ignored.
		if(m_bLoadingStuff || m_bLaunchingLevel)
			return;
		
		if(InputManager.IsNewButtonPress(Buttons.LeftShoulder))
		{
			_skipTab(-1);
		}
		else if(InputManager.IsNewButtonPress(Buttons.RightShoulder))
		{
			_skipTab(1);
		}
		else if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight))
		{
			_skipPage(1);
		}
		else if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft))
		{
			_skipPage(-1);
		}
		else if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown))
		{
			_selectNextEntry(false);
		}
		else if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp))
		{
			_selectNextEntry(true);
		}
	}
		
	/**
	 * Accepts only ASCII letters, digits, space, '_' and '-' for typed answers.
	 */
	protected boolean _acceptableLetter(char letter)
	{
		if((letter >= 'a' && letter <= 'z') || (letter >= 'A' && letter <= 'Z') || (letter >= '0' && letter <= '9') || (letter == ' ') || letter == '_' || letter == '-')
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Records a vote. Online, the selected item's counter rises at once and the rows are
	 * refreshed, the vote is sent on a separate thread under the last played level's archive name,
	 * and ACH_CITIZEN is unlocked. In both modes a pending CommunityLevelDone action is cleared so
	 * later listings in this state do not ask again.
	 */
	protected void _thumbs(final boolean _bUp)
	{
		if(m_bOnlineBrowsing)
		{
			final LevelItem item = _getSelectedLevelItem();
			if(item != null)
			{
				if(_bUp)
					item.thumbUp(item.thumbUp() + 1);
				else
					item.thumbDown(item.thumbDown() + 1);
			}
			final String levelName = GameVars.LastCommunityPlayedLevelArchiveName();
			
			Runnable r = new Runnable() 
			{ 
				public void run() 
				{
					FileManager.Instance().thumbsPHPLevel(levelName, _bUp);
				}
		    };
				
			Thread voteThread = new Thread(r); 
			voteThread.start();
	
			AchievementManager.Instance().unlockAchievement("ACH_CITIZEN");
			_updateEntriesInfoAndVisibility();
		}
		
		if(m_action == eLoadAction.CommunityLevelDone)
		{
			m_action = eLoadAction.None;
		}
	}
	
	/**
	 * Null or empty: hide the hint and restore the backup if there is one. Otherwise restore the
	 * backup first so a new search starts from the full listing, back it up again, and keep items
	 * whose upper-cased file name contains a match for the upper-cased search compiled as a
	 * regular expression, which ignores ASCII letter case. The hint then pulses.
	 */
	protected void _filter(String _filterSearch)
	{
		if(_filterSearch == null || _filterSearch.length() == 0)
		{
			m_txtFiltering.visible = false;
			m_tweenManager.RemoveTweenable(m_txtFiltering);
			if(m_levelNamesBackupSearch != null)
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
		}
		else
		{
			String upperSearch = _filterSearch.toUpperCase();
			//----------------------------------------
			if(m_levelNamesBackupSearch != null && m_levelNamesBackupSearch.size() > 0)
			{
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
				m_levelNamesBackupSearch.clear();
			}
			//----------------------------------------
			// keep a backup of the listing and filter out the listed levels
			if(m_levelNames != null && m_levelNames.size() > 0)
			{
				m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
				m_levelNames.clear();
				
				Pattern p = Pattern.compile(upperSearch, Pattern.MULTILINE);
				Matcher m = null;
				for(LevelItem item : m_levelNamesBackupSearch)
				{
					m = p.matcher(item.LevelFileName().toUpperCase());
					if(m != null && m.find())
					{
						m_levelNames.add(item);
					}
				}
			}
			//----------------------------------------
			m_txtFiltering.visible = true;
			m_txtFiltering.alpha(1.0f);
			m_tweenManager.ToAlpha(m_txtFiltering, 0.2f, 1.0f, EaseType.EASE_INOUTSIN, 0.0f, LoopType.PingPong);
		}		
	}
	
	/**
	 * Reloads the listing for m_tabSelected: ShowAll runs the full online load again, other tabs
	 * refilter the current listing on a thread. An out-of-range tab does nothing.
	 */
	protected void _filterTab(boolean _reinitPage)
	{
		if(m_tabSelected >= 0 && m_tabSelected < TabsActions.length)
		{
			eTabAction action = TabsActions[m_tabSelected];
			// A tab change from the UI passes true. The view returns to page 1 slot 0 before the
			// loader thread rebuilds the listing, and the loader is told not to jump back to the
			// last played level.
			if(_reinitPage)
			{
				_resetPage();
				_selectEntry(0);
			}
			switch(action)
			{
			case TabAction_ShowAll:
				_loadOnlineThreaded(!_reinitPage);
				break;
			default:
				_loadOnlineTabThreaded(!_reinitPage);
				break;
			}
		}
	}

	
	/**
	 * Moves the selection one row. Up from slot 0 selects slot 4 and goes back a page (wrapping to
	 * the last), where short pages clamp it to their last row; with one page only the clamp runs.
	 * Down past slot 4 or onto a hidden row selects slot 0 of the next page, wrapping to page 1;
	 * with one page this returns to slot 0.
	 */
	protected void _selectNextEntry(boolean _bPrevious)
	{
		if(!m_bSomethingInBase)
			return;
		
		int nextEntry = m_menuEntrySelected + ( _bPrevious ? -1 : 1);
		if(nextEntry < 0)
		{
			if(m_numPage > 1)
			{
				_selectEntry(NumEntriesMaxPerPage-1);
				_skipPage(-1);
			}
			else
			{
				_selectEntry(NumEntriesMaxPerPage-1);
				_recomputeSelectEntryOnNewPage();
			}
		}
		else if(nextEntry >= NumEntriesMaxPerPage)
		{
			_selectEntry(0);
			_skipPage(1);
		}
		else if(m_menuEntries[nextEntry].visible())
		{
			_selectEntry(nextEntry);
		}
		else
		{
			_selectEntry(0);
			_skipPage(1);
		}
	}
	
	/**
	 * Returns to page 1 and refreshes rows, selection and page text, unless already there.
	 */
	protected void _resetPage()
	{
		if(m_idPage != 1)
		{
			m_idPage = 1;
			_updateEntriesInfoAndVisibility();
			_recomputeSelectEntryOnNewPage();
	        _updatePageInfo();
		}
	}
	
	/**
	 * Steps pages with wrap-around: from page 1 with -1 to the last page, past the last to page 1.
	 * Rows and selection refresh only when the page changes; the page text always does.
	 */
	protected void _skipPage(int stepPage)
	{
		if(!m_bSomethingInBase)
			return;
		
		int nextPageId = m_idPage + stepPage;
		if(nextPageId <= 0)
		{
			nextPageId = m_numPage;
		}
		else if(nextPageId > m_numPage)
		{
			nextPageId = 1; // pages are 1-based
		}
		if(nextPageId != m_idPage)
		{
			m_idPage = nextPageId;
			_updateEntriesInfoAndVisibility();
			_recomputeSelectEntryOnNewPage();
		}
        _updatePageInfo();
	}
	//----------------------------------------------------------------------------------
    //                              TEMPLATE CALLBACKS
    //----------------------------------------------------------------------------------
	@Override
	protected void _onThanks()
	{}
	
	//-- info key
	@Override
	protected void _onBuySelected()
	{
		// The buy key triggers the same share action.
		_onSharePressed();
	}
	
	//-- info key
	@Override
	protected void _onSharePressed()
	{
		// Online, the share key opens the report prompt; locally, with disk saves on, it submits
		// the selected level, first asking for a user name while the default one is set.
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			if(m_bOnlineBrowsing)
			{
				_triggerAsk(eAskStuffType.eAskStuffType_Report);
			}
			else if(MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
			{
				if(LoginManager.Instance().isDefaultUserName())
				{
					_triggerAsk(eAskStuffType.eAskStuffType_UserNameBeforeUpload);
				}
				else
				{
					_launchPackageThread();
				}
			}
		}
	}
	
	protected void _launchPackageThread()
	{
		if(m_bSomethingInBase && !m_bLoadingStuff ) // !m_bLoadingStuff prevent to launch the packaging twice
		{
			m_bLoadingStuff = true;
			Runnable r = new Runnable() 
			{ 
            public void run()  
                { 
            		_tweenLogoOn(); // tween on the logo
            		
            		//------------------------------
            		final int indexLevel = _getFirstIndexLevelOnPage() + m_menuEntrySelected;
            		if(indexLevel < m_levelNames.size())
        	        {
        	            String longName = m_levelNames.get(indexLevel).LevelFileName();
        	            GameVars.LastCommunityEditLevelFolderName(longName);
        	            // Drops the trailing '@' part, so Bay#42@user7 gives Bay#42 and then the
        	            // friendly name Bay; the folder name stored above keeps the full name.
        	            if(longName.contains("@"))
        	            {
        	                longName = longName.substring(0, longName.lastIndexOf('@'));
        	            }
                	
        	            final String friendlyName = _getLevelFriendlyName(longName);
                        
        	            //------------------------
        	            //------------------------
        	            boolean bNeedPlayValidation = true;
        	            final String cacheContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/@Packaging/"+longName+".dat", true);
        	            if(cacheContent != null)
        	            {
        	            	final String currentContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/"+longName+"/"+friendlyName+".xml", false);
        	            	if(cacheContent.equals(currentContent))
        	            	{
        	            		bNeedPlayValidation = false;
        	            	}
        	            }
        	            //------------------------
        	            //------------------------
        	            if(bNeedPlayValidation)
        	            {
        	            	m_onUploadLevelNeedToBePlayed.onCallback(this, null);
        	            	return;
        	            }
        	            //------------------------
        	            final String folderNameLocal = "/Community/MyWorkspace/"+longName;
        	            final String folderNamePackage = "/Community/MyWorkspace/@Packaging/"+friendlyName+"#"+GameVars.UserID()+"@"+LoginManager.Instance().currentUserName();
        	            //----------------
        	            // create the folder, copy the stuff inside, zip it, delete the folder and send the archive
        	            FileManager.Instance().createFolder(folderNamePackage);
        	            //---
        	            if(MACRO.ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL)
        	            	FileManager.Instance().copyFile(friendlyName+".xml", folderNameLocal, folderNamePackage, true);
        	            else
        	            	FileManager.Instance().copyFile(friendlyName+".xml", folderNameLocal, folderNamePackage, false);
        	            //---
        	            FileManager.Instance().zipFolder(folderNamePackage);
        	            // The upload below expects the zip as the folder name plus .btm.
        	            FileManager.Instance().deleteFolder(folderNamePackage);
        	            //---
        	            if(!FileManager.Instance().uploadFileToFTP(folderNamePackage+".btm"))
        	            {
        	            	m_onUploadFail.onCallback(this, null);
        	            	return;
        	            }
        	        }
            		//------------------------------
            		m_onUploadDone.onCallback(this, null);
                }
			};
	        m_threadLoader = new Thread(r); 
	        m_threadLoader.start();
		}
	}
	//-- key
	@Override
	protected void _onLoginPressed() 
	{ 
		// Opens the search prompt online or the new-level prompt locally; ignored while loading or
		// launching.
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			if(m_bOnlineBrowsing)
			{
				_triggerAsk(eAskStuffType.eAskStuffType_Search);
			}
			else
			{
				_triggerAsk(eAskStuffType.eAskStuffType_LevelName);
			}
		}
	}
	
	/**
	 * Queues a prompt for update to open; while one is queued and not yet opened, later requests
	 * are dropped.
	 */
	protected void _triggerAsk(eAskStuffType _type)
	{
		if(!m_bAskThingTriggered)
		{
			m_bAskThingTriggered = true;
			m_askedType = _type;
		}
	}
	
	//-- key
	@Override
	protected void _onReturnPressed() 
	{
		 // Returns straight to the community menu.
		 FlxG.state(new MenuCommunityState());
	}
	
	//-- key
	@Override
	protected void _onSelectPressed()
	{
		//--- launch the chosen level
		if(!m_bSomethingInBase)
			return;

		// Online, a level already on disk and up to date launches directly; otherwise it is
		// downloaded into Community/CommunityLevels on this thread first and launched only if the
		// download succeeds.
		if(m_bOnlineBrowsing)
		{
			final LevelItem selection = _getSelectedLevelItem();
			
			if(selection.upToDate() && m_levelSaveLocally.contains(selection))
			{
				_launchSelectedLevel();
			}
			else
			{
				if(FileManager.Instance().downloadFileFromURL(selection.LevelFileName(), "/Community/CommunityLevels"))
				{
					_launchSelectedLevel();
				}
			}
		}
		else
		{
			_launchSelectedLevel();
		}
	}
	
	//------------------------------------------
	protected String _getSelectedLevelName()
	{
        // File name of the selected level, or null when the index is past the listing.
        final int indexLevel = _getFirstIndexLevelOnPage();
        final int realIndex = indexLevel+m_menuEntrySelected;
		if(m_levelNames.size() > realIndex)
		{
			return m_levelNames.get(realIndex).LevelFileName();
		}
		return null;
	}
	
	protected LevelItem _getSelectedLevelItem()
	{
        // Selected listing item, or null when the index is past the listing or the lookup throws.
        final int indexLevel = _getFirstIndexLevelOnPage();
        final int realIndex = indexLevel+m_menuEntrySelected;
		if(m_levelNames.size() > realIndex)
		{
			try
			{
				return m_levelNames.get(realIndex);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return null;
	}
	
	
	protected void _launchSelectedLevel()
	{
		// Starts a 0.8 s fade to black whose listener loads the level; m_bLaunchingLevel blocks
		// navigation and repeat launches meanwhile.
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			m_bLaunchingLevel = true;
			FlxG.fade.start(Color.Black(), m_timeFade, m_fadeLevelSelectComplete, true, true);
		}
	}
	
	/**
	 * Adapter from the fade's listener interface to _fadeLevelSelectComplete.
	 */
	FlxFadeListener m_fadeLevelSelectComplete = new FlxFadeListener() { public void fadeComplete(Object _sender, Object _e) {_fadeLevelSelectComplete(_sender, _e);} };
	
	protected void _fadeLevelSelectComplete(Object sender, Object e)
	{
        final int indexLevel = _getFirstIndexLevelOnPage();
        final int realIndex = indexLevel+m_menuEntrySelected;
		if(m_levelNames.size() > realIndex)
		{
			final String name = m_levelNames.get(realIndex).LevelFileName();
			if(!m_bOnlineBrowsing)
			{
				GameVars.LastCommunityEditLevelFolderName(name);
				GameVars.LastCommunityEditLevelXmlName(name.substring(0, name.lastIndexOf('#')));
				FlxG.state(new PlayState(false, true,  GameVars.LastCommunityEditLevelXmlName(), "Community"));
			}
			else
			{
				GameVars.LastCommunityPlayedLevelArchiveName(name.substring(0,name.lastIndexOf('.')));
				GameVars.LastCommunityPlayedLevelXmlName(name.substring(0,name.lastIndexOf('#')));
				FlxG.state(new PlayState(true, false, GameVars.LastCommunityPlayedLevelXmlName(), "Community"));
			}
		}
	}
	
	// report a level -----------------------------------------------------
	public void _reportLevel(final LevelItem _level, String messageStr)
	{
        // Sends the message with the user id, user name and level file name through
        // reportLevelByMail; a null level is ignored.
        if(_level != null)
        {
        	FileManager.Instance().reportLevelByMail(GameVars.UserID(), LoginManager.Instance().currentUserName(), _level.LevelFileName(), messageStr);
        }
	}
	// enum FILEs -----------------------------------------------------------------
	enum eAskStuffType
	{
		/**
		 * Prompt kinds; update maps each to its question text and its Enter handling, and None
		 * means no prompt.
		 */
		eAskStuffType_None,
		eAskStuffType_LevelName,
		eAskStuffType_Search,
		eAskStuffType_RequirePlay,
		eAskStuffType_Report,
		eAskStuffType_LevelSubmitted,
		eAskStuffType_Rate,
		eAskStuffType_UserNameBeforeUpload,
	}
	
	/**
	 * Start actions passed through NextStartAction: SaveFinishedLevelContentDat writes the
	 * playtest copy on the local load, CommunityLevelDone records a finished level and asks for a
	 * rating online, and Upload serves as the deferred action.
	 */
	public enum eLoadAction { None, Upload, SaveFinishedLevelContentDat, CommunityLevelDone }
	
	enum eTabAction
	{
		TabAction_ShowAll,
		TabAction_ShowFeatured,
		TabAction_ShowTopRated,
		TabAction_ShowDL,
		TabAction_ShowMine,
	}
}
