/*
 * Shows a placeholder message screen built on the template menu: a large yellow title over centred
 * multi-line text fetched from the text database, with menu music playing. Return and Select both
 * go back to the main menu. Once _splashDone sets m_bDone, the next update switches to
 * LauncherState.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Util.MultipleLinesText;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

public class CommunityPlaceHolder extends TemplateGameMenu
{
	FlxText				m_Disclamer;
	MultipleLinesText	m_DisclamerContent;
	TweenManager		m_tweenManager;
	
	boolean 			m_bDone = false;
	
	static float		PercTitleH = 0.2f;
	static float		PercTextH = 0.5f;
	
	static float		Duration = 10.0f;
	
	static String		MessageContent = "TXT_PLACEHOLDER_COMMUNITY"; 

			
	
	public void create()
	{
		// The back colour is set before _build, which also runs the base create.
		FlxG.backColor = Color.Black();
		_build();
	}
	
	protected void _build()
	{
		super.create();
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts( tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_BUY"));

		m_tweenManager = new TweenManager();
		
		m_Disclamer = new FlxText( 0, 0, FlxG.width);
		m_Disclamer.text( "Ooops");
		m_Disclamer.scale( 5.0f);
		m_Disclamer.x = FlxG.width * 0.5f - m_Disclamer.width * 0.5f;
		// Centres the title at 20% of screen height, e.g. 144 minus half the text height on a
		// 720-pixel-high screen.
		m_Disclamer.y = FlxG.height * PercTitleH - m_Disclamer.height * 0.5f;
		m_Disclamer.color(Color.YellowSub());
		m_Disclamer.alpha(1.0f);
		
		// Content
		m_DisclamerContent = new MultipleLinesText();
		m_DisclamerContent.Justification(FlxText.FlxJustification.Center);
		// The content is placed at the screen's horizontal centre and at PercTextH of its height.
		m_DisclamerContent.initAttributes( 
				TextDataBase.Instance().getText( MessageContent), 
				Color.White(), FlxG.width * 0.5f, FlxG.height * PercTextH, 2.0f, 1.0f, 6.0f);
		
		add(m_Disclamer);
		add(m_DisclamerContent);
	}
	
	protected void _splashDone(Object _sender, Object _e)
	{
		m_bDone = true;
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
		
		// This state's own tween manager is advanced here each frame, after the base update.
		m_tweenManager.update();
		
		if( m_bDone)
		{
			FlxG.state(new LauncherState());
			// The flag is cleared after the switch request so that the request is issued only
			// once.
			m_bDone = false;
		}
	}
	
	protected void _onThanks()
	{
		// no thanks here
	}
	protected void _onReturnPressed()
	{
		// this will go back to the main menu
		FlxG.state(new MenuMainState(false));
	}
	protected void _onSelectPressed()
	{
		// idem
		FlxG.state(new MenuMainState(false));
	}
	
	
	
}
