package SSS.Managers.BTM.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One dialog of Dialogs.xml: its id, whether each step waits for the A button (otherwise steps
 * follow each other on their own timers) and its steps in order.
 */
public class Dialog 
{
	protected String m_id;
	public String Id() { return m_id; }
	
	protected boolean m_bNeedValidation;
	public boolean NeedValidation() { return m_bNeedValidation; }
	
	protected ArrayList<DialogStep> m_steps = new ArrayList<DialogStep>();
	/**
	 * Returns the list itself, not a copy; changing it changes the dialog.
	 */
	public List<DialogStep> DialogSteps() { return m_steps; }
	
	/// _timer: of the whole dialog, as read from the file; unused, the steps carry their own timers
	public Dialog(String _id, boolean _bNeedValidation, float _timer)
	{
		m_id = _id;
		m_bNeedValidation = _bNeedValidation;
	}
	
	/**
	 * Steps play in the order they are added.
	 */
	public void addStep(String _txtId, String _portraitAnimId, float _timer)
	{
		m_steps.add(new DialogStep(_txtId, _portraitAnimId, _timer));
	}
}
