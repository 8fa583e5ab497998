package SSS.Managers.BTM.Text;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Managers.BTM.TextDataBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One localized text. A text flagged buttonDef holds placeholders that are replaced by the
 * current friendly names each time getText() is called, so it follows the gamepad/keyboard in use:
 * {btn:A} gives the name of the Buttons value A (through the keyboard mapping when no gamepad is
 * connected), {key:Enter} the name of the Keys value Enter. Unknown names are left as written.
 */
public class TextDataBaseItem 
{
	/**
	 * Names are letters and digits only, so "{btn:Left Shoulder}" is left untouched.
	 */
	static final Pattern Placeholder = Pattern.compile("\\{(btn|key):([A-Za-z0-9]+)\\}");
	
	protected String m_value;
	protected boolean m_bButtonDef;
	
	public TextDataBaseItem(String _value, boolean _bButtonDef)
	{
		m_value = _value;
		m_bButtonDef = _bButtonDef;
	}
	
	public String getText()
	{
		// Texts without the flag come back as stored, braces included.
		if (!m_bButtonDef || m_value == null)
			return m_value;
		
		Matcher matcher = Placeholder.matcher(m_value);
		StringBuffer res = new StringBuffer();
		while (matcher.find())
		{
			String name = _friendlyName(matcher.group(1), matcher.group(2));
			// quoteReplacement keeps a '$' or '\' in a name from being read as a group reference.
			matcher.appendReplacement(res, Matcher.quoteReplacement(name != null ? name : matcher.group()));
		}
		matcher.appendTail(res);
		return res.toString();
	}
	
	protected String _friendlyName(String _kind, String _name)
	{
		try
		{
			if (_kind.equals("btn"))
				return TextDataBase.Instance().getFriendlyButtonName(Buttons.valueOf(_name), true);
			return TextDataBase.Instance().getFriendlyKeyName(Keys.valueOf(_name), true);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
