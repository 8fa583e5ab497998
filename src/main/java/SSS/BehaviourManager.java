package SSS;

import SSS.Behaviours.BTM.DoorBehaviour;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Behaviours.BTM.PortalBehaviour;
import SSS.Behaviours.BTM.TriggerDialogBehaviour;

/**
 * Builds a behaviour from the id written in the library; the new behaviour adds itself to its
 * owner. Ids without a class of their own get a plain Behaviour that carries their parameters, so
 * the result is never null.
 */
public class BehaviourManager {
	/**
	 * Ids are matched exactly and case-sensitively. A null or unknown id falls through to the
	 * plain Behaviour, so the result is never null.
	 */
	public static Behaviour InstanciateBehaviour(String _id, Actor.eActorMaterial _material, Actor _owner) {
		if ("player".equals(_id)) {
			return new PlayerBehaviour(_id, _owner, _material);
		} else if ("portal".equals(_id)) {
			return new PortalBehaviour(_id, _owner, _material);
		} else if ("door".equals(_id)) {
			return new DoorBehaviour(_id, _owner, _material);
		} else if ("triggerdialog".equals(_id)) {
			return new TriggerDialogBehaviour(_id, _owner, _material);
		}
		return new Behaviour(_id, _owner, _material);
	}
}
