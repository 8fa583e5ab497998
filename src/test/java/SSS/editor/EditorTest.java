package SSS.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Actor;
import SSS.Level;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.States.BTM.CinematicReplayState;
import SSS.Util.MenuTestSupport;
import SSS.Util.PlayTestSupport;

import org.caltavik.FlxG;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The community editor opened on a new level as "My creations" does it (level kept in memory):
 * the Editor's own calls change the level, the save writes it, Level reads it back, and the editor
 * menu (Start/Back, Up/Down, A) and shortcuts switch the level between its modes.
 */
public class EditorTest {
	/**
	 * The level lives only in the game vars, so SaveLevel writes into LastLevelFakeEditContent and
	 * LoadLevel reads it back. They are all set before the PlayState is made.
	 */
	static PlayState _openNewLevel(String _name) {
		PlayTestSupport.boot();
		GameVars.GameMode(GameMode.GameMode_LocalLevelEditor);
		GameVars.LastCommunityEditLevelFolderName(_name + "#" + GameVars.UserID());
		GameVars.LastCommunityEditLevelXmlName(_name);
		GameVars.LastLevelFakeEdit(_name);
		GameVars.LastLevelFakeEditContent(DefaultLevel.GetDefaultContent().replace("[n]", _name));
		PlayState state = new PlayState(false, true, _name, "Community");
		state.create();
		PlayTestSupport.frames(state, 1); // the first edit frame builds the cursor actor
		return state;
	}

	/**
	 * GameVars is static, so a test that stayed in editor mode would carry it into the next test
	 * run in the same JVM.
	 */
	@After
	public void leaveCommunity() {
		GameVars.GameMode(GameMode.GameMode_Unknown);
	}

	/**
	 * Returns the Actor elements of the first Layer whose type matches. It returns null when there
	 * is none, so the getLength() callers then fail with an exception rather than count zero.
	 */
	static NodeList _layerActors(Document _doc, String _type) {
		NodeList layers = _doc.getElementsByTagName("Layer");
		for (int i = 0; i < layers.getLength(); ++i) {
			Element layer = (Element) layers.item(i);
			if (layer.getAttribute("type").equals(_type)) {
				return layer.getElementsByTagName("Actor");
			}
		}
		return null;
	}

	@Test
	public void placedAndRemovedActorsAreSavedAndReadBack() {
		Level level = _openNewLevel("mine").Level();
		Editor editor = level.Editor();
		assertTrue(Editor.EditMode());
		assertTrue(level.LayerPhysics().members.contains(editor.getActorCursor()));

		editor.moveCursorToCell(4, -2); // on the floor (row 0 of the level spans cells -1)
		Actor bloc = editor.placeSelectedItem();
		assertEquals("physicsAuto", bloc.FriendlyName());
		assertNull(editor.placeSelectedItem()); // the cell is taken
		assertEquals("4", bloc.CurAnim().name); // ground recomputed: ground below only

		// A cursor row of -2 is saved and found at row -1. Every placement here keeps that one-row
		// offset, such as (8, -2) to (8, -1) and (6, -4) to (6, -3).
		editor.moveCursorToCell(0, -1);
		assertEquals("physicsAuto", editor.removeActorUnderCursor().FriendlyName());
		assertNull(editor.removeActorUnderCursor());

		editor.selectTab(1); // Objects: the spawn first
		assertTrue(level.LayerPlayer().members.contains(editor.getActorCursor()));
		editor.moveCursorToCell(6, -2);
		Actor spawn = editor.placeSelectedItem();
		assertEquals("spawn_player", spawn.FriendlyName());
		editor.moveCursorToCell(1, -2);
		assertNull(editor.removeActorUnderCursor()); // the default spawn went, the player stays

		level.SaveLevel(level.Name());
		Document doc = XDocument.Parse(GameVars.LastLevelFakeEditContent());
		assertEquals("mine", doc.getDocumentElement().getAttribute("name"));
		// The count is taken after one bloc was placed and one floor bloc removed.
		assertEquals(12, _layerActors(doc, "SSSLayerType_Physics").getLength());
		NodeList players = _layerActors(doc, "SSSLayerType_Player");
		assertEquals(2, players.getLength()); // player and one spawn, no cursor
		String saved = GameVars.LastLevelFakeEditContent();
		// the removal of column 0 shifts the level one column left
		assertTrue(saved.contains("<Actor x=\"3\" y=\"-1\" friendly=\"physicsAuto\"/>"));
		assertTrue(saved.contains("<Actor x=\"5\" y=\"-1\" friendly=\"spawn_player\"/>"));

		// The second argument reloads the level from the content the save just wrote.
		level.LoadLevel(level.Name(), true);
		assertEquals(12, level.LayerPhysics().members.size());
		assertNotNull(PlayTestSupport.find(level.LayerPhysics(), "physicsAuto", 3, -1));
		assertNotNull(PlayTestSupport.find(level.LayerPlayer(), "spawn_player", 5, -1));
		assertNull(PlayTestSupport.find(level.LayerPhysics(), "physicsAuto", 11, 0));
	}

