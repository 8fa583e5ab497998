package org.caltavik;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A sprite's animation frames over time.
 */
public class FlxSpriteTest
{
	/**
	 * Updates the sprite that many times and records the frame shown after each update.
	 */
	static int[] frames(FlxSprite sprite, int updates)
	{
		int[] shown = new int[updates];
		for(int i = 0; i < updates; i++)
		{
			sprite.update();
			shown[i] = sprite.frame();
		}
		return shown;
	}
	
	@Test public void animationsStepAtTheirFrameRateLoopOrStopOnTheLastFrame()
	{
		FlxG.elapsed = 0.07f;
		FlxSprite sprite = new FlxSprite();
		sprite.moves = false;
		sprite.addAnimation("run", new int[]{ 3, 4, 5 }, 10, true);
		sprite.addAnimation("die", new int[]{ 7, 8 }, 10, false);
		// With no frame rate given, the animation is a single frame.
		sprite.addAnimation("still", new int[]{ 2 });
		
		sprite.play("run");
		assertEquals(3, sprite.frame());
		// 0.07 s a frame at 10 fps: a step every 0.1 s, wrapping after the third frame
		assertArrayEquals(new int[]{ 3, 4, 5, 5, 3, 4, 4 }, frames(sprite, 7));
		// playing the animation already running does not restart it
		sprite.play("run");
		assertArrayEquals(new int[]{ 5 }, frames(sprite, 1));
		
		sprite.play("die");
		// Playing a new animation restarts its timer, so 7 shows until 0.14 s. After that the last
		// frame stays and finished is set.
		assertArrayEquals(new int[]{ 7, 8, 8, 8, 8 }, frames(sprite, 5));
		assertTrue(sprite.finished);
		assertEquals("die", sprite.CurAnim().name);
		
		sprite.play("still");
		assertArrayEquals(new int[]{ 2, 2, 2 }, frames(sprite, 3));
		
		// a copy has the animations but plays none until asked
		FlxSprite copy = new FlxSprite(sprite);
		assertNull(copy.CurAnim());
		copy.play("run");
		assertEquals(3, copy.frame());
	}
}
