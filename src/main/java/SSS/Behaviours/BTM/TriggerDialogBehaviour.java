package SSS.Behaviours.BTM;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Util.Utility;

/**
 * An invisible zone of a level that starts the dialog named by its DialogId parameter (an id of
 * Dialogs.xml) the first time the player touches it. The editor shows it (init is not run there).
 */
public class TriggerDialogBehaviour extends Behaviour {
	/**
	 * Set once and never cleared, so the dialog starts only on the first overlap, even if the
	 * player leaves the zone and comes back.
	 */
	protected boolean m_bTriggered = false;

	public TriggerDialogBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material) {
		super(_id, _owner, _material);
	}

	@Override
	public void init() {
		m_owner.visible = false;
	}

	@Override
	public void update() {
		Actor player = m_owner.Level().MainPlayer();
		if (!m_bTriggered && player != null && Utility.IsActorsPhysicsOverlappingFast(m_owner, player)) {
			m_bTriggered = true;
			m_owner.Level().DialogManager().startDialog(getStringParameter("DialogId"), null, null, null);
		}
	}
}
