package SSS.Events;

/// a callback with its sender and an optional argument
public interface CallbackSimple 
{
	/**
	 * args may be null when the sender has nothing to pass.
	 */
	void onCallback(Object sender, Object args);
}
