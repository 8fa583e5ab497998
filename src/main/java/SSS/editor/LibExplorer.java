/*
 * Drives the editor's actor palette: a strip of library actors for one tab, a cursor sprite over
 * the selected entry, and a background band, each in its own group for the caller to add to a
 * scene. The tab changes through onNewLayerSelected and the entry through gamepad, mouse wheel or
 * selectActor. Each change moves the cursor and fires ItemChanged, and instanciateLibActor then
 * builds from the current tab and entry.
 */
package SSS.editor;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;

public class LibExplorer
{     
	/**
	 * Assigned in the constructor from ResourcesLibrary.Instance(); every query and instantiation
	 * below delegates to it.
	 */
	ResourcesLibrary m_resourceLibrary = null;
	public boolean hasLevelsSequences()
	{ 
		return m_resourceLibrary.hasLevelsSequences();
	}
	public ArrayList<String> getLevelsSequences() 
	{
		return m_resourceLibrary.getLevelsSequences();		
	}	
	public String getFirstLevelInSequence(String _sequenceName)
	{
		return m_resourceLibrary.getFirstLevelInSequence(_sequenceName);
	}
	public String getLevelNextToLevel(String _levelName, String _sequenceName, boolean _bPreviousLevel)
	{
		return m_resourceLibrary.getLevelNextToLevel(_levelName,_sequenceName, _bPreviousLevel);
	}
	public boolean hasLevelsSequence(String _sequenceName) { return m_resourceLibrary.hasLevelsSequence(_sequenceName); }
		
	
	/**
	 * Index of the selected actor inside the current tab; the input handling only moves it within
	 * 0 to the tab's count minus one.
	 */
	int m_indexCursorPos = 0;
	int m_indexCursorTab = 0;
	FlxSprite m_cursorLib;
	FlxSprite m_shellBackground;
	/**
	 * Gates input in _handleInput; showHideLayer sets it together with the three groups'
	 * visibility.
	 */
	boolean m_bVisible = false;
	
	FlxGroup m_layerBackground;
	public FlxGroup LayerBackground() { return m_layerBackground; }
	FlxGroup m_layerCursorAtlas;
	public FlxGroup LayerCursor() { return m_layerCursorAtlas; }
	FlxGroup m_layerAtlas;
	public FlxGroup LayerAtlas() { return m_layerAtlas; }
	
	
	/**
	 * Optional listener, called with this explorer as sender and a null payload whenever the
	 * selected entry or tab changes.
	 */
	public CallbackSimple ItemChanged = null;
	
	public LibExplorer()
	{
		m_layerBackground = new FlxGroup();
		m_layerCursorAtlas = new FlxGroup();
		m_layerAtlas = new FlxGroup();
		
		// background
        m_shellBackground = new FlxSprite(0.0f, 0.0f);
        // The band spans the full screen width and is 32 pixels tall; a zero scroll factor keeps
        // it fixed on screen.
        m_shellBackground.createGraphic(FlxG.width, 32, Color.Beige());
        m_shellBackground.scrollFactor = Vector2.Zero(); 
        m_layerBackground.add(m_shellBackground);
		
        // cursor
        m_cursorLib = new FlxSprite();
        m_cursorLib.loadGraphic(FlxG.Content().LoadTexture2D("sss/editor/lib_cursor"),false,false,16,16);
        m_cursorLib.scrollFactor = Vector2.Zero();
        m_layerCursorAtlas.add(m_cursorLib);	
		
        
        //-------------------------------------------------------------------------------
        // fill the atlas
        //-------------------------------------------------------------------------------
        m_resourceLibrary = ResourcesLibrary.Instance();
        
        //-------------------------------------------------------------------------------
        // finalize
        //-------------------------------------------------------------------------------
        _populateLayerAtlas();   
		_positionatedLibCursor();

		
	}
	
	
	protected void _onLibItemChanged()
	{
		if (ItemChanged != null) ItemChanged.onCallback(this, null);
	}
	
	
	/**
	 * Centres the cursor on the selected library actor: for an actor at x 48 that is 32 wide, the
	 * 16-wide cursor lands at 48 + 16 - 8 = 56. The y value is fixed at 64 whatever the actor's
	 * position.
	 */
	protected void _positionatedLibCursor()
	{
		Actor actor = m_resourceLibrary.GetTabActor(this.m_indexCursorTab, this.m_indexCursorPos);
		m_cursorLib.x = actor.x + actor.width*0.5f - m_cursorLib.width*.5f;
		m_cursorLib.y = 64.0f;
	}
	
	
	
