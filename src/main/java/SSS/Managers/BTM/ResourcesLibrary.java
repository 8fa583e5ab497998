package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Behaviour;
import SSS.BehaviourManager;
import SSS.Level;
import SSS.Util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The library of Content/sss/metainfos/Library.xml, loaded on first use: sprites (texture, frame
 * size, named animations), actors (sprite, material, special flags, behaviours with their
 * parameters, bounding box and scale tweaks), the editor's tabs of actors, the level sequences,
 * and the bloc sounds (handed to BlocksSoundsManager). Every Instanciate call returns a new
 * object made from the library's one.
 */
public class ResourcesLibrary 
{
	public static final String LibraryFile = "sss/metainfos/Library";
	
	/// y of the actors laid out in the editor's atlas (under its 32 px background bar)
	static final float AtlasItemsY = 32.f;
	
	/// one tab of the editor's library: the actors offered for one layer of the level
	public static class Tab
	{
		protected String m_linkedLayer;
		public String LinkedLayer() { return m_linkedLayer; }
		
		protected ArrayList<Actor> m_actors = new ArrayList<Actor>();
		
		public Tab(String _linkedLayer)
		{
			m_linkedLayer = _linkedLayer;
		}
	}
	
	protected static ResourcesLibrary m_Instance = null;
	
	public static ResourcesLibrary Instance()
	{
		if (m_Instance == null)
		{
			// set before loading, so that what the load builds may already ask for the library
			m_Instance = new ResourcesLibrary();
			m_Instance._load(FlxG.Content().LoadXDocument(LibraryFile));
		}
		return m_Instance;
	}
	
	protected HashMap<String, FlxSprite> m_sprites = new HashMap<String, FlxSprite>(50);
	protected HashMap<String, Actor> m_actors = new HashMap<String, Actor>(100);
	protected ArrayList<Tab> m_tabs = new ArrayList<Tab>();
	protected LinkedHashMap<String, ArrayList<String>> m_sequences = new LinkedHashMap<String, ArrayList<String>>();
	
	protected ResourcesLibrary()
	{
	}
	
	//-------------------------------------------------------------------------------
	// loading
	//-------------------------------------------------------------------------------
	
	protected void _load(Document _doc)
	{
		// Without the document every map stays empty, so each later lookup asserts and misses.
		if (_doc == null)
		{
			Debug.Assert(false, "Library file missing: " + LibraryFile);
			return;
		}
		
		// Sprites must load before actors, since _loadActor takes its visual from m_sprites, and
		// actors before tabs, which look them up by id. getElementsByTagName searches the whole
		// document, nested elements included.
		NodeList nodes = _doc.getElementsByTagName("Sprite");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element elem = (Element) nodes.item(i);
			// A repeated id replaces the earlier entry; a missing id is stored under the empty
			// string.
			m_sprites.put(elem.getAttribute("id"), _loadSprite(elem));
		}
		
