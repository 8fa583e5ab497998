package Microsoft.Xna.Framework;

public class Vector4 
{
	/**
	 * A new vector on each call, so that callers may change it.
	 */
	public static Vector4 Zero() { return new Vector4(0.0f, 0.0f, 0.0f, 0.0f); }
	
	public float X;
	public float Y;
	public float Z;
	public float W;
	
	public Vector4(float x, float y, float z, float w) { X = x; Y = y; Z = z; W = w; }
	
	/**
	 * Copies the four fields, so later changes to toCopy do not show here.
	 */
	public void copy(Vector4 toCopy) { X = toCopy.X; Y = toCopy.Y; Z = toCopy.Z; W = toCopy.W; }
}