	protected void _populateLayerAtlas()
	{
		// Entries are spaced one and a half tiles apart using integer division, so a tile step of
		// 32 gives 48 and a step of 15 gives 22.
		int posxStep =  GameVars.TileStep() + GameVars.TileStep()/2;
		int posx = 0;
	
		m_layerAtlas.destroy();	
		m_resourceLibrary.PopulateLayer(m_layerAtlas, this.m_indexCursorTab, posx, posxStep, 0.0f, 0.0f);
	}
	
	
	/**
	 * Returns true only when the name maps to an existing tab other than the current one. An
	 * unknown name or the current tab leaves all state untouched and fires nothing.
	 */
	public boolean onNewLayerSelected(String _layerName)
	{
		boolean bTabChanged = false;
		
		int newTabIndex = _findTabIndexAssociateWithLayer(_layerName);
		if ((m_indexCursorTab != newTabIndex) && (newTabIndex > -1))
		{
			// The old entry index may not exist in the new tab, so selection restarts at the first
			// entry.
			m_indexCursorPos = 0;
			m_indexCursorTab = newTabIndex;		
			_populateLayerAtlas();    
			
			bTabChanged = true;

			_positionatedLibCursor();		
			_onLibItemChanged();			
		}
		
		
        return bTabChanged;		
	}
	
	
	/**
	 * Returns the first tab whose linked layer equals the name, or -1 when none match, so a
	 * duplicated link resolves to the lowest index.
	 */
	protected int _findTabIndexAssociateWithLayer(String _layerName)
	{
		int res = -1;
		
		for (int i=0; i<m_resourceLibrary.Tabs().size(); i++)
		{
			if (m_resourceLibrary.Tabs().get(i).LinkedLayer().equals(_layerName))
			{
				res = i;
				break;
			}
		}
		
		return res;
	}
	
	
	public void showHideLayer(boolean _visible)
	{
		m_bVisible = _visible;
		
		m_layerBackground.visible = _visible;
		m_layerAtlas.visible = _visible;
		m_layerCursorAtlas.visible = _visible;
	}
	
	
	
	
	public void update()
	{
		if (Editor.EditMode() == true)
		{
			_handleInput();
		}
	}
	
	
	
	protected void _toggleShowHide()
	{
		showHideLayer(!m_bVisible);
	}
	
	public void toggleShowHide()
	{
		_toggleShowHide();
	}



	
	
	protected void _handleInput()
	{
		if (this.m_bVisible == true)
        {
            // Moves to the next entry on right d-pad, right shoulder, or wheel-up with neither
            // shift key held. Because left is an else branch, right wins when both are pressed in
            // one frame.
            if ((InputManager.IsNewButtonPress(Buttons.DPadRight) || InputManager.IsNewButtonPress(Buttons.RightShoulder)) || (InputManager.IsJustMouseWheelUp() && (InputManager.IsKeyDown(Keys.RightShift) == false) && (InputManager.IsKeyDown(Keys.LeftShift) == false)))
            {
                // try to move cursor to right
                if (this.m_indexCursorPos < m_resourceLibrary.GetTabActorNum(this.m_indexCursorTab) - 1)
                {
                	// For an empty tab the bound above is -1, so the cursor never moves.
                	this.m_indexCursorPos++;              
					_positionatedLibCursor();
					_onLibItemChanged();
                }
            }
            else if(InputManager.IsNewButtonPress(Buttons.DPadLeft) || InputManager.IsNewButtonPress(Buttons.LeftShoulder) || (InputManager.IsJustMouseWheelDown() && (InputManager.IsKeyDown(Keys.RightShift) == false) && (InputManager.IsKeyDown(Keys.LeftShift) == false)))
            {
                // try to move cursor to left
                if (this.m_indexCursorPos>0)
                {
                    this.m_indexCursorPos--;
            	    _positionatedLibCursor();
					_onLibItemChanged();
                }
            }
         }
     }
	
	 /**
	  * Selects the first actor in the current tab whose Material() is equal by == to the given
	  * actor's; no other tab is searched. With no match, neither the cursor nor the listener is
	  * touched. Returns false in every case.
	  */
	 public boolean selectActor( Actor _sameMaterialAsThisOne)
     {
		// find the index of the actor in the lib with the same material
		int index = -1;
		int numActor = m_resourceLibrary.GetTabActorNum(m_indexCursorTab);
		for (int i=0; i<numActor;i++ )
		{
			Actor actor = m_resourceLibrary.GetTabActor(m_indexCursorTab, i);
			if (actor.Material() == _sameMaterialAsThisOne.Material())
			{
				index = i;
				break;
			}
		}
		
		
		// select it
		if (index >= 0)
		{
			this.m_indexCursorPos = index;
	
			this._positionatedLibCursor();
			this._onLibItemChanged();
		}
		
		
        return false;
     }
	
	public FlxSprite instanciateSprite(String _friendly)
	{
	   return m_resourceLibrary.InstanciateSprite(_friendly);
	}
	
	  
	public Actor instanciateActor(String _friendly, Level _level)
	{
	   return m_resourceLibrary.InstanciateActor(_friendly, _level);
	}
	
	 
	public Actor getLibraryActor(String _friendlyName)
	{
		return m_resourceLibrary.GetLibraryActor(_friendlyName);
	}
	
	
	public Actor instanciateLibActor(Level _level)
	{
	    return m_resourceLibrary.InstanciateLibActor(_level, this.m_indexCursorTab, this.m_indexCursorPos);
	}
	
	
}
