/*
 * Checks the menu rules by running states through MenuTestSupport, which makes a state current and
 * plays frames of 1/60 s with chosen keys held. ProbeMenu logs which hooks its corner icons fire,
 * so a test can match the keys it pressed against the order of the hooks. The level tests change
 * the locked-content cheat and the level stats. The @After method resets both, turning the cheat
 * off and reloading the level universe, so later tests start from the loaded data. The
 * keyboard-mapping test writes a DOM document to text with _serialize and reads it back with
 * _parse.
 */
package SSS.States.BTM;

import static SSS.Util.MenuTestSupport.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;
import SSS.Util.InputManager;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.caltavik.FlxSprite;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

import precompiler.MACRO;

public class MenuRulesTest
{
	/** A menu that records the hooks its icons fire. */
	static class ProbeMenu extends TemplateGameMenu
	{
		/**
		 * Hook names in the order they fired, one entry per hook call.
		 */
		ArrayList<String> m_fired = new ArrayList<String>();
		/**
		 * Null means no override is applied.
		 */
		Keys[] m_overrideOrNil;
		eButtonAction[] m_actions;

		ProbeMenu(Keys[] _overrideOrNil, eButtonAction... _actions)
		{
			m_overrideOrNil = _overrideOrNil;
			m_actions = _actions;
		}

		@Override
		public void create()
		{
			// The override, when given, is defined after the base create and before the icons are
			// built from m_actions.
			super.create();
			if (m_overrideOrNil != null)
				_templateDefineKeysOverride(m_overrideOrNil);
			_templateBuildCornerIcons(m_actions);
		}

		@Override protected void _onReturnPressed() { m_fired.add("Return"); }
		@Override protected void _onSelectPressed() { m_fired.add("Select"); }
		@Override protected void _onThanks() { m_fired.add("Thanks"); }
		@Override protected void _onLoginPressed() { m_fired.add("Login"); }
	}

	@After
	public void levelsBack()
	{
		GameVars.CheatCanSelectLockedContent(false);
		LevelDataBase.Instance().reloadLevelUniverse();
	}

	@Test
	public void iconsFireOnTheKeysMappedToTheirButtonUntilAnExitHasStarted()
	{
		ProbeMenu menu = (ProbeMenu) start(new ProbeMenu(null, TemplateGameMenu.eButtonAction.Login, TemplateGameMenu.eButtonAction.Quit,
				TemplateGameMenu.eButtonAction.Select, TemplateGameMenu.eButtonAction.Buy));
		// Traced from the assertion: X fires Login, Tab fires Return (the Quit icon), Space fires
		// Select, C fires Thanks (the Buy icon), and Escape adds nothing.
		for (Keys key : new Keys[] { Keys.X, Keys.Tab, Keys.Space, Keys.C, Keys.Escape })
			press(key);
		assertEquals(Arrays.asList("Login", "Return", "Select", "Thanks"), menu.m_fired);
		// Even with the last-event flag cleared, a second Tab adds no hook, so the count stays at
		// four.
		menu.m_bLastEventProcessed = false;
		press(Keys.Tab);
		assertEquals(4, menu.m_fired.size());
	}

	@Test
	public void aKeysOverrideReplacesTheMappedKeysOfItsSlots()
	{
		// as in the gamepad wizard: Tab returns, Space and C are left to the screen
		ProbeMenu wizard = (ProbeMenu) start(new ProbeMenu(new Keys[] { Keys.Tab }, TemplateGameMenu.eButtonAction.Return,
				TemplateGameMenu.eButtonAction.ResetDefault, TemplateGameMenu.eButtonAction.Buy));
		// Only Tab fires anything here: Space and C add no hook.
		for (Keys key : new Keys[] { Keys.Space, Keys.C, Keys.Tab })
			press(key);
		assertEquals(Arrays.asList("Return"), wizard.m_fired);

		// as in the pause menu: Escape resumes, Enter does not, Tab still quits
		ProbeMenu pause = (ProbeMenu) start(new ProbeMenu(new Keys[] { Keys.None, Keys.Escape, Keys.None }, TemplateGameMenu.eButtonAction.Return,
				TemplateGameMenu.eButtonAction.Select, TemplateGameMenu.eButtonAction.Buy));
		// The Keys.None slots keep their mapped keys while the middle slot swaps Enter for Escape,
		// so Enter fires nothing, Escape fires Select and Tab fires Return.
		for (Keys key : new Keys[] { Keys.Enter, Keys.Escape, Keys.Tab })
			press(key);
		assertEquals(Arrays.asList("Select", "Return"), pause.m_fired);
	}

	@Test
	public void lockedLevelsOpenOnTheirBTMCountOrWithTheCheat()
	{
		start(new LevelSelectionState(false, MACRO.MAIN_AVENTURE_NAME, null));
		LevelGroup group = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
		// A new LevelInfo in the main adventure group starts closed and cannot be chosen.
		LevelInfo level = new LevelInfo(group);
		assertFalse(LevelSelectionState.IsLevelOpen(level));
		assertFalse(LevelSelectionState.CanChooseLevel(level));
		level.BtmNeededToUnlock(1);
		assertFalse(LevelSelectionState.IsLevelOpen(level));
		// Once the group's first level has its BTM found, a level that needs one BTM opens.
		group.LevelInfos().get(0).BTMFound(true);
		assertTrue(LevelSelectionState.IsLevelOpen(level));
		level.BtmNeededToUnlock(0);
		// With zero BTM needed and the cheat on, the level still reads as closed but can be
		// chosen, so the cheat widens the choice only.
		GameVars.CheatCanSelectLockedContent(true);
		assertFalse(LevelSelectionState.IsLevelOpen(level));
		assertTrue(LevelSelectionState.CanChooseLevel(level));
	}

