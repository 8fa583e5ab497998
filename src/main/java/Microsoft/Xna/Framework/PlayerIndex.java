package Microsoft.Xna.Framework;

/// at most four players: GamePad keeps one state per player in arrays of four
public enum PlayerIndex 
{
	/**
	 * GamePadState adds this ordinal to the forced selection to pick a controller.
	 */
	One, Two, Three, Four
}
