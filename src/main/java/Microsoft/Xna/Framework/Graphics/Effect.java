package Microsoft.Xna.Framework.Graphics;

/// shader effects are not supported: ContentManager.LoadEffect gives null
public class Effect 
{
}
