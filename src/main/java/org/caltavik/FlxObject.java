package org.caltavik;

import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

/**
 * The base of everything a state holds: a box in game space, its flags, and its motion.
 */
public class FlxObject 
{
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;
	
	public boolean visible = true;
	public boolean exists = true;
	public boolean dead = false;
	public boolean solid = true;
	/// immovable
	public boolean fixed = false;
	/// velocity and acceleration are applied by update()
	public boolean moves = true;
	
	/// how much the camera scroll moves the object on screen: (0, 0) pins it to the screen
	public Vector2 scrollFactor = Vector2.One();
	
	/// pixels per second, and pixels per second per second
	public Vector2 velocity = new Vector2();
	public Vector2 acceleration = new Vector2();
	
	/**
	 * The scroll factor of the groups that enclose what is being drawn (FlxGroup sets it around its
	 * members), multiplied into each object's own.
	 */
	static float s_groupScrollFactorX = 1;
	/**
	 * These two values are shared by every object and hold the enclosing groups' factor only while
	 * a group is rendering. Outside that they stay 1.
	 */
	static float s_groupScrollFactorY = 1;
	
	public void update()
	{
		if(moves)
		{
			// Velocity is updated before position. With acceleration 10, velocity 0 and elapsed
			// 0.5, velocity becomes 5 and x moves by 2.5.
			velocity.X += acceleration.X * FlxG.elapsed;
			velocity.Y += acceleration.Y * FlxG.elapsed;
			x += velocity.X * FlxG.elapsed;
			y += velocity.Y * FlxG.elapsed;
		}
	}
	
	public void render(SpriteBatch spriteBatch)
	{
	}
	
	public void kill()
	{
		// With exists false, a group neither updates nor draws the object again.
		exists = false;
		dead = true;
	}
	
	public void destroy()
	{
	}
	
	/// left edge on the logical screen, with the camera scroll and the scroll factors applied
	protected float _screenX()
	{
		// Example: x 100, scroll.X -50, scrollFactor.X 0.5 and a group factor of 1 give 75.
		return x + FlxG.scroll.X * scrollFactor.X * s_groupScrollFactorX;
	}
	
	protected float _screenY()
	{
		return y + FlxG.scroll.Y * scrollFactor.Y * s_groupScrollFactorY;
	}
}
