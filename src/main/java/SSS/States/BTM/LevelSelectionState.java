/*
 * Six reusable slots hold one page of the group's level list. _showPage refills their text, bar
 * colour and BTM icon. _selectIndex turns a level index into a page (index / 6) and a slot (index
 * % 6), turns the page when needed, then moves the cursor and rewrites the info line. Stick, D-pad
 * and mouse all go through _selectIndex. Confirming sets m_bValidating, which freezes navigation,
 * and fades to black before _launchSelectedLevel switches state. The static LastGroupId is shared
 * by every instance, so a state built with a null group reopens the group shown last.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.BTMInfo;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

/**
 * The level hub of a group: its levels from LevelDataBase, page by page, with their BTM icon and
 * lock state. Choosing an open level (or any level with the locked-content cheat) starts it, or
 * its cinematic. A null group means the group shown last, with the cursor on the named level.
 */
public class LevelSelectionState extends TemplateGameMenu
{
	/**
	 * Slots per page; all page and slot arithmetic below divides or takes the remainder by this.
	 */
	static int NumEntriesPerPage = 6;
	static float FirstEntryPercY = 0.24f;
	/**
	 * Vertical distance in pixels between the centres of consecutive slots.
	 */
	static float StepBetweenEntries = 76f;
	static float EntryTextScale = 0.8f;
	static float IconOffsetX = 50f;
	/** MainMenuEntry's getLeftX()/getRightX() stand this far inside the bar. */
	static float EntryMargin = 150f;
	/**
	 * Longest icon side allowed; only larger icons are scaled down.
	 */
	static float IconMaxSize = 60f;
	static float TitlePercY = 0.08f;
	static float TitleScale = 3f;
	static float PagePercY = 0.80f;
	static float InfoPercY = 0.85f;

	/** The group shown last, for the returns from a level or a cinematic (null group). */
	static String LastGroupId = null;

	boolean m_bReturnFromLevel;
	String m_groupId;
	/**
	 * Compared with LevelInfo.TargetLevelFile(), so it is a level file name, not a display name.
	 */
	String m_lastLevelOrNil;

	LevelGroup m_group;
	/**
	 * Starts empty, so an unknown group gives an empty hub instead of a null list.
	 */
	ArrayList<LevelInfo> m_levels = new ArrayList<LevelInfo>();

	SssGroup m_layer;
	SssGroup m_iconLayer;
	/**
	 * Both arrays are indexed by slot on the current page, not by level index.
	 */
	MainMenuEntry[] m_menuEntries;
	FlxSprite[] m_icons;
	FlxSprite m_cursor;
	FlxText m_txtTitle;
	FlxText m_txtPage;
	FlxText m_txtInfo;

	/**
	 * Index into m_levels; -1 until the first selection.
	 */
	int m_selected = -1;
	/**
	 * -1 so that the first _selectIndex always differs from it and builds the page.
	 */
	int m_page = -1;
	int m_numPage = 1;
	/**
	 * Set once a launch fade starts; blocks navigation, mouse hover, select, return and thanks.
	 */
	boolean m_bValidating = false;

	public LevelSelectionState(boolean _bReturnFromLevel, String _groupIdOrNull, String _lastLevelNameOrNull)
	{
		super();
		m_bReturnFromLevel = _bReturnFromLevel;
		m_groupId = _groupIdOrNull;
		m_lastLevelOrNil = _lastLevelNameOrNull;
	}

	/** Bonus for a group flagged bonus, else the main mode. */
	public static GameMode GameModeForGroup(LevelGroup _group)
	{
		if (_group != null && _group.Flag() == LevelGroup.eSpecialFlag.Bonuses)
			return GameMode.GameMode_Bonus;
		return GameMode.GameMode_Main;
	}

	/**
	 * A level is open when unlocked, or when it asks for BTMs or stars and the player has found
	 * enough of them over all groups.
	 */
	public static boolean IsLevelOpen(LevelInfo _level)
	{
		if (_level.Unlocked())
			return true;
		// A locked level with no BTM or star requirement stays locked. Example: it needs 3 BTMs
		// and 0 stars, and 3 are found over all groups, so it is open.
		if (_level.BtmNeededToUnlock() <= 0 && _level.StarNeededToUnlock() <= 0)
			return false;
		// A requirement of 0 passes at once, because a count is never below 0.
		return _countBTMFound() >= _level.BtmNeededToUnlock() && _countStarFound() >= _level.StarNeededToUnlock();
	}

