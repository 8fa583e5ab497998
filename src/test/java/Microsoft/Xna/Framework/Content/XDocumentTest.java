/*
 * Checks that XDocument returns null instead of throwing for each failing input tried here, reads
 * a leading-slash path that is not an absolute file from the working directory, and writes text
 * that parses back with attributes and non-ASCII content kept.
 */
package Microsoft.Xna.Framework.Content;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.w3c.dom.Document;

public class XDocumentTest
{
	@Test public void failuresGiveNull()
	{
		XDocument xd = XDocument.Instance();
		assertNull(xd.loadDocument((InputStream)null));
		// The end tag does not match the open b element, so parsing fails.
		assertNull(xd.loadDocument(new ByteArrayInputStream("<a><b></a>".getBytes())));
		assertNull(xd.loadDocument("no/such/file.xml"));
		assertNull(XDocument.Parse("not xml"));
		assertNull(XDocument.Parse(null));
	}

	@Test public void leadingSlashFallsBackToTheWorkingDirectory()
	{
		// "/pom.xml" is not an absolute file, so it is read as ./pom.xml
		Document doc = XDocument.Instance().loadDocument("/pom.xml");
		assertNotNull(doc);
		assertEquals("project", doc.getDocumentElement().getNodeName());
	}

	@Test public void writtenTextParsesBack()
	{
		String text = XDocument.Instance().getStringContentFromDoc(XDocument.Parse("<Save><Slot id=\"2\">é</Slot></Save>"));
		Document doc = XDocument.Parse(text);
		// Slot is the first child because the source has no whitespace between the tags.
		assertEquals("2", doc.getDocumentElement().getFirstChild().getAttributes().getNamedItem("id").getNodeValue());
		assertEquals("é", doc.getDocumentElement().getTextContent());
	}
}
