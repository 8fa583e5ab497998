package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Managers.BTM.BlocManager;
import SSS.Util.Utility;

import java.util.ArrayList;

/**
 * A door bloc in the physics layer that opens, and stays open, once all its switches are pressed
 * at the same time. A switch is pressed while the player or a (non-ground) bloc lies on it. The
 * door speaks through messages: SwitchActivated / SwitchDeactivated to the switch,
 * SwitchCountIncrease and DoorBlocHide to itself; DoorBlocHide lets the player through.
 */
public class DoorBehaviour extends Behaviour {
	/**
	 * m_switches and m_pressed are parallel lists: index i of m_pressed is the last seen state of
	 * switch i. linkSwitch appends to both, so their sizes stay equal.
	 */
	protected ArrayList<Actor> m_switches = new ArrayList<Actor>(2);
	protected ArrayList<Boolean> m_pressed = new ArrayList<Boolean>(2);
	protected int m_pressedCount = 0;
	protected boolean m_bOpen = false;

	public DoorBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material) {
		super(_id, _owner, _material);
	}

	/**
	 * Registers with the level's switch observer, which exists only in Test and Play (this is
	 * why registration is not done from initEdit).
	 */
	@Override
	public void init() {
		if (m_owner.Level().SwitchObserver() != null) {
			m_owner.Level().addDoor(this);
		}
	}

	public void linkSwitch(Actor _switch) {
		m_switches.add(_switch);
		m_pressed.add(false);
		// Matches the false stored for it, so the first real press counts as a change.
		_switch.play("off");
	}

	public boolean isOpen() {
		return m_bOpen;
	}

	@Override
	public void update() {
		for (int i = 0; i < m_switches.size(); ++i) {
			Actor switchActor = m_switches.get(i);
			boolean bPressed = _isPressed(switchActor);
			// Only a change acts, so each press or release sends its messages once, not every
			// frame.
			if (bPressed != m_pressed.get(i)) {
				m_pressed.set(i, bPressed);
				switchActor.play(bPressed ? "on" : "off");
				switchActor.handleGenericMessage(bPressed ? Actor.eGenericMessage.eGenericMessage_SwitchActivated
						: Actor.eGenericMessage.eGenericMessage_SwitchDeactivated, m_owner);
				if (bPressed) {
					// The rise goes through the owner so that the open check in
					// handleGenericMessage runs. A release only lowers the count and never closes
					// the door; only DoorBlocShow or DoorBaseInit close it.
					m_owner.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_SwitchCountIncrease, switchActor);
				} else {
					m_pressedCount--;
				}
			}
		}
	}

	@Override
	public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender) {
		switch (_message) {
			case eGenericMessage_DoorBaseInit:
				m_bOpen = false;
				m_pressedCount = 0;
				_showBloc(true);
				break;
			case eGenericMessage_SwitchCountIncrease:
				m_pressedCount++;
				// With 2 switches, the count reaches 2 only if the first is still held when the
				// second is pressed. The !m_bOpen test keeps DoorBlocHide from being sent again.
				if (!m_bOpen && m_pressedCount >= m_switches.size()) {
					m_owner.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DoorBlocHide, _sender);
				}
				break;
			case eGenericMessage_DoorBlocHide:
				m_bOpen = true;
				_showBloc(false);
				break;
			case eGenericMessage_DoorBlocShow:
				m_bOpen = false;
				_showBloc(true);
				break;
			default:
				break;
		}
	}

	protected void _showBloc(boolean _bShow) {
		m_owner.visible = _bShow;
		if (_bShow) {
			// A hidden bloc gets NoCollidePhysic so the player passes through it; showing the bloc
			// makes it solid again.
			m_owner.removeFlag(Actor.eSpecialFlag.eSpecialFlag_NoCollidePhysic);
		} else {
			m_owner.addFlag(Actor.eSpecialFlag.eSpecialFlag_NoCollidePhysic);
		}
	}

	protected boolean _isPressed(Actor _switch) {
		Actor player = m_owner.Level().MainPlayer();
		if (player != null && player.visible && Utility.IsActorsPhysicsOverlappingFast(player, _switch)) {
			return true;
		}
		BlocManager blocManager = m_owner.Level().BlocManager();
		// Without a bloc manager, only the player can press a switch.
		return blocManager != null
				&& blocManager.getSolidBlocOverlapping(_switch.x, _switch.y, _switch.width, _switch.height, true, m_owner) != null;
	}
}
