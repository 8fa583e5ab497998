package SSS.Managers.BTM;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Behaviours.BTM.DoorBehaviour;
import SSS.Level;
import SSS.SssGroup;

import java.util.ArrayList;

/**
 * Per-level registry of the doors and the switches that open them, rebuilt on every load in Test
 * and Play. Doors register from their init(); once every actor is initialised, each door is linked
 * with the level's switches (material Switch) of the same "Channel" parameter (0 when absent).
 */
public class SwitchObserver {
	protected Level m_level;
	protected ArrayList<DoorBehaviour> m_doors = new ArrayList<DoorBehaviour>(4);

	public SwitchObserver(Level _level) {
		m_level = _level;
	}

	public void addDoor(DoorBehaviour _door) {
		// A door registering twice is kept once.
		if (!m_doors.contains(_door)) {
			m_doors.add(_door);
		}
	}

	public void initializeDoorsAndSwitches() {
		ArrayList<Actor> switches = new ArrayList<Actor>(4);
		// Only the player and physics layers are searched for switches.
		_collectSwitches(m_level.LayerPlayer(), switches);
		_collectSwitches(m_level.LayerPhysics(), switches);
		for (DoorBehaviour door : m_doors) {
			for (Actor switchActor : switches) {
				// A door links every switch of its channel; with none it stays unlinked but still
				// gets the init message.
				if (_channel(switchActor) == door.getIntParameter("Channel")) {
					door.linkSwitch(switchActor);
				}
			}
			// Sent after the linking, once per door.
			door.Owner().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DoorBaseInit, null);
		}
	}

	/**
	 * A level without doors has all its doors open.
	 */
	public boolean allDoorOpen() {
		for (DoorBehaviour door : m_doors) {
			if (!door.isOpen()) {
				return false;
			}
		}
		return true;
	}

	protected static int _channel(Actor _switch) {
		// The channel comes from the switch's first behaviour only; a switch without one is on
		// channel 0.
		Behaviour b = _switch.getBehaviour(0);
		return b != null ? b.getIntParameter("Channel") : 0;
	}

	protected void _collectSwitches(SssGroup _layer, ArrayList<Actor> _res) {
		for (int i = 0; i < _layer.members.size(); ++i) {
			// Every member must be an Actor; null slots are skipped.
			Actor actor = (Actor) _layer.members.get(i);
			if (actor != null && actor.Material() == Actor.eActorMaterial.eActorMaterial_Switch) {
				_res.add(actor);
			}
		}
	}
}
