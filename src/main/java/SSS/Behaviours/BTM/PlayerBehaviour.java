package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector4;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Level;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.States.BTM.CinematicReplayState;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

/**
 * The player: walks, jumps and falls under gravity from the pad or the mapped keys, is stopped by
 * the blocs (Level runs BlocManager.collideFast on it after each move), keeps the camera on it
 * within the level's bounds, and takes the level flow messages (portals, dialogs, results, next or
 * previous level, restart). X drills the blocs (their materials fill its stock), walking pushes
 * ice, and B enters the bloc mode, where pieces taken from the stock are placed in the level.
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
	/**
	 * Where _move last put the player. A different position next frame means the collision moved
	 * it back.
	 */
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
	/** The level's BTM was taken from its chest; the stats record it at the exit. */
	protected boolean m_bBTMFound = false;

	/**
	 * Stock of each collectable material, indexed by ordinal minus Actor.FirstCollectableMatIdHACK().
	 */
	protected int[] m_stock = new int[Actor.NumCollectableMat()];

	// The drill works on the bloc beside (or, with up or down, above or below) the player, a step
	// every DrillStepTime seconds, within DrillReach pixels.
	static float DrillStepTime = 0.25f;
	static float DrillReach = 16.0f;
	protected float m_facing = 1.0f;
	protected Actor m_drillTarget = null;
	protected float m_drillTime = 0.0f;
	protected int m_drillStep = 0;

	// Bloc mode: the cursor's cell, the cells of the piece it shaped (the last is the cursor's),
	// the projected blocs of the piece in its material, the cursor and the stock shown beside it.
	protected int m_cursorX = 0;
	protected int m_cursorY = 0;
	protected ArrayList<int[]> m_pieceCells = new ArrayList<int[]>();
	protected ArrayList<Actor> m_piece = new ArrayList<Actor>();
	protected Actor.eActorMaterial m_pieceMaterial = null;
	protected FlxSprite m_cursor = null;
	protected FlxText m_stockText = null;

	protected FlxSprite m_cameraTarget = null;
	protected boolean m_bCameraPlaced = false;
	/** The results over the screen: their back and texts. */
	protected ArrayList<FlxSprite> m_results = new ArrayList<FlxSprite>();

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
		// The first _move must not take the spawn position as a collision correction.
		m_lastSetX = m_owner.x;
		m_lastSetY = m_owner.y;
		m_cameraTarget = new FlxSprite();
		// The camera follows a separate sprite, not the player, so the followed point can be
		// clamped to the level's bounds.
		FlxG.follow(m_cameraTarget, CameraLerp);
	}

	@Override
	public void deinit() {
		if (m_bPlayInit) {
			if (m_mode == ePlayerMode.ePlayerMode_Bloc && m_owner.Level().BlocSoundManager() != null) {
				m_owner.Level().PuzzleMode(false);
			}
			// Abilities not validated by ValidateUpgrade are dropped when the player goes away.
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
		// Materials out of the collectable range read as 0, so the index never leaves m_stock.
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
		boolean bDrill = false;
		// In bloc mode the directions stay 0, so _move only slows the player down and applies
		// gravity.
		if (_hasControl() && m_mode == ePlayerMode.ePlayerMode_Bloc) {
			_updateBlocMode();
		} else if (_hasControl()) {
			if (InputManager.IsButtonDown(Buttons.DPadLeft) || InputManager.IsButtonDown(Buttons.LeftThumbstickLeft)) dirX -= 1.0f;
			if (InputManager.IsButtonDown(Buttons.DPadRight) || InputManager.IsButtonDown(Buttons.LeftThumbstickRight)) dirX += 1.0f;
			if (InputManager.IsButtonDown(Buttons.DPadUp) || InputManager.IsButtonDown(Buttons.LeftThumbstickUp)) dirY -= 1.0f;
			if (InputManager.IsButtonDown(Buttons.DPadDown) || InputManager.IsButtonDown(Buttons.LeftThumbstickDown)) dirY += 1.0f;
			bJumpPressed = InputManager.IsNewButtonPress(Buttons.A);
			bJumpHeld = InputManager.IsButtonDown(Buttons.A);
			bDrill = InputManager.IsButtonDown(Buttons.X);
			if (dirX != 0.0f) {
				m_facing = dirX;
			}
			// Bloc mode is entered only from Move mode and only while standing, never while flying
			// or in the air.
			if (InputManager.IsNewButtonPress(Buttons.B) && GameVars.PlayerCanDoPuzzle() > 0 && m_bOnFloor && m_mode == ePlayerMode.ePlayerMode_Move) {
				_enterBlocMode();
			}
			if (GameVars.CheatCanFly() && InputManager.IsNewButtonPress(Buttons.RightStick)) {
				m_mode = (m_mode == ePlayerMode.ePlayerMode_Fly) ? ePlayerMode.ePlayerMode_Move : ePlayerMode.ePlayerMode_Fly;
			}
		}
		// Runs without control too, so gravity and collisions go on during portals, dialogs and
		// results.
		_move(dirX, dirY, bJumpPressed, bJumpHeld, FlxG.elapsed);
		if (m_mode != ePlayerMode.ePlayerMode_Bloc) {
			_updateDrill(bDrill, dirY);
			// While X is held, the push is off, so holding X against ice drills it instead of
			// pushing it.
			_updatePush(bDrill ? 0.0f : dirX);
		}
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
		// Exact float comparison: any correction by collideFast, even a fraction of a pixel,
		// counts as a stop on that axis.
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
			// During a big jump the player is never on the floor, so neither the jump nor the
			// floor check can stop the rise.
			m_bOnFloor = !m_bBigJump && blocManager != null && blocManager.isOnFloor(m_owner);

			float target = _dirX * RunSpeed;
			// Reversing uses the acceleration because _dirX is not 0. At 60 fps a step is about
			// 2600 / 60 ≈ 43 px/s, so reaching 330 px/s takes about 8 frames.
			float step = ((_dirX != 0.0f) ? RunAcceleration : RunDeceleration) * _elapsed;
			if (m_velocityX < target) {
				m_velocityX = Math.min(target, m_velocityX + step);
			} else if (m_velocityX > target) {
				m_velocityX = Math.max(target, m_velocityX - step);
			}

			// A jump starts only from the floor. Releasing A while rising faster than 330 px/s
			// caps the speed at 330, which leaves about 330² / 4000 ≈ 27 px more rise.
			if (_bJumpPressed && m_bOnFloor) {
				m_velocityY = -JumpSpeed;
				m_bOnFloor = false;
			} else if (!_bJumpHeld && !m_bBigJump && m_velocityY < -JumpSpeed * 0.5f) {
				// releasing the jump early makes a shorter jump
				m_velocityY = -JumpSpeed * 0.5f;
			}
			// Standing still keeps the vertical speed at 0, so gravity does not build up against
			// the floor.
			if (m_bOnFloor && m_velocityY >= 0.0f) {
				m_velocityY = 0.0f;
			} else {
				m_velocityY = Math.min(MaxFallSpeed, m_velocityY + Gravity * _elapsed);
			}
		}
		m_owner.x += m_velocityX * _elapsed;
		m_owner.y += m_velocityY * _elapsed;
		// Recorded after the move, so that next frame's comparison detects only the collision's
		// correction.
		m_lastSetX = m_owner.x;
		m_lastSetY = m_owner.y;
		_updateAnim();
	}

	protected void _updateAnim() {
		// Motion in the air takes priority over walking; horizontal speed alone means walk.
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
		// Margins are read as Z = left, W = right, X = top, Y = bottom. Y grows downward:
		// RightTop().Y is the top and LeftBottom().Y is the bottom.
		float cx = _clampCamera(m_owner.getCenterX() + percOffset.X * FlxG.width,
				level.LeftBottom().X - margins.Z, level.RightTop().X + margins.W, FlxG.width);
		float cy = _clampCamera(m_owner.getCenterY() + percOffset.Y * FlxG.height,
				level.RightTop().Y - margins.X, level.LeftBottom().Y + margins.Y, FlxG.height);
		m_cameraTarget.x = cx - m_cameraTarget.width * 0.5f;
		m_cameraTarget.y = cy - m_cameraTarget.height * 0.5f;
		if (!m_bCameraPlaced) {
			m_bCameraPlaced = true;
			// Puts the view centre on (cx, cy) at once. For example, width 1280 and cx 2000 give
			// scroll.X = 640 − 2000 = −1360.
			FlxG.scroll.X = FlxG.width * 0.5f - cx;
			FlxG.scroll.Y = FlxG.height * 0.5f - cy;
		}
	}

	protected static float _clampCamera(float _center, float _min, float _max, float _screenSize) {
		// For example, a level 1000 px wide on a 1280 px screen is centred at 500. A level from 0
		// to 3000 keeps the centre between 640 and 2360.
		if (_max - _min <= _screenSize) {
			return (_min + _max) * 0.5f;
		}
		return Math.max(_min + _screenSize * 0.5f, Math.min(_max - _screenSize * 0.5f, _center));
	}

	/**
	 * While X is held, the drill works on the bloc in front: the first touch lights a TNT, then a
	 * bloc of the drillable range within the drill level (Actor.CanBeDrilled, raised by the
	 * upgrades), or a chest, breaks at the third step; any other bloc resists.
	 */
	protected void _updateDrill(boolean _bDrill, float _dirY) {
		Actor bloc = _bDrill ? _blocAround(_dirY, DrillReach) : null;
		BlocManager blocManager = m_owner.Level().BlocManager();
		// Releasing X or changing target restarts the steps. The first touch of a new bloc sends
		// Drill.
		if (bloc != m_drillTarget) {
			m_drillTarget = bloc;
			m_drillTime = 0.0f;
			m_drillStep = 0;
			if (bloc != null) {
				blocManager.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_Drill, bloc, m_owner);
			}
		}
		// After the third step nothing more happens until the target changes.
		if (bloc == null || m_drillStep >= 3) {
			return;
		}
		m_drillTime += FlxG.elapsed;
		// Holding X, the steps fall at 0.25, 0.5 and 0.75 s, so a drillable bloc breaks after 0.75
		// s.
		if (m_drillTime >= (m_drillStep + 1) * DrillStepTime) {
			++m_drillStep;
			// A bloc that cannot be drilled still receives a DrillFake message on each step.
			Actor.eGenericMessage message = Actor.eGenericMessage.eGenericMessage_DrillFake;
			Actor.eActorMaterial material = bloc.Material();
			boolean bChest = material == Actor.eActorMaterial.eActorMaterial_Chest || material == Actor.eActorMaterial.eActorMaterial_ChestBTM;
			if ((bChest || Actor.IsInDrillableRange(material)) && Actor.CanBeDrilled(material)) {
				message = (m_drillStep == 1) ? Actor.eGenericMessage.eGenericMessage_DrillBreakStep1
						: (m_drillStep == 2) ? Actor.eGenericMessage.eGenericMessage_DrillBreakStep2 : Actor.eGenericMessage.eGenericMessage_DrillBreakStep3;
			}
			blocManager.handleGenericMessage(message, bloc, m_owner);
		}
	}

	/** Walking against an ice bloc pushes it. */
	protected void _updatePush(float _dirX) {
		// A reach of 2 px means only a bloc touching the player's side is pushed.
		Actor bloc = (_dirX != 0.0f) ? _blocAround(0.0f, 2.0f) : null;
		if (bloc != null && Actor.CanSlideDependingMaterial(bloc.Material())) {
			m_owner.Level().BlocManager().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_PushToSlide, bloc, m_owner);
		}
	}

	/** The first bloc (not ground) within _reach pixels below, above or in front of the player. */
	protected Actor _blocAround(float _dirY, float _reach) {
		BlocManager blocManager = m_owner.Level().BlocManager();
		if (_dirY != 0.0f) {
			// The box is a 2-px column at the player's centre. Below, it starts at the player's
			// bottom; above, it ends at the player's top.
			float y = (_dirY > 0.0f) ? m_owner.getBottom() : m_owner.y - _reach;
			return blocManager.getSolidBlocOverlapping(m_owner.getCenterX() - 1.0f, y, 2.0f, _reach, true, m_owner);
		}
		float x = (m_facing > 0.0f) ? m_owner.getRight() : m_owner.x - _reach;
		return blocManager.getSolidBlocOverlapping(x, m_owner.getCenterY() - 1.0f, _reach, 2.0f, true, m_owner);
	}

	/**
	 * B, when the player can do puzzles (GameVars.PlayerCanDoPuzzle), enters the bloc mode: the
	 * portals freeze, the level takes the stain colour, and a cursor starts in front of the player.
	 */
	protected void _enterBlocMode() {
		Level level = m_owner.Level();
		m_mode = ePlayerMode.ePlayerMode_Bloc;
		level.PuzzleMode(true);
		level.colorizeForBlocMode(GameVars.PuzzleColorStain());
		// m_facing is only ever set from a non-zero dirX, so it stays ±1 and the cursor starts one
		// cell in front.
		m_cursorX = BlocManager.CellX(m_owner) + (int) m_facing;
		m_cursorY = BlocManager.CellY(m_owner);
		m_pieceCells.clear();
		m_pieceCells.add(new int[] { m_cursorX, m_cursorY });
		m_pieceMaterial = _nextPieceMaterial(null);
		// The cursor and the stock text are created once and then only hidden and shown again.
		if (m_cursor == null) {
			m_cursor = new FlxSprite();
			m_cursor.createGraphic(GameVars.TileStep(), GameVars.TileStep(), GameVars.PuzzleModeColorAroundCursorGrid());
			m_cursor.alpha(0.35f);
			level.LayerBlocDelimiter().add(m_cursor);
			m_stockText = new FlxText(20.0f, 20.0f, FlxG.width);
			level.LayerBlocDelimiter().add(m_stockText);
		}
		m_cursor.visible = true;
		m_stockText.visible = true;
		_rebuildPiece();
	}

	protected void _leaveBlocMode() {
		m_pieceCells.clear();
		m_pieceMaterial = null;
		_rebuildPiece();
		m_cursor.visible = false;
		m_stockText.visible = false;
		m_mode = ePlayerMode.ePlayerMode_Move;
		m_owner.Level().PuzzleMode(false);
		m_owner.Level().colorizeForBlocMode(Color.White());
	}

	/**
	 * The D-pad moves the cursor within the hologram zone around the player; the piece is the
	 * last GameVars.BlocCountToFormPiece() cells the cursor went through (going back onto one of
	 * them cuts the piece there). A places it, X takes the next material of the stock, B leaves.
	 */
	protected void _updateBlocMode() {
		int dx = 0;
		int dy = 0;
		// At most one cell per frame; left has priority, then right, up and down.
		if (InputManager.IsNewButtonPress(Buttons.DPadLeft) || InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft)) dx = -1;
		else if (InputManager.IsNewButtonPress(Buttons.DPadRight) || InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight)) dx = 1;
		else if (InputManager.IsNewButtonPress(Buttons.DPadUp) || InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp)) dy = -1;
		else if (InputManager.IsNewButtonPress(Buttons.DPadDown) || InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown)) dy = 1;
		int x = m_cursorX + dx;
		int y = m_cursorY + dy;
		// The zone is measured from the player's current cell. For example, with HologramBlocWidth
		// 3, the cursor stays within 3 cells left or right.
		boolean bInZone = !GameVars.UseHologramZone()
				|| (Math.abs(x - BlocManager.CellX(m_owner)) <= GameVars.HologramBlocWidth()
				&& Math.abs(y - BlocManager.CellY(m_owner)) <= GameVars.HologramBlocHeight());
		if ((dx != 0 || dy != 0) && bInZone) {
			m_cursorX = x;
			m_cursorY = y;
			int index = _pieceCellIndex(x, y);
			// Stepping back onto a cell drops every cell after it, so the cursor's cell stays last
			// in the list.
			if (index >= 0) {
				m_pieceCells.subList(index + 1, m_pieceCells.size()).clear();
			} else {
				m_pieceCells.add(new int[] { x, y });
				// Only the last N cells are kept. With N = 4, a fifth new cell drops the oldest
				// one.
				if (m_pieceCells.size() > GameVars.BlocCountToFormPiece()) {
					m_pieceCells.remove(0);
				}
			}
			_rebuildPiece();
		}
		if (InputManager.IsNewButtonPress(Buttons.A)) {
			_placePiece();
		} else if (InputManager.IsNewButtonPress(Buttons.X)) {
			m_pieceMaterial = _nextPieceMaterial(m_pieceMaterial);
			_rebuildPiece();
		} else if (InputManager.IsNewButtonPress(Buttons.B)) {
			_leaveBlocMode();
		}
	}

	protected int _pieceCellIndex(int _x, int _y) {
		for (int i = 0; i < m_pieceCells.size(); ++i) {
			if (m_pieceCells.get(i)[0] == _x && m_pieceCells.get(i)[1] == _y) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The next collectable material after _current (the first one when null) of which the stock
	 * holds a piece and the library a bloc; null when there is none.
	 */
	protected Actor.eActorMaterial _nextPieceMaterial(Actor.eActorMaterial _current) {
		int first = Actor.FirstCollectableMatIdHACK();
		// The search starts after _current and wraps, so _current is tried last. For example, with
		// 5 materials and _current at index 3, the order is 4, 0, 1, 2, 3.
		int start = (_current != null) ? _current.ordinal() - first + 1 : 0;
		for (int i = 0; i < m_stock.length; ++i) {
			Actor.eActorMaterial material = Actor.IntToeActorMaterial[first + (start + i) % m_stock.length];
			// Requires at least a full piece in stock, the same amount that _placePiece checks.
			if (getCollectableAmount(material) >= GameVars.BlocCountToFormPiece()
					&& ResourcesLibrary.Instance().GetLibraryActor(Actor.MaterialEnumNameDictionnary.get(material)) != null) {
				return material;
			}
		}
		return null;
	}

	/**
	 * The piece projected in the level (the piece projection layer, drawn through the iso layer
	 * as the physics blocs are): one half-transparent bloc of its material per cell; the cursor
	 * and the stock follow.
	 */
	protected void _rebuildPiece() {
		Level level = m_owner.Level();
		// The previous projection is taken out of both layers and killed on every rebuild.
		for (Actor bloc : m_piece) {
			level.LayerPieceProjection().remove(bloc);
			level.LayerIso().remove(bloc);
			bloc.kill();
		}
		m_piece.clear();
		// With no material, no blocs are projected and the text shows the total stock instead.
		for (int i = 0; m_pieceMaterial != null && i < m_pieceCells.size(); ++i) {
			Actor bloc = level.instanciateActor(Actor.MaterialEnumNameDictionnary.get(m_pieceMaterial));
			bloc.x = m_pieceCells.get(i)[0] * GameVars.TileStep();
			bloc.y = m_pieceCells.get(i)[1] * GameVars.TileStep();
			bloc.alpha(0.5f);
			level.LayerPieceProjection().add(bloc);
			level.LayerIso().add(bloc);
			m_piece.add(bloc);
		}
		m_cursor.x = m_cursorX * GameVars.TileStep();
		m_cursor.y = m_cursorY * GameVars.TileStep();
		String stock = TextDataBase.Instance().getText("TXT_LEVEL_STOCK") + " ";
		stock += (m_pieceMaterial != null) ? Actor.MaterialEnumNameDictionnary.get(m_pieceMaterial) + " " + getCollectableAmount(m_pieceMaterial) : _getCollectableTotal();
		m_stockText.text(stock);
		if (GameVars.UseHudAroundCursor()) {
			Vector2 factor = GameVars.HudAroundCursorDistFactorXY();
			// One makes the text move with the world beside the cursor; Zero keeps it fixed on the
			// screen at (20, 20).
			m_stockText.scrollFactor = Vector2.One();
			m_stockText.x = m_cursor.x + GameVars.TileStep() * (0.5f + factor.X);
			m_stockText.y = m_cursor.y - GameVars.TileStep() * factor.Y;
		} else {
			m_stockText.scrollFactor = Vector2.Zero();
			m_stockText.x = 20.0f;
			m_stockText.y = 20.0f;
		}
	}

	/**
	 * A complete piece on free cells, with enough of its material in the stock, becomes solid
	 * blocs of the level (taken from the stock); the rows it completes may make lines.
	 */
	protected void _placePiece() {
		int count = GameVars.BlocCountToFormPiece();
		// A piece with fewer cells than the count, or with too little stock, is not placed.
		if (m_pieceMaterial == null || m_piece.size() < count || getCollectableAmount(m_pieceMaterial) < count) {
			return;
		}
		Level level = m_owner.Level();
		for (Actor bloc : m_piece) {
			// One cell on a solid bloc or on the player cancels the whole placement, and the stock
			// is left untouched.
			if (level.BlocManager().getSolidBlocOverlapping(bloc.x, bloc.y, bloc.width, bloc.height, false, null) != null
					|| Utility.IsActorsPhysicsOverlappingFast(bloc, m_owner)) {
				return;
			}
		}
		// The stock is taken only after every cell has passed its check.
		m_stock[m_pieceMaterial.ordinal() - Actor.FirstCollectableMatIdHACK()] -= count;
		// The blocs leave the projection layer but stay in the iso layer, so they remain drawn as
		// level blocs.
		Actor[] blocs = m_piece.toArray(new Actor[m_piece.size()]);
		for (Actor bloc : blocs) {
			level.LayerPieceProjection().remove(bloc);
			bloc.alpha(1.0f);
			bloc.color(GameVars.PuzzleColorStain());
		}
		level.materializeActorsInBlocManager(blocs, true);
		level.BlocManager().checkLines(blocs);
		// m_piece must be cleared before _rebuildPiece, or the rebuild would remove and kill the
		// blocs just placed.
		m_piece.clear();
		m_pieceCells.clear();
		// Moves on to another material once this one can no longer make a piece.
		if (getCollectableAmount(m_pieceMaterial) < count) {
			m_pieceMaterial = _nextPieceMaterial(m_pieceMaterial);
		}
		_rebuildPiece();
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
				// The position is recorded so that this frame's _move does not take it as a
				// collision stop and zero the 990 px/s jump speed.
				m_velocityY = -JumpSpeed * BigJumpFactor;
				m_lastSetX = m_owner.x;
				m_lastSetY = m_owner.y;
				break;
			case eGenericMessage_DisplayLevelResults:
				_showResults();
				break;
			case eGenericMessage_UpdateLevelStats:
				LevelDataBase.Instance().updateLevelStats(m_owner.Level().Group(), m_owner.Level().Name(), m_bBTMFound, _getCollectableTotal(), true, true);
				break;
			case eGenericMessage_BTMGrabed:
				m_bBTMFound = true;
				AchievementManager.Instance().unlockAchievementDeferred("ACH_FIRST_BTM");
				break;
			case eGenericMessage_IncrementMaterialStock:
				// A null sender or a non-collectable material adds nothing to the stock.
				if (_sender != null && Actor.IsInCollectableRangeHACK(_sender.Material())) {
					m_stock[_sender.Material().ordinal() - Actor.FirstCollectableMatIdHACK()]++;
				}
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
		// Later calls of this message are ignored.
		if (m_bLeavingLevel) {
			return;
		}
		m_bLeavingLevel = true;
		Level level = m_owner.Level();
		String next = LevelDataBase.Instance().getNextLevelName(level, false);
		LevelInfo nextInfo = (next != null) ? LevelDataBase.Instance().getLevelInfo(next, level.Group()) : null;
		// With no next level, an unknown one or a locked one, the player goes back to the level
		// hub.
		if (nextInfo == null || !nextInfo.Unlocked()) {
			level.returnToLevelHub();
		} else if (nextInfo.Cinematic()) {
			_playCinematic(next);
		} else {
			level.launchNextLevelInUniverseDeferred();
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
		// The cinematic state is given the level that follows it, or null when there is none.
		FlxG.state(new CinematicReplayState(_name, after != null ? after.TargetLevelFile() : null, CinematicReplayState.eSpecialFlag.None, group));
	}

	/**
	 * The results of the level (its name, the collected blocs against its par) over the screen,
	 * until the player validates with A.
	 */
	protected void _showResults() {
		// Repeated calls of this message build the results only once.
		if (m_bResultsDisplayed) {
			return;
		}
		m_bResultsDisplayed = true;

		Level level = m_owner.Level();
		TextDataBase tdb = TextDataBase.Instance();
		LevelInfo info = LevelDataBase.Instance().getLevelInfo(level);
		// A 240-px band centred vertically: its top is half the height minus 120.
		float top = FlxG.height * 0.5f - 120.0f;

		FlxSprite back = new FlxSprite();
		back.createGraphic(FlxG.width, 240, Color.Black());
		back.alpha(0.6f);
		back.y = top;
		back.scrollFactor = Vector2.Zero();
		level.LayerHud().add(back);
		m_results.add(back);

		_addResultsText(level, top + 20.0f, 2.0f, tdb.getText("TXT_LEVEL_DONE") + " " + (info != null ? info.FriendlyName() : level.Name()));
		String stats = tdb.getText("TXT_LEVEL_STOCK") + " " + _getCollectableTotal();
		if (info != null) {
			stats += " / " + info.ParToReachValue();
		}
		_addResultsText(level, top + 100.0f, 1.0f, stats);
		_addResultsText(level, top + 170.0f, 1.0f, tdb.getText("TXT_LEVEL_CONTINUE"));
	}

	protected void _addResultsText(Level _level, float _y, float _scale, String _text) {
		FlxText text = new FlxText(0, _y, FlxG.width);
		text.scale(_scale);
		text.alignment = FlxText.FlxJustification.Center;
		text.scrollFactor = Vector2.Zero();
		text.text(_text);
		_level.LayerHud().add(text);
		m_results.add(text);
	}

	protected void _updateResults() {
		m_resultsTime += FlxG.elapsed;
		// An A pressed within the first 0.5 s does not close the results.
		if (!m_bEndLevelDisplayDone && m_resultsTime > ResultsMinDisplayTime && InputManager.IsNewButtonPress(Buttons.A)) {
			m_bEndLevelDisplayDone = true;
			for (FlxSprite result : m_results) {
				result.visible = false;
			}
		}
	}
}
