package SSS;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import java.util.HashMap;
import java.util.Map;

import org.caltavik.event.FlxSpriteCollisionEvent;

/**
 * Component attached to an Actor: an id, the material it was built for, typed parameters (library
 * defaults, overridden per placed actor by the level file) and lifecycle and message hooks that do
 * nothing by default. Ids without a class of their own (see BehaviourManager) get this plain
 * behaviour, which only carries its parameters.
 */
public class Behaviour {
	protected String m_id;
	protected Actor m_owner;
	protected Actor.eActorMaterial m_material;

	/**
	 * Each map stays null until a parameter of its type is added, as callers expect for
	 * behaviours without parameters of that type.
	 */
	protected HashMap<String, BehaviourParameter<Integer>> m_intParams = null;
	protected HashMap<String, BehaviourParameter<Float>> m_floatParams = null;
	protected HashMap<String, BehaviourParameter<String>> m_stringParams = null;
	/**
	 * Set when a level file (or an editor copy) changed a parameter of this placed actor.
	 */
	protected boolean m_bParamOverride = false;

	/**
	 * Adds itself to its owner, then lets the subclass set the owner's physics properties (the
	 * owner's defaults were applied before its behaviours were built).
	 */
	public Behaviour(String _id, Actor _owner, Actor.eActorMaterial _material) {
		m_id = _id;
		m_owner = _owner;
		m_material = _material;
		// With a null owner, the behaviour is neither registered nor given owner properties.
		if (m_owner != null) {
			// This is registered before the properties are set, so the owner already lists this
			// behaviour.
			m_owner.addBehaviourObject(this);
			// This runs inside the base constructor, before subclass field initialisers, so an
			// override must not rely on subclass fields.
			initOwnerCaltavikProperties();
		}
	}

	public String Id() {
		return m_id;
	}

	public Actor.eActorMaterial Material() {
		return m_material;
	}

	public Actor Owner() {
		return m_owner;
	}

	// lifecycle
	protected void initOwnerCaltavikProperties() {
	}

	public void init() {
	}

	/**
	 * In edit mode the owner is marked initialised without init() having run, so its behaviours
	 * would get update() with nothing set up: the editor only shows the actor.
	 */
	public void initEdit() {
		if (m_owner != null) {
			m_owner.CanUpdateBehaviour(false);
		}
	}

	public void deinit() {
	}

	public void deinitEdit() {
	}

	public void update() {
	}

	public void render(SpriteBatch spriteBatch) {
	}

	public void checkCollisions() {
	}

	public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId) {
	}

	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender) {
	}

	public void onParamsChanged() {
	}

	public void onLoadParamOverrideDone() {
	}

	// parameters
	public HashMap<String, BehaviourParameter<Integer>> IntParamsDictionary() {
		return m_intParams;
	}

	public HashMap<String, BehaviourParameter<Float>> FloatParamsDictionary() {
		return m_floatParams;
	}

	public HashMap<String, BehaviourParameter<String>> StringParamsDictionary() {
		return m_stringParams;
	}

	public boolean HasParam() {
		// A map that exists but is empty counts as having no parameter.
		return (m_intParams != null && m_intParams.size() > 0) || (m_floatParams != null && m_floatParams.size() > 0)
				|| (m_stringParams != null && m_stringParams.size() > 0);
	}

	public boolean HasParamOverride() {
		return m_bParamOverride;
	}

	/**
	 * Declares a parameter with its default value; _type is "int", "float" or "string" (any other
	 * type is kept as a string).
	 */
	public void addParameter(String _id, String _type, String _value, boolean _editable) {
		_setParameter(_id, _type, _value, _editable);
	}

	/**
	 * A value read from a level file for this placed actor; an unknown id is added as editable.
	 */
	public void overrideParameter(String _id, String _type, String _value) {
		// A declared parameter keeps its editable flag; only its value changes.
		_setParameter(_id, _type, _value, _isEditable(_id, _type));
		// This is set even when the new value equals the default.
		m_bParamOverride = true;
	}

	protected boolean _isEditable(String _id, String _type) {
		// Any type other than int or float looks in the string map, as _setParameter stores it.
		HashMap<String, ? extends BehaviourParameter<?>> params = _type.equals("int") ? m_intParams
				: _type.equals("float") ? m_floatParams : m_stringParams;
		BehaviourParameter<?> param = params != null ? params.get(_id) : null;
		return param == null || param.isEditable();
	}

	protected void _setParameter(String _id, String _type, String _value, boolean _editable) {
		// Types are compared case-sensitively: "Int" falls through to the string map.
		if (_type.equals("int")) {
			if (m_intParams == null) {
				m_intParams = new HashMap<String, BehaviourParameter<Integer>>();
			}
			// Spaces around the number are allowed; "4.0" or any non-number throws
			// NumberFormatException.
			m_intParams.put(_id, new BehaviourParameter<Integer>(Integer.parseInt(_value.trim()), _editable));
		} else if (_type.equals("float")) {
			if (m_floatParams == null) {
				m_floatParams = new HashMap<String, BehaviourParameter<Float>>();
			}
			// Forms like "2", " 2.5 " or "1e3" are accepted; other text throws
			// NumberFormatException.
			m_floatParams.put(_id, new BehaviourParameter<Float>(Float.parseFloat(_value.trim()), _editable));
		} else {
			if (m_stringParams == null) {
				m_stringParams = new HashMap<String, BehaviourParameter<String>>();
			}
			// Strings keep their spaces, unlike numbers. The same id replaces both the value and
			// the editable flag.
			m_stringParams.put(_id, new BehaviourParameter<String>(_value, _editable));
		}
	}

	/**
	 * Missing parameters read as 0, 0.0 and "".
	 */
	public int getIntParameter(String _id) {
		BehaviourParameter<Integer> param = m_intParams != null ? m_intParams.get(_id) : null;
		// The declared value is returned as is, whether or not it is editable.
		return param != null ? param.getValue() : 0;
	}

	public float getFloatParameter(String _id) {
		BehaviourParameter<Float> param = m_floatParams != null ? m_floatParams.get(_id) : null;
		return param != null ? param.getValue() : 0.0f;
	}

	public String getStringParameter(String _id) {
		BehaviourParameter<String> param = m_stringParams != null ? m_stringParams.get(_id) : null;
		return param != null ? param.getValue() : "";
	}

	/**
	 * Deep copy of the three maps; the override mark is copied only when _bCopyOverride (library
	 * copies and edited levels), since a played actor starts from the copied values anyway.
	 */
	public void copyParameters(Behaviour _source, boolean _bCopyOverride) {
		// These replace all of this behaviour's parameters; a null map in the source stays null
		// here.
		m_intParams = _copyMap(_source.m_intParams);
		m_floatParams = _copyMap(_source.m_floatParams);
		m_stringParams = _copyMap(_source.m_stringParams);
		if (_bCopyOverride) {
			m_bParamOverride = _source.m_bParamOverride;
		}
	}

	protected static <T> HashMap<String, BehaviourParameter<T>> _copyMap(HashMap<String, BehaviourParameter<T>> _source) {
		if (_source == null) {
			return null;
		}
		// The map is new and sized to the source's, so adding or removing ids here leaves the
		// source alone.
		HashMap<String, BehaviourParameter<T>> res = new HashMap<String, BehaviourParameter<T>>(_source.size());
		for (Map.Entry<String, BehaviourParameter<T>> entry : _source.entrySet()) {
			res.put(entry.getKey(), entry.getValue().copy());
		}
		return res;
	}
}
