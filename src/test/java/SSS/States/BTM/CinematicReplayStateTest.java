/*
 * Checks where CinematicReplayState leads when a cinematic ends or is skipped, and which
 * achievements it sends. setUp boots the game, reloads the levels and writes the short TEST_SHORT
 * cinematic. It swaps the static game API for a proxy that records SetAchievement calls, clears
 * and rebuilds the AchievementManager singleton, and creates a NextStateGame after saving FlxG's
 * current game. tearDown undoes each of these through the same reflective fields and deletes the
 * written files. _play advances the cinematic and the fade in half-second frames until a state is
 * requested.
 */
package SSS.States.BTM;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Microsoft.Xna.Framework.Input.VirtualPadGamePadTest;
import SSS.API.GameAPI;
import SSS.API.GameAPIManager;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.Util.InputManager;
import SSS.Util.PlayTestSupport;

/**
 * Where CinematicReplayState goes at the end of a cinematic or on a skip. The game's states are
 * built but not started: the FlxGame keeps the state asked for. The achievements go to a game API
 * that records them.
 */
public class CinematicReplayStateTest
{
	static final File ShortCinematic = new File("Content/sss/cinematics/TEST_SHORT.xml");

	/// the FlxGame of the test: keeps the state that FlxG.state asks for
	static class NextStateGame extends FlxGame
	{
		FlxState m_next = null;
		/**
		 * No state is created or started here, so the tests inspect m_next instead.
		 */
		@Override public void switchState(FlxState state) { m_next = state; }
	}

	NextStateGame m_game;
	ArrayList<String> m_achievementsSent = new ArrayList<String>();
	Object m_previousApi;
	Object m_previousGame;

