package SSS.Util;

import Microsoft.Xna.Framework.PlayerIndex;
import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePad;
import Microsoft.Xna.Framework.Input.GamePadMapper;
import Microsoft.Xna.Framework.Input.GamePadState;
import Microsoft.Xna.Framework.Input.Keyboard;
import Microsoft.Xna.Framework.Input.KeyboardState;
import Microsoft.Xna.Framework.Input.Keys;

import java.util.ArrayList;
import java.util.EnumMap;

import org.caltavik.FlxG;
import org.lwjgl.input.Controller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keyboard and gamepad input, read once per frame by update() (from the frame loop), with the
 * previous frame kept for edge detection ("new press" = down now, up the frame before). A Buttons
 * value is down when the gamepad's mapped item is down (GamePadMapper) or when a keyboard key
 * mapped to that button in config/KeyMapping.xml is down; the forms taking true read the gamepad
 * only. Mouse queries go through FlxG.mouse, which reads the mouse itself.
 */
public class InputManager 
{
	/**
	 * All four arrays are indexed by enum ordinal.
	 */
	static boolean[] m_keysDown = new boolean[Keys.values().length];
	static boolean[] m_keysDownPrevious = new boolean[Keys.values().length];
	static boolean[] m_padDown = new boolean[Buttons.values().length];
	static boolean[] m_padDownPrevious = new boolean[Buttons.values().length];
	static boolean m_bPadConnected = false;
	static boolean m_bAnyPadButtonDown = false;
	
	/// keys mapped to each button; loaded on first use
	static EnumMap<Buttons, ArrayList<Keys>> m_keyboardMapping = null;
	
	/// reads the keyboard and player one's gamepad, once per frame
	public static void update()
	{
		_update(Keyboard.GetState(), GamePad.GetState(PlayerIndex.One));
	}
	
	/// a null or disconnected gamepad counts as no button down
	static void _update(KeyboardState _keyboard, GamePadState _pad)
	{
		// Swapping reuses the old "previous" array, which is fully overwritten below, so no array
		// is allocated each frame.
		boolean[] swap = m_keysDownPrevious;
		m_keysDownPrevious = m_keysDown;
		m_keysDown = swap;
		for (Keys key : Keys.values())
		{
			m_keysDown[key.ordinal()] = _keyboard.IsKeyDown(key);
		}
		
		swap = m_padDownPrevious;
		m_padDownPrevious = m_padDown;
		m_padDown = swap;
		m_bPadConnected = _pad != null && _pad.IsConnected();
		m_bAnyPadButtonDown = false;
		for (Buttons button : Buttons.values())
		{
			// A disconnected pad reads as all buttons up, even if its state still reports buttons
			// down.
			m_padDown[button.ordinal()] = m_bPadConnected && _pad.IsButtonDown(button);
			m_bAnyPadButtonDown |= m_padDown[button.ordinal()];
		}
		// buttons of the controller that no Buttons value is mapped to count too
		Controller controller = m_bPadConnected ? _pad.Controller() : null;
		if (controller != null)
		{
			for (int i = 0; i < controller.getButtonCount(); i++)
			{
				m_bAnyPadButtonDown |= controller.isButtonPressed(i);
			}
		}
	}
	
	/// (re)reads the keyboard-to-button mapping of config/KeyMapping.xml
	public static void LoadKeyboardMapping()
	{
		// With no document, every button maps to an empty key list; the assert only reports it and
		// loading goes on.
		Document doc = XDocument.Instance().loadDocument(GamePadMapper.KeyMappingFile);
		Debug.Assert(doc != null, "no keyboard mapping in " + GamePadMapper.KeyMappingFile);
		m_keyboardMapping = ReadKeyboardMapping(doc, false);
	}
	
