/*
 * Tests the static player settings held by GameVars: flying as a function of cheat and game mode,
 * a single pending backup of player properties, and the tile step with its reciprocal. The values
 * are static and shared with every other test. For that reason tearDown puts back the unknown game
 * mode, restores any pending backup, resets the player vars and sets the tile step back to 64.
 */
package SSS.BTM;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class GameVarsTest
{
	@After
	public void tearDown()
	{
		GameVars.GameMode(GameMode.GameMode_Unknown);
		GameVars.RestorePlayerProperties();
		GameVars.ResetPlayerGameVars();
		GameVars.TileStep(64);
	}

	@Test
	public void flyingDependsOnTheGameMode()
	{
		// CheatCanFly combines the cheat flag with the mode. With the cheat off, the local level
		// editor flies and main mode does not. With it on, main mode flies and online content does
		// not.
		GameVars.CheatCanFly(false);
		GameVars.GameMode(GameMode.GameMode_Main);
		assertFalse(GameVars.CheatCanFly());
		GameVars.GameMode(GameMode.GameMode_LocalLevelEditor);
		assertTrue(GameVars.CheatCanFly());

		GameVars.CheatCanFly(true);
		GameVars.GameMode(GameMode.GameMode_Main);
		assertTrue(GameVars.CheatCanFly());
		GameVars.GameMode(GameMode.GameMode_OnlineContent);
		assertFalse(GameVars.CheatCanFly());
	}

	@Test
	public void aRestoreGivesBackTheFirstBackupOnce()
	{
		GameVars.PlayerCanDoLines(1);
		GameVars.PlayerCanDoPuzzle(1);
		GameVars.MaxDrillableMatId(3);
		// The first backup is kept, and a second backup before a restore leaves it untouched, so
		// the restore brings back 1, 1 and 3, not 0 and 7.
		GameVars.BackUpPlayerProperties();

		GameVars.PlayerCanDoLines(0);
		GameVars.MaxDrillableMatId(7);
		GameVars.BackUpPlayerProperties(); // ignored: a backup is pending
		GameVars.RestorePlayerProperties();
		assertEquals(1, GameVars.PlayerCanDoLines());
		assertEquals(1, GameVars.PlayerCanDoPuzzle());
		assertEquals(3, GameVars.MaxDrillableMatId());

		GameVars.MaxDrillableMatId(5);
		GameVars.RestorePlayerProperties(); // nothing pending
		assertEquals(5, GameVars.MaxDrillableMatId());
	}

	@Test
	public void theTileStepKeepsItsReciprocal()
	{
		// The tolerance is zero, so OneOverTileStep must equal 1/64 exactly, and 1/32 after the
		// setter.
		assertEquals(1f / 64, GameVars.OneOverTileStep(), 0f);
		GameVars.TileStep(32);
		assertEquals(32, GameVars.TileStep());
		assertEquals(1f / 32, GameVars.OneOverTileStep(), 0f);
	}
}
