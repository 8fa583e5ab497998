package Microsoft.Xna.Framework.GamerServices;

import precompiler.MACRO;

public class Guide 
{
	/// the build's own trial switch
	public static boolean IsTrialMode()
	{
		// Nothing else is consulted: the value is MACRO.TRIAL as it stands.
		return MACRO.TRIAL;
	}
}
