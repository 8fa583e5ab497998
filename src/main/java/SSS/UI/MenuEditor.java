package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Level;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

/**
 * The editor menu shown over a level: switch between edit, test and play modes, save, start a
 * new level, restart, go to the previous or next level of the universe (play mode of a
 * shipped level), or leave. Up/Down (or the mouse) choose an entry, A (or a click) runs it,
 * B closes the menu. Level opens and closes it with Start/Back.
 */
public class MenuEditor
{
	public enum eMenuEditorAction
	{
		Edit("Edit mode"), Test("Test mode"), Play("Play mode"), Save("Save"), NewLevel("New level"),
		Restart("Restart"), PreviousLevel("Previous level"), NextLevel("Next level"), LevelHub("Return"), MainMenu("Main menu");

		final String m_label;
		eMenuEditorAction(String _label) { m_label = _label; }
	}

	static final float EntryHeight = 48.0f;

	protected Level m_level;
	protected FlxGroup m_layer;
	protected ArrayList<FlxText> m_entries = new ArrayList<FlxText>();
	protected ArrayList<eMenuEditorAction> m_actions = new ArrayList<eMenuEditorAction>();
	protected int m_selected = 0;
	protected boolean m_bVisible = false;
	protected boolean m_bMoveAllowedBeforeShow = true;

	public MenuEditor(Level _level)
	{
		m_level = _level;
		m_layer = new FlxGroup();
		m_layer.scrollFactor = Vector2.Zero();

		FlxSprite background = new FlxSprite(0.0f, 0.0f);
		background.createGraphic(FlxG.width, FlxG.height, Color.Black());
		background.alpha(0.6f);
		background.scrollFactor = Vector2.Zero();
		m_layer.add(background);

		_addText(FlxG.height * 0.15f, 3).text("Editor");
		// One text per action value, so any list _buildEntries makes fits; unused texts stay
		// hidden.
		for (int i = 0; i < eMenuEditorAction.values().length; ++i)
		{
			m_entries.add(_addText(0, 2));
		}
		m_layer.visible = false;
	}

	protected FlxText _addText(float _y, float _scale)
	{
		FlxText text = new FlxText(0, _y, FlxG.width);
		text.scale(_scale);
		text.alignment = FlxText.FlxJustification.Center;
		text.scrollFactor = Vector2.Zero();
		m_layer.add(text);
		return text;
	}

	public void registerLayer(FlxState _ownerState)
	{
		_ownerState.add(m_layer);
	}

	public boolean Visible() { return m_bVisible; }

	/**
	 * Showing lists the actions of the current mode. In play and test modes the player does not
	 * move while the menu is open.
	 */
	public void Visible(boolean _visible)
	{
		// Acts only on the hidden-to-shown change: calling Visible(true) twice would otherwise
		// save the "false" this sets as the permission to restore.
		if (_visible && !m_bVisible)
		{
			_buildEntries();
			if (m_level.PlayableMode())
			{
				// Saved so that closing gives back what the level allowed before, instead of
				// always letting the player move.
				m_bMoveAllowedBeforeShow = m_level.AllowMaincharacterMove();
				m_level.AllowMaincharacterMove(false);
			}
		}
		else if (!_visible && m_bVisible && m_level.PlayableMode())
		{
			m_level.AllowMaincharacterMove(m_bMoveAllowedBeforeShow);
		}
		m_bVisible = _visible;
		m_layer.visible = _visible;
	}

	protected void _buildEntries()
	{
		m_actions.clear();
		if (m_level.Mode() == Level.eLevelMode.eLevelMode_Edit)
		{
			m_actions.add(eMenuEditorAction.Test);
			m_actions.add(eMenuEditorAction.Play);
			// Save is not offered for online content.
			if (GameVars.GameMode() != GameMode.GameMode_OnlineContent)
			{
				m_actions.add(eMenuEditorAction.Save);
			}
			m_actions.add(eMenuEditorAction.NewLevel);
		}
		else
		{
			m_actions.add(eMenuEditorAction.Edit);
			if (m_level.Mode() == Level.eLevelMode.eLevelMode_Test)
			{
				m_actions.add(eMenuEditorAction.Play);
			}
			else
			{
				m_actions.add(eMenuEditorAction.Test);
				m_actions.add(eMenuEditorAction.Restart);
				// Previous and next level are offered only outside the local level editor.
				if (GameVars.GameMode() != GameMode.GameMode_LocalLevelEditor)
				{
					m_actions.add(eMenuEditorAction.PreviousLevel);
					m_actions.add(eMenuEditorAction.NextLevel);
				}
			}
		}
		m_actions.add(eMenuEditorAction.LevelHub);
		m_actions.add(eMenuEditorAction.MainMenu);

		// Centres the list on the screen: 6 entries of 48 px take 288 px, so the first starts 144
		// px above mid-height.
		float top = FlxG.height * 0.5f - m_actions.size() * EntryHeight * 0.5f;
		for (int i = 0; i < m_entries.size(); ++i)
		{
			FlxText entry = m_entries.get(i);
			// Texts past the number of actions are hidden, so a shorter list leaves no stale
			// labels.
			entry.visible = i < m_actions.size();
			if (entry.visible)
			{
				entry.text(m_actions.get(i).m_label);
				entry.y = top + i * EntryHeight;
			}
		}
		// Each opening starts on the first entry.
		m_selected = 0;
		_updateSelectionColor();
	}

