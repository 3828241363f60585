package app.cad.entity;

/**
 * Abstract base class for entity element types.
 */
public abstract class BaseElement {
    /** Return the type tag for this element. */
    public abstract ElementType getType();

    /** Compares this element with another element. */
    public abstract boolean isSame(BaseElement other);
}
