package org.caltavik;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import java.util.ArrayList;

/**
 * A screen of the game. FlxG.state() makes a state current: FlxGame calls create() once, then
 * update() and render() each frame, and destroy() once when another state replaces it.
 */
public class FlxState 
{
	public FlxGroup defaultGroup = new FlxGroup();
	
	/// groups of other (fake) states drawn over this one, pinned to the screen, and not updated
	protected ArrayList<FlxGroup> m_overallGroups = new ArrayList<FlxGroup>();
	
	public void create()
	{
	}
	
	public FlxObject add(FlxObject object)
	{
		return defaultGroup.add(object);
	}
	
	/// draws the group over this state's own content; adding the same group again does nothing
	public void addOverall(FlxGroup group)
	{
		// The contains check stops a group from being drawn twice in the same frame.
		if(!m_overallGroups.contains(group))
			m_overallGroups.add(group);
	}
	
	public void update()
	{
		// Only the default group is updated. Overall groups are drawn but never updated here.
		defaultGroup.update();
	}
	
	/// draws the default group, then the overall groups
	public void render(SpriteBatch spriteBatch)
	{
		// The default group goes through renderScrolled, so its own scroll factor applies to its
		// members.
		FlxGroup.renderScrolled(defaultGroup, spriteBatch, defaultGroup.scrollFactor.X, defaultGroup.scrollFactor.Y);
		for(int i = 0; i < m_overallGroups.size(); i++)
		{
			FlxGroup group = m_overallGroups.get(i);
			if(group.exists && group.visible)
				FlxGroup.renderScrolled(group, spriteBatch, 0, 0);
		}
	}
	
	public void destroy()
	{
		// Only the default group is destroyed. The overall groups are left as they are.
		defaultGroup.destroy();
	}
}
