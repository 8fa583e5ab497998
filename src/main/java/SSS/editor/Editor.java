package SSS.editor;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Actor;
import SSS.Level;
import SSS.SssGroup;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;

/**
 * In-level editor: wraps the library explorer and drives the cursor actor, a preview of the
 * selected library item that lives inside the level layer of its tab. In edit mode the cursor
 * follows the mouse (or the pad) on the tile grid; an item is placed with A or the left button,
 * removed with B or the right button, picked back into the library with X.
 */
public class Editor
{
	/** The edit mode is shared: Level.inEditMode and the library input read it statically. */
	protected static boolean _EditMode = false;
	/**
	 * Static, so every Editor and every reader sees the same flag.
	 */
	public static boolean EditMode() { return _EditMode; }

	protected Level m_level;
	protected LibExplorer m_libExplorer;
	protected Actor m_actorCursor = null;
	protected SssGroup m_cursorLayer = null;
	protected boolean m_bCursorShown = false;
	protected int m_cellX = 0;
	protected int m_cellY = 0;
	protected boolean m_bPainting = false;
	protected boolean m_bErasing = false;

	public Editor(Level _level)
	{
		m_level = _level;
		m_libExplorer = new LibExplorer();
		// Selecting another library item rebuilds the cursor preview, but only in edit mode.
		m_libExplorer.ItemChanged = new CallbackSimple(){ public void onCallback(Object _sender, Object _args){ _onItemChanged(); }};
	}

	public void initDefaultLevel()
	{
		// The flag is cleared directly, so leaveEditMode's cursor removal is skipped and
		// onLevelLoaded only drops the cursor references without beginning an edit.
		_EditMode = false;
		m_libExplorer.showHideLayer(false);
		onLevelLoaded();
		m_cellX = 0;
		m_cellY = 0;
	}

	public void registerLayer(FlxState _ownerState)
	{
		_ownerState.add(m_libExplorer.LayerBackground());
		_ownerState.add(m_libExplorer.LayerAtlas());
		_ownerState.add(m_libExplorer.LayerCursor());
	}

	//------------------------------------------------------------------------------------
	// library delegation
	//------------------------------------------------------------------------------------
	public Actor instanciateActor(String _friendly, Level _level) { return m_libExplorer.instanciateActor(_friendly, _level); }
	public FlxSprite instanciateSprite(String _friendly) { return m_libExplorer.instanciateSprite(_friendly); }
	public Actor getLibraryActor(String _friendly) { return m_libExplorer.getLibraryActor(_friendly); }
	public boolean hasLevelsSequence(String _sequenceName) { return m_libExplorer.hasLevelsSequence(_sequenceName); }
	public ArrayList<String> getLevelsSequences() { return m_libExplorer.getLevelsSequences(); }
	public String getFirstLevelInSequence(String _sequenceName) { return m_libExplorer.getFirstLevelInSequence(_sequenceName); }
	public String getLevelNextToLevel(String _levelName, String _sequenceName, boolean _bPreviousLevel)
	{
		return m_libExplorer.getLevelNextToLevel(_levelName, _sequenceName, _bPreviousLevel);
	}

	//------------------------------------------------------------------------------------
	// modes
	//------------------------------------------------------------------------------------
	/**
	 * Called again while already editing (Level does so around reloads), so it only does the work
	 * once per entry.
	 */
	public void enterEditMode()
	{
		if (!_EditMode)
		{
			_EditMode = true;
			m_libExplorer.showHideLayer(true);
			_beginEdit();
		}
	}

	public void leaveEditMode()
	{
		if (_EditMode)
		{
			_EditMode = false;
			m_libExplorer.showHideLayer(false);
			hideCursorActor();
		}
	}

	/**
	 * The layers were emptied by the load: the old cursor went with them, a new one is built when
	 * editing.
	 */
	public void onLevelLoaded()
	{
		m_actorCursor = null;
		m_cursorLayer = null;
		m_bCursorShown = false;
		if (_EditMode)
		{
			_beginEdit();
		}
	}

