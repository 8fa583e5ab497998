package Microsoft.Xna.Framework.Content;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DOM helper: reads, creates and writes XML documents. No method throws; a failure gives null.
 */
public class XDocument 
{
	private static XDocument Instance = null;
	
	/**
	 * Created on the first call and then shared by every caller.
	 */
	public static XDocument Instance()
	{
		if(Instance == null)
			Instance = new XDocument();
		return Instance;
	}
	
	/// what is done with a builder: a new builder per call, so that documents may be read from several threads
	protected interface BuilderCall
	{
		Document call(DocumentBuilder builder) throws Exception;
	}
	
	/// the document the call gives, or null when it fails
	protected static Document _build(BuilderCall call)
	{
		try 
		{
			return call.call(DocumentBuilderFactory.newInstance().newDocumentBuilder());
		} 
		catch (Exception e) 
		{
			// The failure is printed to standard error and goes no further; callers only see null.
			e.printStackTrace();
			return null;
		}
	}
	
	/// null for a null stream or a document that does not parse
	public Document loadDocument(InputStream stream)
	{
		return stream == null ? null : _build(builder -> builder.parse(stream));
	}
	
	/**
	 * Reads a file. A path that starts with '/' and does not exist as an absolute file is read
	 * relative to the working directory. Null when the file is missing or does not parse.
	 */
	public Document loadDocument(String path)
	{
		File absolute = new File(path);
		// A missing "/config/KeyMapping.xml" is read as "config/KeyMapping.xml" under the working
		// directory.
		File file = path.startsWith("/") && !absolute.exists() ? new File(path.substring(1)) : absolute;
		// A directory or a missing file gives null without a printed stack trace.
		return file.isFile() ? _build(builder -> builder.parse(file)) : null;
	}
	
	public Document createEmptyDocument()
	{
		return _build(DocumentBuilder::newDocument);
	}
	
	/// the document as XML text (UTF-8 declaration); null on failure
	public String getStringContentFromDoc(Document document)
	{
		try 
		{
			// This marks the caller's own document, and the mark stays on it after the call.
			document.setXmlStandalone(true);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// This names UTF-8 in the declaration; the returned String itself is plain Java text.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/// null for null or text that does not parse
	public static Document Parse(String xml)
	{
		return xml == null ? null : _build(builder -> builder.parse(new InputSource(new StringReader(xml))));
	}
}
