/*
 * Builds a game-mode menu with two entries side by side, a description bar below them and a title,
 * then routes pad and mouse input to one shared selection routine. _build turns parallel static
 * arrays, indexed by slot, into MainMenuEntry objects on one layer. _selectEntry is the only place
 * that changes m_menuEntrySelected: it selects the new entry, unselects the old one and puts that
 * slot's text in the bar. Confirming an entry sets m_bValidating, after which update stops reading
 * the stick.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MenuCommunityState extends TemplateGameMenu
{

	static float DistBetweenChapterBlocks = 300f;
	static float ChapterBlocksPercY = 0.45f;
	static float BarMainPercX = 0.5f;
	static float BarMainPercY = 0.80f;
	static float TitlePercY = 0.10f;
	static float TitleScale = 3f;

	static float SecretTextPercY = 0.95f;
	static float SecretTextScale = 1.5f;


	/**
	 * The four static arrays are parallel: slot i takes its type, flag, animation and bar text id
	 * from index i. The entry count comes from m_menuEntriesFlags.length, so all four arrays must
	 * keep the same length.
	 */
	static MainMenuEntry.eType[]							m_menuEntriesType = 
		{
		MainMenuEntry.eType.GameModeOnlineLevel,
		MainMenuEntry.eType.GameModeLocalLevel,
		};
	
	static String[]							m_menuEntriesFlags = 
		{
		"CommunityContent",
		"UserContent",
		};

	static String[]							m_menuEntriesAnim = 
		{
		"big2",
		"big1",
		};

	static String[]							m_menuEntriesTextsId = 
		{
		"TXT_ONLINE_CREATIONS",
		"TXT_MY_CREATIONS",
		};
	
	SssGroup									m_layer						 ;
	MainMenuEntry[]								m_menuEntries				 ;
	MainMenuEntry								m_barMain				 ;
	FlxText 									m_txtTitle					;

	int											m_menuEntrySelectedOld		 = 0;
	/**
	 * Starts at -1, outside every slot, so the first _selectEntry(false, 0) counts as a change and
	 * finds no old entry to unselect.
	 */
	int											m_menuEntrySelected			 = -1;
	boolean										m_bValidating				 = false;


	@Override
	public void create()
	{
		super.create();
		_build();
	}

	protected void _build()
	{
		// The flag literals are replaced with the MACRO names before any entry is built, so
		// entries receive these values rather than the strings in the initializer.
		m_menuEntriesFlags[0] = MACRO.MAIN_AVENTURE_NAME;
		m_menuEntriesFlags[1] = MACRO.MAIN_BONUS_CHAPTER_NAME;

		MusicManager.Instance().playTracks("menu01", null, 1f, false);

		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
			TextDataBase tdb = TextDataBase.Instance();
			_templateChangeIconsTexts(
									tdb.getText("TXT_RETURN"),
									tdb.getText("TXT_SELECT"),
									tdb.getText("TXT_BUY")
									);

		// Init Members.
		m_layer				= new SssGroup();
		add(m_layer); 

		// Init entries
		m_menuEntries					 = new MainMenuEntry[m_menuEntriesFlags.length];
		// Centers the row on the screen: with two entries and a 1280-wide screen, x starts at 640
		// - 0.5 * 300 = 490, and the second entry lands at 790.
		float centerx					= FlxG.width  * 0.5f - (m_menuEntries.length - 1) / 2f * DistBetweenChapterBlocks;
		float	centery				= FlxG.height * ChapterBlocksPercY;
		for(int i=0; i<m_menuEntriesFlags.length; ++i)
		{	
			m_menuEntries[i] = new MainMenuEntry(i, m_layer, m_tweenManager, m_menuEntriesType[i], null, m_menuEntriesFlags[i], m_menuEntriesAnim[i]);
			m_menuEntries[i].positionateAt(centerx, centery);
			
			centerx	+= DistBetweenChapterBlocks;
		}
		_templateWatchEntries(m_menuEntries);	
		
		m_barMain = new MainMenuEntry(0, m_layer, m_tweenManager, MainMenuEntry.eType.GameModeDesc, null, null, null);
		m_barMain.positionateAt(FlxG.width * BarMainPercX, FlxG.height * BarMainPercY);
		
		m_txtTitle			= new FlxText(0, 0, FlxG.width);
		m_txtTitle.UseShadow(false);
		m_txtTitle.alignment = FlxText.FlxJustification.Center;
		m_txtTitle.color(Color.Black());
		m_txtTitle.text(TextDataBase.Instance().getText("TXT_SELECT_GAME_MODE"));
		m_txtTitle.scale(TitleScale);
		m_txtTitle.y = FlxG.height * TitlePercY;
		add(m_txtTitle);
		
		// Runs last because it needs both the entries and m_barMain to exist.
		_selectEntry(false, 0);
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void update()
	{
		super.update();
		
		if (m_bValidating == false) 
		{
			_leftStickHandling();
		}
	}
	
	
	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId) { _selectEntry(false, slot); }

	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId) { _onSelectPressed(); }
	
	@Override
	protected void _onThanks()
	{
		_launchThanksMap();
	}
	@Override
	protected void _onReturnPressed()
	{
		FlxG.state(new MenuMainState(false));
	}

	@Override
	protected void _onSelectPressed()
	{
		
		// MinTimeInState blocks a confirm carried over from the previous screen. Once
		// m_bValidating is set, nothing in this class clears it, so later presses and stick moves
		// are ignored.
		if (!m_bValidating && m_timeInState > MinTimeInState) 
		{	
			m_bValidating = true;
			m_menuEntries[m_menuEntrySelected].confirm();
		}
	}

	protected void _leftStickHandling()
	{
		// Right is checked first, so if both directions are newly pressed in one frame, only the
		// right move happens. Both directions wrap: right goes from the last slot to 0, and left
		// goes from 0 to the last.
		if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight))
		{
			if (m_menuEntrySelected < m_menuEntries.length - 1)
			{
				_selectEntry(false, m_menuEntrySelected + 1);	
			}
			else
			{
				_selectEntry(false, 0);
			}
		} 
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft))
		{
			if (m_menuEntrySelected == 0)
			{
				_selectEntry(false, m_menuEntries.length - 1);
			}
			else
			{
				_selectEntry(false, m_menuEntrySelected - 1);
			}
		}
	}

	protected void _selectEntry(boolean _tween, int _slot)
	{
		// If have to change.
    	if (m_menuEntrySelected != _slot)
    	{
			// Hold the old selected entry slot.
    		m_menuEntrySelectedOld = m_menuEntrySelected;
    		// Define the newly selected entry.
    		m_menuEntrySelected = _slot;

    		// Change the bar value
    		if (m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length)
    		{
				m_menuEntries[m_menuEntrySelected].select();
    			m_barMain.setText(TextDataBase.Instance().getText(m_menuEntriesTextsId[m_menuEntrySelected]));
    		}
    		if (m_menuEntrySelectedOld != m_menuEntrySelected && m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length)
    		{
    			m_menuEntries[m_menuEntrySelectedOld].unselect();
    		}
    	}

	}
}
