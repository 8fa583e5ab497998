/*
 * Holds the game's global settings and player state as static fields, each read through a getter
 * and written through a same-named setter overload, so every value is shared by the whole process.
 * A few getters derive their answer instead of returning a field: GameCommunityMode and
 * CheatCanFly look at the current game mode, and both cheat getters also honour MACRO.DEBUG. The
 * player capability values (puzzle, lines, max drillable material id) have backup copies guarded
 * by a one-shot flag, so BackUpPlayerProperties must run before RestorePlayerProperties does
 * anything. ResetPlayerGameVars returns those values to their defaults. The TileStep setter keeps
 * a cached reciprocal in step with the stored value.
 */
package SSS.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector4;

import precompiler.MACRO;

public class GameVars {




    // level
    //  Gameplay
    protected static String _LastCommunityEditLevelFolderName = null;
    public static String LastCommunityEditLevelFolderName ()  { return _LastCommunityEditLevelFolderName; }
    public static void LastCommunityEditLevelFolderName (String value) { _LastCommunityEditLevelFolderName = value; }
    
    protected static String _LastCommunityEditLevelXmlName = null;
    public static String LastCommunityEditLevelXmlName ()  { return _LastCommunityEditLevelXmlName; }
    public static void LastCommunityEditLevelXmlName (String value) { _LastCommunityEditLevelXmlName = value; }
    
    protected static String _LastCommunityPlayedLevelXmlName = null;
    public static String LastCommunityPlayedLevelXmlName ()  { return _LastCommunityPlayedLevelXmlName; }
    public static void LastCommunityPlayedLevelXmlName (String value) { _LastCommunityPlayedLevelXmlName = value; }
    
    protected static String _LastCommunityPlayedLevelArchiveName = null;
    public static String LastCommunityPlayedLevelArchiveName ()  { return _LastCommunityPlayedLevelArchiveName; }
    public static void LastCommunityPlayedLevelArchiveName (String value) { _LastCommunityPlayedLevelArchiveName = value; }
    
    
    
    
    
    protected static String _DefaultUserID = "00000000-0000-0000-0000-000000000000";
    public static String DefaultUserID ()  { return _DefaultUserID; }
    public static void DefaultUserID (String value) { _DefaultUserID = value; }
    
    protected static String _UserID = "00000000-0000-0000-0000-000000000000";
    public static String UserID ()  { return _UserID; }
    public static void UserID (String value) { _UserID = value; }
    
    protected static GameMode _GameMode = GameMode.GameMode_Unknown;
    public static GameMode GameMode ()  { return _GameMode; }
    public static void GameMode (GameMode value) { _GameMode = value; }
    /**
     * True only for the local level editor and online content modes; every other mode, including
     * GameMode_Unknown, gives false.
     */
    public static boolean GameCommunityMode() {
        if ((_GameMode == GameMode.GameMode_LocalLevelEditor) || (_GameMode == GameMode.GameMode_OnlineContent))
            return true;
        return false;
    }

   protected static String _LastLevelFakeEdit = null;
    public static String LastLevelFakeEdit ()  { return _LastLevelFakeEdit; }
    public static void LastLevelFakeEdit (String value) { _LastLevelFakeEdit = value; }
    
    protected static String _LastLevelFakeEditContent = null;
    public static String LastLevelFakeEditContent ()  { return _LastLevelFakeEditContent; }
    public static void LastLevelFakeEditContent (String value) { _LastLevelFakeEditContent = value; }
   
    protected static boolean _UserEditAllowed = false;
    public static boolean UserEditAllowed ()  { return _UserEditAllowed; }
    public static void UserEditAllowed (boolean value) { _UserEditAllowed = value; }    
    
    /**
     * Stored as an int rather than a flag; ResetPlayerGameVars sets it back to 0.
     */
    protected static int _CheatedSave = 0;
    public static int CheatedSave ()  { return _CheatedSave; }
    public static void CheatedSave (int value) { _CheatedSave = value; }

    
    protected static boolean _CheatCanFly = false;
    public static boolean CheatCanFly ()  
    { 
        // Online content mode always gives false, even with the flag set. Otherwise any one of the
        // flag, a debug build or the local editor mode is enough. For example, in the editor with
        // the flag false it still returns true.
        if ( _GameMode != GameMode.GameMode_OnlineContent && (_CheatCanFly || MACRO.DEBUG || _GameMode==GameMode.GameMode_LocalLevelEditor ))
            return true;
        return false;
    }
    
    
    public static void CheatCanFly (boolean value) { _CheatCanFly = value; }

    protected static boolean _CheatCanSelectLockedContent = false;
    /**
     * In a debug build this is true whatever the setter stored, so setting false and reading back
     * can still give true; the stored flag matters only when MACRO.DEBUG is false.
     */
    public static boolean CheatCanSelectLockedContent ()  { if (_CheatCanSelectLockedContent || MACRO.DEBUG ) return true; return false;  }
    public static void CheatCanSelectLockedContent (boolean value) { _CheatCanSelectLockedContent = value; }

