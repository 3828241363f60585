package survey.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import app.cad.entity.PointEntity;

public class GeodeticMathTest {
    private static final double ORIENTATION = 40.0;

    private static PointEntity point(double x, double y, double z) {
        PointEntity p = new PointEntity();
        p.x = x;
        p.y = y;
        p.z = z;
        return p;
    }

    /** A sight from the station to the known point, face left, or face right (zenith and bearing turned). */
    private static PolarObservation sight(PointEntity station, PointEntity target, boolean faceRight) {
        double d = station.distance2d(target), dh = target.z - station.z;
        PolarObservation o = new PolarObservation();
        o.distance = Math.hypot(d, dh);
        o.zenithAngle = Math.toDegrees(Math.atan2(d, dh));
        o.bearing = station.angleTo(target) - ORIENTATION;
        if (faceRight) {
            o.zenithAngle = 360 - o.zenithAngle;
            o.bearing += 180;
        }
        o.bearing = (o.bearing + 720) % 360;
        return o;
    }

    private static SightGroup group(PointEntity station, PointEntity known, boolean bothFaces) {
        SightGroup g = new SightGroup();
        g.position = known;
        g.initObservations(bothFaces ? 2 : 1, true);
        // read on both faces, face right first: the face-left mean is the one kept
        if (bothFaces)
            g.addObservation(sight(station, known, true));
        g.addObservation(sight(station, known, false));
        return g;
    }

    /** Free station (resection) from three known points, one of them read on both faces. */
    @Test
    public void resectionFromThreeKnownPoints() {
        PointEntity station = point(1000, 2000, 50);
        ArrayList<SightGroup> groups = new ArrayList<>();
        // the first and the third known point lie at the same distance from the station
        groups.add(group(station, point(1100, 2050, 60), true));
        groups.add(group(station, point(980, 2150, 55), false));
        groups.add(group(station, point(900, 1950, 42), false));

        PointEntity fix = GeodeticMath.computeIntersectionFix(groups);
        assertNotNull(fix);
        assertEquals(1000, fix.x, 1e-3);
        assertEquals(2000, fix.y, 1e-3);
        assertEquals(50, fix.z, 1e-3);
        assertEquals(ORIENTATION, GeodeticMath.computeAverageAngle(groups, fix), 1.0 / 3600);

        // a group still waiting for its reading gives no fix
        groups.get(1).initObservations(2, false);
        assertNull(GeodeticMath.computeIntersectionFix(groups));
    }

    @Test
    public void intersectionsRejectImpossibleGeometry() {
        PointEntity l = point(0, 0, 10), m = point(10, 0, 20);
        PointEntity p = GeodeticMath.intersectDistances(l, m, 6, 8);
        assertNotNull(p);
        assertEquals(6, p.distance2d(l), 1e-9);
        assertEquals(8, p.distance2d(m), 1e-9);
        assertEquals(13.6, p.z, 1e-9);
        // circles that miss or touch each other, and parallel rays, meet nowhere
        assertNull(GeodeticMath.intersectDistances(l, m, 3, 4));
        assertNull(GeodeticMath.intersectDistances(l, m, 4, 6));
        assertNull(GeodeticMath.intersectBearings(l, m, 90, 90));
        assertNull(GeodeticMath.intersectBearings(l, l, 30, 40));
    }

    @Test
    public void intersectionOfAHorizontalAndAVerticalRay() {
        // from L the ray runs along -x (180 degrees), from M along +y: they meet at (-10, 0)
        PointEntity l = point(0, 0, 0), m = point(-10, -10, 0);
        PointEntity p = GeodeticMath.intersectBearings(l, m, 45, 45);
        assertNotNull(p);
        assertEquals(-10, p.x, 1e-6);
        assertEquals(0, p.y, 1e-6);
    }
}
