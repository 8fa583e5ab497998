package org.caltavik.data;

import Microsoft.Xna.Framework.Graphics.Texture2D;
import Microsoft.Xna.Framework.Input.ButtonState;
import Microsoft.Xna.Framework.Input.MouseState;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;

import java.nio.IntBuffer;
import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGame;
import org.caltavik.FlxSprite;
import org.caltavik.MouseEventType;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;

/**
 * A simple container for managing the mouse pointer.
 * Handles mouse events as well (as opposed to just containing them).
 */
public class FlxMouse
{

	/**
	 * Attach a callback which will be fired when a mouse event occurs
	 */
	public void addMouseListener(CallbackSimple MouseEvent)
	{
		_mouseEvent.add(MouseEvent);
	}

	/**
	 * Remove the callback from the list of objects waiting for mouse events
	 */
	public void removeMouseListener(CallbackSimple MouseEvent)
	{
		_mouseEvent.remove(MouseEvent);
	}
	/**
	 * Returns the x position in game coordinates
	 */
	public float x(){return m_x;}

	/**
	 * Returns the y position in game coordinates
	 */
	public float y(){return m_y;}

	private Texture2D ImgDefaultCursor; 	//!< Representation of the OS cursor as a Texture2D
	private MouseState _curMouse = new MouseState();    //!< Mouse object holding the current state of the mouse
	private MouseState _lastMouse = new MouseState();   //!< Mouse object holding the mouse state at [t-1]
	private ArrayList<CallbackSimple> _mouseEvent = new ArrayList<CallbackSimple>(); //!< List to hold multiple callbacks to mouse listeners


	public int wheel; //!< Holds the value of the mousewheel
	public int screenX; //!< The x position of the mouseposition in screen coordinates
	public int screenY; //!< The y position of the mouseposition in screen coordinates
	public FlxSprite cursor; //!< A representation of the mouse pointer as a sprite

	float m_autohideTime = 1.0f; 	//!< After how much time should the cursor be hidden? (in seconds)
	float m_unhideMinDistance = 5.0f; //!< How far should the cursor be moved in order to bring it back?
	float m_timer = 0.0f; //!< Timer
	boolean m_bBuilt = false; //!< Did we attempt to build the cursor?
	int m_dx = 0;
	int m_dy = 0;
	float m_delta = 0;

	float m_x = 0;
	float m_y = 0;

	public FlxMouse()
	{
		screenX = 0;
		screenY = 0;
		cursor = new FlxSprite();
		cursor.visible = false;
	}

