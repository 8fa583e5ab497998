/*
 * A mutable 2D float vector; Zero and One hand out clones of the shared constants. Instance
 * methods either change the vector in place (selMultiply) or return a new one (multiply). The
 * static methods write into a caller-supplied res, and res may be a or b, because each component
 * is read before it is written.
 */
package Microsoft.Xna.Framework;

public class Vector2 implements Cloneable
{
	public static final Vector2 _Zero = new Vector2(0.0f, 0.0f);
	public static final Vector2 _One = new Vector2(1.0f, 1.0f);
	
	public static final Vector2 Zero() { return _Zero.clone(); }
	public static final Vector2 One() { return _One.clone(); }
		
	public float X;
	public float Y;
	
	public Vector2() { X = 0.0f; Y = 0.0f; }
	public Vector2(float xy) { X = xy; Y = xy; }
	public Vector2(float x, float y) { X = x; Y = y; }
	
	public void selMultiply(float factor) {	X = X * factor; Y = Y * factor; }
	public Vector2 multiply(float factor) {	return new Vector2(X * factor, Y * factor); }
	
	public static void add(Vector2 a, Vector2 b, Vector2 res) {	res.X = a.X + b.X; res.Y = a.Y + b.Y; }
	public static void multiply(Vector2 a, Vector2 b, Vector2 res) { res.X = a.X * b.X; res.Y = a.Y * b.Y; }
	public static void multiply(Vector2 a, float b, Vector2 res) { res.X = a.X * b; res.Y = a.Y * b; }
	
	@Override
	public Vector2 clone() 
	{
		try{ return (Vector2) super.clone(); }
		catch (CloneNotSupportedException e) { e.printStackTrace(); return null; }
	}
	
	public void copy(Vector2 toCopy) { X = toCopy.X; Y = toCopy.Y; }
}