	/**
	 * The keyboard mapping of the document, with a list (maybe empty) for every button: the
	 * entries of CustomKeyboardMappings when it has any (and _bDefaultsOnly is false), otherwise
	 * those of DefaultKeyboardMappings. Several keys may be mapped to one button.
	 */
	public static EnumMap<Buttons, ArrayList<Keys>> ReadKeyboardMapping(Document _docOrNil, boolean _bDefaultsOnly)
	{
		EnumMap<Buttons, ArrayList<Keys>> mapping = new EnumMap<Buttons, ArrayList<Keys>>(Buttons.class);
		for (Buttons button : Buttons.values())
		{
			mapping.put(button, new ArrayList<Keys>());
		}
		// Custom mappings are read first. If they read nothing, or only defaults are wanted, the
		// defaults are read. Custom mappings with only unknown names count as none.
		if (_docOrNil != null && (_bDefaultsOnly || !_readKeyboardMappings(_docOrNil, "CustomKeyboardMappings", mapping)))
		{
			_readKeyboardMappings(_docOrNil, "DefaultKeyboardMappings", mapping);
		}
		return mapping;
	}
	
	/// false when the section is missing or empty; unknown names are skipped
	static boolean _readKeyboardMappings(Document _doc, String _section, EnumMap<Buttons, ArrayList<Keys>> _mapping)
	{
		NodeList sections = _doc.getElementsByTagName(_section);
		if (sections.getLength() == 0)
			return false;
		
		// Only the first section with that name is read. Entries are found at any depth inside it.
		NodeList entries = ((Element) sections.item(0)).getElementsByTagName("KeyboardMapping");
		boolean bRead = false;
		for (int i = 0; i < entries.getLength(); i++)
		{
			Element entry = (Element) entries.item(i);
			try
			{
				Buttons button = Buttons.valueOf(entry.getAttribute("id"));
				Keys key = Keys.valueOf(entry.getAttribute("value"));
				// A key listed twice for one button is kept once.
				if (!_mapping.get(button).contains(key))
					_mapping.get(button).add(key);
				// Set only after a valid entry, so a section of unknown names reports false.
				bRead = true;
			}
			catch (IllegalArgumentException e)
			{
				// Reported and skipped; the other entries are still read.
				Debug.Assert(false, "unknown keyboard mapping " + entry.getAttribute("id") + "=" + entry.getAttribute("value"));
			}
		}
		return bRead;
	}
	
	/// the keys mapped to the button
	static ArrayList<Keys> _keysMappedTo(Buttons _button)
	{
		// Loaded once. The file is read again only when LoadKeyboardMapping is called again.
		if (m_keyboardMapping == null)
		{
			LoadKeyboardMapping();
		}
		return m_keyboardMapping.get(_button);
	}
	
	static boolean _isButtonDown(Buttons _button, boolean _bPadOnly, boolean _bPrevious)
	{
		// The pad is checked first; mapped keys are looked up only when it is up.
		if ((_bPrevious ? m_padDownPrevious : m_padDown)[_button.ordinal()])
			return true;
		if (_bPadOnly)
			return false;
		
		boolean[] keys = _bPrevious ? m_keysDownPrevious : m_keysDown;
		for (Keys key : _keysMappedTo(_button))
		{
			if (keys[key.ordinal()])
				return true;
		}
		return false;
	}
	
	public static boolean IsButtonDown(Buttons _button)
	{
		return _isButtonDown(_button, false, false);
	}
	
	/// _bPadOnly: ignore the keys mapped to the button
	public static boolean IsButtonDown(Buttons _button, boolean _bPadOnly)
	{
		return _isButtonDown(_button, _bPadOnly, false);
	}
	
	public static boolean IsNewButtonPress(Buttons _button)
	{
		return IsNewButtonPress(_button, false);
	}
	
	/// _bPadOnly: ignore the keys mapped to the button
	public static boolean IsNewButtonPress(Buttons _button, boolean _bPadOnly)
	{
		// Both frames are read the same way, so a button held on the keyboard and then pressed on
		// the pad is not a new press.
		return _isButtonDown(_button, _bPadOnly, false) && !_isButtonDown(_button, _bPadOnly, true);
	}
	
	public static boolean IsKeyDown(Keys _key)
	{
		// Reads the raw key, not the button mapping.
		return m_keysDown[_key.ordinal()];
	}
	
	public static boolean IsNewKeyPress(Keys _key)
	{
		return m_keysDown[_key.ordinal()] && !m_keysDownPrevious[_key.ordinal()];
	}
	
	public static boolean IsNewGuidePress()
	{
		return IsNewButtonPress(Buttons.BigButton);
	}
	
	public static boolean IsLeftMouseButtonPress()
	{
		return FlxG.mouse.justLeftPressed();
	}
	
