package SSS.Util;

/**
 * Asserts that report a failed condition on stderr (with the caller's place) and let the game go
 * on: callers such as Level.load rely on continuing after a failed assert.
 */
public class Debug 
{
	public static void Assert(boolean _condition)
	{
		Assert(_condition, "");
	}
	
	public static void Assert(boolean _condition, String _message)
	{
		if (!_condition)
		{
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			// [0] getStackTrace, [1] this method, then possibly Assert(boolean), then the caller
			int callerIndex = 2;
			// The bound stops at the last frame, so the index stays inside the stack even if every
			// frame belongs to Debug.
			while (callerIndex < stack.length - 1 && stack[callerIndex].getClassName().equals(Debug.class.getName()))
				callerIndex++;
			String where = callerIndex < stack.length ? stack[callerIndex].toString() : "?";
			// A null or empty message prints only the place.
			System.err.println("Assertion failed at " + where + (_message != null && _message.length() > 0 ? ": " + _message : ""));
		}
	}
}
