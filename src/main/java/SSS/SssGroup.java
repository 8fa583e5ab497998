/*
 * Extends FlxGroup with an optional ordered renderer for a tile-based level. After
 * SpecialSortRendering(true) allocates its buffers, each render clears a screen-sized grid of tile
 * cells. It then puts each existing, visible member that overlaps a viewport quad or is
 * AlwaysVisible into the cells its bounds cover. Finally it walks the grid and draws each actor
 * once, tracked by Actor's NotRenderedYet flag. RenderOverall actors skip the grid and are drawn
 * after it; with the option off, FlxGroup renders normally.
 */
package SSS;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.BTM.GameVars;
import SSS.Util.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SssGroup extends FlxGroup
{
	// A quad matching the viewport, managed so we can be sure they will be touched by objects in level only
	FlxSprite m_fullScreenAlignedQuad = null;
	/**
	 * Half a tile, so the quad reaches that far past every screen edge.
	 */
	float m_fullscreenQuadMargin = GameVars.TileStep()* 0.5f;

	ArrayList<Actor> m_renderingOverAllList = null;
	int m_idColResBeg;
	int m_idColResEnd;
	int m_idLineResBeg;
	int m_idLineResEnd;
	Actor[][][] m_renderingGrid = null;
	int[][] m_renderingGridLayerCount = null;
	int m_renderingGridColNum;
	int m_renderingGridLineNum; 
	int m_renderingGridLayerNum;
	int m_topMargin;
	int m_leftMargin;

    int m_numActorToRender;
    int m_numActorRendered;

	public enum SSSLayerType
	{
		SSSLayerType_None,
		SSSLayerType_Portal,
		SSSLayerType_Player,
		SSSLayerType_Background,
		SSSLayerType_Foreground,
		SSSLayerType_PieceProjection,
		SSSLayerType_BlocDelimiter,
		SSSLayerType_PassiveIsoRendering,
		SSSLayerType_ActiveIsoRendering,
		SSSLayerType_Physics,
		SSSLayerType_ParticleEffects,
		SSSLayerType_PostProcess,
		SSSLayerType_Vignettage,
		SSSLayerType_Hud,
		SSSLayerType_TiledBackground
	}

	// Used to identify each SssGroup in game
	public SSSLayerType LayerType()
	{
		return m_sssLayerType;
	}
	public void LayerType( SSSLayerType value )
	{
		m_sssLayerType = value;
	}
	
	SSSLayerType 			m_sssLayerType = SSSLayerType.SSSLayerType_None;

	protected boolean m_bSpecialSortedRendering = false;
	public void SpecialSortRendering( boolean value )
	{
		m_bSpecialSortedRendering = value;
		
		if( m_bSpecialSortedRendering )
		{
			m_fullScreenAlignedQuad = new FlxSprite();
			int margin = GameVars.TileStep();
			// One tile larger than the screen each way; used only for overlap tests and never
			// drawn here.
			m_fullScreenAlignedQuad.createGraphic( FlxG.width + margin, FlxG.height + margin , Color.Yellow() );
			m_fullScreenAlignedQuad.alpha(0.5f);
			
			m_renderingOverAllList = new ArrayList<Actor>(20);
			// The extra 8 cells per axis cover the four-tile margin kept on each side: a width of
			// 800 with tile 32 gives 25 + 8 = 33 columns, and each cell holds at most 5 actors.
			m_renderingGridColNum = (int)(FlxG.width * GameVars.OneOverTileStep()) + 8;
			m_renderingGridLineNum = (int)(FlxG.height * GameVars.OneOverTileStep()) + 8;
			m_renderingGridLayerNum = 5;
			
			m_renderingGrid = new Actor[m_renderingGridLineNum][m_renderingGridColNum][m_renderingGridLayerNum];
			m_renderingGridLayerCount = new int[m_renderingGridLineNum][m_renderingGridColNum];
		}
	}
	
	public boolean SpecialSortRendering()
	{
		return m_bSpecialSortedRendering;
	}

	@Override
	public void render(SpriteBatch spriteBatch)
	{
		if( m_bSpecialSortedRendering )
		{
			m_numActorToRender = 0;
			m_numActorRendered = 0;
			
			for( int li = 0; li < m_renderingGridLineNum; li++ )
				for( int co = 0; co < m_renderingGridColNum; co++ )
					Arrays.fill(m_renderingGrid[li][co], null );
			for( int li = 0; li < m_renderingGridLineNum; li++ )
				Arrays.fill(m_renderingGridLayerCount[li], 0 );
			
			// Compute the rendering list
			_computeRenderingList();

			// Render
			_renderRenderingList(spriteBatch);
		}
		else // The standard super.render() 
		{
			super.render(spriteBatch);
		}
	}
	
	protected void _computeRenderingList()
	{
		m_fullScreenAlignedQuad.x = -FlxG.scroll.X - m_fullscreenQuadMargin;
		m_fullScreenAlignedQuad.y = -FlxG.scroll.Y - m_fullscreenQuadMargin;
		
		m_renderingOverAllList.clear();
		
		m_topMargin  = (int)(-FlxG.scroll.Y * GameVars.OneOverTileStep()) - 4;
		m_topMargin *= GameVars.TileStep();
		m_leftMargin = (int)(-FlxG.scroll.X * GameVars.OneOverTileStep()) - 4;
		m_leftMargin *= GameVars.TileStep();
		
		_myOverlapOldSchool();
	}

	protected boolean _addRenderingElement(Object _object, FlxSpriteCollisionEvent _sce)
	{		
		_addRenderingElement( (Actor)_sce.Object1() );
		
		return false; // No collision stopping : this is only for rendering !
	}

	// Checks overlap manually against the screen quad; AlwaysVisible() actors are added regardless
	protected void _myOverlapOldSchool()
	{
		Actor actor = null;
		for(int i = 0; i < members.size(); i++)
		{
			// Every member is cast to Actor, so this path needs a group made of Actor instances or
			// nulls.
			actor = (Actor)members.get(i);
			if( actor != null && actor.exists && actor.visible )
			{
				if( actor.AlwaysVisible() || Utility.IsActorsVisualOverlappingFast( actor, m_fullScreenAlignedQuad ) )
					_addRenderingElement( actor );
				
			}
	    }
	}
	
	protected void _addRenderingElement(Actor actor)
	{
		if( actor != null && actor.exists && actor.visible )
		{
			// An actor that lands in no cell, because it is off-grid or meets only full cells,
			// keeps this flag and is not drawn this frame.
			actor.addFlag( Actor.eSpecialFlag.eSpecialFlag_NotRenderedYet );

			if( !actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_RenderOverall ))
			{
				m_idLineResBeg = (int) ((actor.y + 0.5f         - m_topMargin) * GameVars.OneOverTileStep());
				m_idLineResEnd = (int) ((actor.y + actor.height - 0.5f   - m_topMargin) * GameVars.OneOverTileStep());
				
				m_idColResBeg  = (int) ((actor.x + 0.5f   - m_leftMargin) * GameVars.OneOverTileStep());
				m_idColResEnd  = (int) ((actor.x + actor.width - 0.5f   - m_leftMargin) * GameVars.OneOverTileStep());
				
				if( m_idLineResBeg == m_idLineResEnd )
				{
					actor.addFlag( Actor.eSpecialFlag.eSpecialFlag_AlignedWithGrid );
				}
				else
					actor.removeFlag( Actor.eSpecialFlag.eSpecialFlag_AlignedWithGrid );

				
				boolean inc = false;
				for( int li = m_idLineResBeg; li <= m_idLineResEnd; li++ )
				{
					for( int co = m_idColResBeg; co <= m_idColResEnd; co++ )
					{
						if(      li >= 0 && li < m_renderingGridLineNum
							  && co >= 0 && co < m_renderingGridColNum )
						{
							int count = m_renderingGridLayerCount[li][co];
							if( count < m_renderingGridLayerNum )
							{
								m_renderingGrid[li][co][count] = actor;
								
								count++;
								
								inc = true;
								
								m_renderingGridLayerCount[li][co] = count;
							}
						}
					}
				}
				
				if( inc )
					m_numActorToRender++;
			}
			else
			{
				m_renderingOverAllList.add(actor);
			}
					
		}
	}
	
	protected boolean _isAlignedWithGrid( Actor _actor )
	{
		return (_actor.y+_actor.height) % GameVars.OneOverTileStep() == 0.0f;
	}
	
	/**
	 * True when the same actor also fills the cell directly above in this column; the top line has
	 * nothing above it, so it gives false.
	 */
	protected boolean _isNotAlignedActorPresentOnTopOfCell( Actor _actor, int _cellLi, int _cellCo )
	{
		 int lay;
		 Actor actor;
		_cellLi--;
		if( _cellLi >= 0 )
		{
			int layCount = m_renderingGridLayerCount[_cellLi][_cellCo];

			for( lay = 0; lay < layCount; lay++ )
			{
				actor = m_renderingGrid[_cellLi][_cellCo][lay];
				if( actor != null && actor.equals(_actor))
				{
					return true;
				}
			}
		}
		else
			return false;
		
		return false;
	}

	
	/**
	 * Lines run bottom up and columns right to left, so lower, further-right cells are drawn
	 * first. Aligned actors are drawn when met. An actor spanning several lines waits until its
	 * topmost line, and each such first draw restarts the walk from the bottom-right. The walk
	 * ends because every restart needs a new actor to be drawn.
	 */
	protected void _renderRenderingList(SpriteBatch spriteBatch)
	{
		int lastLi = m_renderingGridLineNum-1;
		int lastCo = m_renderingGridColNum-1;
		
		int li = lastLi;
		int co = lastCo;
		boolean bInterrupt = false;
		boolean bLineInterrupt = false;
		boolean bResetGridRendering = false;
		int layCount;
		Actor actor;
		
		li = lastLi;
		co = lastCo;
		while( li >= 0 )
		{
			co = lastCo;
			bInterrupt = false;
			bLineInterrupt = false;
			bResetGridRendering = false;
			while( !bInterrupt &&  co >= 0 )
			{
				layCount = m_renderingGridLayerCount[li][co];
				if( layCount > 0 )
				{
					for( int lay = 0; lay < layCount; lay++ )
					{
						actor = m_renderingGrid[li][co][lay];
						
						if( actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_AlignedWithGrid ))
						{
							_renderActor( actor, spriteBatch );
						}
						else
						{
							if( actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_NotRenderedYet ))
							{
								// Abandons this line's remaining columns and moves up one line;
								// the other layers of this cell are still processed, since the for
								// loop ignores the flag.
								if( _isNotAlignedActorPresentOnTopOfCell( actor, li, co ) )
								{
									bLineInterrupt = true;	
									bInterrupt = true;
								}
								else
								{
									
									if( _renderActor( actor, spriteBatch ))
									{
										bResetGridRendering = true;
										bInterrupt = true; // We break the while loop and reset the whole grid traverse
									}
								}
							}
						}
					}
				}
				co--;
			}
			
			// A line interrupt takes precedence over a reset raised in the same cell.
			if( bLineInterrupt )
			{
				co = lastCo;
				li--;
				continue;
			}
			else if( bResetGridRendering )
			{
				li = lastLi;
				co = lastCo;
			}
			else	
				li--;
		}

		// Drawn after the whole grid, in the order they were added, and not counted in
		// m_numActorRendered.
		if( m_renderingOverAllList.size() > 0 )
		{
			for( Actor oa : m_renderingOverAllList )
				if( oa.hasFlag( Actor.eSpecialFlag.eSpecialFlag_NotRenderedYet ))
				{
					oa.render(spriteBatch);
					oa.removeFlag( Actor.eSpecialFlag.eSpecialFlag_NotRenderedYet );
				}
		}
	}
	
	protected boolean _renderActor( Actor _actor, SpriteBatch spriteBatch)
	{
		// True only on an actor's first draw this frame; the caller restarts the walk when it gets
		// true.
		if( _actor.hasFlag( Actor.eSpecialFlag.eSpecialFlag_NotRenderedYet ))
		{
			_actor.render(spriteBatch);
			_actor.removeFlag( Actor.eSpecialFlag.eSpecialFlag_NotRenderedYet );
			
			m_numActorRendered++;
			
			return true;
		}
		
		return false;
	}

}
