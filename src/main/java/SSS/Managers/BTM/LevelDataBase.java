/*
 * Holds BTM descriptions keyed by id and an ordered list of level groups, both read from XML
 * content through a lazily created single instance. load reads BTMs and then LevelUniverse and
 * sets its flag even when a document comes back null, while reloadLevelUniverse rebuilds only the
 * groups. Most queries find a group by id with getLevelGroup and then ask that group for a level
 * info, returning null when the group or level is not found. Marking and cheat methods set unlock,
 * found, opened and done flags on level infos in place, and the previous/next name helpers can
 * unlock the neighbour they find.
 */
package SSS.Managers.BTM;

import SSS.Level;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LevelDataBase
{
	protected boolean m_bLoaded = false;

	protected static LevelDataBase m_Instance = null;

	public static LevelDataBase Instance()
	{
		if (m_Instance == null)
			m_Instance = new LevelDataBase();

		return m_Instance;
	}



	HashMap<String, BTMInfo> m_BTMs = new HashMap<String, BTMInfo>(50);

	public BTMInfo getBTM(String _id)
	{
		return m_BTMs.get(_id);
	}

	ArrayList<LevelGroup> m_levelGroups = new ArrayList<LevelGroup>(5);

	public ArrayList<LevelGroup> LevelsGroups() { return m_levelGroups; }

	/**
	 * Linear scan in list order that returns the first group whose id equals _id, or null; a null
	 * _id matches nothing, since equals is called on the stored id.
	 */
	public LevelGroup getLevelGroup(String _id)
	{
		LevelGroup lg = null;
		LevelGroup res = null;

		for (int i = 0; i < m_levelGroups.size(); ++i)
		{
			lg = m_levelGroups.get(i);
			if (lg.Id().equals(_id))
			{
				res = lg;
				break;
			}
		}

		return res;
	}


	public void cheatUnlockAllLevel(String _groupId)
	{
		LevelGroup lg = getLevelGroup(_groupId);
		if (lg != null)
		{
			for (LevelInfo li : lg.LevelInfos())
			{
				li.Unlocked(true);
			}
		}
	}


	/**
	 * Like cheatUnlockAllLevel but also marks each level's BTM as found; an unknown group id does
	 * nothing.
	 */
	public void cheatUnlockAllBtm(String _groupId)
	{
		LevelGroup lg = getLevelGroup(_groupId);
		if (lg != null)
		{
			for (LevelInfo li : lg.LevelInfos())
			{
				li.Unlocked(true);
				li.BTMFound(true);
			}
		}
	}


	public void updateLevelStats(String _group, String _levelName, boolean _bBTMfound, int _numCollectableLeft, boolean _bOpened, boolean _bDone)
	{
		LevelGroup lg = getLevelGroup(_group);
		if (lg != null)
		{
			lg.updateLevelInfo(_levelName, _bBTMfound, _numCollectableLeft, _bOpened, _bDone);
		}
	}


	public LevelInfo getLevelInfo(Level _level)
	{
		LevelInfo li = null;
		LevelGroup lg = getLevelGroup(_level.Group());

		if (lg != null)
		{
			li = lg.getLevelInfoOrNil(_level);
		}

		return li;
	}


	/**
	 * Matches on target level file rather than identity and returns the first matching index; for
	 * a group of files a, b, c, an info for c gives 2.
	 */
	public int getLevelIndexInGroup(LevelGroup _lvlGroup, LevelInfo _lvlInfo)
	{
		if (_lvlGroup == null || _lvlInfo== null)
			return -1;

		LevelInfo li = null;
		for (int i = 0; i < _lvlGroup.LevelInfos().size(); ++i)
		{
			li = _lvlGroup.LevelInfos().get(i);
			if (li != null && li.TargetLevelFile().equals(_lvlInfo.TargetLevelFile()))
				return i;
		}

		return -1;
	}


	public LevelInfo getLevelInfo(String _levelId, String _groupId)
	{
		LevelInfo li = null;
		LevelGroup lg = getLevelGroup(_groupId);

		if (lg != null)
		{
			li = lg.getLevelInfoOrNil(_levelId);
		}

		return li;
	}


	public LevelInfo getPreviousLevelInfoOrNil(String _levelId, String _groupId)
	{
		return getPreviousNextLevelInfoOrNil(_levelId, _groupId, false);
	}


	public LevelInfo getNextLevelInfoOrNil(String _levelId, String _groupId)
	{
		return getPreviousNextLevelInfoOrNil(_levelId, _groupId, true);
	}


	protected LevelInfo getPreviousNextLevelInfoOrNil(String _levelId, String _groupId,  boolean _bNext)
	{
		LevelInfo li = null;
		LevelGroup lg = getLevelGroup(_groupId);

		if (lg != null)
		{
			// Never unlocks here; the neighbour's target level file name is then used as the level
			// id to look up its info in the same group.
			String nextLevelName = _getPreviousNextLevelName(_levelId, _groupId, false, _bNext);
			if (nextLevelName != null)
			{
				li = getLevelInfo(nextLevelName, _groupId);
			}
		}

		return li;
	}


	public String getNextLevelName(Level _refLevel, boolean _bUnlockNextLevelIfNotAlready)
	{
		return _getPreviousNextLevelName(_refLevel, _bUnlockNextLevelIfNotAlready, true);
	}


	/**
	 * Only the Tracks group is searched, by friendly name, and a track is unlocked only when its
	 * TrackPlayer flag is set.
	 */
	public void markTracksAsUnlocked(String _trackId)
	{
		LevelGroup tracksGroup = getLevelGroup("Tracks");
		if (tracksGroup != null)
		{
			LevelInfo lvlInfo = tracksGroup.getLevelInfoWithFriendlyOrNil(_trackId);
			if (lvlInfo != null)
			{
				if (lvlInfo.TrackPlayer())
				{
					lvlInfo.Unlocked(true);
				}
			}
		}
	}


	public void markLevelAsDone(Level _refLevel)
	{
		LevelGroup lg = getLevelGroup(_refLevel.Group());
		if (lg != null)
		{
			LevelInfo li = lg.getLevelInfoOrNil(_refLevel);
			if (li != null)
			{
				li.Done(true);
			}
		}
	}


	public void markLevelAsOpened(Level _refLevel)
	{
		LevelGroup lg = getLevelGroup(_refLevel.Group());
		if (lg != null)
		{
			LevelInfo li = lg.getLevelInfoOrNil(_refLevel);
			if (li != null)
			{
				// Opening a level through this method also unlocks it.
				li.Opened(true);
				li.Unlocked(true);
			}
		}
	}


	// identic to getNextLevelName but look for the previous one
	public String getPreviousLevelName(Level _refLevel, boolean _bUnlockNextLevelIfNotAlready)
	{
		return _getPreviousNextLevelName(_refLevel, _bUnlockNextLevelIfNotAlready, false);
	}


	protected String _getPreviousNextLevelName(String _levelId, String _groupId, boolean _bUnlockNextLevelIfNotAlready, boolean _bNext)
	{
		LevelInfo li = null;

		// A null or empty group id gives null without any lookup; otherwise the group's own
		// neighbour search decides the result, with _bNext choosing the direction.
		if (_groupId != null && _groupId.length() > 0)
		{	// determine level group name
			LevelGroup lg = getLevelGroup(_groupId);
			if (lg != null)
			{	// determine next/previous level name
				li = lg.getNextLevelInfoOrNil(_levelId, _bNext);
				if (li != null)
				{
					// make it unlocked
					if (_bUnlockNextLevelIfNotAlready)
					{
						li.Unlocked(true);
					}

					return li.TargetLevelFile();
				}
			}
		}

		return null;
	}


	protected String _getPreviousNextLevelName(Level _refLevel, boolean _bUnlockNextLevelIfNotAlready, boolean _bNext)
	{
		return _getPreviousNextLevelName(_refLevel.Name(), _refLevel.Group(), _bUnlockNextLevelIfNotAlready, _bNext);
	}


	protected LevelDataBase()
	{
		// Default BTM visuals are created once, when the single instance is first requested,
		// before any content is loaded.
		BTMInfo.CreateDefaultVisuals();
	}

	String getNextLevelInLevelGroup(String _levelGroup, String _levelName)
	{
		LevelGroup lg = getLevelGroup(_levelGroup);
		if (lg != null)
		{
			return lg.getNextLevelOrNil(_levelName, true);
		}

		return null;
	}

	public void load()
	{
		if (!m_bLoaded)
		{
			_loadBTMs();
			_loadLevelGroups();
			m_bLoaded = true;
		}
	}

	protected void _loadBTMs()
	{
		Document doc = FlxG.Content().LoadXDocument("sss/metainfos/BTMs");

		if (doc != null)
		{
			// Get BTMs.
			Element elem = (Element)doc.getElementsByTagName("BTMs").item(0);
			// Only the first BTMs element is read, and the document must contain one because
			// item(0) is dereferenced directly. A repeated BTM id replaces the earlier entry.
			NodeList elemBTMNodeList = elem.getElementsByTagName("BTM");
			Element elemBTM = null;

			String id = null;
			String tmId = null;

			// Enum all BTM nodes.
			for (int elemBTMId = 0; elemBTMId < elemBTMNodeList.getLength(); ++elemBTMId)
			{
				elemBTM = (Element)elemBTMNodeList.item(elemBTMId);

				id = elemBTM.getAttribute("id");

				tmId = elemBTM.getAttribute("tmId");

				// An empty tmId, which includes an absent attribute, is stored as null.
				if (tmId.length() == 0)
					tmId = null;

				m_BTMs.put(id, new BTMInfo(id,
										   tmId,
										   elemBTM.getAttribute("paletteId"),
										   elemBTM.getAttribute("animId"),
					                       elemBTM.getAttribute("descTxtId")));
			}
		}
	}

	public void reloadLevelUniverse()
	{
		// BTMs are kept; only the groups are dropped and rebuilt from the LevelUniverse document,
		// so level infos obtained earlier are no longer the ones in the list.
		m_levelGroups.clear();
		_loadLevelGroups();
	}

	public void clearLevelGroups()
	{
		for(LevelGroup levelGroup : m_levelGroups)
		{
			levelGroup.clearLevelInfo();
		}
	}

	protected void _loadLevelGroups()
	{
		Document doc = FlxG.Content().LoadXDocument("sss/metainfos/LevelUniverse");

		if (doc != null)
		{
			// Get LevelUniverse.
			Element elem = (Element)doc.getElementsByTagName("LevelUniverse").item(0);
			NodeList elemLevelGroupNodeList = elem.getElementsByTagName("LevelGroup");
			Element elemLevelGroup = null;

			String groupId = null;
			String flagAttrib = null;

			// Enum all LevelGroup nodes.
			for (int elemLevelGroupId = 0; elemLevelGroupId < elemLevelGroupNodeList.getLength(); ++elemLevelGroupId)
			{
				elemLevelGroup = (Element)elemLevelGroupNodeList.item(elemLevelGroupId);

				groupId = elemLevelGroup.getAttribute("id");

				flagAttrib = elemLevelGroup.getAttribute("flag");

				LevelGroup group = new LevelGroup(groupId, flagAttrib != null? flagAttrib : null);
				// Each group reads its own levels from the element before it is added, so groups
				// stay in document order.
				group.loadFromNode(elemLevelGroup);

				m_levelGroups.add(group);
			}
		}
	}
}