	protected void _updateSelectionColor()
	{
		for (int i = 0; i < m_actions.size(); ++i)
		{
			m_entries.get(i).color(i == m_selected ? Color.Yellow() : Color.White());
		}
	}

	protected int _entryUnderMouse()
	{
		// All visible entries are stacked down from entry 0, so its y is the top of the list.
		float top = m_entries.get(0).y;
		int index = (int)Math.floor((FlxG.mouse.y() - top) / EntryHeight);
		// The y >= top test is needed because floor gives a negative index above the list, which
		// would pass the size test; below the last entry gives -1 too.
		return (FlxG.mouse.y() >= top && index < m_actions.size()) ? index : -1;
	}

	/** Menu navigation, while the menu is shown. Nothing is done while the level is paused. */
	public void update()
	{
		if (m_level.Pause())
		{
			return;
		}
		int underMouse = _entryUnderMouse();
		if (FlxG.mouse.justMoved() && underMouse >= 0)
		{
			m_selected = underMouse;
		}
		if (InputManager.IsNewButtonPress(Buttons.DPadDown) || InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown))
		{
			// Wraps from the last entry to the first.
			m_selected = (m_selected + 1) % m_actions.size();
		}
		else if (InputManager.IsNewButtonPress(Buttons.DPadUp) || InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp))
		{
			// Adding the size before subtracting keeps the value non-negative, since Java's %
			// keeps the sign: from 0 this gives the last entry.
			m_selected = (m_selected + m_actions.size() - 1) % m_actions.size();
		}
		// Repainted every frame, so mouse and pad moves both show.
		_updateSelectionColor();

		if (InputManager.IsNewButtonPress(Buttons.A) || (FlxG.mouse.justLeftPressed() && underMouse >= 0))
		{
			if (FlxG.mouse.justLeftPressed())
			{
				m_selected = underMouse;
			}
			doAction(m_actions.get(m_selected));
		}
		else if (InputManager.IsNewButtonPress(Buttons.B))
		{
			// B closes the menu without running anything.
			Visible(false);
		}
	}

	/**
	 * Editor shortcuts (community editor): F1 edit, F2 test, F3 play, Ctrl+S save.
	 */
	public void checkShortcuts()
	{
		// Shortcuts are ignored while the level is paused.
		if (m_level.Pause())
		{
			return;
		}
		boolean bControl = InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl);
		// F1 to F3 run in any mode, whether or not the menu would list that action.
		if (InputManager.IsNewKeyPress(Keys.F1))
		{
			doAction(eMenuEditorAction.Edit);
		}
		else if (InputManager.IsNewKeyPress(Keys.F2))
		{
			doAction(eMenuEditorAction.Test);
		}
		else if (InputManager.IsNewKeyPress(Keys.F3))
		{
			doAction(eMenuEditorAction.Play);
		}
		else if (bControl && InputManager.IsNewKeyPress(Keys.S) && m_level.Mode() == Level.eLevelMode.eLevelMode_Edit)
		{
			doAction(eMenuEditorAction.Save);
		}
	}

	/**
	 * Runs an action and closes the menu. A new level keeps the name of the community level being
	 * edited; elsewhere it is Level's default level. A community level (whose reload always opens
	 * the editor) restarts through the editor: the reload into play mode places the player on its
	 * spawn.
	 */
	public void doAction(eMenuEditorAction _action)
	{
		// Closing first gives back the player's move permission before the mode changes.
		Visible(false);
		switch (_action)
		{
			case Edit:
				m_level.enterEditMode();
				break;
			case Test:
				m_level.enterTestMode();
				break;
			case Play:
				m_level.enterPlayMode(true);
				break;
			case Save:
				m_level.SaveLevel(m_level.Name());
				break;
			case NewLevel:
				// A new level is made only from edit mode; in other modes the action does nothing.
				if (m_level.Mode() == Level.eLevelMode.eLevelMode_Edit)
				{
					// The cursor actor is hidden before the content is replaced, and the editor is
					// told only once the new content is in place.
					m_level.Editor().hideCursorActor();
					if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
					{
						m_level.resetContent();
					}
					else
					{
						m_level.newLevel();
					}
					m_level.Editor().onLevelLoaded();
				}
				break;
			case Restart:
				if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor)
				{
					m_level.enterEditMode();
					m_level.enterPlayMode(true);
				}
				else
				{
					m_level.restart();
				}
				break;
			case PreviousLevel:
				m_level.launchPreviousLevelInUniverseDeferred();
				break;
			case NextLevel:
				m_level.launchNextLevelInUniverseDeferred();
				break;
			case LevelHub:
				m_level.returnToLevelHub();
				break;
			case MainMenu:
				m_level.returnToMainMenu(true);
				break;
		}
	}
}