	/**
	 * The view is centred on the player and the ground tiles of the loaded blocs are computed. The
	 * cursor actor is built by the next update, as Level may still reload the layers after
	 * entering edit mode.
	 */
	protected void _beginEdit()
	{
		Actor player = m_level.MainPlayer();
		if (player != null)
		{
			// Following is stopped first; otherwise FlxG.doFollow would pull the scroll back
			// toward its target on the next frame.
			FlxG.follow(null, 0);
			// An object at p is drawn at p + scroll, so this centres the player: with a width of
			// 1280 and a centre x of 2000, scroll.X is 640 - 2000 = -1360.
			FlxG.scroll.X = FlxG.width * 0.5f - player.getCenterX();
			FlxG.scroll.Y = FlxG.height * 0.5f - player.getCenterY();
			// floor, not a cast alone, so negative positions fall in the lower cell: -1 divided by
			// the step gives cell -1, not 0.
			m_cellX = (int)Math.floor(player.x / GameVars.TileStep());
			m_cellY = (int)Math.floor(player.y / GameVars.TileStep());
		}
		m_level.recomputeGround();
	}

	//------------------------------------------------------------------------------------
	// cursor actor
	//------------------------------------------------------------------------------------
	public Actor getActorCursor() { return m_actorCursor; }

	public void hideCursorActor()
	{
		// The shown flag keeps the cursor from being removed from its layer twice.
		if (m_actorCursor != null && m_bCursorShown)
		{
			m_level.removeActorFromLayer(m_cursorLayer, m_actorCursor, true);
			m_bCursorShown = false;
		}
	}

	public void showCursorActor()
	{
		if (_EditMode && m_actorCursor != null && !m_bCursorShown)
		{
			m_level.addActorToLayer(m_cursorLayer, m_actorCursor);
			m_bCursorShown = true;
		}
	}

	protected void _onItemChanged()
	{
		if (_EditMode)
		{
			_rebuildCursorActor();
		}
	}

	protected void _rebuildCursorActor()
	{
		// The old cursor is removed from its own layer before m_cursorLayer is replaced, since the
		// new item may belong to another tab's layer.
		hideCursorActor();
		m_actorCursor = m_libExplorer.instanciateLibActor(m_level);
		// Half transparent, to tell the preview from placed actors.
		m_actorCursor.alpha(0.5f);
		m_cursorLayer = _layerOfTab(m_libExplorer.m_indexCursorTab);
		_placeOnCell(m_actorCursor);
		showCursorActor();
	}

	protected void _placeOnCell(Actor _actor)
	{
		_actor.IndexPosX(m_cellX);
		// The y index is one past the cell row. getActorUnderCursor tests the same m_cellY + 1, so
		// both must change together.
		_actor.IndexPosY(m_cellY + 1);
	}

	/**
	 * Tabs name their layer by SSSLayerType; Background and Foreground may end with the index of
	 * the layer (0 when absent).
	 */
	protected SssGroup _layerOfTab(int _tab)
	{
		String name = m_libExplorer.m_resourceLibrary.Tabs().get(_tab).LinkedLayer();
		// Only a trailing "1" picks the second layer; any other ending gives 0.
		int index = name.endsWith("1") ? 1 : 0;
		if (name.startsWith("SSSLayerType_Player")) return m_level.LayerPlayer();
		if (name.startsWith("SSSLayerType_Background")) return m_level.LayerBackGround().get(index);
		if (name.startsWith("SSSLayerType_Foreground")) return m_level.LayerForeGround().get(index);
		// Any other name, the physics type included, falls back to the physics layer.
		return m_level.LayerPhysics();
	}

	protected SssGroup _currentLayer() { return _layerOfTab(m_libExplorer.m_indexCursorTab); }