    /**
     * Values match the field initializers. The backup copies and m_bBackupDone are left untouched,
     * so a later RestorePlayerProperties can still write the backed-up values over these defaults.
     */
    public static void ResetPlayerGameVars() {
        GameVars.CheatedSave(0);
        GameVars.CheatCanFly(false);     
        GameVars.PlayerCanDoPuzzle(0);
        GameVars.PlayerCanDoLines(0);
        GameVars.MaxDrillableMatId(-1);
    }

    protected static String _GameVersion = "0.9.0.0";
    public static String GameVersion ()   { return _GameVersion; }
    public static void GameVersion (String value) { _GameVersion = value; }
 
    /**
     * Starts at 1, below GameSaveVersion's 2, and unlike that value it can be changed at run time.
     */
    protected static int _GameLoadSaveVersion = 1; 
    public static int GameLoadSaveVersion ()  { return _GameLoadSaveVersion; }
    public static void GameLoadSaveVersion (int value) { _GameLoadSaveVersion = value; }

    // read-only: no setter
    protected static int _GameSaveVersion = 2;    
    public static int GameSaveVersion ()  {  return _GameSaveVersion; }
     
    // backup and restore of the player properties (lines, puzzle, drillable material)
    static boolean m_bBackupDone = false;
    /**
     * Only the first call since the last restore records anything. For example, with lines at 3, a
     * backup stores 3; if lines becomes 5 and this is called again, the stored 3 is kept.
     */
    public static void BackUpPlayerProperties() {
          if (!m_bBackupDone) {
            GameVars.PlayerCanDoLinesBackUp(GameVars.PlayerCanDoLines());
            GameVars.PlayerCanDoPuzzleBackup(GameVars.PlayerCanDoPuzzle());
            GameVars.MaxDrillableMatIdBackup(GameVars.MaxDrillableMatId());
            m_bBackupDone = true;
        }
    }
    public static void RestorePlayerProperties() {
          // Without a prior backup this does nothing, so the current values are not overwritten by
          // the backup fields' defaults (0, 0, -1).
          if (m_bBackupDone) {
          // The flag is cleared before the copy so the next BackUpPlayerProperties records fresh
          // values.
          m_bBackupDone = false;
            GameVars.PlayerCanDoLines(GameVars.PlayerCanDoLinesBackUp());
            GameVars.PlayerCanDoPuzzle(GameVars.PlayerCanDoPuzzleBackup());
            GameVars.MaxDrillableMatId(GameVars.MaxDrillableMatIdBackup ());
        }
    } 
    
    /**
     * Normally written only through BackUpPlayerProperties, though the public setter lets any
     * caller overwrite it.
     */
    protected static int _PlayerCanDoPuzzleBackup = 0;
    public static int PlayerCanDoPuzzleBackup ()  { return _PlayerCanDoPuzzleBackup; }
    public static void PlayerCanDoPuzzleBackup (int value) { _PlayerCanDoPuzzleBackup = value; }
    
    protected static int _PlayerCanDoPuzzle = 0;
    public static int PlayerCanDoPuzzle ()  { return _PlayerCanDoPuzzle; }
    public static void PlayerCanDoPuzzle (int value) { _PlayerCanDoPuzzle = value; }
    
    protected static int _PlayerCanDoLinesBackUp = 0;
    public static int PlayerCanDoLinesBackUp ()  { return _PlayerCanDoLinesBackUp; }
    public static void PlayerCanDoLinesBackUp (int value) { _PlayerCanDoLinesBackUp = value; }
    
    protected static int _PlayerCanDoLines = 0;
    public static int PlayerCanDoLines ()  { return _PlayerCanDoLines; }
    public static void PlayerCanDoLines (int value) { _PlayerCanDoLines = value; }
    
    /**
     * -1 is the same default that ResetPlayerGameVars restores for the live value.
     */
    protected static int _MaxDrillableMatIdBackup = -1;
    public static int MaxDrillableMatIdBackup ()  { return _MaxDrillableMatIdBackup; }
    public static void MaxDrillableMatIdBackup (int value) { _MaxDrillableMatIdBackup = value; }
    
    protected static int _MaxDrillableMatId = -1;
    public static int MaxDrillableMatId ()  { return _MaxDrillableMatId; }
    public static void MaxDrillableMatId (int value) { _MaxDrillableMatId = value; }
    
    /**
     * The getter hands out the stored object itself, not a copy, so every caller shares the same
     * instance.
     */
    protected static Vector2 _BlueScanShakeAmplitudeDuration = Vector2.Zero ();
    public static Vector2 BlueScanShakeAmplitudeDuration ()  { return _BlueScanShakeAmplitudeDuration; }
    public static void BlueScanShakeAmplitudeDuration (Vector2 value) { _BlueScanShakeAmplitudeDuration = value; }

    protected static float _GreenScanSpeed = 1.0f;
    public static float GreenScanSpeed ()  { return _GreenScanSpeed; }
    public static void GreenScanSpeed (float value) { _GreenScanSpeed = value; }
    
    protected static Vector4 _CameraBoundMarginsTBLR = Vector4.Zero ();
    public static Vector4 CameraBoundMarginsTBLR ()  { return _CameraBoundMarginsTBLR; }
    public static void CameraBoundMarginsTBLR (Vector4 value) { _CameraBoundMarginsTBLR = value; }
    
