/*
 * Loads a small library XML into a fresh ResourcesLibrary and checks what it builds. Actor copies
 * keep their material, flags, bounding box, scale, animation and behaviour parameters. Tabs
 * populate a layer, level sequences give next and first levels, and sprites from one id animate on
 * their own. The last test uses the game's shipped library instead, checking the sprite ids the
 * game names and an animation for each material name.
 */
package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Microsoft.Xna.Framework.Content.XDocument;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Util.PlayTestSupport;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesLibraryTest
{
	/**
	 * Holds one sprite sheet with two animations and one actor using it, with two flags, a
	 * bounding box and a behaviour of three typed parameters. It also holds one tab, a two-level
	 * sequence and a bloc sound.
	 */
	static final String Library = "<Library>"
			+ "<Sprite id=\"blocs\" texture=\"sss/textures/play/allblocks\" frameWidth=\"64\" frameHeight=\"64\">"
			+ "  <Anim name=\"tnt\" frames=\"22\"/><Anim name=\"wood\" frames=\"12,13\" fps=\"4\"/></Sprite>"
			+ "<Actor id=\"bomb\" sprite=\"blocs\" material=\"tnt\" anim=\"tnt\" flags=\"eSpecialFlag_PassiveIso, eSpecialFlag_RenderOverall\""
			+ "       alwaysVisible=\"1\" bbox=\"48,40,8,24\" scale=\"0.5\">"
			+ "  <Behaviour id=\"fuse\"><Param id=\"Delay\" type=\"float\" value=\"1.5\" editable=\"1\"/>"
			+ "    <Param id=\"Power\" type=\"int\" value=\"3\"/><Param id=\"Snd\" type=\"string\" value=\"bloc\"/></Behaviour></Actor>"
			+ "<Tab name=\"Blocs\" layer=\"SSSLayerType_Physics\"><Item actor=\"bomb\"/></Tab>"
			+ "<Sequence id=\"Demo\"><Level name=\"L1\"/><Level name=\"L2\"/></Sequence>"
			+ "<BlocSound id=\"SndTest\" cue=\"bloc\"/>"
			+ "</Library>";
	
	static ResourcesLibrary s_lib;
	
	@BeforeClass
	public static void load()
	{
		// boot prepares the game before any library is loaded.
		PlayTestSupport.boot();
		s_lib = new ResourcesLibrary();
		// The bloc sound lands in the static BlocksSoundsManager.BlocSoundsLibrary, which the
		// first test reads.
		s_lib._load(XDocument.Parse(Library));
	}
	
	@Test
	public void actorCopiesKeepMaterialFlagsBoxAndParameters()
	{
		Actor libActor = s_lib.GetLibraryActor("bomb");
		Actor actor = s_lib.InstanciateActor("bomb", null);
		// Each InstanciateActor call gives a new actor, distinct from the library's template and
		// from other copies, and its behaviour is a separate object as well.
		assertNotSame(libActor, actor);
		assertNotSame(actor, s_lib.InstanciateActor("bomb", null));
		
		assertEquals(Actor.eActorMaterial.eActorMaterial_Tnt, actor.Material());
		assertTrue(actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_PassiveIso));
		assertTrue(actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_RenderOverall));
		assertFalse(actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine));
		assertTrue(actor.AlwaysVisible());
		assertEquals("bomb", actor.FriendlyName());
		// bbox 48,40,8,24 gives width 48 and offset Y 24; only those two of its values are checked
		// here.
		assertEquals(48.f, actor.width, 0.f);
		assertEquals(24.f, actor.offset.Y, 0.f);
		assertEquals(0.5f, actor.scale(), 0.f);
		assertEquals("tnt", actor.CurAnim().name);
		
		Behaviour fuse = actor.getBehaviour("fuse");
		assertNotSame(libActor.getBehaviour("fuse"), fuse);
		assertEquals(1.5f, fuse.getFloatParameter("Delay"), 0.f);
		assertEquals(3, fuse.getIntParameter("Power"));
		assertEquals("bloc", fuse.getStringParameter("Snd"));
		
		// An unknown id gives null rather than an exception.
		assertNull(s_lib.InstanciateActor("nothing", null));
		assertEquals("bloc", BlocksSoundsManager.BlocSoundsLibrary.get("SndTest"));
	}
	
	@Test
	public void tabsSequencesAndNewSprites()
	{
		FlxGroup atlas = new FlxGroup();
		s_lib.PopulateLayer(atlas, 0, 10, 96, 0.f, 0.f);
		assertEquals(1, s_lib.GetTabActorNum(0));
		assertEquals("SSSLayerType_Physics", s_lib.Tabs().get(0).LinkedLayer());
		// The group gets copies of the tab's actors, placed at the same x as the tab's own actor.
		Actor item = (Actor) atlas.members.get(0);
		assertNotSame(s_lib.GetTabActor(0, 0), item);
		assertEquals(s_lib.GetTabActor(0, 0).x, item.x, 0.f);
		assertEquals(Actor.eActorMaterial.eActorMaterial_Tnt, item.Material());
		
		assertTrue(s_lib.hasLevelsSequences());
		assertEquals("L1", s_lib.getFirstLevelInSequence("Demo"));
		// L2 follows L1 in Demo, while the same lookup with true as its last argument gives null.
		assertEquals("L2", s_lib.getLevelNextToLevel("L1", "Demo", false));
		assertNull(s_lib.getLevelNextToLevel("L1", "Demo", true));
		assertFalse(s_lib.hasLevelsSequence("Other"));
		
		// Two sprites come from the same id. Playing wood on one and updating by 0.3 s at 4 fps
		// gives 0.3 * 4 = 1.2, one whole frame, so it moves from 12 to 13. The other sprite stays
		// on frame 0.
		FlxSprite wood = s_lib.InstanciateSprite("blocs");
		FlxSprite other = s_lib.InstanciateSprite("blocs");
		wood.play("wood");
		FlxG.elapsed = 0.3f;
		wood.update();
		assertEquals(13, wood.frame());
		assertEquals(0, other.frame());
	}
	
	/** The shipped library has every sprite the first commit's screens and managers ask for. */
	@Test
	public void shippedLibraryHasTheSpritesTheGameNames()
	{
		ResourcesLibrary lib = ResourcesLibrary.Instance();
		for (String id : new String[]{ "menubar", "menu_chapter", "menu_arrows", "look_arrow", "buttons_plalette",
				"BTMs_3", "bialog_bubble", "portraits", "allblocks" })
			assertTrue(id, lib.m_sprites.containsKey(id));
		// For each material's friendly name, the allblocks actor must have an animation of that
		// name.
		for (String material : Actor.FriendlyMaterialNames)
		{
			FlxSprite block = lib.InstanciateActor("allblocks", null);
			block.play(material);
			assertEquals(material, block.CurAnim().name);
		}
	}
}
