package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Util.InputManager;

import java.util.ArrayList;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxText;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keyboard counterpart of ConfigureGamepadState: steps through the buttons the keyboard drives
 * and binds the next key pressed to each. Every key may be bound, so the icons answer to the pad
 * and the mouse only. When done (last step or Return) a changed mapping is written to the
 * CustomKeyboardMappings of config/KeyMapping.xml, InputManager reloads it, and Settings opens.
 * Reset goes back to the default mapping (an empty custom section).
 */
public class ConfigureKeyboardState extends TemplateGameMenu
{
	static String MappingFile = "config/KeyMapping";

	/** The buttons bound here, in step order. */
	static Buttons[] ConfigButtonsOrder =
		{ Buttons.A, Buttons.B, Buttons.X, Buttons.Y, Buttons.Start, Buttons.Back,
		Buttons.DPadUp, Buttons.DPadDown, Buttons.DPadLeft, Buttons.DPadRight,
		Buttons.LeftThumbstickUp, Buttons.LeftThumbstickDown, Buttons.LeftThumbstickLeft, Buttons.LeftThumbstickRight,
		Buttons.LeftShoulder, Buttons.RightShoulder, Buttons.LeftTrigger, Buttons.RightTrigger };

	static float TitlePercY = 0.1f;
	static float InfoPercY = 0.35f;
	static float BindingPercY = 0.45f;
	static float InstructionPercY = 0.6f;

	/**
	 * Every button of ConfigButtonsOrder needs a list here, which may be empty: _keysText and
	 * _bind both use it without a null check.
	 */
	Map<Buttons, ArrayList<Keys>> m_mapping;
	int m_step = 0;
	/**
	 * Only when this is set does _finish write the file.
	 */
	boolean m_bChangeMade = false;
	/** False after a reset until a key is bound: the defaults then apply (empty custom section). */
	boolean m_bCustom = true;
	boolean m_bDone = false;

	FlxText m_txtTitle;
	FlxText m_txtInfo;
	FlxText m_txtBinding;
	FlxText m_txtInstruction;

	@Override
	public void create()
	{
		super.create();
		MusicManager.Instance().playTracks("menu01", null, 1f, false);

		// No slot keys: every key is for binding.
		_templateDefineKeysOverride();
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.ResetDefault, eButtonAction.NoAction);
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_RESET"), "");

		// Read with false for the current mapping; the reset reads with true for the default one.
		m_mapping = InputManager.ReadKeyboardMapping(FlxG.Content().LoadXDocumentOutOfContent(MappingFile), false);