    protected static Vector2 _CameraPercOffsetXY = new Vector2 (0,0);
    public static Vector2 CameraPercOffsetXY ()  { return _CameraPercOffsetXY; }
    public static void CameraPercOffsetXY (Vector2 value) { _CameraPercOffsetXY = value; }

    protected static boolean _UseHudAroundCursor = true;
    public static boolean UseHudAroundCursor ()  { return _UseHudAroundCursor; }
    public static void UseHudAroundCursor (boolean value) { _UseHudAroundCursor = value; }
    
    protected static Vector2 _HudAroundCursorDistFactorXY = new Vector2 (0.55f,0.9f);
    public static Vector2 HudAroundCursorDistFactorXY ()  { return _HudAroundCursorDistFactorXY; }
    public static void HudAroundCursorDistFactorXY (Vector2 value) { _HudAroundCursorDistFactorXY = value; }
    
    protected static Color _PuzzleModeColorAroundCursorGrid = Color.White ();
    public static Color PuzzleModeColorAroundCursorGrid ()  { return _PuzzleModeColorAroundCursorGrid; }
    public static void PuzzleModeColorAroundCursorGrid (Color value) { _PuzzleModeColorAroundCursorGrid = value; }
    
    protected static Color _PuzzleModeColorFullscreenGrid = Color.White ();
    public static Color PuzzleModeColorFullscreenGrid ()  { return _PuzzleModeColorFullscreenGrid; }
    public static void PuzzleModeColorFullscreenGrid (Color value) { _PuzzleModeColorFullscreenGrid = value; }
    
    protected static Color _PuzzleColorStain = new Color (15,250,15);
    public static Color PuzzleColorStain ()  { return _PuzzleColorStain; }
    public static void PuzzleColorStain (Color value) { _PuzzleColorStain = value; }

    protected static Color _PuzzleColorLine = new Color (34,159,255);
    public static Color PuzzleColorLine ()  { return _PuzzleColorLine; }
    public static void PuzzleColorLine (Color value) { _PuzzleColorLine = value; }
    
    protected static boolean _UseHologramZone = true;
    public static boolean UseHologramZone ()  { return _UseHologramZone; }
    public static void UseHologramZone (boolean value) { _UseHologramZone = value; }
    
    /**
     * Default 64; OneOverTileStep is derived from this and has no setter of its own.
     */
    protected static int _TileStep = 64;
    public static int TileStep ()  { return _TileStep; }
    /**
     * The reciprocal is recomputed on every set so it never lags behind. For example, 32 gives
     * 0.03125. Because the division is in float, 0 gives Infinity instead of throwing.
     */
    public static void TileStep (int value) { _TileStep = value;  _OneOverTileStep = 1.0f/_TileStep;}
    
    /**
     * Must stay declared after _TileStep: static initializers run in textual order, so this reads
     * 64 and yields 0.015625.
     */
    protected static float _OneOverTileStep = 1.0f/_TileStep;
    public static float OneOverTileStep ()  { return _OneOverTileStep; }
   
    protected static float _LineBlinkingTime = 1.0f;
    public static float LineBlinkingTime ()  { return _LineBlinkingTime; }
    public static void LineBlinkingTime (float value) { _LineBlinkingTime = value; }
    
    protected static int _BlocManagerTick = 5;
    public static int BlocManagerTick ()  { return _BlocManagerTick; }
    public static void BlocManagerTick (int value) { _BlocManagerTick = value; }
    
    protected static float _TimeShakingBeforeFalling = 1.0f;
    public static float TimeShakingBeforeFalling ()  { return _TimeShakingBeforeFalling; }
    public static void TimeShakingBeforeFalling (float value) { _TimeShakingBeforeFalling = value; }
    
    protected static int _BlocCountToFormPiece = 4;
    public static int BlocCountToFormPiece ()  { return _BlocCountToFormPiece; }
    public static void BlocCountToFormPiece (int value) { _BlocCountToFormPiece = value; }
   
    protected static String _LevelSequence = "";
    public static String LevelSequence ()  { return _LevelSequence; }
    public static void LevelSequence (String value) { _LevelSequence = value; }

    protected static int _NumSecondBeforeTntExplode = 3;
    public static int NumSecondBeforeTntExplode ()  { return _NumSecondBeforeTntExplode; }
    public static void NumSecondBeforeTntExplode (int value) { _NumSecondBeforeTntExplode = value; }

    // number of Bloc for the hologram zone
    protected static int _HologramBlocWidth = 5;
    public static int HologramBlocWidth ()  { return _HologramBlocWidth; }
    public static void HologramBlocWidth (int value) { _HologramBlocWidth = value; }
    /**
     * With the defaults, the zone spans 5 by 4, that is 20 blocs.
     */
    protected static int _HologramBlocHeight = 4;
    public static int HologramBlocHeight ()  { return _HologramBlocHeight; }
    public static void HologramBlocHeight (int value) { _HologramBlocHeight = value; }
     
}
