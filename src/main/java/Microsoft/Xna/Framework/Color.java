/*
 * Holds an RGBA colour as four public int channels on a 0–255 scale, which callers read and write
 * directly. The named colours are shared static instances, and each getter returns a clone, so a
 * caller can change what it gets without altering the shared constant. The float constructors and
 * change scale a 0–1 value by 255 and truncate toward zero.
 */
package Microsoft.Xna.Framework;

public class Color implements Cloneable
{
	/**
	 * Shared instances; when the result will be modified, go through the getters below, which
	 * return copies.
	 */
	public static final Color _Black = new Color(0, 0, 0, 255);
	public static final Color _White = new Color(255, 255, 255, 255);
	public static final Color _Gray = new Color(128, 128, 128, 255);
	public static final Color _YellowLight = new Color(255, 255, 250, 255);
	public static final Color _Yellow = new Color(255, 255, 0, 255);
	public static final Color _Blue = new Color(0, 0, 255, 255);
	public static final Color _Beige = new Color(245, 245, 220, 255);
	public static final Color _LightPink = new Color(255, 182, 193, 255);
	public static final Color _Red = new Color(255, 0, 0, 255);
	public static final Color _DarkGray = new Color(169, 169, 169, 255);
	public static final Color _Green = new Color(0, 128, 0, 255);
	public static final Color _BlueViolet = new Color(138, 43, 226, 255);
	public static final Color _Pink = new Color(255, 192, 203, 255);
	public static final Color _DarkGreen = new Color(0, 100, 0, 255);
	public static final Color _DarkRed = new Color(139, 0, 0, 255);
	public static final Color _RoyalBlue = new Color(65, 105, 225, 255);
	public static final Color _YellowSub = new Color(0xff, 0xcc, 0x00, 0xff);
	
	
	//Getteurs
	public static final Color YellowLight() { return _YellowLight.clone(); }
	public static final Color YellowSub() { return _YellowSub.clone(); }
		
	public static final Color Black() { return _Black.clone(); }
	public static final Color White() { return _White.clone(); }
	public static final Color Gray() { return _Gray.clone(); }
	public static final Color Yellow() { return _Yellow.clone(); }
	public static final Color Blue() { return _Blue.clone(); }
	public static final Color Beige() { return _Beige.clone(); }
	public static final Color LightPink() { return _LightPink.clone(); }
	public static final Color Red() { return _Red.clone(); }
	public static final Color DarkGray() { return _DarkGray.clone(); }
	public static final Color Green() { return _Green.clone(); }
	public static final Color BlueViolet() { return _BlueViolet.clone(); }
	public static final Color Pink() { return _Pink.clone(); }
	public static final Color DarkGreen() { return _DarkGreen.clone(); }
	public static final Color DarkRed() { return _DarkRed.clone(); }
	public static final Color RoyalBlue() { return _RoyalBlue.clone();  }
	
	//Class membre
	public int R;
	public int G;
	public int B;
	public int A;
	
	
	//Constructeur
	public Color(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}
	
	/**
	 * Opaque colour: alpha is fixed at 255, and the channel values are stored as given, without
	 * clamping.
	 */
	public Color(int r, int g, int b)
	{
		R = r;
		G = g;
		B = b;
		A = 255;
	}
	
	/**
	 * Each channel is multiplied by 255 and cast, so 0.5f gives (int)127.5 = 127 and 1.0f gives
	 * 255; values outside 0–1 are not clamped.
	 */
	public Color(float r, float g, float b)
	{
		R = (int)(r * 255.0f);
		G = (int)(g * 255.0f);
		B = (int)(b * 255.0f);
		A = 255;
	}
	
	public Color(float r, float g, float b, float a)
	{
		R = (int)(r * 255.0f);
		G = (int)(g * 255.0f);
		B = (int)(b * 255.0f);
		A = (int)(a * 255.0f);
	}
	
	
	//Fonction normale
	public void change(float r, float g, float b) { R = (int)(r * 255.0f); G = (int)(g * 255.0f); B = (int)(b * 255.0f); }
	/**
	 * change above leaves A untouched, whereas copy takes all four channels from other.
	 */
	public void copy(Color other) { R = other.R; G = other.G; B = other.B; A = other.A; }
	
	@Override
	public Color clone() 
	{
		// The inherited clone copies the four int fields, which is a complete copy because the
		// class holds no references; the catch is not reached, since the class implements
		// Cloneable.
		try{ return (Color) super.clone(); }
		catch (CloneNotSupportedException e) { e.printStackTrace(); return null; }
	}
	
	//Comparaison
	public boolean isSameColor(Color _other)
	{ if(R == _other.R && G == _other.G && B == _other.B && A == _other.A) {return true;} return false; }
}
