package SSS;

/**
 * One behaviour parameter: its value and whether the level editor may change it (only editable
 * parameters are written as overrides in a level file).
 */
public class BehaviourParameter<T> {
	protected T m_value;
	protected boolean m_bEditable;

	/**
	 * _editable decides whether a level file may override this parameter. The value is stored as
	 * given, null included.
	 */
	public BehaviourParameter(T _value, boolean _editable) {
		m_value = _value;
		m_bEditable = _editable;
	}

	public T getValue() {
		return m_value;
	}

	public boolean isEditable() {
		return m_bEditable;
	}

	/**
	 * The values are immutable boxes (Integer, Float, String), so sharing them is a deep copy.
	 */
	public BehaviourParameter<T> copy() {
		return new BehaviourParameter<T>(m_value, m_bEditable);
	}
}
