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
import SSS.Util.PlayTestSupport;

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

	@After
	public void leaveCommunity() {
		GameVars.GameMode(GameMode.GameMode_Unknown);
	}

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
		assertEquals(12, _layerActors(doc, "SSSLayerType_Physics").getLength());
		NodeList players = _layerActors(doc, "SSSLayerType_Player");
		assertEquals(2, players.getLength()); // player and one spawn, no cursor
		String saved = GameVars.LastLevelFakeEditContent();
		// the removal of column 0 shifts the level one column left
		assertTrue(saved.contains("<Actor x=\"3\" y=\"-1\" friendly=\"physicsAuto\"/>"));
		assertTrue(saved.contains("<Actor x=\"5\" y=\"-1\" friendly=\"spawn_player\"/>"));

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
		PlayTestSupport.frames(state, 1, Keys.Space);
		assertEquals(Level.eLevelMode.eLevelMode_Test, level.Mode());
		assertFalse(Editor.EditMode());
		assertFalse(level.isEditMenuVisible());
		assertFalse(level.LayerPlayer().members.contains(level.Editor().getActorCursor()));

		PlayTestSupport.frames(state, 1, Keys.F1); // back to edit mode
		assertEquals(Level.eLevelMode.eLevelMode_Edit, level.Mode());
		assertTrue(Editor.EditMode());

		PlayTestSupport.frames(state, 1, Keys.Escape);
		PlayTestSupport.frames(state, 1, Keys.Down); // Play
		PlayTestSupport.frames(state, 1, Keys.Space);
		assertEquals(Level.eLevelMode.eLevelMode_Play, level.Mode());
		Actor spawn = PlayTestSupport.find(level.LayerPlayer(), "spawn_player", 8, -1);
		assertEquals(spawn.getBottom(), level.MainPlayer().getBottom(), 0.001f); // played from the spawn
		assertEquals(spawn.getCenterX(), level.MainPlayer().getCenterX(), 32.0f);

		PlayTestSupport.frames(state, 1, Keys.Tab); // Back in play: Edit, Test, Restart...
		assertTrue(level.isEditMenuVisible());
		PlayTestSupport.frames(state, 1, Keys.Back); // B closes it
		assertFalse(level.isEditMenuVisible());
		assertEquals(Level.eLevelMode.eLevelMode_Play, level.Mode());
	}
}
