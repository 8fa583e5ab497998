package SSS.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class IconLoader 
{
	/**
	 * Reads an image file into the RGBA buffer form of Display.setIcon (one buffer). An
	 * unreadable file gives an empty array, so the window keeps its default icon.
	 */
	public static ByteBuffer[] LoadIcon(String path)
	{
		try
		{
			BufferedImage image = ImageIO.read(new File(path));
			if(image == null)
				return new ByteBuffer[0];
			
			int width = image.getWidth();
			int height = image.getHeight();
			// 4 bytes per pixel: a 32x32 image takes 4096 bytes.
			ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
			for(int y = 0; y < height; y++)
			{
				for(int x = 0; x < width; x++)
				{
					int argb = image.getRGB(x, y);
					// getRGB gives ARGB and the bytes are written R, G, B, A: 0x80FF0000 becomes
					// FF 00 00 80.
					buffer.put((byte)(argb >> 16));
					buffer.put((byte)(argb >> 8));
					buffer.put((byte)argb);
					buffer.put((byte)(argb >> 24));
				}
			}
			// Sets the limit to the bytes written and the position to 0, so the reader sees the
			// whole image.
			buffer.flip();
			return new ByteBuffer[] { buffer };
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new ByteBuffer[0];
		}
	}
}
