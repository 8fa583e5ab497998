package SSS.Tween;

import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.SssGroup;
import SSS.Tween.TweenManager.EaseType;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.FlxText.FlxJustification;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plays a cinematic into the layer it is given. A cinematic is Content/sss/cinematics/<id>.xml:
 * under its root, one element a step, each played once the cinematic has run for its "time"
 * (seconds; steps of the same time play in file order). Each step names the object it shows or
 * acts on with "name".
 *   <Sprite time name sprite [anim] x y [alpha=1] [scale=1]/>  shows a library sprite
 *   <Text time name text [x=0] y [width=FlxG.width] [alpha=1] [scale=1]/>  shows a text of
 *      Texts.xml, centred in its box
 *   <Fade time name to duration [ease]/>, <Scale time name to duration [ease]/>  tween the alpha or
 *      the scale with the TweenManager
 *   <Move time name x y duration [ease]/>  moves the object to (x, y)
 *   <Hide time name/>  hides the object
 * ease is a TweenManager.EaseType name (EASE_LINEAR when absent). The cinematic is finished once
 * every step has played and the last fade, scale or move is over.
 */
public class AnimationStage 
{
	protected static class Move
	{
		FlxSprite m_target;
		float m_fromX, m_fromY, m_toX, m_toY;
		float m_start;
		float m_duration;
		EaseType m_ease;
	}
	
	protected SssGroup m_layer;
	protected TweenManager m_tweenManager = new TweenManager();
	
	protected ArrayList<Element> m_steps = new ArrayList<Element>();
	protected int m_nextStep = 0;
	protected HashMap<String, FlxSprite> m_objects = new HashMap<String, FlxSprite>();
	protected ArrayList<Move> m_moves = new ArrayList<Move>();
	
	/// seconds since the start, and the time the last step ends
	protected float m_time = 0.f;
	protected float m_endTime = 0.f;
	
	public AnimationStage(SssGroup _layer)
	{
		m_layer = _layer;
	}
	
	public void load(String _cinematicId)
	{
		// Each call appends, so loading twice merges both cinematics into one timeline.
		Document doc = FlxG.Content().LoadXDocument("sss/cinematics/" + _cinematicId);
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			Element step = (Element) nodes.item(i);
			m_steps.add(step);
			// Every step counts toward the end; a Sprite or Text counts with its time alone. A
			// time or duration that is not a number throws NumberFormatException here.
			m_endTime = Math.max(m_endTime, _float(step, "time", 0.f) + _float(step, "duration", 0.f));
		}
		// a stable sort: steps of the same time keep their file order
		m_steps.sort((a, b) -> Float.compare(_float(a, "time", 0.f), _float(b, "time", 0.f)));
	}
	
	public void update()
	{
		m_time += FlxG.elapsed;
		
		// A long frame can play several due steps at once. They run before the moves and tweens,
		// so whatever they start advances in this same frame.
		while (m_nextStep < m_steps.size() && _float(m_steps.get(m_nextStep), "time", 0.f) <= m_time)
		{
			_play(m_steps.get(m_nextStep));
			m_nextStep++;
		}
		
		// Backwards, so removing a finished move keeps the indices valid. Two moves on one object
		// both write it, and the older one, applied last, wins. A zero-duration move jumps
		// straight to its end.
		for (int i = m_moves.size() - 1; i >= 0; i--)
		{
			Move move = m_moves.get(i);
			float t = move.m_duration > 0 ? Math.min(1.f, (m_time - move.m_start) / move.m_duration) : 1.f;
			float eased = TweenManager.Ease(move.m_ease, t);
			move.m_target.x = move.m_fromX + (move.m_toX - move.m_fromX) * eased;
			move.m_target.y = move.m_fromY + (move.m_toY - move.m_fromY) * eased;
			if (t >= 1.f)
				m_moves.remove(i);
		}
		
		m_tweenManager.update();
	}
	
	public boolean finished()
	{
		// Fades and scales are not polled: their end is already in m_endTime as time + duration.
		return m_nextStep >= m_steps.size() && m_time >= m_endTime;
	}
	
	protected void _play(Element _step)
	{
		String kind = _step.getTagName();
		String name = _step.getAttribute("name");
		
		if (kind.equals("Sprite") || kind.equals("Text"))
		{
			FlxSprite object;
			if (kind.equals("Sprite"))
			{
				object = ResourcesLibrary.Instance().InstanciateSprite(_step.getAttribute("sprite"));
				if (_step.hasAttribute("anim"))
					object.play(_step.getAttribute("anim"));
				object.x = _float(_step, "x", 0.f);
			}
			else
			{
				FlxText text = new FlxText(_float(_step, "x", 0.f), 0, _float(_step, "width", FlxG.width));
				text.alignment = FlxJustification.Center;
				text.text(TextDataBase.Instance().getText(_step.getAttribute("text")));
				object = text;
			}
			object.y = _float(_step, "y", 0.f);
			object.scale(_float(_step, "scale", 1.f));
			object.alpha(_float(_step, "alpha", 1.f));
			object.scrollFactor = Vector2.Zero();
			// A name shown again points to the new object; the old one stays in the layer.
			m_objects.put(name, object);
			m_layer.add(object);
			return;
		}
		
		// Fade, Scale, Move and Hide need a name shown by an earlier step, or by one earlier in
		// the file at the same time. An unknown tag plays nothing.
		FlxSprite target = m_objects.get(name);
		float time = _float(_step, "time", 0.f);
		float duration = _float(_step, "duration", 0.f);
		// The step is due since "time", within this frame: the tweens wait for the rest of the
		// frame, so that they, like the moves, run from "time" to "time" + "duration".
		float delay = Math.max(0.f, time - (m_time - FlxG.elapsed));
		// An unknown ease name throws IllegalArgumentException.
		EaseType ease = _step.hasAttribute("ease") ? EaseType.valueOf(_step.getAttribute("ease")) : EaseType.EASE_LINEAR;
		
		if (kind.equals("Fade"))
		{
			m_tweenManager.ToAlpha(target, _float(_step, "to", 1.f), duration, ease, delay, (CallbackSimple) null);
		}
		else if (kind.equals("Scale"))
		{
			m_tweenManager.ToScale(target, new Vector2(_float(_step, "to", 1.f)), duration, ease, delay, (CallbackSimple) null);
		}
		else if (kind.equals("Move"))
		{
			Move move = new Move();
			move.m_target = target;
			// Starts from where the object is when the step plays; a missing x or y keeps that
			// coordinate.
			move.m_fromX = target.x;
			move.m_fromY = target.y;
			move.m_toX = _float(_step, "x", target.x);
			move.m_toY = _float(_step, "y", target.y);
			move.m_start = time;
			move.m_duration = duration;
			move.m_ease = ease;
			m_moves.add(move);
		}
		else if (kind.equals("Hide"))
		{
			target.visible = false;
		}
	}
	
	protected static float _float(Element _step, String _attribute, float _default)
	{
		return _step.hasAttribute(_attribute) ? Float.parseFloat(_step.getAttribute(_attribute)) : _default;
	}
}
