/*
 * Runs a step-by-step wizard that binds each logical pad button to a raw input of one physical
 * controller. Each update first waits for a button press on any controller whose name the GamePad
 * singleton accepts. It then walks ConfigButtonsOrder, polling buttons, POV hat and axes and
 * comparing current with previous samples so only fresh inputs count. Each detected input is
 * written into GamePadMapper, while the texts and highlight sprite follow the current index. When
 * the last entry passes or return is accepted, the mappings are saved to the KeyMapping XML if any
 * changed, and the game switches to SettingsState.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePad;
import Microsoft.Xna.Framework.Input.GamePadItemState;
import Microsoft.Xna.Framework.Input.GamePadItemState.GamePadItemType;
import Microsoft.Xna.Framework.Input.GamePadMapper;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.FlxText.FlxJustification;
import org.caltavik.data.FlxGamepad;
import org.lwjgl.input.Controller;
import org.lwjgl.input.Controllers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigureGamepadState extends TemplateGameMenu
{
	/**
	 * Previous-frame and current-frame button states, sized to the chosen controller's button
	 * count; _isNewButtonDown compares the two to find press edges.
	 */
	boolean [] m_buttonDownOld;
	boolean [] m_buttonDown;
	/**
	 * Previous and current POV hat values: index 0 holds X and index 1 holds Y, as filled by
	 * _updatePov.
	 */
	float [] m_povOld;
	float [] m_pov;
	/**
	 * Previous and current value of each controller axis, filled by _updateAxis.
	 */
	float [] m_axisOld;
	float [] m_axis;
	/**
	 * Makes the first axis poll after a controller is chosen only prime m_axis; m_axisOld is still
	 * all zero then, so an axis resting off centre would otherwise look like a fresh move.
	 */
	boolean m_bFirstAxisEventToDiscard = true;
	
	/**
	 * Set when the last entry is passed or return is accepted; the end of update then saves and
	 * leaves in the same frame.
	 */
	boolean m_bDone = false;
	/**
	 * Becomes true the first time _changeMapping sees a binding differ from the mapper's; it alone
	 * decides whether the XML is rewritten.
	 */
	boolean m_bChangeMade = false;
	
	//display
	float InfoTxtPercY = 0.1f;
	/**
	 * Large prompt that pulses until a pad is chosen, then shows the controller name and the
	 * progress as "(n/total)".
	 */
	FlxText m_infoTxt;
	
	/**
	 * Names the logical button currently being asked for.
	 */
	FlxText m_subInfoTxt;
	float SubInfoTxtPercY = 0.15f;
	
	/**
	 * Shows the mapper's current binding for the button being asked for.
	 */
	FlxText m_subInfoCurrentBindingTxt;
	float SubInfoCurrentBindingPercY = 0.77f;
	
	FlxText m_shortCutInfoTxt;
	float ShortCutInfoTxtPercY = 0.85f;
	
	
	//gamepad configuration
	Controller m_controllerToConfigure = null;
	int m_forceIndex = -1; // index among the valid gamepads, used when several are plugged in
	/**
	 * Logical button being asked for; it is ConfigButtonsOrder[m_curIdButtons] whenever that index
	 * is in range.
	 */
	Buttons m_currentButton;
	/**
	 * Index shared by ConfigButtonsOrder and HilightConfigButtonsOrderOffset; reaching
	 * m_numButtons ends the wizard.
	 */
	int m_curIdButtons = 0;
	int m_numButtons;
	
	/**
	 * Centered pad picture; the highlight sprite is placed relative to its position.
	 */
	FlxSprite m_gamepadSprite = null;
	FlxSprite m_gamepadCircleSprite = null;
	
	/**
	 * Read only by _writeConfigFile. It holds the same 24 buttons as ConfigButtonsOrder, so every
	 * button that is prompted is also saved.
	 */
	static Buttons [] XmlConfigButtonsOrder =
		new Buttons []{ Buttons.LeftThumbstickUp, Buttons.LeftThumbstickDown, Buttons.LeftThumbstickLeft, Buttons.LeftThumbstickRight,
		Buttons.RightThumbstickUp, Buttons.RightThumbstickDown, Buttons.RightThumbstickLeft, Buttons.RightThumbstickRight, Buttons.LeftTrigger, Buttons.RightTrigger,
		Buttons.DPadUp, Buttons.DPadDown, Buttons.DPadLeft, Buttons.DPadRight, Buttons.Start, Buttons.Back, Buttons.LeftStick, Buttons.RightStick,
		Buttons.LeftShoulder, Buttons.RightShoulder, Buttons.A, Buttons.B, Buttons.X, Buttons.Y};
	/* must match the order into the XML
	 * LeftThumbStick_Up 		0
	 * LeftThumbStick_Down 		1
	 * LeftThumbStick_Left 		2
	 * LeftThumbStick_Right 	3
	 * RightThumbStick_Up 		4
	 * RightThumbStick_Down 	5
	 * RightThumbStick_Left 	6
	 * RightThumbStick_Right 	7
	 * Trigger_Left 			8
	 * Trigger_Right 			9
	 * DPad_Up					10
	 * DPad_Down				11
	 * DPad_Left				12
	 * DPad_Right				13
	 * Start 					14
	 * Back						15
	 * LeftClick 				16
	 * RightClick				17
	 * LeftShoulder 			18
	 * RightShoulder 			19
	 * A 						20
	 * B						21
	 * X 						22
	 * Y						23
	 * BigButton is not configurated
	 */
	
	/* must match the order of the UI images
	 * A								0
	 * B								1
	 * X								2
	 * Y								3
	 * Start							4
	 * Back				 				5
	 * DPad_Up							6
	 * DPad_Down						7
	 * DPad_Left						8
	 * DPad_Right						9
	 * LeftThumbStick_Up				10
	 * LeftThumbStick_Down				11
	 * LeftThumbStick_Left				12
	 * LeftThumbStick_Right				13
	 * RightThumbStick_Up				14
	 * RightThumbStick_Down				15
	 * RightThumbStick_Left				16
	 * RightThumbStick_Right			17
	 * LeftShoulder						18
	 * RightShoulder					19
	 * Trigger_Left						20
	 * Trigger_Right					21
	 * LeftClick						22
	 * RightClick						23
	 */
	
	static Buttons [] ConfigButtonsOrder =
		new Buttons []{ Buttons.A, Buttons.B, Buttons.X, Buttons.Y, Buttons.Start, Buttons.Back,
		Buttons.DPadUp, Buttons.DPadDown, Buttons.DPadLeft, Buttons.DPadRight, Buttons.LeftThumbstickUp, Buttons.LeftThumbstickDown,
		Buttons.LeftThumbstickLeft, Buttons.LeftThumbstickRight, Buttons.RightThumbstickUp, Buttons.RightThumbstickDown, Buttons.RightThumbstickLeft,
		Buttons.RightThumbstickRight, Buttons.LeftShoulder, Buttons.RightShoulder,
		Buttons.LeftTrigger, Buttons.RightTrigger,
		Buttons.LeftStick, Buttons.RightStick };
	
	/**
	 * Static, so the defaults are read from the XML at most once per process, across all instances
	 * of this state.
	 */
	static boolean DefaultGamepadButtonsLoaded = false;
	/**
	 * Fallback defaults mapping every configurable button to Button01 until _loadDefaultControls
	 * overwrites entries from the XML; the reset action applies this map.
	 */
	static HashMap<Buttons, GamePadItemState.GamePadItemType> DefaultGamepadButtons = 
		new HashMap<Buttons, GamePadItemState.GamePadItemType>()
	{
		private static final long serialVersionUID = 1L;
		{
			put(Buttons.A, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.B, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.X, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.Y, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.Start, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.Back, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.DPadUp, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.DPadDown, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.DPadLeft, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.DPadRight, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftThumbstickUp, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftThumbstickDown, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftThumbstickLeft, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftThumbstickRight, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightThumbstickUp, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightThumbstickDown, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightThumbstickLeft, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightThumbstickRight, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftShoulder, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightShoulder, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftTrigger, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightTrigger, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.LeftStick, GamePadItemState.GamePadItemType.Button01);
			put(Buttons.RightStick, GamePadItemState.GamePadItemType.Button01);
		}
	};
	
	/**
	 * Pixel offset of each button on the pad image, indexed like ConfigButtonsOrder. For example,
	 * index 0 (A) gives a highlight x of 650 + pad x - 5.
	 */
	static Vector2 [] HilightConfigButtonsOrderOffset =
		new Vector2 []
		{
			new Vector2(650,188), // A
			new Vector2(694,149), // B
			new Vector2(610,149), // X
			new Vector2(650,107), // Y
			new Vector2(530,146), // start
			new Vector2(448,146), // back
			new Vector2(412,222), // dpad_up
			new Vector2(412,319), // dpad_down
			new Vector2(361,269), // dpad_left
			new Vector2(462,269), // dpad_Right
			new Vector2(330,101), // leftstick_up
			new Vector2(330,194), // leftstick_down
			new Vector2(282,146), // leftstick_left
			new Vector2(377,145), // leftstick_right
			new Vector2(571,218), // rightstick_up
			new Vector2(571,314), // rightstick_down
			new Vector2(520,265), // rightstick_left
			new Vector2(619,265), // rightstick_right
			new Vector2(335,38), // leftshoulder
			new Vector2(641,38), // rightshoulder
			new Vector2(217,56), // Trigger_left
			new Vector2(764,54), // Trigger_Right
			new Vector2(331,149), // LeftClick
			new Vector2(572,267), // RightClick
		};
	
	/**
	 * Sets the black background and then builds the screen.
	 */
	@Override public void create()
	{
		FlxG .backColor= Color.Black();
		
		_build();
	}


	/**
	 * Calls the template's create first, then builds the corner icons, loads the defaults and
	 * creates the texts and sprites. The pad and highlight are added before the texts.
	 */
	protected void _build()
	{
		super.create();
		
		// Kept false for the whole wizard; update forces it false every frame and sets it true
		// only just before switching to SettingsState.
		FlxGamepad.GamepadConnectedFlagMask = false;
		
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);

		_templateDefineKeysOverride(Keys.Tab);
		
		_templateBuildBackground();
		
		_templateBuildFrameAndLogo(TemplateGameMenu.eLogoPosition.LeftTiny);
		
		_templateBuildCornerIcons(TemplateGameMenu.eButtonAction.Return, TemplateGameMenu.eButtonAction.ResetDefault, TemplateGameMenu.eButtonAction.Buy);
		
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_RESET"), "");
		
		// Fills DefaultGamepadButtons before any reset can apply it.
		_loadDefaultControls();
		
		m_infoTxt = new FlxText(0, 0, FlxG.width);
		m_infoTxt.alignment = FlxJustification.Center;
		m_infoTxt.y = FlxG.height * InfoTxtPercY;
		m_infoTxt.scale(2.0f);
		m_infoTxt.color(Color.Black());
		
		m_subInfoTxt = new FlxText(0, 0, FlxG.width);
		m_subInfoTxt.alignment = FlxJustification.Center;
		m_subInfoTxt.y = FlxG.height * SubInfoTxtPercY;
		m_subInfoTxt.scale(2.0f);
		m_subInfoTxt.color(Color.Black());
		
		m_subInfoCurrentBindingTxt = new FlxText(0, 0, FlxG.width);
		m_subInfoCurrentBindingTxt.alignment = FlxJustification.Center;
		m_subInfoCurrentBindingTxt.y = FlxG.height * SubInfoCurrentBindingPercY;
		m_subInfoCurrentBindingTxt.scale(1.5f);
		
		m_shortCutInfoTxt = new FlxText(0, 0, FlxG.width);
		m_shortCutInfoTxt.alignment = FlxJustification.Center;
		m_shortCutInfoTxt.y = FlxG.height * ShortCutInfoTxtPercY;
		m_shortCutInfoTxt.scale(1.5f);
		
		m_infoTxt.text(tdb.getText("TXT_GAMEPAD_WIZ_PUSH_ANY"));
		// The pulse stays until a controller is chosen; update then removes the tween and restores
		// full alpha.
		m_tweenManager.ToAlpha(m_infoTxt, 0.2f, 1.0f, EaseType.EASE_INOUTSIN, 0.0f, LoopType.PingPong);
		
		m_shortCutInfoTxt.text(tdb.getText("TXT_GAMEPAD_WIZ_INSTRUCTION"));
		m_shortCutInfoTxt.color(Color.YellowSub());
		// The sub-info text starts empty and gets its text once a controller is picked.
		m_tweenManager.ToAlpha(m_subInfoTxt, 0.2f, 1.0f, EaseType.EASE_INOUTSIN, 0.0f, LoopType.PingPong);
		
		m_gamepadSprite = new FlxSprite();
		m_gamepadSprite.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Gamepad"));
		m_gamepadSprite.scrollFactor = Vector2.Zero();
		m_gamepadSprite.x = FlxG.width * 0.5f - m_gamepadSprite.width * 0.5f;
		m_gamepadSprite.y = FlxG.height * 0.5f - m_gamepadSprite.height * 0.5f;
		
		m_gamepadCircleSprite = new FlxSprite();
		m_gamepadCircleSprite.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Gamepad_highlight"));
		m_gamepadCircleSprite.scrollFactor = Vector2.Zero();
		// Hidden until _positionateHiligh shows it for a valid index.
		m_gamepadCircleSprite.visible = false;
		
		
		add(m_gamepadSprite);
		add(m_gamepadCircleSprite);
		add(m_infoTxt);
		add(m_subInfoTxt);
		add(m_subInfoCurrentBindingTxt);
		add(m_shortCutInfoTxt);
	}
	
	/**
	 * Reads the first DefaultGamepadMappings element and scans its GamepadMappings nodes. It takes
	 * the first node whose os attribute Utility.IsOs accepts and copies each GamepadMapping
	 * id/value pair into DefaultGamepadButtons; nodes for other OS values are skipped.
	 */
	protected void _loadDefaultControls()
	{
		if(DefaultGamepadButtonsLoaded == true)
			return;
		
		// Set before loading, so a missing file or a file with no node for this OS is not read
		// again.
		DefaultGamepadButtonsLoaded = true;
		
		Document doc = FlxG.Content().LoadXDocumentOutOfContent("config/KeyMapping");
		if (doc == null)
			return;
		
		NodeList customList;
		
		//find current custom defaults
		customList = doc.getElementsByTagName("DefaultGamepadMappings");
		if ( customList.getLength() > 0 )
		{ //find correct node
			Element customGamepadMappingsElem = (Element)customList.item(0);
			// getElementsByTagName matches every descendant with that tag, not only direct
			// children.
			customList = customGamepadMappingsElem.getElementsByTagName("GamepadMappings");
			if (customList != null && customList.getLength() > 0)
			{
				for (int os = 0 ; os < customList.getLength() ; os++)
				{
					customGamepadMappingsElem = (Element)customList.item(os);
					
					String osStr = customGamepadMappingsElem.getAttribute("os");
	    			if (Utility.IsOs(osStr))
	    			{ // do not parse all list, but only nodes that match OS type
	    				NodeList mappingElemNodeList = customGamepadMappingsElem.getElementsByTagName("GamepadMapping");
	    				for (int i = 0 ; i < mappingElemNodeList.getLength() ; i++ )
						{
							Element elemMapping = (Element)mappingElemNodeList.item(i);
							String id = elemMapping.getAttribute("id");
							Buttons btn = Buttons.valueOf(id);
							String value = elemMapping.getAttribute("value");
							GamePadItemState.GamePadItemType gamepadItemType = GamePadItemState.GamePadItemType.valueOf(value);
							DefaultGamepadButtons.put(btn, gamepadItemType);
						}
	    				// Stops at the first matching OS node, so any later matching node is
	    				// ignored.
	    				return;
	    			}
				}
				
			}
		}
	}
	
	@Override public void destroy()
	{
		super.destroy();
		
	}
	
	/**
	 * While not done, update either detects a controller (none chosen yet) or configures the
	 * chosen one. The done check at the end saves, restores the connected flag and switches state.
	 */
	@Override public void update()
	{
		super.update();
		
		if(!m_bDone)
		{
			if(m_controllerToConfigure == null)
			{
				// Reset on every detection frame, so it only reflects a press in this frame.
				m_forceIndex = -1;
				// Counts accepted controllers seen so far, so m_forceIndex is a position among
				// accepted pads. Example: controller 0 rejected, controllers 1 and 2 accepted, a
				// press on 2 gives controllerToUse 2 and m_forceIndex 1.
				int cptValid = 0;
				
				// detect a gamepad pressing any of its buttons
				int controllerToUse = -1;
				for (int i = 0 ; i < Controllers.getControllerCount() ; i++)
				{
			    	Controller ctrl = Controllers.getController(i);
	
					String name = ctrl.getName();
					
					if(GamePad.Instance().isValidPartialGamepadName(name) )
					{
						cptValid++;
						
						// If several accepted pads have a button down in the same frame, the last
						// one scanned wins.
						for (int btn = 0 ; btn < ctrl.getButtonCount() ; btn++)
						{
							if( ctrl.isButtonPressed(btn) && GamePad.Instance().isValidPartialGamepadName(name) )
							{
								controllerToUse = i;
								// if there is several gamepad with same type, there can be issue
								m_forceIndex = cptValid - 1;
							}
						}
					}
			    }
				
				if(controllerToUse > -1)
				{
					m_controllerToConfigure = Controllers.getController(controllerToUse);
					
					// Arrays are allocated only once a controller is chosen, sized from that
					// controller; the POV arrays get two slots, one for X and one for Y.
					m_buttonDownOld = new boolean [m_controllerToConfigure.getButtonCount()];
					Arrays.fill( m_buttonDownOld, false );
					m_buttonDown = Arrays.copyOf( m_buttonDownOld, m_buttonDownOld.length );
	
					m_povOld = new float [2];
					Arrays.fill( m_povOld, 0.0f );
					m_pov = Arrays.copyOf( m_povOld, m_povOld.length );
					
					m_axisOld = new float [m_controllerToConfigure.getAxisCount()];
					m_axis = Arrays.copyOf( m_axisOld, m_axisOld.length );
					
					m_curIdButtons = 0;
					m_numButtons = ConfigButtonsOrder.length;
					m_currentButton = ConfigButtonsOrder[m_curIdButtons];
					
					m_tweenManager.RemoveTweenable(m_infoTxt);
					m_infoTxt.alpha(1.0f);
					
					// _updateButtonsState then primes m_buttonDown with the buttons held now,
					// including the one used to pick the pad. On the next frame that held button
					// is therefore not a new press.
					_updateTexts();
					
					_updateButtonsState();
					_positionateHiligh();
				}
			}
			else
			{
				boolean nextStep = false;
				boolean nextStepPositive = true;
				boolean allowWrap = false;
				
				// Space clears the current binding to None and advances without wrapping, so on
				// the last entry it finishes the wizard.
				if(InputManager.IsNewKeyPress(Keys.Space) || m_currentButton == Buttons.BigButton)
				{
					_changeMapping(m_currentButton, GamePadItemType.None);
					nextStep = true;
				}
				else if(InputManager.IsNewKeyPress(Keys.Right))
				{
					nextStep = true;
					allowWrap = true;
				}
				else if(InputManager.IsNewKeyPress(Keys.Left))
				{
					nextStep = true;
					nextStepPositive = false;
					allowWrap = true;
				}
				else
				{
					// Button, POV and axis checks all run in the same frame. Each detected input
					// calls _changeMapping, so the last one detected holds the binding while the
					// index still advances only once.
					_updateButtonsState();
					
					for (int idBtn = 0 ; idBtn < m_controllerToConfigure.getButtonCount() ; idBtn++)
					{
						if(_isNewButtonDown(idBtn))
						{
							_changeMapping(m_currentButton, GamePadItemState.IdButtonToGamePadItemTypeButton.get(idBtn));
							nextStep = true;
							break;
						}
					}
					
					_updatePov();
					
					for (int idPov = 0 ; idPov < m_pov.length ; idPov++)
					{
						// A POV component counts when its magnitude exceeds 0.9 (squares avoid
						// abs) and it changed since the last frame. Example: X going 0 to -1 binds
						// PovX_neg, while holding -1 repeats nothing because old equals new.
						if((m_pov[idPov] * m_pov[idPov]) > 0.9f*0.9f && m_povOld[idPov] != m_pov[idPov])
						{
							_changeMapping(m_currentButton, _determinePov(idPov, m_pov[idPov]));
							nextStep = true;
						}
					}
					
					_updateAxis();
					
					if(m_bFirstAxisEventToDiscard)
					{
						m_bFirstAxisEventToDiscard = false;
					}
					else
					{
						for (int axis = 0 ; axis < m_controllerToConfigure.getAxisCount() ; axis++)
						{
							// An axis counts only when it crosses into |v| >= 0.8 from below.
							// Example: 0.5 to 0.85 gives 0.7225 >= 0.64 with 0.25 < 0.64, so it
							// binds; 0.85 to 0.9 is ignored because the old square is already
							// above 0.64.
							float threshold = 0.8f*0.8f;
							float axisSquare = m_axis[axis] * m_axis[axis];
							float axisOldSquare = m_axisOld[axis]*m_axisOld[axis];
							
							if(axisSquare >= threshold
									&& m_axisOld[axis] != m_axis[axis]
									&& m_axisOld[axis] != m_axis[axis]
									&& axisOldSquare < threshold
									)
							{
								_changeMapping(m_currentButton, _determineAxis(axis, m_axis[axis], m_currentButton));
								nextStep = true;
							}
						}
					}
					
				}
				
				if(nextStep)
				{
					m_curIdButtons =  nextStepPositive ? (m_curIdButtons+1) : (m_curIdButtons-1);
					
					// Wrapping applies only to the arrow keys: Left at 0 goes to 23 and Right at
					// 23 goes to 0. Without wrapping, stepping past 23 ends the wizard.
					if(allowWrap)
					{
						if(m_curIdButtons < 0)
						{
							m_curIdButtons = ConfigButtonsOrder.length - 1;
						}
						else if(m_curIdButtons >= ConfigButtonsOrder.length)
						{
							m_curIdButtons = 0;
						}
					}
					
					// Negative indexes are clamped to 0. An in-range index updates the current
					// button, texts and highlight, and an index reaching m_numButtons (24)
					// finishes.
					if(m_curIdButtons < 0)
					{
						m_curIdButtons = 0;
					}
					else if(m_curIdButtons < m_numButtons)
					{
						m_currentButton = ConfigButtonsOrder[m_curIdButtons];
						
						if(m_currentButton != Buttons.BigButton)
						{
							_updateTexts();
							
							_positionateHiligh();
						}
					}
					else
					{
						m_bDone = true;
					}
					
				}
			}
		}
		
		// Runs in the same frame m_bDone is set, including when _onReturnPressed set it. Resetting
		// m_bDone afterwards stops a further update on this instance from saving and switching
		// again.
		if(m_bDone)
		{
			
			if(m_bChangeMade)
				_writeConfigFile();
			
			FlxGamepad.GamepadConnectedFlagMask = true;
			
			FlxG.state(new SettingsState());
			
			m_bDone = false;
		}
		else
		{
			// While the wizard is active, the flag is forced false on every frame.
			FlxGamepad.GamepadConnectedFlagMask = false;
		}
		
	}
	
	/**
	 * For a valid index, restarts the highlight animation. It clears old tweens, starts
	 * transparent at double scale, fades in and scales to 1 over 0.5 with a bounce, and adds a 1
	 * to 1.1 ping-pong pulse given time where the first two tweens get 0.
	 */
	protected void _positionateHiligh()
	{
		if(m_curIdButtons >= 0 && m_curIdButtons < HilightConfigButtonsOrderOffset.length)
		{
			m_gamepadCircleSprite.visible = true;
			
			// Clearing first stops the previous button's fade and pulse from running alongside the
			// new ones.
			m_tweenManager.RemoveTweenable(m_gamepadCircleSprite);
			
			m_gamepadCircleSprite.alpha(0.0f);
			m_gamepadCircleSprite.scale(2.0f);
			
			Vector2 offset = HilightConfigButtonsOrderOffset[m_curIdButtons];
			m_gamepadCircleSprite.x = offset.X + m_gamepadSprite.x - 5;
			m_gamepadCircleSprite.y = offset.Y + m_gamepadSprite.y - 5;
			
			float time = 0.5f;
			m_tweenManager.ToAlpha(m_gamepadCircleSprite, 1.0f, time, EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToScale(m_gamepadCircleSprite, Vector2.One(), time, EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple) null);
			
			m_tweenManager.ToScale(m_gamepadCircleSprite, new Vector2(1.1f), 1.0f, EaseType.EASE_INOUTSIN, time, LoopType.PingPong);
			
		}
		else
		{
			// Any index outside the offset table hides the highlight.
			m_gamepadCircleSprite.visible = false;
		}
		
	}

	@Override protected void _onThanks()
	{
		
	}
	
	/**
	 * Ending here skips the remaining entries; bindings already changed are still saved by the
	 * done block in update.
	 */
	@Override protected void _onReturnPressed()
	{
		
		// wait until no gamepad button is down
		if(!InputManager.IsAnyGamepadButtonPressed())
		{
			m_bDone = true;
		}
		
	}
	
	/**
	 * Reset action: applies every entry of DefaultGamepadButtons to the live mapper of the chosen
	 * pad (none yet: nothing to reset, nor a name to save it under). This also flags a change if
	 * any binding differs.
	 */
	@Override protected void _onSelectPressed()
	{
		
		// Ignored while any gamepad button is held. The text refresh afterwards shows the reset
		// value for the current button.
		if(m_controllerToConfigure != null && !InputManager.IsAnyGamepadButtonPressed())
		{
			FlxG .flash.start(Color.White());
			
			Iterator it = DefaultGamepadButtons.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Buttons, GamePadItemState.GamePadItemType> pairs = 
						(Map.Entry<Buttons, GamePadItemState.GamePadItemType>)it.next();
				
				_changeMapping(pairs.getKey(), pairs.getValue());
			}
			
			_updateTexts();
		}
		
	}
	
	/**
	 * Progress is 1-based; for example, index 0 of 24 shows "(1/24)". The binding text reads the
	 * live mapper, so it reflects resets and new bindings at once. It needs m_currentButton set,
	 * which happens before the first call.
	 */
	protected void _updateTexts()
	{
		TextDataBase tdb = TextDataBase.Instance();
		
		if(m_controllerToConfigure != null)
			m_infoTxt.text(tdb.getText("TXT_CONFIGURING") +" "+ m_controllerToConfigure.getName() + " (" + (m_curIdButtons+1) + "/" + m_numButtons + ")");
		
		m_subInfoTxt.text(tdb.getText("TXT_PRESS_BTN_FOR") +" "+ m_currentButton);
		
		m_subInfoCurrentBindingTxt.text("(" + tdb.getText("TXT_ACTUAL_BINDING") + ": " + GamePadMapper.Instance().getGamePadItemState(m_currentButton).itemType().toString() + ")");
	}
	
	/**
	 * Shifts current states into previous ones, then samples. It must run once per frame before
	 * _isNewButtonDown, so an edge spans exactly one frame.
	 */
	protected void _updateButtonsState()
	{
		for (int i = 0 ; i < m_buttonDown.length ; i++)
		{
			m_buttonDownOld[i] = m_buttonDown[i];
		}
		
		for (int btn = 0 ; btn < m_controllerToConfigure.getButtonCount() ; btn++)
		{
			m_buttonDown[btn] = m_controllerToConfigure.isButtonPressed(btn);
		}
	}
	
	/**
	 * True only on an up-to-down transition between the last two samples.
	 */
	protected boolean _isNewButtonDown(int btnId)
	{
		if(m_buttonDown[btnId] && !m_buttonDownOld[btnId])
			return true;
		else
			return false;
	}
	
	/**
	 * Same shift-then-sample scheme as for buttons: X goes into slot 0 and Y into slot 1.
	 */
	protected void _updatePov()
	{
		for (int i = 0 ; i < m_povOld.length ; i++)
		{
			m_povOld[i] = m_pov[i];
		}
		
		m_pov[0] = m_controllerToConfigure.getPovX();
		m_pov[1] = m_controllerToConfigure.getPovY();
	}
	
	/**
	 * Shifts each axis value into m_axisOld, then samples every axis of the controller.
	 */
	protected void _updateAxis()
	{
		for (int i = 0 ; i < m_axis.length ; i++)
		{
			m_axisOld[i] = m_axis[i];
		}
		
		int axis = 0;
		for (axis = 0 ; axis < m_controllerToConfigure.getAxisCount() ; axis++)
		{
			m_axis[axis] = m_controllerToConfigure.getAxisValue(axis);
		}
	}
	
	/**
	 * idPov 0 means X and any other value means Y. A value of exactly 0 would map to the positive
	 * side, but update only passes magnitudes above 0.9.
	 */
	protected GamePadItemType _determinePov(int idPov, float value)
	{
		if(idPov == 0)
		{
			if(value < 0)
				return GamePadItemType.PovX_neg;
			else
				return GamePadItemType.PovX_pos;
		}
		else
		{
			if(value < 0)
				return GamePadItemType.PovY_neg;
			else
				return GamePadItemType.PovY_pos;
		}
	}
	
	/**
	 * Maps axis index 0 to 7 and the value's sign to Axis_0N_pos or Axis_0N_neg; for example, axis
	 * 2 at -0.9 gives Axis_03_neg. Indexes above 7 give None.
	 */
	protected GamePadItemType _determineAxis(int idAxis, float axisValue, Buttons associatedButton)
	{
		GamePadItemType res = GamePadItemType.None;
		switch(idAxis)
		{
			case 0: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_01_pos;
				else
					res = GamePadItemType.Axis_01_neg;
			}
			break;
			
			case 1: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_02_pos;
				else
					res = GamePadItemType.Axis_02_neg;
			}
			break;
			
			case 2: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_03_pos;
				else
					res = GamePadItemType.Axis_03_neg;
			}
			break;
			
			case 3: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_04_pos;
				else
					res = GamePadItemType.Axis_04_neg;
			}
			break;
			
			case 4: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_05_pos;
				else
					res = GamePadItemType.Axis_05_neg;
			}
			break;
			
			case 5: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_06_pos;
				else
					res = GamePadItemType.Axis_06_neg;
			}
			break;
			
			case 6: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_07_pos;
				else
					res = GamePadItemType.Axis_07_neg;
			}
			break;
			
			case 7: 
			{
				if(axisValue > 0)
					res = GamePadItemType.Axis_08_pos;
				else
					res = GamePadItemType.Axis_08_neg;
			}
			break;
		}
		
		return res;
	}
	
	/**
	 * Reloads the XML and finds or creates CustomGamepadMappings. It replaces the first
	 * GamepadMappings node whose name equals the controller's name; the lookup does not compare
	 * os. It then writes one GamepadMapping per XmlConfigButtonsOrder entry from the live mapper
	 * and saves the document.
	 */
	protected void _writeConfigFile()
	{
		Document doc = FlxG.Content().LoadXDocumentOutOfContent( "config/KeyMapping" );
		if (doc == null)
			return;
		
		NodeList customList;
		
		//find current custom defaults
		customList = doc.getElementsByTagName( "CustomGamepadMappings" );
		Element customGamepadMappingsElem = null;
		// Only the first CustomGamepadMappings element is used.
		if ( customList!=null && customList.getLength() > 0 ) {
			//do not parse all list, find correct node
			customGamepadMappingsElem = (Element)customList.item(0);
		} else {
			// create a root custom mappings node
			customGamepadMappingsElem = doc.createElement( "CustomGamepadMappings" );
			// a document accepts only one root element
			Element rootElem = doc.getDocumentElement();
			if (rootElem != null)
				rootElem.appendChild(customGamepadMappingsElem);
			else
				doc.appendChild(customGamepadMappingsElem);
		}
		
		// retreive special mapping for gamepad name
		NodeList allCustomMappingsList = customGamepadMappingsElem.getElementsByTagName( "GamepadMappings" );
		// remove old custom config for this gamepad
		Element toUpdate = null;
		if ( allCustomMappingsList!=null && allCustomMappingsList.getLength() > 0 ) {
			
			for(int i = 0 ; i < allCustomMappingsList.getLength() ; i++)
			{
				Element gamepadMappings = (Element)allCustomMappingsList.item(i);
				String configName = gamepadMappings.getAttribute("name");
				if(configName!=null && configName.equals( m_controllerToConfigure.getName()))
				{
					toUpdate = gamepadMappings;
					break;
				}
			}
		}
		
		// delete node of the old config
		if(toUpdate!=null)
			customGamepadMappingsElem.removeChild(toUpdate);
		
		// new gamepad mappings
		Element newCustomGameMappings = doc.createElement("GamepadMappings");
		newCustomGameMappings.setAttribute("force", "0");
		newCustomGameMappings.setAttribute("name", m_controllerToConfigure.getName());
		newCustomGameMappings.setAttribute("os", Utility.GetOsType().toString());
		// forceIndex is written only when above 0, so the first accepted pad (index 0) has none.
		// Example: m_forceIndex 1 writes forceIndex="1".
		if(m_forceIndex > 0)
		{
			newCustomGameMappings.setAttribute("forceIndex", Integer.toString(m_forceIndex));
		}
		
		for (int i = 0 ; i < XmlConfigButtonsOrder.length; i++)
		{
			Buttons btn = XmlConfigButtonsOrder[i];
			_addMappingBinding(doc, newCustomGameMappings, btn.toString(), GamePadMapper.Instance().getGamePadItemState(btn).itemType().toString());
		}
		
		customGamepadMappingsElem.appendChild(newCustomGameMappings);
		
		FlxG.Content().WriteXDocumentOutOfContent("config/KeyMapping", doc, true);
	}
	
	/**
	 * Always applies the mapping, but compares it against the old one only until the first
	 * difference sets m_bChangeMade. Example: setting A to Button01 when it is already Button01
	 * leaves the flag false.
	 */
	protected void _changeMapping(Buttons _button, GamePadItemType _item)
	{
		if(m_bChangeMade == false)
		{
			GamePadItemType oldItem = GamePadMapper.Instance().getGamePadItemState(_button).itemType();
			if(oldItem != _item)
				m_bChangeMade = true;
		}
		
		GamePadMapper.Instance().changeMapping(_button, _item);
	}
	
	/**
	 * Creates one GamepadMapping element with id and value attributes and appends it to parent.
	 */
	protected void _addMappingBinding(Document doc, Element parent, String id, String value)
	{
		Element elemGamepadMapping = doc.createElement( "GamepadMapping" );
		elemGamepadMapping.setAttribute( "id", id );
		elemGamepadMapping.setAttribute( "value", value );
		parent.appendChild(elemGamepadMapping);
	}

}