	static Field _field(Class<?> owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/// an API that has no achievement and records the ones it is sent
	GameAPI _recordingApi()
	{
		// Primitive results get false, 0 or 0L, because a proxy returning null for a primitive
		// return type would throw on unboxing.
		return (GameAPI)Proxy.newProxyInstance(GameAPI.class.getClassLoader(), new Class<?>[] { GameAPI.class }, (p, method, args) -> {
			if (method.getName().equals("SetAchievement"))
				m_achievementsSent.add((String)args[0]);
			Class<?> type = method.getReturnType();
			return type == boolean.class ? (Object)false : type == int.class ? (Object)0 : type == long.class ? (Object)0L : null;
		});
	}

	@Before public void setUp() throws Exception
	{
		PlayTestSupport.boot();
		LevelDataBase.Instance().reloadLevelUniverse();
		// A text is shown at time 0 and hidden at time 1, a cinematic short enough for _play's 60
		// frames to reach its end.
		Files.writeString(ShortCinematic.toPath(), "<Cinematic><Text time='0' name='t' text='TXT_CREDITS' y='100'/><Hide time='1' name='t'/></Cinematic>");

		m_previousApi = _field(GameAPIManager.class, "m_gameAPI").get(null);
		_field(GameAPIManager.class, "m_gameAPI").set(null, _recordingApi());
		// Clearing the singleton makes Instance() create a new manager, so buildAchievements runs
		// while the recording API is installed.
		_field(AchievementManager.class, "m_Instance").set(null, null);
		AchievementManager.Instance().buildAchievements();
		m_previousGame = _field(FlxG.class, "s_game").get(null);
		m_game = new NextStateGame();
	}

	@After public void tearDown() throws Exception
	{
		ShortCinematic.delete();
		LevelDataBase.Instance().reloadLevelUniverse();
		new File(System.getProperty("virtualpad.file", "virtualpad.txt")).delete();
		_field(GameAPIManager.class, "m_gameAPI").set(null, m_previousApi);
		_field(AchievementManager.class, "m_Instance").set(null, null);
		AchievementManager.Instance().buildAchievements();
		_field(FlxG.class, "s_game").set(null, m_previousGame);
		// This puts back a 60-frames-per-second step, since _play and the tests set half-second
		// frames.
		FlxG.elapsed = 1.0f / 60.0f;
	}

	/// runs frames of half a second until a state is asked for (at most 60)
	FlxState _play(CinematicReplayState cinematic)
	{
		FlxG.elapsed = 0.5f;
		// Sixty half-second frames cover at most 30 seconds, and null is returned if no state was
		// requested by then.
		for (int i = 0; i < 60 && m_game.m_next == null; i++)
		{
			cinematic.update();
			FlxG.fade.update();
		}
		return m_game.m_next;
	}

	CinematicReplayState _start(String id, String next, CinematicReplayState.eSpecialFlag flag, String group)
	{
		CinematicReplayState cinematic = new CinematicReplayState(id, next, flag, group);
		cinematic.create();
		return cinematic;
	}

	@Test public void creditsPausedAndResumedGoBackToTheMainMenuAndUnlockTheirAchievement() throws Exception
	{
		CinematicReplayState credits = _start("CREDITS", null, CinematicReplayState.eSpecialFlag.ReturnToMainMenuOnFinish, "Specials");
		FlxG.elapsed = 0.5f;
		VirtualPadGamePadTest.padState("START 1");
		InputManager.update();
		credits.update();
		assertTrue(credits.m_bPaused);

		VirtualPadGamePadTest.padState("");
		InputManager.update();
		// Forty half-second frames let 20 seconds pass while the credits are paused.
		for (int i = 0; i < 40; i++)
			credits.update();
		assertNull("paused for 20 s", m_game.m_next);

		VirtualPadGamePadTest.padState("START 1");
		InputManager.update();
		credits.update();
		assertFalse(credits.m_bPaused);
		// Start is released before playing on, so the next update does not toggle the pause again.
		VirtualPadGamePadTest.padState("");
		InputManager.update();

		assertTrue(_play(credits) instanceof MenuMainState);
		assertEquals("[ACH_CREDITS]", m_achievementsSent.toString());
	}

	@Test public void skippedCreditsGoBackToTheMainMenuWithoutTheAchievement() throws Exception
	{
		CinematicReplayState credits = _start("CREDITS", null, CinematicReplayState.eSpecialFlag.ReturnToMainMenuOnFinish, "Specials");
		// Return without a pause does not skip, so the next frame still requests nothing.
		credits.onReturnPressed();
		FlxG.elapsed = 0.5f;
		credits.update();
		assertNull("a skip needs the pause", m_game.m_next);

		VirtualPadGamePadTest.padState("START 1");
		InputManager.update();
		credits.update();
		// Once paused, Return skips to the main menu, and the credits' achievement is not sent.
		credits.onReturnPressed();
		assertTrue(_play(credits) instanceof MenuMainState);
		assertTrue(m_achievementsSent.isEmpty());
	}

	@Test public void theStoryCinematicIsUnlockedAndFoundThenTheLevelSelectionComesBack()
	{
		// C01 of TechDemo is a cinematic entry that is still locked before it is played.
		LevelInfo info = LevelDataBase.Instance().getLevelInfo("C01", "TechDemo");
		assertTrue(info.Cinematic());
		assertFalse(info.Unlocked());

		CinematicReplayState cinematic = _start("C01", null, CinematicReplayState.eSpecialFlag.None, "TechDemo");
		assertTrue(info.Unlocked());
		assertTrue(info.BTMFound());
		assertTrue(_play(cinematic) instanceof LevelSelectionState);
		assertTrue(m_achievementsSent.isEmpty());
	}

	@Test public void theNextLevelStartsAfterwardsAndANextCinematicPlaysWithTheLevelThatFollowsIt()
	{
		// With a level as the next target, the end of the cinematic starts a PlayState.
		assertTrue(_play(_start("TEST_SHORT", "T02", CinematicReplayState.eSpecialFlag.None, "TechDemo")) instanceof PlayState);

		m_game.m_next = null;
		// When the next target is itself a cinematic, that cinematic is requested and carries the
		// level that follows C01, T02, as its own target.
		FlxState next = _play(_start("TEST_SHORT", "C01", CinematicReplayState.eSpecialFlag.None, "TechDemo"));
		assertTrue(next instanceof CinematicReplayState);
		assertEquals("C01", ((CinematicReplayState)next).m_cinematicId);
		assertEquals("T02", ((CinematicReplayState)next).m_levelToLaunchAfterOrNil);
	}
}
