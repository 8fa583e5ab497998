/*
 * Holds the display data for one BTM entry: its IDs, the game name, dev team and platform parsed
 * from a text-database entry, and two sprites. One sprite is the revealed picture built from the
 * palette and animation ID; the other is a shared-style placeholder. RepresentationIcon returns
 * one of them based on a flag, and the play* methods flip that flag and tint the sprites. Static
 * sprites set by CreateDefaultVisuals are shared by all instances and must exist before
 * playBonusDone is called.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import org.caltavik.FlxSprite;

public class BTMInfo {
	static String m_defaultAnimId = "0";
	/**
	 * identifier of the BTM
	 */
	String m_id;
	
	public String ID()	{return m_id;}
	
	/**
	 * arbitrary identifier of the team
	 */
	String m_tmId;
	public String tmID()	{return m_tmId;}
	
	/**
	 * animation id to use to represent the found BTM
	 */
	String m_animId;
	public String FoundAnimId(){return m_animId;}
	
	/**
	 * name of the game
	 */
	String m_txtGameName;
	public String GameName(){return m_txtGameName;}
	
	/**
	 * name of the team
	 */
	String m_txtDevTeam;
	public String DevTeam(){return m_txtDevTeam;}
	
	/**
	 * name of the plateform
	 */
	String m_txtPlatform;
	public String Platform(){return m_txtPlatform;}
	
	/**
	 * id of the description text (reference string id of the text db)
	 */
	String m_txtDescId;
	
	/**
	 * Static sprites shared by every instance; null until CreateDefaultVisuals runs.
	 */
	static FlxSprite BlankRepresentation = null;
	public FlxSprite BlankRepresentationSprite(){
		return BlankRepresentation;
	}
	
	static FlxSprite BonusDoneRepresentation = null;
	public FlxSprite BonusDoneRepresentationSprite(){
		return BonusDoneRepresentation;
	}
	
	static FlxSprite LockIcon = null;
	public FlxSprite LockIconSprite(){
		return LockIcon;
	}
	
	/**
	 * Starts true, so a new entry shows the placeholder until playBTMFoundAnim.
	 */
	boolean m_bUseUnrevealedRepresentation = true;
	
	FlxSprite m_representationUnrevealed;
	FlxSprite m_representation;
	
	public void UseUnrevealedRepresentation( boolean value)
	{
		this.m_bUseUnrevealedRepresentation = value;
	}
	
	public FlxSprite RepresentationIcon()
	{
		if (this.m_bUseUnrevealedRepresentation)
		{
			return m_representationUnrevealed;
		}
		else
		{
			return m_representation;
		}
	}
	
	public FlxSprite RevealedRepresentation()
	{
		return m_representation;
	}
	/**
	 * arbitrary identifier of the palette of the visual we want to use 
	 */
	String m_paletteId ;
	
	public BTMInfo( String _id, String _tmID, String _paletteId, String _animId, String _txtDescId)
	{
		this.m_id = _id;
		this.m_tmId = _tmID;
		
		this.m_animId = _animId;
		
		this.m_txtDescId = _txtDescId;
		// description text is "game name|dev team|platform"
		String [] infos = TextDataBase.Instance().getText(_txtDescId).split("\\|");
		this.m_txtGameName = infos[0];
		if (infos.length > 1){
			this.m_txtDevTeam = infos[1];
		}
		if (infos.length > 2)
			this.m_txtPlatform = infos[2];
		this.m_txtDescId = _txtDescId;
		m_paletteId = _paletteId;
		
		// The revealed sprite comes from the palette resource and plays this entry's animation ID.
		m_representation = ResourcesLibrary.Instance().InstanciateSprite( _paletteId );
		m_representation.play(m_animId);
		
		m_representationUnrevealed = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
		m_representationUnrevealed.play("10");
	}
	
	public static void CreateDefaultVisuals()
	{
		LockIcon = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
		LockIcon.play("9");
		BonusDoneRepresentation = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
		BonusDoneRepresentation.play("11");
	}
	
	/**
	 * Greys both sprites and goes back to the placeholder, so the entry looks locked.
	 */
	public void playLockAnim()
	{
		this.m_bUseUnrevealedRepresentation = true;
		this.m_representation.color(Color.Gray());
		m_representationUnrevealed.color(Color.Gray());
		m_representationUnrevealed.play("10");
	}
	
	public void playBonusDone()
	{
		// Replaces the placeholder with a sprite built from the shared bonus-done sprite, playing
		// its current animation; CreateDefaultVisuals must have run.
		m_representationUnrevealed = new FlxSprite(BonusDoneRepresentation);
		m_representationUnrevealed.play(BonusDoneRepresentation.CurAnim().name);
	}
	
	/**
	 * Undoes the grey tint from playLockAnim but keeps showing the placeholder.
	 */
	public void playUnLockAnim()
	{
		this.m_bUseUnrevealedRepresentation = true;
		this.m_representation.color(Color.White());
		m_representationUnrevealed.color(Color.White());	
	}
	
	/**
	 * Only here does RepresentationIcon start returning the revealed sprite.
	 */
	public void playBTMFoundAnim()
	{
		this.m_bUseUnrevealedRepresentation = false;
		this.m_representation.color(Color.White());
	}
	
	public void changeColor(Color _color)
	{
		this.m_representation.color(_color);
		this.m_representationUnrevealed.color(_color);
	}
	

}
