package Microsoft.Xna.Framework.Content;

import Microsoft.Xna.Framework.Audio.SoundEffect;
import Microsoft.Xna.Framework.Graphics.Effect;
import Microsoft.Xna.Framework.Graphics.GraphicsDevice;
import Microsoft.Xna.Framework.Graphics.SpriteFont;
import Microsoft.Xna.Framework.Graphics.Texture2D;

import SSS.API.GameAPIManager;
import SSS.bigfile.BigFile;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;
import org.newdawn.slick.util.ResourceLoader;
import org.w3c.dom.Document;

import precompiler.MACRO;

/**
 * Static RootDirectory is shared by every ContentManager, so setting it through any instance
 * changes the path used by all of them.
 */
public class ContentManager 
{
	/// the root content directory
	protected static String RootDirectory = "Content";
	
	/// returns the root content directory
	public static String RootDirectory()
	{
		return RootDirectory;
	}
	
	/// sets the root content directory
	public void RootDirectory(String value)
	{
		RootDirectory = value;
	}
	
	/// if true then only the head of the texture will be downloaded
	boolean m_textureDeferredLoading = false;
	
	/// asset designed by the AssetName of the deferred textures to be downloaded
	Stack<String> m_deferredTextureAssetList = new Stack<String>();
	
	/// if used then this plugin is used instead of the RootDirectory system
	BigFile m_bigFile = null;
	
	/// texture load optimization
	HashMap<String, Texture2D> m_textures = new HashMap<String, Texture2D>(20);
	
	/// the graphic device reference
	GraphicsDevice m_graphicDevice = null;
	
	/// constructor
	public ContentManager(GraphicsDevice gd)
	{
		m_graphicDevice = gd;
		
		// If the big file fails to load, USE_BF is switched off globally and later loads fall back
		// to ResourceLoader paths under RootDirectory.
		if(MACRO.USE_BF)
		{
			m_bigFile = new BigFile("", MACRO.BF_NAME);
			
			try {
				m_bigFile.load();
			} catch (Exception e) {
				e.printStackTrace();
				MACRO.USE_BF = false;
				m_bigFile = null;
			}
		}
	}
	