	/** Open levels, and every level while the locked-content cheat is on. */
	public static boolean CanChooseLevel(LevelInfo _level)
	{
		return IsLevelOpen(_level) || GameVars.CheatCanSelectLockedContent();
	}

	/**
	 * Sums over every group in LevelDataBase. It is called again for each level tested, so the
	 * counts are always current.
	 */
	static int _countBTMFound()
	{
		int num = 0;
		for (LevelGroup lg : LevelDataBase.Instance().LevelsGroups())
			num += lg.getBTMFoundNumber();
		return num;
	}

	static int _countStarFound()
	{
		int num = 0;
		for (LevelGroup lg : LevelDataBase.Instance().LevelsGroups())
			num += lg.getPARFoundNumber();
		return num;
	}

	@Override
	public void create()
	{
		super.create();

		// Resolves a null group before it is remembered, so LastGroupId is never set to null here.
		if (m_groupId == null)
			m_groupId = (LastGroupId != null) ? LastGroupId : MACRO.MAIN_AVENTURE_NAME;
		LastGroupId = m_groupId;
		m_group = LevelDataBase.Instance().getLevelGroup(m_groupId);
		// An unknown group leaves m_levels empty and m_group null.
		if (m_group != null)
			m_levels = m_group.LevelInfos();
		// Sets the global game mode before any level or cinematic can start.
		GameVars.GameMode(GameModeForGroup(m_group));

		MusicManager.Instance().playTracks("menu01", null, 1f, false);

		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_BUY"));

		m_layer = new SssGroup();
		add(m_layer);
		m_iconLayer = new SssGroup();
		add(m_iconLayer);

		m_menuEntries = new MainMenuEntry[NumEntriesPerPage];
		m_icons = new FlxSprite[NumEntriesPerPage];
		for (int i = 0; i < NumEntriesPerPage; ++i)
		{
			// The slots are built once; _showPage later sets their text and visibility.
			m_menuEntries[i] = new MainMenuEntry(i, m_layer, m_tweenManager, MainMenuEntry.eType.LocalLevelEntry, null, null, null, EntryTextScale);
			_positionEntry(i);
		}
		_templateWatchEntries(m_menuEntries);

		m_cursor = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursor.play("pointLeft");
		m_layer.add(m_cursor);

		m_txtTitle = _createText(TitleScale, FlxG.height * TitlePercY);
		m_txtTitle.text(_groupTitle());
		m_txtPage = _createText(2f, FlxG.height * PagePercY);
		m_txtInfo = _createText(1.5f, FlxG.height * InfoPercY);

		// Ceiling division. Example: 13 levels gives (13 + 5) / 6 = 3 pages. With no levels the
		// max keeps 1 page, so the label reads 1/1.
		m_numPage = Math.max(1, (m_levels.size() + NumEntriesPerPage - 1) / NumEntriesPerPage);
		// Must come after the texts are created, because _selectIndex writes m_txtInfo and
		// _showPage writes m_txtPage.
		_selectIndex(_initialIndex());

		if (m_bReturnFromLevel)
			FlxG.fade.start(Color.Black(), 0.5f, null, true, false);
	}

	/** Placed once its text is set, so that the text is centred on the bar. */
	protected void _positionEntry(int _slot)
	{
		// Example: slot 2 sits 2 × 76 = 152 px below the first entry's y of FirstEntryPercY ×
		// height.
		m_menuEntries[_slot].positionateAt(FlxG.width * 0.5f, FlxG.height * FirstEntryPercY + _slot * StepBetweenEntries);
	}

	protected FlxText _createText(float _scale, float _y)
	{
		FlxText text = new FlxText(0, 0, FlxG.width);
		text.UseShadow(false);
		text.color(Color.Black());
		text.alignment = FlxText.FlxJustification.Center;
		text.scale(_scale);
		text.y = _y;
		add(text);
		return text;
	}

	protected String _groupTitle()
	{
		String id = null;
		// Only the two chapters and the save-slots group have a translated title. Any other group,
		// or a missing text, shows its raw group id.
		if (m_groupId.equals(MACRO.MAIN_AVENTURE_NAME))
			id = "TXT_MAIN_CHAPTER";
		else if (m_groupId.equals(MACRO.MAIN_BONUS_CHAPTER_NAME))
			id = "TXT_BONUS_CHAPTER";
		else if (m_group != null && m_group.Flag() == LevelGroup.eSpecialFlag.SavesSlots)
			id = "TXT_SAVE_SLOTS";
		String text = (id != null) ? TextDataBase.Instance().getTextSafe(id) : null;
		return (text != null) ? text : m_groupId;
	}

