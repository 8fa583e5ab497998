/*
 * Implements GameAPI with no platform behind it: lifecycle, overlay, achievement-setting,
 * stat-reset and cloud-enable calls do nothing, and queries return fixed values. Initialization
 * and stats requests report success, every achievement reads as achieved, the user id is 0 and the
 * user name is a constant string.
 */
package SSS.API;

public class BlankGameAPI  implements GameAPI {
    @Override
	public void Build()
	{
		
	}
    
    @Override
	public boolean  Init()
	{
		return true;
	}
    
    @Override
	public void ShutDown()
	{
		
	}
    
    @Override
	public void SetOverlayNotificationPosition(GameAPIOverlayPosition position)
	{
		
	}
    
    @Override
	public long GetUserID()
	{
		return 0;
	}
    
    @Override
	public String GetUserName()
	{
		return "John Doe";
	}
    
    @Override
	public  boolean RequestCurrentStats()
	{
		return true;
	}
    
    @Override
	public void SetAchievement(String _ID)
	{
		
	}
    
    @Override
	public void UpdateFrame()
	{
		
	}
    
    @Override
	public boolean IsAchievementAchieved(String _ID)
	{
		// Reports every id as achieved, so code gated on an achievement always takes the unlocked
		// path.
		return true;
	}
    
    @Override
	public void ResetAllStats(boolean _bEraseAchievementToo)
	{
		
	}
    
    @Override
	public int GetCloudAvailableSpace()
	{
		return 0;
	}
    
    @Override
	public int GetCloudTotalSpace()
	{
		return 0;
	}
    
    @Override
	public void SetCloudEnabled(boolean value)
	{
		
	}
    
    @Override
	public boolean CloudFileExists(String _filename)
	{
		return false;
	}
    
    @Override
	public boolean CloudFileDelete(String _filename)
	{
		return false;
	}
    
    @Override
	public  long CloudFileTimestamp(String _filename)
	{
		return 0;
	}
    
    @Override
	public int CloudFileSize(String _filename)
	{
		return 0;
	}
    
    @Override
	public boolean CloudFileWrite(String _filename, byte[] data)
	{
		// Reports success without storing anything, so a later CloudFileRead still returns null
		// and CloudFileExists still returns false.
		return true;
	}
    
    @Override
	public byte[] CloudFileRead(String _filename)
	{
		return null;
	}
    
    @Override
	public  boolean CorrectlyInitialized()
	{
		return true;
	}
    
}
