package app.cad.entity;

/**
 * A picked point of a layer or drawing that carries the name of the point it snapped to.
 */
public class PointHit extends Point3D
{
    public String name = "";
}