	public void moveCursorToCell(int _cellX, int _cellY)
	{
		m_cellX = _cellX;
		m_cellY = _cellY;
		if (m_actorCursor != null)
		{
			_placeOnCell(m_actorCursor);
		}
	}

	//------------------------------------------------------------------------------------
	// editing
	//------------------------------------------------------------------------------------
	/**
	 * The actor of the layer that stands in the cursor cell, as _placeOnCell puts it there (its
	 * bottom on the cell's bottom line), whatever its box; the cursor and the player are never
	 * returned.
	 */
	public Actor getActorUnderCursor(SssGroup _layer)
	{
		// Walks from the last member, so when several actors share the cell, the one added last is
		// returned.
		for (int i = _layer.members.size() - 1; i >= 0; --i)
		{
			Actor actor = (Actor)_layer.members.get(i);
			// The player is skipped, so it can never be erased, picked or block a placement.
			if (actor != null && actor != m_actorCursor && actor != m_level.MainPlayer()
				&& actor.IndexPosX() == m_cellX && actor.IndexPosY() == m_cellY + 1)
			{
				return actor;
			}
		}
		return null;
	}

	/**
	 * Places a copy of the selected library item on the cursor cell of its layer, unless the cell
	 * is taken. A new player spawn replaces the previous one.
	 */
	public Actor placeSelectedItem()
	{
		SssGroup layer = _currentLayer();
		// A taken cell places nothing and returns null, so holding the button over filled cells
		// paints nothing.
		if (getActorUnderCursor(layer) != null)
		{
			return null;
		}
		Actor actor = m_libExplorer.instanciateLibActor(m_level);
		_placeOnCell(actor);
		if (actor.FriendlyName().equals("spawn_player"))
		{
			// Goes from the end so the indices still to visit stay valid if removal shrinks
			// members. The new actor is not in the layer yet and cannot be removed.
			for (int i = layer.members.size() - 1; i >= 0; --i)
			{
				Actor other = (Actor)layer.members.get(i);
				// The cursor may itself preview a spawn point; it is kept.
				if (other != m_actorCursor && "spawn_player".equals(other.FriendlyName()))
				{
					_removeActor(layer, other);
				}
			}
		}
		m_level.addActorToLayer(layer, actor);
		actor.createComponents(m_level, true);
		// The spawn point is registered once it is in the layer.
		if (actor.FriendlyName().equals("spawn_player"))
		{
			m_level.setPlayerSpawnPoint(actor);
		}
		_onLayerChanged(layer);
		return actor;
	}

	/**
	 * Removes the actor under the cursor from the current layer.
	 */
	public Actor removeActorUnderCursor()
	{
		SssGroup layer = _currentLayer();
		Actor actor = getActorUnderCursor(layer);
		if (actor == null)
		{
			return null;
		}
		_removeActor(layer, actor);
		_onLayerChanged(layer);
		return actor;
	}

	protected void _removeActor(SssGroup _layer, Actor _actor)
	{
		m_level.removeActorFromLayer(_layer, _actor, true);
		_actor.destroyEdit();
	}

	protected void _onLayerChanged(SssGroup _layer)
	{
		// Only physics actors change the ground, so other layers skip the recompute.
		if (_layer == m_level.LayerPhysics())
		{
			m_level.recomputeGround();
		}
	}

	/**
	 * Selects in the library the item of the actor under the cursor, looking in the current
	 * layer first and then in the layers of the other tabs.
	 */
	public boolean pickActorUnderCursor()
	{
		int tabNum = m_libExplorer.m_resourceLibrary.Tabs().size();
		for (int t = 0; t < tabNum; ++t)
		{
			// Starts at the current tab and wraps: with 4 tabs and tab 2 current, the order is 2,
			// 3, 0, 1.
			int tab = (m_libExplorer.m_indexCursorTab + t) % tabNum;
			Actor actor = getActorUnderCursor(_layerOfTab(tab));
			if (actor != null)
			{
				selectTab(tab);
				m_libExplorer.selectActor(actor);
				return true;
			}
		}
		return false;
	}