	/** The named level when coming back, else the first open one. */
	protected int _initialIndex()
	{
		// The null check is in the loop condition, so the name search is skipped when no level
		// name was given.
		for (int i = 0; m_lastLevelOrNil != null && i < m_levels.size(); ++i)
		{
			if (m_levels.get(i).TargetLevelFile().equals(m_lastLevelOrNil))
				return i;
		}
		for (int i = 0; i < m_levels.size(); ++i)
		{
			if (IsLevelOpen(m_levels.get(i)))
				return i;
		}
		// Reached when no level is open, and also when the list is empty.
		return 0;
	}

	protected void _showPage(int _page)
	{
		m_page = _page;
		for (int i = 0; i < NumEntriesPerPage; ++i)
		{
			int index = m_page * NumEntriesPerPage + i;
			MainMenuEntry entry = m_menuEntries[i];
			// Every slot drops its previous icon first, so icons never pile up across page turns.
			if (m_icons[i] != null)
			{
				m_iconLayer.remove(m_icons[i]);
				m_icons[i] = null;
			}
			// Slots past the end are hidden and unselected. Example: 13 levels on page 3 (m_page
			// 2) show only slot 0, which is index 12.
			if (index >= m_levels.size())
			{
				entry.unselect();
				entry.visible(false);
				continue;
			}
			LevelInfo li = m_levels.get(index);
			boolean bOpen = IsLevelOpen(li);
			entry.visible(true);
			// A level numbered "" or "0" shows its name alone.
			boolean bNumbered = li.Number().length() > 0 && !li.Number().equals("0");
			entry.setText(bNumbered ? li.Number() + "  " + li.FriendlyName() : li.FriendlyName());
			_positionEntry(i);
			// Locked levels get a gray bar; the lock test is the same one the info line uses.
			entry.changeBarColor(bOpen ? Color.White() : Color.Gray());

			BTMInfo btm = li.BTM();
			if (btm != null)
			{
				li.updateIconAnim();
				FlxSprite src = btm.RepresentationIcon();
				FlxSprite icon = new FlxSprite(src);
				if (src.CurAnim() != null)
					icon.play(src.CurAnim().name);
				icon.color(src.color());
				icon.scale(Math.min(1f, IconMaxSize / Math.max(icon.width, icon.height)));
				// The icon is placed left of the bar: the bar's left end, minus the margin, minus
				// IconOffsetX, centred on that point.
				icon.x = entry.getLeftX() - EntryMargin - IconOffsetX - icon.width * 0.5f;
				icon.y = entry.getCenterY() - icon.height * 0.5f;
				m_icons[i] = icon;
				m_iconLayer.add(icon);
			}
		}
		m_txtPage.text((m_page + 1) + "/" + m_numPage);
	}

	/** Selects a level by its index in the group, turning the page if needed. */
	protected void _selectIndex(int _index)
	{
		// With no levels, page 0 hides every slot, the cursor is hidden, and m_selected stays -1.
		if (m_levels.size() == 0)
		{
			_showPage(0);
			m_txtInfo.text("");
			m_cursor.visible = false;
			return;
		}
		int old = m_selected;
		m_selected = _index;
		int page = m_selected / NumEntriesPerPage;
		// On a page change the old slot is unselected before _showPage refills the slots. On the
		// same page it is unselected only if the selection moved.
		if (page != m_page)
		{
			if (old >= 0)
				m_menuEntries[old % NumEntriesPerPage].unselect();
			_showPage(page);
		}
		else if (old >= 0 && old != m_selected)
		{
			m_menuEntries[old % NumEntriesPerPage].unselect();
		}
		MainMenuEntry entry = m_menuEntries[m_selected % NumEntriesPerPage];
		entry.select();
		// The cursor sits to the right of the bar, pointing left.
		m_cursor.x = entry.getRightX() + EntryMargin;
		m_cursor.y = entry.getCenterY() - m_cursor.height * 0.5f;
		m_txtInfo.text(_levelInfoText(m_levels.get(m_selected)));
	}

