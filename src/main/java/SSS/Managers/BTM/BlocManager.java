package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Level;
import SSS.Managers.BTM.BlocksSoundsManager.eBlocSoundEvent;
import SSS.SssGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.caltavik.FlxG;

/**
 * The blocs of a played level in a grid of GameVars.TileStep() cells, so a moving actor is tested
 * only against the cells it covers. The grid follows the physics layer: it is rebuilt when the
 * layer gains or loses members, or when a bloc moved. Built per level load in Test and Play modes,
 * before any actor exists.
 *
 * The blocs have no behaviour of their own: their rules are here. A bloc of a falling material
 * that nothing holds shakes, falls and lands; a full row of blocs between two ground blocs
 * blinks and breaks; a triggered TNT bips, explodes and blows the blocs around it; a pushed ice
 * bloc slides until a bloc stops it; a drilled bloc cracks and breaks, giving its materials (the
 * int parameters of its behaviour) to the player.
 */
public class BlocManager {
	/** Bits of an auto-tiled ground frame: which neighbours are ground too. */
	public static final int AutoTileTop = 1;
	public static final int AutoTileRight = 2;
	public static final int AutoTileBottom = 4;
	public static final int AutoTileLeft = 8;

	protected Level m_level;
	/**
	 * One actor per cell. A bloc covering several cells is stored in each of them, and a later
	 * actor overwrites an earlier one in a shared cell.
	 */
	protected HashMap<Long, Actor> m_grid = new HashMap<Long, Actor>(512);
	/**
	 * -1 never equals a real member count, so the first _syncGrid always builds the grid. Falls
	 * and slides set it back to -1 to force a rebuild after a bloc moved, because a move leaves
	 * the member count unchanged.
	 */
	protected int m_gridMemberCount = -1;
	/**
	 * Where each moving actor was left by the last collideFast; its move since then is what gets
	 * stopped against the blocs.
	 */
	protected IdentityHashMap<Actor, float[]> m_lastPositions = new IdentityHashMap<Actor, float[]>();

	// pixels, pixels per second, seconds
	static float FallGravity = 2000.0f;
	static float MaxFallSpeed = 1100.0f;
	static float SlideSpeed = 400.0f;
	static float ShakeAmplitude = 3.0f;
	static float BlinkPeriod = 0.1f;
	static int TntBlastRadius = 1;

	protected int m_tick = 0;
	/** Blocs shaking then falling: time shaken, fall speed. */
	protected IdentityHashMap<Actor, float[]> m_falls = new IdentityHashMap<Actor, float[]>();
	/** The last bloc of each line (eSpecialFlag_LastActorInALine): time blinked. */
	protected IdentityHashMap<Actor, float[]> m_lines = new IdentityHashMap<Actor, float[]>();
	/** Triggered TNT blocs: time since the trigger, bips played. */
	protected IdentityHashMap<Actor, float[]> m_tnts = new IdentityHashMap<Actor, float[]>();
	/** Sliding ice blocs: direction, -1 or 1. */
	protected IdentityHashMap<Actor, float[]> m_slides = new IdentityHashMap<Actor, float[]>();

	public BlocManager(Level _level) {
		m_level = _level;
	}

	/**
	 * Per play frame, after the moves and collisions. Every GameVars.BlocManagerTick() frames the
	 * blocs that lost their support start to shake.
	 */
	public void update() {
		// Syncs first so the rules below see the blocs added or removed since the last frame.
		_syncGrid();
		float elapsed = FlxG.elapsed;
		// For example, with BlocManagerTick() at 4, supports are checked every fourth frame; a
		// value of 1 or less checks every frame.
		if (++m_tick >= GameVars.BlocManagerTick()) {
			m_tick = 0;
			_checkFalls();
		}
		_updateFalls(elapsed);
		_updateSlides(elapsed);
		_updateLines(elapsed);
		_updateTnts(elapsed);
	}

