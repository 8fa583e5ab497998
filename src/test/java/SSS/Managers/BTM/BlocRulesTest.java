/*
 * Plays TechDemo levels T04 to T07, and the bonus T06, to check the player's abilities on blocs.
 * It covers drill levels, a BTM chest and the achievement the exit records, placing a stock piece
 * to complete and break a row, a TNT countdown, a sliding ice bloc, and the Sandman achievement.
 * Drill levels, puzzle and line abilities and the game mode are static, so resetAbilities clears
 * them after each test. Tiles are 64 pixels and y grows downward, so a bloc at tile (x, -1) stands
 * on ground whose top is at -64.
 */
package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Input.Keys;

import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Level;
import SSS.Util.PlayTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * The player's abilities and the blocs' rules, played in the levels made for them (T04 to T07).
 */
public class BlocRulesTest {
	/**
	 * Abilities set during a test are static and would carry into the next test, so they are
	 * cleared here whatever the test did.
	 */
	@After
	public void resetAbilities() {
		GameVars.GameMode(GameMode.GameMode_Unknown);
		GameVars.PlayerCanDoPuzzle(0);
		GameVars.PlayerCanDoLines(0);
		Actor.SetCanBeDrilled(Actor.IntToeActorMaterial[Actor.FirstDrillableMatId()], false);
	}

	/** The started level, the player standing at tile x. */
	static PlayState _start(String _level, String _group, int _x) {
		PlayState state = PlayTestSupport.start(_level, _group);
		// The player keeps the height it started on and moves only across, to tile x.
		_placePlayer(state.Level(), _x, state.Level().MainPlayer().getBottom());
		return state;
	}

	static void _placePlayer(Level _level, int _x, float _bottom) {
		Actor player = _level.MainPlayer();
		// Centres the player in the tile: for a 40-pixel-wide player at tile 4, x = 256 + 12 =
		// 268. y is then chosen so the player's bottom lands on the given height.
		player.x = _x * 64 + (64 - player.width) * 0.5f;
		player.y = _bottom - player.height;
	}

	static Actor _bloc(Level _level, String _friendly, int _x, int _y) {
		// Looks up the physics-layer actor with this friendly name at tile (x, y); the tests take
		// a null result to mean the bloc is gone.
		return PlayTestSupport.find(_level.LayerPhysics(), _friendly, _x, _y);
	}

