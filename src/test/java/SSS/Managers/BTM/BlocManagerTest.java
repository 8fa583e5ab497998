package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;

import SSS.Actor;
import SSS.BTM.PlayState;
import SSS.SssGroup;
import SSS.Util.PlayTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class BlocManagerTest {
	/**
	 * One level is shared by every test in the class, so a test that changes it must put it back
	 * (the ground test recomputes the frames at its end).
	 */
	static PlayState s_state;

	/**
	 * A floor (row 0, x 0..9), a wall on its right end (x 9, rows -1..-4) and a floating bloc at
	 * (4, -3), whose bottom face is at y = -192.
	 */
	@BeforeClass
	public static void load() {
		// A tile at (x, r) covers x*64 to x*64+64 and r*64-64 to r*64, with y growing downward:
		// the floor's top is at -64 and the floating bloc's bottom at -192.
		StringBuilder xml = new StringBuilder("<Level name=\"BMTEST\" lbx=\"0.0\" lby=\"0.0\" rtx=\"640.0\" rty=\"-640.0\">");
		xml.append("<Layer type=\"SSSLayerType_Physics\" id=\"0\">");
		for (int x = 0; x < 10; ++x) {
			xml.append("<Actor x=\"" + x + "\" y=\"0\" friendly=\"physicsAuto\"/>");
		}
		for (int y = -4; y < 0; ++y) {
			xml.append("<Actor x=\"9\" y=\"" + y + "\" friendly=\"physicsAuto\"/>");
		}
		xml.append("<Actor x=\"4\" y=\"-3\" friendly=\"physicsAuto\"/></Layer>");
		xml.append("<Layer type=\"SSSLayerType_Player\" id=\"0\"><Actor x=\"1\" y=\"-1\" friendly=\"player\"/></Layer></Level>");
		s_state = PlayTestSupport.playXml("BMTEST", xml.toString());
	}

	/** A 32 x 32 actor left by the bloc manager at (fx, fy), then moved to (tx, ty) and stopped. */
	static Actor _move(float _fx, float _fy, float _tx, float _ty) {
		BlocManager blocManager = s_state.Level().BlocManager();
		Actor probe = new Actor();
		probe.width = 32;
		probe.height = 32;
		probe.x = _fx;
		probe.y = _fy;
		// The first call settles the probe at its start, so the second resolves the move from
		// there.
		blocManager.collideFast(probe);
		probe.x = _tx;
		probe.y = _ty;
		blocManager.collideFast(probe);
		return probe;
	}

	@Test
	public void movesStopAtFloorWallCeilingAndCorner() {
		Actor fall = _move(100, -150, 100, 20); // a fall of 170 pixels in one frame does not go through the floor
		assertEquals(-96.0f, fall.y, 0.001f);
		assertEquals(100.0f, fall.x, 0.001f);

		Actor wall = _move(500, -96, 560, -96);
		assertEquals(576.0f - 32.0f, wall.x, 0.001f);
		assertEquals(-96.0f, wall.y, 0.001f);

		// The probe moves up into the floating bloc and stops with its top on the bloc's bottom
		// face at -192.
		Actor ceiling = _move(270, -150, 270, -230);
		assertEquals(-192.0f, ceiling.y, 0.001f);

		// A diagonal move into the wall's foot stops on both axes: x = 576 - 32 and y = -64 - 32.
		Actor corner = _move(500, -150, 560, -40);
		assertEquals(544.0f, corner.x, 0.001f);
		assertEquals(-96.0f, corner.y, 0.001f);
		assertEquals(true, s_state.Level().BlocManager().isOnFloor(corner));

		Actor free = _move(100, -300, 200, -350); // nothing in the way
		assertEquals(200.0f, free.x, 0.001f);
		assertEquals(-350.0f, free.y, 0.001f);
	}

	static String _anim(SssGroup _layer, int _x, int _y) {
		return PlayTestSupport.find(_layer, "physicsAuto", _x, _y).CurAnim().name;
	}

	@Test
	public void autoTiledGroundTakesTheFrameOfItsGroundNeighbours() {
		SssGroup physics = s_state.Level().LayerPhysics();
		BlocManager.RecomputeGround(physics, null);
		// Each ground neighbour adds to the frame: top 1, right 2, bottom 4, left 8; so left +
		// right is 10 and top + left is 9.
		assertEquals("2", _anim(physics, 0, 0)); // right
		assertEquals("10", _anim(physics, 5, 0)); // left + right
		assertEquals("9", _anim(physics, 9, 0)); // top + left
		assertEquals("5", _anim(physics, 9, -2)); // top + bottom
		assertEquals("4", _anim(physics, 9, -4)); // bottom
		assertEquals("0", _anim(physics, 4, -3)); // alone
		// The actor passed is left out: (0, 0) loses its right neighbour and drops to frame 0; the
		// call after the asserts restores the frames for other tests.
		BlocManager.RecomputeGround(physics, PlayTestSupport.find(physics, "physicsAuto", 1, 0)); // the editor's cursor does not count
		assertEquals("0", _anim(physics, 0, 0));
		BlocManager.RecomputeGround(physics, null);
	}
}
