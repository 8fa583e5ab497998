package org.caltavik;

/**
 * A named animation of a FlxSprite: frame indices shown at a frame rate, looping or not.
 */
public class FlxAnim 
{
	public String name;
	/// seconds per frame; 0 holds the first frame
	public float delay;
	public int[] frames;
	public boolean looped;
	
	public FlxAnim(String name, int[] frames, float frameRate, boolean looped)
	{
		this.name = name;
		this.frames = frames;
		// A rate of 12 gives a delay of about 0.083 s; a zero or negative rate gives 0.
		this.delay = frameRate > 0 ? 1.0f / frameRate : 0;
		this.looped = looped;
	}
}
