package app.cad.entity;

import java.io.Serializable;

/**
 * Entity record holding an entity behavior, its drawable bounds and an anchor point.
 */
public class EntityRecord implements Serializable
{
    /** Entity behavior. */
    public EntityBehavior geometry;

    /** Drawable bounds. */
    public DrawableElement bounds;

    /** Anchor point associated with this entity. */
    public Point3D anchor;

    /**
     * All three fields start null; the constructor derives nothing, so the caller fills them.
     */
    public EntityRecord()
    {
        geometry = null;
        bounds = null;
        anchor = null;
    }
}
