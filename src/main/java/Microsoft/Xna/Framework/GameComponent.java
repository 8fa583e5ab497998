package Microsoft.Xna.Framework;

/**
 * A part of the game that Game initialises once, then updates and draws each frame
 * (Game.Components()).
 */
public abstract class GameComponent 
{
	/**
	 * All hooks do nothing; a subclass overrides only those it needs.
	 */
	public void Initialize() {}
	public void Update() {}
	public void Draw() {}
}
