/*
 * Lazily created singleton that holds the game's localised texts, keyed by text id, and the
 * current language. The language comes from the system locale, a requested id or the default "en",
 * each checked against the accepted list. _load reads one XML content file and, for each Text
 * element, keeps the value from its child for the current language, else "univ", else "en", plus a
 * button-definition flag. ChangeLangageId switches language, writes the choice into the display
 * options file and loads the texts again.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Managers.BTM.Text.TextDataBaseItem;
import SSS.Util.Debug;
import SSS.Util.InputManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TextDataBase
{
	/**
	 * Anonymous ArrayList subclass filled by an instance initialiser; being Serializable through
	 * ArrayList, it declares a serialVersionUID.
	 */
	static ArrayList<String> AcceptedLangageId = new ArrayList<String>()
	{
	private static final long serialVersionUID = 1L;

		{
            add("en");
            add("fr");
            add("de");
            add("es");
            add("it");
        }
    };
	
    String m_langageId = "en";
    /**
     * With tryToGuess, an accepted system language wins over value; otherwise value is used if
     * accepted, else DefaultLanguage: a guess of "ja" with value "de" gives "de", value "pt" gives
     * "en".
     */
    public void LangageId(String value, boolean tryToGuess)
    {
        if (tryToGuess)
        {
            String guess = guessLanguage();
            if (AcceptedLangageId.contains(guess))
            {
                m_langageId = guess;
                return;
            }
        }

        if (AcceptedLangageId.contains(value))
        {
            m_langageId = value;
        }
        else { m_langageId = DefaultLanguage; }
    }

    public String LangageId()
    {
        return m_langageId;
    }

    String DefaultLanguage = "en";
    
    
    HashMap<String, TextDataBaseItem> m_textDataBase 
        = new HashMap<String, TextDataBaseItem>(200);


    boolean m_bLoaded = false;


    protected static TextDataBase m_Instance = null;

    /**
     * Created on first call and shared afterwards.
     */
    public static TextDataBase Instance()
    {
        if (null == m_Instance)
        {
            m_Instance = new TextDataBase();
        }

        return m_Instance;
    }

    protected TextDataBase()
    {

    }

    /**
     * Reads the JVM's user.language property, a two-letter code such as "fr".
     */
    private String guessLanguage()
    {
        return System.getProperty("user.language");
    }

    /**
     * Returns null for an unknown id instead of failing.
     */
    public String getTextSafe(String _id)
    {
        if (m_textDataBase.containsKey(_id))
        {
            return m_textDataBase.get(_id).getText();
        }
        return null;
    }

    /**
     * An unknown id makes get return null and the getText call throws a NullPointerException; use
     * getTextSafe when the id may be absent.
     */
    public String getText(String _id)
    {
        return m_textDataBase.get(_id).getText();
    }

    /**
     * Clears the map first when texts are loaded, so ids dropped from the file disappear.
     */
    public void reload()
    {
        if (m_bLoaded)
        {
            _unload();
        }
        _load();
    }

    protected void _unload()
    {
        m_textDataBase.clear();
        m_bLoaded = false;
    }

    /**
     * Loads once; later calls do nothing until the flag is cleared.
     */
    public void load()
    {
        if (!m_bLoaded)
        {
            _load();
            m_bLoaded = true;
        }
    }

    protected void _load()
    {
        //Xml loading
        Document doc = null; 
        String file = "sss/metainfos/Texts";

        // A load failure goes to Debug.Assert with the message, and doc stays null so the map is
        // left unchanged.
        try
        {
            doc = FlxG.Content().LoadXDocument(file);
        }
        catch (Exception e)
        {
            Debug.Assert(false, String.format("Error Loading textDatabase file: \n%s", e.getMessage()));
        }

        if (doc != null)
        {
            _populateDatabase(doc, LangageId());
        }
    }

    /**
     * Later Text elements with the same id overwrite earlier ones in the map.
     */
    protected void _populateDatabase(Document _doc, String _languageId)
    {
        final String defaultLanguageId = "en";
        final String universalLanguageId = "univ";

        Element elemTxts = null;
        NodeList elemTxtsNodeList = null;
        Element elemTxt = null;
        NodeList elemTxtNodeList = null;
        NodeList langNodeList = null;
        Element elemLocalisedText = null;

        elemTxtsNodeList = _doc.getElementsByTagName("Texts");
        
        String buttonDefAttrib = null; 
        for (int elemTxtsId = 0; elemTxtsId < elemTxtsNodeList.getLength(); elemTxtsId++)
	    {
            elemTxts = (Element)elemTxtsNodeList.item(elemTxtsId);
            elemTxtNodeList = elemTxts.getElementsByTagName("Text");
            
            for (int elemTxtId = 0; elemTxtId < elemTxtNodeList.getLength(); elemTxtId++)
	        {
                elemTxt = (Element)elemTxtNodeList.item(elemTxtId);
                //langue demandee, sinon universelle, sinon langue par defaut
                langNodeList = elemTxt.getElementsByTagName(_languageId);
                
                // Fallback order: requested language, then "univ", then "en"; a Text with only a
                // "univ" child gives that value for "de".
                if (langNodeList == null || langNodeList.getLength() == 0)
                {
                    langNodeList = elemTxt.getElementsByTagName(universalLanguageId);
                }
                if (langNodeList == null || langNodeList.getLength() == 0)
                {
                    langNodeList = elemTxt.getElementsByTagName(defaultLanguageId);
                }

                elemLocalisedText = (Element) langNodeList.item(0);

                String id = elemTxt.getAttribute("id");
                
                // The flag is false when the attribute is missing or empty (DOM returns ""), false
                // for "0" and true for any other value.
                buttonDefAttrib = elemTxt.getAttribute("buttonDef");
                m_textDataBase.put(
                		id, 
                		new TextDataBaseItem(
                				elemLocalisedText.getAttribute("value"), 
                				buttonDefAttrib != null && buttonDefAttrib.length() > 0? !"0".equals(buttonDefAttrib) : false));
            }
        }    
    }

    public String getFriendlyButtonName(Buttons _button, boolean _bUseBracket)
    {
       return InputManager.GetFriendlyButtonName(_button, _bUseBracket);
    }

    public String getFriendlyKeyName(Keys _key, boolean _bUseBracket)
    {
        return InputManager.GetFriendlyKeyName(_key, _bUseBracket);
    }


    //change la langue, la sauvegarde dans les options d'affichage et recharge les textes
    public boolean ChangeLangageId(String _newLanguageId)
    {
        // Returns false and reloads nothing when the language is unchanged.
        if (m_langageId.equals(_newLanguageId)) return false;

        // No guess here; an id not in AcceptedLangageId falls back to "en".
        LangageId(_newLanguageId, false);

        Document doc;
        try
        {
            // Only the first language element is updated, and guess is set to "0"; any exception
            // is swallowed, so a missing file still lets the texts reload.
            doc = FlxG.Content().LoadXDocumentOutOfContent("config/DisplayOptions");

            NodeList langNodeList = doc.getElementsByTagName("language");

            if (langNodeList != null && langNodeList.getLength() > 0)
            {
                Element langElem = (Element)langNodeList.item(0);
                langElem.setAttribute("value", _newLanguageId);
                langElem.setAttribute("guess", "0");
                
                FlxG.Content().WriteXDocumentOutOfContent("config/DisplayOptions", doc);
            }
        }
        catch (Exception e) { }

        // _load writes over existing entries by id without clearing the map first.
        _load();

        return true;
    }

}