		nodes = _doc.getElementsByTagName("Actor");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element elem = (Element) nodes.item(i);
			m_actors.put(elem.getAttribute("id"), _loadActor(elem));
		}
		
		nodes = _doc.getElementsByTagName("Tab");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element elem = (Element) nodes.item(i);
			Tab tab = new Tab(elem.getAttribute("layer"));
			NodeList items = elem.getElementsByTagName("Item");
			for (int j = 0; j < items.getLength(); j++)
			{
				String friendly = ((Element) items.item(j)).getAttribute("actor");
				// An unknown actor is left out of the tab, so the items after it move up one
				// place.
				Actor actor = m_actors.get(friendly);
				Debug.Assert(actor != null, "Library tab " + elem.getAttribute("name") + ": unknown actor " + friendly);
				if (actor != null)
					tab.m_actors.add(actor);
			}
			m_tabs.add(tab);
		}
		
		nodes = _doc.getElementsByTagName("Sequence");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element elem = (Element) nodes.item(i);
			ArrayList<String> levels = new ArrayList<String>();
			NodeList items = elem.getElementsByTagName("Level");
			for (int j = 0; j < items.getLength(); j++)
			{
				levels.add(((Element) items.item(j)).getAttribute("name"));
			}
			// The linked map keeps the file's order for getLevelsSequences; a repeated id replaces
			// the levels but keeps the first id's place.
			m_sequences.put(elem.getAttribute("id"), levels);
		}
		
		nodes = _doc.getElementsByTagName("BlocSound");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element elem = (Element) nodes.item(i);
			BlocksSoundsManager.AddSoundToLibrary(elem.getAttribute("id"), elem.getAttribute("cue"));
		}
	}
	
	protected FlxSprite _loadSprite(Element _elem)
	{
		// without a frame size the whole texture is the one frame
		int frameWidth = _intAttribute(_elem, "frameWidth", 0);
		FlxSprite sprite = new FlxSprite();
		sprite.loadGraphic(FlxG.Content().LoadTexture2D(_elem.getAttribute("texture")), frameWidth > 0, false,
				frameWidth, _intAttribute(_elem, "frameHeight", 0));
		
		NodeList anims = _elem.getElementsByTagName("Anim");
		for (int i = 0; i < anims.getLength(); i++)
		{
			Element anim = (Element) anims.item(i);
			// frames must be a comma list of integers, e.g. "0, 1,2" gives {0, 1, 2}; an empty or
			// non-numeric entry throws NumberFormatException out of the load.
			String[] framesText = anim.getAttribute("frames").split(",");
			int[] frames = new int[framesText.length];
			for (int j = 0; j < framesText.length; j++)
			{
				frames[j] = Integer.parseInt(framesText[j].trim());
			}
			// No fps attribute gives 0.
			float fps = anim.getAttribute("fps").length() > 0 ? Float.parseFloat(anim.getAttribute("fps")) : 0.f;
			// The animation loops unless loop is exactly "0", so a missing attribute loops.
			sprite.addAnimation(anim.getAttribute("name"), frames, fps, !"0".equals(anim.getAttribute("loop")));
		}
		return sprite;
	}
	
	protected Actor _loadActor(Element _elem)
	{
		String id = _elem.getAttribute("id");
		// An unknown sprite gives a blank FlxSprite, so visual is never null here.
		FlxSprite visual = InstanciateSprite(_elem.getAttribute("sprite"));
		if (_elem.getAttribute("anim").length() > 0)
		{
			visual.play(_elem.getAttribute("anim"));
		}
		
		Actor actor = new Actor(visual);
		actor.FriendlyName(id);
		
		Actor.eActorMaterial material = Actor.MaterialNameEnumDictionnary.get(_elem.getAttribute("material"));
		Debug.Assert(material != null, "Library actor " + id + ": unknown material " + _elem.getAttribute("material"));
		// An unknown or missing material is asserted, then stored as eActorMaterial_Unknown.
		actor.Material(material != null ? material : Actor.eActorMaterial.eActorMaterial_Unknown);
		
		// An empty flags attribute splits to one blank entry and adds nothing; an unknown name
		// makes valueOf throw IllegalArgumentException.
		for (String flag : _elem.getAttribute("flags").split(","))
		{
			if (flag.trim().length() > 0)
				actor.addFlag(Actor.eSpecialFlag.valueOf(flag.trim()));
		}
		// Only the exact text "1" turns this on, as for editable below; "true" stays false.
		actor.AlwaysVisible("1".equals(_elem.getAttribute("alwaysVisible")));
		
		NodeList behaviours = _elem.getElementsByTagName("Behaviour");
		for (int i = 0; i < behaviours.getLength(); i++)
		{
			Element elemBehaviour = (Element) behaviours.item(i);
			Behaviour behaviour = BehaviourManager.InstanciateBehaviour(elemBehaviour.getAttribute("id"), actor.Material(), actor);
			NodeList params = elemBehaviour.getElementsByTagName("Param");
			for (int j = 0; j < params.getLength(); j++)
			{
				Element param = (Element) params.item(j);
				behaviour.addParameter(param.getAttribute("id"), param.getAttribute("type"), param.getAttribute("value"),
						"1".equals(param.getAttribute("editable")));
			}
		}
		
		String bbox = _elem.getAttribute("bbox");
		if (bbox.length() > 0)
		{
			// bbox needs four comma-separated integers, e.g. "2,4,28,30"; fewer throws
			// ArrayIndexOutOfBoundsException.
			String[] values = bbox.split(",");
			actor.tweakBoundingBox(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()));
			actor.restaureValueBBoxTweakRelated();
		}
		
		if (_elem.getAttribute("scale").length() > 0)
		{
			actor.tweakScale(Float.parseFloat(_elem.getAttribute("scale")));
			actor.scale(actor.ScaleTweak());
		}
		return actor;
	}
	
	static int _intAttribute(Element _elem, String _name, int _default)
	{
		String value = _elem.getAttribute(_name);
		// A missing attribute gives _default; any other text must parse as an int or throws
		// NumberFormatException.
		return value.length() > 0 ? Integer.parseInt(value) : _default;
	}
	
	//-------------------------------------------------------------------------------
	// sprites and actors
	//-------------------------------------------------------------------------------
	
	/// a new sprite with the library sprite's texture, frames and animations
	public FlxSprite InstanciateSprite(String _friendly)
	{
		FlxSprite sprite = m_sprites.get(_friendly);
		if (sprite == null)
		{
			Debug.Assert(false, "Library: unknown sprite " + _friendly);
			return new FlxSprite();
		}
		// An unknown name gives an empty FlxSprite instead of null.
		return new FlxSprite(sprite);
	}
	
	/// the library's own actor (reference for default parameter values), or null
	public Actor GetLibraryActor(String _friendly)
	{
		return m_actors.get(_friendly);
	}
	
	/**
	 * A new actor for the level, copied from the library's one: besides what Actor's copy
	 * constructor takes, it gets the material, the special flags, the always-visible flag and the
	 * colour. Null for an unknown actor.
	 */
	public Actor InstanciateActor(String _friendly, Level _level)
	{
		Actor libActor = m_actors.get(_friendly);
		if (libActor == null)
		{
			Debug.Assert(false, "Library: unknown actor " + _friendly);
			// Callers must check for null.
			return null;
		}
		
		Actor actor = new Actor(libActor, _level);
		actor.Material(libActor.Material());
		for (Actor.eSpecialFlag flag : Actor.eSpecialFlag.values())
		{
			if (libActor.hasFlag(flag))
				actor.addFlag(flag);
		}
		actor.AlwaysVisible(libActor.AlwaysVisible());
		// The copy gets its own clone of the colour, so tinting it leaves the library actor's
		// colour as it was.
		actor.color(libActor.color().clone());
		return actor;
	}
	
	public Actor InstanciateLibActor(Level _level, int _tab, int _pos)
	{
		Actor libActor = GetTabActor(_tab, _pos);
		return libActor != null ? InstanciateActor(libActor.FriendlyName(), _level) : null;
	}
	
	//-------------------------------------------------------------------------------
	// editor tabs
	//-------------------------------------------------------------------------------
	
	public List<Tab> Tabs() { return m_tabs; }
	
	/// the library actor at that place of the tab, or null
	public Actor GetTabActor(int _tab, int _pos)
	{
		// Any index out of range gives null, never an exception.
		if (_tab < 0 || _tab >= m_tabs.size() || _pos < 0 || _pos >= m_tabs.get(_tab).m_actors.size())
			return null;
		return m_tabs.get(_tab).m_actors.get(_pos);
	}
	
	public int GetTabActorNum(int _tab)
	{
		if (_tab < 0 || _tab >= m_tabs.size())
			return 0;
		return m_tabs.get(_tab).m_actors.size();
	}
	
	/**
	 * Adds a copy of each actor of the tab to the layer, in a row from _posx, _posxStep apart,
	 * with the scroll factor (_scrollFactorX, _scrollFactorY). The library actors take the same
	 * places, so GetTabActor tells where each copy stands.
	 */
	public void PopulateLayer(FlxGroup _layer, int _tab, int _posx, int _posxStep, float _scrollFactorX, float _scrollFactorY)
	{
		// An unknown tab counts 0 actors, so nothing is added.
		for (int i = 0; i < GetTabActorNum(_tab); i++)
		{
			Actor libActor = GetTabActor(_tab, i);
			// The library actor itself is moved: with _posx 40 and _posxStep 48 the items stand at
			// x 40, 88, 136. The last PopulateLayer call decides these positions.
			libActor.x = _posx + i * _posxStep;
			libActor.y = AtlasItemsY;
			
			// The library actor's friendly name is its map key, so this lookup finds it and copy
			// is not null.
			Actor copy = InstanciateActor(libActor.FriendlyName(), null);
			copy.x = libActor.x;
			copy.y = libActor.y;
			// Each copy gets its own Vector2.
			copy.scrollFactor = new Vector2(_scrollFactorX, _scrollFactorY);
			_layer.add(copy);
		}
	}
	
	//-------------------------------------------------------------------------------
	// level sequences
	//-------------------------------------------------------------------------------
	
	public boolean hasLevelsSequences()
	{
		return !m_sequences.isEmpty();
	}
	
	public ArrayList<String> getLevelsSequences()
	{
		// A fresh list in file order; changing it leaves the library alone.
		return new ArrayList<String>(m_sequences.keySet());
	}
	
	public boolean hasLevelsSequence(String _sequenceName)
	{
		return m_sequences.containsKey(_sequenceName);
	}
	
	/// null for an unknown or empty sequence
	public String getFirstLevelInSequence(String _sequenceName)
	{
		ArrayList<String> levels = m_sequences.get(_sequenceName);
		return (levels != null && levels.size() > 0) ? levels.get(0) : null;
	}
	
	/// the level after (or before) the level in the sequence; null at either end or when unknown
	public String getLevelNextToLevel(String _levelName, String _sequenceName, boolean _bPreviousLevel)
	{
		ArrayList<String> levels = m_sequences.get(_sequenceName);
		if (levels == null)
			return null;
		// indexOf finds the first occurrence, so a level listed twice always answers from its
		// first place.
		int index = levels.indexOf(_levelName);
		if (index < 0)
			return null;
		// With levels [a, b, c]: next of b is c; previous of a is index -1 and gives null.
		index += _bPreviousLevel ? -1 : 1;
		return (index >= 0 && index < levels.size()) ? levels.get(index) : null;
	}
}
