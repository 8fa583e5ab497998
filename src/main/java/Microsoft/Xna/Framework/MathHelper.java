package Microsoft.Xna.Framework;

public class MathHelper 
{
	public static float Clamp(float value, float min, float max)
	{
		// If min exceeds max, values below min give min and all others give max.
		return value < min ? min : (value > max ? max : value);
	}
	
	/**
	 * The amount is not clamped: beyond 1 the result goes past value2.
	 */
	public static float Lerp(float value1, float value2, float amount)
	{
		return value1 + (value2 - value1) * amount;
	}
}
