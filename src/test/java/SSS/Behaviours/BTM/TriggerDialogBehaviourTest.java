package SSS.Behaviours.BTM;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Input.Keys;

import SSS.Actor;
import SSS.BTM.PlayState;
import SSS.Level;
import SSS.Util.PlayTestSupport;

import org.junit.Test;

/**
 * T01's dialog trigger, played through the level's own managers.
 */
public class TriggerDialogBehaviourTest {
	@Test
	public void theTriggerStartsItsDialogOnceAndGivesControlBackAtItsEnd() {
		PlayState state = PlayTestSupport.start("T01", "TechDemo");
		Level level = state.Level();
		final PlayerBehaviour pb = level.MainPlayerBehaviour();
		Actor player = level.MainPlayer();
		assertFalse(PlayTestSupport.find(level.LayerPlayer(), "triggerdialog", 11, -1).visible);
		// Tile 10, one tile left of the trigger at tile 11.
		player.x = 10 * 64;
		assertTrue(PlayTestSupport.framesUntil(state, () -> pb.m_bDialogControl, Keys.Right));
		PlayTestSupport.frames(state, 30, Keys.Right);
		float x = player.x;
		PlayTestSupport.frames(state, 30, Keys.Right);
		assertTrue(pb.m_bDialogControl);
		// Exact equality: while the dialog holds control, holding Right for 30 frames moves the
		// player not at all.
		assertTrue(x == player.x);
		// A (Space) goes to the second step, then ends the dialog
		PlayTestSupport.frames(state, 1, Keys.Space);
		// Two frames without keys between the two presses.
		PlayTestSupport.frames(state, 2);
		assertTrue(pb.m_bDialogControl);
		PlayTestSupport.frames(state, 1, Keys.Space);
		PlayTestSupport.frames(state, 2);
		assertFalse(pb.m_bDialogControl);
		// walking back over the trigger does not start it again
		for (int i = 0; i < 60; ++i) {
			PlayTestSupport.frames(state, 1, i < 30 ? Keys.Left : Keys.Right);
			assertFalse(pb.m_bDialogControl);
		}
		// The player ends more than a tile (64 pixels) right of where the dialog stopped him, so
		// he did walk over the trigger again.
		assertTrue(player.x > x + 64);
	}
}
