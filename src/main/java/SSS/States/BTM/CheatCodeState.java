/*
 * Hosts a menu screen where entering one of four fixed eight-button gamepad sequences unlocks a
 * cheat. create builds the template menu, a pulsing title and the sequence list. Each update
 * advances every CheatSequence. When a sequence reports JustValidated, the code marks the save as
 * cheated through GameVars, plays a green flash and a short quake, applies the unlock in
 * _unlockDependingType and stacks its confirmation text under the title. Return starts a white
 * flash, and the flash's completion callback swaps to the main menu.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;
import SSS.Util.CheatSequence;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class CheatCodeState extends TemplateGameMenu
{	
	static float		TxtCheatPercY = 0.2f;
	static float		TxtCheatScale = 3.0f;
	FlxText				m_txtCheat;
	/**
	 * Counts the confirmations shown so far; update uses it as the row index when stacking each
	 * new message below the title.
	 */
	int	    			m_numCheatDisplayed = 0;
	
	/**
	 * Set on the first return press so that repeated presses do not start another flash and queue
	 * a second switch to the main menu.
	 */
	boolean				m_bReturnToMainRequest = false;
	
	
	/**
	 * Filled by _buildCheatSequences and checked in insertion order every frame.
	 */
	ArrayList<CheatSequence>	m_cheatSequences = new ArrayList<CheatSequence>(10);

	public void create()
	{
		super.create();	
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Quit, eButtonAction.NoAction, eButtonAction.NoAction);
		
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts( tdb.getText("TXT_RETURN"), "", "");
		
		// The text box spans the whole screen width, so Center alignment centres the title
		// horizontally while x stays at zero.
		m_txtCheat = new FlxText( 0.0f, 0.0f, FlxG.width); 
		m_txtCheat.alignment = FlxText.FlxJustification.Center;
		m_txtCheat.scale(TxtCheatScale);
		m_txtCheat.text("Cheat");
		m_txtCheat.color(Color.Black());
		m_txtCheat.UseRounding(false);
		m_txtCheat.x = 0.0f;
		// Centres the title at 20% of screen height; on a 720-pixel-high screen that is 144 minus
		// half the text height.
		m_txtCheat.y = FlxG.height * TxtCheatPercY - m_txtCheat.height*0.5f;
		
		m_txtCheat.alpha( 0.2f);
		// Starts at alpha 0.2 and is tweened toward 1.0 over 1.5 with ping-pong looping, so the
		// title keeps pulsing.
		m_tweenManager.ToAlpha( m_txtCheat, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, TweenManager.LoopType.PingPong);
		
		add(m_txtCheat);
		
		_buildCheatSequences();
	}
	
	/**
	 * Each sequence pairs the message shown on success with the eCheatId that _unlockDependingType
	 * switches on. Buttons are appended in the order they must be pressed, eight per sequence
	 * here.
	 */
	protected void _buildCheatSequences()
	{
		CheatSequence	cs = null;
		
		cs = new CheatSequence("Right stick button fly Mode unlocked!", CheatSequence.eCheatId.CanUseFlyMode);
		cs.addButtonToSequence(Buttons.DPadUp);
		cs.addButtonToSequence(Buttons.Y);
		cs.addButtonToSequence(Buttons.DPadDown);
		cs.addButtonToSequence(Buttons.A);
		cs.addButtonToSequence(Buttons.DPadLeft);
		cs.addButtonToSequence(Buttons.X);
		cs.addButtonToSequence(Buttons.DPadRight);
		cs.addButtonToSequence(Buttons.B);
		
		m_cheatSequences.add(cs);
		
		cs = new CheatSequence("All levels unlocked!", CheatSequence.eCheatId.UnlockAllLevel);
		cs.addButtonToSequence(Buttons.Y);
		cs.addButtonToSequence(Buttons.A);
		cs.addButtonToSequence(Buttons.X);
		cs.addButtonToSequence(Buttons.B);
		cs.addButtonToSequence(Buttons.Y);
		cs.addButtonToSequence(Buttons.A);
		cs.addButtonToSequence(Buttons.X);
		cs.addButtonToSequence(Buttons.B);
		
		m_cheatSequences.add(cs);
		
		cs = new CheatSequence("All BTMs unlocked!", CheatSequence.eCheatId.UnlockAllMainBTM);
		cs.addButtonToSequence(Buttons.DPadUp);
		cs.addButtonToSequence(Buttons.DPadDown);
		cs.addButtonToSequence(Buttons.DPadLeft);
		cs.addButtonToSequence(Buttons.DPadRight);
		cs.addButtonToSequence(Buttons.DPadUp);
		cs.addButtonToSequence(Buttons.DPadDown);
		cs.addButtonToSequence(Buttons.DPadLeft);
		cs.addButtonToSequence(Buttons.DPadRight);
		
		m_cheatSequences.add(cs);
		
		
		cs = new CheatSequence("All Tetrobots updates!", CheatSequence.eCheatId.AllTetrobotUpdgrade);
		cs.addButtonToSequence(Buttons.A);
		cs.addButtonToSequence(Buttons.B);
		cs.addButtonToSequence(Buttons.X);
		cs.addButtonToSequence(Buttons.Y);
		cs.addButtonToSequence(Buttons.A);
		cs.addButtonToSequence(Buttons.B);
		cs.addButtonToSequence(Buttons.X);
		cs.addButtonToSequence(Buttons.Y);
		
		m_cheatSequences.add(cs);
	}
	
	public void update()
	{
		super.update();
		
		CheatSequence	cs = null;
		// Every sequence is updated each frame, even after one validates, so several could
		// complete in the same frame and each would get its own text row.
		for( int i = 0; i < m_cheatSequences.size(); i++)
		{
			cs = m_cheatSequences.get(i);
			cs.update();
			if( cs.JustValidated())
			{
				GameVars.CheatedSave(1);
				
				// Animation !
				FlxG.flash.start( Color.Green(), 0.25f, null, true);
				FlxG.quake.start(0.01f, 0.25f);

				// If validated, unlock the things !
				_unlockDependingType(cs.CheatId());
				
				// Display the text
				m_numCheatDisplayed++;
				FlxText	text = new FlxText( 0.0f, 0.0f, FlxG.width); 

				text.text(cs.ValidationText());
				text.alignment = FlxText.FlxJustification.Center;
				text.scale(2.0f);
				// Rows stack downward from the title's bottom edge. With a 30-pixel text height,
				// row 1 starts 50 pixels under the title (1 × (30 + 20)) and row 2 starts 100
				// pixels under it.
				text.y = m_numCheatDisplayed * (text.height + 20.0f) + m_txtCheat.y + m_txtCheat.height; 
				add(text);
			}
		}
	}
	
	/**
	 * Maps a validated cheat id to its effect; an id without a case falls to default and does
	 * nothing.
	 */
	protected void _unlockDependingType( CheatSequence.eCheatId _cheatId)
	{
		switch(_cheatId)
		{
			case CanUseFlyMode:
				GameVars.CheatCanFly(true);
				break;
			case UnlockAllLevel:
				LevelDataBase.Instance().cheatUnlockAllLevel(MACRO.MAIN_AVENTURE_NAME);
				LevelDataBase.Instance().cheatUnlockAllLevel(MACRO.MAIN_BONUS_CHAPTER_NAME);
				LevelDataBase.Instance().cheatUnlockAllLevel("Tracks");
				break;
			case UnlockAllMainBTM:
				LevelDataBase.Instance().cheatUnlockAllBtm(MACRO.MAIN_AVENTURE_NAME);
				break;
			case AllTetrobotUpdgrade:
				GameVars.PlayerCanDoLines(1);
				GameVars.PlayerCanDoPuzzle(1);
				// toggle the drill upgrade
				Actor.SetCanBeDrilled(Actor.UpdateDrillStep03, !Actor.CanBeDrilled( Actor.UpdateDrillStep03));
				break;
			default:
				break;
		}
	}

	protected void _onThanks()
	{
		// no thanks here
	}
	protected void _onReturnPressed()
	{
		m_bLastEventProcessed = false;
		
		// this will go back to the main menu
		if( ! m_bReturnToMainRequest)
		{
			m_bReturnToMainRequest = true;
			// The flash lasts 0.5 and calls m_onGoToMain when it completes; the last argument
			// forces it to restart even if another flash is running.
			FlxG.flash.start( Color.White(), 0.5f, m_onGoToMain, true); 
		}
	}
	protected void _onSelectPressed() {
		// nothing to do here
	}
	
	/**
	 * Adapter so that the flash callback reaches the overridable _onGoToMain on this instance.
	 */
	CallbackSimple	m_onGoToMain = new CallbackSimple() 
	{
		public void onCallback( Object _sender, Object _args) 
		{
			_onGoToMain( _sender, _args);
		}
	};
	
	protected void _onGoToMain( Object _sender, Object _e)
	{		
		// display the main menu
		FlxG.state(new MenuMainState(false));
	}
}
