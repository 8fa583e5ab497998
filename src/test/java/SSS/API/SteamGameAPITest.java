/*
 * Runs SteamGameAPI against the native library built in the working directory, pointed by the
 * steamjni.dir property at a fresh temporary folder for each test. Each session is opened through
 * _initApi and shut down in a finally block. The achievement test opens two sessions in a row to
 * show that what one sets is read back by the next. The cloud test checks that writing, reading,
 * sizing and deleting a file keep the available space in step.
 */
package SSS.API;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SteamGameAPI on the SteamJNI stand-in (stubs/steamjni, built into the working directory by
 * stubs/steamjni/build.sh), with its folder pointed at a temporary one.
 */
public class SteamGameAPITest
{
	@Rule public TemporaryFolder m_folder = new TemporaryFolder();

	SteamGameAPI _initApi()
	{
		// Without the built library the test is skipped rather than failed.
		Assume.assumeTrue("libSteamJNI.so is not built (stubs/steamjni/build.sh)", new File("libSteamJNI.so").exists());
		// The property is set before the API is constructed and built, so the session uses this
		// test's folder.
		System.setProperty("steamjni.dir", m_folder.getRoot().getPath());
		SteamGameAPI api = new SteamGameAPI();
		api.Build();
		assertTrue(api.Init());
		assertTrue(api.CorrectlyInitialized());
		return api;
	}

	@Test public void achievementIsStoredAndReadBackAfterARestart() throws Exception
	{
		SteamGameAPI api = _initApi();
		try
		{
			assertTrue(api.RequestCurrentStats());
			assertFalse(api.IsAchievementAchieved("ACH_CREDITS"));
			api.SetAchievement("ACH_CREDITS");
			assertTrue(api.IsAchievementAchieved("ACH_CREDITS"));
			api.UpdateFrame();
		}
		finally
		{
			api.ShutDown();
		}
		api = _initApi();
		try
		{
			assertTrue(api.IsAchievementAchieved("ACH_CREDITS"));
			assertFalse(api.IsAchievementAchieved("ACH_FIRST_BTM"));
			// ResetAllStats(true) also clears achievements, so ACH_CREDITS reads as not achieved
			// afterwards.
			api.ResetAllStats(true);
			assertFalse(api.IsAchievementAchieved("ACH_CREDITS"));
		}
		finally
		{
			api.ShutDown();
		}
	}

	@Test public void cloudFileIsWrittenReadSizedAndDeleted()
	{
		SteamGameAPI api = _initApi();
		try
		{
			api.SetCloudEnabled(true);
			int available = api.GetCloudAvailableSpace();
			byte[] data = "<DisplayOptions/>".getBytes();
			assertFalse(api.CloudFileExists("DisplayOptions.xml"));
			assertNull(api.CloudFileRead("DisplayOptions.xml"));

			assertTrue(api.CloudFileWrite("DisplayOptions.xml", data));
			assertTrue(api.CloudFileExists("DisplayOptions.xml"));
			assertArrayEquals(data, api.CloudFileRead("DisplayOptions.xml"));
			assertEquals(data.length, api.CloudFileSize("DisplayOptions.xml"));
			assertTrue(api.CloudFileTimestamp("DisplayOptions.xml") > 0);
			// Writing the 17 bytes of "<DisplayOptions/>" lowers the available space by exactly
			// 17, and the delete gives them back.
			assertEquals(available - data.length, api.GetCloudAvailableSpace());
			assertTrue(api.GetCloudTotalSpace() >= api.GetCloudAvailableSpace());

			assertTrue(api.CloudFileDelete("DisplayOptions.xml"));
			assertFalse(api.CloudFileExists("DisplayOptions.xml"));
			// A second delete of a file that is already gone reports false.
			assertFalse(api.CloudFileDelete("DisplayOptions.xml"));
			assertEquals(available, api.GetCloudAvailableSpace());
		}
		finally
		{
			api.ShutDown();
		}
	}
}
