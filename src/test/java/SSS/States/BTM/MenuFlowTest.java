/*
 * Drives the menus through MenuTestSupport's start, press and frames helpers, using the default
 * key mapping, then checks FlxG's current state and the menus' fields. Confirms only count after
 * TemplateGameMenu.MinTimeInState. WAIT is that time plus 0.1 s, and waitMinTime runs that many
 * frames at 60 a second before each Enter that must be accepted. Each test begins with the cheat
 * off and no remembered level group, and the levels are reloaded afterwards because some tests
 * unlock them. Tests that change a static switch, the quit flag or the key mapping file restore it
 * themselves.
 */
package SSS.States.BTM;

import static SSS.Util.MenuTestSupport.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.GraphicsDeviceManager;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.MusicManager;
import SSS.Util.InputManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.caltavik.FlxG;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import precompiler.MACRO;

/**
 * The menu jobs, through FlxG.state and the keys of the default mapping (Enter = A, Tab = Back,
 * Escape = Start, X = X, C = Y, arrows = D-pad).
 */
public class MenuFlowTest
{
	static final float WAIT = TemplateGameMenu.MinTimeInState + 0.1f;

	@Before
	public void reset()
	{
		GameVars.CheatCanSelectLockedContent(false);
		LevelSelectionState.LastGroupId = null;
	}

	@After
	public void levelsBack()
	{
		LevelDataBase.Instance().reloadLevelUniverse();
	}

	static void waitMinTime()
	{
		// The cast can drop up to one frame, which the 0.1 s margin, six frames, more than covers.
		frames((int)(WAIT * 60));
	}

	@Test
	public void theLauncherOpensTheMainMenuWhoseSelectionWraps()
	{
		start(new LauncherState());
		frames(1);
		MenuMainState menu = (MenuMainState) state();
		assertEquals(0, menu.m_menuEntrySelected);
		press(Keys.Up);
		// Up from entry 0 lands on entry 3, the last one, so the selection wraps both ways.
		assertEquals(3, menu.m_menuEntrySelected);
		press(Keys.Down);
		assertEquals(0, menu.m_menuEntrySelected);
	}

	@Test
	public void quitFadesOneSecondThenEndsTheGame() throws Exception
	{
		MenuMainState menu = (MenuMainState) start(new MenuMainState(false));
		FlxG.Game = Game.Instance();
		// The exit flag is set back to false before and after the test, so no other test sees it
		// raised.
		Field exit = Game.class.getDeclaredField("m_bExitRequested");
		exit.setAccessible(true);
		exit.set(FlxG.Game, false);
		press(Keys.Tab);
		assertFalse(menu.m_bLastEventProcessed);
		// At 60 frames a second, 50 frames (about 0.83 s) are still inside the one-second fade and
		// 70 (about 1.17 s) are past it.
		frames(50);
		assertFalse(exit.getBoolean(FlxG.Game));
		frames(20);
		assertTrue(exit.getBoolean(FlxG.Game));
		exit.set(FlxG.Game, false);
	}

	@Test
	public void theVolumeSliderChangesTheMusicVolumeAndSelectResetsIt()
	{
		FlxG.Game = Game.Instance();
		// A graphics device manager is made only when the game has none yet.
		if (FlxG.Game.getGraphicDeviceManager() == null)
			new GraphicsDeviceManager(FlxG.Game);
		start(new SettingsState());
		MusicManager music = MusicManager.Instance();
		music.defaultVolume();
		float volume = music.GeneralVolume();
		// Holding Left for 30 frames lowers the volume, and Enter after the wait brings back the
		// default read before.
		frames(30, Keys.Left);
		assertTrue(music.GeneralVolume() < volume);
		waitMinTime();
		press(Keys.Enter);
		assertEquals(volume, music.GeneralVolume(), 1e-4f);
	}

	@Test
	public void aConfirmCountsOnlyAfterMinTimeInState()
	{
		MenuMainState menu = (MenuMainState) start(new MenuMainState(false));
		// This press comes before MinTimeInState, so it is ignored and the same menu stays
		// current.
		press(Keys.Enter);
		assertFalse(menu.m_bValidating);
		assertSame(menu, state());
		waitMinTime();
		press(Keys.Enter);
		assertTrue(state() instanceof MenuChapterSelectionState);
	}