	/**
	 * Replaces the native cursor with a blank 16x16 one.
	 */
	public void testBuildMouse()
	{
		try
		{
	        if (!Mouse.isCreated())
	        { 
	        	Mouse.create(); 
	        }
		
	        // A zeroed 16x16 ARGB buffer gives a fully transparent cursor image with its hotspot
	        // at 0,0.
	        IntBuffer pixels = IntBuffer.wrap(new int[ 16 * 16 ]);
	      	       
	        Mouse.setNativeCursor( new Cursor( 16,16,0,0,1,pixels,null ) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// The native cursor is blank, so the cursor sprite (drawn by FlxGame) stands for it.
		ImgDefaultCursor = FlxG.Content().LoadTexture2D("caltavik/cursor");
		load(null);
	}

	/**
	 * Show the mouse pointer.
	 * Can be called with passing in a graphic.
	 */
	public void show(Texture2D Graphic)
	{
		show(Graphic,0,0);
	}

	/**
	 * Show the mouse pointer.
	 * Can be called with passing in a graphic.
	 */
	public void show(Texture2D Graphic, int XOffset, int YOffset)
	{
		// With no graphic, an existing cursor is just made visible, and only a missing cursor
		// falls back to the default graphic.
		if (Graphic != null)
			load(Graphic, XOffset, YOffset);
		else if (cursor != null )
			cursor.visible = true;
		else
			load(null);
	}

	/**
	 * Show the mouse pointer.
	 */
	public void show()
	{
		if (cursor != null)
			cursor.visible = true;
	}

	/**
	 * Hide the mouse pointer.
	 */
	public void hide()
	{
		if (cursor != null)
			cursor.visible = false;
	}

	/**
	 * Load a new mouse cursor graphic.
	 */
	public void load(Texture2D Graphic)
	{
		load(Graphic,0,0);
	}

	/**
	 * Load a new mouse cursor graphic.
	 */
	public void load(Texture2D Graphic, int XOffset, int YOffset)
	{
		if (Graphic == null)
		{
			Graphic = ImgDefaultCursor;
		}
		// The new sprite sits at the current screen position and ignores camera scroll, because
		// its scroll factor is zero.
		cursor = new FlxSprite(screenX, screenY, Graphic);
		cursor.solid = false;
		cursor.offset.X = XOffset;
		cursor.offset.Y = YOffset;
		cursor.scrollFactor = Vector2.Zero();

		m_bBuilt = true;

	}

	public void unload()
	{
		if (cursor != null)
		{
			// A visible cursor goes back to the default graphic, while a hidden one is dropped
			// entirely.
			if (cursor.visible)
				load(null);
			else
				cursor = null;
		}
	}

	public void update()
	{
		// _lastMouse takes the old state object before the new one is fetched, so both the
		// just-pressed and just-released checks and the movement delta compare one frame against
		// the frame before it.
		_lastMouse = _curMouse;
		_curMouse = Microsoft.Xna.Framework.Input.Mouse.GetState();

		_updateDelta();

		_mapToLogical(_curMouse.X(), _curMouse.Y());

		// unload() may have dropped the cursor (set it to null).
		if (cursor != null)
		{
			cursor.x = this.x();
			cursor.y = this.y();
		}
		_checkVisible();

		// A hidden cursor fires no listener callbacks, but a press or release shows it again
		// (_checkVisible), so the click still reaches the listeners.
		if ( cursor != null && !cursor.visible ) return;

		if (_mouseEvent != null)
		{
			if(justPressed())
			{
				for( CallbackSimple cs : _mouseEvent )
					cs.onCallback( this, MouseEventType.MouseDown );
				// Only one event goes out per frame. If one button was just pressed while the
				// other was just released, only MouseDown is sent.
				return;
			}
			else if(justReleased())
			{
				for( CallbackSimple cs : _mouseEvent )
					cs.onCallback( this, MouseEventType.MouseUp );
				return;
			}

		}



	}

	/**
	 * Maps a window position (LWJGL pixels, origin at the bottom left) back onto the logical screen
	 * through FlxGame's fit of it in the window (bars, stretch and zoom), in windowed and full
	 * screen modes alike; the position is kept on the logical screen.
	 */
	void _mapToLogical(int windowX, int windowY)
	{
		FlxGame game = FlxG._game();
		m_x = MathHelper.Clamp((windowX - game.targetLeft()) / FlxG.scale(), 0, FlxG.width);
		m_y = MathHelper.Clamp((game.windowHeight() - windowY - game.targetTop()) / game.scaleY(), 0, FlxG.height);
	}

	void _updateDelta()
	{
		m_dx = _lastMouse.X() - _curMouse.X();
		m_dy = _lastMouse.Y() - _curMouse.Y();
		m_delta = m_dx * m_dx + m_dy *m_dy;
	}


	void _checkVisible()
	{
		// Auto-hiding only applies once load() has built a cursor sprite.
		if (!m_bBuilt || cursor == null) return;

		if (cursor.visible)
		{
			//Update the hiding
			if (m_delta <= 0.1f) //almost no move
			{
				m_timer += FlxG.elapsed;
				
				if (m_timer > m_autohideTime)
				{
					m_timer = 0.0f;
					hide();
					
				}
			}
			else
				m_timer = 0.0f;
		}
		else
		{
			// m_delta is the squared move distance; a click brings the cursor back as well.
			if (m_delta > m_unhideMinDistance * m_unhideMinDistance || justPressed() || justReleased())
			{
				show();
			}

		}


	}

	public void reset()
	{
		// Sets the current state to the previous one so that no just-pressed or just-released edge
		// is reported on the next frame. All listeners are removed as well.
		_curMouse = _lastMouse;
		_mouseEvent.clear();
	}

	/**
	 * Check to see if either mouse button is pressed.
	 */
	public boolean pressed()
	{
		if(_curMouse.LeftButton() == ButtonState.Pressed || _curMouse.RightButton() == ButtonState.Pressed) return true;
		return false;
	}

	/**
	 * Check to see if the left mouse button is pressed.
	 */
	public boolean leftPressed()
	{
		if(_curMouse.LeftButton() == ButtonState.Pressed) return true;
		return false;
	}

	/**
	 * Check to see if the right mouse button is pressed.
	 */
	public boolean rightPressed()
	{
		if(_curMouse.RightButton() == ButtonState.Pressed) return true;
		return false;
	}

	/**
	 * Check to see if either mouse button was just pressed.
	 */
	public boolean justPressed()
	{
		if((_curMouse.LeftButton() == ButtonState.Pressed && _lastMouse.LeftButton() == ButtonState.Released) ||
			(_curMouse.RightButton() == ButtonState.Pressed && _lastMouse.RightButton() == ButtonState.Released))
			return true;
		return false;
	}

	/**
	 * Check to see if either mouse button was just released.
	 */
	public boolean justReleased()
	{
		if((_curMouse.LeftButton() == ButtonState.Released && _lastMouse.LeftButton() == ButtonState.Pressed) ||
			(_curMouse.RightButton() == ButtonState.Released && _lastMouse.RightButton() == ButtonState.Pressed))
			return true;
		return false;
	}
	
	/**
	 * Check to see if the mouse was just moved.
	 */
	public boolean justMoved()
	{
		if ( m_dx == 0 && m_dy == 0 ) return false;
		return true;
	}

	/**
	 * Check to see if the left mouse button was just pressed.
	 */
	public boolean justLeftPressed()
	{
		if(_curMouse.LeftButton() == ButtonState.Pressed && _lastMouse.LeftButton() == ButtonState.Released)
			return true;
		return false;
	}

	/**
	 * Check to see if the right mouse button was just pressed.
	 */
	public boolean justRightPressed()
	{
		if(_curMouse.RightButton() == ButtonState.Pressed && _lastMouse.RightButton() == ButtonState.Released)
			return true;
		return false;
	}

	/**
	 * Check to see if the mouse wheel was just turned up.
	 */
	public boolean justWheelUp()
	{
		// The wheel direction is read from the sign of ScrollWheelValue in the current state
		// alone.
		if( _curMouse.ScrollWheelValue() > 0)
			return true;
		return false;
	}

	/**
	 * Check to see if the mouse wheel was just turned down.
	 */
	public boolean justWheelDown()
	{
		if( _curMouse.ScrollWheelValue() < 0)
			return true;
		return false;
	}
	
	/**
	 * gets the current state of the mouse wheel
	 */
	public int deltaWheel()
	{
		return _curMouse.ScrollWheelValue();
	}

}