	@Test
	public void editorMenuAndShortcutsSwitchModes() {
		PlayState state = _openNewLevel("modes");
		Level level = state.Level();
		level.Editor().selectTab(1);
		level.Editor().moveCursorToCell(8, -2);
		level.Editor().placeSelectedItem();

		PlayTestSupport.frames(state, 1, Keys.Escape); // Start opens the menu: Test first
		assertTrue(level.isEditMenuVisible());
		// Space is A and runs the highlighted entry, which is Test, the first one.
		PlayTestSupport.frames(state, 1, Keys.Space);
		assertEquals(Level.eLevelMode.eLevelMode_Test, level.Mode());
		assertFalse(Editor.EditMode());
		assertFalse(level.isEditMenuVisible());
		// Leaving edit mode takes the cursor actor out of the player layer.
		assertFalse(level.LayerPlayer().members.contains(level.Editor().getActorCursor()));

		PlayTestSupport.frames(state, 1, Keys.F1); // back to edit mode
		assertEquals(Level.eLevelMode.eLevelMode_Edit, level.Mode());
		assertTrue(Editor.EditMode());

		PlayTestSupport.frames(state, 1, Keys.Escape);
		PlayTestSupport.frames(state, 1, Keys.Down); // Play
		PlayTestSupport.frames(state, 1, Keys.Space);
		assertEquals(Level.eLevelMode.eLevelMode_Play, level.Mode());
		Actor spawn = PlayTestSupport.find(level.LayerPlayer(), "spawn_player", 8, -1);
		// The bottoms must match exactly, but the centres only within half of a 64 px cell.
		assertEquals(spawn.getBottom(), level.MainPlayer().getBottom(), 0.001f); // played from the spawn
		assertEquals(spawn.getCenterX(), level.MainPlayer().getCenterX(), 32.0f);

		PlayTestSupport.frames(state, 1, Keys.Tab); // Back in play: Edit, Test, Restart...
		assertTrue(level.isEditMenuVisible());
		PlayTestSupport.frames(state, 1, Keys.Back); // B closes it
		assertFalse(level.isEditMenuVisible());
		assertEquals(Level.eLevelMode.eLevelMode_Play, level.Mode());
	}

	/** Selects the library item of that name, in whichever tab offers it. */
	static void _select(Editor _editor, String _friendly) {
		// Tabs are searched in order and the first match wins. If no tab offers the name, nothing
		// changes and the previous selection stays.
		ResourcesLibrary lib = ResourcesLibrary.Instance();
		for (int t = 0; t < lib.Tabs().size(); ++t) {
			for (int i = 0; i < lib.GetTabActorNum(t); ++i) {
				if (lib.GetTabActor(t, i).FriendlyName().equals(_friendly)) {
					_editor.selectTab(t);
					_editor.selectItem(i);
					return;
				}
			}
		}
	}

	@Test
	public void aSwitchWhoseBoxMissesTheCellCentreIsPickedAndRemovedAndNotStacked() {
		Level level = _openNewLevel("switches").Level();
		Editor editor = level.Editor();
		_select(editor, "switch");
		editor.moveCursorToCell(5, -2);
		Actor switchActor = editor.placeSelectedItem();
		assertNull(editor.placeSelectedItem()); // one actor per cell and layer
		// Selecting another item changes the cursor, so the pick below has to bring the switch
		// back into it.
		editor.selectItem(0);
		// The switch is found by its cell, even though its box does not cover the cell centre.
		assertTrue(editor.pickActorUnderCursor());
		assertEquals("switch", editor.getActorCursor().FriendlyName());
		assertEquals(switchActor, editor.removeActorUnderCursor());
		assertFalse(level.LayerPlayer().members.contains(switchActor));
	}

