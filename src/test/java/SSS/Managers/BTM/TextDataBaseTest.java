/*
 * Checks text lookup in TextDataBase. An unsupported language id falls back to "en". A text is
 * taken in the current language, else from its "univ" entry, else in English, and getTextSafe
 * gives null for an unknown id. Texts marked buttonDef="1" have their {btn:...} and {key:...}
 * placeholders replaced, while an unknown button stays as written. A text marked buttonDef="0"
 * keeps its placeholders untouched.
 */
package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Util.InputManager;

import org.junit.Test;

public class TextDataBaseTest
{
	static final String Texts = "<Root><Texts>"
			+ "<Text id=\"BOTH\"><en value=\"Hello\"/><fr value=\"Bonjour\"/></Text>"
			+ "<Text id=\"UNIV\"><en value=\"english\"/><univ value=\"version [v]\"/></Text>"
			+ "<Text id=\"EN\"><de value=\"Hallo\"/><en value=\"Only english\"/></Text>"
			+ "<Text id=\"KEYS\" buttonDef=\"1\"><en value=\"Press {btn:A} or {key:Escape}, not {btn:Nothing}\"/></Text>"
			+ "<Text id=\"PLAIN\" buttonDef=\"0\"><en value=\"{btn:A}\"/></Text>"
			+ "</Texts></Root>";
	
	@Test
	public void languageThenUniversalThenEnglishAndButtonPlaceholders()
	{
		TextDataBase tdb = new TextDataBase();
		tdb.LangageId("it_IT", false);
		assertEquals("en", tdb.LangageId());
		tdb.LangageId("fr", false);
		assertEquals("fr", tdb.LangageId());
		
		// The current language id is passed in when populating, so the language is set first.
		tdb._populateDatabase(XDocument.Parse(Texts), tdb.LangageId());
		assertEquals("Bonjour", tdb.getText("BOTH"));
		assertEquals("version [v]", tdb.getText("UNIV"));
		assertEquals("Only english", tdb.getText("EN"));
		assertNull(tdb.getTextSafe("MISSING"));
		
		assertEquals("Press " + InputManager.GetFriendlyButtonName(Buttons.A, true) + " or [Esc], not {btn:Nothing}",
				tdb.getText("KEYS"));
		assertEquals("{btn:A}", tdb.getText("PLAIN"));
	}
}
