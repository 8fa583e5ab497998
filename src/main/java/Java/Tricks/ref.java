package Java.Tricks;

/// a value passed by reference: the callee may replace it
public class ref<T> 
{
	/**
	 * The callee may replace this value; the caller reads it back through get().
	 */
	protected T m_value;
	
	public ref(T value) { m_value = value; }
	
	public T get() { return m_value; }
	public void set(T value) { m_value = value; }
}
