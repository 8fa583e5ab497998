/*
 * Defines the game's base actor: a sprite that carries attached behaviours, plus a static
 * catalogue of materials that the rest of the game queries. The static side maps material names,
 * particle colours and enum values to each other. It also keeps ordinal ranges for drillable and
 * collectable materials and a shared drill table that SetCanBeDrilled fills and CanBeDrilled
 * reads. On the instance side, the copy constructor recreates the source's behaviours.
 * createComponents must run once before update drives them, and update, handleGenericMessage and
 * checkCollisions forward to every behaviour in list order. kill deinitialises the behaviours
 * once; render adds a temporary shake offset, a visibility test and extra renderer behaviours
 * around the base sprite draw.
 */
package SSS;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector4;

import SSS.BTM.GameVars;
import SSS.Util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.caltavik.FlxSprite;

public class Actor extends FlxSprite {
    /**
     * Message kinds that handleGenericMessage passes, together with the sender, to each behaviour
     * of the receiving actor.
     */
    public enum eGenericMessage {
        eGenericMessage_SlimeDropContact,
        eGenericMessage_SlimeDropBorn,
        eGenericMessage_SlimeDropDie,
        eGenericMessage_BurningBlocContact,
        eGenericMessage_EnnemyWalkContact,
        eGenericMessage_PushToSlide,
        eGenericMessage_Drill,
        eGenericMessage_DrillFake,
        eGenericMessage_TntBlow,
        eGenericMessage_IncrementMaterialStock,
        eGenericMessage_DecrementMaterialStock,
        eGenericMessage_IncrementMaterialStockNeeded,
        eGenericMessage_ResetCollectableNeededCounters,
        eGenericMessage_PlayerRun,
        eGenericMessage_PlayerHitByJump,
        eGenericMessage_BlocStopJump,
        eGenericMessage_BlocRepulsion,
        eGenericMessage_BlocCrush,
        eGenericMessage_BlocRepulsionForced,
        eGenericMessage_EnnemyHitPlayer,
        eGenericMessage_PortalControlPlayerBegin,
        eGenericMessage_PortalControlPlayerEnd,
        eGenericMessage_DialogControlPlayerBegin,
        eGenericMessage_DialogControlPlayerEnd,
        eGenericMessage_OnEditSpawn,
        eGenericMessage_FreezeEnnemy,
        eGenericMessage_UnFreezeEnnemy,
        eGenericMessage_SwitchActivated,
        eGenericMessage_SwitchDeactivated,
        eGenericMessage_SwitchCountIncrease,
        eGenericMessage_DoorBaseInit,
        eGenericMessage_DoorBlocShow,
        eGenericMessage_DoorBlocHide,
        eGenericMessage_BigSlimeDestroy,
        eGenericMessage_PutToSleep,
        eGenericMessage_UpdateLevelStats,
        eGenericMessage_GoToNextLevelGeneric,
        eGenericMessage_GoToNextLevelInUniverse,
        eGenericMessage_GoToPreviousLevelInUniverse,
        eGenericMessage_RestartLevel,
        eGenericMessage_BTMGrabed,
        eGenericMessage_DrillBreakStep1,
        eGenericMessage_DrillBreakStep2,
        eGenericMessage_DrillBreakStep3,
        eGenericMessage_DisplayLevelResults,
        eGenericMessage_Kaboom,
        eGenericMessage_UpdateUpgrade,
        eGenericMessage_ValidateUpgrade,
        eGenericMessage_PuzzleModeEnter,
        eGenericMessage_PuzzleModeLeave,
        eGenericMessage_PuzzleModeExplode,
        eGenericMessage_DoorObstructed,
        eGenericMessage_RequestLookAtWithCallback,
        eGenericMessage_LookAtCallback,
        eGenericMessage_LookAtGiveBack,
        eGenericMessage_WorkshopShowOpeningEnd,
        eGenericMessage_BigJump
    }

    /**
     * Declaration order matters, because several checks compare ordinals: Chest is 2, ChestBTM 3,
     * Sand 4, Wood 13, Jade 19, Tnt 20, Obsidian 21 and Clay 22. Inserting or moving a constant
     * shifts the drillable and collectable ranges and the DrillTable indexes.
     */
    public enum eActorMaterial {
        eActorMaterial_Hud_L1,
        eActorMaterial_Hud_L2,
        eActorMaterial_Chest,
        eActorMaterial_ChestBTM,
        eActorMaterial_Sand,
        eActorMaterial_Stone,
        eActorMaterial_Ice,
        eActorMaterial_IronOre,
        eActorMaterial_DiamondOre,
        eActorMaterial_ObsidianOre,
        eActorMaterial_GoldOre,
        eActorMaterial_RubyOre,
        eActorMaterial_JadeOre,
        eActorMaterial_Wood,
        eActorMaterial_Dirt,
        eActorMaterial_Iron,
        eActorMaterial_Gold,
        eActorMaterial_Diamond,
        eActorMaterial_Ruby,
        eActorMaterial_Jade,
        eActorMaterial_Tnt,
        eActorMaterial_Obsidian,
        eActorMaterial_Clay,
        eActorMaterial_Unknown,
        eActorMaterial_Workshop,
        eActorMaterial_SpawnWorkshop,
        eActorMaterial_Switch,
        eActorMaterial_Door,
        eActorMaterial_Lava,
        eActorMaterial_Player,
        eActorMaterial_Ennemy,
        eActorMaterial_Spawnpoint,
        eActorMaterial_TriggerDialog,
        eActorMaterial_SpawnBackground,
        eActorMaterial_Spawnsound,
        eActorMaterial_Unbreakable,
        eActorMaterial_UnbreakableAutoAnim,
        eActorMaterial_UnbreakableSlimeSpawn,
        eActorMaterial_SlimeDrop,
        eActorMaterial_Threshold,
        eActorMaterial_LevelEnd,
        eActorMaterial_AnimNoiser,
        eActorMaterial_Portal,
        eActorMaterial_Text,
        eActorMaterial_COUNT;
    }


