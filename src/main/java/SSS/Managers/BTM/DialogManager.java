/*
 * Shows a dialog from DialogDataBase in a HUD speech bubble with a portrait, text and a key
 * prompt, driven by a state machine that the level advances by calling update each frame. The
 * constructor builds every widget hidden on the level's HUD layer, and startDialog picks the
 * dialog and sounds and sets the Starting state. Each update call makes one transition, Starting,
 * Appearing, Dialoging, Disappearing, Ending, then Inactive, so showing and hiding each take a
 * frame. Steps advance on a new A press when the dialog needs validation, otherwise after each
 * step's timer, and _nextDialogStep ends the dialog after the last step.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Level;
import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class DialogManager
{
	public 	enum eDialogState
	{
		eDialogState_Inactive,
		eDialogState_Starting,
		eDialogState_Appearing,
		eDialogState_Dialoging,
		eDialogState_Disappearing,
		eDialogState_Ending,
	};

	protected eDialogState	m_dialogState;
	protected Level			m_level = null;
	protected FlxSprite  	m_bubble = null;
	protected FlxText 	 	m_txt = null;
	protected FlxSprite 	m_portrait = null;
	protected FlxSprite 	m_button = null;
	protected FlxText 		m_buttonKeyText = null;
	protected FlxSprite 	m_iconKeyText = null;
	float 					m_buttonKeyTextOffsetX = 0.f;
	float 					m_buttonKeyTextOffsetY = 0.f;

	protected Dialog  	m_dialog = null;
	protected FlxSound	m_sndEntrance = null;
	protected FlxSound	m_sndExit = null;
	protected FlxSound	m_sndValid = null;
	protected FlxSound	m_sndEntranceDefault = null;
	protected FlxSound	m_sndExitDefault = null;
	protected FlxSound	m_sndValidDefault = null;

	/**
	 * Both in seconds and compared in the Dialoging state; used only for dialogs that do not need
	 * validation.
	 */
	float 		m_timeMaxElapsed = 0.f;
	float 		m_timeElapsed = 0.f;
	protected 	int	m_numDialogStep = 0;
	protected 	int	m_dialogStep = 0;
	/**
	 * Set from the dialog's NeedValidation in the Starting state and read by every later state,
	 * choosing key-driven or timed steps and whether player control is taken.
	 */
	protected 	boolean	m_bWaitForKey = true;

	public DialogManager(Level _level)
	{
		m_dialogState = eDialogState.eDialogState_Inactive;

		m_level = _level;
		_build();
	}

	protected void _build()
	{
		m_sndEntranceDefault = new FlxSound();
		m_sndEntranceDefault.loadEmbedded("appel entrant", false, true, true);
		m_sndExitDefault = new FlxSound();
		m_sndExitDefault.loadEmbedded("appel sortant", false, true, true);
		m_sndValidDefault = new FlxSound();
		m_sndValidDefault.loadEmbedded("affiche txt", false, true, true);

		m_bubble = m_level.instanciateSprite("bialog_bubble");
		m_portrait = m_level.instanciateSprite("portraits");

		m_button = m_level.instanciateSprite("buttons_plalette");

		m_buttonKeyText = new FlxText(0.f, 0.f, 150.f);
		m_buttonKeyText.alignment = FlxText.FlxJustification.Center;
		m_buttonKeyText.text(InputManager.GetFriendlyButtonName(Buttons.A, false));
		m_buttonKeyText.scrollFactor = Vector2.Zero();
		m_buttonKeyText.color(Color.Black());

		m_iconKeyText = new FlxSprite();
		m_iconKeyText.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/keyboard_key"));
		m_iconKeyText.scrollFactor = Vector2.Zero();

		m_bubble.scrollFactor = Vector2.Zero();
		m_portrait.scrollFactor = Vector2.Zero();
		m_button.scrollFactor = Vector2.Zero();

		// Centres the bubble horizontally: for a 640-wide screen and a 400-wide bubble, x = 320 -
		// 200 = 120. The portrait and button are then placed relative to the bubble.
		m_bubble.x = FlxG.width * 0.5f - m_bubble.width * 0.5f;
		m_portrait.x = m_bubble.x + 40;
		m_portrait.y = m_bubble.y - 2;
		m_button.x = m_bubble.x + m_bubble.width - m_button.width - 5 - 60;
		m_button.y = m_bubble.y + m_bubble.height - m_button.height - 5 - 80;

		m_iconKeyText.x = m_button.x + (m_button.width * 0.5f) - (m_iconKeyText.width * 0.5f);
		m_iconKeyText.y = m_button.y + (m_button.height * 0.5f) - (m_iconKeyText.height * 0.5f) + 20;

		m_buttonKeyText.x = m_iconKeyText.x + (m_iconKeyText.width * 0.5f) - (m_buttonKeyText.width * 0.5f);
		m_buttonKeyText.y = m_iconKeyText.y + (m_iconKeyText.height * 0.5f) - (m_buttonKeyText.height * 0.5f);

		float scale = Utility.GetTextButtonScale(m_iconKeyText, m_buttonKeyText);

		m_buttonKeyText.scale(scale);
		// Moves the label up by half of 16 scaled pixels; with a scale of 0.5 that is 4 pixels.
		m_buttonKeyText.y -= (16.f * scale) * 0.5f;

		float posLeft = m_portrait.x + m_portrait.width + 5;
		float posRight = m_button.x + m_button.width * 0.5f;

		// The text spans from just right of the portrait to the button's centre, and TextOffsetY
		// places it 10 pixels above the bubble's vertical middle.
		m_txt = new FlxText(posLeft, m_bubble.y + m_bubble.height * 0.5f + TextOffsetY,
							posRight - posLeft);
		m_txt.UseSpecialBalises = true;
		m_txt.setFormat(null, 2.f, m_txt.color(), FlxText.FlxJustification.Left, m_txt.backColor);

		m_bubble.visible = false;
		m_portrait.visible = false;
		m_button.visible = false;
		m_buttonKeyText.visible = false;
		m_iconKeyText.visible = false;
		m_txt.visible = false;

		m_level.LayerHud().add(m_bubble);
		m_level.LayerHud().add(m_portrait);
		m_level.LayerHud().add(m_button);
		m_level.LayerHud().add(m_iconKeyText);
		m_level.LayerHud().add(m_buttonKeyText);
		m_level.LayerHud().add(m_txt);
	}

	/**
	 * _dialogId must name a loaded dialog with at least one step, since the Starting state reads
	 * its steps and shows step 0 without checks. Null sounds fall back to the defaults built in
	 * _build, and calling this again restarts from Starting whatever the current state.
	 */
	public void startDialog(String _dialogId, FlxSound _sndEntranceOrNil, FlxSound _sndExitOrNil, FlxSound _sndValidOrNil)
	{
		m_dialog = DialogDataBase.Instance().getDialog(_dialogId);
		m_sndEntrance = _sndEntranceOrNil != null ? _sndEntranceOrNil : m_sndEntranceDefault;
		m_sndExit = _sndExitOrNil != null ? _sndExitOrNil : m_sndExitDefault;
		m_sndValid = _sndValidOrNil != null ? _sndValidOrNil : m_sndValidDefault;

		m_dialogState = eDialogState.eDialogState_Starting;
	}

	protected void _initStep()
	{
		// Needs m_dialogStep to be a valid step index; the text id is resolved through
		// TextDataBase. Keyed steps use no timer, so the elapsed counters are left as they are.
		m_portrait.play(m_dialog.DialogSteps().get(m_dialogStep).PortraitAnimId());
		m_txt.text(TextDataBase.Instance().getText(m_dialog.DialogSteps().get(m_dialogStep).TextId()));
		if (!m_bWaitForKey)
		{
			m_timeMaxElapsed = m_dialog.DialogSteps().get(m_dialogStep).Timer();
			m_timeElapsed = 0.f;
		}
	}

	public boolean update()
	{
		switch (m_dialogState)
		{
			case eDialogState_Inactive:
				break;
			case eDialogState_Starting:
				m_bubble.visible = false;
				m_portrait.visible = false;
				m_button.visible = false;
				m_buttonKeyText.visible = false;
				m_iconKeyText.visible = false;
				m_txt.visible = false;

				m_numDialogStep = m_dialog.DialogSteps().size();
				m_dialogStep = 0;

				m_bWaitForKey = m_dialog.NeedValidation();

				if (m_bWaitForKey)
				{
					// Player control is taken only for keyed dialogs and handed back in
					// Disappearing under the same flag, so the begin and end messages pair up.
					m_level.MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DialogControlPlayerBegin, null);
				}

				if (m_sndEntrance != null)
					m_sndEntrance.play();

				_initStep();

				m_dialogState = eDialogState.eDialogState_Appearing;
				break;
			case eDialogState_Appearing:
				m_bubble.visible = true;
				m_portrait.visible = true;
				// With a gamepad connected the button sprite is shown, otherwise the keyboard key
				// icon and its label; in both cases only while a key press is awaited.
				if (InputManager.IsAnyGamepadConnected())
				{
					m_buttonKeyText.visible = false;
					m_iconKeyText.visible = false;
					m_button.visible = m_bWaitForKey;
				}
				else
				{
					m_buttonKeyText.visible = m_bWaitForKey;
					m_iconKeyText.visible = m_bWaitForKey;
					m_button.visible = false;
				}
				m_txt.visible = true;
				m_dialogState = eDialogState.eDialogState_Dialoging;
				break;
			case eDialogState_Dialoging:
				if (m_bWaitForKey)
				{
					if (InputManager.IsNewButtonPress(Buttons.A))
					{
						_nextDialogStep();
					}
				}
				else
				{
					m_timeElapsed += FlxG.elapsed;
					// Strictly greater: with a 2-second timer and 0.5 seconds per frame, the step
					// advances on the fifth frame, when the total reaches 2.5.
					if (m_timeElapsed > m_timeMaxElapsed)
					{
						m_timeElapsed = 0.f;
						_nextDialogStep();
					}
				}
				break;
			case eDialogState_Disappearing:
				if (m_bWaitForKey)
				{
					m_level.MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DialogControlPlayerEnd, null);
				}
				m_dialogState = eDialogState.eDialogState_Ending;
				break;
			case eDialogState_Ending:
				m_bubble.visible = false;
				m_portrait.visible = false;
				m_button.visible = false;
				m_buttonKeyText.visible = false;
				m_iconKeyText.visible = false;
				m_txt.visible = false;
				m_dialogState = eDialogState.eDialogState_Inactive;
				break;
		}

		// Returns false in every state; whether a dialog is running is kept only in m_dialogState.
		return false;
	}

	// bring forward dialog
	protected void _nextDialogStep()
	{
		// With three steps, advancing from index 2 gives 3, which reaches the size and starts
		// hiding with the exit sound; otherwise the validation sound plays and the new step is
		// shown.
		++m_dialogStep;
		if (m_dialogStep >= m_dialog.DialogSteps().size())
		{
			m_dialogState = eDialogState.eDialogState_Disappearing;
			if (m_sndExit != null)
				m_sndExit.play();
		}
		else
		{
			if (m_sndValid != null)
				m_sndValid.play();
			_initStep();
		}
	}

	static float TextOffsetY = -10;
}
