package System.Windows.Forms;

import javax.swing.JOptionPane;

public class MessageBox 
{
	/// shows a modal error box and returns when the user closes it
	public static void Show(String text, String caption)
	{
		// Printed first, so the text stays on the console even when the dialog cannot open.
		java.lang.System.err.println(caption + ": " + text);
		try
		{
			JOptionPane.showMessageDialog(null, text, caption, JOptionPane.ERROR_MESSAGE);
		}
		catch(java.awt.HeadlessException e)
		{
			// no screen to show it on: the text was printed above
		}
	}
}
