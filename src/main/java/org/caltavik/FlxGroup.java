package org.caltavik;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import java.util.ArrayList;

/**
 * An ordered list of objects, updated and drawn in order. A group's scroll factor multiplies those
 * of its members when they are drawn, so a group with (0, 0) pins everything in it to the screen.
 */
public class FlxGroup extends FlxObject
{
	public ArrayList<FlxObject> members = new ArrayList<FlxObject>();
	
	/**
	 * The object is returned so that a caller can add and keep it in one expression. The same
	 * object can be added more than once.
	 */
	public FlxObject add(FlxObject object)
	{
		members.add(object);
		return object;
	}
	
	public FlxObject remove(FlxObject object)
	{
		// This removes only the first occurrence. An object that is not a member leaves the list
		// unchanged and is still returned.
		members.remove(object);
		return object;
	}
	
	/// updates the members that exist
	@Override
	public void update()
	{
		// size() is read on each pass, so a member added during this loop is updated in the same
		// frame.
		for(int i = 0; i < members.size(); i++)
		{
			FlxObject member = members.get(i);
			if(member != null && member.exists)
				member.update();
		}
	}
	
	/// draws the visible members in order
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		for(int i = 0; i < members.size(); i++)
		{
			FlxObject member = members.get(i);
			if(member != null && member.exists && member.visible)
			{
				// A nested group's scroll factor is multiplied into the enclosing one. For
				// example, (0.5, 1) inside (0.5, 1) draws its members at (0.25, 1).
				if(member instanceof FlxGroup)
					renderScrolled(member, spriteBatch, member.scrollFactor.X, member.scrollFactor.Y);
				else
					member.render(spriteBatch);
			}
		}
	}
	
	/// destroys the members and empties the group
	@Override
	public void destroy()
	{
		for(int i = 0; i < members.size(); i++)
		{
			FlxObject member = members.get(i);
			if(member != null)
				member.destroy();
		}
		members.clear();
	}
	
	/// draws the object with the enclosing scroll factor multiplied by (factorX, factorY)
	static void renderScrolled(FlxObject object, SpriteBatch spriteBatch, float factorX, float factorY)
	{
		// The enclosing factor is restored in finally. A render that throws therefore does not
		// leave the factor multiplied for everything drawn after it.
		float savedX = s_groupScrollFactorX;
		float savedY = s_groupScrollFactorY;
		s_groupScrollFactorX *= factorX;
		s_groupScrollFactorY *= factorY;
		try
		{
			object.render(spriteBatch);
		}
		finally
		{
			s_groupScrollFactorX = savedX;
			s_groupScrollFactorY = savedY;
		}
	}
}