		m_txtTitle = _createText(3f, TitlePercY);
		m_txtTitle.text(tdb.getText("TXT_KEYBOARD_CONFIG"));
		m_txtInfo = _createText(2f, InfoPercY);
		m_txtBinding = _createText(1.5f, BindingPercY);
		m_txtInstruction = _createText(1.5f, InstructionPercY);
		m_txtInstruction.text(tdb.getText("TXT_KEYBOARD_WIZ_INSTRUCTION"));
		_updateTexts();
	}

	protected FlxText _createText(float _scale, float _percY)
	{
		FlxText text = new FlxText(0, 0, FlxG.width);
		text.alignment = FlxText.FlxJustification.Center;
		text.UseShadow(false);
		text.color(Color.Black());
		text.scale(_scale);
		text.y = FlxG.height * _percY;
		add(text);
		return text;
	}

	protected void _updateTexts()
	{
		TextDataBase tdb = TextDataBase.Instance();
		Buttons button = ConfigButtonsOrder[m_step];
		// Example: the first step reads "<TXT_PRESS_BTN_FOR> A (1/18)".
		m_txtInfo.text(tdb.getText("TXT_PRESS_BTN_FOR") + " " + button + " (" + (m_step + 1) + "/" + ConfigButtonsOrder.length + ")");
		m_txtBinding.text("(" + tdb.getText("TXT_ACTUAL_BINDING") + ": " + _keysText(m_mapping.get(button)) + ")");
	}

	static String _keysText(ArrayList<Keys> _keys)
	{
		// A button with no key shows Keys.None.
		if (_keys.isEmpty())
			return Keys.None.toString();
		StringBuilder sb = new StringBuilder();
		for (Keys k : _keys)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(k.toString());
		}
		return sb.toString();
	}

	@Override
	public void update()
	{
		super.update();
		if (m_bDone)
			return;

		// No key is bound before MinTimeInState has passed in this state.
		if (m_timeInState > MinTimeInState)
		{
			Keys key = _newKeyPress();
			if (key != null)
				_bind(ConfigButtonsOrder[m_step], key);
		}
	}

	protected Keys _newKeyPress()
	{
		// When several keys go down in the same frame, the first in Keys order wins. None is never
		// bound.
		for (Keys k : Keys.values())
		{
			if (k != Keys.None && InputManager.IsNewKeyPress(k))
				return k;
		}
		return null;
	}

	/** The key becomes the button's only key; the wizard moves on, and ends after the last step. */
	protected void _bind(Buttons _button, Keys _key)
	{
		ArrayList<Keys> keys = new ArrayList<Keys>(1);
		keys.add(_key);
		ArrayList<Keys> old = m_mapping.put(_button, keys);
		// A change is a different key list, or any binding after a reset, since the defaults must
		// then be replaced by a full custom mapping.
		if (!old.equals(keys) || !m_bCustom)
			m_bChangeMade = true;
		// After a reset, binding a key makes the whole mapping custom again, defaults included,
		// and all of it gets written.
		m_bCustom = true;

		++m_step;
		if (m_step >= ConfigButtonsOrder.length)
			_finish();
		else
			_updateTexts();
	}

	protected void _finish()
	{
		m_bDone = true;
		m_bLastEventProcessed = false;
		// An unchanged mapping leaves the file as it is; the reload still runs.
		if (m_bChangeMade)
			_writeConfigFile();
		// Reloaded after writing so that InputManager uses the new mapping from Settings on.
		InputManager.LoadKeyboardMapping();
		FlxG.state(new SettingsState());
	}

	protected void _writeConfigFile()
	{
		Document doc = FlxG.Content().LoadXDocumentOutOfContent(MappingFile);
		// Without a readable file nothing is written, and the reload keeps the previous mapping.
		if (doc == null)
			return;
		// Null after a reset with nothing bound since, which writes an empty section so the
		// defaults apply.
		WriteKeyboardMapping(doc, m_bCustom ? m_mapping : null);
		FlxG.Content().WriteXDocumentOutOfContent(MappingFile, doc, true);
	}

	@Override
	protected void _onReturnPressed()
	{
		// Return mid-wizard keeps the keys bound so far; the remaining buttons keep their previous
		// keys.
		if (!m_bDone)
			_finish();
	}

	/** Reset: back to the default mapping, from the first step. */
	@Override
	protected void _onSelectPressed()
	{
		if (m_bDone)
			return;
		FlxG.flash.start(Color.White());
		m_mapping = InputManager.ReadKeyboardMapping(FlxG.Content().LoadXDocumentOutOfContent(MappingFile), true);
		m_bCustom = false;
		// Set so that Return right after a reset still writes the empty section.
		m_bChangeMade = true;
		m_step = 0;
		_updateTexts();
	}

	@Override
	protected void _onThanks()
	{
	}

	//----------------------------------------------------------------------------------
	//                              KeyMapping.xml
	//----------------------------------------------------------------------------------
	/**
	 * Replaces the entries of CustomKeyboardMappings (created under the root if absent) with one
	 * KeyboardMapping per bound key; a null mapping leaves the section empty (defaults apply).
	 */
	public static void WriteKeyboardMapping(Document _doc, Map<Buttons, ArrayList<Keys>> _mappingOrNil)
	{
		Element custom;
		NodeList sections = _doc.getElementsByTagName("CustomKeyboardMappings");
		if (sections.getLength() > 0)
		{
			custom = (Element)sections.item(0);
			// Every child goes, text nodes included, before the new entries are added.
			while (custom.getFirstChild() != null)
				custom.removeChild(custom.getFirstChild());
		}
		else
		{
			custom = _doc.createElement("CustomKeyboardMappings");
			_doc.getDocumentElement().appendChild(custom);
		}
		if (_mappingOrNil == null)
			return;
		// A button with several keys gets several elements sharing one id, and one with no key
		// gets none. The order follows the map's iteration.
		for (Map.Entry<Buttons, ArrayList<Keys>> entry : _mappingOrNil.entrySet())
		{
			for (Keys key : entry.getValue())
			{
				Element elem = _doc.createElement("KeyboardMapping");
				elem.setAttribute("id", entry.getKey().toString());
				elem.setAttribute("value", key.toString());
				custom.appendChild(elem);
			}
		}
	}
}