	@Test
	public void aChapterListsItsLevelsAndTheFirstStarts()
	{
		start(new MenuChapterSelectionState());
		waitMinTime();
		press(Keys.Enter);
		LevelSelectionState hub = (LevelSelectionState) state();
		assertEquals(MACRO.MAIN_AVENTURE_NAME, hub.m_groupId);
		assertEquals(GameMode.GameMode_Main, GameVars.GameMode());
		assertEquals(LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME).LevelInfos().size(), hub.m_levels.size());
		assertEquals(0, hub.m_selected);
		waitMinTime();
		press(Keys.Enter);
		// Starting a level does not switch states at once, so frames run until a PlayState
		// appears.
		assertTrue(framesUntil(() -> state() instanceof PlayState));
		assertEquals(hub.m_levels.get(0).TargetLevelFile(), ((PlayState) state()).Level().Name());
	}

	@Test
	public void theBonusChapterSetsTheBonusModeAndReturnGoesBackToTheChapters()
	{
		start(new MenuChapterSelectionState());
		// Right moves the selection from the main chapter to the bonus chapter.
		press(Keys.Right);
		waitMinTime();
		press(Keys.Enter);
		assertEquals(MACRO.MAIN_BONUS_CHAPTER_NAME, ((LevelSelectionState) state()).m_groupId);
		assertEquals(GameMode.GameMode_Bonus, GameVars.GameMode());
		press(Keys.Tab);
		assertTrue(state() instanceof MenuChapterSelectionState);
	}

	@Test
	public void aReturnFromALevelShowsTheLastGroupOnThatLevel()
	{
		start(new LevelSelectionState(false, MACRO.MAIN_AVENTURE_NAME, null));
		// The first hub sets the remembered group, which the second, given only T02 and no group,
		// reopens with T02 selected.
		LevelSelectionState hub = (LevelSelectionState) start(new LevelSelectionState(true, null, "T02"));
		assertEquals(MACRO.MAIN_AVENTURE_NAME, hub.m_groupId);
		assertEquals("T02", hub.m_levels.get(hub.m_selected).TargetLevelFile());
	}

	@Test
	public void theLoginIconListsTheSaveSlotsAndReturnComesBack()
	{
		start(new MenuMainState(false));
		// X opens the save slot hub with S01 selected, and the second X with Enter later starts
		// that slot.
		press(Keys.X);
		LevelSelectionState slots = (LevelSelectionState) state();
		assertEquals("SaveSlots", slots.m_groupId);
		assertEquals("S01", slots.m_levels.get(slots.m_selected).TargetLevelFile());
		press(Keys.Tab);
		assertTrue(state() instanceof MenuMainState);
		press(Keys.X);
		waitMinTime();
		press(Keys.Enter);
		assertTrue(framesUntil(() -> state() instanceof PlayState));
		assertEquals("S01", ((PlayState) state()).Level().Name());
	}

	@Test
	public void theBuyIconLeadsToTheThanksLevel()
	{
		start(new MenuMainState(false));
		// C is button Y, which goes straight to the THANKS level of the Specials group.
		press(Keys.C);
		assertTrue(framesUntil(() -> state() instanceof PlayState));
		assertEquals("THANKS", ((PlayState) state()).Level().Name());
		assertEquals("Specials", ((PlayState) state()).Level().Group());
	}

	@Test
	public void theCommunityEntryOpensTheCommunityOrItsPlaceholder()
	{
		boolean active = MACRO.ACTIVATE_COMMUNITY;
		try
		{
			for (boolean bActive : new boolean[] { true, false })
			{
				// The switch is static, so its value is put back in finally even when an assert
				// fails.
				MACRO.ACTIVATE_COMMUNITY = bActive;
				start(new MenuMainState(false));
				press(Keys.Down);
				waitMinTime();
				press(Keys.Enter);
				assertTrue(bActive ? state() instanceof MenuCommunityState : state() instanceof CommunityPlaceHolder);
			}
			press(Keys.Tab);
			assertTrue(state() instanceof MenuMainState);
		}
		finally
		{
			MACRO.ACTIVATE_COMMUNITY = active;
		}
	}

	@Test
	public void holdingStartAndBackOpensTheCheatsWhoseSequenceUnlocksTheChapters()
	{
		MenuMainState menu = (MenuMainState) start(new MenuMainState(false));
		frames(190, Keys.Escape, Keys.Tab);
		// Back is Quit's button, but not while Start is held
		assertTrue(menu.m_bLastEventProcessed);
		assertTrue(framesUntil(() -> state() instanceof CheatCodeState));
		// CheatedSave is set to 0 first, so the 1 checked below can only come from the sequence.
		GameVars.CheatedSave(0);
		for (Keys key : new Keys[] { Keys.C, Keys.Enter, Keys.X, Keys.Back, Keys.C, Keys.Enter, Keys.X, Keys.Back })
			press(key);
		assertEquals(1, GameVars.CheatedSave());
		for (String group : new String[] { MACRO.MAIN_AVENTURE_NAME, MACRO.MAIN_BONUS_CHAPTER_NAME })
			for (LevelInfo li : LevelDataBase.Instance().getLevelGroup(group).LevelInfos())
				assertTrue(li.TargetLevelFile(), li.Unlocked());
	}

	@Test
	public void theKeyboardSetUpBindsKeysThatTheMenusThenAnswerTo() throws Exception
	{
		Path file = Paths.get("config/KeyMapping.xml");
		// The mapping file is kept and written back in finally, then reloaded, since the wizard
		// overwrites it.
		byte[] saved = Files.readAllBytes(file);
		try
		{
			start(new ConfigureKeyboardState());
			waitMinTime();
			// A..Back, then DPadUp on I and DPadDown on K; Return (Back, still Tab) ends it.
			for (Keys key : new Keys[] { Keys.Enter, Keys.Back, Keys.X, Keys.C, Keys.Escape, Keys.Tab, Keys.I, Keys.K })
				press(key);
			assertTrue(state() instanceof ConfigureKeyboardState);
			frames(1);
			((ConfigureKeyboardState) state())._onReturnPressed();
			assertEquals(Arrays.asList(Keys.K), InputManager.ReadKeyboardMapping(
					FlxG.Content().LoadXDocumentOutOfContent("config/KeyMapping"), false).get(Buttons.DPadDown));

			MenuMainState menu = (MenuMainState) start(new MenuMainState(false));
			// K now acts as DPadDown and moves the main menu from entry 0 to 1.
			press(Keys.K);
			assertEquals(1, menu.m_menuEntrySelected);
		}
		finally
		{
			Files.write(file, saved);
			InputManager.LoadKeyboardMapping();
		}
	}
}
