/*
 * Checks FlxGroup membership and traversal with Probe objects that count their update, render and
 * destroy calls and note the screen x that they were drawn at. The scroll test changes the global
 * FlxG.scroll and resets it in finally, so later tests start from zero.
 */
package org.caltavik;

import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import org.junit.Test;

/**
 * Groups: adding, removing, updating, drawing (with the groups' scroll factors) and destroying.
 */
public class FlxGroupTest
{
	static class Probe extends FlxObject
	{
		int updates, renders, destroys;
		float drawnX;
		
		Probe(float x) { this.x = x; }
		@Override public void update() { updates++; }
		@Override public void render(SpriteBatch spriteBatch) { renders++; drawnX = _screenX(); }
		@Override public void destroy() { destroys++; }
	}
	
	@Test public void membersAreUpdatedDrawnRemovedAndDestroyedOnce()
	{
		FlxGroup group = new FlxGroup();
		Probe a = new Probe(0), b = new Probe(0), hidden = new Probe(0), gone = new Probe(0);
		assertSame(a, group.add(a));
		group.add(b);
		group.add(hidden);
		group.add(gone);
		hidden.visible = false;
		gone.exists = false;
		assertSame(b, group.remove(b));
		
		group.update();
		group.render(null);
		assertEquals(1, a.updates);
		assertEquals(1, a.renders);
		// b was removed before the traversal, so it is neither updated nor drawn.
		assertEquals(0, b.updates + b.renders);
		// Invisibility skips only the render, while a member whose exists is false skips both.
		assertEquals(1, hidden.updates);
		assertEquals(0, hidden.renders);
		assertEquals(0, gone.updates + gone.renders);
		
		group.destroy();
		assertEquals(1, a.destroys);
		assertEquals(0, b.destroys);
		assertTrue(group.members.isEmpty());
		// The first destroy emptied members, so a second destroy does not reach a again.
		group.destroy();
		assertEquals(1, a.destroys);
	}
	
	@Test public void aGroupsScrollFactorPinsItsMembersToTheScreen()
	{
		FlxG.scroll.X = -500;
		try
		{
			FlxState state = new FlxState();
			FlxGroup world = new FlxGroup(), hud = new FlxGroup(), overlay = new FlxGroup();
			hud.scrollFactor = Vector2.Zero();
			Probe inWorld = new Probe(600), inHud = new Probe(600), inOverlay = new Probe(600), halfway = new Probe(600);
			halfway.scrollFactor = new Vector2(0.5f);
			world.add(inWorld);
			hud.add(inHud);
			world.add(hud);
			state.add(world);
			state.add(halfway);
			overlay.add(inOverlay);
			state.addOverall(overlay);
			
			state.update();
			assertEquals(0, inOverlay.updates);
			state.render(null);
			// With scroll.X at -500, the screen x is 600 - 500 × factor: 100 for factor 1, 600 for
			// the hud's 0, and 350 for the probe's own 0.5.
			assertEquals(100, inWorld.drawnX, 0);
			assertEquals(600, inHud.drawnX, 0);
			assertEquals(350, halfway.drawnX, 0);
			// the groups of a fake state drawn over this one are pinned, and not updated
			assertEquals(600, inOverlay.drawnX, 0);
			assertEquals(1, inOverlay.renders);
		}
		finally
		{
			FlxG.scroll.X = 0;
		}
	}
}
