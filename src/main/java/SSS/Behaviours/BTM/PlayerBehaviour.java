package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector4;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Level;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.TextDataBase;
import SSS.States.BTM.CinematicReplayState;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

/**
 * The player: walks, jumps and falls under gravity from the pad or the mapped keys, is stopped by
 * the blocs (Level runs BlocManager.collideFast on it after each move), keeps the camera on it
 * within the level's bounds, and takes the level flow messages (portals, dialogs, results, next or
 * previous level, restart).
 *
 * The first player of a Level is built and initialised in the Level constructor, before any level
 * is loaded and without managers; in Edit mode the player is initialised without managers too.
 * Such a player neither moves nor follows the camera.
 */
public class PlayerBehaviour extends Behaviour {
	/**
	 * Move: the player walks and jumps; Bloc: the bloc (puzzle) mode, portals freeze in its
	 * colour; Fly: the fly cheat, moved without colliding.
	 */
	public enum ePlayerMode {
		ePlayerMode_Move,
		ePlayerMode_Bloc,
		ePlayerMode_Fly
	}

	// Tuning, in pixels and seconds (a tile is GameVars.TileStep() = 64 pixels).
	static float RunSpeed = 330.0f;
	static float RunAcceleration = 2600.0f;
	static float RunDeceleration = 3200.0f;
	static float Gravity = 2000.0f;
	static float JumpSpeed = 660.0f;
	static float MaxFallSpeed = 1100.0f;
	static float FlySpeed = 500.0f;
	static float BigJumpFactor = 1.5f;
	static float CameraLerp = 6.0f;
	static float ResultsMinDisplayTime = 0.5f;

	protected ePlayerMode m_mode = ePlayerMode.ePlayerMode_Move;
	protected boolean m_bPlayInit = false;
	protected float m_velocityX = 0.0f;
	protected float m_velocityY = 0.0f;
	protected float m_lastSetX = 0.0f;
	protected float m_lastSetY = 0.0f;
	protected boolean m_bOnFloor = false;

	// Who holds the player: a portal, a dialog, the invisible horizontal exit, the results.
	protected boolean m_bPortalControl = false;
	protected boolean m_bDialogControl = false;
	protected boolean m_bBigJump = false;
	protected boolean m_bResultsDisplayed = false;
	protected boolean m_bEndLevelDisplayDone = false;
	protected float m_resultsTime = 0.0f;
	protected boolean m_bLeavingLevel = false;

	/**
	 * Stock of each collectable material, indexed by ordinal minus Actor.FirstCollectableMatIdHACK().
	 */
	protected int[] m_stock = new int[Actor.NumCollectableMat()];

	protected FlxSprite m_cameraTarget = null;
	protected boolean m_bCameraPlaced = false;
	protected FlxSprite m_resultsBack = null;
	protected FlxText m_resultsTitle = null;
	protected FlxText m_resultsStats = null;
	protected FlxText m_resultsContinue = null;

