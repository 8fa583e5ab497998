/*
 * Shows the settings menu. Six MainMenuEntry rows (volume, keyboard, gamepad, resolution, screen
 * size, language) are stacked down the screen, a left and right cursor pair frames the selected
 * row, and four edge arrows pulse only while the screen-size row is selected. Mouse callbacks from
 * the template and gamepad input read in update both go through _selectEntry, which keeps one row
 * selected and moves the cursors and arrows with it. Left and right input goes to the selected
 * row. Return saves when one of the first three rows changed, then opens the main menu.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.SaveManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class SettingsState extends TemplateGameMenu
{
	// Settings menu padding constants.
	float FirstEntryPercCenterY = 0.22f;
	/**
	 * Vertical pixel gap between row centres; with a height of 720 and FirstEntryPercCenterY at
	 * 0.22, the rows sit at 158.4, 246.4 and so on down to 598.4.
	 */
	float StepBetweenEntries = 88;
	static float TitlePercY = 0.1f;
	static float TitleScale = 3;

	// Arrows configs.
	FlxSprite[] m_arrows = new FlxSprite[4];
	static float ArrowsScale = 0.5f;
	static float ArrowMarginOffset = 5;

	SssGroup m_layer;
	
	MainMenuEntry[] m_menuEntries;
	/**
	 * Matches EntriesType index by index; _anyBarValueChanged relies on the first three positions.
	 */
	static String[] EntriesTextsIds = {"TXT_SETTING_VOLUME", "TXT_KEYBOARD_CONFIG", "TXT_GAMEPAD_CONFIG", "TXT_SCREEN_RESOLUTION", "TXT_SCREEN_SIZE", "TXT_LANGUAGE"};
	MainMenuEntry.eType[] EntriesType = {MainMenuEntry.eType.Volume, MainMenuEntry.eType.KeyboardConfig, MainMenuEntry.eType.GamepadConfig, MainMenuEntry.eType.ScreenResolution, MainMenuEntry.eType.ScreenSize, MainMenuEntry.eType.Language};
	int m_menuEntrySelectedOld = 0;
	/**
	 * Starts at -1 so the first _selectEntry call always differs and passes its check; the old
	 * index of -1 is then skipped when unselecting.
	 */
	int m_menuEntrySelected = -1;
	boolean m_bValidating = false;

	FlxText m_txtTitle;
	FlxSprite m_cursorLeft;
	FlxSprite m_cursorRight;

	public SettingsState()
	{
		
	}
	/**
	 * Row selected on creation; the no-argument constructor leaves it at 0.
	 */
	int m_entrySelectedId = 0;
	public SettingsState(int _entrySelectedId)
	{
		m_entrySelectedId = _entrySelectedId;
	}
	
	@Override
	public void create()
	{
		super.create();

		// Building background and the UI frame around.
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
		final TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_RESET"), tdb.getText("TXT_BUY"));

		// Initializing the layer for UI objects.
		m_layer = new SssGroup();
		add(m_layer);

		// Launching menu music.
		MusicManager.Instance().playTracks("menu01", null, 1, false);
		
		// Initializing all the menu entries.
		m_menuEntries = new MainMenuEntry[EntriesTextsIds.length];
		float centerx = FlxG.width * 0.5f; 
		float centery = FlxG.height * FirstEntryPercCenterY;
		for (int i = 0; i < EntriesTextsIds.length; i++)
		{
			m_menuEntries[i] = new MainMenuEntry(i, m_layer, this.m_tweenManager, EntriesType[i], null, null, null);
			m_menuEntries[i].positionateAt(centerx, centery);
			m_menuEntries[i].setText(TextDataBase.Instance().getText(EntriesTextsIds[i]));
			centery += StepBetweenEntries;
		}
		// Adding an alternative text to the last entry.
		m_menuEntries[EntriesTextsIds.length - 1].AlternativeTextId("TXT_ERASE_SAVE_DONE");
		_templateWatchEntries(m_menuEntries);
		
		// Creating and formatting the title of this menu.
		m_txtTitle = new FlxText(0, 0, FlxG.width);
		m_txtTitle.UseShadow(false);
		m_txtTitle.alignment = FlxText.FlxJustification.Center;
		m_txtTitle.color(Color.Black());
		m_txtTitle.text(TextDataBase.Instance().getText("TXT_SETTINGS"));
		m_txtTitle.scale(TitleScale);
		m_txtTitle.y = FlxG.height * TitlePercY;
		add(m_txtTitle);

		// Initializing left and right cursors of the selected entry.
		m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorLeft.play("pointLeft");						
		m_layer.add(m_cursorLeft);
		
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointRight");
		m_layer.add(m_cursorRight);
		
		// Initializing the 4 arrows around the screen.
		for (int i = 0; i < m_arrows.length; i++)
		{
			m_arrows[i] = ResourcesLibrary.Instance().InstanciateSprite("look_arrow");
			m_arrows[i].scale(ArrowsScale);
			m_arrows[i].visible = false;
			m_layer.add(m_arrows[i]);
		}
		
		// Locating all the arrows properly.
		final float offset = ArrowMarginOffset + (m_arrows[0].width * ArrowsScale * 0.5f);
		// The order is top, bottom, left, right, with each arrow centred along its edge.
		m_arrows[0].x = FlxG.width * 0.5f - m_arrows[0].width * 0.5f;
		m_arrows[0].y = 0 - offset;
		m_arrows[0].angle(0);
		m_arrows[1].x = FlxG.width * 0.5f - m_arrows[1].width * 0.5f;
		m_arrows[1].y = FlxG.height - m_arrows[1].height + offset;
		m_arrows[1].angle(180);
		m_arrows[2].x = 0 - offset;
		m_arrows[2].y = FlxG.height* 0.5f - m_arrows[2].height * 0.5f;
		m_arrows[2].angle(-90);
		m_arrows[3].x = FlxG.width - m_arrows[3].width + offset;
		m_arrows[3].y = FlxG.height* 0.5f - m_arrows[3].height * 0.5f;
		m_arrows[3].angle(90);



		_selectEntry(false, m_entrySelectedId);
	}

	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId)
	{
		_selectEntry(false, slot);
	}

	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId)
	{
		_onSelectPressed();
	}

	@Override
	protected void _onEntryUnderMouseMouseWheel(MainMenuEntry _entry, int slot, int value, int groupId)
	{
		if (value == 0) { return; }
		// Wheel steps are scaled by 0.02, so a value of 50 becomes rightDown(1.0) and a negative
		// value passes a negative amount.
		_entry.rightDown(value * 0.02f);
	}

	/**
	 * Does nothing when _slot is already selected. Otherwise the new row is selected before the
	 * old one is unselected, and the arrows show or hide as the screen-size row is entered or
	 * left. When _tween is true the cursors are not moved.
	 */
	protected void _selectEntry(final boolean _tween, final int _slot)
	{
		if (m_menuEntrySelected != _slot)
		{
			m_menuEntrySelectedOld = m_menuEntrySelected;
			m_menuEntrySelected = _slot;
			
			if (!_tween)
			{
				m_cursorLeft.x = m_menuEntries[m_menuEntrySelected].getLeftX() - m_cursorLeft.width * 0.5f;
				m_cursorRight.x = m_menuEntries[m_menuEntrySelected].getRightX()- m_cursorRight.width * 0.5f;
				m_cursorLeft.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorLeft.height * 0.5f;
				m_cursorRight.y = m_menuEntries[m_menuEntrySelected].getCenterY() - m_cursorRight.height * 0.5f;
				// The cursors start at half the row's scale factor and bounce up to the full
				// factor over 0.5 s.
				float factor = m_menuEntries[m_menuEntrySelected].getCursorScaleX();
				m_cursorLeft.scale(0.5f*factor);
				m_cursorRight.scale(0.5f*factor);
				m_tweenManager.ToScale(m_cursorLeft, new Vector2(factor), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
				m_tweenManager.ToScale(m_cursorRight, new Vector2(factor), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
			}

			if (m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length)
			{
				if (m_menuEntries[m_menuEntrySelected].Type() == MainMenuEntry.eType.ScreenSize)
				{
					_tweenShowArrows();
				}
				m_menuEntries[m_menuEntrySelected].select();
			}

			if (m_menuEntrySelectedOld != m_menuEntrySelected && m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length)
			{
				if (m_menuEntries[m_menuEntrySelectedOld].Type() == MainMenuEntry.eType.ScreenSize)
				{
					_tweenHideArrows();
				}
				m_menuEntries[m_menuEntrySelectedOld].unselect();
			}
		}
	}
	
	protected void _tweenShowArrows()
	{
		for (int i = 0; i < m_arrows.length; i++)
		{
			// Removing any running arrow tween first keeps a fade-out from competing with this
			// loop.
			m_tweenManager.RemoveTweenable(m_arrows[i]);
			m_arrows[i].visible = true;		
			m_arrows[i].alpha(0.2f);
			m_tweenManager.ToAlpha(m_arrows[i], 1, 2, TweenManager.EaseType.EASE_INOUTSIN, 0, TweenManager.LoopType.PingPong);
		}
	}
	protected void _tweenHideArrows()
	{
		for (int i = 0; i < m_arrows.length; i++)
		{
			m_tweenManager.RemoveTweenable(m_arrows[i]);
			// The arrows stay visible and fade to 0 over 0.2 s; nothing here sets them invisible
			// again.
			m_arrows[i].visible = true;
			m_tweenManager.ToAlpha(m_arrows[i], 0, 0.2f, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
		}
	}

	@Override
	public void update()
	{
		// Exceptions thrown during the update, including those from the template, are swallowed so
		// the frame goes on.
		try
		{
			super.update();

			if (!m_bValidating)
			{
				_leftStickHandling();
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * The checks run in priority order and only the first match acts. A fresh left or right press
	 * gives one step, and a held direction calls leftDown or rightDown with 1 on each later frame.
	 * Up and down move the selection with wrap-around, so down on the last of six rows selects row
	 * 0.
	 */
	protected void _leftStickHandling()
	{
		if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft))
		{
			m_menuEntries[m_menuEntrySelected].leftJustDown();
		}
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight))
		{
			m_menuEntries[m_menuEntrySelected].rightJustDown();
		}
		else if (InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || InputManager.IsButtonDown(Buttons.DPadLeft))
		{
			m_menuEntries[m_menuEntrySelected].leftDown(1f);
		}
		else if (InputManager.IsButtonDown(Buttons.LeftThumbstickRight) || InputManager.IsButtonDown(Buttons.DPadRight))
		{
			m_menuEntries[m_menuEntrySelected].rightDown(1f);
		}
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown))
		{
			if (m_menuEntrySelected < m_menuEntries.length - 1)
				_selectEntry(false, m_menuEntrySelected + 1);
			else
				_selectEntry(false, 0);
		}
		else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp))
		{
			if (m_menuEntrySelected == 0)
				_selectEntry(false, m_menuEntries.length - 1);
			else
				_selectEntry(false, m_menuEntrySelected - 1);
		}
	}

	@Override
	protected void _onSelectPressed()
	{
		// Select is ignored until the state has run longer than MinTimeInState.
		if (m_timeInState <= MinTimeInState)
			return;

		m_menuEntries[m_menuEntrySelected].confirm();
		
		// Refreshing the sliders of all entries.
		for (int j = 0; j < m_menuEntries.length; j++)
			m_menuEntries[j].updateSlider();
	}

	@Override
	protected void _onReturnPressed()
	{
		m_bLastEventProcessed = false;
		// Display settings and game data are saved only when one of the first three rows changed;
		// the threaded save's callback then opens the main menu, and otherwise the menu opens at
		// once.
		if (_anyBarValueChanged())
		{
			try
			{
				FlxG.SaveDisplaySettings();
	
				SaveManager.Instance().saveGameDataThreaded(m_autoSaveComplete);
			}
			catch (Exception ex)	{}
		}
		else
		{
			_autoSaveComplete(null, null);
		}	
	}
	
	protected boolean _anyBarValueChanged()
	{
		try
		{
			// Only the volume, keyboard and gamepad rows are checked; any exception counts as no
			// change.
			for (int i = 0; i < 3; i++)
				if (m_menuEntries[i].WrappedValueChanged())
					return true;
		}
		catch (Exception ex) {}
		return false;
	}

	CallbackSimple m_autoSaveComplete = new CallbackSimple()
	{
		@Override
		public void onCallback(Object _sender, Object _args) { _autoSaveComplete(_sender, _args); }
	};
	protected void _autoSaveComplete(Object _sender, Object _e)
	{
		// Leaves settings for a new main menu state built with false.
		FlxG.state(new MenuMainState(false));
	}


	@Override
	protected void _onThanks()
	{
		_launchThanksMap();	
	}
}
