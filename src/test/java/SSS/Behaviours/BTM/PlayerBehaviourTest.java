/*
 * Plays TechDemo levels through PlayTestSupport, advancing PlayState frame by frame with keys
 * held, and checks the main player's physics and the flow between levels. Positions are in pixels
 * on 64-pixel tiles, and y grows downward, so T01's ground top sits at -64 and raising the player
 * means lowering y. The tests cover falling, being stopped by walls and steps, the exit portal
 * unlocking and starting the next entry, T02's switch opening a door, and moving between the
 * levels of a group.
 */
package SSS.Behaviours.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Input.Keys;

import SSS.Actor;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Managers.BTM.LevelDataBase;
import SSS.States.BTM.CinematicReplayState;
import SSS.Util.PlayTestSupport;

import org.caltavik.FlxG;
import org.junit.Test;

/**
 * Short levels played by the game's own classes, frame by frame, with keys held down.
 */
public class PlayerBehaviourTest {
	@Test
	public void fallsOntoTheGroundAndStaysThere() {
		PlayState state = PlayTestSupport.start("T01", "TechDemo");
		Actor player = state.Level().MainPlayer();
		// Three tiles up. The 90 frames give the player time to fall and land with its bottom at
		// -64, and the 30 more show it neither sinks nor drifts.
		player.y -= 3 * 64;
		PlayTestSupport.frames(state, 90);
		assertEquals(-64.0f, player.getBottom(), 0.001f);
		float x = player.x;
		PlayTestSupport.frames(state, 30);
		assertEquals(-64.0f, player.getBottom(), 0.001f);
		assertEquals(x, player.x, 0.0f);
	}

	@Test
	public void wallsAndStepsStopTheWalk() {
		PlayState state = PlayTestSupport.start("T01", "TechDemo");
		Actor player = state.Level().MainPlayer();
		PlayTestSupport.frames(state, 120, Keys.Left);
		assertEquals(64.0f, player.x, 0.001f); // the left wall's right face
		PlayTestSupport.frames(state, 180, Keys.Right);
		assertEquals(9 * 64 - player.width, player.x, 0.001f); // against the first step
		assertEquals(-64.0f, player.getBottom(), 0.001f);
		PlayTestSupport.frames(state, 20, Keys.Right, Keys.Space); // jumps onto it
		PlayTestSupport.frames(state, 60);
		// After the jump the player stands a tile higher, on the step's top at -128.
		assertEquals(-128.0f, player.getBottom(), 0.001f);
	}

	@Test
	public void theExitPortalEndsTheLevelAndTheNextOneStarts() {
		PlayState state = PlayTestSupport.start("T01", "TechDemo");
		final Level level = state.Level();
		final Actor player = level.MainPlayer();
		final PlayerBehaviour pb = level.MainPlayerBehaviour();
		// Moved to x 1100, the player walks right until it turns invisible, which is taken as the
		// portal having taken it.
		player.x = 1100.0f;
		assertTrue(PlayTestSupport.framesUntil(state, () -> !player.visible, Keys.Right));
		assertTrue(PlayTestSupport.framesUntil(state, () -> pb.m_bResultsDisplayed));
		// Once the results show, T01 is recorded as done and the group's next entry, C01, as
		// unlocked.
		assertTrue(LevelDataBase.Instance().getLevelInfo("T01", "TechDemo").Done());
		assertTrue(LevelDataBase.Instance().getLevelInfo("C01", "TechDemo").Unlocked());
		assertFalse(pb.endLevelDisplayDone());
		// Space is tapped only after 40 frames; that tap is what marks the end display as done.
		PlayTestSupport.frames(state, 40);
		PlayTestSupport.frames(state, 1, Keys.Space);
		assertTrue(pb.endLevelDisplayDone());
		// once saved and faded out, the next entry of the group, the cinematic C01, starts
		assertTrue(PlayTestSupport.framesUntil(state, () -> pb.m_bLeavingLevel));
		// One more game Update switches states, after which the current state is the cinematic
		// replay.
		FlxG._game().Update();
		assertTrue(FlxG._game().state() instanceof CinematicReplayState);
	}

	@Test
	public void theSwitchOpensTheDoorAndTheDoorOpenExitEndsTheLevel() {
		PlayState state = PlayTestSupport.start("T02", "TechDemo");
		final Level level = state.Level();
		// The door sits at tile (12, -1) of the physics layer. Walking right reaches the switch,
		// and once all doors are open this door has the no-collide flag and is hidden.
		Actor door = PlayTestSupport.find(level.LayerPhysics(), "door", 12, -1);
		assertFalse(level.SwitchObserver().allDoorOpen());
		assertTrue(PlayTestSupport.framesUntil(state, () -> level.SwitchObserver().allDoorOpen(), Keys.Right));
		assertTrue(door.hasFlag(Actor.eSpecialFlag.eSpecialFlag_NoCollidePhysic));
		assertFalse(door.visible);
		assertTrue(PlayTestSupport.framesUntil(state, () -> level.MainPlayerBehaviour().m_bResultsDisplayed));
	}

	@Test
	public void restartAndNextAndPreviousLevelStopAtTheEndsOfTheGroup() {
		PlayState state = PlayTestSupport.play("T07", "TechDemo");
		Level level = state.Level();
		Actor player = level.MainPlayer();
		// restart and the launch calls are deferred, so each one takes effect during the next
		// frame. A different main player actor shows the level was loaded anew.
		level.restart();
		PlayTestSupport.frames(state, 1);
		assertTrue(player != level.MainPlayer() && level.Name().equals("T07")); // loaded anew
		// T07 is the last of the group, so next stays on T07 and previous goes to T06; previous
		// from T01, the first, stays on T01.
		level.launchNextLevelInUniverseDeferred();
		PlayTestSupport.frames(state, 1);
		assertEquals("T07", level.Name());
		level.launchPreviousLevelInUniverseDeferred();
		PlayTestSupport.frames(state, 1);
		assertEquals("T06", level.Name());
		level.loadLevel("T01", "TechDemo");
		level.launchPreviousLevelInUniverseDeferred();
		PlayTestSupport.frames(state, 1);
		assertEquals("T01", level.Name());
	}
}