    /**
     * Each value other than None is a single distinct bit, so several flags can be OR-ed into one
     * int. The highest bit, 0x4000, keeps the combined value positive, which hasFlag relies on.
     */
    public enum eSpecialFlag {
        eSpecialFlag_None(0x000),
        eSpecialFlag_PassiveIso (0x001),
        eSpecialFlag_InALine(0x002),
        eSpecialFlag_MustBlink (0x004),
        eSpecialFlag_Occupied (0x008),
        eSpecialFlag_AvoidStainColor(0x010),
        eSpecialFlag_NotRenderedYet(0x020),
        eSpecialFlag_AlignedWithGrid(0x040),
        eSpecialFlag_RenderOverall (0x080),

        eSpecialFlag_GroundToBeRemoved (0x100),
        eSpecialFlag_GroundToBeRecomputed (0x200),
        eSpecialFlag_MarkAsDestroyed(0x400),
        eSpecialFlag_NoCollidePhysic(0x800),
        eSpecialFlag_Falling(0x1000),
        eSpecialFlag_LastActorInALine(0x2000),
        eSpecialFlag_FallBlockedByPlayer(0x4000)
        ;

        private final int id;

        eSpecialFlag(int id) {
            this.id = id;
        }

        /**
         * Returns the bit mask given in the constructor, not the ordinal, so it is the value to
         * combine into m_specialFlags.
         */
        public int getValue() {
            return id;
        }
    }

    /**
     * Lookup from an ordinal back to its material, for example IntToeActorMaterial[4] is Sand; the
     * array also includes COUNT.
     */
    public static eActorMaterial[] IntToeActorMaterial = eActorMaterial.values();

    /**
     * Holds the same 41 names, in the same order, as the keys put into
     * MaterialNameEnumDictionnary.
     */
    public static String[] FriendlyMaterialNames = {"ennemy", "spawnpoint", "text", "triggerdialog", "spawnbackground", "spawnsound", "player",
            "physics", "physicsAuto", "slimespawner", "slimedrop",
            "breakable", "wood", "stone", "iron", "diamond", "ruby", "jade", "obsidian", "sand", "dirt", "gold", "tnt", "chest", "chestBTM", "workshop", "spawnWorkshop",
            "threshold", "ironOre", "goldOre", "rubyOre", "jadeOre", "diamondOre", "obsidianOre", "clay",
            "levelEnd", "animNoiser",
            "ice", "portal", "switch", "door"};

