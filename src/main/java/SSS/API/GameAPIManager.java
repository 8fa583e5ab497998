/*
 * Holds one process-wide GameAPI and creates and builds it on the first BuildAPI call; later calls
 * are ignored whatever type they pass.
 */
package SSS.API;

public class GameAPIManager {
	protected static GameAPI m_gameAPI = null;

	private GameAPIManager()
	{

	}

	public static void BuildAPI(eGameAPI _type)
	{
		if( m_gameAPI == null)
		{
			
			switch(_type )
			{
				case BlankGameAPI: m_gameAPI = new BlankGameAPI(); break;
				case SteamGameAPI: m_gameAPI = new SteamGameAPI(); break;
			}
			
			m_gameAPI.Build();
		}
	}

	public static GameAPI GameAPI()
	{
		return m_gameAPI;
	}

}
