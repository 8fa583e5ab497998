/*
 * Stores one level's static data, read from a Level XML element, together with the player's
 * progress flags for it. loadFromNode fills the static fields and looks up the level's BTM in
 * LevelDataBase. updateInfo records results and clearInfo resets them. updateIconAnim chooses
 * which animation the BTM plays from the progress flags and the owning group's flag.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import org.w3c.dom.Element;

public class LevelInfo 
{
	protected String m_number = "";
	public String Number() { return m_number; }
	
	protected String m_friendlyName = "";
	public String FriendlyName() { return m_friendlyName; }
	
	protected String m_targetFile = "";
	public String TargetLevelFile() { return m_targetFile; }
	
	protected boolean m_bCinematicLevel = false;
	public boolean Cinematic() { return m_bCinematicLevel; }
	public void Cinematic(boolean value) { m_bCinematicLevel = value; }
	
	protected boolean m_bTrackPlayer = false;
	public boolean TrackPlayer() { return m_bTrackPlayer; }
	public void TrackPlayer(boolean value) { m_bTrackPlayer = value; }

	protected boolean m_bUnlocked = false;
	public boolean Unlocked() { return m_bUnlocked; }
	public void Unlocked(boolean value) { m_bUnlocked = value; }

	protected int m_btmNeededToUnlock = 0;
	public int BtmNeededToUnlock() { return m_btmNeededToUnlock; }
	public void BtmNeededToUnlock(int value) { m_btmNeededToUnlock = value; }

	protected int m_starNeededToUnlock = 0;
	public int StarNeededToUnlock() { return m_starNeededToUnlock; }
	public void StarNeededToUnlock(int value) { m_starNeededToUnlock = value; }

	protected boolean m_bBTMFound = false;
	public boolean BTMFound() { return m_bBTMFound; }
	public void BTMFound(boolean value) { m_bBTMFound = value; }

	/**
	 * Stays at Integer.MAX_VALUE until loadFromNode reads par, so before loading only a count of
	 * Integer.MAX_VALUE could set ParDone.
	 */
	protected int m_parValue = Integer.MAX_VALUE;
	public int ParToReachValue() { return m_parValue; }
	/**
	 * Holds the _collectableLeft passed to the latest updateInfo call; each call overwrites it
	 * without comparing.
	 */
	protected int m_bestParValue = 0;
	public int ParBestValue() { return m_bestParValue; }
	public void ParBestValue(int value) { m_bestParValue = value; }
	protected boolean m_bParDone = false;  
	public boolean ParDone() { return m_bParDone; }
	public void ParDone(boolean value) { m_bParDone = value; }
	protected boolean m_Done = false;
	public boolean Done() { return m_Done; }
	public void Done(boolean value) { m_Done = value; }

	protected boolean m_Opened = false;
	public boolean Opened() { return m_Opened; }
	public void Opened(boolean value) { m_Opened = value; }

	protected BTMInfo m_btm = null;
	public BTMInfo BTM() { return m_btm; }
	
	/**
	 * Owning group, which updateIconAnim reads for its special flag.
	 */
	LevelGroup m_levelGroup = null;

	public LevelInfo(LevelGroup _levelGroup)
	{
		m_levelGroup = _levelGroup;
	}

	/*
	<Level target="06_SR_City_Seek.lvl" friendly="Seek" num="11" par="20" btm="HamsterLine" unlocked="0">
	*/
	public void loadFromNode(Element elemLevel)
	{
		m_targetFile = elemLevel.getAttribute("target");
		m_friendlyName = elemLevel.getAttribute("friendly");
		m_number = elemLevel.getAttribute("num");

		// A missing or non-numeric par attribute makes parseInt throw NumberFormatException.
		m_parValue = Integer.parseInt(elemLevel.getAttribute("par"));
		// getAttribute returns an empty string for a missing attribute, so only an explicit "0"
		// locks the level; an absent attribute or "1" leaves it unlocked.
		m_bUnlocked = !elemLevel.getAttribute("unlocked").equals("0"); 
		
		String attribFlag = elemLevel.getAttribute("flag");
		// A flag of "clap" marks a cinematic level. "track" sets TrackPlayer only on non-cinematic
		// levels, so this load never sets both.
		m_bCinematicLevel = ( attribFlag != null ) ? attribFlag.equals("clap") : false;
		if ( !m_bCinematicLevel ) {
			m_bTrackPlayer = ( attribFlag != null ) ? attribFlag.equals("track") : false;
		}
		
		String btmNeeded = elemLevel.getAttribute("btmNeed");
		// btmNeed and starNeed are optional. When they are empty the counts keep their current
		// value, which is 0 unless a setter changed it.
		if ( btmNeeded != null && btmNeeded.length() > 0 ) {
			BtmNeededToUnlock(Integer.parseInt(btmNeeded));
		}
		
		String starNeeded = elemLevel.getAttribute("starNeed");
		if ( starNeeded != null && starNeeded.length() > 0 ) {
			StarNeededToUnlock(Integer.parseInt(starNeeded));
		}

		// updateIconAnim and changeColor do nothing when this lookup leaves m_btm null.
		m_btm = LevelDataBase.Instance().getBTM(elemLevel.getAttribute("btm"));
	}

	public void updateIconAnim()
	{
		if (m_btm != null)
		{
			// A cinematic level copies Unlocked into BTMFound before the animation is chosen, so
			// an unlocked cinematic shows the found animation.
			if ( m_bCinematicLevel ) {
				m_bBTMFound = m_bUnlocked;
			}
			// The checks run in priority order: a done level in a Bonuses group, then locked, then
			// found, then unlocked but not found.
			if ( m_levelGroup.Flag() == LevelGroup.eSpecialFlag.Bonuses && m_Done ) {
				m_btm.playBonusDone();
			} else if ( ! m_bUnlocked) {
				m_btm.playLockAnim();
			} else if ( m_bBTMFound ) {
				m_btm.playBTMFoundAnim();
			} else {
				m_btm.playUnLockAnim();
			}
			// Tracks groups call UseUnrevealedRepresentation(false) after the animation, whichever
			// branch ran.
			if ( m_levelGroup.Flag() == LevelGroup.eSpecialFlag.Tracks ) {
				m_btm.UseUnrevealedRepresentation(false);
			}
		}
	}

	public void clearInfo()
	{
		BTMFound(false);
        Done(false);
        ParDone(false);
        Unlocked(false);
	}

	public void changeColor(Color _color)
	{
		if (m_btm != null)
			m_btm.changeColor(_color);
	}

	/**
	 * Any reported result marks the level unlocked. BTMFound and ParDone are only raised here,
	 * never cleared, while Opened and Done take the passed values. With par="20", a count of 25
	 * sets ParDone and a count of 15 does not.
	 */
	public void updateInfo(boolean _bBTMfound, int _collectableLeft, boolean _bOpened, boolean _bDone)
	{
		Unlocked(true);
		ParBestValue(_collectableLeft);
		if (_bBTMfound)
		{
			BTMFound(true);
		}
		if (_collectableLeft >= ParToReachValue())
		{
            ParDone(true);
		}
		Opened(_bOpened);
		Done(_bDone);
	}
}// ! class LevelInfo
