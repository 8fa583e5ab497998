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
	
	public static XDocument Instance()
	{
		if(Instance == null)
			Instance = new XDocument();
		return Instance;
	}
	
	/// a new builder per call, so that documents may be read from several threads
	protected static DocumentBuilder _newBuilder() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
	
	/// null for a null stream or a document that does not parse
	public Document loadDocument(InputStream stream)
	{
		if(stream == null)
			return null;
		try 
		{
			return _newBuilder().parse(stream);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads a file. A path that starts with '/' and does not exist as an absolute file is read
	 * relative to the working directory. Null when the file is missing or does not parse.
	 */
	public Document loadDocument(String path)
	{
		if(path == null)
			return null;
		File file = new File(path);
		if(path.startsWith("/") && !file.exists())
			file = new File(path.substring(1));
		if(!file.isFile())
			return null;
		try 
		{
			return _newBuilder().parse(file);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public Document createEmptyDocument()
	{
		try 
		{
			return _newBuilder().newDocument();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/// the document as XML text (UTF-8 declaration); null on failure
	public String getStringContentFromDoc(Document document)
	{
		try 
		{
			document.setXmlStandalone(true);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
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
		if(xml == null)
			return null;
		try 
		{
			return _newBuilder().parse(new InputSource(new StringReader(xml)));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
}