	@Test
	public void drillBreaksBlocsWithinTheDrillLevelOnlyAndTheirMaterialFliesToTheStock() {
		Actor.SetCanBeDrilled(Actor.UpdateDrillStep01, true); // up to wood: sand, stone, ice, ores, wood
		assertTrue(Actor.CanBeDrilled(Actor.eActorMaterial.eActorMaterial_Stone));
		assertFalse(Actor.CanBeDrilled(Actor.eActorMaterial.eActorMaterial_Iron));
		Actor.SetCanBeDrilled(Actor.UpdateDrillStep02, true); // up to gold
		assertTrue(Actor.CanBeDrilled(Actor.eActorMaterial.eActorMaterial_Iron));
		assertFalse(Actor.CanBeDrilled(Actor.eActorMaterial.eActorMaterial_Diamond));
		Actor.SetCanBeDrilled(Actor.eActorMaterial.eActorMaterial_Stone, false);

		PlayState state = _start("T04", "TechDemo", 4);
		Level level = state.Level();
		PlayerBehaviour pb = level.MainPlayerBehaviour();
		Actor iron = _bloc(level, "iron", 5, -1);
		PlayTestSupport.frames(state, 60, Keys.X); // the iron resists
		assertTrue(iron.exists && !iron.dead);
		Actor.SetCanBeDrilled(Actor.UpdateDrillStep03, true); // the upgrade
		PlayTestSupport.frames(state, 1);
		// After two steps the iron is still alive with alpha 0.6, and the third step, 10 frames
		// later, kills it.
		PlayTestSupport.frames(state, 40, Keys.X); // two steps of a quarter second
		assertFalse(iron.dead);
		assertEquals(0.6f, iron.alpha(), 0.001f);
		PlayTestSupport.frames(state, 10, Keys.X); // the third one
		assertTrue(iron.dead);
		assertEquals(0, pb.getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Iron)); // still flying
		PlayTestSupport.frames(state, 30);
		// Thirty frames later the flying piece reaches the stock and the iron count becomes 1.
		assertEquals(1, pb.getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Iron));

		// the ore gives two iron; the sand it held shakes, falls and lands on the floor
		_placePlayer(level, 12, -64.0f);
		Actor sand = _bloc(level, "sand", 13, -2);
		PlayTestSupport.frames(state, 50, Keys.X);
		// After 50 frames of drilling, the ore at (13, -1) is gone.
		assertTrue(_bloc(level, "ironOre", 13, -1) == null);
		// The sand above shakes first and is still not falling 50 frames later. It stops shaking
		// once it falls, lands with its bottom on the floor at -64, and is still there 30 frames
		// on.
		assertTrue(PlayTestSupport.framesUntil(state, () -> sand.Shake()));
		PlayTestSupport.frames(state, 50);
		assertTrue(sand.Shake() && !sand.hasFlag(Actor.eSpecialFlag.eSpecialFlag_Falling));
		assertTrue(PlayTestSupport.framesUntil(state, () -> sand.hasFlag(Actor.eSpecialFlag.eSpecialFlag_Falling)));
		assertFalse(sand.Shake());
		assertTrue(PlayTestSupport.framesUntil(state, () -> !sand.hasFlag(Actor.eSpecialFlag.eSpecialFlag_Falling)));
		assertEquals(-64.0f, sand.getBottom(), 0.001f);
		// The ore's two iron join the one already stocked, making 3.
		assertEquals(3, pb.getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Iron));
		PlayTestSupport.frames(state, 30);
		assertEquals(-64.0f, sand.getBottom(), 0.001f);
	}

	@Test
	public void aDrilledBTMChestGivesTheLevelsBTMThatOnlyTheExitRecords() {
		PlayState state = _start("T04", "TechDemo", 8);
		final Actor chest = _bloc(state.Level(), "chestBTM", 7, -1);
		final LevelInfo info = LevelDataBase.Instance().getLevelInfo("T04", "TechDemo");
		// Clearing the validated state means the later unlock depends on this run only.
		AchievementManager.Instance().m_achievements.get("ACH_FIRST_BTM").Validated(false);
		assertTrue(PlayTestSupport.framesUntil(state, () -> chest.dead, Keys.Left, Keys.X));
		// Breaking the chest only queues ACH_FIRST_BTM; neither the level's BTM mark nor the
		// achievement changes until the exit records the level as done.
		assertTrue(AchievementManager.Instance().m_deferredAchievements.contains("ACH_FIRST_BTM"));
		assertFalse(info.BTMFound() || AchievementManager.Instance().isAchievementUnlocked("ACH_FIRST_BTM"));
		state.Level().MainPlayer().x = 1100.0f;
		assertTrue(PlayTestSupport.framesUntil(state, () -> info.Done(), Keys.Right));
		assertTrue(info.BTMFound() && AchievementManager.Instance().isAchievementUnlocked("ACH_FIRST_BTM"));
		// Reloads the shared level data, which this test marked as done with its BTM found.
		LevelDataBase.Instance().reloadLevelUniverse();
	}

	@Test
	public void aPieceFromTheStockCompletesARowThatBlinksThenBreaks() {
		PlayState state = _start("T07", "TechDemo", 4);
		Level level = state.Level();
		GameVars.PlayerCanDoPuzzle(1);
		GameVars.PlayerCanDoLines(1);
		PlayerBehaviour pb = level.MainPlayerBehaviour();
		assertTrue(PlayTestSupport.framesUntil(state, () -> pb.getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Stone) == 4,
				Keys.Right, Keys.X)); // the four stone blocs in the way

		// Puts the player at tile 10 on a ledge whose top is at -320, five tiles up.
		_placePlayer(level, 10, -320.0f);
		PlayTestSupport.frames(state, 2);
		PlayTestSupport.frames(state, 1, Keys.Back); // bloc mode, the cursor in front, at (11, -6)
		assertTrue(level.PuzzleMode() && pb.isModeNew(PlayerBehaviour.ePlayerMode.ePlayerMode_Bloc));
		// In puzzle mode an ordinary physics bloc's red channel drops to 15, and it comes back to
		// 255 on leaving.
		assertEquals(15, _bloc(level, "physics", 11, -3).color().R); // the level in the stain colour
		// Each key is held one frame and released one frame, so each counts as a single press. The
		// cursor moves from (11, -6) down to (11, -5) and right three times to (14, -5), and Space
		// places a stone piece there.
		for (Keys key : new Keys[] { Keys.Down, Keys.Right, Keys.Right, Keys.Right, Keys.Space }) {
			PlayTestSupport.frames(state, 1, key);
			PlayTestSupport.frames(state, 1);
		}
		assertEquals(0, pb.getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Stone));
		// Probes an 8x8 box inside tile (14, -5): 14*64+8 = 904 and -5*64+8 = -312.
		Actor placed = level.BlocManager().getSolidBlocOverlapping(14 * 64 + 8, -5 * 64 + 8, 8, 8, false, null);
		assertEquals(Actor.eActorMaterial.eActorMaterial_Stone, placed.Material());
		Actor clay = _bloc(level, "clay", 1, -4);
		// Both the clay and the placed piece carry the in-a-line flag, and the piece is also
		// marked as the line's last actor.
		assertTrue(clay.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine) && placed.hasFlag(Actor.eSpecialFlag.eSpecialFlag_LastActorInALine));
		assertEquals(GameVars.PuzzleColorLine().R, clay.color().R); // lit
		// The line blinks: it is lit, then unlit 6 frames later. At 50 frames the clay still
		// stands, and by 62 both it and the piece are broken.
		PlayTestSupport.frames(state, 6);
		assertEquals(255, clay.color().R); // then not
		PlayTestSupport.frames(state, 44);
		assertFalse(clay.dead);
		PlayTestSupport.frames(state, 12);
		assertTrue(clay.dead && placed.dead);

		PlayTestSupport.frames(state, 1, Keys.Back); // leaving restores the colours
		assertFalse(level.PuzzleMode());
		assertEquals(255, _bloc(level, "physics", 11, -3).color().R);
	}

	@Test
	public void aTriggeredTntCountsDownThenBlowsTheBlocsAroundIt() {
		// Starting at tile 14, two frames of Right with the drill trigger the TNT at (15, -1).
		PlayState state = _start("T05", "TechDemo", 14);
		Level level = state.Level();
		Actor tnt = _bloc(level, "tnt", 15, -1);
		Actor iron = _bloc(level, "iron", 16, -2);
		PlayTestSupport.frames(state, 2, Keys.Right, Keys.X);
		// The countdown lasts NumSecondBeforeTntExplode seconds at 60 frames each. Ten frames
		// short of it nothing has broken; two frames past it the TNT and both iron blocs are gone,
		// debris is on screen and the auto-tiled ground survives.
		PlayTestSupport.frames(state, 60 * GameVars.NumSecondBeforeTntExplode() - 10);
		assertFalse(tnt.dead || iron.dead);
		PlayTestSupport.frames(state, 12);
		assertTrue(tnt.dead && iron.dead && _bloc(level, "iron", 16, -1) == null);
		assertFalse(level.LayerParticleEffects().members.isEmpty()); // the debris
		assertFalse(_bloc(level, "physicsAuto", 16, -3).dead); // ground stands
		// No solid bloc is left in tile (16, -2).
		assertNull(level.BlocManager().getSolidBlocOverlapping(16 * 64 + 8, -2 * 64 + 8, 8, 8, false, null));
	}

	@Test
	public void aPushedIceBlocSlidesUntilABlocStopsIt() {
		PlayState state = _start("T06", "TechDemo", 4);
		Actor ice = _bloc(state.Level(), "ice", 6, -1);
		PlayTestSupport.frames(state, 30, Keys.Right);
		PlayTestSupport.frames(state, 60);
		// Pushed for 30 frames, the ice slides on and stops at tile 11, x 704, still resting on
		// the floor.
		assertEquals(11 * 64.0f, ice.x, 0.001f);
		assertEquals(-64.0f, ice.getBottom(), 0.001f);
	}

	@Test
	public void theSandLeftInTheIceGlitchMakesTheSandman() {
		// The game mode is set to bonus before the level starts.
		GameVars.GameMode(GameMode.GameMode_Bonus);
		PlayState state = _start("T06", "BonusTechDemo", 2);
		final Level level = state.Level();
		// One frame facing left, then drilling until four sand are stocked.
		PlayTestSupport.frames(state, 1, Keys.Left);
		assertTrue(PlayTestSupport.framesUntil(state,
				() -> level.MainPlayerBehaviour().getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Sand) == 4, Keys.X));
		// ACH_SANDMAN is cleared first, so its unlock comes from this gathering of the level's
		// deferred achievements.
		AchievementManager.Instance().m_achievements.get("ACH_SANDMAN").Validated(false);
		AchievementManager.Instance().gatherAchievementDeferred(level);
		assertTrue(AchievementManager.Instance().isAchievementUnlocked("ACH_SANDMAN"));
	}
}
