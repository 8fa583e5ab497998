package SSS.BTM;

/**
 * What the player is currently playing: the main adventure, the bonus chapter, a level of his own
 * workspace (editor) or a level downloaded from the community.
 */
public enum GameMode 
{
	/**
	 * Unknown stands for none of the four modes below.
	 */
	GameMode_Unknown,
	GameMode_Main,
	GameMode_Bonus,
	GameMode_LocalLevelEditor,
	GameMode_OnlineContent
}
