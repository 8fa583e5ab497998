/*
 * Holds one game level: a fixed set of display and physics layers, the XML load and save of their
 * actors, the switch between edit, test and play modes, and the per-frame update. Loading goes
 * load() → unload() → _loadFromXmlDoc (bounds, then managers and switch observer only in test or
 * play, then actors into layers) → _loadEnd (find player and spawnpoint, create components, notify
 * listeners). Saving goes the other way through _buildLevelContentXmlString, which shifts actor
 * positions so the physics bounds start at 0,0. Level changes, restarts and menu returns only
 * raise flags, and update() acts on them after the frame's gameplay work. Leaving edit mode saves
 * and reloads the level, so play and test always start from the stored content.
 */
package SSS;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Behaviours.BTM.DoorBehaviour;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.BlocksSoundsManager;
import SSS.Managers.BTM.DialogManager;
import SSS.Managers.BTM.Particle.ParticleManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.SwitchObserver;
import SSS.Managers.FileManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup.SSSLayerType;
import SSS.States.BTM.LauncherState;
import SSS.States.BTM.LevelSelectionState;
import SSS.States.BTM.MenuMainState;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.States.BTM.PauseFakeState;
import SSS.Tween.TweenManager;
import SSS.UI.MenuEditor;
import SSS.Util.Debug;
import SSS.Util.InputManager;
import SSS.Util.Utility;
import SSS.editor.Editor;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class Level{
	/**
	 * Actors queued by removeActorFromLayer with _direct false; each remembers its layer through
	 * TmpDeleteLayer, and the next update removes and kills them all before anything else runs, so
	 * layer member lists are not changed while gameplay code walks them.
	 */
	protected ArrayList<Actor> m_actorsGarbage = new ArrayList<Actor>(30);
	/**
	 * Actors whose ground animation must be rebuilt at the next update; the GroundToBeRecomputed
	 * flag keeps each actor in the list at most once until that flush.
	 */
	protected ArrayList<Actor> m_toRecomputeGroundAnim = new ArrayList<Actor>(30);
	/**
	 * Name used as the save name and as the position key when looking up a neighbour in a level
	 * sequence; replaced by the name attribute on each load.
	 */
	String m_name = "tmp"; 
	/**
	 * Set by _destructManagers and cleared by _buildManagers; while it is set in a playable mode,
	 * update returns at once.
	 */
	boolean m_bManagerDestroyed = false;
	String m_group = null;
	/**
	 * Read by _handleInput to decide whether a guide button press may open the pause menu.
	 */
	protected boolean m_bGuidePauseAllowed = true;
	
	public String Name() {
		return m_name;
	}
	public String Group() {
		return m_group;
	}
	
	
	/**
	 * Test and play count as playable; edit and unknown do not. This decides whether the vignette
	 * is created, whether passive iso actors get their own layer and whether input drives the
	 * pause menu or the editor menu.
	 */
	public boolean PlayableMode(){
		if( (Mode() == eLevelMode.eLevelMode_Test)
		|| (Mode() ==  eLevelMode.eLevelMode_Play)
		){
			return true;
		}
		return false;
	}
	
	public void GuidePauseAllowed(boolean value){
		m_bGuidePauseAllowed = value;
	}
	
	public boolean GuidePauseAllowed(){
		return m_bGuidePauseAllowed;
	}
	
	/**
	 * Level bounds. The left-bottom corner holds the smallest x and the largest y, the right-top
	 * corner the largest x and the smallest y, so both getWidth and getHeight come out positive.
	 */
	Vector2 m_leftBottom = new Vector2( 0, 0); 
	Vector2 m_rightTop = new Vector2( Float.MAX_VALUE, Float.MIN_VALUE); 
	/**
	 * Offset that _writeLayer adds to every saved actor; set by _computeBBoxShifted and put back
	 * to zero by _reinitShift once the XML string is built.
	 */
	Vector2 m_bboxShift = Vector2.Zero();
	/**
	 * Shift used by the last save; _checkLoadSave adds it to the player position on entering test
	 * mode so the player keeps its place against the reloaded, shifted content.
	 */
	Vector2 m_bboxShiftOld = Vector2.Zero();
	/**
	 * Frame id of the last update; update overwrites it with the current FlxG.FrameId.
	 */
	int m_lastUpdateFrameId;
	boolean m_bAllowMaincharacterMove = true;
	boolean m_bAllowEnnemiesMove = true;

	
	public Vector2 LeftBottom(){
		return m_leftBottom;
	}
	public Vector2 RightTop(){
		return m_rightTop;
	}
	public float getWidth(){
		return m_rightTop.X - m_leftBottom.X;
	}
	/**
	 * Worked example: the empty level's bounds lby 0 and rty -64 give a height of 0 - (-64) = 64,
	 * and rtx 64 minus lbx 0 gives a width of 64.
	 */
	public float getHeight(){
		return m_leftBottom.Y - m_rightTop.Y;
	}	
	
	
	public boolean AllowMaincharacterMove(){
		return m_bAllowMaincharacterMove;
	}
	public void AllowMaincharacterMove(boolean value){
		m_bAllowMaincharacterMove = value;
	}
	
	
	public boolean AllowEnnemiesMove(){
		return m_bAllowEnnemiesMove;
	}
	/**
	 * Sends a freeze or unfreeze message, with the main player as second argument, to every
	 * non-null actor in the player layer; each actor's own handler decides whether it reacts.
	 */
	public void AllowEnnemiesMove(boolean value){
		m_bAllowEnnemiesMove = value;
		if( m_layerPlayer != null){
			Actor actor = null;
			Actor.eGenericMessage message = m_bAllowEnnemiesMove ? Actor.eGenericMessage.eGenericMessage_UnFreezeEnnemy : 
															   Actor.eGenericMessage.eGenericMessage_FreezeEnnemy;
			for( int i = 0; i < m_layerPlayer.members.size(); ++i){
				actor = (Actor)m_layerPlayer.members.get(i);
				if( actor != null ){
					actor.handleGenericMessage( message, m_player);
				}
			}
		}
	}
	
	
	
	/**
	 * Editor menu; while it is visible update runs it instead of the editor.
	 */
	MenuEditor m_menu;
	/**
	 * In-game pause menu; m_bPause copies its pause state after each toggle in _handleInput.
	 */
	PauseFakeState m_pauseMenu;
	boolean m_bAllowEdit = true;
	boolean m_bPause = false;
	/**
	 * This and the managers below are built by _loadLevelAttributes only in test or play mode and
	 * are null otherwise, so callers reaching them in edit mode get null.
	 */
	SwitchObserver m_switchObserver = null;
	DialogManager m_dialogManager = null;
	ParticleManager m_particlesManager = null;
	BlocksSoundsManager m_blocSoundManager = null;
	TweenManager m_tweenerManager = null;
	BlocManager m_blocManager = null;
	/**
	 * Request flags raised by save callbacks or deferred calls and consumed, one pass each, by the
	 * _check methods at the end of update.
	 */
	boolean m_bReturnToHubRequested = false;
	boolean m_bReturnToMainMenu = false;
	boolean m_bGoToThanks = false;
	boolean m_bLoadLevelInUniverseRequested = false;
	boolean m_bLoadLevelSequenceRequested = false;
	/**
	 * Direction for both the universe and the sequence requests: true steps forward, false steps
	 * back.
	 */
	boolean m_bNextLevel = true;
	String m_LoadLevelSequenceRequestedName;

	eLevelMode m_mode = eLevelMode.eLevelMode_Unknown;
	/**
	 * Listener lists are created on first add; the notify loops skip a list while it is still
	 * null.
	 */
	ArrayList<CallbackSimple> LevelJustLoaded = null;
	ArrayList<CallbackSimple> LevelBeingDestroy = null;
	ArrayList<CallbackSimple> LevelModeChanged = null;
	
	
	public boolean isEditMenuVisible(){ return m_menu.Visible(); }
	public boolean Pause(){ return m_bPause;}
	public SwitchObserver SwitchObserver(){ return m_switchObserver;}
	public DialogManager DialogManager(){ return m_dialogManager;}
	public ParticleManager ParticleManager(){ return m_particlesManager;}
	public BlocksSoundsManager BlocSoundManager(){ return m_blocSoundManager;}
	public TweenManager TweenManager(){ return m_tweenerManager;}
	public BlocManager BlocManager(){ return m_blocManager;}
	public eLevelMode Mode(){ return m_mode;}
	
	public void addLevelJustLoaded(CallbackSimple _callback){
		if( LevelJustLoaded == null){ LevelJustLoaded = new ArrayList<CallbackSimple>();}
		LevelJustLoaded.add( _callback);
	}
	public void addLevelBeingDestroy(CallbackSimple _callback){
		if( LevelBeingDestroy == null){ LevelBeingDestroy = new ArrayList<CallbackSimple>();}
		LevelBeingDestroy.add( _callback);
	}

	public void addLevelModeChanged(CallbackSimple _callback){
		if( LevelModeChanged == null){ LevelModeChanged = new ArrayList<CallbackSimple>();}
		LevelModeChanged.add( _callback);
	}



	
	/**
	 * Raised by restart() and turned into a RestartLevel message to the player behaviour at the
	 * end of the next update.
	 */
	boolean m_bRestart = false;
	
	Editor m_editor; 
	
	public Editor Editor(){
		return m_editor;
	}
	
	/**
	 * Main player; the constructor instances one, unload kills it, and _reinitPlayer takes the
	 * loaded one from the player layer by its Player material.
	 */
	Actor m_player = null;
	PlayerBehaviour m_playerBehaviour = null;
	/**
	 * Actors told about puzzle mode entry and exit; cleared on unload.
	 */
	protected ArrayList<Actor> m_puzzleOnOffListeners = new ArrayList<Actor>(30);
	/**
	 * Actors collided against the blocs every unpaused non-edit frame and tested by
	 * overlapActorWithEnnemies; destroyed on unload.
	 */
	protected SssGroup m_ennemiesToCollide = new SssGroup();
	
	
	public Actor MainPlayer(){
		return m_player;
	}
	public PlayerBehaviour MainPlayerBehaviour(){
		return m_playerBehaviour;
	}
	
	
	public void addPuzzleModeChangedListener(Actor _actor){
		m_puzzleOnOffListeners.add(_actor);
	}
	public void removePuzzleModeChangedListener(Actor _actor){
		m_puzzleOnOffListeners.remove(_actor);
	}

	public SssGroup Ennemies(){
		return m_ennemiesToCollide;
	}

	public void addEnnemyToCollide(Actor _actor){
		m_ennemiesToCollide.add(_actor);
	}
	public void removeEnnemyToCollide(Actor _actor){
		m_ennemiesToCollide.remove(_actor);
	}

	
	boolean m_bPuzzleMode = false;
	public boolean PuzzleMode(){ return m_bPuzzleMode; }
	public void PuzzleMode(boolean value){ _changePuzzleMode(value); }
	/**
	 * Acts only when the value really changes. Listeners get the enter or leave message before the
	 * looped bloc sounds are muted or unmuted; the bloc sound manager exists only in test or play
	 * mode.
	 */
	protected void _changePuzzleMode(boolean _newValue){
		if( _newValue != m_bPuzzleMode){
			m_bPuzzleMode = _newValue;
 			if( m_bPuzzleMode){
				for( int i = 0; i < m_puzzleOnOffListeners.size(); ++i){
					m_puzzleOnOffListeners.get(i).handleGenericMessage( Actor.eGenericMessage.eGenericMessage_PuzzleModeEnter, null);
				}
 				m_blocSoundManager.muteLoopedSounds(true);
			}else{
				for( int i = 0; i < m_puzzleOnOffListeners.size(); ++i){
					m_puzzleOnOffListeners.get(i).handleGenericMessage( Actor.eGenericMessage.eGenericMessage_PuzzleModeLeave, null);
				}
				m_blocSoundManager.muteLoopedSounds(false);
			}
		}
	}
	/**
	 * While true, the first update's _checkTracks starts the music when m_soundSpawnerCount is
	 * zero, then clears the flag so it runs once.
	 */
	boolean m_bCheckTracks = true;
	int m_soundSpawnerCount = 0;
	/**
	 * Clears m_bCheckTracks, so _checkTracks will not start the tracks.
	 */
	public void incrementSoundSpawnerCount(){
		m_bCheckTracks = false;
	}
	
	 
	
	
	/**
	 * Also holds every actor added to the physics or player layers (see addActorToLayer), so
	 * removals go through _realRemoveActorFromLayer to keep both lists in step.
	 */
	SssGroup m_layerActiveIsoDisplay; 
	/**
	 * In playable modes, actors flagged PassiveIso are put here instead of in the layer they were
	 * loaded into.
	 */
	SssGroup m_layerPassiveIsoDisplay;
	SssGroup m_layersTiledBackground;
	/**
	 * Two background and two foreground layers, created by _buildLayers; their list index is the
	 * id attribute written in the saved XML.
	 */
	ArrayList<SssGroup> m_layersBackground;
	SssGroup m_layerPhysics;
	SssGroup m_layerPieceProjection = null;
	SssGroup m_layerBlocDelimiter = null;
	SssGroup m_layerPostProcess = null;
	SssGroup m_layerPlayer;
	ArrayList<SssGroup> m_layersForeground;
	SssGroup m_layerPortal;
	SssGroup m_layerParticleEffects;
	SssGroup m_layerVignettage;
	/**
	 * Vignette sprite, created again by LoadLevel on each load in a playable mode.
	 */
	FlxSprite m_vignettage = null;
	SssGroup m_layerHud;		
	
	public SssGroup LayerIso(){ return m_layerActiveIsoDisplay;}
	public SssGroup LayerPassiveIso(){ return m_layerPassiveIsoDisplay;}
	public SssGroup LayersTiledBackground(){ return m_layersTiledBackground;}
	public ArrayList<SssGroup> LayerBackGround(){ return m_layersBackground;}
	public SssGroup LayerPhysics(){ return m_layerPhysics;}
	public SssGroup LayerPieceProjection(){ return m_layerPieceProjection;}
	public SssGroup LayerBlocDelimiter(){ return m_layerBlocDelimiter;}
	public SssGroup LayerPostProcess(){ return m_layerPostProcess;}
	public SssGroup LayerPlayer(){ return m_layerPlayer;}
	public ArrayList<SssGroup> LayerForeGround(){ return m_layersForeground;}
	public SssGroup LayerPortal(){ return m_layerPortal;}
	public SssGroup LayerParticleEffects(){ return m_layerParticleEffects;}
	public SssGroup LayerVignettage(){ return m_layerVignettage;}
	public SssGroup LayerHud(){ return m_layerHud;}
	
	

	
	/**
	 * Spawnpoint actor, found in the player layer by the friendly name spawn_player.
	 */
	Actor m_playerSpawnpoint = null;
	/**
	 * Both spawn getters fall back to 0 when no spawnpoint is set.
	 */
	public float PlayerSpawnX(){ return (m_playerSpawnpoint != null) ? m_playerSpawnpoint.getCenterX() : 0.0f; }
	public float PlayerSpawnY(){ return (m_playerSpawnpoint != null) ? m_playerSpawnpoint.getCenterY() : 0.0f; }
	/**
	 * A different existing spawnpoint is taken out of the player layer at once rather than
	 * deferred, and killed, before the new actor is stored; passing the current spawnpoint again
	 * does nothing.
	 */
	public void setPlayerSpawnPoint(Actor _actor){
		if( (m_playerSpawnpoint == null) || ( m_playerSpawnpoint.equals(_actor) == false) ){
			if( m_playerSpawnpoint != null){
				removeActorFromLayer(m_layerPlayer, m_playerSpawnpoint, true);
				m_playerSpawnpoint.kill();
				m_playerSpawnpoint = null;
				m_playerSpawnpoint = _actor;
			}else {
				m_playerSpawnpoint = _actor;
			}
		}
	}
	
	
	
	
	/**
	 * Layers must exist before the editor and menus are built and before registerLayer adds them
	 * to the state. The player is instanced from the editor library with non-edit components and
	 * put in the player layer, then the level-loaded hook places it and the editor is synced to
	 * the starting mode.
	 */
	public Level( PlayState _state, eLevelMode _mode){
		FlxG.DoFollowAvailable(true);
		m_bManagerDestroyed = false;
		_setMode( _mode, false);
		_buildLayers();

		m_editor = new Editor( this);
		m_editor.initDefaultLevel();
		
		m_menu = new MenuEditor( this);

		
		m_pauseMenu = new PauseFakeState(_state, null);
		m_pauseMenu.create();
		
		registerLayer( _state);
		
		m_player = m_editor.instanciateActor( "player", this);
		m_player.createComponents(  this, false );
		m_playerBehaviour  = (PlayerBehaviour) m_player.getBehaviour(  "player");
		addActorToLayer( LayerPlayer(), m_player);

		_levelJustLoaded(null, null);
		_syncEditorDependingMode();
		
		// Stored one frame ahead of the current frame id; the first update overwrites it.
		m_lastUpdateFrameId = FlxG.FrameId + 1;
	}
	
	
	public boolean hasLevelsSequence(String _sequenceName){
		return m_editor.hasLevelsSequence(_sequenceName);
	}
	public ArrayList<String> getLevelsSequences(){
		return m_editor.getLevelsSequences();
	}
	
	public void allowEdit(boolean _bAllowEdit){
		m_bAllowEdit = _bAllowEdit;
	}
	public boolean allowEdit(){
		return m_bAllowEdit;
	}
	
	
	
	/**
	 * Records the sequence in GameVars before loading, so later sequence steps know which sequence
	 * is running; the level is loaded with no group.
	 */
	public void launchFirstLevelInSequence( String _sequenceName){
		String name = m_editor.getFirstLevelInSequence(_sequenceName);
		GameVars.LevelSequence( _sequenceName);
		loadLevel( name, null); 
	}
	/**
	 * Leaves edit mode and unloads before loading, then enters edit mode, forced, in the local
	 * editor game mode and play mode otherwise; placing the player and hiding the menu come last
	 * so they act on the final mode's content.
	 */
	public void loadLevel( String name, String group ){
		m_group = group;
		m_editor.leaveEditMode();
		unload();
		LoadLevel(name, false);
		if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
			enterEditMode( true);
		}else{
			enterPlayMode( false);
		}
        _placePlayerAtSpawnpoint();
		m_menu.Visible( false);		
	}
	
	/**
	 * Runs from update. The flag is cleared first so a failed lookup is not retried each frame;
	 * getLevelNextToLevel gets !m_bNextLevel, true when stepping back, and a null result leaves
	 * the current level running.
	 */
	protected void _checkLaunchNextLevelInSequence(){
		if(m_bLoadLevelSequenceRequested){
			m_bLoadLevelSequenceRequested = false;
			if( hasLevelsSequence( m_LoadLevelSequenceRequestedName)){
				String name = m_editor.getLevelNextToLevel( m_name, m_LoadLevelSequenceRequestedName, !m_bNextLevel);
				if( name != null){
					m_editor.leaveEditMode();
					unload();
					LoadLevel(name, false);
					enterPlayMode(false);
					_placePlayerAtSpawnpoint();
					m_menu.Visible( false);		
				}
			}
		}
	}
	
	
	protected void _checkRestartLevel(){
		if( m_bRestart){
			m_bRestart = false;
			m_playerBehaviour.handleGenericMessage( Actor.eGenericMessage.eGenericMessage_RestartLevel, null);
		}
	}
	
	/**
	 * In the local editor and online content game modes nothing is saved and the callback runs at
	 * once; otherwise the callback is handed to saveGameDataThreaded. Either way it only raises
	 * m_bReturnToHubRequested, and the state switch happens in a later update.
	 */
	public void returnToLevelHub(){
		if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
			m_returnToLevelHubAutoSaveComplete.onCallback( this, null);
		}else if(GameVars.GameMode() == GameMode.GameMode_OnlineContent){
			m_returnToLevelHubAutoSaveComplete.onCallback( this, null);
		}else{
			SaveManager.Instance().saveGameDataThreaded( m_returnToLevelHubAutoSaveComplete);
		}
	}
	
	/**
	 * In the main game mode _save false skips the save; the other game modes never save here.
	 */
	public void returnToMainMenu( boolean _save ){
		if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
			_returnToMainMenuAutoSaveComplete( null, null);
		}else if(GameVars.GameMode() == GameMode.GameMode_OnlineContent){
			_returnToMainMenuAutoSaveComplete( null, null);
		}else {
			if( _save ){
				SaveManager.Instance().saveGameDataThreaded( m_returnToMainMenuAutoSaveComplete);
			}else{
				_returnToMainMenuAutoSaveComplete( null, null);
			}
		}
	}
	
	/**
	 * Saves game data first; the callback only raises m_bGoToThanks for the next update to act on.
	 */
	public void goToThanksLevel(){
		SaveManager.Instance().saveGameDataThreaded( m_goToThanksFadeComplete);
	}
	
	/**
	 * Callbacks are held in fields so the same instance is handed to the save manager on every
	 * request.
	 */
	CallbackSimple m_returnToLevelHubAutoSaveComplete = new CallbackSimple(){ public void onCallback(Object _sender, Object _args){ _returnToLevelHubAutoSaveComplete( _sender,  _args);}};
	protected void _returnToLevelHubAutoSaveComplete(Object sender, Object e){
		m_bReturnToHubRequested = true;
	}
	
	CallbackSimple m_returnToMainMenuAutoSaveComplete = new CallbackSimple(){ public void onCallback(Object _sender, Object _args){ _returnToMainMenuAutoSaveComplete( _sender,  _args);}};
	CallbackSimple m_goToThanksFadeComplete = new CallbackSimple(){ public void onCallback(Object _sender, Object _args){ _goToThanksFadeComplete( _sender,  _args);}};
	protected void _goToThanksFadeComplete(Object sender, Object e){
		m_bGoToThanks = true;
	}
	protected void _returnToMainMenuAutoSaveComplete(Object sender, Object e){
		m_bReturnToMainMenu = true;
	}
	
	/**
	 * Consumes the flag and replaces the current state with a PlayState for the THANKS level of
	 * the Specials group.
	 */
	protected void _checkGoToThanksLevel(){
		if( m_bGoToThanks){
			m_bGoToThanks = false;
			FlxG.state( new PlayState( true, false, "THANKS", "Specials") );
		}
	}
	
	/**
	 * Consumes the flag; the local editor and online content game modes return to online level
	 * browsing with a different first argument, the main game to the main menu.
	 */
	protected void _checkReturnToMainMenu(){
		if( m_bReturnToMainMenu){
			m_bReturnToMainMenu = false;
			if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
				FlxG.state( new OnlineLevelBrowsingState( false, true ) );
			}else if(GameVars.GameMode() == GameMode.GameMode_OnlineContent){
				FlxG.state( new OnlineLevelBrowsingState( true, true ) );
			}else {
				FlxG.state( new MenuMainState( true ) );
			}
		}
	}
	
	/**
	 * Consumes the flag; the main game returns to level selection, passing the current level name.
	 */
	protected void _checkReturnToLevelHub(){
		if( m_bReturnToHubRequested ){
			m_bReturnToHubRequested = false;
			if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
				FlxG.state( new OnlineLevelBrowsingState( false, true ) );
			}else if(GameVars.GameMode() == GameMode.GameMode_OnlineContent){
				FlxG.state( new OnlineLevelBrowsingState( true, true ) );
			}else{
				FlxG.state( new LevelSelectionState( true, null, Name() ) );
			}
		}
	}
	
	/**
	 * Called when load throws; switches to the main menu state whatever the game mode.
	 */
	protected void _returnToSafeState(){
		if( GameVars.GameMode()==GameMode.GameMode_Main){
			FlxG.state( new MenuMainState( true ) );
		}else{
			FlxG.state( new MenuMainState( true ) );
		}
	}
	
	/**
	 * The player behaviour performs the actual move; this only forwards the deferred request as a
	 * next or previous message.
	 */
	protected void _checkLaunchNextLevelInUniverse(){
		if(m_bLoadLevelInUniverseRequested){
			m_bLoadLevelInUniverseRequested = false;
			if( m_bNextLevel){
				m_playerBehaviour.handleGenericMessage( Actor.eGenericMessage.eGenericMessage_GoToNextLevelInUniverse, null);
			}else{
				m_playerBehaviour.handleGenericMessage( Actor.eGenericMessage.eGenericMessage_GoToPreviousLevelInUniverse, null);
			}
		}
	}
	/**
	 * Deferred requests share m_bNextLevel, so the last call before an update sets the direction
	 * for both kinds. Example: launchNextLevelInSequenceDeferred then
	 * launchPreviousLevelInUniverseDeferred leaves it false, and the sequence step, checked first
	 * in update, also goes back.
	 */
	public void launchNextLevelInUniverseDeferred(){
		m_bLoadLevelInUniverseRequested = true;
		m_bNextLevel = true;
	}

	public void launchPreviousLevelInUniverseDeferred(){
		m_bLoadLevelInUniverseRequested = true;
		m_bNextLevel = false;
	}

	public void launchNextLevelInSequenceDeferred( String _sequenceName){
		m_bLoadLevelSequenceRequested = true;
		m_bNextLevel = true;
		m_LoadLevelSequenceRequestedName = _sequenceName;
	}

	public void launchPreviousLevelInSequenceDeferred( String _sequenceName){
		m_bLoadLevelSequenceRequested = true;
		m_bNextLevel = false;
		m_LoadLevelSequenceRequestedName = _sequenceName;
	}

	
	
	/**
	 * Each flagged actor has its flag cleared; a passive iso actor is first moved to the physics
	 * and active iso layers so its animation is built there. Uses m_blocManager, which exists only
	 * in playable modes.
	 */
	protected void _flushRecomputeGroundAnimList(){
		if( m_toRecomputeGroundAnim.size() > 0){
			for( Actor actor : m_toRecomputeGroundAnim){
				if( actor.hasFlag(  Actor.eSpecialFlag.eSpecialFlag_GroundToBeRecomputed )){
					actor.removeFlag(  Actor.eSpecialFlag.eSpecialFlag_GroundToBeRecomputed );
					//here we must move the actor to the layer iso active, then build the anim. 
					if( actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_PassiveIso)){
						_transferIsoPassiveActorToIsoActive( actor);
					}
					m_blocManager.computeAutoAnimForActor( actor);
				}
			}
			m_toRecomputeGroundAnim.clear(); 
		}
	}
	
	/**
	 * The flag check keeps an actor from being queued twice before the next flush.
	 */
	public void addToRecomputeGroundAnimActor( Actor _actor){
		if( _actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_GroundToBeRecomputed) == false){
			_actor.addFlag( Actor.eSpecialFlag.eSpecialFlag_GroundToBeRecomputed);
			m_toRecomputeGroundAnim.add( _actor);
		}
	}
	
	/**
	 * Removes each queued actor from the layer recorded when it was queued, and from the active
	 * iso layer for physics or player layers, then kills it.
	 */
	protected void _tmpFlushToDeleteList(){
		if( m_actorsGarbage.size() > 0){
			for( Actor actor : m_actorsGarbage){
				_realRemoveActorFromLayer( actor.TmpDeleteLayer() , actor);
				actor.kill();
			}
			m_actorsGarbage.clear(); 
		}
	}
	
	protected void _addActorToGarbage( Actor _actor, SssGroup _layer){
		_actor.TmpDeleteLayer( _layer );
		m_actorsGarbage.add( _actor); 
	}
	/**
	 * Drops the managers once; the layers and player are left as they are.
	 */
	public void destroy(){
		if( !m_bManagerDestroyed){
			_destructManagers();
		}
	}
	
	
	
	
	
	/**
	 * On a real change, stores the new mode, then runs _checkLoadSave for the old and new modes,
	 * so a reload already sees the new mode, and finally calls each mode-changed listener with
	 * this level as sender.
	 */
	protected void _setMode( eLevelMode _mode, boolean _bCheckAutoSave){
		_bCheckAutoSave = true;
		if( m_mode != _mode){
			eLevelMode oldMode = m_mode;
			m_mode = _mode;
			if( _bCheckAutoSave){
				_checkLoadSave( oldMode, m_mode);
			}
			if( LevelModeChanged != null){
				for( int i = 0; i < LevelModeChanged.size(); ++i){
					LevelModeChanged.get(i).onCallback( this, null);
				}
			}	
		}
	}

	//call this return a shift to apply and call _reinitShift before leaving edit mode.
	protected void _computeBBoxShifted(){
		// Example: physics blocs giving bounds left-bottom (32,160) and right-top (96,96) yield a
		// shift of (-32,-160), after which the bounds read (0,0) and (64,-64), the same form as
		// the empty level.
		_computeLayerBBox(m_layerPhysics, true); //based on blocs
		
		//shift the block so min become 0,0
		m_bboxShift.X = -m_leftBottom.X;
		m_bboxShift.Y = -m_leftBottom.Y;
		
		m_leftBottom.X += m_bboxShift.X;
		m_leftBottom.Y += m_bboxShift.Y;
		m_rightTop.X += m_bboxShift.X;
		m_rightTop.Y += m_bboxShift.Y;
}
	
	
	
	/**
	 * Keeps the used shift in m_bboxShiftOld for _checkLoadSave and starts a new zero vector for
	 * the next save.
	 */
	protected void _reinitShift(){
		m_bboxShiftOld = m_bboxShift;
		m_bboxShift =  Vector2.Zero();
	}
		
	/**
	 * With _bInitMinMax both corners are first set to the first member's position, so only this
	 * layer's actors decide the bounds; an empty layer leaves the bounds unchanged. Members are
	 * cast to Actor.
	 */
	protected void _computeLayerBBox( FlxGroup _layer, boolean _bInitMinMax ){
		Actor actor = null;
		if( _layer.members.size() > 0){
			//init min max
			if( _bInitMinMax ){
				actor = (Actor)_layer.members.get(0);
				m_leftBottom.X = m_rightTop.X = actor.x;
				m_leftBottom.Y = m_rightTop.Y = actor.y;
			}
			_updateMinMax( (Actor)_layer.members.get(0));
			for( int i=0; i < _layer.members.size(); ++i){
				actor = (Actor)_layer.members.get(i);
				_updateMinMax( actor);
			}
		}
	}
	
	/**
	 * Widens the right edge to x + width and the top to y, since smaller y is higher, and the
	 * left-bottom y to y + height. Example: bounds (0,32)-(32,0) and an actor at (32,0) sized
	 * 32x32 give farEdge 64, so the right edge becomes 64 and the bounds (0,32)-(64,0).
	 */
	protected void _updateMinMax(Actor _actor){
		float farEdge = _actor.x + _actor.width;
		if( m_rightTop.X < farEdge ){
			m_rightTop.X = farEdge;
		}else if( m_leftBottom.X > _actor.x){
			m_leftBottom.X = _actor.x;
		}
		farEdge = _actor.y + _actor.height;
		if( m_rightTop.Y > _actor.y ){
			m_rightTop.Y = _actor.y;
		}else if( m_leftBottom.Y < farEdge){
			m_leftBottom.Y = farEdge;
		}
	}
	

	/**
	 * Edit to play or test saves under m_name and reloads in the new mode; in test the player
	 * keeps its position plus the saved shift, while in play _reinitPlayer moves it to the
	 * spawnpoint. Play or test to edit reloads and puts the new player object at the old position.
	 * The position is read before the reload replaces m_player; other transitions do nothing.
	 */
	protected void _checkLoadSave(eLevelMode _oldMode, eLevelMode _newMode){
		float savex = 0.0f;
		float savey = 0.0f;
		boolean bRestorePos = false;
		
		if( m_player != null ){
			savex = m_player.x;
			savey = m_player.y;
			bRestorePos = true;
		}
		if( (_oldMode == eLevelMode.eLevelMode_Edit) && ((_newMode ==  eLevelMode.eLevelMode_Play) || (_newMode == eLevelMode.eLevelMode_Test))){
			SaveLevel( m_name);
			LoadLevel( m_name, false);
			
			if( bRestorePos && (_newMode == eLevelMode.eLevelMode_Test)){
				m_player.x = savex + m_bboxShiftOld.X;
				m_player.y = savey + m_bboxShiftOld.Y;
			}
		}else if( (_newMode == eLevelMode.eLevelMode_Edit) && ((_oldMode ==  eLevelMode.eLevelMode_Play)|| (_oldMode == eLevelMode.eLevelMode_Test))){
			LoadLevel( m_name, true);
			if( bRestorePos){
				m_player.x = savex;
				m_player.y = savey;
			}
		}
	}
	
	/**
	 * Only edit mode calls into the editor; the other modes need no sync.
	 */
	protected void _syncEditorDependingMode(){
		switch( m_mode ){
			case eLevelMode_Edit: 
				m_editor.enterEditMode();
				break;
			case eLevelMode_Play:
			case eLevelMode_Test:
			case eLevelMode_Unknown:
			default:
		}
	}
	
	
	/**
	 * Ground is recomputed over the physics layer with the editor cursor actor passed alongside.
	 */
	public void recomputeGround(){
		BlocManager.RecomputeGround(m_layerPhysics, m_editor.getActorCursor());
	}
	
	/**
	 * The editor leaves edit mode before the mode change triggers the save and reload; the cursor
	 * is hidden even when already in play mode.
	 */
	public void enterPlayMode( boolean _bCheckAutoSave){
		if( m_mode != eLevelMode.eLevelMode_Play){
			m_editor.leaveEditMode();
			_setMode( eLevelMode.eLevelMode_Play, _bCheckAutoSave);
		}
		m_editor.hideCursorActor();
	}
	
	public void enterTestMode(){
		if( m_mode != eLevelMode.eLevelMode_Test){
			m_editor.leaveEditMode();
			_setMode( eLevelMode.eLevelMode_Test, true );
		}
		m_editor.hideCursorActor();
	}
	
	public void enterEditMode(){
		enterEditMode( false /*_bForced*/ );
	}
	
	/**
	 * _bForced re-enters the editor even when already in edit mode, which loadLevel needs after
	 * loading new content.
	 */
	protected void enterEditMode( boolean _bForced ){
		if( (m_mode != eLevelMode.eLevelMode_Edit) || ( _bForced)){
			m_editor.enterEditMode(); 
			_setMode( eLevelMode.eLevelMode_Edit, true );
		} 
		MusicManager.Instance().playTracks(null,null, 0.f, true);
	}
	
	/**
	 * Reads the editor's static edit state rather than m_mode.
	 */
	public boolean inEditMode(){
		return m_editor != null ? Editor.EditMode() : false;
	}
	
	/**
	 * Online content mode returns before touching m_name; otherwise the level is renamed to _name
	 * and saved under it.
	 */
	public void SaveLevel( String _name){
		if( GameVars.GameMode() == GameMode.GameMode_OnlineContent ){
			return; //no save in that case
		}else{
			m_name = _name;
			save( _name);
		}
	}
	
	
	/**
	 * After loading, a playable level gets a black vignette fixed to the screen, centred and
	 * scaled to the screen width plus 8 pixels: a 256-wide sprite on a 320-wide screen gets scale
	 * 328 / 256 = 1.28125. The editor is told about the load last.
	 */
	public void LoadLevel( String _loadName, boolean _enterEditModeBeforeLoading){
		load( _loadName); 
		
		if( PlayableMode()){
			m_vignettage = m_editor.instanciateSprite( "vignettage");
			m_vignettage.color(  Color.Black());
			m_vignettage.scrollFactor = Vector2.Zero();
			m_vignettage.UseRounding( false);
			m_vignettage.x = FlxG.width * 0.5f - m_vignettage.width * 0.5f;
			m_vignettage.y = FlxG.height * 0.5f - m_vignettage.height * 0.5f;
			m_vignettage.scale( (FlxG.width+8) / m_vignettage.width);
			LayerVignettage().add(m_vignettage);
			m_pauseMenu.updatePauseScreenTitle();
		}
		m_editor.onLevelLoaded();
		
		
	}
	
	/**
	 * Tints the tiled background, physics, background, passive iso, foreground and player layers,
	 * leaving the main player untouched; active iso actors also sit in the physics or player
	 * layers, so they are tinted there.
	 */
	public void colorizeForBlocMode(Color _color){
		colorizeForBlocMode(m_layersTiledBackground, _color, null);
		colorizeForBlocMode(m_layerPhysics, _color, null);
		for( FlxGroup layer: m_layersBackground){
			colorizeForBlocMode(layer, _color, null);
		}
		colorizeForBlocMode(m_layerPassiveIsoDisplay, _color, null);
		for( FlxGroup layer: m_layersForeground){
			colorizeForBlocMode(layer, _color, null);
		}
		colorizeForBlocMode(m_layerPlayer, _color, m_player);
	}
	/**
	 * A null exception tints every non-null actor in the layer.
	 */
	public void colorizeForBlocMode(FlxGroup _layer, Color _color, Actor _exceptionOrNil){
		Actor actor = null;
		for( int i=0; i < _layer.members.size(); ++i){
			actor = (Actor)_layer.members.get(i);
			if( (actor != null) &&  ((_exceptionOrNil == null) || (!actor.equals(_exceptionOrNil)) )){
				actor.color( _color);
			}
		}
	}
	
	
	/**
	 * The call order fixes two background and two foreground layers, whose list indices 0 and 1
	 * match the ids in saved XML; draw order is set separately by registerLayer.
	 */
	protected void _buildLayers(){
		m_layersBackground = new ArrayList<SssGroup>();
		m_layersForeground = new ArrayList<SssGroup>();
		_addLayer( SSSLayerType.SSSLayerType_TiledBackground);
		_addLayer( SSSLayerType.SSSLayerType_Background);
		_addLayer( SSSLayerType.SSSLayerType_Background);
		_addLayer( SSSLayerType.SSSLayerType_Portal);
		_addLayer( SSSLayerType.SSSLayerType_PieceProjection);
		_addLayer( SSSLayerType.SSSLayerType_BlocDelimiter);
		_addLayer( SSSLayerType.SSSLayerType_Physics);
		_addLayer( SSSLayerType.SSSLayerType_Player);
		_addLayer( SSSLayerType.SSSLayerType_PassiveIsoRendering);
		_addLayer( SSSLayerType.SSSLayerType_ActiveIsoRendering);
		_addLayer( SSSLayerType.SSSLayerType_Foreground);
		_addLayer( SSSLayerType.SSSLayerType_Foreground);
		_addLayer( SSSLayerType.SSSLayerType_ParticleEffects);
		_addLayer( SSSLayerType.SSSLayerType_PostProcess);
		_addLayer( SSSLayerType.SSSLayerType_Vignettage);
		_addLayer( SSSLayerType.SSSLayerType_Hud );
	}
	
	/**
	 * Single layers keep the first group made for their type and drop later ones. Portal, post
	 * process, vignette and HUD get a zero scroll factor so they stay fixed on screen; the tiled
	 * background field is replaced on every call.
	 */
	protected void _addLayer( SSSLayerType _layerType){
		SssGroup layer = new SssGroup();
		layer.LayerType( _layerType);
		switch(_layerType){
			case SSSLayerType_Portal: 
				if( m_layerPortal == null){
					m_layerPortal = layer;
					m_layerPortal.scrollFactor = Vector2.Zero();
				}else{
					layer = null;
				}
				break;
			case SSSLayerType_Player: 
				if( m_layerPlayer == null){
					m_layerPlayer = layer;
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_Background:
				m_layersBackground.add(layer);
				break;
			case SSSLayerType_Foreground:
				m_layersForeground.add(layer);
				break;
			case SSSLayerType_PieceProjection: 
				if( m_layerPieceProjection == null){
					m_layerPieceProjection = layer;
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_BlocDelimiter: 
				if( m_layerBlocDelimiter == null){
					m_layerBlocDelimiter = layer;
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_PassiveIsoRendering: 
				if( m_layerPassiveIsoDisplay == null){
					m_layerPassiveIsoDisplay = layer;
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_ActiveIsoRendering: 
				if( m_layerActiveIsoDisplay == null){
					m_layerActiveIsoDisplay = layer;
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_Physics:
				if( m_layerPhysics == null){
					m_layerPhysics = layer;
                }else{
					layer = null;
				}
				break;

			case SSSLayerType_ParticleEffects: 
				if( m_layerParticleEffects == null){
					m_layerParticleEffects = layer;
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_PostProcess: 
				if( m_layerPostProcess == null){
					m_layerPostProcess = layer;
					m_layerPostProcess.scrollFactor = Vector2.Zero();
                }else{
					layer = null;
				}
				break;

			case SSSLayerType_Vignettage: 
				if( m_layerVignettage == null){
					m_layerVignettage = layer;
					m_layerVignettage.scrollFactor = Vector2.Zero();
                }else{
					layer = null;
				}
				break;

				
			case SSSLayerType_Hud:
				if( m_layerHud == null){
					m_layerHud = layer;
					m_layerHud.scrollFactor = Vector2.Zero();
                }else{
					layer = null;
				}
				break;
			case SSSLayerType_TiledBackground:
				m_layersTiledBackground = layer;
				break;
			default:
				layer = null;
				break;
		}
	}
	
	
	
	/**
	 * Instances through the resources library, while instanciateSprite goes through the editor.
	 */
	public Actor instanciateActor( String _friendly){
		return ResourcesLibrary.Instance().InstanciateActor(_friendly, this);
	}

	public FlxSprite instanciateSprite( String _friendly){
		return m_editor.instanciateSprite(_friendly);
	}

	
	/**
	 * Adds groups to the state in draw order, from tiled background up to HUD; the physics, player
	 * and piece projection layers are not added, and physics and player actors are drawn through
	 * the active iso layer. Editor, pause menu and editor menu register last, so they sit above
	 * the level.
	 */
	public void registerLayer( FlxState _ownerState){
		_ownerState.add(m_layersTiledBackground);
		_ownerState.add(m_layersBackground.get(0));
		_ownerState.add(m_layersBackground.get(1));
		_ownerState.add(m_layerPortal);
		_ownerState.add(m_layerActiveIsoDisplay);
		_ownerState.add(m_layerPassiveIsoDisplay);
		for( FlxGroup layer: m_layersForeground ){
			_ownerState.add(layer);
		}
		_ownerState.add(m_layerBlocDelimiter);
		_ownerState.add(m_layerParticleEffects);
		
		//UI buttons & visual aids for interractive element
		_ownerState.add(m_layerPostProcess);
		_ownerState.add(m_layerVignettage);
		_ownerState.add(m_layerHud);
		
		m_editor.registerLayer( _ownerState);
		m_pauseMenu.registerLayer();
		m_menu.registerLayer( _ownerState);
	}
	
	
	
	/**
	 * Deferred deletions and ground rebuilds are flushed first so the frame sees a settled layer
	 * set; the editor menu takes priority over the editor; collisions and managers run only when
	 * not paused and not editing; deferred requests are handled last, so any reload or state
	 * switch happens after the frame's work.
	 */
	public void update(){
		if( m_bManagerDestroyed && PlayableMode()){
			return;
		}
		m_lastUpdateFrameId = FlxG.FrameId;
		_tmpFlushToDeleteList();
		_flushRecomputeGroundAnimList();
		_handleInput();
		
		if( m_menu.Visible() ){
			m_menu.update();
		}else if( m_mode == eLevelMode.eLevelMode_Edit){
			m_editor.update();
		}
		
		if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
			m_menu.checkShortcuts();
		}
		
		m_pauseMenu.update();
		
		
		if( (m_bPause == false) && (m_mode != eLevelMode.eLevelMode_Edit)) {
			m_player.checkCollisions();
			if( m_playerBehaviour.DebugGrabMove() == false ){
				m_blocManager.collideFast( m_player);
			}
			if( m_ennemiesToCollide.members.size() > 0){
				for( int ennemyIndex = 0; ennemyIndex < m_ennemiesToCollide.members.size(); ++ennemyIndex){
					m_blocManager.collideFast( (Actor)m_ennemiesToCollide.members.get(ennemyIndex) );
				}
			}
			m_dialogManager.update();
			m_blocManager.update();
			m_particlesManager.update();
			m_tweenerManager.update();
			m_blocSoundManager.update();
		}
		
		_checkLaunchNextLevelInSequence();
		_checkRestartLevel();
		_checkGoToThanksLevel();
		_checkLaunchNextLevelInUniverse();
		_checkReturnToLevelHub();
		_checkReturnToMainMenu();
		_checkTracks();
	}
	
	
	/**
	 * Music starts only when no sound spawner has been counted; the flag is cleared either way.
	 */
	protected void _checkTracks(){
		if( m_bCheckTracks){
			if( m_soundSpawnerCount == 0){
				MusicManager.Instance().playTracks(null, null, 1.0f, false);
			}
			m_bCheckTracks = false;
		}
	}
	
	
	/**
	 * In playable modes Back toggles the editor menu when editing is allowed, and the pause menu
	 * toggles on Start, a guide press when allowed, A while paused, lost focus while running, or a
	 * left click when mouse pause is enabled and the menu is hidden; camera follow is off while
	 * paused. Otherwise Start or Back toggles the editor menu.
	 */
	protected void _handleInput(){
		if( PlayableMode()){
			if( allowEdit() && InputManager.IsNewButtonPress(Buttons.Back)){
				m_menu.Visible( !m_menu.Visible());
			}
			if( ( InputManager.IsNewButtonPress(Buttons.Start)) 
					|| (   !m_bPause && InputManager.IsNewGuidePress() && GuidePauseAllowed() 			) 
					|| (  m_bPause && InputManager.IsNewButtonPress(Buttons.A) 			)
					|| ( !m_bPause && FlxG.justLostFocus())
                    || (MACRO.ALLOW_MOUSE_PAUSE && InputManager.IsLeftMouseButtonPress() && !m_menu.Visible())
			){
				m_pauseMenu.togglePause();
				m_bPause = m_pauseMenu.Pause();
				FlxG.DoFollowAvailable( !m_pauseMenu.Pause() );
			}
		}else if( InputManager.IsNewButtonPress(Buttons.Start) ||  InputManager.IsNewButtonPress(Buttons.Back)){
			m_menu.Visible( !m_menu.Visible());
		}
	}
	
	
	
	protected void _levelJustLoaded(Object sender, Object e){
		_placePlayerAtSpawnpoint();
		_setupFollowAndBounce();
	}
	
	protected void _setupFollowAndBounce(){
	}

	/**
	 * Only in play mode with a spawnpoint. Bottoms are aligned: a spawnpoint at (64,128) of height
	 * 32, a player of height 24 and offset x 8 gives the player (68,136).
	 */
	protected void _placePlayerAtSpawnpoint(){
		if( (m_playerSpawnpoint != null) && (m_mode == eLevelMode.eLevelMode_Play)){
			m_player.x = m_playerSpawnpoint.x +  m_player.offset.X * 0.5f;
			m_player.y = m_playerSpawnpoint.y + m_playerSpawnpoint.height - m_player.height;
		}
	}
	
	
	protected void _levelBeingDestroy(Object sender, Object e){
		FlxG.follow( null, 0 );
	}

	
	/**
	 * Destroys every layer's contents, drops managers and switch observer, kills the player and
	 * clears the spawnpoint and listeners; the layer groups stay in their fields and remain
	 * registered with the state.
	 */
	public void unload(){
		for( FlxGroup layer: m_layersBackground){
			_destroyLayer(layer);
		}
		for( FlxGroup layer: m_layersForeground){
			_destroyLayer(layer);
		}
		_destroyLayer(m_layersTiledBackground);
		_destroyLayer(m_layerPhysics);
		_destroyLayer(m_layerPlayer);
		_destroyLayer(m_layerPortal);
		_destroyLayer(m_layerPassiveIsoDisplay);
		_destroyLayer(m_layerActiveIsoDisplay);
		_destroyLayer(m_layerBlocDelimiter);
		_destroyLayer(m_layerPieceProjection);
		_destroyLayer(m_layerParticleEffects);
		_destroyLayer(m_layerPostProcess);
		_destroyLayer(m_layerVignettage);
		_destroyLayer(m_layerHud);
		
		_destructManagers();
		_destructSwitchObserver();

		if( m_player != null){
			m_player.kill();
			m_player = null;
			m_playerBehaviour = null;
		}
		m_playerSpawnpoint = null;
		m_puzzleOnOffListeners.clear();
		m_ennemiesToCollide.destroy();
	}
	
	/**
	 * Loads the built-in empty level, then switches to edit mode.
	 */
	public void newLevel(){
		_loadDefaultLevel();
		enterEditMode();
	}
	
	/**
	 * The active iso layer is not listed because its actors are created through the physics and
	 * player layers. Doors are set up only for play, which needs the switch observer that
	 * _buildSwitchObserver creates only in playable modes.
	 */
	protected void _initLayers( boolean _bEdit){
		_initLayer( m_layersTiledBackground, _bEdit);
		for( FlxGroup layer: m_layersBackground){
			_initLayer(layer, _bEdit);
		}
		for( FlxGroup layer: m_layersForeground){
			_initLayer(layer, _bEdit);
		}
		_initLayer(m_layerPhysics, _bEdit);
		_initLayer(m_layerPassiveIsoDisplay, _bEdit);
		_initLayer(m_layerPlayer, _bEdit);
		
		if( !_bEdit){
			_initDoors();
		}
		
	}
	
	protected void _initLayer( FlxGroup _layer, boolean _bEdit){
		for( int i=0; i < _layer.members.size(); ++i){
			Actor actor = (Actor)_layer.members.get(i);
			actor.createComponents( this, _bEdit);
		}
	}

	protected void _destroyLayer(FlxGroup _layer){
		_layer.destroy();
	}
	
	
	/**
	 * Only the background, physics, player and foreground layers are written; ids restart at 0 for
	 * each layer kind, so the second background is id 1.
	 */
	protected String _buildLevelContentXmlString(){
		_computeBBoxShifted();//bound are shifted so the physic blocs start from 0,0 with left bottom
		//shifting things here can prevent use of pointer when they are linked to actor in layes (beahviours). 
		int id= 0;
		String res = "";
		
		StringWriter stringWriter = new StringWriter();
		stringWriter.append(  String.format( "<Level name=\"%1$s\" lbx=\"%2$s\" lby=\"%3$s\" rtx=\"%4$s\" rty=\"%5$s\">\n",
													_xmlAttribute(m_name),
													Float.toString(m_leftBottom.X),
													Float.toString(m_leftBottom.Y),
													Float.toString(m_rightTop.X),
													Float.toString(m_rightTop.Y) )
		);
		//background layers
		id = 0;
		for( SssGroup layer: m_layersBackground){
			_writeLayer( stringWriter, layer, id);
			++id;
		}
		id = 0;
		_writeLayer( stringWriter, m_layerPhysics, id);
		id = 0;
		_writeLayer( stringWriter, m_layerPlayer, id);
		id = 0;
		for( SssGroup layer: m_layersForeground){
			_writeLayer( stringWriter, layer, id);
			++id;
		}
		
		stringWriter.append( "</Level>\n");
		res = stringWriter.toString();
		_reinitShift();
		return res;
	}
	
	/// the text written as an XML attribute value, read back the same
	static String _xmlAttribute( String _text){
		return _text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
	
	/**
	 * The layer type is written as the enum name, which _loadLayers reads back with valueOf. The
	 * editor cursor is skipped and every other actor is moved in place by m_bboxShift before its
	 * index position is written. An actor with overrides gets a nested element listing, per
	 * behaviour, only editable parameters whose value differs from the library actor's; string
	 * values are escaped.
	 */
	protected void _writeLayer( StringWriter _stringWriter, SssGroup _layer, int _id){
		_stringWriter.append(  String.format( "<Layer type=\"%1$s\" id=\"%2$s\">\n",
									_layer.LayerType(),
									_id
		));
		Actor actor = null;
		Actor cursor = m_editor != null ? m_editor.getActorCursor() : null; 
		for( int i=0; i < _layer.members.size(); ++i){
			actor = (Actor)_layer.members.get(i);
			if( (actor != null) && (!actor.equals( cursor))){
				actor.x += m_bboxShift.X;
				actor.y += m_bboxShift.Y;
				if( actor.HasBehavioursParamsOverride()){
					_stringWriter.append(  String.format( "\t<Actor x=\"%1$s\" y=\"%2$s\" friendly=\"%3$s\">\n",
							actor.IndexPosX(),
							actor.IndexPosY(),
							actor.FriendlyName()));
					Actor referenceActor = m_editor.getLibraryActor( actor.FriendlyName());
					for( Behaviour b : actor.Behaviours() ){
						if( b.HasParamOverride() ){
							_stringWriter.append(  String.format( "\t\t<ParamsOverride id=\"%1$s\">\n", b.Id() ));
							Behaviour referenceBehaviour = referenceActor.getBehaviour(b.Id());
							if( b.IntParamsDictionary() != null ){ //can be null if unhandled behaviour
								for (Map.Entry<String, BehaviourParameter<Integer>> intParam : b.IntParamsDictionary().entrySet() ){
									BehaviourParameter<Integer> param = intParam.getValue();
									if( (param.isEditable() ) && (referenceBehaviour.getIntParameter( intParam.getKey() ) != param.getValue() ) ){
										_stringWriter.append(  String.format( "\t\t\t<Param id=\"%1$s\" type=\"int\" value=\"%2$s\"/>\n", intParam.getKey(), Integer.toString(intParam.getValue().getValue() )));
									}
								}
							}
							if( b.FloatParamsDictionary() != null ){ //can be null if unhandled behaviour
								for (Map.Entry<String, BehaviourParameter<Float>> floatParam : b.FloatParamsDictionary().entrySet() ){
									BehaviourParameter<Float> param = floatParam.getValue();
									if( (param.isEditable() ) && (referenceBehaviour.getFloatParameter( floatParam.getKey() ) != param.getValue() ) ){
										_stringWriter.append(  String.format( "\t\t\t<Param id=\"%1$s\" type=\"float\" value=\"%2$s\"/>\n", floatParam.getKey(), Float.toString(floatParam.getValue().getValue() )));
									}
								}
							}
							if( b.StringParamsDictionary() != null ){ //can be null if unhandled behaviour
								for (Map.Entry<String, BehaviourParameter<String>> stringParam : b.StringParamsDictionary().entrySet() ){
									BehaviourParameter<String> param = stringParam.getValue();
									if( (param.isEditable() ) && (!referenceBehaviour.getStringParameter( stringParam.getKey() ).equals(param.getValue()) ) ){
										_stringWriter.append(  String.format( "\t\t\t<Param id=\"%1$s\" type=\"string\" value=\"%2$s\"/>\n", stringParam.getKey(), _xmlAttribute(stringParam.getValue().getValue()) ));
									}
								}
							}
							_stringWriter.append(  "\t\t</ParamsOverride>\n");
						}
					}
					_stringWriter.append(  "\t</Actor>\n");
				}else{
					_stringWriter.append(  String.format( "\t<Actor x=\"%1$s\" y=\"%2$s\" friendly=\"%3$s\"/>\n",
						actor.IndexPosX(),
						actor.IndexPosY(),
						actor.FriendlyName()));
				}
			}
		}
		_stringWriter.append(  "</Layer>\n");
	}
	
	/**
	 * m_player is null after unload, so the search runs until both the first Player-material actor
	 * and the first spawn_player actor are found or the layer ends. In edit mode the player's
	 * components are created here with edit off.
	 */
	protected void _reinitPlayer(){
		Actor actor = null;
		for( int i=0; (m_player == null || m_playerSpawnpoint == null) && ( i < m_layerPlayer.members.size()); ++i){
			actor = (Actor)m_layerPlayer.members.get(i);
			if( (m_player == null) && (actor.Material() == Actor.eActorMaterial.eActorMaterial_Player)){
				m_player = actor;
				if( m_mode == eLevelMode.eLevelMode_Edit ){
					m_player.createComponents( this, false);
				}
				m_playerBehaviour  = (PlayerBehaviour) m_player.getBehaviour(  "player");
			}else if(( m_playerSpawnpoint == null) && ( actor.FriendlyName().equals("spawn_player"))){
				setPlayerSpawnPoint( actor);
			}
		}
		_placePlayerAtSpawnpoint();
		_setupFollowAndBounce();
	}
	
	/**
	 * The whole string is parsed through the content manager before any level state is touched.
	 */
	protected void _loadFromXmlString( String _xmlContent){
		 Document doc = FlxG.Content().CreateXDocument( _xmlContent);
		 _loadFromXmlDoc( doc);
	}
	
	/**
	 * Bounds and managers are set up before any actor is instanced.
	 */
	protected void _loadFromXmlDoc( Document _doc){
		_loadLevelAttributes( _doc);
		_loadLayers( _doc);
	}
	
	/**
	 * Managers and switch observer are rebuilt for the current mode on each load: created in test
	 * or play, dropped otherwise.
	 */
	protected void _loadLevelAttributes( Document _doc){
		Element elemLevel =  _doc.getDocumentElement(); 
		m_name = elemLevel.getAttribute(  "name");
		m_leftBottom.X = Float.parseFloat( elemLevel.getAttribute( "lbx"));
		m_leftBottom.Y = Float.parseFloat( elemLevel.getAttribute( "lby"));
		m_rightTop.X = Float.parseFloat( elemLevel.getAttribute( "rtx"));
		m_rightTop.Y = Float.parseFloat( elemLevel.getAttribute( "rty"));
		_buildManagers();
		_buildSwitchObserver();
	}
	
	/**
	 * Each Layer element chooses its target by type and, for background and foreground, by id,
	 * which must be 0 or 1. Actor x and y are index positions set through IndexPosX and IndexPosY,
	 * and child nodes trigger override loading before the actor is added to the layer.
	 */
	protected void _loadLayers( Document _doc){
		Element elemLevel =  _doc.getDocumentElement();
		Element elemLayer = null;
		NodeList elemLayerNodeList = elemLevel.getElementsByTagName(  "Layer");
		for( int elemLayerId=0; elemLayerId < elemLayerNodeList.getLength(); ++elemLayerId ){
			elemLayer = (Element)elemLayerNodeList.item(elemLayerId);
			String type = elemLayer.getAttribute(  "type"); 
			SSSLayerType layerType = SSSLayerType.valueOf( type);
			int id= Integer.parseInt(elemLayer.getAttribute(  "id"));
			Actor actor = null;
			SssGroup layer =  null;
			switch( layerType){
				case SSSLayerType_Player: layer = m_layerPlayer;
					break;
				case SSSLayerType_Background:
					layer = m_layersBackground.get(id);
					break;
				case SSSLayerType_Foreground:
					layer = m_layersForeground.get(id);
					break;
				case SSSLayerType_Physics: layer = m_layerPhysics;
					break;
				default: 
					break;
			}
			Element elemActor = null;
			NodeList elemActorNodeList = elemLayer.getElementsByTagName(  "Actor");
			for( int elemActorId=0; elemActorId < elemActorNodeList.getLength(); ++elemActorId ){
				elemActor = (Element)elemActorNodeList.item(elemActorId);
				String friendly = elemActor.getAttribute( "friendly");
				int x =  Integer.parseInt(elemActor.getAttribute( "x"));
				int y = Integer.parseInt(elemActor.getAttribute( "y"));
				actor = m_editor.instanciateActor( friendly, this);
				actor.IndexPosX(x);
				actor.IndexPosY(y);
				if( elemActor.hasChildNodes() ){
					_loadParamsOverrides( elemActor, actor );
				}
				addActorToLayer( layer, actor);
			}
		}
	}
	

	/**
	 * For each ParamsOverride the behaviour is found by its id, every Param is applied with its
	 * raw type and value strings, and onLoadParamOverrideDone is called once for that behaviour.
	 */
	protected void _loadParamsOverrides( Element _elemActor, Actor _actor ){
		Element elemParamsOverride = null;
		NodeList elemParamsOverrideNodeList = _elemActor.getElementsByTagName(  "ParamsOverride");
		for( int elemParamsOverrideId=0; elemParamsOverrideId < elemParamsOverrideNodeList.getLength(); ++elemParamsOverrideId ){
			elemParamsOverride = (Element)elemParamsOverrideNodeList.item(elemParamsOverrideId);
			String id = elemParamsOverride.getAttribute(  "id"); 
			Behaviour behaviour = _actor.getBehaviour( id); 
			Element elemParam = null;
			NodeList elemParamNodeList = elemParamsOverride.getElementsByTagName( "Param"); 
			for( int elemParamId=0; elemParamId < elemParamNodeList.getLength(); ++elemParamId ){
				elemParam= (Element)elemParamNodeList.item(elemParamId);
				String idParam = elemParam.getAttribute( "id");
				String typeParam = elemParam.getAttribute( "type");
				String valueParam = elemParam.getAttribute( "value");
				behaviour.overrideParameter( idParam , typeParam, valueParam );
			}
			behaviour.onLoadParamOverrideDone();
		}
	}
	
	/**
	 * Fresh manager instances are made on each load in test or play mode.
	 */
	protected void _buildManagers(){
		if( (m_mode != eLevelMode.eLevelMode_Test) && (m_mode !=  eLevelMode.eLevelMode_Play)){
			_destructManagers();
		}else{
			m_tweenerManager = new TweenManager();	
			m_blocManager = new BlocManager( this);
			m_dialogManager = new DialogManager( this);
			m_particlesManager = new ParticleManager(this);
			m_blocSoundManager = new BlocksSoundsManager(this);
			m_bManagerDestroyed = false;
		}
	}
	
	/**
	 * Only the bloc sound manager gets an explicit destroy; the others are just dropped.
	 */
	protected void _destructManagers(){
		m_blocManager = null;
		m_dialogManager = null;
		m_particlesManager = null;
		if( m_blocSoundManager != null){
			m_blocSoundManager.destroy();
		}
		m_blocSoundManager = null;
		m_bManagerDestroyed = true;
	}
	protected void _buildSwitchObserver(){
		if( (m_mode != eLevelMode.eLevelMode_Test) && (m_mode !=  eLevelMode.eLevelMode_Play)){
			_destructSwitchObserver();
		}else{
			m_switchObserver = new SwitchObserver( this);
		}
	}
	
	protected void _destructSwitchObserver(){
		m_switchObserver = null;
	}

	
	
	
	/**
	 * The source depends on the game mode: the local editor reads its workspace file or in-memory
	 * edit content; online content reads the level entry from its .btm archive; a matching
	 * in-memory edit is used once and then cleared; else the content path or the content loader.
	 * If no branch yields a document nothing changes; an exception asserts and goes to the main
	 * menu. Only a loaded document unloads the old level.
	 */
	public void load( String _loadName){
		boolean bLoaded = false;
		String filename = "sss/level/" + _loadName;
		Document doc = null;
		try{
			if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
				if( MACRO.ALLOW_SAVE_LEVEL_ON_DISK){
					filename =  "/Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" +  GameVars.LastCommunityEditLevelXmlName();
					doc = XDocument.Instance().loadDocument( filename + ".xml");
				}else{
					doc = XDocument.Parse( GameVars.LastLevelFakeEditContent() );
				}
			}else if(GameVars.GameMode() == GameMode.GameMode_OnlineContent){
				String archiveFilename = "/Community/CommunityLevels/" + GameVars.LastCommunityPlayedLevelArchiveName();
				filename = GameVars.LastCommunityPlayedLevelXmlName();//file is taken from the zip
				ByteArrayInputStream bis = 
					FileManager.Instance().getZipArchiveStreamItem(archiveFilename + ".btm", filename + ".xml", filename + ".xml.dat" ); 
				doc = XDocument.Instance().loadDocument( bis);
				bis.close();
				
			}else if( !MACRO.ALLOW_SAVE_LEVEL_ON_DISK && (GameVars.LastLevelFakeEdit() != null && _loadName.equals( GameVars.LastLevelFakeEdit() ) && GameVars.LastLevelFakeEditContent() != null)){
				doc = XDocument.Parse( GameVars.LastLevelFakeEditContent() );
				GameVars.LastLevelFakeEdit( null );
				GameVars.LastLevelFakeEditContent( null );
			}else if( LauncherState.AllowEdit()){
				doc = XDocument.Instance().loadDocument(  Utility.GetContentPath( Utility.eContentPath.eContentPath_Level) + _loadName + ".xml");	
			}else if( !GameVars.UserEditAllowed()){
				doc = FlxG.Content().LoadXDocument( filename);
			}
		}catch( Exception e){ 
			Debug.Assert(false, e.getMessage());
			doc = null;
			_returnToSafeState();
		}
		if( doc != null){
			unload();
			_loadFromXmlDoc(doc);
			bLoaded = true;
		}
		if( bLoaded){
			_loadEnd();
		}
	}
	
	
	
	
	/**
	 * Player and spawnpoint are found before components are created, and listeners are notified
	 * last, once all actors are ready.
	 */
	protected void _loadEnd(){
		_reinitPlayer();
		if( PlayableMode()){
			_initLayers(false /*_bEdit*/);
		}else{
			_initLayers(true /*_bEdit*/);
		}
		if( PlayableMode()){
			m_layerActiveIsoDisplay.SpecialSortRendering(true);
		}else{
			m_layerActiveIsoDisplay.SpecialSortRendering(true);
		}
		_notifyLevelJustLoaded();
		
	}
	
	/**
	 * Needs the switch observer, so it works only in test or play mode.
	 */
	public void addDoor(DoorBehaviour _door){
		m_switchObserver.addDoor(_door);
	}
	
	protected void _initDoors(){
		m_switchObserver.initializeDoorsAndSwitches();
	}
	
	protected void _loadDefaultLevel(){
		unload();
		_loadFromXmlString( EmptyLevel);
		_loadEnd();
	}
	
	/**
	 * Minimal level named tmp, bounds (0,0)-(64,-64), with one player actor at index (0,3) and no
	 * spawnpoint, so _placePlayerAtSpawnpoint leaves the player where it is.
	 */
	static String EmptyLevel = "<Level name=\"tmp\" lbx=\"0\" lby=\"0\" rtx=\"64\" rty=\"-64\"><Layer type=\"SSSLayerType_Player\" id=\"0\"><Actor x=\"0\" y=\"3\" friendly=\"player\"/></Layer></Level>";
	/**
	 * Same content with a [n] name placeholder, which resetContent replaces.
	 */
	static String EmptyLevelFlaged = "<Level name=\"[n]\" lbx=\"0\" lby=\"0\" rtx=\"64\" rty=\"-64\"><Layer type=\"SSSLayerType_Player\" id=\"0\"><Actor x=\"0\" y=\"3\" friendly=\"player\"/></Layer></Level>";
	

	
	/**
	 * The XML is built, and actors shifted, before the destination is chosen; online content mode
	 * returns without writing. When disk saving is disabled the content is kept in GameVars for
	 * load to use once; otherwise it goes to the workspace file or the content path as UTF-8. An
	 * IOException is only printed.
	 */
	public void save( String _saveName){
	if( m_mode == eLevelMode.eLevelMode_Edit) {
			m_editor.hideCursorActor();
		}
	String content = _buildLevelContentXmlString();
	String filename = null;	
		if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
			filename = "/Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" +  GameVars.LastCommunityEditLevelXmlName() + ".xml";
		}else if(GameVars.GameMode() == GameMode.GameMode_OnlineContent){
			return; //no save in that case
		}else{
			filename = Utility.GetContentPath( Utility.eContentPath.eContentPath_Level) + _saveName + ".xml";
		}
		
		try {
			if( !MACRO.ALLOW_SAVE_LEVEL_ON_DISK){
				GameVars.LastLevelFakeEdit(_saveName);
				GameVars.LastLevelFakeEditContent(content);
			}else if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
				FileManager.Instance().writeTextFileContent(filename, false, content);
			}else{
				try (FileOutputStream fos = new FileOutputStream( filename );
					OutputStreamWriter out = new OutputStreamWriter(fos,  "UTF-8")) {
					out.write( content);
				}
			}
		} catch (IOException e) { e.printStackTrace(); }
		
		if( m_mode == eLevelMode.eLevelMode_Edit) {
			m_editor.showCursorActor();
		}

		
	}
	
	/**
	 * Listeners run in registration order with this level as sender.
	 */
	protected void _notifyLevelJustLoaded(){
		if( LevelJustLoaded  != null){
			for( int i = 0; i < LevelJustLoaded.size(); ++i){
				LevelJustLoaded.get(i).onCallback(this, null);
			}
		}
	}
	protected void _notifyLevelBeingDestroyed(){
		if( LevelBeingDestroy  != null){
			for( int i = 0; i < LevelBeingDestroy.size(); ++i){
				LevelBeingDestroy.get(i).onCallback(this, null);
			}
		}
	}
		


	public void overlapActorWithEnnemies( Actor _actor, Behaviour _callbackBehaviour, int _callbackId){
		Utility.SssU_overlap(m_ennemiesToCollide, _actor, _callbackBehaviour, _callbackId);
	}
	
	
	/**
	 * Example: a PassiveIso actor added to the physics layer in play mode goes only into the
	 * passive iso layer; in edit mode it goes into physics and active iso like any other physics
	 * actor.
	 */
	public void addActorToLayer(SssGroup _layer, Actor _actor){
		boolean bIsoPassive = _actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_PassiveIso); 
		if( bIsoPassive &&  PlayableMode() ){ 
			m_layerPassiveIsoDisplay.add(_actor); 
		}else{
			_layer.add(_actor);
			if( (_layer.LayerType() == SSSLayerType.SSSLayerType_Physics) || (_layer.LayerType() == SSSLayerType.SSSLayerType_Player) ){
				m_layerActiveIsoDisplay.add(_actor);
			}
		}
	}

	/**
	 * The flag is cleared before re-adding, or addActorToLayer would put the actor back into the
	 * passive layer.
	 */
	protected void _transferIsoPassiveActorToIsoActive( Actor _actor){
		if( _actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_PassiveIso) ){
			m_layerPassiveIsoDisplay.members.remove( _actor);
			_actor.removeFlag( Actor.eSpecialFlag.eSpecialFlag_PassiveIso );
			addActorToLayer( m_layerPhysics, _actor);
		}
	}
	

	
	/**
	 * With _direct false the removal waits for the next update's flush.
	 */
	public void removeActorFromLayer(  SssGroup _layer, Actor _actor, boolean _direct){
		if( _direct == false){
			_addActorToGarbage( _actor, _layer);
		}else{
			_realRemoveActorFromLayer(_layer, _actor);
		}
	}
	/**
	 * Keeps the active iso layer in step with the physics and player layers.
	 */
	public void _realRemoveActorFromLayer(  SssGroup _layer, Actor _actor){
		_layer.members.remove(_actor);
		if( (_layer.LayerType() == SSSLayerType.SSSLayerType_Physics) || (_layer.LayerType() == SSSLayerType.SSSLayerType_Player) ){
			m_layerActiveIsoDisplay.members.remove(_actor);
		}
	}
	
	/**
	 * Adds to the physics layer only, not the active iso layer, then creates the actor's
	 * components for play.
	 */
	public void materializeActorsInBlocManager( Actor _actor ){
		m_layerPhysics.add(_actor);
		_actor.createComponents(this, false /*_bEdit*/);				
	}
	public void materializeActorsInBlocManager( Actor [] _actors, boolean _bAddToBlocManager ){
		for(int i = 0; i < _actors.length; ++i){
			materializeActorsInBlocManager(_actors[i]);
		}
	}

	/**
	 * Deferred: the restart message is sent at the end of the next update.
	 */
	public void restart(){
		m_bRestart = true;
	}
	
	
	/**
	 * The removal waits for the next update's flush, but the actor is killed at once.
	 */
	public void removeActorsToPhysic( Actor _actor){
		removeActorFromLayer( m_layerPhysics, _actor, false);
		_actor.kill();
	}
	
	
	
	public void sortIsoLayer( SssGroup _delimiterLayer){
		
	}
	
	/**
	 * The empty level is named after the editor's level in the local editor game mode and tmp
	 * otherwise, then loaded in place of the current content.
	 */
	public void resetContent(){
		String currentName = "tmp";
		if(GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor){
			currentName =  GameVars.LastCommunityEditLevelXmlName();
		}
		String content = EmptyLevelFlaged.replace("[n]", currentName);
		unload();
		_loadFromXmlString( content);
		_loadEnd();
	}

	
	
	/**
	 * Level modes; test and play are the playable ones, and unknown is only the state before the
	 * constructor sets a mode.
	 */
	public static enum eLevelMode{
		eLevelMode_Unknown, 
		eLevelMode_Edit,
		eLevelMode_Test,
	    eLevelMode_Play
	}
	


}
