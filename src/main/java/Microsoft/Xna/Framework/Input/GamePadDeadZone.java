package Microsoft.Xna.Framework.Input;

/// no caller names a mode
public enum GamePadDeadZone 
{
}
