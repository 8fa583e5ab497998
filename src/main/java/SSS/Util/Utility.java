package SSS.Util;

import SSS.Actor;
import SSS.Behaviour;
import SSS.SssGroup;

import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.event.FlxSpriteCollisionEvent;

/**
 * Small helpers shared by the game: fast box overlaps, content paths, the running operating
 * system, and the console sign-in guide queries, which answer as on a PC (no guide is ever shown).
 */
public class Utility 
{
	public static enum eContentPath
	{
		eContentPath_Level,
	}
	
	/// names match the os attribute of config/KeyMapping.xml
	public static enum eOsType
	{
		Windows,
		Linux,
		Mac,
	}
	
	/// a glyph of a text at scale 1 is 16 px high
	static final float GlyphHeight = 16.f;
	
	/**
	 * The drawn area of the actor (its box grown by its draw offset and scale around its centre)
	 * against the box of the sprite; used to cull actors outside the screen quad.
	 */
	public static boolean IsActorsVisualOverlappingFast(Actor _actor, FlxSprite _sprite)
	{
		// Never below scale 1, so the culling area is at least the box. A negative (mirrored)
		// scale counts by its size.
		float scale = Math.max(1.f, Math.abs(_actor.scale()));
		// The offset counts on both sides: width 10, offset 3, scale 2 give (10 + 6) * 2 = 32.
		float w = (_actor.width + 2 * Math.abs(_actor.offset.X)) * scale;
		float h = (_actor.height + 2 * Math.abs(_actor.offset.Y)) * scale;
		// The grown area keeps the centre of the box.
		float left = _actor.x + _actor.width * 0.5f - w * 0.5f;
		float top = _actor.y + _actor.height * 0.5f - h * 0.5f;
		
		return _overlap(left, top, w, h, _sprite.x, _sprite.y, _sprite.width, _sprite.height);
	}
	
	public static boolean IsActorsPhysicsOverlappingFast(Actor _actor1, Actor _actor2)
	{
		return _overlap(_actor1.x, _actor1.y, _actor1.width, _actor1.height, _actor2.x, _actor2.y, _actor2.width, _actor2.height);
	}
	
	static boolean _overlap(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2)
	{
		// Strict comparisons: boxes that only touch do not overlap (x 0 to 10 and a box starting
		// at 10).
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
	
	/**
	 * Calls the behaviour back once for each living member of the group whose box overlaps the
	 * actor (the member is Object1 of the event).
	 */
	public static void SssU_overlap(SssGroup _group, Actor _actor, Behaviour _callbackBehaviour, int _callbackId)
	{
		// Null arguments do nothing.
		if (_group == null || _actor == null || _callbackBehaviour == null)
			return;
		
		for (int i = 0; i < _group.members.size(); i++)
		{
			Object member = _group.members.get(i);
			// The actor is never tested against itself, and members that are not actors are
			// skipped.
			if (member instanceof Actor && member != _actor)
			{
				Actor other = (Actor) member;
				if (other.exists && !other.dead && IsActorsPhysicsOverlappingFast(other, _actor))
				{
					_callbackBehaviour.onOverlapsCallback(new FlxSpriteCollisionEvent(other), _callbackId);
				}
			}
		}
	}
	
	/// PC: the console guide is never shown
	public static boolean GuideIsVisible()
	{
		return false;
	}
	
	/// PC: there is no sign-in guide to show
	public static void ShowSignInGuideNotBlocking()
	{
	}
	
	/// folder (ending with '/') of the files of that kind, relative to the working directory
	public static String GetContentPath(eContentPath _path)
	{
		switch (_path)
		{
			case eContentPath_Level:
			default:
				return "Content/sss/level/";
		}
	}
	
	/**
	 * Scale of the text so that its label fits inside the key icon: half the icon height, and 80%
	 * of its width.
	 */
	public static float GetTextButtonScale(FlxSprite _icon, FlxText _text)
	{
		String label = _text.text();
		// A null or empty label counts as one character, so the width division never divides by
		// zero.
		int length = Math.max(1, label != null ? label.length() : 1);
		float scaleH = _icon.height * 0.5f / GlyphHeight;
		// A glyph is taken as 0.6 of its height wide. A 32x32 icon with "Esc" gives scaleH 1 and
		// scaleW 25.6 / 28.8 ≈ 0.89, so 0.89 is used.
		float scaleW = _icon.width * 0.8f / (length * GlyphHeight * 0.6f);
		return Math.min(scaleH, scaleW);
	}
	
	public static eOsType GetOsType()
	{
		// A missing property reads as empty and ends up as Linux.
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows"))
			return eOsType.Windows;
		if (os.startsWith("mac") || os.contains("darwin"))
			return eOsType.Mac;
		// Every system that is not Windows or Mac counts as Linux.
		return eOsType.Linux;
	}
	
	public static boolean IsOs(String _osName)
	{
		// Case-insensitive against the enum names, so "windows" matches Windows.
		return GetOsType().toString().equalsIgnoreCase(_osName);
	}
}