	public PlayerBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material) {
		super(_id, _owner, _material);
	}

	/**
	 * Only a player of a loaded, played level is set up. Upgrades taken in an unfinished level
	 * are given back here (see ValidateUpgrade), then the current abilities are backed up.
	 */
	@Override
	public void init() {
		Level level = m_owner.Level();
		if (level == null || !level.PlayableMode() || level.BlocManager() == null) {
			return;
		}
		m_bPlayInit = true;
		GameVars.RestorePlayerProperties();
		GameVars.BackUpPlayerProperties();
		m_lastSetX = m_owner.x;
		m_lastSetY = m_owner.y;
		m_cameraTarget = new FlxSprite();
		FlxG.follow(m_cameraTarget, CameraLerp);
	}

	@Override
	public void deinit() {
		if (m_bPlayInit) {
			GameVars.RestorePlayerProperties();
		}
	}

	public boolean isModeNew(ePlayerMode _mode) {
		return m_mode == _mode;
	}

	/**
	 * True while the player is moved without colliding with the blocs: the fly cheat, and the big
	 * jump of an invisible horizontal exit.
	 */
	public boolean DebugGrabMove() {
		return m_mode == ePlayerMode.ePlayerMode_Fly || m_bBigJump;
	}

	public boolean endLevelDisplayDone() {
		return m_bEndLevelDisplayDone;
	}

	public int getCollectableAmount(Actor.eActorMaterial _material) {
		if (!Actor.IsInCollectableRangeHACK(_material)) {
			return 0;
		}
		return m_stock[_material.ordinal() - Actor.FirstCollectableMatIdHACK()];
	}

	protected int _getCollectableTotal() {
		int total = 0;
		for (int amount : m_stock) {
			total += amount;
		}
		return total;
	}

	protected boolean _hasControl() {
		return !m_bPortalControl && !m_bDialogControl && !m_bBigJump && !m_bResultsDisplayed && m_owner.Level().AllowMaincharacterMove();
	}

	@Override
	public void update() {
		if (!m_bPlayInit) {
			return;
		}
		float dirX = 0.0f;
		float dirY = 0.0f;
		boolean bJumpPressed = false;
		boolean bJumpHeld = false;
		if (_hasControl()) {
			if (InputManager.IsButtonDown(Buttons.DPadLeft) || InputManager.IsButtonDown(Buttons.LeftThumbstickLeft)) dirX -= 1.0f;
			if (InputManager.IsButtonDown(Buttons.DPadRight) || InputManager.IsButtonDown(Buttons.LeftThumbstickRight)) dirX += 1.0f;
			if (InputManager.IsButtonDown(Buttons.DPadUp) || InputManager.IsButtonDown(Buttons.LeftThumbstickUp)) dirY -= 1.0f;
			if (InputManager.IsButtonDown(Buttons.DPadDown) || InputManager.IsButtonDown(Buttons.LeftThumbstickDown)) dirY += 1.0f;
			bJumpPressed = InputManager.IsNewButtonPress(Buttons.A);
			bJumpHeld = InputManager.IsButtonDown(Buttons.A);
			if (GameVars.CheatCanFly() && InputManager.IsNewButtonPress(Buttons.RightStick)) {
				m_mode = (m_mode == ePlayerMode.ePlayerMode_Fly) ? ePlayerMode.ePlayerMode_Move : ePlayerMode.ePlayerMode_Fly;
			}
			// Y restarts the level; with the locked content cheat, the shoulders go to the
			// previous or next level of the group
			if (InputManager.IsNewButtonPress(Buttons.Y)) {
				m_owner.Level().restart();
			} else if (GameVars.CheatCanSelectLockedContent() && InputManager.IsNewButtonPress(Buttons.RightShoulder)) {
				m_owner.Level().launchNextLevelInUniverseDeffered();
			} else if (GameVars.CheatCanSelectLockedContent() && InputManager.IsNewButtonPress(Buttons.LeftShoulder)) {
				m_owner.Level().launchPreviousLevelInUniverseDeffered();
			}
		}
		_move(dirX, dirY, bJumpPressed, bJumpHeld, FlxG.elapsed);
		if (m_bResultsDisplayed) {
			_updateResults();
		}
		_updateCamera();
	}

	/**
	 * One frame of motion from the controls (-1..1 directions, jump just pressed / held). When
	 * the blocs moved the player back since the last frame (Level's collideFast), that axis
	 * stopped: landing, ceiling or wall.
	 */
	protected void _move(float _dirX, float _dirY, boolean _bJumpPressed, boolean _bJumpHeld, float _elapsed) {
		if (m_owner.x != m_lastSetX) {
			m_velocityX = 0.0f;
		}
		if (m_owner.y != m_lastSetY) {
			m_velocityY = 0.0f;
		}
		if (m_bPortalControl) {
			m_velocityX = 0.0f;
			m_velocityY = 0.0f;
		} else if (m_mode == ePlayerMode.ePlayerMode_Fly) {
			m_velocityX = _dirX * FlySpeed;
			m_velocityY = _dirY * FlySpeed;
		} else {
			BlocManager blocManager = m_owner.Level().BlocManager();
			m_bOnFloor = !m_bBigJump && blocManager != null && blocManager.isOnFloor(m_owner);

			float target = _dirX * RunSpeed;
			float step = ((_dirX != 0.0f) ? RunAcceleration : RunDeceleration) * _elapsed;
			if (m_velocityX < target) {
				m_velocityX = Math.min(target, m_velocityX + step);
			} else if (m_velocityX > target) {
				m_velocityX = Math.max(target, m_velocityX - step);
			}

			if (_bJumpPressed && m_bOnFloor) {
				m_velocityY = -JumpSpeed;
				m_bOnFloor = false;
			} else if (!_bJumpHeld && !m_bBigJump && m_velocityY < -JumpSpeed * 0.5f) {
				// releasing the jump early makes a shorter jump
				m_velocityY = -JumpSpeed * 0.5f;
			}
			if (m_bOnFloor && m_velocityY >= 0.0f) {
				m_velocityY = 0.0f;
			} else {
				m_velocityY = Math.min(MaxFallSpeed, m_velocityY + Gravity * _elapsed);
			}
		}
		m_owner.x += m_velocityX * _elapsed;
		m_owner.y += m_velocityY * _elapsed;
		m_lastSetX = m_owner.x;
		m_lastSetY = m_owner.y;
		_updateAnim();
	}

	protected void _updateAnim() {
		if (m_velocityY < 0.0f && !m_bOnFloor) {
			m_owner.play("jump");
		} else if (m_velocityY > 0.0f && !m_bOnFloor) {
			m_owner.play("fall");
		} else if (m_velocityX != 0.0f) {
			m_owner.play("walk");
		} else {
			m_owner.play("idle");
		}
	}

	/**
	 * The camera follows a target placed on the player (shifted by GameVars.CameraPercOffsetXY
	 * of the screen) and kept where the view stays inside the level's bounds widened by
	 * GameVars.CameraBoundMarginsTBLR (top, bottom, left, right); a level smaller than the screen
	 * is centred. The first time, the view is put there at once.
	 */
	protected void _updateCamera() {
		Level level = m_owner.Level();
		Vector4 margins = GameVars.CameraBoundMarginsTBLR();
		Vector2 percOffset = GameVars.CameraPercOffsetXY();
		float cx = _clampCamera(m_owner.getCenterX() + percOffset.X * FlxG.width,
				level.LeftBottom().X - margins.Z, level.RightTop().X + margins.W, FlxG.width);
		float cy = _clampCamera(m_owner.getCenterY() + percOffset.Y * FlxG.height,
				level.RightTop().Y - margins.X, level.LeftBottom().Y + margins.Y, FlxG.height);
		m_cameraTarget.x = cx - m_cameraTarget.width * 0.5f;
		m_cameraTarget.y = cy - m_cameraTarget.height * 0.5f;
		if (!m_bCameraPlaced) {
			m_bCameraPlaced = true;
			FlxG.scroll.X = FlxG.width * 0.5f - cx;
			FlxG.scroll.Y = FlxG.height * 0.5f - cy;
		}
	}

	protected static float _clampCamera(float _center, float _min, float _max, float _screenSize) {
		if (_max - _min <= _screenSize) {
			return (_min + _max) * 0.5f;
		}
		return Math.max(_min + _screenSize * 0.5f, Math.min(_max - _screenSize * 0.5f, _center));
	}

	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender) {
		switch (_message) {
			case eGenericMessage_PortalControlPlayerBegin:
				m_bPortalControl = true;
				break;
			case eGenericMessage_PortalControlPlayerEnd:
				m_bPortalControl = false;
				break;
			case eGenericMessage_DialogControlPlayerBegin:
				m_bDialogControl = true;
				break;
			case eGenericMessage_DialogControlPlayerEnd:
				m_bDialogControl = false;
				break;
			case eGenericMessage_BigJump:
				m_bBigJump = true;
				m_velocityY = -JumpSpeed * BigJumpFactor;
				m_lastSetX = m_owner.x;
				m_lastSetY = m_owner.y;
				break;
			case eGenericMessage_DisplayLevelResults:
				_showResults();
				break;
			case eGenericMessage_UpdateLevelStats:
				LevelDataBase.Instance().updateLevelStats(m_owner.Level().Group(), m_owner.Level().Name(), false, _getCollectableTotal(), true, true);
				break;
			case eGenericMessage_ValidateUpgrade:
				// the abilities won in this level are kept: the backup now holds them
				GameVars.PlayerCanDoLinesBackUp(GameVars.PlayerCanDoLines());
				GameVars.PlayerCanDoPuzzleBackup(GameVars.PlayerCanDoPuzzle());
				GameVars.MaxDrillableMatIdBackup(GameVars.MaxDrillableMatId());
				break;
			case eGenericMessage_GoToNextLevelGeneric:
				_goToNextLevelGeneric();
				break;
			case eGenericMessage_GoToNextLevelInUniverse:
				_goToLevel(LevelDataBase.Instance().getNextLevelName(m_owner.Level(), true));
				break;
			case eGenericMessage_GoToPreviousLevelInUniverse:
				_goToLevel(LevelDataBase.Instance().getPreviousLevelName(m_owner.Level(), false));
				break;
			case eGenericMessage_RestartLevel:
				m_owner.Level().loadLevel(m_owner.Level().Name(), m_owner.Level().Group());
				break;
			default:
				break;
		}
	}

	/**
	 * Sent every frame by the exit portal once the save and the fade are done, so it acts once:
	 * the next level of the group when it is unlocked (a cinematic plays in its own state), the
	 * level selection otherwise. The level is changed by Level at the end of its update, since
	 * this runs while the actors are being updated.
	 */
	protected void _goToNextLevelGeneric() {
		if (m_bLeavingLevel) {
			return;
		}
		m_bLeavingLevel = true;
		Level level = m_owner.Level();
		String next = LevelDataBase.Instance().getNextLevelName(level, false);
		LevelInfo nextInfo = (next != null) ? LevelDataBase.Instance().getLevelInfo(next, level.Group()) : null;
		if (nextInfo == null || !nextInfo.Unlocked()) {
			level.returnToLevelHub();
		} else if (nextInfo.Cinematic()) {
			_playCinematic(next);
		} else {
			level.launchNextLevelInUniverseDeffered();
		}
	}

	/**
	 * A null name (no next or previous level in the group) leaves the current level running.
	 */
	protected void _goToLevel(String _name) {
		if (_name == null) {
			return;
		}
		LevelInfo info = LevelDataBase.Instance().getLevelInfo(_name, m_owner.Level().Group());
		if (info != null && info.Cinematic()) {
			_playCinematic(_name);
		} else {
			m_owner.Level().loadLevel(_name, m_owner.Level().Group());
		}
	}

	protected void _playCinematic(String _name) {
		String group = m_owner.Level().Group();
		LevelInfo after = LevelDataBase.Instance().getNextLevelInfoOrNil(_name, group);
		FlxG.state(new CinematicReplayState(_name, after != null ? after.TargetLevelFile() : null, CinematicReplayState.eSpecialFlag.None, group));
	}

	/**
	 * The results of the level (its name, the collected blocs against its par) over the screen,
	 * until the player validates with A.
	 */
	protected void _showResults() {
		if (m_bResultsDisplayed) {
			return;
		}
		m_bResultsDisplayed = true;
		m_bEndLevelDisplayDone = false;
		m_resultsTime = 0.0f;

		Level level = m_owner.Level();
		TextDataBase tdb = TextDataBase.Instance();
		LevelInfo info = LevelDataBase.Instance().getLevelInfo(level);
		float top = FlxG.height * 0.5f - 120.0f;

		m_resultsBack = new FlxSprite();
		m_resultsBack.createGraphic(FlxG.width, 240, Color.Black());
		m_resultsBack.alpha(0.6f);
		m_resultsBack.y = top;
		m_resultsBack.scrollFactor = Vector2.Zero();
		level.LayerHud().add(m_resultsBack);

		m_resultsTitle = _addResultsText(level, top + 20.0f, 2.0f, tdb.getText("TXT_LEVEL_DONE") + " " + (info != null ? info.FriendlyName() : level.Name()));
		String stats = tdb.getText("TXT_LEVEL_STOCK") + " " + _getCollectableTotal();
		if (info != null) {
			stats += " / " + info.ParToReachValue();
		}
		m_resultsStats = _addResultsText(level, top + 100.0f, 1.0f, stats);
		m_resultsContinue = _addResultsText(level, top + 170.0f, 1.0f, tdb.getText("TXT_LEVEL_CONTINUE"));
	}

	protected FlxText _addResultsText(Level _level, float _y, float _scale, String _text) {
		FlxText text = new FlxText(0, _y, FlxG.width);
		text.scale(_scale);
		text.alignment = FlxText.FlxJustification.Center;
		text.scrollFactor = Vector2.Zero();
		text.text(_text);
		_level.LayerHud().add(text);
		return text;
	}

	protected void _updateResults() {
		m_resultsTime += FlxG.elapsed;
		if (!m_bEndLevelDisplayDone && m_resultsTime > ResultsMinDisplayTime && InputManager.IsNewButtonPress(Buttons.A)) {
			m_bEndLevelDisplayDone = true;
			m_resultsBack.visible = false;
			m_resultsTitle.visible = false;
			m_resultsStats.visible = false;
			m_resultsContinue.visible = false;
		}
	}
}
