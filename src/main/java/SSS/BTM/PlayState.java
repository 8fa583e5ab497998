/*
 * Runs gameplay as a state that builds a Level in play or edit mode when create runs, driven by
 * the flags its constructor stored, and then forwards destroy and update to that level. The
 * sequence constructor makes create start the first level of a sequence. The four-argument
 * constructor instead marks a named level to load at creation, taking the name from GameVars in
 * editor or online content modes. m_level exists only after create, so destroy and update rely on
 * create having run first.
 */
package SSS.BTM;

import SSS.Level;

import org.caltavik.FlxG;
import org.caltavik.FlxState;

/**
 * A FlxState which can be used for the actual gameplay.
 */
public class PlayState extends FlxState
{
    protected Level m_level;
    public Level Level ()  { return m_level; }

    boolean m_bPlay = false; 
    boolean m_bAllowEdit = false;
    String  m_sequence = "";
    String  m_levelName = "";
    String  m_levelGroup = "";
    boolean m_bLoadAtCreation = false;

    public PlayState() {
    }

    /**
     * m_bLoadAtCreation stays false here, so create loads nothing by name; with play set and an
     * empty sequence, the level stays as constructed.
     */
    public PlayState(boolean _bPlayOnStart, boolean _bAllowEdit, String _sequence)
    {
        m_bPlay = _bPlayOnStart;
        m_bAllowEdit = _bAllowEdit;
        m_sequence = _sequence;
        m_levelName = "";
        m_levelGroup = "";
    }

    /**
     * In online content mode, allowEdit true still becomes false and _levelName is ignored in
     * favour of LastCommunityPlayedLevelXmlName; in editor mode, LastCommunityEditLevelXmlName
     * replaces it.
     */
    public PlayState(boolean _bPlayOnStart, boolean _bAllowEdit, String _levelName, String _levelGroup) {
        m_bPlay = _bPlayOnStart;
        m_bAllowEdit = _bAllowEdit;
        m_sequence = "";
        if (GameVars.GameMode() == GameMode.GameMode_LocalLevelEditor) {
            m_levelName = GameVars.LastCommunityEditLevelXmlName();
        } else if (GameVars.GameMode() == GameMode.GameMode_OnlineContent) {
            // online content is never editable
            m_bAllowEdit = false;
            m_levelName = GameVars.LastCommunityPlayedLevelXmlName();
        }else
        {
            m_levelName = _levelName;
        }
        m_levelGroup = _levelGroup;
        m_bLoadAtCreation = true;
    }

    @Override
    public void create()
    {
        // ANTI FILTERING
        FlxG.SSSUseNearTextureFiltering = false;
        System.gc();
        if(m_bPlay)
        {
            m_level = new Level(this, Level.eLevelMode.eLevelMode_Play);
            // Only play mode receives the edit permission; the edit-mode branch below never reads
            // m_bAllowEdit.
            m_level.allowEdit(m_bAllowEdit);
            if(m_sequence != null && m_sequence.length() > 0)
            {
                m_level.launchFirstLevelInSequence(m_sequence);
                // Starting a sequence cancels the by-name load, so the two never both run.
                m_bLoadAtCreation = false;
            }
        }
        else
        {
            m_level = new Level(this, Level.eLevelMode.eLevelMode_Edit);
        }

        if(m_bLoadAtCreation)
        {
            // An empty name skips loading, leaving the level as constructed.
            if (m_levelName.length() > 0){
                m_level.loadLevel(m_levelName, m_levelGroup);
            }
        }
    }
    @Override
    public void destroy ()
    {
        // The base state is torn down before the level.
        super.destroy ();
        m_level.destroy();
    }
    @Override
    public void update()
    {
        // the state itself is not updated while the level is paused
        if (!m_level.Pause())
            super.update();
        // The level is updated every frame, paused or not.
        m_level.update ();
    }
}