	/**
	 * What a bloc does when the player's drill touches it (Drill: a TNT is triggered), cannot break
	 * it (DrillFake), reaches a step (DrillBreakStep1, 2, then 3 breaks it and its materials fly to
	 * the player; a BTM chest gives the player the level's BTM: BTMGrabed), when the player
	 * pushes it (PushToSlide: ice slides away from the sender) or a TNT explodes beside it
	 * (TntBlow: a TNT is triggered, a breakable bloc breaks).
	 */
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _bloc, Actor _sender) {
		Actor.eActorMaterial material = _bloc.Material();
		switch (_message) {
			case eGenericMessage_Drill:
				if (Actor.CanExplodeMaterial(material)) {
					_triggerTnt(_bloc);
				}
				break;
			case eGenericMessage_DrillFake:
				_sound(eBlocSoundEvent.eBlocSoundEvent_Shake, _bloc);
				break;
			case eGenericMessage_DrillBreakStep1:
			case eGenericMessage_DrillBreakStep2:
				_drillParticles(_bloc);
				// Step 1 fades the bloc to 0.8 and step 2 to 0.6, so the crack shows before step 3
				// breaks it.
				_bloc.alpha(_message == Actor.eGenericMessage.eGenericMessage_DrillBreakStep1 ? 0.8f : 0.6f);
				_sound(eBlocSoundEvent.eBlocSoundEvent_Shake, _bloc);
				break;
			case eGenericMessage_DrillBreakStep3:
				_drillParticles(_bloc);
				_break(_bloc, true);
				_sound(eBlocSoundEvent.eBlocSoundEvent_BlockBreak, _bloc);
				// This sound plays only when the drilled bloc was ore and no solid ore remains in
				// the grid.
				if (_isOre(material) && !_hasOre()) {
					_sound(eBlocSoundEvent.eBlocSoundEvent_AllOreGathered, _bloc);
				}
				if (material == Actor.eActorMaterial.eActorMaterial_ChestBTM) {
					// _sender is the driller and must not be null here.
					_sender.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_BTMGrabed, _bloc);
				}
				break;
			case eGenericMessage_PushToSlide:
				// A bloc already sliding or falling ignores pushes. It slides away from the
				// sender: pushed from its left, the direction is +1.
				if (Actor.CanSlideDependingMaterial(material) && !m_slides.containsKey(_bloc) && !m_falls.containsKey(_bloc)) {
					m_slides.put(_bloc, new float[] { Math.signum(_bloc.getCenterX() - _sender.getCenterX()) });
				}
				break;
			// TNT triggered by a blast chains on; blocs that are neither TNT nor breakable are
			// untouched.
			case eGenericMessage_TntBlow:
				if (Actor.CanExplodeMaterial(material)) {
					_triggerTnt(_bloc);
				} else if (Actor.IsBreakable(material)) {
					_break(_bloc, false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Marks the full rows that the blocs just placed complete, when the player can do lines: a
	 * row of blocs, none of them ground, with a ground bloc at each end. Each bloc of the line
	 * blinks for GameVars.LineBlinkingTime(), then they all break.
	 */
	public void checkLines(Actor[] _placed) {
		// A value of 0 or less turns lines off.
		if (GameVars.PlayerCanDoLines() <= 0) {
			return;
		}
		_syncGrid();
		for (Actor bloc : _placed) {
			// A bloc already marked is skipped, so a line is counted once even when several placed
			// blocs belong to it.
			if (bloc.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine)) {
				continue;
			}
			int cx = CellX(bloc);
			int cy = CellY(bloc);
			int left = cx;
			int right = cx;
			while (_isLineBloc(m_grid.get(_key(left - 1, cy)))) --left;
			while (_isLineBloc(m_grid.get(_key(right + 1, cy)))) ++right;
			// Both ends must be ground. A row ending on an empty cell or on a non-ground bloc is
			// not a line.
			if (!_isGround(m_grid.get(_key(left - 1, cy))) || !_isGround(m_grid.get(_key(right + 1, cy)))) {
				continue;
			}
			for (int x = left; x <= right; ++x) {
				m_grid.get(_key(x, cy)).addFlag(Actor.eSpecialFlag.eSpecialFlag_InALine);
				m_grid.get(_key(x, cy)).addFlag(Actor.eSpecialFlag.eSpecialFlag_MustBlink);
			}
			// The rightmost bloc carries the timer; _updateLines walks left from it.
			Actor last = m_grid.get(_key(right, cy));
			last.addFlag(Actor.eSpecialFlag.eSpecialFlag_LastActorInALine);
			m_lines.put(last, new float[] { 0.0f });
			AchievementManager.Instance().incrementRaster("RAS_LINES", 1);
		}
	}

	/**
	 * Falling blocs and blocs already in a line neither extend nor start a line.
	 */
	protected boolean _isLineBloc(Actor _actor) {
		return _actor != null && _isSolid(_actor) && !Actor.IsConsideredAsGround(_actor.Material())
				&& !_actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_Falling) && !_actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine);
	}

	/**
	 * The line ends with its last bloc: the blocs in a line from there to the left blink, and
	 * break together.
	 */
	protected void _updateLines(float _elapsed) {
		// The keys are copied because _break removes entries from m_lines during the loop.
		for (Actor last : new ArrayList<Actor>(m_lines.keySet())) {
			float[] line = m_lines.get(last);
			line[0] += _elapsed;
			boolean bDone = line[0] >= GameVars.LineBlinkingTime();
			// With BlinkPeriod 0.1, the line colour shows during [0, 0.1), white during [0.1,
			// 0.2), and so on.
			boolean bLit = ((int) (line[0] / BlinkPeriod)) % 2 == 0;
			int cx = CellX(last);
			int cy = CellY(last);
			// The walk ends at the first cell whose bloc is missing or not in a line; the ground
			// bloc at the left end ends it.
			for (Actor bloc = last; bloc != null && bloc.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine); bloc = m_grid.get(_key(--cx, cy))) {
				if (bDone) {
					_break(bloc, false);
				} else if (bloc.hasFlag(Actor.eSpecialFlag.eSpecialFlag_MustBlink)) {
					bloc.color(bLit ? GameVars.PuzzleColorLine() : Color.White());
				}
			}
			if (bDone) {
				// The break sound plays once per line, not once per bloc.
				m_lines.remove(last);
				_sound(eBlocSoundEvent.eBlocSoundEvent_BlockBreak, last);
			}
		}
	}

	/**
	 * A bloc of a falling material starts to shake when nothing holds it; one the player held
	 * while it fell goes on falling at once.
	 */
	protected void _checkFalls() {
		SssGroup physics = m_level.LayerPhysics();
		for (int i = 0; i < physics.members.size(); ++i) {
			Actor bloc = (Actor) physics.members.get(i);
			// A bloc blinking in a line does not fall, and a bloc already shaking or falling is
			// not restarted.
			if (bloc == null || !Actor.CanFallDependingMaterial(bloc.Material()) || !_isSolid(bloc) || m_falls.containsKey(bloc)
					|| bloc.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine) || _isHeld(bloc)) {
				continue;
			}
			// The entry holds [time shaken, fall speed], both starting at zero.
			m_falls.put(bloc, new float[] { 0.0f, 0.0f });
			// A bloc the player stopped mid-fall skips the shake and falls again as soon as
			// nothing holds it.
			if (bloc.hasFlag(Actor.eSpecialFlag.eSpecialFlag_FallBlockedByPlayer)) {
				bloc.removeFlag(Actor.eSpecialFlag.eSpecialFlag_FallBlockedByPlayer);
				_startFall(bloc);
			} else {
				bloc.Shake(true);
				_sound(eBlocSoundEvent.eBlocSoundEvent_Shake, bloc);
			}
		}
	}

	/** A bloc or the player right under the bloc holds it. */
	protected boolean _isHeld(Actor _bloc) {
		// A one-pixel strip under the bloc is tested; the bloc itself is excluded so it cannot
		// hold itself up.
		return getSolidBlocOverlapping(_bloc.x, _bloc.getBottom(), _bloc.width, 1.0f, false, _bloc) != null
				|| _touchesPlayer(_bloc.x, _bloc.getBottom(), _bloc.width, 1.0f);
	}

	protected void _startFall(Actor _bloc) {
		_bloc.Shake(false);
		_bloc.addFlag(Actor.eSpecialFlag.eSpecialFlag_Falling);
		_sound(eBlocSoundEvent.eBlocSoundEvent_FallBegin, _bloc);
	}

	/**
	 * Shakes for GameVars.TimeShakingBeforeFalling(), then falls, half a tile at most at a time,
	 * until it lands on a bloc; the player under it stops it (eSpecialFlag_FallBlockedByPlayer)
	 * until it goes away.
	 */
	protected void _updateFalls(float _elapsed) {
		for (Actor bloc : new ArrayList<Actor>(m_falls.keySet())) {
			float[] fall = m_falls.get(bloc);
			if (!bloc.hasFlag(Actor.eSpecialFlag.eSpecialFlag_Falling)) {
				fall[0] += _elapsed;
				// A random offset in [-3, 3) pixels on each axis, drawn each frame.
				bloc.ShakeX((float) (Math.random() * 2.0 - 1.0) * ShakeAmplitude);
				bloc.ShakeY((float) (Math.random() * 2.0 - 1.0) * ShakeAmplitude);
				if (fall[0] >= GameVars.TimeShakingBeforeFalling()) {
					_startFall(bloc);
				}
				continue;
			}
			// Speed grows by 2000 px/s² up to 1100 px/s. At 60 fps the first frame reaches 33.3
			// px/s and moves about 0.56 px.
			fall[1] = Math.min(MaxFallSpeed, fall[1] + FallGravity * _elapsed);
			float dy = fall[1] * _elapsed;
			while (dy > 0.0f) {
				// Half-tile steps keep a fast bloc from passing a bloc it should land on. For
				// example, 1100 px/s at 1/60 s is 18.3 px; with a 32 px tile that is a step of 16
				// then one of 2.3.
				float step = Math.min(dy, GameVars.TileStep() * 0.5f);
				dy -= step;
				Actor below = getSolidBlocOverlapping(bloc.x, bloc.y + step, bloc.width, bloc.height, false, bloc);
				// The player is tested only when no bloc is below.
				boolean bPlayer = below == null && _touchesPlayer(bloc.x, bloc.y + step, bloc.width, bloc.height);
				if (below != null || bPlayer) {
					if (below != null) {
						// Snaps the bloc onto the one below so it rests flush.
						bloc.y = below.y - bloc.height;
						_sound(eBlocSoundEvent.eBlocSoundEvent_Land, bloc);
					} else {
						// MainPlayer() is non-null here, because _touchesPlayer just matched it.
						bloc.y = m_level.MainPlayer().y - bloc.height;
						bloc.addFlag(Actor.eSpecialFlag.eSpecialFlag_FallBlockedByPlayer);
					}
					bloc.removeFlag(Actor.eSpecialFlag.eSpecialFlag_Falling);
					m_falls.remove(bloc);
					_sound(eBlocSoundEvent.eBlocSoundEvent_FallEnd, bloc);
					break;
				}
				bloc.y += step;
			}
			// Only falling blocs reach this line; their cells changed, so the grid must be
			// rebuilt.
			m_gridMemberCount = -1;
		}
	}

	/** Slides until a bloc stops it, against which it stays; the player in the way stops it too. */
	protected void _updateSlides(float _elapsed) {
		for (Actor bloc : new ArrayList<Actor>(m_slides.keySet())) {
			float dir = m_slides.get(bloc)[0];
			float to = bloc.x + dir * SlideSpeed * _elapsed;
			// Only the destination box is tested, at 400 px/s, or about 6.7 px per frame at 60
			// fps.
			Actor hit = getSolidBlocOverlapping(to, bloc.y, bloc.width, bloc.height, false, bloc);
			if (hit != null) {
				// Snaps the bloc flush against the face it hit.
				bloc.x = (dir > 0.0f) ? hit.x - bloc.width : hit.getRight();
				m_slides.remove(bloc);
			} else if (_touchesPlayer(to, bloc.y, bloc.width, bloc.height)) {
				// The player stops the slide without snapping; the bloc stays where it was.
				m_slides.remove(bloc);
			} else {
				bloc.x = to;
			}
			m_gridMemberCount = -1;
		}
	}

	protected void _triggerTnt(Actor _tnt) {
		// A TNT already counting down is not restarted, so blasts from neighbours do not reset its
		// timer.
		if (!m_tnts.containsKey(_tnt)) {
			m_tnts.put(_tnt, new float[] { 0.0f, 0.0f });
			_sound(eBlocSoundEvent.eBlocSoundEvent_TntTrigger, _tnt);
		}
	}

	/**
	 * A bip and a blink each second for GameVars.NumSecondBeforeTntExplode() seconds, then the
	 * explosion: the TNT breaks and blows the blocs within TntBlastRadius cells around it.
	 */
	protected void _updateTnts(float _elapsed) {
		for (Actor tnt : new ArrayList<Actor>(m_tnts.keySet())) {
			float[] count = m_tnts.get(tnt);
			// The entry holds [seconds elapsed, bips played]; a bip plays when the elapsed whole
			// seconds catch up with the bips. For example, with 3 seconds: bips near 0, 1 and 2,
			// then the explosion at 3.
			if (count[1] <= count[0] && count[1] < GameVars.NumSecondBeforeTntExplode()) {
				count[1] += 1.0f;
				_sound(eBlocSoundEvent.eBlocSoundEvent_TntBip, tnt);
			}
			// Alpha is 0.4 in the first half of each second and 1 in the second half.
			tnt.alpha((count[0] - (int) count[0] < 0.5f) ? 0.4f : 1.0f);
			count[0] += _elapsed;
			if (count[0] >= GameVars.NumSecondBeforeTntExplode()) {
				// The keys were copied, so _break removing this TNT from m_tnts is harmless. A TNT
				// triggered by this blast is not in the copy and starts counting on the next
				// frame.
				_explode(tnt);
			}
		}
	}

	protected void _explode(Actor _tnt) {
		_sound(eBlocSoundEvent.eBlocSoundEvent_TntExplode, _tnt);
		if (m_level.ParticleManager() != null) {
			m_level.ParticleManager().startKaboomEmitter(_tnt.getCenterX(), _tnt.getCenterY(), null,
					Actor.MaterialEnumParticleColorDictionnary.get(_tnt.Material()));
		}
		_break(_tnt, false);
		int cx = CellX(_tnt);
		int cy = CellY(_tnt);
		// A radius of 1 covers the 3×3 cells centred on the TNT's cell.
		for (int y = cy - TntBlastRadius; y <= cy + TntBlastRadius; ++y) {
			for (int x = cx - TntBlastRadius; x <= cx + TntBlastRadius; ++x) {
				Actor bloc = m_grid.get(_key(x, y));
				if (bloc != null && _isSolid(bloc)) {
					handleGenericMessage(Actor.eGenericMessage.eGenericMessage_TntBlow, bloc, _tnt);
				}
			}
		}
	}

	/**
	 * Takes the bloc out of the level; when collected, each behaviour of the bloc with int
	 * parameters (material friendly name = amount) sends its materials flying to the player.
	 */
	protected void _break(Actor _bloc, boolean _bCollect) {
		// Dropped from every timer map, so no update goes on moving, blinking or exploding a
		// removed bloc.
		m_falls.remove(_bloc);
		m_slides.remove(_bloc);
		m_tnts.remove(_bloc);
		m_lines.remove(_bloc);
		if (_bCollect && _bloc.Behaviours() != null && m_level.ParticleManager() != null) {
			for (Behaviour behaviour : _bloc.Behaviours()) {
				if (behaviour.IntParamsDictionary() != null) {
					m_level.ParticleManager().startFlyingMaterialEmitter(behaviour);
				}
			}
		}
		m_level.removeActorsToPhysic(_bloc);
	}

	protected void _drillParticles(Actor _bloc) {
		if (Actor.CanMakeDrillParticle(_bloc.Material()) && m_level.ParticleManager() != null) {
			m_level.ParticleManager().emitterTrigger("dust", _bloc.getCenterX(), _bloc.getCenterY());
		}
	}

	/**
	 * Relies on the declaration order of the enum: every constant declared between IronOre and
	 * JadeOre counts as ore.
	 */
	protected static boolean _isOre(Actor.eActorMaterial _material) {
		return _material.ordinal() >= Actor.eActorMaterial.eActorMaterial_IronOre.ordinal()
				&& _material.ordinal() <= Actor.eActorMaterial.eActorMaterial_JadeOre.ordinal();
	}

	protected boolean _hasOre() {
		// Scans the grid, so the result is as current as the last sync.
		for (Actor bloc : m_grid.values()) {
			if (_isOre(bloc.Material()) && _isSolid(bloc)) {
				return true;
			}
		}
		return false;
	}

	protected boolean _touchesPlayer(float _x, float _y, float _w, float _h) {
		Actor player = m_level.MainPlayer();
		return player != null && _overlaps(player, _x, _y, _w, _h);
	}

	protected void _sound(eBlocSoundEvent _event, Actor _bloc) {
		if (m_level.BlocSoundManager() != null) {
			m_level.BlocSoundManager().triggerBlocSoundEvent(_event, _bloc);
		}
	}

	/** The grid cell of the actor's centre. */
	public static int CellX(Actor _actor) {
		// Math.floor, not a cast, so negative coordinates fall in negative cells. For example,
		// centre -5 with a 32 px tile is cell -1, not 0.
		return (int) Math.floor(_actor.getCenterX() * GameVars.OneOverTileStep());
	}

	public static int CellY(Actor _actor) {
		return (int) Math.floor(_actor.getCenterY() * GameVars.OneOverTileStep());
	}

	/**
	 * Stops a moving actor against the blocs: its move since the last call is replayed in steps of
	 * at most half a tile, x then y, and an axis stops at the first bloc face met (floor, ceiling
	 * or wall). A bloc the actor already overlapped where the step began does not stop it, so an
	 * actor placed inside a bloc can get out. A jump of more than three tiles since the last call
	 * is a placement (spawn, portal), not a move: nothing stops it.
	 */
	public void collideFast(Actor _actor) {
		_syncGrid();
		float[] last = m_lastPositions.get(_actor);
		// The first call for an actor only records where it is, so its move is zero.
		if (last == null) {
			last = new float[] { _actor.x, _actor.y };
			m_lastPositions.put(_actor, last);
		}
		float fromX = last[0];
		float fromY = last[1];
		float dx = _actor.x - fromX;
		float dy = _actor.y - fromY;
		// With a 32 px tile, a jump of more than 96 px on either axis is taken as a placement.
		if (Math.abs(dx) > GameVars.TileStep() * 3 || Math.abs(dy) > GameVars.TileStep() * 3) {
			fromX = _actor.x;
			fromY = _actor.y;
			dx = 0.0f;
			dy = 0.0f;
		}
		// Each step covers at most half a tile. For example, dx 40 and dy 10 with a 32 px tile
		// give ceil(40 / 16) = 3 steps.
		int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / (GameVars.TileStep() * 0.5f)));
		float x = fromX;
		float y = fromY;
		boolean bStopX = false;
		boolean bStopY = false;
		for (int i = 1; i <= steps; ++i) {
			if (!bStopX) {
				// Each target is computed from the start of the move rather than accumulated, so
				// rounding does not drift.
				float nx = fromX + dx * i / steps;
				float rx = _sweep(_actor, x, y, nx, true);
				// Once an axis meets a face it stays stopped for the remaining steps; the other
				// axis goes on.
				bStopX = rx != nx;
				x = rx;
			}
			if (!bStopY) {
				float ny = fromY + dy * i / steps;
				// The y sweep starts from the x just reached, which is why x is resolved before y.
				float ry = _sweep(_actor, x, y, ny, false);
				bStopY = ry != ny;
				y = ry;
			}
		}
		_actor.x = x;
		_actor.y = y;
		// The stored position is the corrected one, so the next call replays only the new move.
		last[0] = x;
		last[1] = y;
	}

	/**
	 * True when a bloc lies right under the actor (within one pixel).
	 */
	public boolean isOnFloor(Actor _actor) {
		return getSolidBlocOverlapping(_actor.x, _actor.y + _actor.height, _actor.width, 1.0f, false, _actor) != null;
	}

	/**
	 * First solid bloc overlapping the box (touching edges do not overlap); ground blocs are
	 * skipped when _bIgnoreGround.
	 */
	public Actor getSolidBlocOverlapping(float _x, float _y, float _w, float _h, boolean _bIgnoreGround, Actor _ignoreOrNil) {
		_syncGrid();
		float oneOverTile = GameVars.OneOverTileStep();
		int cx0 = (int) Math.floor(_x * oneOverTile);
		// The 0.001 stops a box that ends exactly on a cell edge from reaching into the next cell.
		// For example, x 0 and width 32 with a 32 px tile covers only cell 0.
		int cx1 = (int) Math.floor((_x + _w - 0.001f) * oneOverTile);
		int cy0 = (int) Math.floor(_y * oneOverTile);
		int cy1 = (int) Math.floor((_y + _h - 0.001f) * oneOverTile);
		for (int cy = cy0; cy <= cy1; ++cy) {
			for (int cx = cx0; cx <= cx1; ++cx) {
				Actor bloc = m_grid.get(_key(cx, cy));
				if (bloc != null && bloc != _ignoreOrNil && _isSolid(bloc) && _overlaps(bloc, _x, _y, _w, _h)
						&& !(_bIgnoreGround && Actor.IsConsideredAsGround(bloc.Material()))) {
					return bloc;
				}
			}
		}
		return null;
	}

	/**
	 * The auto-tiled frame of a ground actor queued by Level.addToRecomputeGroundAnimActor.
	 */
	public void computeAutoAnimForActor(Actor _actor) {
		_syncGrid();
		_applyAutoAnim(m_grid, _actor);
	}

	/**
	 * Recomputes every auto-tiled ground frame of a physics layer (the editor's cursor actor is
	 * not part of the level and is left out).
	 */
	public static void RecomputeGround(SssGroup _physicsLayer, Actor _cursorToIgnoreOrNull) {
		HashMap<Long, Actor> grid = new HashMap<Long, Actor>(512);
		ArrayList<Actor> actors = new ArrayList<Actor>(_physicsLayer.members.size());
		for (int i = 0; i < _physicsLayer.members.size(); ++i) {
			Actor actor = (Actor) _physicsLayer.members.get(i);
			if (actor != null && actor != _cursorToIgnoreOrNull) {
				actors.add(actor);
				_addToGrid(grid, actor);
			}
		}
		for (Actor actor : actors) {
			_applyAutoAnim(grid, actor);
		}
	}

	/**
	 * Bit set of the four neighbours (top 1, right 2, bottom 4, left 8) that are ground; the
	 * frame played is the animation named after that number.
	 */
	protected static int AutoTileMask(HashMap<Long, Actor> _grid, Actor _actor) {
		int cx = CellX(_actor);
		int cy = CellY(_actor);
		int mask = 0;
		// y grows downward, so the cell above is cy - 1.
		if (_isGround(_grid.get(_key(cx, cy - 1)))) mask |= AutoTileTop;
		if (_isGround(_grid.get(_key(cx + 1, cy)))) mask |= AutoTileRight;
		if (_isGround(_grid.get(_key(cx, cy + 1)))) mask |= AutoTileBottom;
		if (_isGround(_grid.get(_key(cx - 1, cy)))) mask |= AutoTileLeft;
		return mask;
	}

	protected static void _applyAutoAnim(HashMap<Long, Actor> _grid, Actor _actor) {
		// Only this material gets an auto-tiled frame; all other actors are left as they are.
		if (_actor.Material() == Actor.eActorMaterial.eActorMaterial_UnbreakableAutoAnim) {
			_actor.play(Integer.toString(AutoTileMask(_grid, _actor)));
		}
	}

	protected static boolean _isGround(Actor _actor) {
		return _actor != null && _isSolid(_actor) && Actor.IsConsideredAsGround(_actor.Material())
				&& !_actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_GroundToBeRemoved);
	}

	protected static boolean _isSolid(Actor _actor) {
		return _actor.exists && !_actor.dead && !_actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_NoCollidePhysic)
				&& !_actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_MarkAsDestroyed);
	}

	protected static boolean _overlaps(Actor _bloc, float _x, float _y, float _w, float _h) {
		return _x < _bloc.x + _bloc.width && _x + _w > _bloc.x && _y < _bloc.y + _bloc.height && _y + _h > _bloc.y;
	}

	/**
	 * Moves the actor's box along one axis from its current place to _to and returns where it
	 * stops: against the nearest face of a bloc it did not overlap before the move.
	 */
	protected float _sweep(Actor _actor, float _x, float _y, float _to, boolean _bAxisX) {
		float from = _bAxisX ? _x : _y;
		if (_to == from) {
			return _to;
		}
		float w = _actor.width;
		float h = _actor.height;
		float nx = _bAxisX ? _to : _x;
		float ny = _bAxisX ? _y : _to;
		float oneOverTile = GameVars.OneOverTileStep();
		// The cells scanned cover both the start box and the end box.
		int cx0 = (int) Math.floor(Math.min(_x, nx) * oneOverTile);
		int cx1 = (int) Math.floor((Math.max(_x, nx) + w - 0.001f) * oneOverTile);
		int cy0 = (int) Math.floor(Math.min(_y, ny) * oneOverTile);
		int cy1 = (int) Math.floor((Math.max(_y, ny) + h - 0.001f) * oneOverTile);
		float res = _to;
		for (int cy = cy0; cy <= cy1; ++cy) {
			for (int cx = cx0; cx <= cx1; ++cx) {
				Actor bloc = m_grid.get(_key(cx, cy));
				// A bloc already overlapped at the start is skipped, so an actor placed inside a
				// bloc can leave it.
				if (bloc == null || bloc == _actor || !_isSolid(bloc) || !_overlaps(bloc, nx, ny, w, h) || _overlaps(bloc, _x, _y, w, h)) {
					continue;
				}
				if (_bAxisX) {
					// Moving right stops at bloc.x - w. Math.min and Math.max keep the nearest
					// face when several blocs are hit.
					res = (_to > from) ? Math.min(res, bloc.x - w) : Math.max(res, bloc.x + bloc.width);
				} else {
					res = (_to > from) ? Math.min(res, bloc.y - h) : Math.max(res, bloc.y + bloc.height);
				}
			}
		}
		return res;
	}

	/**
	 * Rebuilds the grid when the physics layer changed size (blocs added or removed). Ground
	 * actors that Level keeps in the passive iso layer in play are part of the grid too.
	 */
	protected void _syncGrid() {
		SssGroup physics = m_level.LayerPhysics();
		SssGroup passive = m_level.LayerPassiveIso();
		// Only the summed size of both layers is compared. A move, or one removal plus one
		// addition in the same frame, keeps the old grid unless m_gridMemberCount was reset to -1.
		int count = physics.members.size() + (passive != null ? passive.members.size() : 0);
		if (count == m_gridMemberCount) {
			return;
		}
		m_gridMemberCount = count;
		m_grid.clear();
		for (int i = 0; i < physics.members.size(); ++i) {
			Actor actor = (Actor) physics.members.get(i);
			if (actor != null) {
				_addToGrid(m_grid, actor);
			}
		}
		if (passive != null) {
			for (int i = 0; i < passive.members.size(); ++i) {
				Actor actor = (Actor) passive.members.get(i);
				// Only ground actors are taken from the passive layer; its other members never
				// block or support anything.
				if (actor != null && Actor.IsConsideredAsGround(actor.Material())) {
					_addToGrid(m_grid, actor);
				}
			}
		}
		// Every auto-tiled frame is recomputed on each rebuild, because an added or removed bloc
		// changes its neighbours' masks.
		for (Actor actor : m_grid.values()) {
			_applyAutoAnim(m_grid, actor);
		}
	}

	protected static void _addToGrid(HashMap<Long, Actor> _grid, Actor _actor) {
		float oneOverTile = GameVars.OneOverTileStep();
		int cx0 = (int) Math.floor(_actor.x * oneOverTile);
		// Math.max keeps a zero-sized actor in the one cell of its corner.
		int cx1 = (int) Math.floor((_actor.x + Math.max(_actor.width, 1.0f) - 0.001f) * oneOverTile);
		int cy0 = (int) Math.floor(_actor.y * oneOverTile);
		int cy1 = (int) Math.floor((_actor.y + Math.max(_actor.height, 1.0f) - 0.001f) * oneOverTile);
		for (int cy = cy0; cy <= cy1; ++cy) {
			for (int cx = cx0; cx <= cx1; ++cx) {
				_grid.put(_key(cx, cy), _actor);
			}
		}
	}

	protected static Long _key(int _cx, int _cy) {
		// cx goes in the high 32 bits; cy is masked so a negative cy does not sign-extend over cx.
		// For example, cell (1, -1) gives the key 0x1FFFFFFFF.
		return (((long) _cx) << 32) ^ (_cy & 0xffffffffL);
	}
}
