package SSS.Managers.BTM;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Level;
import SSS.SssGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The blocs of a played level in a grid of GameVars.TileStep() cells, so a moving actor is tested
 * only against the cells it covers. The grid follows the physics layer: it is rebuilt when the
 * layer gains or loses members. Built per level load in Test and Play modes, before any actor
 * exists.
 */
public class BlocManager {
	/** Bits of an auto-tiled ground frame: which neighbours are ground too. */
	public static final int AutoTileTop = 1;
	public static final int AutoTileRight = 2;
	public static final int AutoTileBottom = 4;
	public static final int AutoTileLeft = 8;

	protected Level m_level;
	protected HashMap<Long, Actor> m_grid = new HashMap<Long, Actor>(512);
	protected int m_gridMemberCount = -1;
	/**
	 * Where each moving actor was left by the last collideFast; its move since then is what gets
	 * stopped against the blocs.
	 */
	protected IdentityHashMap<Actor, float[]> m_lastPositions = new IdentityHashMap<Actor, float[]>();

	public BlocManager(Level _level) {
		m_level = _level;
	}

	public Level Level() {
		return m_level;
	}

	/**
	 * Per play frame, after the moves and collisions.
	 */
	public void update() {
		_syncGrid();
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
		if (last == null) {
			last = new float[] { _actor.x, _actor.y };
			m_lastPositions.put(_actor, last);
		}
		float fromX = last[0];
		float fromY = last[1];
		float dx = _actor.x - fromX;
		float dy = _actor.y - fromY;
		if (Math.abs(dx) > GameVars.TileStep() * 3 || Math.abs(dy) > GameVars.TileStep() * 3) {
			fromX = _actor.x;
			fromY = _actor.y;
			dx = 0.0f;
			dy = 0.0f;
		}
		int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / (GameVars.TileStep() * 0.5f)));
		float x = fromX;
		float y = fromY;
		boolean bStopX = false;
		boolean bStopY = false;
		for (int i = 1; i <= steps; ++i) {
			if (!bStopX) {
				float nx = fromX + dx * i / steps;
				float rx = _sweep(_actor, x, y, nx, true);
				bStopX = rx != nx;
				x = rx;
			}
			if (!bStopY) {
				float ny = fromY + dy * i / steps;
				float ry = _sweep(_actor, x, y, ny, false);
				bStopY = ry != ny;
				y = ry;
			}
		}
		_actor.x = x;
		_actor.y = y;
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
		int cx1 = (int) Math.floor((_x + _w - 0.001f) * oneOverTile);
		int cy0 = (int) Math.floor(_y * oneOverTile);
		int cy1 = (int) Math.floor((_y + _h - 0.001f) * oneOverTile);
		for (int cy = cy0; cy <= cy1; ++cy) {
			for (int cx = cx0; cx <= cx1; ++cx) {
				Actor bloc = m_grid.get(_key(cx, cy));
				if (bloc != null && bloc != _ignoreOrNil && _isSolid(bloc) && _overlaps(bloc, _x, _y, _w, _h)
						&& !(_bIgnoreGround && Actor.IsConsirededAsGround(bloc.Material()))) {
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
		int cx = (int) Math.floor(_actor.getCenterX() * GameVars.OneOverTileStep());
		int cy = (int) Math.floor(_actor.getCenterY() * GameVars.OneOverTileStep());
		int mask = 0;
		if (_isGround(_grid.get(_key(cx, cy - 1)))) mask |= AutoTileTop;
		if (_isGround(_grid.get(_key(cx + 1, cy)))) mask |= AutoTileRight;
		if (_isGround(_grid.get(_key(cx, cy + 1)))) mask |= AutoTileBottom;
		if (_isGround(_grid.get(_key(cx - 1, cy)))) mask |= AutoTileLeft;
		return mask;
	}

	protected static void _applyAutoAnim(HashMap<Long, Actor> _grid, Actor _actor) {
		if (_actor.Material() == Actor.eActorMaterial.eActorMaterial_UnbreakableAutoAnim) {
			_actor.play(Integer.toString(AutoTileMask(_grid, _actor)));
		}
	}

	protected static boolean _isGround(Actor _actor) {
		return _actor != null && _isSolid(_actor) && Actor.IsConsirededAsGround(_actor.Material())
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
		int cx0 = (int) Math.floor(Math.min(_x, nx) * oneOverTile);
		int cx1 = (int) Math.floor((Math.max(_x, nx) + w - 0.001f) * oneOverTile);
		int cy0 = (int) Math.floor(Math.min(_y, ny) * oneOverTile);
		int cy1 = (int) Math.floor((Math.max(_y, ny) + h - 0.001f) * oneOverTile);
		float res = _to;
		for (int cy = cy0; cy <= cy1; ++cy) {
			for (int cx = cx0; cx <= cx1; ++cx) {
				Actor bloc = m_grid.get(_key(cx, cy));
				if (bloc == null || bloc == _actor || !_isSolid(bloc) || !_overlaps(bloc, nx, ny, w, h) || _overlaps(bloc, _x, _y, w, h)) {
					continue;
				}
				if (_bAxisX) {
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
				if (actor != null && Actor.IsConsirededAsGround(actor.Material())) {
					_addToGrid(m_grid, actor);
				}
			}
		}
		for (Actor actor : m_grid.values()) {
			_applyAutoAnim(m_grid, actor);
		}
	}

	protected static void _addToGrid(HashMap<Long, Actor> _grid, Actor _actor) {
		float oneOverTile = GameVars.OneOverTileStep();
		int cx0 = (int) Math.floor(_actor.x * oneOverTile);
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
		return (((long) _cx) << 32) ^ (_cy & 0xffffffffL);
	}
}
