/*
 * Loads dialog definitions from the Dialogs XML content once and keeps them in a map keyed by
 * dialog id, reached through a lazily created single instance. load calls _load, which fetches the
 * document, reports a read exception through Debug.Assert, and passes a non-null document to
 * _populateDatabase; only after that is the loaded flag set. _populateDatabase walks Dialogs,
 * Dialog and DialogStep elements, builds each Dialog with its steps and stores it. getDialog
 * returns null before a successful load and for an unknown id.
 */
package SSS.Managers.BTM;

import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Util.Debug;

import java.util.HashMap;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DialogDataBase
{
	/**
	 * Keyed by each Dialog element's id attribute; a repeated id replaces the dialog stored
	 * earlier under it.
	 */
	HashMap<String, Dialog> m_dialogDataBase = new HashMap<String, Dialog>(100);

	boolean 		m_bLoaded = false;
	protected static DialogDataBase m_Instance = null;

	public static DialogDataBase Instance()
	{
		if (m_Instance == null)
			m_Instance = new DialogDataBase();

		return m_Instance;
	}

	protected DialogDataBase() { }

	public Dialog getDialog(String _id)
	{
		return m_dialogDataBase.get(_id);
	}

	public void load()
	{
		// The flag is set only once the file has been read, so a failed load leaves it false and a
		// later call retries.
		if (!m_bLoaded)
		{
			_load();
		}
	}

	protected void _load()
	{
		Document doc = null;

		try
		{
			doc = FlxG.Content().LoadXDocument("sss/metainfos/Dialogs");
		}
		catch (Exception e)
		{
			// Only reading the document is guarded here; an exception thrown while populating
			// reaches the caller and leaves the loaded flag unset.
			Debug.Assert(false, String.format("Error Loading dialogDatabase file: \n%s", e.getMessage()));
		}

		if (doc != null)
		{
            _populateDatabase(doc);
            m_bLoaded = true;
        }
    }

    protected void _populateDatabase(Document _doc)
	{
		float		fTimer = 0.f;
		String		timerAttrib = null;

		// Get all Dialogs nodes.
        NodeList dialogsNodeList = _doc.getElementsByTagName("Dialogs");
        Element elemDialogs = null;
		Element elemDialog = null;
		Element elemDialogStep = null;
		NodeList dlgNodeList = null;
		NodeList elemDialogStepNodeList = null;
		Dialog dialog = null;

        // Enum all Dialogs nodes.
        for (int dialogs = 0; dialogs < dialogsNodeList.getLength(); ++dialogs)
        {
            elemDialogs = (Element)dialogsNodeList.item(dialogs);

            // Get all Dialog nodes.
            dlgNodeList = elemDialogs.getElementsByTagName("Dialog");

            // Enum all Dialog nodes.
            for (int dlg = 0; dlg < dlgNodeList.getLength(); ++dlg)
            {
                elemDialog = (Element)dlgNodeList.item(dlg);

                // Any needValidation value other than "0", including an absent attribute, means
                // the player must confirm each step; only the timed case reads the dialog-level
                // timer.
                boolean bNeedValidation = !elemDialog.getAttribute("needValidation").equals("0");
                if (!bNeedValidation)
                {
                    fTimer = Float.parseFloat(elemDialog.getAttribute("timer"));
                }
                else
                {
                    fTimer = 0.f;
                }
                dialog = new Dialog(elemDialog.getAttribute("id"), bNeedValidation, fTimer);

                // Get all DialogStep nodes.
                elemDialogStepNodeList = elemDialog.getElementsByTagName("DialogStep");
                // getElementsByTagName matches descendants at any depth in document order, so
                // steps are added in the order they are written.
                for (int dlgStep = 0; dlgStep < elemDialogStepNodeList.getLength(); ++dlgStep)
                {
                    elemDialogStep = (Element)elemDialogStepNodeList.item(dlgStep);

                    // Reset for every step so a validated dialog, or a timed step with an empty
                    // timer attribute, gets 0 rather than the previous step's value.
                    fTimer = 0.f;
                    if (!bNeedValidation)
                    {
                        timerAttrib = elemDialogStep.getAttribute("timer");
                        if (timerAttrib != null)
                        {
                            if (timerAttrib.length() > 0)
                            {
                                fTimer = Float.parseFloat(timerAttrib);
                            }
                        }
                    }
                    dialog.addStep(elemDialogStep.getAttribute("txtId"), elemDialogStep.getAttribute("portraitAnim"), fTimer);
                }
                m_dialogDataBase.put(dialog.Id(), dialog);
            }
        }
    }
}
