/*
 * Turns game progress and settings into an XML document and applies such a document back to the
 * game. createFromLevelDataBase builds a new Save root from the current rendering settings,
 * volume, player variables and the unlocked levels of each group. getSaveContent turns the current
 * document into a string. createFromData parses a string and passes it to _applySaveToGame, which
 * reloads the level universe and then pushes screen settings, player variables and per-level stats
 * back into the game.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Content.XDocument;

import SSS.BTM.GameVars;
import SSS.Managers.MusicManager;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Save 
{
	/**
	 * createFromData and createFromLevelDataBase replace this document as a whole, and
	 * getSaveContent serialises whatever it holds.
	 */
	Document m_saveDoc = null;

	public Save()
	{
		// Builds a skeleton Save root with empty Player and LevelsGroups elements. An exception is
		// caught and not rethrown, so m_saveDoc can stay null or partly built.
		try {
			
			m_saveDoc = XDocument.Instance().createEmptyDocument();
	        
			Element saveElem = m_saveDoc.createElement("Save");
			m_saveDoc.appendChild(saveElem);
			saveElem.appendChild(m_saveDoc.createElement("Player"));
			saveElem.appendChild(m_saveDoc.createElement("LevelsGroups"));

		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}
	
	public void createFromData(String _data)
	{
		// Null or empty data leaves both the document and the game state as they were.
		if (_data != null && _data.length() > 0)
		{
			// Load the content into our parsing Document
			m_saveDoc = XDocument.Parse(_data);
			
			_applySaveToGame();
		}
	}
	
	protected void _applySaveToGame()
	{
		// The reload runs first, so the per-level stats below are applied after it and are not
		// overwritten by it.
		LevelDataBase.Instance().reloadLevelUniverse();
		
		Element root = m_saveDoc.getDocumentElement();

		// saveVersion has to be read before the level loop, which zeroes par for saves older than
		// version 2. When the attribute is absent the setter is not called and the previous value
		// stays in effect.
		String attrib = root.getAttribute("saveVersion");
		if (attrib != null && attrib.length() > 0)
		{
			GameVars.GameLoadSaveVersion(Integer.parseInt(attrib));
		}
		
		attrib = root.getAttribute("saveCheated");
		if (attrib != null && attrib.length() > 0)
		{
			GameVars.CheatedSave(Integer.parseInt(attrib));
		}
		
		// Get Screen settings
		NodeList elemScreenSettingsNodeList = m_saveDoc.getElementsByTagName("ScreenSettings");
		// Each setting is optional and is applied only when present. A malformed number makes
		// parseFloat throw, and the settings before it stay applied. If there are several
		// ScreenSettings elements, later ones override earlier values.
		for(int elemScreenSettingsId = 0; elemScreenSettingsId < elemScreenSettingsNodeList.getLength(); elemScreenSettingsId++)
		{
			Element elemScreenSettings = (Element)elemScreenSettingsNodeList.item(elemScreenSettingsId);
			
			attrib = elemScreenSettings.getAttribute("saturation");
			// getAttribute returns an empty string, not null, for a missing attribute.
			if (attrib != null && attrib.length() > 0) { FlxG.RenderingSaturation( Float.parseFloat(attrib)); }
			attrib = elemScreenSettings.getAttribute("brightness");
			if (attrib != null && attrib.length() > 0) { FlxG.RenderingBrightness( Float.parseFloat(attrib)); }
			attrib = elemScreenSettings.getAttribute("contrast");
			if (attrib != null && attrib.length() > 0) { FlxG.RenderingContrast( Float.parseFloat(attrib)); }
			attrib = elemScreenSettings.getAttribute("rBalance");
			if (attrib != null && attrib.length() > 0) { FlxG.RenderingRedBalance( Float.parseFloat(attrib)); }
			attrib = elemScreenSettings.getAttribute("gBalance");
			if (attrib != null && attrib.length() > 0) { FlxG.RenderingGreenBalance( Float.parseFloat(attrib)); }
			attrib = elemScreenSettings.getAttribute("bBalance");
			if (attrib != null && attrib.length() > 0) { FlxG.RenderingBlueBalance( Float.parseFloat(attrib)); }
			attrib = elemScreenSettings.getAttribute("volume");
			if (attrib != null && attrib.length() > 0) { MusicManager.Instance().setVolumeAutoClamped( Float.parseFloat(attrib)); }
		}

		// Get game player characteristiques
		NodeList elemPlayerNodeList = m_saveDoc.getElementsByTagName("Player");
		// getElementsByTagName searches the whole document, so every Player element is applied in
		// document order.
		for(int elemPlayerId = 0; elemPlayerId < elemPlayerNodeList.getLength(); elemPlayerId++)
		{
			Element elemPlayer = (Element)elemPlayerNodeList.item(elemPlayerId);
			
			attrib = elemPlayer.getAttribute("canDoPuzzle");
			// Same as above: a missing attribute is an empty string.
			if (attrib != null && attrib.length() > 0) { GameVars.PlayerCanDoPuzzle( Integer.parseInt(attrib)); }
			attrib = elemPlayer.getAttribute("canDoLines");
			if (attrib != null && attrib.length() > 0) { GameVars.PlayerCanDoLines( Integer.parseInt(attrib)); }
			attrib = elemPlayer.getAttribute("drillLevel");
			if (attrib != null && attrib.length() > 0) { GameVars.MaxDrillableMatId( Integer.parseInt(attrib)); }
		}

		// Get levels/levelGroups data
		NodeList elemLevelsGroupsNodeList = m_saveDoc.getElementsByTagName("LevelsGroups");
		for(int elemLevelsGroupsId = 0; elemLevelsGroupsId < elemLevelsGroupsNodeList.getLength(); elemLevelsGroupsId++)
		{
			Element elemLevelsGroups = (Element)elemLevelsGroupsNodeList.item(elemLevelsGroupsId);
			
			NodeList elemLevelsGroupNodeList = elemLevelsGroups.getElementsByTagName("LevelsGroup");
			for(int elemLevelsGroupId = 0; elemLevelsGroupId < elemLevelsGroupNodeList.getLength(); elemLevelsGroupId++)
			{
				Element elemLevelsGroup = (Element)elemLevelsGroupNodeList.item(elemLevelsGroupId);
				String groupId = elemLevelsGroup.getAttribute("id");

				// Level elements are found at any depth under the group element, in document
				// order.
				NodeList elemLevelNodeList = elemLevelsGroup.getElementsByTagName("Level");
				for(int elemLevelId = 0; elemLevelId < elemLevelNodeList.getLength(); elemLevelId++)
				{
					// 		<Level id="t01.lvl" opened="0/1" par="10" btm="1" done="0/1" />
					Element elemLevel = (Element)elemLevelNodeList.item(elemLevelId);
					
					attrib = elemLevel.getAttribute("opened");
					// A missing attribute comes back as an empty string, which is not "0", so an
					// absent opened or done counts as true; only "0" gives false.
					boolean bOpened = (attrib != null) ? (!attrib.equals("0")) : true;
					attrib = elemLevel.getAttribute("done");
					boolean bDone = (attrib != null) ? (!attrib.equals("0")) : true;
					// par is required, and a missing value makes parseInt throw. For saves below
					// version 2 par is replaced by 0, so version 1 with par="15" passes 0.
					int par = Integer.parseInt(elemLevel.getAttribute("par"));
					if ( GameVars.GameLoadSaveVersion() < 2 ) {
						par = 0;
					}
					// btm counts as found for any value except "0", including an absent attribute.
					LevelDataBase.Instance().updateLevelStats( 
				        		groupId, 
				        		elemLevel.getAttribute("id"), 
				        		!elemLevel.getAttribute("btm").equals("0"),
				        		par,
				        		bOpened,
				        		bDone
				        		);
				}
			}
		}
	}
	
	public void createFromLevelDataBase()
	{
		// A new document is needed because a DOM Document holds only one root element, and the
		// current one may already have a Save root.
		m_saveDoc = XDocument.Instance().createEmptyDocument();

		// Children are created from m_saveDoc before the root exists, which DOM allows because
		// they are appended within the same document.
		Element screenSettingsElem = m_saveDoc.createElement("ScreenSettings");
        screenSettingsElem.setAttribute("screensize",Float.toString(FlxG.RenderingScale()));
        screenSettingsElem.setAttribute("saturation",Float.toString(FlxG.RenderingSaturation()));
        screenSettingsElem.setAttribute("brightness",Float.toString(FlxG.RenderingBrightness()));
        screenSettingsElem.setAttribute("contrast",Float.toString(FlxG.RenderingContrast()));
        screenSettingsElem.setAttribute("rBalance",Float.toString(FlxG.RenderingRedBalance()));
        screenSettingsElem.setAttribute("gBalance",Float.toString(FlxG.RenderingGreenBalance()));
        screenSettingsElem.setAttribute("bBalance",Float.toString(FlxG.RenderingBlueBalance()));
        screenSettingsElem.setAttribute("volume",Float.toString(MusicManager.Instance().GeneralVolume()));
		
		Element playerElem = m_saveDoc.createElement("Player");
        playerElem.setAttribute("canDoPuzzle",Integer.toString(GameVars.PlayerCanDoPuzzle()));
        playerElem.setAttribute("drillLevel",Integer.toString(GameVars.MaxDrillableMatId()));
        playerElem.setAttribute("canDoLines",Integer.toString(GameVars.PlayerCanDoLines()));

        Element levelsGroupsElem = m_saveDoc.createElement("LevelsGroups");
        ArrayList<LevelGroup> levelsGroups = LevelDataBase.Instance().LevelsGroups();
        for (LevelGroup lg : levelsGroups)
        {
			Element elemLevelsGroup = m_saveDoc.createElement("LevelsGroup");
			elemLevelsGroup.setAttribute("id", lg.Id());
			
			// Add level to each level group only if they are unlocked
            ArrayList<LevelInfo> levelInfos = lg.LevelInfos();
            for (LevelInfo li : levelInfos)
            {
            	if ( li.Unlocked() )
            	{
					// par stores ParBestValue, and the booleans are written as "1" or "0", the
					// form the loader compares against "0".
					Element levelElem = m_saveDoc.createElement("Level");
					levelElem.setAttribute("id", li.TargetLevelFile());
					levelElem.setAttribute("par", Integer.toString(li.ParBestValue()));
					levelElem.setAttribute("btm", (li.BTMFound()?"1":"0"));
					levelElem.setAttribute("opened", (li.Opened()?"1":"0"));
					levelElem.setAttribute("done", (li.Done()?"1":"0"));
					
					elemLevelsGroup.appendChild(levelElem);
            	}
            }
            levelsGroupsElem.appendChild(elemLevelsGroup);
        }

        // The root is built last and carries the writing version, which is read back on load as
        // GameLoadSaveVersion.
        Element saveElem = m_saveDoc.createElement("Save");
        saveElem.setAttribute("saveVersion",Integer.toString(GameVars.GameSaveVersion()));
        saveElem.setAttribute("saveCheated",Integer.toString(GameVars.CheatedSave()));
        saveElem.appendChild(screenSettingsElem);
        saveElem.appendChild(playerElem);
        saveElem.appendChild(levelsGroupsElem);
        
        // Add elements
        m_saveDoc.appendChild(saveElem);
	}

	/**
	 * Serialises the current document, which comes from whichever of the constructor,
	 * createFromData or createFromLevelDataBase last set it.
	 */
	public String getSaveContent()
	{
		return XDocument.Instance().getStringContentFromDoc(m_saveDoc);
	}
}// ! class Save
