package SSS.Managers.BTM.Dialog;

/**
 * One line of a dialog: the text id (in the text database), the animation played on the portrait
 * sprite, and how long the line stays when the dialog is timed.
 */
public class DialogStep 
{
	protected String m_txtId;
	public String TextId() { return m_txtId; }
	
	protected String m_portraitAnimId;
	public String PortraitAnimId() { return m_portraitAnimId; }
	
	protected float m_timer;
	public float Timer() { return m_timer; }
	
	/**
	 * The values are stored as given; nothing is checked here.
	 */
	public DialogStep(String _txtId, String _portraitAnimId, float _timer)
	{
		m_txtId = _txtId;
		m_portraitAnimId = _portraitAnimId;
		m_timer = _timer;
	}
}
