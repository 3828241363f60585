/*
 * Orders CAD line-like entities so that each one's end point meets the next one's start point.
 * Each entity starts as a one-element chain with its first and last vertex as ends. joinChains
 * repeatedly appends a chain whose start lies within 0.001 of another's end, and reverses chains
 * when nothing joins. A static map shared by all chains records, per entity, whether it was
 * reversed an odd number of times. Callers read that map through isVisited after joinChains and
 * before the next clearVisited.
 */
package com.melvilor.project.format;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadLine;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SegmentChain {

    /**
     * Entities in chain order; absorb appends to the tail and reverse rebuilds the list backwards.
     */
    public LinkedList<BoundedEntity>    entities;
    /**
     * Static and shared by all chains: entity to a flag that is false on construction and flipped
     * by each reverse of its chain. It is created lazily by the constructor and dropped by
     * clearVisited.
     */
    private static HashMap<Object, Boolean> visited;

    protected boolean   isOpen          = true;
    /**
     * Set false by a reverse and true again by absorb, so a chain is reversed at most once between
     * joins.
     */
    protected boolean   canReverse      = true;

    /**
     * Northing (Y) and easting (X) of the chain's first and last point, used only by connects.
     * They stay 0.0 when initEnds finds no usable vertices.
     */
    private double      startY;
    private double      startX;
    private double      endY;
    private double      endX;

    /**
     * Registers the entity in the shared map as not reversed and reads its end points from the
     * entity's first and last element.
     */
    public SegmentChain( BoundedEntity entity )
    {
        this.entities = new LinkedList<BoundedEntity>();
        this.entities.add( entity );

        if( visited == null )
        {
            visited = new HashMap<Object, Boolean>();
        }

        visited.put( entity, false );

        initEnds( entity );
    }

    /**
     * Empties the map and drops it, so the next constructor starts a fresh one.
     */
    static public void  clearVisited()
    {
        if( visited != null )
        {
            visited.clear();
            visited = null;
        }
    }

    /**
     * True only for an entity whose chain was reversed an odd number of times. It is false for
     * unknown entities or when no map exists.
     */
    static public boolean isVisited( Object obj )
    {
        Boolean ret;

        if( visited == null )
        {
            return false;
        }

        ret = visited.get( obj );
        return ret != null ? ret : false;
    }

    // 创建单独链条
    static public ArrayList<BoundedEntity> joinChains( ArrayList<BoundedEntity> entitysIn )
    {
        // A null input or one with fewer than 2 entities is returned unchanged without touching
        // the shared map. Otherwise the map is cleared first, so flags from an earlier call are
        // lost.
        boolean isChanged = true;
        boolean isConnect = false;

        if( entitysIn != null && entitysIn.size() > 1 )
        {
            clearVisited();

            ArrayList<SegmentChain> chainList = new ArrayList<SegmentChain>( entitysIn.size() );

            // 初始化相连的点链
            try
            {
                for( BoundedEntity entity : entitysIn )
                {
                    chainList.add( new SegmentChain( entity ) );
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
                // If any entity cannot be turned into a chain, the original list comes back
                // unordered.
                return entitysIn;
            }

            // Each pass makes at most one join and then restarts from the first chain, or else it
            // reverses one chain. Joins shrink the list and reverses use up canReverse, so the
            // loop ends. For example, P (0,0)→(10,0) and Q (20,0)→(10,0) do not join, so P is
            // reversed to (10,0)→(0,0). Q's end then meets P's start, and Q absorbs P, giving
            // (20,0)→(0,0) with P flagged reversed.
            while( isChanged )
            {
                isChanged = false;
                isConnect = false;

                for( int i = 0; i < chainList.size(); i++ )
                {
                    SegmentChain chainA = chainList.get( i );

                    for( int j = 0; j < chainList.size(); j++ )
                    {
                        if( i == j )
                        {
                            continue;
                        }

                        // 与所有组Path比较看是否可以连接
                        SegmentChain chainB = chainList.get( j );
                        if( chainA.connects( chainB ) )
                        {
                            // 连接新Path
                            chainA.absorb( chainB );
                            // The break right after removal keeps the shifted indices from being
                            // used in this pass.
                            chainList.remove( chainB );

                            isConnect = true;
                            isChanged = true;
                            break;
                        }
                    }

                    // 每次连接后重新开始比较
                    if( isConnect )
                    {
                        break;
                    }
                }

                // 一轮无法连接时反转第一条可反转的链后重新比较
                if( !isChanged && chainList.size() > 1 )
                {
                    // Only reached when no pair joined; flips the first chain still allowed to
                    // reverse and retries.
                    for( int k = 0; k < chainList.size(); k++ )
                    {
                        SegmentChain chainB = chainList.get( k );
                        if( chainB.reverse() )
                        {
                            isChanged = true;
                            break;
                        }
                    }
                }
            }

            // Flattens the remaining chains in list order, so entities of one chain stay
            // contiguous and in joined order.
            ArrayList<BoundedEntity> entities = new ArrayList<BoundedEntity>();

            for( int i = 0; i < chainList.size(); i++ )
            {
                SegmentChain chainA = chainList.get( i );

                entities.addAll( chainA.entities );
            }

            return entities;
        }

        return entitysIn;
    }

    /**
     * Reverses the entity order and swaps the end points, and flips every member's flag in the
     * shared map. Entity geometry itself is not changed. Each entity must still be in the map, so
     * clearVisited must not run between construction and this call. Returns false, doing nothing,
     * when the chain was already reversed since its last join.
     */
    public boolean reverse()
    {
        if( canReverse )
        {
            canReverse = false;

            swapEnds();

            LinkedList<BoundedEntity> rev = new LinkedList<BoundedEntity>();
            int length = entities.size();
            for( int i = 0; i < length; i++ )
            {
                BoundedEntity entity = entities.removeLast();
                boolean isReverse = visited.get( entity );
                visited.put( entity, !isReverse );
                rev.add( entity );
            }
            entities.clear();
            entities = rev;

            return true;
        }

        return false;
    }

    protected void swapEnds()
    {
        double tmp = startY;
        startY = endY;
        endY = tmp;

        tmp = startX;
        startX = endX;
        endX = tmp;
    }

    /**
     * Only the end moves on a join; the start stays this chain's own.
     */
    protected void copyEnds( SegmentChain chain )
    {
        endX = chain.endX;
        endY = chain.endY;
    }

    /**
     * Handles polylines, lightweight polylines and lines with at least two elements, using element
     * 0 as start and the last element as end. For other types, or fewer elements, the ends stay
     * 0.0.
     */
    protected void initEnds( BoundedEntity entity )
    {
        switch( entity.getEntityType() )
        {
        // Polyline类
            case ENTITY_TYPE_CAD_POLYLINE:
            {
                PolylineElement element = (PolylineElement) entity;
                if( element.getElementCount() > 1 )
                {
                    startY = ( (Point3D) element.getElement( 0 ) ).northing;
                    startX = ( (Point3D) element.getElement( 0 ) ).easting;
                    endY = ( (Point3D) element.getElement( element.getElementCount() - 1 ) ).northing;
                    endX = ( (Point3D) element.getElement( element.getElementCount() - 1 ) ).easting;
                }
                break;
            }

            case ENTITY_TYPE_CAD_LWPOLYLINE:
            {
                CadRoadPolyline element = (CadRoadPolyline) entity;
                if( element.getElementCount() > 1 )
                {
                    startY = ( (Point3D) element.getElement( 0 ) ).northing;
                    startX = ( (Point3D) element.getElement( 0 ) ).easting;
                    endY = ( (Point3D) element.getElement( element.getElementCount() - 1 ) ).northing;
                    endX = ( (Point3D) element.getElement( element.getElementCount() - 1 ) ).easting;
                }
                break;
            }

            case ENTITY_TYPE_CAD_LINE:
            {
                CadLine element = (CadLine) entity;
                if( element.getElementCount() > 1 )
                {
                    startY = ( (Point3D) element.getElement( 0 ) ).northing;
                    startX = ( (Point3D) element.getElement( 0 ) ).easting;
                    endY = ( (Point3D) element.getElement( element.getElementCount() - 1 ) ).northing;
                    endX = ( (Point3D) element.getElement( element.getElementCount() - 1 ) ).easting;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Directional: true only when this chain's end is strictly within 0.001 of the other's start
     * on both axes. For example, end (200.0, 100.0) meets start (199.9995, 100.0004), but
     * end-to-end contacts need a reverse first.
     */
    public boolean connects( SegmentChain chain )
    {
        if( chain == null )
        {
            return false;
        }

        if( isOpen && chain.isOpen && Math.abs( endY - chain.startY ) < 0.001 && Math.abs( endX - chain.startX ) < 0.001 )
        {
            return true;
        }

        return false;
    }

    /**
     * Appends the other chain's entities after this one's and takes its end point. It re-enables
     * reversing so the longer chain can be flipped in a later pass. The caller must drop the
     * absorbed chain from its list.
     */
    public void absorb( SegmentChain chain )
    {
        if( chain == null )
        {
            return;
        }

        this.entities.addAll( chain.entities );
        this.canReverse = true;
        this.copyEnds( chain );
    }
}
