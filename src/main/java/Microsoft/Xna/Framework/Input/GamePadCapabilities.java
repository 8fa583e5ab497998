package Microsoft.Xna.Framework.Input;

/// not supported: GamePad.GetCapabilities gives null
public class GamePadCapabilities 
{
}
