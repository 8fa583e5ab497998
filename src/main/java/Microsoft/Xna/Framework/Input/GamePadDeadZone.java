package Microsoft.Xna.Framework.Input;

public enum GamePadDeadZone 
{
	None, IndependentAxes, Circular
}
