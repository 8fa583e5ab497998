/*
 * Tests AnimationStage by writing a cinematic XML file under Content in setUp, loading it by name
 * and stepping update with FlxG.elapsed set by hand. Each update moves the stage clock by that
 * elapsed time. The test then checks which elements exist on the layer and their values. tearDown
 * deletes the file and restores the 1/60 s frame.
 */
package SSS.Tween;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import SSS.SssGroup;
import SSS.Managers.BTM.TextDataBase;
import SSS.Util.PlayTestSupport;

public class AnimationStageTest
{
	static final File Cinematic = new File("Content/sss/cinematics/TEST_STEPS.xml");

	@Before public void setUp() throws Exception
	{
		PlayTestSupport.boot();
		// Steps: the title text and its 1 s fade start at 0, the robot and its 2 s move start at
		// 1, a 1 s scale starts at 2, and the hide at 3.5 is the last step.
		Files.writeString(Cinematic.toPath(), "<Cinematic>"
				+ "<Text time='0' name='title' text='TXT_CREDITS' y='100' alpha='0'/>"
				+ "<Fade time='0' name='title' to='1' duration='1'/>"
				+ "<Hide time='3.5' name='title'/>"
				+ "<Sprite time='1' name='robot' sprite='player' x='0' y='0'/>"
				+ "<Move time='1' name='robot' x='100' y='50' duration='2'/>"
				+ "<Scale time='2' name='robot' to='3' duration='1'/>"
				+ "</Cinematic>");
	}

	@After public void tearDown()
	{
		Cinematic.delete();
		FlxG.elapsed = 1.0f / 60.0f;
	}

	@Test public void stepsPlayAtTheirTimeAndTheCinematicFinishesAfterTheLast()
	{
		SssGroup layer = new SssGroup();
		AnimationStage stage = new AnimationStage(layer);
		stage.load("TEST_STEPS");
		// With frames of 0.5 s, the n-th update reaches time 0.5n.
		FlxG.elapsed = 0.5f;

		// At 0.5 s only the title exists, and its fade is halfway.
		stage.update();
		FlxText title = (FlxText)layer.members.get(0);
		assertEquals(1, layer.members.size());
		assertEquals(TextDataBase.Instance().getText("TXT_CREDITS"), title.text());
		assertEquals(0.5f, title.alpha(), 0.01f);

		// At 1.0 s the fade is complete and the robot appears at x 0.
		stage.update();
		assertEquals(1.0f, title.alpha(), 0.01f);
		FlxSprite robot = (FlxSprite)layer.members.get(1);
		assertEquals(0.f, robot.x, 0.01f);

		// At 1.5 s the move is a quarter done (0.5 of 2 s), giving 25 of 100 in x and 12.5 of 50
		// in y.
		stage.update();
		assertEquals(25.f, robot.x, 0.01f);
		assertEquals(12.5f, robot.y, 0.01f);
		// At 2.5 s x is 75, and the scale is halfway from 1 to 3, which is 2.
		stage.update();
		stage.update();
		assertEquals(75.f, robot.x, 0.01f);
		assertEquals(2.f, robot.scale(), 0.01f);

		// At 3.0 s the move and the scale are complete, and the 3.5 s hide is still pending.
		stage.update();
		assertEquals(100.f, robot.x, 0.01f);
		assertEquals(3.f, robot.scale(), 0.01f);
		assertTrue(title.visible);
		assertFalse(stage.finished());

		stage.update();
		assertFalse(title.visible);
		assertTrue(stage.finished());
	}

	@Test public void aLongFramePlaysEveryStepDueAndEndsTheMovesAndTweens()
	{
		SssGroup layer = new SssGroup();
		AnimationStage stage = new AnimationStage(layer);
		stage.load("TEST_STEPS");
		// One 10 s frame runs every due step and carries every move and tween to its end value.
		FlxG.elapsed = 10.f;

		stage.update();
		assertEquals(2, layer.members.size());
		FlxSprite robot = (FlxSprite)layer.members.get(1);
		assertEquals(100.f, robot.x, 0.01f);
		assertEquals(50.f, robot.y, 0.01f);
		assertEquals(3.f, robot.scale(), 0.01f);
		assertEquals(1.f, ((FlxText)layer.members.get(0)).alpha(), 0.01f);
		assertTrue(stage.finished());
	}
}
