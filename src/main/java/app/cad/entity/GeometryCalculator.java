package app.cad.entity;

/**
 * Geometry over measured points.
 */
public class GeometryCalculator
{
    /** The plane through three points, or null when they lie on one line. */
    public PlaneEquation fitPlane(Point3D p1, Point3D p2, Point3D p3)
    {
        double u1 = p2.easting - p1.easting, u2 = p2.northing - p1.northing, u3 = p2.elevation - p1.elevation;
        double v1 = p3.easting - p1.easting, v2 = p3.northing - p1.northing, v3 = p3.elevation - p1.elevation;

        PlaneEquation plane = new PlaneEquation();
        plane.a = u2 * v3 - u3 * v2;
        plane.b = u3 * v1 - u1 * v3;
        plane.c = u1 * v2 - u2 * v1;
        if (Math.sqrt(plane.a * plane.a + plane.b * plane.b + plane.c * plane.c) < 1e-10)
        {
            return null;
        }
        plane.d = -(plane.a * p1.easting + plane.b * p1.northing + plane.c * p1.elevation);
        return plane;
    }
}
