/*
 * Checks how behaviours are created and how parameter overrides from a level file stay on the
 * placed actor. An unknown id still yields a base Behaviour registered on its owner, whose missing
 * parameters read as 0 and as the empty string. Level T02 is then played, its exit portal is
 * compared with the library's portal_exit, and the level's written XML is searched for exactly its
 * overrides.
 */
package SSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import SSS.BTM.PlayState;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Util.PlayTestSupport;

import org.junit.Test;

public class BehaviourTest {
	@Test
	public void unknownIdsGetAPlainBehaviourOnTheirOwner() {
		Actor owner = new Actor();
		// An unknown id falls back to the plain Behaviour class, not a subclass, and the owner can
		// find it under that id.
		Behaviour b = BehaviourManager.InstanciateBehaviour("no_such_behaviour", Actor.eActorMaterial.eActorMaterial_Wood, owner);
		assertEquals(Behaviour.class, b.getClass());
		assertSame(b, owner.getBehaviour("no_such_behaviour"));
		assertEquals(0, b.getIntParameter("missing"));
		assertEquals("", b.getStringParameter("missing"));
	}

	/**
	 * T02's exit portal overrides only its SpecialFlag (and its dialog trigger its DialogId); the
	 * level writer finds exactly those parameters different from the library's actors.
	 */
	@Test
	public void levelFileOverridesReachThePlacedActorOnly() {
		PlayState state = PlayTestSupport.play("T02", "TechDemo");
		Level level = state.Level();
		Actor exit = PlayTestSupport.find(level.LayerPlayer(), "portal_exit", 18, -1);
		Behaviour portal = exit.getBehaviour("portal");
		Behaviour libPortal = ResourcesLibrary.Instance().GetLibraryActor("portal_exit").getBehaviour("portal");
		assertEquals("door_open", portal.getStringParameter("SpecialFlag"));
		assertTrue(portal.HasParamOverride());
		assertEquals("", libPortal.getStringParameter("SpecialFlag"));
		assertFalse(libPortal.HasParamOverride());
		// A parameter the level does not override still equals the library's value.
		assertEquals(libPortal.getFloatParameter("FadeDuration"), portal.getFloatParameter("FadeDuration"), 0.0f);

		String xml = level._buildLevelContentXmlString();
		// Splitting on a tag gives one more piece than there are tags, hence the minus one. The
		// XML holds two ParamsOverride elements and two Param elements, one for the portal and one
		// for the dialog trigger.
		assertEquals(2, xml.split("<ParamsOverride").length - 1);
		assertEquals(2, xml.split("<Param ").length - 1);
		assertTrue(xml.contains("<Param id=\"SpecialFlag\" type=\"string\" value=\"door_open\"/>"));
		assertTrue(xml.contains("<Param id=\"DialogId\" type=\"string\" value=\"DLG_T02_SWITCH\"/>"));
	}
}
