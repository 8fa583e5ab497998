/*
 * Holds an ordered list of LevelInfo entries read from a levelGroup XML element, together with a
 * group id and a special flag parsed from a string. loadFromNode fills the list in document order,
 * and that order sets the neighbours that getNextLevelInfoOrNil returns. Lookups match an entry by
 * target file name or friendly name and return the first match or null. The counting methods skip
 * cinematic entries, except getLevelNumber(true). Progress is written in through updateLevelInfo
 * and reset with clearLevelInfo.
 */
package SSS.Managers.BTM;

import SSS.Level;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LevelGroup 
{
	public enum eSpecialFlag {
		None, Tracks, Bonuses, Specials, SavesSlots
	}
	/**
	 * Stays None when the constructor gets null or a string it does not recognise.
	 */
	eSpecialFlag m_flag = eSpecialFlag.None;
	public eSpecialFlag Flag() { return m_flag; }
	
	protected String m_id = "";
	public String Id() { return m_id; }
	
	protected ArrayList<LevelInfo> m_levelInfos = new ArrayList<LevelInfo>(40); 
	public ArrayList<LevelInfo> LevelInfos() { return m_levelInfos; }
	
	/**
	 * Matching is exact and case-sensitive: "bonus" gives Bonuses, while "Bonus" or "bonuses"
	 * leave the flag at None.
	 */
	public LevelGroup(String id, String _flagOrNil)
	{
		m_id = id;
		if ( _flagOrNil != null ) {
			if ( _flagOrNil.equals("tracks") ) {
				m_flag = eSpecialFlag.Tracks;
			} else if ( _flagOrNil.equals("specials") ) {
				m_flag = eSpecialFlag.Specials;
			} else if ( _flagOrNil.equals("bonus") ) {
				m_flag = eSpecialFlag.Bonuses;
			} else if ( _flagOrNil.equals("slots") ) {
				m_flag = eSpecialFlag.SavesSlots;
			}
		}
	}
	
	/*
	<levelGroups>
		<levelGroup id="CitySR">
			<Level target="01_SR_City_King.lvl" friendly="King" />
			<Level target="02_SR_City_Queen.lvl" friendly="Queen" />
		</levelGroup>
	</levelGroups>
	*/
	public void loadFromNode(Element elemLevelGroup)
	{
		NodeList elemLevelNodeList = elemLevelGroup.getElementsByTagName("Level");
		Element elemLevel = null;
		// getElementsByTagName returns Level elements at any depth in document order, so the list
		// follows the XML order. The list is not cleared first, so a second load appends a second
		// copy of each entry.
		for(int elemLevelId = 0; elemLevelId < elemLevelNodeList.getLength(); elemLevelId++)
		{
			// 		<Level target="03_SR_City_Connector.lvl" friendly="Step 3" />
			elemLevel = (Element)elemLevelNodeList.item(elemLevelId);
			// Each entry keeps this group so it can read the group flag later.
			LevelInfo lvlInfo = new LevelInfo(this);
			lvlInfo.loadFromNode(elemLevel);
			m_levelInfos.add(lvlInfo);
		}
	}
	
	/**
	 * Only the first entry whose target file equals _levelName is updated. A name with no match is
	 * ignored without error.
	 */
	public void updateLevelInfo(String _levelName, boolean _bBTMfound, int _collectableLeft, boolean _bOpened, boolean _bDone)
	{
		for (int i=0; i<m_levelInfos.size(); i++)
		{
			LevelInfo li =  m_levelInfos.get(i);
			if (li.TargetLevelFile().equals(_levelName))
			{
				li.updateInfo(_bBTMfound, _collectableLeft, _bOpened, _bDone);
				break;
			}
		}
	}
	
    public LevelInfo getLevelInfoOrNil(String _levelId)
    {
    	LevelInfo li = null;
    	for (int i=0; i<m_levelInfos.size(); i++)
        {
    		if (m_levelInfos.get(i).TargetLevelFile().equals(_levelId))
    		{
        		li = m_levelInfos.get(i);
 				break;
    		}
        }
    	return li;
    }

    public LevelInfo getLevelInfoWithFriendlyOrNil(String _friendly)
    {
    	for (int i=0; i<m_levelInfos.size(); i++)
        {
            LevelInfo li = m_levelInfos.get(i);
            if (li.FriendlyName().equals(_friendly))
            {
				return li;
            }
        }
        return null;
    }

	public LevelInfo getLevelInfoOrNil(Level _level)
	{
		return getLevelInfoOrNil(_level.Name());
	}
	
    /**
     * Returns the entry after (_bNext true) or before the first one whose target file matches.
     * With entries A, B, C: "B" next gives C, "C" next gives index 3 and so null, and "A" previous
     * gives -1 and null. An unknown name leaves index at -1 and also returns null. Cinematic
     * entries count as neighbours.
     */
    public LevelInfo getNextLevelInfoOrNil(String _nextToLevelName, boolean _bNext)
    {
        int index = -1;
        for (int i=0; i<m_levelInfos.size(); i++)
        {
            LevelInfo li = m_levelInfos.get(i);
            if (li.TargetLevelFile().equals(_nextToLevelName))
            {
				if (_bNext)
                {
					index = i + 1;
                }
                else
                {
					index = i - 1;
                }
				break;
            }
        }
        if (index >= 0 && index < m_levelInfos.size())
        {
			return m_levelInfos.get(index);
        }
        return null;
    }
	
    public String getNextLevelOrNil(String _nextToLevelName, boolean _bNext)
    {
    	LevelInfo li = getNextLevelInfoOrNil(_nextToLevelName, _bNext);
		if ( li != null ) {
			return li.TargetLevelFile();
		}
		return null;
	}
	
	/**
	 * Counts non-cinematic entries whose BTM is found. getPARFoundNumber and getLevelDoneNumber
	 * follow the same pattern with ParDone and Done.
	 */
	public int getBTMFoundNumber()
	{
		int numBTMFound = 0;
		if (m_levelInfos != null)
		{
			for (LevelInfo lvlInfo : m_levelInfos) 
			{
				if ( !lvlInfo.Cinematic() && lvlInfo.BTMFound() ) {
					numBTMFound ++;
				}
			}
		}
		return numBTMFound;
	}
	
	public int getPARFoundNumber()
	{
		int numPARFound = 0;
		if (m_levelInfos != null)
		{
			for (LevelInfo lvlInfo : m_levelInfos) 
			{
				if ( !lvlInfo.Cinematic() && lvlInfo.ParDone() ) {
					numPARFound ++;
				}
			}
		}
		return numPARFound;
	}
	
	/**
	 * With three levels and one cinematic, this returns 4 when cinematics are included and 3 when
	 * they are not.
	 */
	public int getLevelNumber(boolean bIncludeCinematics)
	{
		if ( bIncludeCinematics ) {
			return m_levelInfos.size();
		}
		
		int numLevel = 0;
		if (m_levelInfos != null)
		{
			for (LevelInfo lvlInfo : m_levelInfos) 
			{
				if ( !lvlInfo.Cinematic() ) {
					numLevel ++;
				}
			}
		}
		return numLevel;
	}

	/**
	 * True as soon as the number of found, non-cinematic levels whose BTM id is in the list
	 * reaches the list size. Matches are counted per level, so two levels that share an id add
	 * two. An empty list never matches and gives false.
	 */
	public boolean hasBTMdone(ArrayList<String> _listOfBTMsearch)
	{
		int numBTMcontained = 0;
		if (m_levelInfos != null)
		{
			for (LevelInfo lvlInfo : m_levelInfos) 
			{
				if ( !lvlInfo.Cinematic() && lvlInfo.BTMFound() )
				{
					if ( lvlInfo.BTM() != null && _listOfBTMsearch.contains(lvlInfo.BTM().ID()) )
					{
						numBTMcontained ++;
						
						if ( numBTMcontained == _listOfBTMsearch.size() ) 
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public int getLevelDoneNumber()
	{
		int numLevelDone = 0;
		if (m_levelInfos != null)
		{
			for (LevelInfo lvlInfo : m_levelInfos) 
			{
				if ( !lvlInfo.Cinematic() && lvlInfo.Done() ) {
					numLevelDone ++;
				}
			}
		}
		return numLevelDone;
	}

	/**
	 * Resets found, done, par-done and unlocked on every entry; the opened state and the best par
	 * value are kept.
	 */
	public void clearLevelInfo()
	{
		for (LevelInfo levelInfo : m_levelInfos) {
			levelInfo.clearInfo();
		}
	}
	
	/**
	 * Friendly names of non-cinematic entries in list order, in a new list on each call.
	 */
	public ArrayList<String> buildLevelFriendlyNamesList() {
		ArrayList<String> result = new ArrayList<String>(20);
		if (m_levelInfos != null)
		{
			for (LevelInfo lvlInfo : m_levelInfos) 
			{
				if ( !lvlInfo.Cinematic() ) {
					result.add(lvlInfo.FriendlyName());
				}
			}
		}
		return result;
	}
}// ! class LevelGroup
