package SSS.Tween;

/**
 * What the TweenManager animates: opacity and uniform scale (org.caltavik.FlxSprite and FlxText).
 */
public interface Tweenable 
{
	float alpha();
	void alpha(float value);
	/**
	 * One uniform factor: ToScale keeps only the X of its vector.
	 */
	float scale();
	void scale(float value);
}