	public void selectTab(int _tab)
	{
		m_libExplorer.onNewLayerSelected(m_libExplorer.m_resourceLibrary.Tabs().get(_tab).LinkedLayer());
	}

	public void selectItem(int _pos)
	{
		// Selecting the item that is already selected does nothing.
		if (_pos != m_libExplorer.m_indexCursorPos)
		{
			m_libExplorer.m_indexCursorPos = _pos;
			m_libExplorer._positionatedLibCursor();
			m_libExplorer._onLibItemChanged();
		}
	}

	//------------------------------------------------------------------------------------
	// update (edit mode, menu hidden)
	//------------------------------------------------------------------------------------
	public void update()
	{
		// The cursor is built here, lazily, after any reload that followed entering edit mode.
		if (m_actorCursor == null)
		{
			_rebuildCursorActor();
		}
		showCursorActor();
		m_libExplorer.update();
		_handleTabInput();
		_handleViewInput();
		_handleCursorInput();
		_handleEditInput();
	}

	protected void _handleTabInput()
	{
		// At least one tab is needed: the modulo divides by the tab count.
		int tabNum = m_libExplorer.m_resourceLibrary.Tabs().size();
		boolean bShift = InputManager.IsKeyDown(Keys.LeftShift) || InputManager.IsKeyDown(Keys.RightShift);
		if (InputManager.IsNewButtonPress(Buttons.DPadDown) || (bShift && InputManager.IsJustMouseWheelDown()))
		{
			selectTab((m_libExplorer.m_indexCursorTab + 1) % tabNum);
		}
		else if (InputManager.IsNewButtonPress(Buttons.DPadUp) || (bShift && InputManager.IsJustMouseWheelUp()))
		{
			// Adding tabNum keeps the operand non-negative, since Java's % of a negative is
			// negative: from tab 0 of 5, this gives 4.
			selectTab((m_libExplorer.m_indexCursorTab + tabNum - 1) % tabNum);
		}
	}