    /**
     * Linear, case-sensitive scan that uses equals. A null search string matches nothing and
     * returns false.
     */
    public static boolean DoesFriendlyMaterialNamesContain(String search) {
        for (int i = 0; i < FriendlyMaterialNames.length; i++) {
            if (FriendlyMaterialNames[i].equals(search)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps editor names to materials through an anonymous HashMap subclass filled in its instance
     * initializer. Hud_L1, Hud_L2, Unknown, Lava and COUNT have no name, so get returns null for
     * them and for any unknown string.
     */
    public static HashMap<String, eActorMaterial> MaterialNameEnumDictionnary = new HashMap<String, eActorMaterial>() {
        // Needed because the anonymous subclass inherits HashMap's Serializable.
        private static final long serialVersionUID = 8839697874568018620L;

        {
        put("ennemy", eActorMaterial.eActorMaterial_Ennemy);
        put("spawnpoint", eActorMaterial.eActorMaterial_Spawnpoint);
        put("text", eActorMaterial.eActorMaterial_Text);
        put("triggerdialog", eActorMaterial.eActorMaterial_TriggerDialog);
        put("spawnbackground", eActorMaterial.eActorMaterial_SpawnBackground);
        put("spawnsound", eActorMaterial.eActorMaterial_Spawnsound);
        put("player", eActorMaterial.eActorMaterial_Player);


        put("physics", eActorMaterial.eActorMaterial_Unbreakable);
        put("physicsAuto", eActorMaterial.eActorMaterial_UnbreakableAutoAnim);
        put("slimespawner", eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn);
        put("slimedrop", eActorMaterial.eActorMaterial_SlimeDrop);



        // "breakable" is a second name for Wood, so two keys lead to the same material.
        put("breakable", eActorMaterial.eActorMaterial_Wood);
        put("wood", eActorMaterial.eActorMaterial_Wood);
        put("stone", eActorMaterial.eActorMaterial_Stone);
        put("iron", eActorMaterial.eActorMaterial_Iron);
        put("diamond", eActorMaterial.eActorMaterial_Diamond);
        put("ruby", eActorMaterial.eActorMaterial_Ruby);
        put("jade", eActorMaterial.eActorMaterial_Jade);
        put("obsidian", eActorMaterial.eActorMaterial_Obsidian);
        put("sand", eActorMaterial.eActorMaterial_Sand);
        put("dirt", eActorMaterial.eActorMaterial_Dirt);
        put("gold", eActorMaterial.eActorMaterial_Gold);
        put("tnt", eActorMaterial.eActorMaterial_Tnt);
        put("chest", eActorMaterial.eActorMaterial_Chest);
        put("chestBTM", eActorMaterial.eActorMaterial_ChestBTM);
        put("workshop", eActorMaterial.eActorMaterial_Workshop);
        put("spawnWorkshop", eActorMaterial.eActorMaterial_SpawnWorkshop);
        put("threshold", eActorMaterial.eActorMaterial_Threshold);
        put("ironOre", eActorMaterial.eActorMaterial_IronOre);
        put("goldOre", eActorMaterial.eActorMaterial_GoldOre);
        put("rubyOre", eActorMaterial.eActorMaterial_RubyOre);
        put("jadeOre", eActorMaterial.eActorMaterial_JadeOre);
        put("diamondOre", eActorMaterial.eActorMaterial_DiamondOre);
        put("obsidianOre", eActorMaterial.eActorMaterial_ObsidianOre);
        put("clay", eActorMaterial.eActorMaterial_Clay);
        put("levelEnd", eActorMaterial.eActorMaterial_LevelEnd);
        put("animNoiser", eActorMaterial.eActorMaterial_AnimNoiser);
        put("ice", eActorMaterial.eActorMaterial_Ice);
        put("portal", eActorMaterial.eActorMaterial_Portal);
        put("switch", eActorMaterial.eActorMaterial_Switch);
        put("door", eActorMaterial.eActorMaterial_Door);
    }};

    /**
     * Particle tint per material. Every ore uses the same grey as stone, and a lookup for a
     * material with no entry (the HUD values, Unknown, Lava, COUNT) returns null.
     */
    public static HashMap<eActorMaterial, Color> MaterialEnumParticleColorDictionnary = new HashMap<eActorMaterial, Color>() {
        private static final long serialVersionUID = -8868358712009576480L;

        {
        put(eActorMaterial.eActorMaterial_Ennemy, Color.White());
        put(eActorMaterial.eActorMaterial_Spawnpoint, Color.White());
        put(eActorMaterial.eActorMaterial_Text, Color.White());
        put(eActorMaterial.eActorMaterial_TriggerDialog, Color.White());
        put(eActorMaterial.eActorMaterial_SpawnBackground, Color.White());
        put(eActorMaterial.eActorMaterial_Spawnsound, Color.White());
        put(eActorMaterial.eActorMaterial_Player, Color.White());

        put(eActorMaterial.eActorMaterial_Unbreakable, Color.White());
        put(eActorMaterial.eActorMaterial_UnbreakableAutoAnim, Color.White());
        put(eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn, Color.White());
        put(eActorMaterial.eActorMaterial_SlimeDrop, Color.White());



        put(eActorMaterial.eActorMaterial_Wood, new Color(98, 72, 32));
        put(eActorMaterial.eActorMaterial_Stone, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_Iron, new Color(147, 147, 147));
        put(eActorMaterial.eActorMaterial_Diamond, new Color(109, 180, 229));
        put(eActorMaterial.eActorMaterial_Ruby, new Color(229, 75, 89));
        put(eActorMaterial.eActorMaterial_Jade, new Color(84, 255, 126));
        put(eActorMaterial.eActorMaterial_Obsidian, Color.White());
        put(eActorMaterial.eActorMaterial_Sand, new Color(185, 186, 29));
        put(eActorMaterial.eActorMaterial_Dirt, Color.White());
        put(eActorMaterial.eActorMaterial_Gold, new Color(151, 118, 25));
        put(eActorMaterial.eActorMaterial_Tnt, new Color(124, 36, 37));
        put(eActorMaterial.eActorMaterial_Chest, new Color(158, 130, 92));
        put(eActorMaterial.eActorMaterial_ChestBTM, new Color(98, 67, 32));
        put(eActorMaterial.eActorMaterial_Workshop, Color.White());
        put(eActorMaterial.eActorMaterial_SpawnWorkshop, Color.White());
        put(eActorMaterial.eActorMaterial_Threshold, Color.White());
        put(eActorMaterial.eActorMaterial_IronOre, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_DiamondOre, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_ObsidianOre, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_GoldOre, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_RubyOre, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_JadeOre, new Color(85, 85, 85));
        put(eActorMaterial.eActorMaterial_Clay, Color.White());
        put(eActorMaterial.eActorMaterial_LevelEnd, Color.White());
        put(eActorMaterial.eActorMaterial_AnimNoiser, Color.White());
        put(eActorMaterial.eActorMaterial_Ice, new Color(184, 236, 239));
        put(eActorMaterial.eActorMaterial_Portal, Color.White());
        put(eActorMaterial.eActorMaterial_Switch, Color.White());
        put(eActorMaterial.eActorMaterial_Door, Color.White());
    }};

    /**
     * Reverse of MaterialNameEnumDictionnary, except that Wood maps only to "wood". A name read as
     * "breakable" is therefore written back as "wood".
     */
    public static HashMap<eActorMaterial, String> MaterialEnumNameDictionnary = new HashMap<eActorMaterial, String>() {
        private static final long serialVersionUID = 8704650630444000535L;

        {
        put(eActorMaterial.eActorMaterial_Ennemy, "ennemy");
        put(eActorMaterial.eActorMaterial_Spawnpoint, "spawnpoint");
        put(eActorMaterial.eActorMaterial_Text, "text");
        put(eActorMaterial.eActorMaterial_TriggerDialog, "triggerdialog");
        put(eActorMaterial.eActorMaterial_SpawnBackground, "spawnbackground");
        put(eActorMaterial.eActorMaterial_Spawnsound, "spawnsound");
        put(eActorMaterial.eActorMaterial_Player, "player");

        put(eActorMaterial.eActorMaterial_Unbreakable, "physics");
        put(eActorMaterial.eActorMaterial_UnbreakableAutoAnim, "physicsAuto");
        put(eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn, "slimespawner");
        put(eActorMaterial.eActorMaterial_SlimeDrop, "slimedrop");

        put(eActorMaterial.eActorMaterial_Wood, "wood");
        put(eActorMaterial.eActorMaterial_Stone, "stone");
        put(eActorMaterial.eActorMaterial_Iron, "iron");
        put(eActorMaterial.eActorMaterial_Diamond, "diamond");
        put(eActorMaterial.eActorMaterial_Ruby, "ruby");
        put(eActorMaterial.eActorMaterial_Jade, "jade");
        put(eActorMaterial.eActorMaterial_Obsidian, "obsidian");
        put(eActorMaterial.eActorMaterial_Sand, "sand");
        put(eActorMaterial.eActorMaterial_Dirt, "dirt");
        put(eActorMaterial.eActorMaterial_Gold, "gold");
        put(eActorMaterial.eActorMaterial_Tnt, "tnt");
        put(eActorMaterial.eActorMaterial_Chest, "chest");
        put(eActorMaterial.eActorMaterial_ChestBTM, "chestBTM");
        put(eActorMaterial.eActorMaterial_Workshop, "workshop");
        put(eActorMaterial.eActorMaterial_SpawnWorkshop, "spawnWorkshop");
        put(eActorMaterial.eActorMaterial_Threshold, "threshold");
        put(eActorMaterial.eActorMaterial_IronOre, "ironOre");
        put(eActorMaterial.eActorMaterial_DiamondOre, "diamondOre");
        put(eActorMaterial.eActorMaterial_ObsidianOre, "obsidianOre");
        put(eActorMaterial.eActorMaterial_GoldOre, "goldOre");
        put(eActorMaterial.eActorMaterial_RubyOre, "rubyOre");
        put(eActorMaterial.eActorMaterial_JadeOre, "jadeOre");
        put(eActorMaterial.eActorMaterial_Clay, "clay");
        put(eActorMaterial.eActorMaterial_LevelEnd, "levelEnd");
        put(eActorMaterial.eActorMaterial_AnimNoiser, "animNoiser");
        put(eActorMaterial.eActorMaterial_Ice, "ice");
        put(eActorMaterial.eActorMaterial_Portal, "portal");
        put(eActorMaterial.eActorMaterial_Switch, "switch");
        put(eActorMaterial.eActorMaterial_Door, "door");
    }};

    /**
     * Inclusive ordinal ranges: drillable covers Sand through Jade (4 to 19), and collectable
     * covers Sand through Clay (4 to 22).
     */
    static int  m_firstDrillableMatId = eActorMaterial.eActorMaterial_Sand.ordinal();
    static int m_lastDrillableMatId = eActorMaterial.eActorMaterial_Jade.ordinal();   //jade is last materiel you can "drill"
    static int m_firstCollectableMatId = eActorMaterial.eActorMaterial_Sand.ordinal();
    static int m_lastCollectableMatId = eActorMaterial.eActorMaterial_Clay.ordinal();   //clay is last materiel you can collect

    /**
     * Material tiers for drilling; SetCanBeDrilled compares against UpdateDrillStep01 (Wood,
     * ordinal 13) when it decides whether anything is still drillable.
     */
    public static eActorMaterial NothingToDrillStep= eActorMaterial.eActorMaterial_Sand;
    public static eActorMaterial UpdateDrillStep01= eActorMaterial.eActorMaterial_Wood;
    public static eActorMaterial UpdateDrillStep02 = eActorMaterial.eActorMaterial_Gold;
    public static eActorMaterial UpdateDrillStep03 = eActorMaterial.eActorMaterial_Jade;


    /**
     * 22 - 4 + 1 = 19 collectable materials. It must stay below the two ids it reads, because
     * static fields initialise in textual order.
     */
    static int m_numCollectableMat= m_lastCollectableMatId - m_firstCollectableMatId+1 ;
    /**
     * Shared by every actor. Index = ordinal - 4, so entry 0 is Sand and entry 18 is Clay.
     */
    protected static boolean[] DrillTable = new boolean[m_numCollectableMat];

    /**
     * Set by SetCanBeDrilled and read through CanDrillAlmostOneThing.
     */
    protected static boolean bCanDrillAlmostOneThing = false;

    /**
     * Example: Workshop (ordinal 24) reaches the default branch and gives false, because 24 > 19;
     * Chest (2) gives true. Obsidian (21) needs its own case only to state false explicitly, since
     * its ordinal is already past the range.
     */
    public static boolean IsBreakable( eActorMaterial _material) {
        boolean bRes = false;
        switch (_material) {
            case eActorMaterial_Tnt:
                bRes = true;
                break;
            case eActorMaterial_Obsidian:
                bRes = false;
                break;
            case eActorMaterial_Clay:
                bRes = true;
                break;
            case eActorMaterial_LevelEnd:
                bRes = true;
                break;
            default:
                // everything up to the last drillable material can be broken
                bRes = _material.ordinal() <= LastDrillableMatId();
                break;
        }
        return bRes;
    }

    public static boolean CanExplodeMaterial( eActorMaterial _material) {
        if( _material == eActorMaterial.eActorMaterial_Tnt) {
            return true;
        }
        return false;
    }

    /**
     * Only Sand and Obsidian are materials that fall.
     */
    public static boolean CanFallDependingMaterial( eActorMaterial _material) {
        if( _material == eActorMaterial.eActorMaterial_Sand || _material == eActorMaterial.eActorMaterial_Obsidian) {
            return true;
        }
        return false;
    }

    public static boolean CanSlideDependingMaterial( eActorMaterial _material) {
        if( _material == eActorMaterial.eActorMaterial_Ice) {
            return true;
        }
        return false;
    }

    /**
     * The three Unbreakable variants count as ground; every other material does not.
     */
    public static boolean IsConsideredAsGround( eActorMaterial _material) {
        if( _material == eActorMaterial.eActorMaterial_Unbreakable || _material == eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn || _material == eActorMaterial.eActorMaterial_UnbreakableAutoAnim ) {
            return true;
        }
        return false;
    }

    /**
     * A pure ordinal test on 4..19 that ignores DrillTable, so it answers "could ever be drilled",
     * not "can be drilled now".
     */
    public static boolean IsInDrillableRange( eActorMaterial _material ) {
        if( _material.ordinal() >= m_firstDrillableMatId && _material.ordinal() <= m_lastDrillableMatId) {
            return true;
        }
        return false;
    }


    public static int FirstDrillableMatId() {
        return m_firstDrillableMatId;
    }

    public static int LastDrillableMatId() {
        return m_lastDrillableMatId;
    }


    /**
     * Inclusive test on ordinals 4..22, which adds Tnt, Obsidian and Clay to the drillable range.
     */
    public static boolean IsInCollectableRangeHACK( eActorMaterial _material ) {
        if( _material.ordinal() >= m_firstCollectableMatId && _material.ordinal() <= m_lastCollectableMatId) {
            return true;
        }
        return false;
    }

    public static int FirstCollectableMatIdHACK() {
        return m_firstCollectableMatId;
    }

    public static int LastCollectableMatIdHACK() {
        return m_lastCollectableMatId;
    }


    public static int NumCollectableMat() {
        return m_numCollectableMat;
    }


    public static boolean CanDrillAlmostOneThing() {
        return bCanDrillAlmostOneThing;
    }


    /**
     * Chests and the workshop are always drillable. Sand through Wood (ordinals 4..13) are always
     * drillable too, whatever DrillTable holds.
     */
    public static boolean CanBeDrilled(eActorMaterial _material) {

        if( _material == eActorMaterial.eActorMaterial_Chest ||  _material == eActorMaterial.eActorMaterial_Workshop  ||  _material == eActorMaterial.eActorMaterial_ChestBTM ) {
            return true;
        }


        if( _material.ordinal() >= eActorMaterial.eActorMaterial_Sand.ordinal() && _material.ordinal() <= eActorMaterial.eActorMaterial_Wood.ordinal() ) {
            return true;
        }
        // For the rest, the answer comes from DrillTable. Example: Gold (16) reads entry 12, while
        // Unknown (23) gives id 19, fails the length test and returns false.
        int id = _material.ordinal() - m_firstCollectableMatId;
        if( DrillTable.length>id) {
            return DrillTable[id];
        }
        return false;
    }


    /**
     * Keeps DrillTable cumulative: enabling a material enables everything before it, and disabling
     * one disables everything after it. The result is always a contiguous prefix of true entries.
     */
    public static void SetCanBeDrilled( eActorMaterial _material , boolean _value) {


        int id = _material.ordinal() - m_firstCollectableMatId;

        // Disabling Gold (16) gives id 12, which clears entries 12..18 (Gold through Clay) and
        // resets the game's max drillable id to -1.
        if( !_value) {
            for( int i=id; i<DrillTable.length; i++) {
                DrillTable[i] = _value;
            }
            GameVars.MaxDrillableMatId(-1);
        }
        else {
            // Enabling Gold sets entries 0..12 (Sand through Gold) and records 16 as the max
            // drillable id.
            for( int i=0; i<=id; i++) {
                DrillTable[i] = _value;
            }
            GameVars.MaxDrillableMatId(_material.ordinal());
        }
        // Enabling anything sets the flag. Disabling clears it only for a material below Wood; for
        // example, disabling Gold leaves the flag as it was.
        if( _value ) {
            bCanDrillAlmostOneThing = true;
        }
        else if(_material.ordinal() < Actor.UpdateDrillStep01.ordinal()) {
            bCanDrillAlmostOneThing = false;
        }
    }
    

    /**
     * Tests the bit with a bitwise AND. The > 0 test holds because every flag bit sits below the
     * sign bit; None (0) always gives false.
     */
    public boolean hasFlag(eSpecialFlag _flag) {
        if ((_flag.getValue() & m_specialFlags) > 0) {
            return true;
        }
        return false;
    }

    public void addFlag(eSpecialFlag _flag) {
        m_specialFlags |= _flag.getValue();
    }

    public void removeFlag(eSpecialFlag _flag) {
        m_specialFlags &= ~(_flag.getValue());
    }

    /**
     * Bit set of eSpecialFlag values. The None ordinal is 0, which equals its mask, so the actor
     * starts with no flags.
     */
    protected int m_specialFlags = eSpecialFlag.eSpecialFlag_None.ordinal();
    protected boolean m_bAlwaysVisible = false;
    protected boolean m_bCanUpdateOwnerBase = true;
    protected boolean m_bCanUpdateBehaviour = true;
    protected boolean m_bDying = false;
    /**
     * When set, getLeftRounded and getTopRounded snap to a 64-unit grid for sorting.
     */
    boolean m_bNeedRoundedSorting = false;
    /**
     * Set once by createComponents. Until then update skips the behaviours.
     */
    boolean m_bInitialized = false;

    /**
     * The offset is added to x and y only for the duration of render; m_savex and m_savey hold the
     * real position meanwhile.
     */
    boolean m_bShake = false;
    Vector2 m_shakeOffset = Vector2.Zero();
    float m_savex, m_savey;


    public boolean AlwaysVisible() {
        return m_bAlwaysVisible;
    }

    public void AlwaysVisible(boolean value) {
        this.m_bAlwaysVisible = value;
    }

    public boolean CanUpdateOwnerBase() {
        return m_bCanUpdateOwnerBase;
    }

    public void CanUpdateOwnerBase(boolean value) {
        this.m_bCanUpdateOwnerBase = value;
    }

    public boolean CanUpdateBehaviour() {
        return m_bCanUpdateBehaviour;
    }

    public void CanUpdateBehaviour(boolean value) {
        this.m_bCanUpdateBehaviour = value;
    }


    public boolean Dying() {
        return m_bDying;
    }

    public void Dying(boolean value) {
        m_bDying = value;
    }


    public boolean NeedRoundedSorting() {
        return m_bNeedRoundedSorting;
    }

    public void NeedRoundedSorting(boolean value) {
        m_bNeedRoundedSorting = value;
    }

    public boolean Shake() {
        return m_bShake;
    }

    /**
     * Switching shake off also resets the offset to zero, so a later Shake(true) starts without
     * the old displacement.
     */
    public void Shake(boolean value) {
        m_bShake = value;
        if (!m_bShake) {
            m_shakeOffset = Vector2.Zero();
        }
    }

    public float ShakeX() {
        return m_shakeOffset.X;
    }

    public void ShakeX(float value) {
        m_shakeOffset.X = value;
    }

    public float ShakeY() {
        return m_shakeOffset.Y;
    }

    public void ShakeY(float value) {
        m_shakeOffset.Y = value;
    }

    /**
     * Unknown falls outside every drillable, collectable and name map, until a material is
     * assigned.
     */
    eActorMaterial m_material = eActorMaterial.eActorMaterial_Unknown;

    public eActorMaterial Material() {
        return m_material;
    }

    public void Material(eActorMaterial value) {
        this.m_material = value;
    }


    /**
     * Set by the copy constructor. createComponents asserts that the level passed in is this one.
     */
    protected Level m_level = null;

    public Level Level() {
        return m_level;
    }

    /**
     * Behaviours in m_behaviours receive update, messages and collision checks. Those in
     * m_rendererBehaviours are only drawn after the sprite. Both lists stay null until their first
     * add.
     */
    protected ArrayList<Behaviour> m_rendererBehaviours = null;
    protected ArrayList<Behaviour> m_behaviours = null;

    public ArrayList<Behaviour> Behaviours() {
        return m_behaviours;
    }
    public boolean HasBehaviours() {
        if( m_behaviours!=null && m_behaviours.size()>0) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any behaviour reports a parameter; false when there are no behaviours.
     */
    public boolean HasBehavioursParams() {
        if( HasBehaviours()) {
            for( Behaviour b : m_behaviours) {
                if( b.HasParam()) {
                    return  true;
                }
            }
        }
        return  false;
    }


    public boolean HasBehavioursParamsOverride() {
        if( HasBehaviours()) {
            for( Behaviour b : m_behaviours) {
                if( b.HasParamOverride()) {
                    return  true;
                }
            }
        }
        return  false;
    }






    /**
     * Column index from the left edge. The int cast truncates toward zero, so an x a little below
     * zero still gives column 0.
     */
    public int IndexPosX() {
        return (int) (x / GameVars.TileStep());
    }

    public void IndexPosX(int value) {
        x = value * GameVars.TileStep();
    }

    /**
     * Row index from the bottom edge (y + height), not from the top. For example, with a step of
     * 32, y = 10 and height = 22 give row 1.
     */
    public int IndexPosY() {
        return (int) ((y + height) / GameVars.TileStep());
    }

    /**
     * Places the bottom edge on the row boundary by subtracting height, which makes it the inverse
     * of the getter.
     */
    public void IndexPosY(int value) {
        y = value * GameVars.TileStep() - height;
    }

    protected SssGroup m_tmpDeleteLayer = null;

    public SssGroup TmpDeleteLayer() {
        return m_tmpDeleteLayer;
    }

    public void TmpDeleteLayer(SssGroup value) {
        m_tmpDeleteLayer = value;
    }


    /**
     * X, Y, Z and W hold width, height, offset x and offset y. m_bboxInit keeps the sprite's own
     * box, and m_bboxTweak holds the edited box.
     */
    protected Vector4 m_bboxInit = Vector4.Zero();
    protected Vector4 m_bboxTweak = Vector4.Zero();
    protected float m_scaleTweak = 1.0f;

    public Vector4 BBoxInit(){ return m_bboxInit; }
    public Vector4 BBoxTweak() {
        return m_bboxTweak;
    }

    public float ScaleTweak() { return m_scaleTweak; }


    protected String m_friendlyName;

    public String FriendlyName() {
        return m_friendlyName;
    }

    public void FriendlyName(String value) {
        m_friendlyName = value;
    }


    /**
     * Leaves the base sprite's motion flags and the bounding-box vectors at their field defaults.
     */
    public Actor() {

    }

    /**
     * Records the visual's size and offset as both the initial and the tweaked box before the
     * animation and the colour are copied.
     */
    public Actor(FlxSprite _visual) {
        super(_visual);

        _defaultActorPropertiesInit();
        _bboxTweakInit();
        _defaultAnimInit(_visual);
        color( _visual.color());
    }


    /**
     * Recreates each behaviour of the source by id and material for this actor, then copies its
     * parameters. The flag passed to copyParameters is true when there is no owner level or the
     * level is not in playable mode.
     */
    public Actor( Actor _actor, Level _owner) {
        super(_actor);

        m_level  = _owner;

        _defaultActorPropertiesInit();

        if (_actor.HasBehaviours()) {
            for (Behaviour behaviour : _actor.Behaviours()) {
                Behaviour b = BehaviourManager.InstanciateBehaviour( behaviour.Id(), behaviour.Material(), this);
                b.copyParameters(behaviour, _owner != null ? !_owner.PlayableMode() : true);
            }
        }

        m_friendlyName = _actor.FriendlyName();


         // The order is needed: _bboxTweakInit first captures the copied sprite's own box into
         // m_bboxInit, and only then does _bboxTweak apply the source's tweaked box to width,
         // height and offset.
         _bboxTweakInit();
        _bboxTweak( _actor);

        _scaleTweakInit( _actor);

        _defaultAnimInit(_actor);
    }

    /**
     * The dead guard makes repeated calls harmless, so each behaviour is deinitialised only once,
     * before the base sprite is killed.
     */
    @Override
    public void kill() {
        if (dead)
            return;

        if (Behaviours() != null) {
            for (Behaviour behaviour : Behaviours()) {
                behaviour.deinit();
            }
        }
        super.kill();
    }

    /**
     * Goes through kill, so behaviours get the same single deinit.
     */
    @Override
    public void destroy() {
        kill();
    }



    /**
     * Edit-mode teardown: calls deinitEdit instead of deinit, then the base kill directly, so
     * Actor.kill's deinit is not run.
     */
    public void destroyEdit() {
        if (dead)
            return;

        if (Behaviours() != null) {
            for (Behaviour behaviour : Behaviours()) {
                behaviour.deinitEdit();
            }
        }
        super.kill();
    }


    /**
     * Plays the source's current animation by name, only when the source has animations and one is
     * current.
     */
    protected void _defaultAnimInit(FlxSprite _source)
    {
        if( _source.animations().size()>0 && _source.CurAnim() !=null)  {
            play(_source.CurAnim().name);
        }
    }





    /**
     * Any material that CanBeDrilled accepts, except Tnt; Tnt (ordinal 20) can still be drillable
     * through DrillTable entry 16.
     */
    public static boolean CanMakeDrillParticle(eActorMaterial _material)
    {
        if( CanBeDrilled( _material) && _material != eActorMaterial.eActorMaterial_Tnt) {
            return true;
        }
        return false;
    }

    /**
     * Turns off the base sprite's own movement and marks it fixed.
     */
    protected void _defaultActorPropertiesInit() {
        moves = false;
        fixed = true;
    }

    /**
     * Squared distance between centres, with no square root. Example: centres (0,0) and (3,4) give
     * 25.
     */
    public float distanceSquared(Actor _other) {
        float dx = _other.getCenterX() - getCenterX();
        float dy = _other.getCenterY() - getCenterY();

        return (dx * dx + dy * dy);
    }

    /**
     * Puts back the untweaked box stored in m_bboxInit. restaureValueBBoxTweakRelated applies the
     * tweaked one; offsets are truncated to int.
     */
    public void reinitValueBBoxTweakRelated() {

        width =  m_bboxInit.X;
        height =  m_bboxInit.Y;
        offset.X = (int) m_bboxInit.Z;
        offset.Y = (int) m_bboxInit.W;

    }
    public void restaureValueBBoxTweakRelated() {

        width  =  m_bboxTweak.X ;
        height  =  m_bboxTweak.Y;
        offset.X = (int) m_bboxTweak.Z;
        offset.Y = (int) m_bboxTweak.W;

    }

    /**
     * Takes the sprite's current width, height and offset as both boxes, so that a later tweak can
     * be reverted.
     */
    protected void _bboxTweakInit() {

        m_bboxTweak.X = width;
        m_bboxTweak.Y = height;
        m_bboxTweak.Z = offset.X ;
        m_bboxTweak.W = offset.Y ;

        m_bboxInit.copy(  m_bboxTweak);

    }
    protected void _bboxTweak(Actor _otherActor) {
        m_bboxTweak.copy( _otherActor.BBoxTweak());
        width = m_bboxTweak.X;
        height = m_bboxTweak.Y;
        offset.X = (int) m_bboxTweak.Z;
        offset.Y = (int) m_bboxTweak.W;
    }

    /**
     * Copies the source's scale tweak and applies it to the sprite at once.
     */
    protected void _scaleTweakInit(Actor _otherActor) {
        m_scaleTweak = _otherActor.ScaleTweak();
        scale(m_scaleTweak);
    }

    /**
     * Only stores the value; the sprite's scale changes when another actor is copied from this
     * one.
     */
    public void tweakScale( float _scale) {
        m_scaleTweak= _scale;
    }

    /**
     * Only stores the tweaked box. It takes effect through restaureValueBBoxTweakRelated or when
     * this actor is the source of a copy.
     */
    public void tweakBoundingBox(int _width, int _height, int _offsetx, int _offsety) {
        m_bboxTweak.X = _width;
        m_bboxTweak.Y = _height;
        m_bboxTweak.Z = _offsetx;
        m_bboxTweak.W = _offsety;
    }


    /**
     * Runs the behaviours' init (or initEdit in edit mode) once; later calls do nothing.
     * _levelOwner must be non-null, since equals is called on it.
     */
    public void createComponents( Level _levelOwner, boolean _bEdit) {
        if( !m_bInitialized ) {

            Debug.Assert( _levelOwner.equals(m_level));

            if( m_behaviours != null) {
                for (Behaviour b : m_behaviours) {

                    if( _bEdit) {
                        b.initEdit();
                    }
                    else {
                        b.init();
                    }
                }
            }
            m_bInitialized = true;
        }
    }


    /**
     * Returns the first behaviour whose Id equals the string, or null when none matches or the
     * list was never created.
     */
    public Behaviour getBehaviour(String _idBehaviour)
    {
        Behaviour res = null;
        if( m_behaviours != null) {
            for( Behaviour b : m_behaviours) {
                if( b.Id().equals(_idBehaviour)){
                    res = b;
                    break;
                }
            }
        }
        return res;
    }


    /**
     * Returns null when the list is missing or the index is not below its size.
     */
    public Behaviour getBehaviour(int _idBehaviourIndex)
    {
        if( m_behaviours != null && m_behaviours.size() > _idBehaviourIndex) {
            return m_behaviours.get(_idBehaviourIndex);
        }
        return null;
    }


    /**
     * The two switches are independent: behaviours update first, and only after createComponents;
     * the base sprite update can be disabled on its own.
     */
    @Override
    public void update() {
        if( m_bCanUpdateBehaviour ) {
            if( m_bInitialized && m_behaviours != null && m_behaviours.size()>0 ) {
                for( Behaviour b : m_behaviours) {
                    b.update();
                }
            }
        }
        if( m_bCanUpdateOwnerBase ) {
                super.update();
            }
    }


    @Override
    public void render(SpriteBatch spriteBatch) {

        // Shifts the actor by the shake offset before the visibility test, so the test and every
        // draw use the shaken position.
        if( m_bShake) {
            m_savex = x;
            m_savey = y;

            x += m_shakeOffset.X;
            y += m_shakeOffset.Y;
        }
        if( m_bAlwaysVisible || isVisibleOnScreen()) {
            // A fully transparent actor skips the sprite draw, but its renderer behaviours still
            // draw while it is visible.
            if (alpha() > 0.0f) {
                super.render(spriteBatch);
            }

            if (m_rendererBehaviours != null) {
                for (Behaviour behaviour : m_rendererBehaviours) {
                    behaviour.render( spriteBatch);
                }
            }

        }

        // Restores the saved position, so the offset never stays in x and y between frames.
        if( m_bShake) {
            x = m_savex;
            y = m_savey;
        }
    }


    /**
     * Draws only the base sprite, without shake, the visibility test or renderer behaviours.
     */
    public void renderBase(SpriteBatch spriteBatch) {
        super.render(spriteBatch);
    }


    /**
     * The caller must ensure the behaviour list exists, because the loop does not check for null.
     */
    public void notifyBehavioursParameterChanges() {
        for( Behaviour behaviour :m_behaviours) {
            behaviour.onParamsChanged();
        }
    }

    /**
     * Created on first use. Adding the same behaviour twice draws it twice; removal takes out one
     * occurrence.
     */
    public void addRendererBehaviour( Behaviour _behaviour ) {
        if (m_rendererBehaviours == null) {
            m_rendererBehaviours = new ArrayList<Behaviour>();
        }
        m_rendererBehaviours.add(_behaviour);
    }

    public void removeRendererBehaviour( Behaviour _behaviour ) {
        if (m_rendererBehaviours != null) {
            m_rendererBehaviours.remove(_behaviour);
        }
    }

    /**
     * Insertion order is the order used for update, messages, collision checks and the editor
     * description.
     */
    public void addBehaviourObject( Behaviour _behaviour ) {
        if (m_behaviours == null) {
            m_behaviours = new ArrayList<Behaviour>();
        }

        m_behaviours.add(_behaviour);
    }




    public float getTop() {
        return y;
    }

    public float getBottom() {
        return y + height;
    }

    public float getLeft() {
        return x;
    }

    public float getRight() {
        return x + width;
    }

    /**
     * Unlike getRight and getBottom, these add the sprite offset to the far edge.
     */
    public float getRightOffseted() {
        return x + width + offset.X;
    }

    public float getBottomOffseted() {
        return y + height + offset.Y;
    }

    public float getCenterX() {
        return x + width * 0.5f;
    }

    public float getCenterY() {
        return y + height * 0.5f;
    }

    /**
     * Returns (w² + h²) / 2. Example: 64 by 32 gives (4096 + 1024) * 0.5 = 2560.
     */
    public float getRadiusSquared() {
        return (width * width + height * height) * 0.5f;
    }


    /**
     * Forwards the check to each behaviour in order. The behaviour list must already exist.
     */
    public void checkCollisions() {

        if( m_behaviours.size()>0) {
            for (Behaviour b : m_behaviours) {
                b.checkCollisions();
            }
            return;
        }
    }


    protected float _getNormalizedSortIndex()
    {

        float ix = (x + offset.X)* GameVars.OneOverTileStep();
        float iy = (y + offset.Y)*GameVars.OneOverTileStep();

        return 0.0f;
    }


    /**
     * Never returns 0: any overlap or other arrangement yields 1, so two overlapping actors each
     * report 1 against the other.
     */
    public int IsoCompare( Actor _other) {

        float dx =  _other.getRight() - getLeft();
        float dy =  _other.getTop() - getBottom();

        // -1 when this actor starts at or right of the other's right edge and ends at or below its top edge
        if( dx <=0 && dy <= 0 ) {


            // Example: this actor at x=64, y=0, 64 by 64 (left 64, bottom 64), and the other at
            // x=0, y=0, 64 wide (right 64, top 0), give dx=0 and dy=-64, so the result is -1.
            return -1;
        }

        return 1;
    }


    /**
     * Rounds to the nearest multiple of 64, with remainders of 32 or more rounding up. Example:
     * 100 gives modulo 36, (136/64) = 2, result 128; 80 gives modulo 16, (96/64) = 1, result 64.
     */
    public float getLeftRounded() {
        if( NeedRoundedSorting()) {
            float l = getLeft();
            float modulo = l %  64.0f;
            int div = (int) ((l+modulo)/ 64.0f);
            return div* 64.0f;
        }
        return getLeft();
    }

    public float getTopRounded() {
        if( NeedRoundedSorting()) {
            // Same rounding applied to top - 32. Example: top 100 gives t = 68, modulo 4, 72/64 =
            // 1, result 64; top 130 gives t = 98, modulo 34, 132/64 = 2, result 128.
            float t = getTop()-32.0f;
            float modulo = t %  64.0f;
            int div = (int) ((t+modulo)/ 64.0f);
            return div* 64.0f;
        }
        return getTop();
    }


    /**
     * Broadcasts to every behaviour in list order with the original sender. It does nothing when
     * the actor has no behaviours.
     */
    public void handleGenericMessage(eGenericMessage _message, Actor _sender) {
        if( m_behaviours != null) {
            for (Behaviour b : m_behaviours) {
                b.handleGenericMessage(_message, _sender);
            }
        }
    }


    /**
     * Builds the friendly name followed by one bracket per behaviour, listing only the editable
     * parameters: ints, then floats, then strings, each in its map's iteration order. Example:
     * name A with behaviour B holding editable int n=3 gives "A [B n:3]". A null friendly name
     * becomes the text "null" through string concatenation.
     */
    public String  getEditorDescription() {
        String desc = m_friendlyName;
        if (HasBehaviours()) {
            for( Behaviour b : m_behaviours) {
                desc +=" ["+b.Id();

                if( b.IntParamsDictionary()!=null) {
                    for (Map.Entry<String, BehaviourParameter<Integer>> paramInt : b.IntParamsDictionary().entrySet()) {
                        BehaviourParameter<Integer> param = paramInt.getValue();
                        if (param.isEditable()) {
                            desc+= " " + paramInt.getKey() + ":"+param.getValue();
                        }
                    }
                }
                if( b.FloatParamsDictionary()!=null) {
                    for (Map.Entry<String, BehaviourParameter<Float>> paramFloat : b.FloatParamsDictionary().entrySet()) {
                        BehaviourParameter<Float> param = paramFloat.getValue();
                        if (param.isEditable()) {
                            desc += " " + paramFloat.getKey() + ":" + param.getValue();
                        }
                    }
                }

                if( b.StringParamsDictionary()!=null) {
                    for (Map.Entry<String, BehaviourParameter<String>> paramString : b.StringParamsDictionary().entrySet()) {
                        BehaviourParameter<String> param = paramString.getValue();
                        if (param.isEditable()) {
                            desc += " " + paramString.getKey() + ":" + param.getValue();
                        }
                    }
                }

                desc+="]";
            }
        }
        else {
            desc += " [No Component]";
        }
        return desc;
    }
}
