package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.caltavik.FlxFadeListener;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxState;
import org.caltavik.FlxText;

/**
 * Base of every menu screen: background, frame and logo, the corner icons (a pad glyph and a
 * label each, fired by their pad button, their key or a mouse click), the mouse watch of entry
 * groups, and the menu's tween manager. It also works as an overlay that is not FlxG's current
 * state (PauseFakeState): its owner calls create() and update() and draws defaultGroup.
 */
public abstract class TemplateGameMenu extends FlxState
{
	/** What a corner icon does when fired. */
	public enum eButtonAction
	{
		Login, Quit, Select, Buy, Return, NoAction, ResetDefault, ShareCommunity
	}

	/** Where the logo goes. */
	public enum eLogoPosition
	{
		CenterTopMediumCommunity, LeftTiny, Hidden
	}

	// textures
	static String		FrameTexture = "sss/textures/menus/menu_frame";
	static String		LogoTexture = "sss/textures/menus/menu_logo";
	static Color		BackgroundColor = Color.Beige();

	// layout
	static float		LogoMediumPercY = 0.06f;
	static float		LogoTinyScale = 0.4f;
	static float		LogoTinyMargin = 36f;
	static float		IconMarginX = 24f;
	static float		IconMarginY = 20f;
	static float		IconBottomOffsetY = 60f;
	static float		IconTextGap = 8f;
	static float		IconTextWidth = 240f;
	static float		IconTextScale = 2f;
	static float		IconPushScale = 1.3f;

	/** Seconds a state must have run before a confirm is taken. */
	protected static float MinTimeInState = 0.35f;

	protected TweenManager	m_tweenManager;
	protected float			m_timeInState = 0;
	/**
	 * False once a subclass has started an exit (fade, threaded save): icons and the mouse watch
	 * then stop firing, so nothing triggers twice.
	 */
	protected boolean		m_bLastEventProcessed = true;

	protected FlxSprite		m_background;
	protected FlxSprite		m_frame;
	protected FlxSprite		m_logo;
	float					m_logoScale = 1f;

	// corner icons, one per slot
	eButtonAction[]			m_iconActions = new eButtonAction[0];
	FlxSprite[]				m_iconGlyphs = new FlxSprite[0];
	FlxText[]				m_iconTexts = new FlxText[0];
	/** Set by _templateDefineKeysOverride: the slots' own keys (see there). */
	Keys[]					m_keysOverrideOrNil = null;
	boolean					m_bIconListening = true;

	// mouse watch of entry groups
	ArrayList<MainMenuEntry[]>	m_watchedEntries = new ArrayList<MainMenuEntry[]>(2);
	ArrayList<Integer>			m_watchedUnderMouse = new ArrayList<Integer>(2);

	@Override
	public void create()
	{
		super.create();
		m_tweenManager = new TweenManager();
		// Reset on every create(): an overlay's owner calls create() itself, so this restarts the
		// timer and reopens input whatever an earlier exit left.
		m_timeInState = 0;
		m_bLastEventProcessed = true;
	}

