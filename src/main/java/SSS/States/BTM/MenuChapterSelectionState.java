/*
 * Two GameMode entries are built from three arrays indexed by slot: m_groups, EntriesAnim and
 * EntriesTextsId. _selectEntry is the single path for the stick, the D-pad and mouse hover. It
 * swaps the highlight and rewrites the description bar with the chapter's done and total level
 * counts. Confirming sets m_bValidating, which stops further confirms and stick input, and then
 * hands control to the selected entry's confirm().
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

import precompiler.MACRO;

/**
 * The two chapters (main adventure and bonus) side by side; confirming one opens its level
 * selection. Left/Right wrap around.
 */
public class MenuChapterSelectionState extends TemplateGameMenu
{
	static float DistBetweenChapterBlocks = 300f;
	static float ChapterBlocksPercY = 0.45f;
	static float BarMainPercY = 0.80f;
	static float TitlePercY = 0.10f;
	static float TitleScale = 3f;

	/**
	 * EntriesAnim, EntriesTextsId and m_groups are read with the same slot index, so they must
	 * keep the same length and order.
	 */
	static String[] EntriesAnim = { "big1", "big2" };
	static String[] EntriesTextsId = { "TXT_MAIN_CHAPTER", "TXT_BONUS_CHAPTER" };

	String[] m_groups = { MACRO.MAIN_AVENTURE_NAME, MACRO.MAIN_BONUS_CHAPTER_NAME };
	SssGroup m_layer;
	MainMenuEntry[] m_menuEntries;
	MainMenuEntry m_barMain;
	FlxText m_txtTitle;
	int m_menuEntrySelected = -1;
	boolean m_bValidating = false;

	@Override
	public void create()
	{
		super.create();

		MusicManager.Instance().playTracks("menu01", null, 1f, false);

		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_BUY"));

		m_layer = new SssGroup();
		add(m_layer);

		m_menuEntries = new MainMenuEntry[m_groups.length];
		// Centres the row of blocks. Example: with 2 blocks 300 apart, the first is at width/2 −
		// 150 and the second at width/2 + 150.
		float centerx = FlxG.width * 0.5f - (m_groups.length - 1) / 2f * DistBetweenChapterBlocks;
		float centery = FlxG.height * ChapterBlocksPercY;
		for (int i = 0; i < m_groups.length; ++i)
		{
			m_menuEntries[i] = new MainMenuEntry(i, m_layer, m_tweenManager, MainMenuEntry.eType.GameMode, null, m_groups[i], EntriesAnim[i]);
			m_menuEntries[i].setText(tdb.getText(EntriesTextsId[i]));
			m_menuEntries[i].positionateAt(centerx, centery);
			centerx += DistBetweenChapterBlocks;
		}
		_templateWatchEntries(m_menuEntries);

		// A single bar below the blocks; its text follows the selected chapter.
		m_barMain = new MainMenuEntry(0, m_layer, m_tweenManager, MainMenuEntry.eType.GameModeDesc, null, null, null);
		m_barMain.positionateAt(FlxG.width * 0.5f, FlxG.height * BarMainPercY);

		m_txtTitle = new FlxText(0, 0, FlxG.width);
		m_txtTitle.UseShadow(false);
		m_txtTitle.color(Color.Black());
		m_txtTitle.alignment = FlxText.FlxJustification.Center;
		m_txtTitle.text(tdb.getText("TXT_SELECT_GAME_MODE"));
		m_txtTitle.scale(TitleScale);
		m_txtTitle.y = FlxG.height * TitlePercY;
		add(m_txtTitle);

		// m_menuEntrySelected starts at -1, so this call always selects and describes slot 0.
		_selectEntry(0);
	}

	@Override
	public void update()
	{
		super.update();
		if (!m_bValidating)
		{
			_leftStickHandling();
		}
	}

	protected void _leftStickHandling()
	{
		if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight))
		{
			// Wraps around; with two chapters, both directions toggle between them.
			_selectEntry((m_menuEntrySelected + 1) % m_menuEntries.length);
		}
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft))
		{
			_selectEntry((m_menuEntrySelected + m_menuEntries.length - 1) % m_menuEntries.length);
		}
	}

	protected void _selectEntry(int _slot)
	{
		// Choosing the slot already selected changes nothing.
		if (m_menuEntrySelected != _slot)
		{
			int old = m_menuEntrySelected;
			m_menuEntrySelected = _slot;
			m_menuEntries[m_menuEntrySelected].select();
			m_barMain.setText(_chapterDescription(m_menuEntrySelected));
			// Placed again after setText so the new text is centred on the bar.
			m_barMain.positionateAt(FlxG.width * 0.5f, FlxG.height * BarMainPercY);
			if (old >= 0)
				m_menuEntries[old].unselect();
		}
	}

	/** The chapter's name and how many of its levels are done. */
	protected String _chapterDescription(int _slot)
	{
		String desc = TextDataBase.Instance().getText(EntriesTextsId[_slot]);
		LevelGroup group = LevelDataBase.Instance().getLevelGroup(m_groups[_slot]);
		if (group != null)
			desc += "  " + group.getLevelDoneNumber() + "/" + group.getLevelNumber(false);
		return desc;
	}

	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int _slot, int _groupId) { _selectEntry(_slot); }

	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int _slot, int _groupId) { _onSelectPressed(); }

	@Override
	protected void _onSelectPressed()
	{
		// Only the first confirm after MinTimeInState goes through.
		if (!m_bValidating && m_timeInState > MinTimeInState)
		{
			m_bValidating = true;
			// GameMode entry: opens LevelSelectionState(false, group, null).
			m_menuEntries[m_menuEntrySelected].confirm();
		}
	}

	@Override
	protected void _onReturnPressed()
	{
		FlxG.state(new MenuMainState(false));
	}

	@Override
	protected void _onThanks()
	{
		// Unlike the level hub, this launch is not blocked by m_bValidating.
		_launchThanksMap();
	}
}
