/*
 * Tests how GamePadMapper turns an XNA button into a gamepad item. The mapper is built from a
 * key-mapping XML and takes the default set whose os attribute matches the running system. A named
 * controller's custom set overrides single entries, and changeMapping edits stay on the selected
 * controller. The last test drives GamePadItemState.isDown against a proxy Controller to check
 * buttons, axis halves and POV directions.
 */
package Microsoft.Xna.Framework.Input;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.lwjgl.input.Controller;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.GamePadItemState.GamePadItemType;
import SSS.Util.Utility;

public class GamePadMapperTest
{
	/**
	 * The running OS's name is written into an os attribute, so its default set, and not the Other
	 * one, is the one the mapper should pick.
	 */
	static final String Os = Utility.GetOsType().toString();

	static GamePadMapper mapper(String customs)
	{
		// In the defaults, Other maps A to Button09 and the running OS maps A to Button01 and B to
		// Button02. The custom part is spliced in as given, so each test decides its controllers.
		String xml = "<KeyMapping><DefaultGamepadMappings>"
				+ "<GamepadMappings os=\"Other\"><GamepadMapping id=\"A\" value=\"Button09\"/></GamepadMappings>"
				+ "<GamepadMappings os=\"" + Os + "\"><GamepadMapping id=\"A\" value=\"Button01\"/><GamepadMapping id=\"B\" value=\"Button02\"/></GamepadMappings>"
				+ "</DefaultGamepadMappings><CustomGamepadMappings>" + customs + "</CustomGamepadMappings></KeyMapping>";
		return new GamePadMapper(XDocument.Parse(xml));
	}

	@Test public void defaultsComeFromTheRunningOsAndUnmappedButtonsAreNone()
	{
		GamePadMapper m = mapper("");
		assertEquals(GamePadItemType.Button01, m.getGamePadItemState(Buttons.A).itemType());
		assertEquals(GamePadItemType.None, m.getGamePadItemState(Buttons.BigButton).itemType());
		// A null document still yields a mapper, and its lookup of A gives None.
		assertEquals(GamePadItemType.None, new GamePadMapper(null).getGamePadItemState(Buttons.A).itemType());
	}

	@Test public void customMappingOfTheSelectedPadWinsAndChangesStayWithIt()
	{
		GamePadMapper m = mapper("<GamepadMappings force=\"0\" name=\"Pad X\" os=\"" + Os + "\"><GamepadMapping id=\"A\" value=\"Axis_02_neg\"/></GamepadMappings>"
				+ "<GamepadMappings force=\"0\" name=\"Pad Y\" os=\"Other\"><GamepadMapping id=\"A\" value=\"Button07\"/></GamepadMappings>");
		// Pad X matches both by name and by the running OS, so its A comes from the custom set.
		assertEquals(GamePadItemType.Axis_02_neg, m.getGamePadItemState(Buttons.A, "Pad X").itemType());
		// what the custom entry leaves out (the wizard never writes BigButton) keeps its default
		assertEquals(GamePadItemType.Button02, m.getGamePadItemState(Buttons.B, "Pad X").itemType());
		// Pad Y's custom set is declared for Other, not the running OS, so its A falls back to the
		// running OS default, Button01.
		assertEquals(GamePadItemType.Button01, m.getGamePadItemState(Buttons.A, "Pad Y").itemType());

		// changeMapping acts on the controller chosen by selectController: Pad X's B becomes
		// PovY_pos, while a pad with no custom set, Pad Z, still gets the default Button02.
		m.selectController("Pad X");
		m.changeMapping(Buttons.B, GamePadItemType.PovY_pos);
		assertEquals(GamePadItemType.PovY_pos, m.getGamePadItemState(Buttons.B, "Pad X").itemType());
		assertEquals(GamePadItemType.Button02, m.getGamePadItemState(Buttons.B, "Pad Z").itemType());
	}

	@Test public void shippedFileMapsEveryButton()
	{
		// Loads the mapping file the game ships and requires a non-None item for every Buttons
		// value.
		GamePadMapper m = new GamePadMapper(XDocument.Instance().loadDocument(GamePadMapper.KeyMappingFile));
		for(Buttons b : Buttons.values())
			assertNotEquals(b.toString(), GamePadItemType.None, m.getGamePadItemState(b).itemType());
	}

	/// a controller with 4 buttons (button 2 pressed), axis 1 at the given value and the POV up
	static Controller pad(float axis1)
	{
		// The dynamic proxy answers six Controller methods; any other call returns null.
		return (Controller)Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] { Controller.class }, (p, method, args) -> {
			switch(method.getName())
			{
				case "getButtonCount": return 4;
				// Controller indices start at zero, so index 2 is the one Button03 reads. Button02
				// (index 1) is up, and Button05 (index 4) lies past the count of 4.
				case "isButtonPressed": return (Integer)args[0] == 2;
				case "getAxisCount": return 2;
				// Only axis index 1 carries the value, which makes it Axis_02; Axis_05 asks for
				// index 4, beyond the count of 2.
				case "getAxisValue": return (Integer)args[0] == 1 ? axis1 : 0f;
				case "getPovX": return 0f;
				// POV Y at -1 makes PovY_neg down, and POV X at 0 leaves PovX_pos up.
				case "getPovY": return -1f;
				default: return null;
			}
		});
	}

	@Test public void itemsReadButtonsAxesPastHalfAndPov()
	{
		assertTrue(new GamePadItemState(GamePadItemType.Button03).isDown(pad(0)));
		assertFalse(new GamePadItemState(GamePadItemType.Button02).isDown(pad(0)));
		assertFalse(new GamePadItemState(GamePadItemType.Button05).isDown(pad(0)));
		// An axis half counts as down only in its own sign and far enough out: -0.6 presses
		// Axis_02_neg, -0.4 does not, and -0.6 leaves Axis_02_pos up.
		assertTrue(new GamePadItemState(GamePadItemType.Axis_02_neg).isDown(pad(-0.6f)));
		assertFalse(new GamePadItemState(GamePadItemType.Axis_02_neg).isDown(pad(-0.4f)));
		assertFalse(new GamePadItemState(GamePadItemType.Axis_02_pos).isDown(pad(-0.6f)));
		// Even a full 1 on an axis the pad lacks reads as up.
		assertFalse(new GamePadItemState(GamePadItemType.Axis_05_pos).isDown(pad(1f)));
		assertTrue(new GamePadItemState(GamePadItemType.PovY_neg).isDown(pad(0)));
		assertFalse(new GamePadItemState(GamePadItemType.PovX_pos).isDown(pad(0)));
		assertFalse(new GamePadItemState(GamePadItemType.None).isDown(pad(0)));
	}
}