	/** W, A, S, D (not with Ctrl: Ctrl+S saves) or the right stick scroll the view. */
	protected void _handleViewInput()
	{
		if (InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl)) return;
		// Ten tiles per second whatever the frame rate: at elapsed 1/60, each frame moves a sixth
		// of a tile.
		float step = GameVars.TileStep() * 10.0f * FlxG.elapsed;
		// A larger scroll.X draws everything further right, so A shows more of the left side.
		if (InputManager.IsKeyDown(Keys.A) || InputManager.IsButtonDown(Buttons.RightThumbstickLeft, true)) FlxG.scroll.X += step;
		if (InputManager.IsKeyDown(Keys.D) || InputManager.IsButtonDown(Buttons.RightThumbstickRight, true)) FlxG.scroll.X -= step;
		if (InputManager.IsKeyDown(Keys.W) || InputManager.IsButtonDown(Buttons.RightThumbstickUp, true)) FlxG.scroll.Y += step;
		if (InputManager.IsKeyDown(Keys.S) || InputManager.IsButtonDown(Buttons.RightThumbstickDown, true)) FlxG.scroll.Y -= step;
	}

	/**
	 * The mouse gives the cell under it (screen to level: minus the scroll); the left stick of a
	 * pad moves one cell per push and scrolls the view when the cursor leaves it.
	 */
	protected void _handleCursorInput()
	{
		int step = GameVars.TileStep();
		int cellX = m_cellX;
		int cellY = m_cellY;
		// The mouse position is used only when the mouse moves or is held, so a cell reached with
		// the pad stays while the mouse rests.
		if (FlxG.mouse.justMoved() || FlxG.mouse.pressed())
		{
			// Example: a step of 32, mouse x 100 and scroll.X -1360 give floor(1460 / 32) = cell
			// 45.
			cellX = (int)Math.floor((FlxG.mouse.x() - FlxG.scroll.X) / step);
			cellY = (int)Math.floor((FlxG.mouse.y() - FlxG.scroll.Y) / step);
		}
		// Only new pushes count, one cell each; right and left together cancel out.
		int padX = (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight, true) ? 1 : 0) - (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft, true) ? 1 : 0);
		int padY = (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown, true) ? 1 : 0) - (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp, true) ? 1 : 0);
		if (padX != 0 || padY != 0)
		{
			cellX += padX;
			cellY += padY;
			// Each test scrolls just enough to bring the whole cell on screen: its left or top
			// edge at 0, or its right or bottom edge at the screen's width or height.
			if (cellX * step + FlxG.scroll.X < 0) FlxG.scroll.X = -cellX * step;
			if ((cellX + 1) * step + FlxG.scroll.X > FlxG.width) FlxG.scroll.X = FlxG.width - (cellX + 1) * step;
			if (cellY * step + FlxG.scroll.Y < 0) FlxG.scroll.Y = -cellY * step;
			if ((cellY + 1) * step + FlxG.scroll.Y > FlxG.height) FlxG.scroll.Y = FlxG.height - (cellY + 1) * step;
		}
		// moveCursorToCell is called only when the cell changes.
		if (cellX != m_cellX || cellY != m_cellY)
		{
			moveCursorToCell(cellX, cellY);
		}
	}

	/**
	 * A mouse stroke starts with a press outside the library bar and paints (or erases) cell after
	 * cell while the button is held; a click on the bar selects the item under the mouse.
	 */
	protected void _handleEditInput()
	{
		if (FlxG.mouse.justLeftPressed())
		{
			int item = _libItemUnderMouse();
			if (item >= 0)
			{
				selectItem(item);
			}
			// A press on the bar selects without painting; a stroke only starts from outside it.
			m_bPainting = !_isMouseOverLibrary();
		}
		if (FlxG.mouse.justRightPressed())
		{
			m_bErasing = !_isMouseOverLibrary();
		}
		// The stroke ends on release, and only a new press outside the bar starts another.
		m_bPainting = m_bPainting && FlxG.mouse.leftPressed();
		m_bErasing = m_bErasing && FlxG.mouse.rightPressed();

		// Painting wins when both buttons are held.
		if (m_bPainting || InputManager.IsNewButtonPress(Buttons.A))
		{
			placeSelectedItem();
		}
		else if (m_bErasing || InputManager.IsNewButtonPress(Buttons.B))
		{
			removeActorUnderCursor();
		}
		else if (InputManager.IsNewButtonPress(Buttons.X))
		{
			pickActorUnderCursor();
		}
	}

	protected boolean _isMouseOverLibrary()
	{
		// The raw mouse position is used, not minus the scroll, as the library actors are
		// hit-tested in screen coordinates. Anything above the bottom of the library cursor counts
		// as the bar.
		return _libItemUnderMouse() >= 0 || FlxG.mouse.y() < m_libExplorer.m_cursorLib.y + m_libExplorer.m_cursorLib.height;
	}

	protected int _libItemUnderMouse()
	{
		float mx = FlxG.mouse.x();
		float my = FlxG.mouse.y();
		int tab = m_libExplorer.m_indexCursorTab;
		for (int i = 0; i < m_libExplorer.m_resourceLibrary.GetTabActorNum(tab); ++i)
		{
			Actor actor = m_libExplorer.m_resourceLibrary.GetTabActor(tab, i);
			// A half-open box, so two touching items never both match their shared edge.
			if (mx >= actor.x && mx < actor.x + actor.width && my >= actor.y && my < actor.y + actor.height)
			{
				return i;
			}
		}
		// -1 means no item.
		return -1;
	}
}
