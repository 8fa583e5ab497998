/*
 * Checks the save round trip. Progress, a drillable material, the music volume and a level result
 * are set and written through SaveManager's threaded save. They are then reset to defaults and
 * read back by loadGameData. Each test points SaveManager's m_file into a temporary folder. The
 * @After method puts back the default file and every piece of static state these tests touch, so
 * later tests start from defaults. saveAndWait turns the save's callback into a blocking result
 * with a ten-second limit.
 */
package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.MusicManager;
import SSS.Util.PlayTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveManagerTest
{
	@Rule public TemporaryFolder m_folder = new TemporaryFolder();
	
	@BeforeClass
	public static void boot()
	{
		PlayTestSupport.boot();
	}
	
	/** Saves on the worker thread and gives what its callback received (null if it never came). */
	static Object saveAndWait() throws InterruptedException
	{
		// There is room for two results, so a second callback would not make add throw, and only
		// the first one is returned.
		final ArrayBlockingQueue<Object> done = new ArrayBlockingQueue<Object>(2);
		SaveManager.Instance().saveGameDataThreaded(new CallbackSimple() {
			public void onCallback(Object _sender, Object _args) { done.add(_args); }
		});
		// A null here means no callback came within ten seconds, which the asserts against TRUE or
		// FALSE then report as a failure.
		return done.poll(10, TimeUnit.SECONDS);
	}
	
	/** Other tests find the defaults again. */
	@After
	public void backToDefaults()
	{
		SaveManager.Instance().m_file = new File(SaveManager.SaveFile);
		GameVars.ResetPlayerGameVars();
		Actor.SetCanBeDrilled(Actor.IntToeActorMaterial[Actor.FirstDrillableMatId()], false);
		MusicManager.Instance().defaultVolume();
		LevelDataBase.Instance().reloadLevelUniverse();
	}
	
	static LevelInfo firstLevel()
	{
		return LevelDataBase.Instance().LevelsGroups().get(0).LevelInfos().get(0);
	}
	
	@Test
	public void progressWrittenIsReadBackAtTheNextStart() throws Exception
	{
		// The "save" subfolder does not exist yet, so a TRUE result also shows that the save
		// creates the missing parent folder.
		SaveManager.Instance().m_file = new File(m_folder.getRoot(), "save/Save.xml");
		GameVars.PlayerCanDoLines(1);
		Actor.SetCanBeDrilled(Actor.eActorMaterial.eActorMaterial_Gold, true);
		MusicManager.Instance().setVolumeAutoClamped(0.3f);
		// The 7 given here comes back as ParBestValue after the reload.
		firstLevel().updateInfo(false, 7, true, true);
		assertEquals(Boolean.TRUE, saveAndWait());
		
		// a new start: defaults everywhere
		GameVars.ResetPlayerGameVars();
		Actor.SetCanBeDrilled(Actor.IntToeActorMaterial[Actor.FirstDrillableMatId()], false);
		MusicManager.Instance().defaultVolume();
		LevelDataBase.Instance().reloadLevelUniverse();
		// The reload must have cleared the level's result, so the Done check further down can only
		// pass through loadGameData.
		assertFalse(firstLevel().Done());
		
		SaveManager.Instance().loadGameData();
		assertEquals(1, GameVars.PlayerCanDoLines());
		assertTrue(Actor.CanBeDrilled(Actor.eActorMaterial.eActorMaterial_Gold));
		// Only the material set before the save comes back as drillable, so Diamond stays
		// undrillable.
		assertFalse(Actor.CanBeDrilled(Actor.eActorMaterial.eActorMaterial_Diamond));
		assertEquals(0.3f, MusicManager.Instance().GeneralVolume(), 1e-6);
		assertTrue(firstLevel().Done());
		assertEquals(7, firstLevel().ParBestValue());
	}
	
	@Test
	public void callbackRunsAlsoWhenTheFileCannotBeWritten() throws Exception
	{
		// The parent path is a regular file, so the save cannot create its folder and the callback
		// must still arrive, carrying FALSE.
		File notAFolder = m_folder.newFile("file");
		SaveManager.Instance().m_file = new File(notAFolder, "Save.xml");
		assertEquals(Boolean.FALSE, saveAndWait());
	}

	@Test
	public void aSaveWithoutSomeAttributesLoadsTheOthers() throws Exception
	{
		File file = m_folder.newFile("Save.xml");
		// The file holds only a volume, one player attribute and an empty LevelsGroups element,
		// and loading must still apply the two values present.
		Files.write(file.toPath(), "<Save><ScreenSettings volume=\"0.3\"/><Player canDoLines=\"1\"/><LevelsGroups/></Save>".getBytes());
		SaveManager.Instance().m_file = file;
		SaveManager.Instance().loadGameData();
		assertEquals(0.3f, MusicManager.Instance().GeneralVolume(), 1e-6);
		assertEquals(1, GameVars.PlayerCanDoLines());
	}
}