	protected String _levelInfoText(LevelInfo _level)
	{
		// A locked level shows its progress, for example "Locked  BTM 2/5  * 10/12", with each
		// part present only when required.
		if (!IsLevelOpen(_level))
		{
			String text = TextDataBase.Instance().getText("TXT_LOCKED");
			if (_level.BtmNeededToUnlock() > 0)
				text += "  BTM " + _countBTMFound() + "/" + _level.BtmNeededToUnlock();
			if (_level.StarNeededToUnlock() > 0)
				text += "  * " + _countStarFound() + "/" + _level.StarNeededToUnlock();
			return text;
		}
		BTMInfo btm = _level.BTM();
		// Game details appear only after this level's BTM has been found.
		if (btm != null && _level.BTMFound() && btm.GameName() != null)
		{
			String text = btm.GameName();
			if (btm.DevTeam() != null)
				text += " - " + btm.DevTeam();
			if (btm.Platform() != null)
				text += " (" + btm.Platform() + ")";
			return text;
		}
		return "";
	}

	@Override
	public void update()
	{
		super.update();
		// Skipped during a launch, and with no levels, where the modulo by the count would divide
		// by zero.
		if (!m_bValidating && m_levels.size() > 0)
		{
			_stickHandling();
		}
	}

	protected void _stickHandling()
	{
		int num = m_levels.size();
		if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown))
		{
			// Wraps from the last level to the first, crossing pages as needed.
			_selectIndex((m_selected + 1) % num);
		}
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp))
		{
			_selectIndex((m_selected + num - 1) % num);
		}
		else if (m_numPage > 1 && (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight)))
		{
			// Paging needs more than one page. It wraps from the last page to the first.
			_selectPage((m_page + 1) % m_numPage);
		}
		else if (m_numPage > 1 && (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft)))
		{
			_selectPage((m_page + m_numPage - 1) % m_numPage);
		}
	}

	/** Same slot on another page, or its last level. */
	protected void _selectPage(int _page)
	{
		int slot = m_selected % NumEntriesPerPage;
		// Example: 13 levels, slot 4, going to page 3 (index 2): min(2 × 6 + 4, 12) = 12.
		_selectIndex(Math.min(_page * NumEntriesPerPage + slot, m_levels.size() - 1));
	}

	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int _slot, int _groupId)
	{
		// Hovering a hidden slot past the end of the list is ignored.
		if (_entry.visible() && !m_bValidating)
			_selectIndex(m_page * NumEntriesPerPage + _slot);
	}

	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int _slot, int _groupId)
	{
		if (_entry.visible())
			_onSelectPressed();
	}

	@Override
	protected void _onSelectPressed()
	{
		// Ignored during a launch, before MinTimeInState has passed, or when there are no levels.
		if (m_bValidating || m_timeInState <= MinTimeInState || m_levels.size() == 0)
			return;
		// A level that cannot be chosen shakes the screen and leaves the state as it is.
		if (!CanChooseLevel(m_levels.get(m_selected)))
		{
			FlxG.quake.start(0.005f, 0.2f);
			return;
		}
		m_bValidating = true;
		m_bLastEventProcessed = false;
		// The level starts from m_onLaunchFadeDone once the fade has finished, not here.
		FlxG.fade.start(Color.Black(), 0.5f, m_onLaunchFadeDone, true, true);
	}

	FlxFadeListener m_onLaunchFadeDone = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			_launchSelectedLevel();
		}
	};

	/** A cinematic entry plays, then goes on to the level after it; any other level starts. */
	protected void _launchSelectedLevel()
	{
		LevelInfo li = m_levels.get(m_selected);
		if (li.Cinematic())
		{
			// The level after the cinematic in this group follows it; null when the cinematic is
			// last.
			LevelInfo next = LevelDataBase.Instance().getNextLevelInfoOrNil(li.TargetLevelFile(), m_groupId);
			FlxG.state(new CinematicReplayState(li.TargetLevelFile(), next != null ? next.TargetLevelFile() : null,
					CinematicReplayState.eSpecialFlag.None, m_groupId));
		}
		else
		{
			// Starts in play mode (PlayOnStart is always true); editing follows AllowEdit.
			FlxG.state(new PlayState(LauncherState.PlayOnStart(), LauncherState.AllowEdit(), li.TargetLevelFile(), m_groupId));
		}
	}

	@Override
	protected void _onReturnPressed()
	{
		// Return is ignored while the launch fade runs.
		if (m_bValidating)
			return;
		// The chapters go back to the chapter choice; other groups (save slots) to the main menu.
		if (m_groupId.equals(MACRO.MAIN_AVENTURE_NAME) || m_groupId.equals(MACRO.MAIN_BONUS_CHAPTER_NAME))
			FlxG.state(new MenuChapterSelectionState());
		else
			FlxG.state(new MenuMainState(false));
	}

	@Override
	protected void _onThanks()
	{
		// Blocked during a launch, like the other inputs.
		if (!m_bValidating)
			_launchThanksMap();
	}
}