	public static boolean IsJustMouseWheelUp()
	{
		return FlxG.mouse.justWheelUp();
	}
	
	public static boolean IsJustMouseWheelDown()
	{
		return FlxG.mouse.justWheelDown();
	}
	
	public static boolean IsAnyGamepadConnected()
	{
		return m_bPadConnected;
	}
	
	public static boolean IsAnyGamepadButtonPressed()
	{
		return m_bAnyPadButtonDown;
	}
	
	/// PC: the player is always signed in
	public static boolean IsMainControllerLoggedIn()
	{
		return true;
	}
	
	/// PC: nothing forbids the marketplace
	public static boolean IsMainControllerCanGoToMarketPlace()
	{
		return true;
	}
	
	/**
	 * The character of a key newly pressed this frame, for text entry: letters (upper case while
	 * a shift key is down), digits, space, comma and period; '\0' when none.
	 */
	public static char GetNewKeyboardReadableKeyPress()
	{
		boolean bShift = IsKeyDown(Keys.LeftShift) || IsKeyDown(Keys.RightShift);
		// Keys are tried in enum order, so when several readable keys are pressed in one frame,
		// only the first is returned.
		for (Keys key : Keys.values())
		{
			if (IsNewKeyPress(key))
			{
				char c = _readableChar(key, bShift);
				if (c != '\0')
					return c;
			}
		}
		return '\0';
	}
	
	static char _readableChar(Keys _key, boolean _bShift)
	{
		String name = _key.toString();
		// A one-character key name is the character itself, lower case unless shift is down.
		if (name.length() == 1)
		{
			return _bShift ? name.charAt(0) : Character.toLowerCase(name.charAt(0));
		}
		// Top-row digits are named D0 to D9: D5 gives '5'. Shift is ignored.
		if (name.length() == 2 && name.charAt(0) == 'D' && Character.isDigit(name.charAt(1)))
		{
			return name.charAt(1);
		}
		if (name.startsWith("NumPad"))
		{
			// The digit follows the six letters of "NumPad": NumPad7 gives '7'.
			return name.charAt(6);
		}
		switch (_key)
		{
			case Space: return ' ';
			case OemComma: return ',';
			case OemPeriod: 
			case Decimal: return '.';
			default: return '\0';
		}
	}
	
	/**
	 * Name of the button as the player should press it: the gamepad's button when a gamepad is
	 * connected, otherwise the first key mapped to it. With brackets: "[A]".
	 */
	public static String GetFriendlyButtonName(Buttons _button, boolean _bUseBracket)
	{
		String name = null;
		// A keyboard name is used only without a pad and when a key is mapped; otherwise the pad's
		// button name is used.
		if (!m_bPadConnected)
		{
			ArrayList<Keys> keys = _keysMappedTo(_button);
			if (keys.size() > 0)
			{
				return GetFriendlyKeyName(keys.get(0), _bUseBracket);
			}
		}
		switch (_button)
		{
			case LeftShoulder: name = "LB"; break;
			case RightShoulder: name = "RB"; break;
			case LeftTrigger: name = "LT"; break;
			case RightTrigger: name = "RT"; break;
			case LeftStick: name = "LS"; break;
			case RightStick: name = "RS"; break;
			case BigButton: name = "Guide"; break;
			default: name = _button.toString(); break;
		}
		return _bUseBracket ? "[" + name + "]" : name;
	}
	
	public static String GetFriendlyKeyName(Keys _key, boolean _bUseBracket)
	{
		String name = _key.toString();
		char c = _readableChar(_key, true);
		// Space and Decimal are excluded so they get word names ("Space", "Num .") instead of a
		// bare character. Letters come out upper case.
		if (c != '\0' && c != ' ' && _key != Keys.Decimal)
		{
			name = String.valueOf(c);
		}
		else
		{
			switch (_key)
			{
				case Back: name = "Backspace"; break;
				case Escape: name = "Esc"; break;
				case Decimal: name = "Num ."; break;
				case LeftShift: name = "Left Shift"; break;
				case RightShift: name = "Right Shift"; break;
				case LeftControl: name = "Left Ctrl"; break;
				case RightControl: name = "Right Ctrl"; break;
				default: break;
			}
		}
		return _bUseBracket ? "[" + name + "]" : name;
	}
}
