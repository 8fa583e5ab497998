/*
 * Defines the platform services the game reaches through one object: lifecycle, user identity,
 * achievements and stats, and cloud file storage, with a Steam-backed and a blank implementation
 * in this package. GameAPIManager calls Build when it creates the object, and Init is left to the
 * caller.
 */
package SSS.API;

public interface GameAPI {
	/**
	 * Reports whether Init succeeded; the blank implementation always answers true.
	 */
	public abstract  boolean CorrectlyInitialized();
	
	public abstract void Build();
	public abstract boolean  Init();
	public abstract void ShutDown();


	public abstract void SetOverlayNotificationPosition(GameAPIOverlayPosition position);

	public abstract long GetUserID();
	public abstract String GetUserName();
	public abstract  boolean RequestCurrentStats();
	public abstract void SetAchievement(String _ID);
	public abstract boolean IsAchievementAchieved(String _ID);
	public abstract void UpdateFrame();
	public abstract void ResetAllStats(boolean _bEraseAchievementToo);

	public abstract void SetCloudEnabled(boolean value);
	public abstract int GetCloudAvailableSpace();
	public abstract int GetCloudTotalSpace();
	
	public abstract boolean CloudFileExists(String _filename);
	public abstract boolean CloudFileDelete(String _filename);
	public abstract  long CloudFileTimestamp(String _filename);
	public abstract int CloudFileSize(String _filename);
	public abstract boolean CloudFileWrite(String _filename, byte[] data);
	public abstract byte[] CloudFileRead(String _filename);
}
