package app.cad.entity;

/**
 * The plane a·e + b·n + c·h + d = 0 (easting, northing, elevation).
 */
public class PlaneEquation
{
    public double a = 0;
    public double b = 0;
    public double c = 0;
    public double d = 0;

    /** Perpendicular distance of a point from the plane, positive on the side the normal points to. */
    public double distanceTo(Point3D point)
    {
        return (a * point.easting + b * point.northing + c * point.elevation + d) / Math.sqrt(a * a + b * b + c * c);
    }
}
