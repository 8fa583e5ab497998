/*
 * Checks LoginManager against a Login.xml in a temporary folder. The user name comes from the game
 * API until one is set, and a set name outlives its manager only when saved with true. The user id
 * is made once, stored in the file and copied into GameVars. A later save and a manager on another
 * file must not change the id that this file gives back.
 */
package SSS.Managers;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import SSS.API.GameAPIManager;
import SSS.API.eGameAPI;
import SSS.BTM.GameVars;

public class LoginManagerTest
{
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test public void defaultNameComesFromTheGameApiUntilOneIsEnteredWhichIsKeptOnlyWhenSaved()
	{
		GameAPIManager.BuildAPI(eGameAPI.BlankGameAPI);
		String file = new File(m_tmp.getRoot(), "config/Login.xml").getPath();
		LoginManager login = new LoginManager(file);
		assertTrue(login.isDefaultUserName());
		assertEquals(GameAPIManager.GameAPI().GetUserName(), login.currentUserName());
		login.currentUserName("Zed", false);
		assertFalse(login.isDefaultUserName());
		assertEquals("Zed", login.currentUserName());
		assertTrue(new LoginManager(file).isDefaultUserName());
		login.currentUserName("Zed the Sailor", true);
		LoginManager again = new LoginManager(file);
		assertFalse(again.isDefaultUserName());
		assertEquals("Zed the Sailor", again.currentUserName());
	}

	@Test public void userIdIsMadeOnceKeptInTheFileAndGivenToGameVars()
	{
		String file = new File(m_tmp.getRoot(), "config/Login.xml").getPath();
		String id = new LoginManager(file).m_userId;
		assertEquals(id, GameVars.UserID());
		assertNotEquals(GameVars.DefaultUserID(), id);
		new LoginManager(file).currentUserName("Zed", true);
		// A manager on another file may replace the id in GameVars, so reloading the first file
		// must put its stored id back.
		new LoginManager(new File(m_tmp.getRoot(), "other.xml").getPath());
		new LoginManager(file);
		assertEquals(id, GameVars.UserID());
	}
}
