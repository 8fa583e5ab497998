package org.caltavik.event;

/**
 * Handed to overlap callbacks: the two objects that overlap.
 */
public class FlxSpriteCollisionEvent 
{
	protected Object m_object1;
	protected Object m_object2;
	
	public FlxSpriteCollisionEvent(Object object1, Object object2)
	{
		m_object1 = object1;
		m_object2 = object2;
	}
	
	public Object Object1() { return m_object1; }
	public Object Object2() { return m_object2; }
}