	@Override
	public void update()
	{
		m_timeInState += FlxG.elapsed;
		super.update();
		m_tweenManager.update();

		// One event a frame: an icon first, then the watched entries.
		if (!_templateCheckIcons())
		{
			_templateCheckEntries();
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();
		// Group ids restart at 0 for entries watched after this.
		m_watchedEntries.clear();
		m_watchedUnderMouse.clear();
	}

	//----------------------------------------------------------------------------------
	//                              BUILDING
	//----------------------------------------------------------------------------------
	protected void _templateBuildBackground()
	{
		m_background = new FlxSprite();
		m_background.createGraphic(FlxG.width, FlxG.height, BackgroundColor.clone());
		m_background.scrollFactor = Vector2.Zero();
		add(m_background);
	}

	/**
	 * m_logoScale, set here, is also the rest scale that _tweenLogo tweens to and from; Hidden
	 * keeps the previous value.
	 */
	protected void _templateBuildFrameAndLogo(eLogoPosition _logoPosition)
	{
		m_frame = new FlxSprite();
		m_frame.loadGraphic(FlxG.Content().LoadTexture2D(FrameTexture));
		m_frame.scrollFactor = Vector2.Zero();
		m_frame.x = FlxG.width * 0.5f - m_frame.width * 0.5f;
		m_frame.y = FlxG.height * 0.5f - m_frame.height * 0.5f;
		add(m_frame);

		m_logo = new FlxSprite();
		m_logo.loadGraphic(FlxG.Content().LoadTexture2D(LogoTexture));
		m_logo.scrollFactor = Vector2.Zero();
		switch (_logoPosition)
		{
			case CenterTopMediumCommunity:
				m_logoScale = 1f;
				m_logo.x = FlxG.width * 0.5f - m_logo.width * 0.5f;
				m_logo.y = FlxG.height * LogoMediumPercY;
				break;
			case LeftTiny:
				// The sprite scales about its centre: shift it so the scaled box starts at the margin.
				m_logoScale = LogoTinyScale;
				// E.g. a 200-wide logo: x = 36 - 200 * 0.6 * 0.5 = -24, and the 80-wide scaled
				// image then spans 36 to 116.
				m_logo.x = LogoTinyMargin - m_logo.width * (1f - m_logoScale) * 0.5f;
				m_logo.y = LogoTinyMargin - m_logo.height * (1f - m_logoScale) * 0.5f;
				break;
			case Hidden:
				m_logo.visible = false;
				break;
		}
		m_logo.scale(m_logoScale);
		add(m_logo);
	}

	/**
	 * One icon per slot. Three slots go bottom-left, bottom-right and top-right; four slots start
	 * at the top-left.
	 */
	protected void _templateBuildCornerIcons(eButtonAction... _actions)
	{
		// Build the background first if there is one, since the label colour is chosen from
		// m_background here. NoAction slots still get a hidden glyph and text, so slot indices
		// match _actions.
		m_iconActions = _actions;
		m_iconGlyphs = new FlxSprite[_actions.length];
		m_iconTexts = new FlxText[_actions.length];
		for (int i = 0; i < _actions.length; ++i)
		{
			FlxSprite glyph = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
			glyph.play(_glyphAnim(_actions[i]));
			glyph.scrollFactor = Vector2.Zero();
			FlxText text = new FlxText(0, 0, IconTextWidth);
			text.scale(IconTextScale);
			// dark on the menu background, light over a game (an overlay has no background)
			text.color(m_background != null ? Color.Black() : Color.White());
			text.UseShadow(false);
			text.scrollFactor = Vector2.Zero();
			if (_actions[i] == eButtonAction.NoAction)
			{
				glyph.visible = false;
				text.visible = false;
			}
			m_iconGlyphs[i] = glyph;
			m_iconTexts[i] = text;
			add(glyph);
			add(text);
		}
		_templatePlaceIcons();
	}

	protected void _templateChangeIconsTexts(String... _texts)
	{
		// Texts past the slots are ignored, slots past the texts keep theirs, and null clears a
		// label. The icons are placed again since label sizes may change.
		for (int i = 0; i < _texts.length && i < m_iconTexts.length; ++i)
		{
			m_iconTexts[i].text(_texts[i] != null ? _texts[i] : "");
		}
		_templatePlaceIcons();
	}

	/**
	 * Gives the slots, in order, a key of their own, which replaces the keys mapped onto their
	 * pad button. Keys.None keeps the slot's mapped keys; slots past the list answer to their pad
	 * button alone (and the mouse).
	 */
	protected void _templateDefineKeysOverride(Keys... _keys)
	{
		// Even an empty list counts: every slot then drops its mapped keys and answers to its pad
		// button and the mouse.
		m_keysOverrideOrNil = _keys;
	}

	protected void _templateAllowIconListening(boolean _bAllow)
	{
		// Gates only the icons; the watched entries keep reacting to the mouse.
		m_bIconListening = _bAllow;
	}

	protected void _templateHideAllButtons()
	{
		// Hidden glyphs take no clicks, but their pad buttons and keys still fire them.
		for (int i = 0; i < m_iconGlyphs.length; ++i)
		{
			m_iconGlyphs[i].visible = false;
			m_iconTexts[i].visible = false;
		}
	}

	protected void _templateAllButtonsTransparent()
	{
		for (int i = 0; i < m_iconGlyphs.length; ++i)
		{
			// NoAction slots stay invisible, so a later alpha tween that raises them too still
			// shows nothing. Used slots are visible at alpha 0 and already take clicks.
			boolean bUsed = m_iconActions[i] != eButtonAction.NoAction;
			m_iconGlyphs[i].visible = bUsed;
			m_iconTexts[i].visible = bUsed;
			m_iconGlyphs[i].alpha(0);
			m_iconTexts[i].alpha(0);
		}
	}

	protected void _tweenAlphaToButtons(float _from, float _to, float _time)
	{
		for (int i = 0; i < m_iconGlyphs.length; ++i)
		{
			// Set first, because a tween starts from the value its target has when it starts.
			// Earlier alpha tweens on the icons are not removed; all run, and the one made last is
			// applied last each frame.
			m_iconGlyphs[i].alpha(_from);
			m_iconTexts[i].alpha(_from);
			m_tweenManager.ToAlpha(m_iconGlyphs[i], _to, _time, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_iconTexts[i], _to, _time, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
		}
	}

	/**
	 * Logo intro (_bShow) or outro: it fades and grows from half its size, bouncing if asked.
	 */
	protected void _tweenLogo(boolean _bShow, float _time, boolean _bBounce)
	{
		if (m_logo == null)
			return;
		TweenManager.EaseType ease = _bBounce ? TweenManager.EaseType.EASE_OUTBOUNCE : TweenManager.EaseType.EASE_INOUTSIN;
		// Stops a running intro or outro so two tweens never drive the logo at once. The outro
		// then starts from wherever the logo is.
		m_tweenManager.RemoveTweenable(m_logo);
		if (_bShow)
		{
			// These are the intro's start values, which the tweens read when they start. _bBounce
			// eases only the scale; the alpha always eases with a sine.
			m_logo.alpha(0);
			m_logo.scale(m_logoScale * 0.5f);
			m_tweenManager.ToAlpha(m_logo, 1, _time, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToScale(m_logo, new Vector2(m_logoScale), _time, ease, 0, (CallbackSimple)null);
		}
		else
		{
			m_tweenManager.ToAlpha(m_logo, 0, _time, TweenManager.EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToScale(m_logo, new Vector2(m_logoScale * 0.5f), _time, ease, 0, (CallbackSimple)null);
		}
	}

	protected void _templatePlaceIcons()
	{
		int num = m_iconGlyphs.length;
		for (int i = 0; i < num; ++i)
		{
			// corner: 0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right
			int corner = (num >= 4) ? i : i + 1;
			boolean bLeft = corner <= 1;
			boolean bTop = corner == 0 || corner == 3;
			FlxSprite glyph = m_iconGlyphs[i];
			FlxText text = m_iconTexts[i];
			glyph.x = bLeft ? IconMarginX : FlxG.width - IconMarginX - glyph.width;
			glyph.y = bTop ? IconMarginY : FlxG.height - IconBottomOffsetY - glyph.height;
			text.alignment = bLeft ? FlxText.FlxJustification.Left : FlxText.FlxJustification.Right;
			// Right-hand labels end IconTextGap left of their glyph and are right-justified in
			// their box.
			text.x = bLeft ? glyph.x + glyph.width + IconTextGap : glyph.x - IconTextGap - text.width;
			text.y = glyph.y + glyph.height * 0.5f - text.height * 0.5f;
		}
	}

	//----------------------------------------------------------------------------------
	//                              ICON INPUT
	//----------------------------------------------------------------------------------
	static String _glyphAnim(eButtonAction _action)
	{
		switch (_action)
		{
			case Return: case Quit: return "XBOX_BACK";
			case Select: case ResetDefault: return "XBOX_A";
			case Login: return "XBOX_X";
			default: return "XBOX_Y";
		}
	}

	/** The pad button of an action (null for NoAction). */
	static Buttons _padButton(eButtonAction _action)
	{
		switch (_action)
		{
			case Return: case Quit: return Buttons.Back;
			case Select: case ResetDefault: return Buttons.A;
			case Login: return Buttons.X;
			case Buy: case ShareCommunity: return Buttons.Y;
			default: return null;
		}
	}

	/**
	 * True when the slot's pad button, its keys or a click on it fired. Its keys are those the
	 * keyboard mapping puts on its pad button, unless an override gives the slot a key of its own.
	 */
	protected boolean _templateIsIconPressed(int _slot)
	{
		// NoAction has no pad button, so it never fires, not even by a click.
		Buttons button = _padButton(m_iconActions[_slot]);
		if (button == null)
			return false;
		Keys keyOverride = null;
		if (m_keysOverrideOrNil != null)
			keyOverride = (_slot < m_keysOverrideOrNil.length) ? m_keysOverrideOrNil[_slot] : null;
		// No override list, or Keys.None for this slot: the pad button together with its mapped
		// keys.
		if (m_keysOverrideOrNil == null || keyOverride == Keys.None)
		{
			if (InputManager.IsNewButtonPress(button))
				return true;
		}
		else
		{
			// With an override list the mapped keys are left out. A slot past the list, or given
			// null, has only its pad button.
			if (InputManager.IsNewButtonPress(button, true))
				return true;
			if (keyOverride != null && InputManager.IsNewKeyPress(keyOverride))
				return true;
		}
		// Only visibility is tested, so a glyph at alpha 0 still takes clicks. A click on the
		// label counts too.
		if (FlxG.mouse.justLeftPressed() && m_iconGlyphs[_slot].visible)
		{
			float mx = FlxG.mouse.x(), my = FlxG.mouse.y();
			return _isIn(m_iconGlyphs[_slot], mx, my) || _isIn(m_iconTexts[_slot], mx, my);
		}
		return false;
	}

	static boolean _isIn(FlxSprite _sprite, float _x, float _y)
	{
		// Edges included.
		return _x >= _sprite.x && _x <= _sprite.x + _sprite.width && _y >= _sprite.y && _y <= _sprite.y + _sprite.height;
	}

	protected boolean _templateCheckIcons()
	{
		if (!m_bIconListening || !m_bLastEventProcessed)
			return false;
		// Slots are tried in order and the first pressed wins. Returning true keeps the same input
		// from also reaching the watched entries this frame.
		for (int i = 0; i < m_iconActions.length; ++i)
		{
			if (_templateIsIconPressed(i))
			{
				_templateFireIcon(i);
				return true;
			}
		}
		return false;
	}

	/** Runs the slot's action, with a small bounce of its glyph. */
	protected void _templateFireIcon(int _slot)
	{
		FlxSprite glyph = m_iconGlyphs[_slot];
		// Cleared first so repeated presses restart the bounce from IconPushScale. The glyph
		// always settles at scale 1, whatever its scale was before.
		m_tweenManager.RemoveTweenable(glyph);
		glyph.scale(IconPushScale);
		m_tweenManager.ToScale(glyph, Vector2.One(), 0.3f, TweenManager.EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
		_templateDispatchAction(m_iconActions[_slot]);
	}

	protected void _templateDispatchAction(eButtonAction _action)
	{
		// The hooks take no action, so Return and Quit reach the same hook, as do Select and
		// ResetDefault.
		switch (_action)
		{
			case Return: case Quit: _onReturnPressed(); break;
			case Select: case ResetDefault: _onSelectPressed(); break;
			case Buy: _onBuySelected(); break;
			case Login: _onLoginPressed(); break;
			case ShareCommunity: _onSharePressed(); break;
			default: break;
		}
	}

	//----------------------------------------------------------------------------------
	//                              MOUSE WATCH OF ENTRIES
	//----------------------------------------------------------------------------------
	/** Registers a group of entries for the mouse; the id returned comes back to the hooks. */
	protected int _templateWatchEntries(MainMenuEntry[] _entries)
	{
		// The array itself is watched, so entries set in it later are seen, and null entries are
		// skipped. The id is the group's index and holds until destroy().
		m_watchedEntries.add(_entries);
		m_watchedUnderMouse.add(-1);
		return m_watchedEntries.size() - 1;
	}

	protected void _templateCheckEntries()
	{
		// Stops reacting once an exit has started.
		if (!m_bLastEventProcessed)
			return;
		float mx = FlxG.mouse.x(), my = FlxG.mouse.y();
		for (int groupId = 0; groupId < m_watchedEntries.size(); ++groupId)
		{
			MainMenuEntry[] entries = m_watchedEntries.get(groupId);
			int under = -1;
			// Where entries overlap under the pointer, the lowest index wins.
			for (int i = 0; i < entries.length; ++i)
			{
				if (entries[i] != null && entries[i].isUnderMouse(mx, my))
				{
					under = i;
					break;
				}
			}
			int old = m_watchedUnderMouse.get(groupId);
			boolean bClick = FlxG.mouse.justLeftPressed();
			// Only a moving or clicking mouse selects: a resting pointer leaves the keyboard's choice alone.
			if (under != old && (bClick || FlxG.mouse.justMoved()))
			{
				m_watchedUnderMouse.set(groupId, under);
				// Skips the -1 that means no earlier entry.
				if (old >= 0 && old < entries.length)
					_onNewEntryMouseLeave(entries[old], old, groupId);
				if (under >= 0)
					_onNewEntryUnderMouse(entries[under], under, groupId);
			}
			// Click and wheel go by where the pointer is now, even if it has rested since the
			// entry came under it.
			if (under >= 0)
			{
				if (bClick)
				{
					_onEntryUnderMouseSelected(entries[under], under, groupId);
					// One selection per click: later groups are not checked this frame.
					return;
				}
				int wheel = FlxG.mouse.deltaWheel();
				// The wheel delta is passed on with its sign.
				if (wheel != 0)
					_onEntryUnderMouseMouseWheel(entries[under], under, wheel, groupId);
			}
		}
	}

	//----------------------------------------------------------------------------------
	//                              THANKS MAP
	//----------------------------------------------------------------------------------
	FlxFadeListener m_onThanksFadeDone = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(Object _sender, Object _e)
		{
			// A community mode would make PlayState load the last community level instead.
			GameVars.GameMode(GameMode.GameMode_Unknown);
			FlxG.state(new PlayState(true, false, "THANKS", "Specials"));
		}
	};

	/** Fades out, then plays the level THANKS of the group Specials. */
	protected void _launchThanksMap()
	{
		if (m_bLastEventProcessed)
		{
			// Cleared before the fade starts, so a second call, an icon or an entry cannot trigger
			// anything during the fade.
			m_bLastEventProcessed = false;
			FlxG.fade.start(Color.Black(), 0.5f, m_onThanksFadeDone, true, true);
		}
	}

	//----------------------------------------------------------------------------------
	//                              HOOKS
	//----------------------------------------------------------------------------------
	protected abstract void _onReturnPressed();
	protected abstract void _onSelectPressed();
	protected abstract void _onThanks();

	/**
	 * By default Buy leads to the thanks hook.
	 */
	protected void _onBuySelected() { _onThanks(); }
	protected void _onLoginPressed() {}
	protected void _onSharePressed() {}
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int _slot, int _groupId) {}
	protected void _onNewEntryMouseLeave(MainMenuEntry _entry, int _slot, int _groupId) {}
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int _slot, int _groupId) {}
	protected void _onEntryUnderMouseMouseWheel(MainMenuEntry _entry, int _slot, int _value, int _groupId) {}
}
