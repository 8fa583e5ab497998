package org.caltavik.event;

/**
 * Handed to overlap callbacks: the object overlapped.
 */
public class FlxSpriteCollisionEvent 
{
	/**
	 * The field is typed Object, so a callback casts it to the class it expects.
	 */
	protected Object m_object1;
	
	public FlxSpriteCollisionEvent(Object object1)
	{
		m_object1 = object1;
	}
	
	public Object Object1() { return m_object1; }
}
