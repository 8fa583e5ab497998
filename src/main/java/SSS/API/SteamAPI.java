/*
 * Declares the Java side of a JNI bridge: each native method is implemented in the SteamJNI
 * library, which is loaded when the class is first initialized. SteamGameAPI forwards its GameAPI
 * calls to these methods one for one.
 */
package SSS.API;

public class SteamAPI {

    static 
    {
        // Runs once per class load; if the library cannot be found, an UnsatisfiedLinkError is
        // thrown and no instance can be created.
        System.loadLibrary("SteamJNI");
    }

    public native boolean SteamAPI_Init();
    public native void SteamAPI_Shutdown();

    public native void SteamUtil_SetOverlayNotificationPosition(int value);

    public native long SteamUser_GetSteamID();

    public native String SteamFriends_GetPersonaName();

    public native boolean SteamUserStats_RequestCurrentStats();

    public native boolean SteamUserStats_SetAchievement(String _ID);
    public native boolean SteamUserStats_GetAchievement(String _ID);


    public native boolean SteamUserStats_ResetAllStats(boolean _bEraseAchievementToo);

    public native void UpdateFrame();

    public native void SteamRemoteStorage_SetCloudEnabledForApp(boolean value);
    public native int SteamRemoteStorage_GetQuota_AvailableSpace();
    public native int SteamRemoteStorage_GetQuota_TotalSpace();
    public native boolean SteamRemoteStorage_FileExists(String _filename);
    public native boolean SteamRemoteStorage_FileDelete(String _filename);
    public native long SteamRemoteStorage_GetFileTimestamp(String _filename);
    public native int SteamRemoteStorage_GetFileSize(String _filename);
    public native boolean SteamRemoteStorage_FileWrite(String _filename, byte[] data);
    public native byte[] SteamRemoteStorage_FileRead(String _filename);
}
