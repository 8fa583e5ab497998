/*
 * Selects which GameAPI implementation GameAPIManager.BuildAPI creates.
 */
package SSS.API;

public enum eGameAPI {
	BlankGameAPI,
	SteamGameAPI
}
