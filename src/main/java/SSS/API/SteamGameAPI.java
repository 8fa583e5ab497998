/*
 * Implements GameAPI by forwarding each call to a SteamAPI native bridge. Build must run first
 * because it creates that bridge, and any other call made before it throws a NullPointerException.
 * Init records whether native startup succeeded; CorrectlyInitialized reports that result, and
 * ShutDown uses it to decide whether to call the native shutdown. The other methods forward their
 * calls without checking it.
 */
package SSS.API;

import SSS.Util.JavaLibraryPath;

import java.io.File;

public class SteamGameAPI implements GameAPI {
	/**
	 * Created only in Build and null until then.
	 */
	SteamAPI m_steamAPI;

	boolean m_bCorrectlyInitialized = false;
	
    @Override
	public void Build()
	{ 
		try
		{
			// Registers the working directory with JavaLibraryPath before SteamAPI is created,
			// because creating it loads the native library in its static initializer; a failure
			// here is only printed and is not rethrown.
			JavaLibraryPath.add( new File( new File("."), "."));
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		 
		m_steamAPI = new SteamAPI();
	}

    @Override
	public boolean Init()
	{
		m_bCorrectlyInitialized = m_steamAPI.SteamAPI_Init();
		
		return m_bCorrectlyInitialized;
	}

    @Override
	public void ShutDown()
	{
		if( m_bCorrectlyInitialized )
			m_steamAPI.SteamAPI_Shutdown();

	}

    @Override
	public void SetOverlayNotificationPosition(GameAPIOverlayPosition position )
	{
		// Maps the enum to the integer codes the native call takes: TopLeft 0, TopRight 1,
		// BottomLeft 2, BottomRight 3, and any other value falls back to 0.
		int value=0;
		switch( position )
		{
			case PositionTopLeft:  value=0; break;
			case PositionTopRight:  value=1; break;
			case PositionBottomLeft: value=2; break;
			case PositionBottomRight: value=3; break;
			default: value=0; break;
		}
		m_steamAPI.SteamUtil_SetOverlayNotificationPosition(value);
	}

    @Override
	public long GetUserID()
	{
		return m_steamAPI.SteamUser_GetSteamID();

	}

    @Override
	public String GetUserName()
	{
		return m_steamAPI.SteamFriends_GetPersonaName();
	}

    @Override
	public boolean RequestCurrentStats()
	{
		return m_steamAPI.SteamUserStats_RequestCurrentStats();
	}

    @Override
	public void SetAchievement(String _ID)
	{
		// The native success flag is discarded, so a failed set is not reported.
		m_steamAPI.SteamUserStats_SetAchievement(_ID);
	}

    @Override
	public void UpdateFrame()
	{
		m_steamAPI.UpdateFrame();
	}

    @Override
	public boolean IsAchievementAchieved(String _ID)
	{
		return m_steamAPI.SteamUserStats_GetAchievement(_ID);
	}

    @Override
	public void ResetAllStats(boolean _bEraseAchievementToo)
	{
		m_steamAPI.SteamUserStats_ResetAllStats( _bEraseAchievementToo );
	}

    // Steam Cloud access
    @Override
	public int GetCloudAvailableSpace()
	{
		return m_steamAPI.SteamRemoteStorage_GetQuota_AvailableSpace();
	}
    
    @Override
	public int GetCloudTotalSpace()
	{
		return m_steamAPI.SteamRemoteStorage_GetQuota_TotalSpace();
	}

    @Override
	public void SetCloudEnabled(boolean value)
	{
		m_steamAPI.SteamRemoteStorage_SetCloudEnabledForApp( value );
	}
    
    @Override
	public boolean CloudFileExists(String _filename)
	{
		return m_steamAPI.SteamRemoteStorage_FileExists( _filename );
	}
    
    @Override
	public boolean CloudFileDelete(String _filename)
	{
		return m_steamAPI.SteamRemoteStorage_FileDelete( _filename );
	}
    
    @Override
	public long CloudFileTimestamp(String _filename)
	{
		return m_steamAPI.SteamRemoteStorage_GetFileTimestamp( _filename );
	}
    
    @Override
	public int CloudFileSize(String _filename)
	{
		return m_steamAPI.SteamRemoteStorage_GetFileSize( _filename );
	}
    
    @Override
	public boolean CloudFileWrite(String _filename, byte[] _data)
	{
		return m_steamAPI.SteamRemoteStorage_FileWrite( _filename, _data ) ;
	}

    @Override
	public byte[]  CloudFileRead(String _filename)
	{
		return m_steamAPI.SteamRemoteStorage_FileRead( _filename );
	}

    @Override
	public boolean CorrectlyInitialized()
	{
		return m_bCorrectlyInitialized;
	}
}