	@Test
	public void aDoorPlacedByTheEditorBlocksThePlayer() {
		PlayState state = _openNewLevel("door");
		Level level = state.Level();
		_select(level.Editor(), "door");
		level.Editor().moveCursorToCell(5, -2);
		level.Editor().placeSelectedItem();
		level.enterTestMode();
		// The door is in column 5, so with 64 px cells its left edge is at 5 * 64 = 320. After 150
		// frames of Right the player's right side rests there.
		PlayTestSupport.frames(state, 150, Keys.Right);
		Actor player = level.MainPlayer();
		assertEquals(5 * 64, player.x + player.width, 0.001f);
	}

	@Test
	public void sandFromTheBlocsTabFalls() {
		PlayState state = _openNewLevel("sand");
		Level level = state.Level();
		_select(level.Editor(), "sand");
		level.Editor().moveCursorToCell(6, -4);
		level.Editor().placeSelectedItem();
		level.enterTestMode();
		Actor sand = PlayTestSupport.find(level.LayerPhysics(), "sand", 6, -3);
		assertTrue(PlayTestSupport.framesUntil(state, () -> sand.getBottom() == -64.0f)); // on the floor
	}

	@Test
	public void ctrlSSavesWithoutScrolling() {
		PlayState state = _openNewLevel("ctrls");
		// The content is cleared, so a non-null value afterwards proves these frames saved.
		GameVars.LastLevelFakeEditContent(null);
		float y = FlxG.scroll.Y;
		// Holding S together with Control must not move the camera.
		PlayTestSupport.frames(state, 10, Keys.LeftControl, Keys.S);
		assertEquals(y, FlxG.scroll.Y, 0.0f);
		assertNotNull(GameVars.LastLevelFakeEditContent());
	}

	/** Opens the editor menu of a played level (Back), goes down to the entry and runs it (A). */
	static void _menuAction(int _entry) {
		MenuTestSupport.press(Keys.Tab);
		for (int i = 0; i < _entry; ++i) {
			MenuTestSupport.press(Keys.Down);
		}
		MenuTestSupport.press(Keys.Space);
	}

	@Test
	public void theEditorMenuOpensTheNextAndPreviousLevels() {
		Level level = ((PlayState) MenuTestSupport.start(new PlayState(true, true, "T03", "TechDemo"))).Level();
		_menuAction(4); // Edit, Test, Restart, Previous level, Next level
		assertEquals("T04", level.Name());
		_menuAction(3);
		assertEquals("T03", level.Name());
		_menuAction(3);
		assertEquals("T02", level.Name());
		_menuAction(3); // C01 before T02 plays as after an exit
		assertTrue(MenuTestSupport.state() instanceof CinematicReplayState);
	}

	@Test
	public void theNextLevelPlaysFromItsOwnSpawn() {
		Level level = ((PlayState) MenuTestSupport.start(new PlayState(true, true, "T06", "TechDemo"))).Level();
		_menuAction(4); // Next level
		assertEquals("T07", level.Name());
		Actor spawn = PlayTestSupport.find(level.LayerPlayer(), "spawn_player", 2, -5);
		assertEquals(spawn.getBottom(), level.MainPlayer().getBottom(), 0.001f);
	}

	@Test
	public void quotesAndAmpersandsInAStringParameterAreSavedAsWritten() {
		Level level = _openNewLevel("quotes").Level();
		_select(level.Editor(), "portal_exit");
		level.Editor().moveCursorToCell(5, -2);
		// The quotes, ampersand and angle brackets have to be escaped in the saved XML. The parser
		// must then return them as written.
		level.Editor().placeSelectedItem().getBehaviour("portal").overrideParameter("SpecialFlag", "string", "say \"hi\" & <go>");
		level.SaveLevel(level.Name());
		Document doc = XDocument.Parse(GameVars.LastLevelFakeEditContent());
		// This Param is the first in the document, the portal's only overridden parameter.
		assertEquals("say \"hi\" & <go>", ((Element) doc.getElementsByTagName("Param").item(0)).getAttribute("value"));
	}
}