	@Test
	public void theSecondBonusLevelOpensWithTheBTMsOfTheAdventure()
	{
		LevelDataBase.Instance().reloadLevelUniverse();
		LevelSelectionState hub = (LevelSelectionState) start(new LevelSelectionState(false, MACRO.MAIN_BONUS_CHAPTER_NAME, null));
		LevelInfo glitch = hub.m_levels.get(1);
		// Before any stats are recorded, the second bonus level shows the locked text with 0 of
		// its 2 BTM.
		assertEquals(TextDataBase.Instance().getText("TXT_LOCKED") + "  BTM 0/2", hub._levelInfoText(glitch));
		// Records stats for every main-adventure level whose BTM() is not null, using the flags
		// shown, and that opens the second bonus level.
		for (LevelInfo li : LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME).LevelInfos())
			if (li.BTM() != null)
				LevelDataBase.Instance().updateLevelStats(MACRO.MAIN_AVENTURE_NAME, li.TargetLevelFile(), true, 0, true, true);
		assertTrue(LevelSelectionState.IsLevelOpen(glitch));
	}

	@Test
	public void aLockedLevelStartsOnlyWithTheCheat()
	{
		// T02 is selected on entry and is not unlocked.
		LevelSelectionState hub = (LevelSelectionState) start(new LevelSelectionState(false, MACRO.MAIN_AVENTURE_NAME, "T02"));
		assertFalse(hub.m_levels.get(hub.m_selected).Unlocked());
		// After 30 settling frames, Enter followed by 60 more frames leaves the hub current.
		frames(30);
		press(Keys.Enter);
		frames(60);
		assertSame(hub, state());
		GameVars.CheatCanSelectLockedContent(true);
		press(Keys.Enter);
		// With the cheat on, Enter leads to a PlayState of T02 within framesUntil's limit of 20 s
		// of game time.
		assertTrue(framesUntil(() -> state() instanceof PlayState));
		assertEquals("T02", ((PlayState) state()).Level().Name());
	}

	@Test
	public void theKeyboardMappingIsWrittenAndReadBackAndAResetBringsTheDefaults() throws Exception
	{
		// The shipped mapping binds A to Space and then Enter.
		Document doc = _parse(Files.readAllBytes(Paths.get("config/KeyMapping.xml")));
		Map<Buttons, ArrayList<Keys>> mapping = InputManager.ReadKeyboardMapping(doc, false);
		assertEquals(Arrays.asList(Keys.Space, Keys.Enter), mapping.get(Buttons.A));
		mapping.put(Buttons.A, new ArrayList<Keys>(Arrays.asList(Keys.K)));

		// A mapping with A moved to K survives a round trip through text and reads back equal.
		ConfigureKeyboardState.WriteKeyboardMapping(doc, mapping);
		doc = _parse(_serialize(doc));
		Map<Buttons, ArrayList<Keys>> read = InputManager.ReadKeyboardMapping(doc, false);
		assertEquals(mapping, read);

		// Writing null empties CustomKeyboardMappings, so A reads back as the default Space and
		// Enter.
		ConfigureKeyboardState.WriteKeyboardMapping(doc, null);
		doc = _parse(_serialize(doc));
		assertEquals(0, doc.getElementsByTagName("CustomKeyboardMappings").item(0).getChildNodes().getLength());
		assertEquals(Arrays.asList(Keys.Space, Keys.Enter), InputManager.ReadKeyboardMapping(doc, false).get(Buttons.A));
	}

	@Test
	public void theGamepadWizardsTweensRunOnceAFrame()
	{
		TemplateGameMenu wizard = (TemplateGameMenu) start(new ConfigureGamepadState());
		FlxSprite sprite = new FlxSprite();
		sprite.alpha(0);
		// A linear alpha tween from 0 to 1 over 1 s.
		wizard.m_tweenManager.ToAlpha(sprite, 1, 1f, TweenManager.EaseType.EASE_LINEAR, 0, (CallbackSimple) null);
		// Thirty frames of 1/60 s are 0.5 s, so alpha sits at half. An extra tween update per
		// frame would push it well past the 0.05 tolerance.
		frames(30);
		assertEquals(0.5f, sprite.alpha(), 0.05f);
	}

	static Document _parse(byte[] _xml) throws Exception
	{
		// Parses the bytes into a DOM with the default factory.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(_xml));
	}

	static byte[] _serialize(Document _doc) throws Exception
	{
		StringWriter writer = new StringWriter();
		// The default identity transformer writes the document as text, and the text is returned
		// as UTF-8 bytes for _parse.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(_doc), new StreamResult(writer));
		return writer.toString().getBytes("UTF-8");
	}
}