	/// load a spritefont file
	/// for now this was hardcoded here to handle both cases BF or normal
	public SpriteFont LoadSpriteFont(String assetName)
	{
		String filename = RootDirectory + "/" + assetName + ".ttf";
		
		if(MACRO.USE_BF)
		{
			ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);

			SpriteFont res = new SpriteFont(filename, bis);
			
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return res;
		}		
		else
			return new SpriteFont(filename, null);
	}
	
	/// load an audio file (streaming or not)
	/// for now this was hardcoded here to handle both cases BF or normal
	public org.newdawn.slick.openal.Audio LoadAudio(String filename, boolean streamed)
	{
		org.newdawn.slick.openal.Audio ogg = null;

		try 
		{
			if(streamed)
			{
				// streamed audio does not go through the BF system
				ogg = AudioLoader.getStreamingAudio("OGG", ResourceLoader.getResource(filename));
			} 
			else 
			{
				if(MACRO.USE_BF)
				{
					ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
					ogg = AudioLoader.getAudio("OGG", bis);
				}
				else
				{
					ogg = AudioLoader.getAudio("OGG", ResourceLoader.getResourceAsStream(filename));
				}
			}
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		return ogg;
	}
	
	/// set the currently used texture loading as deferred mode
	/// (only the header information is loaded)
	public void DeferredTextureLoadingActivate()
	{
		m_textureDeferredLoading = true;
	}
	
	/// process the deferred texture loading system
	/// returns true if all textures have been entirely loaded 
	public boolean DeferredLoadingDone()
	{
		// Each call loads at most one pending texture, so callers must keep calling until this
		// returns true.
		if(m_textureDeferredLoading)
		{
			if(m_deferredTextureAssetList.size() > 0)
			{
				// The stack pops in reverse request order; the Texture2D was already cached with
				// its size, so only its data is filled here.
				String assetName = m_deferredTextureAssetList.pop();
				Texture2D tex2d = m_textures.get(assetName);
				
				Texture texture = null;
				
				try 
				{
					if(MACRO.USE_BF)
					{
						ByteArrayInputStream bis = m_bigFile.getResourceStream(RootDirectory + "/" + assetName + ".png");

						texture = TextureLoader.getTexture("PNG", bis);
						bis.close();
					}
					else
					{
						texture = TextureLoader.getTexture("PNG", ResourceLoader.getResourceAsStream(RootDirectory + "/" + assetName + ".png"));
					}
				
					// If loading throws, the asset is still popped and its Texture2D keeps no
					// texture data, so bind() or id() on it would fail.
					tex2d.setData(texture, assetName);

				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
					
			// Clearing the flag here means later LoadTexture2D calls load fully again until
			// DeferredTextureLoadingActivate is called.
			if(m_deferredTextureAssetList.size() == 0)
			{
				m_textureDeferredLoading = false;
				return true;
			}
			else
				return false;
		}
		
		return true;
	}
	
	// load a texture in the content directory
	// only 'png' loading is handled
	public Texture2D LoadTexture2D(String assetName)
	{
		Texture2D tex2d = null;

		// Cached textures are shared by asset name; each call, cached or new, raises the reference
		// count once.
		if(m_textures.containsKey(assetName))
		{
			tex2d = m_textures.get(assetName);
		}
		else
		{
			try 
			{
				String filename = ContentManager.RootDirectory + "/" + assetName + ".png";
				
				int width = 0, height = 0;
				Texture texture = null;
				
				// In deferred mode only the PNG header is read for width and height, and the asset
				// is queued for DeferredLoadingDone.
				if(m_textureDeferredLoading)
				{
					// in deferred loading mode we only need the texture size ...
					ImageInputStream in = null;
					
					if(MACRO.USE_BF)
					{
						ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
						in = ImageIO.createImageInputStream(bis);
						// The byte stream is closed before the image stream is read; this relies
						// on a closed ByteArrayInputStream still being readable.
						bis.close();
					}
					else
					{
						in = ImageIO.createImageInputStream(ResourceLoader.getResourceAsStream(filename));
					}
								
					try 
					{
						final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
						
						// If no image reader matches, width and height stay 0 and the texture is
						// still cached and queued.
						if (readers.hasNext()) 
						{
							ImageReader reader = readers.next();
							
							try 
							{
								reader.setInput(in);
								
								width = reader.getWidth(0);
								height = reader.getHeight(0);
							} 
							finally 
							{
								reader.dispose();
							}
						}
					} 
					finally 
					{
						if (in != null) in.close();
					}
				}
				else
				{
					if(MACRO.USE_BF)
					{
						ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
						texture = TextureLoader.getTexture("PNG", bis);
						bis.close();
					}
					else
					{
						texture = TextureLoader.getTexture("PNG", ResourceLoader.getResourceAsStream(filename));
					}
					width = texture.getImageWidth();
					height = texture.getImageHeight();
				}

				tex2d = new Texture2D(m_graphicDevice, width, height);
				
				if(texture != null)
				{
					tex2d.setData(texture, assetName);
				}
				else
				{
					m_deferredTextureAssetList.push(assetName);
				}

				// Only successful loads are cached; after an IO failure tex2d stays null and a
				// later call retries the file.
				m_textures.put(assetName, tex2d);
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		// the texture is null when loading failed
		if(tex2d != null)
			tex2d.increaseRefCount();
		
		return tex2d;
	}

	/// effects are not supported; always returns null
	public Effect LoadEffect(String assetName)
	{
		return null;
	}	
	
	/// sound effects are not supported; always returns null
	public SoundEffect LoadSoundEffect(String assetName)
	{
		return null;
	}
	
	/// load a Document from a file in the content directory 
	public Document LoadXDocument(String assetName, boolean addExtension)
	{
		String asset = ContentManager.RootDirectory + "/" + assetName;
		if(addExtension) asset += ".xml";

		// Only the big-file path catches errors and returns null; the other path passes the stream
		// straight to XDocument.
		if(MACRO.USE_BF)
		{
			try 
			{
				ByteArrayInputStream bis = m_bigFile.getResourceStream(asset);
				
				Document res = XDocument.Instance().loadDocument(bis);
				
				bis.close();
				
				return res;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
		{
			return XDocument.Instance().loadDocument(ResourceLoader.getResourceAsStream(asset));
		}
	}
	
	public Document LoadXDocument(String assetName)
	{
		return LoadXDocument(assetName, true);
	}
		
	/// this special function can load document from anywhere in the file system
	/// (BF is not used here)
	public Document LoadXDocumentOutOfContent(String assetName)
	{
		final String filename = assetName + ".xml";
		return ResourceLoader.resourceExists(filename) ? XDocument.Instance().loadDocument(ResourceLoader.getResourceAsStream(filename)) : null;
	}
	
	/// this special function can write document from anywhere in the file system
	public void WriteXDocumentOutOfContent(String assetName, Document document, boolean _cloudBackup)
	{
		final OutputStream os = _createOutputStream(assetName + ".xml");

		if(os != null)
		{
			final String content = XDocument.Instance().getStringContentFromDoc(document);
				
			if(content != null && content.length() > 0)
			{
				try 
				{
					os.write(content.getBytes());
					os.close();

					if(_cloudBackup)
					{
						// The cloud copy uses only the part after the last '/', e.g. "save/slot1"
						// becomes "slot1.xml"; with no '/' the whole name is kept.
						final String filenameCloud = assetName.substring(assetName.lastIndexOf('/') + 1, assetName.length()) + ".xml";
						GameAPIManager.GameAPI().CloudFileWrite(filenameCloud, content.getBytes());
					}
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
	}

	/// opens a file for writing, creating its folder; null when it cannot be opened
	protected static OutputStream _createOutputStream(String filename)
	{
		try 
		{
			java.io.File file = new java.io.File(filename);
			if(file.getParentFile() != null) file.getParentFile().mkdirs();
			return new java.io.FileOutputStream(file);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	public void WriteXDocumentOutOfContent(String assetName, Document document)
	{
		WriteXDocumentOutOfContent(assetName, document, false);
	}
	
	public Document CreateXDocument(String _xmlContent)
	{
		return XDocument.Parse(_xmlContent);
	}
}
