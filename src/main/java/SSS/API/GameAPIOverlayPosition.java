package SSS.API;

/// the screen corner where the game API shows its notifications
public enum GameAPIOverlayPosition 
{
	/**
	 * Only the four corners exist; there is no centred position.
	 */
	PositionTopLeft, PositionTopRight, PositionBottomLeft, PositionBottomRight
}
