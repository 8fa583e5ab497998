package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.GamePadItemState.GamePadItemType;

import SSS.Util.Utility;

import java.util.EnumMap;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Maps each Buttons value to an item of a controller. The defaults come from the
 * DefaultGamepadMappings section of config/KeyMapping.xml (the first GamepadMappings whose os
 * is the running one); a controller whose name has an entry in CustomGamepadMappings (as
 * ConfigureGamepadState writes it) uses that entry over them. A button with no mapping maps to None.
 */
public class GamePadMapper 
{
	public static final String KeyMappingFile = "config/KeyMapping.xml";
	
	private static GamePadMapper Instance = null;
	
	/// reads config/KeyMapping.xml on first use
	public static GamePadMapper Instance()
	{
		// The file is read only once; a missing file gives a mapper where everything is None, and
		// it stays cached.
		if(Instance == null)
			Instance = new GamePadMapper(XDocument.Instance().loadDocument(KeyMappingFile));
		return Instance;
	}
	
	protected EnumMap<Buttons, GamePadItemState> m_defaultMapping = new EnumMap<Buttons, GamePadItemState>(Buttons.class);
	
	/// custom mappings by controller name, plus a copy of the defaults for each other controller used
	protected HashMap<String, EnumMap<Buttons, GamePadItemState>> m_mappingsByName = new HashMap<String, EnumMap<Buttons, GamePadItemState>>();
	
	/// the mapping of the selected controller; changeMapping edits it
	protected EnumMap<Buttons, GamePadItemState> m_currentMapping;
	
	protected GamePadItemState m_noneItem = new GamePadItemState(GamePadItemType.None);
	
	/// keyMapping may be null (no file): every button then maps to None
	protected GamePadMapper(Document keyMapping)
	{
		if(keyMapping != null)
		{
			NodeList defaults = keyMapping.getElementsByTagName("DefaultGamepadMappings");
			if(defaults.getLength() > 0)
			{
				NodeList osMappings = ((Element)defaults.item(0)).getElementsByTagName("GamepadMappings");
				for(int i = 0; i < osMappings.getLength(); i++)
				{
					Element elem = (Element)osMappings.item(i);
					// Only the first section for this os is used, and later ones are ignored.
					if(Utility.IsOs(elem.getAttribute("os")))
					{
						_readMappings(elem, m_defaultMapping);
						break;
					}
				}
			}
			
			NodeList customs = keyMapping.getElementsByTagName("CustomGamepadMappings");
			if(customs.getLength() > 0)
			{
				NodeList padMappings = ((Element)customs.item(0)).getElementsByTagName("GamepadMappings");
				for(int i = 0; i < padMappings.getLength(); i++)
				{
					Element elem = (Element)padMappings.item(i);
					String os = elem.getAttribute("os");
					// An entry with no os applies on every system.
					if(os.length() == 0 || Utility.IsOs(os))
					{
						// over the defaults: the wizard writes every button but BigButton
						EnumMap<Buttons, GamePadItemState> mapping = new EnumMap<Buttons, GamePadItemState>(m_defaultMapping);
						_readMappings(elem, mapping);
						// A later entry with the same name replaces an earlier one.
						m_mappingsByName.put(elem.getAttribute("name"), mapping);
					}
				}
			}
		}
		// A copy of the defaults, so that changeMapping cannot edit the defaults before a
		// controller is selected.
		m_currentMapping = new EnumMap<Buttons, GamePadItemState>(m_defaultMapping);
	}
	
	/// an entry whose id or value is not a known name is skipped
	protected static void _readMappings(Element gamepadMappings, EnumMap<Buttons, GamePadItemState> mapping)
	{
		NodeList entries = gamepadMappings.getElementsByTagName("GamepadMapping");
		for(int i = 0; i < entries.getLength(); i++)
		{
			Element entry = (Element)entries.item(i);
			try
			{
				// An unknown name makes valueOf throw; a later entry for the same id replaces an
				// earlier one.
				mapping.put(Buttons.valueOf(entry.getAttribute("id")), new GamePadItemState(GamePadItemType.valueOf(entry.getAttribute("value"))));
			}
			catch(IllegalArgumentException e)
			{
				System.err.println("KeyMapping: unknown gamepad mapping " + entry.getAttribute("id") + "=" + entry.getAttribute("value"));
			}
		}
	}
	
	protected EnumMap<Buttons, GamePadItemState> _mapping(String controllerName)
	{
		EnumMap<Buttons, GamePadItemState> mapping = m_mappingsByName.get(controllerName);
		if(mapping == null)
		{
			// An unseen controller gets its own copy of the defaults, kept so that changes made
			// while it is selected stay with it.
			mapping = new EnumMap<Buttons, GamePadItemState>(m_defaultMapping);
			m_mappingsByName.put(controllerName, mapping);
		}
		return mapping;
	}
	
	protected GamePadItemState _item(EnumMap<Buttons, GamePadItemState> mapping, Buttons button)
	{
		GamePadItemState item = mapping.get(button);
		// A button missing from the mapping gives the shared None item, which is never pressed.
		return item != null ? item : m_noneItem;
	}
	
	/// the mapping of this controller becomes the current one
	public void selectController(String controllerName)
	{
		// This is the stored map itself, so changeMapping changes that controller's entry.
		m_currentMapping = _mapping(controllerName);
	}
	
	/// the item of the current mapping (never null)
	public GamePadItemState getGamePadItemState(Buttons button)
	{
		return _item(m_currentMapping, button);
	}
	
	/// the item of the named controller's mapping (never null)
	public GamePadItemState getGamePadItemState(Buttons button, String controllerName)
	{
		// An unseen name is added to m_mappingsByName as a copy of the defaults.
		return _item(_mapping(controllerName), button);
	}
	
	/// changes the current mapping
	public void changeMapping(Buttons button, GamePadItemType itemType)
	{
		// Edits the selected controller's stored mapping in memory only.
		m_currentMapping.put(button, new GamePadItemState(itemType));
	}
}
