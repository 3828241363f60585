package survey.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.cad.entity.PointEntity;

public class OrientateToLineTest {
    private static final double ORIENTATION = 75.0;

    private static PointEntity point(double x, double y, double z) {
        PointEntity p = new PointEntity();
        p.x = x;
        p.y = y;
        p.z = z;
        return p;
    }

    private static PolarObservation sight(PointEntity station, PointEntity target) {
        double d = station.distance2d(target), dh = target.z - station.z;
        PolarObservation o = new PolarObservation();
        o.distance = Math.hypot(d, dh);
        o.zenithAngle = Math.toDegrees(Math.atan2(d, dh));
        o.bearing = (station.angleTo(target) - ORIENTATION + 720) % 360;
        return o;
    }

    private static void assertStation(PointEntity expected, PointEntity known, PointEntity axis, boolean alongY) {
        PointEntity fix = GeodeticMath.computeOffsetPoint(known, sight(expected, known), sight(expected, axis), alongY);
        assertNotNull(fix);
        assertEquals(expected.x, fix.x, 1e-6);
        assertEquals(expected.y, fix.y, 1e-6);
        assertEquals(expected.z, fix.z, 1e-6);
    }

    /** Orientation to a line: the station from sights to the line's start point and to a point on its axis, on either side of it. */
    @Test
    public void stationFromTwoSightsOnTheAxis() {
        PointEntity known = point(0, 0, 10);
        assertStation(point(-12, 7, 11.5), known, point(30, 0, 9), false);
        assertStation(point(-12, -7, 11.5), known, point(30, 0, 9), false);
        assertStation(point(6, -15, 8), known, point(0, 25, 10), true);

        // two sights to the same place give no base
        PointEntity station = point(-12, 7, 11.5);
        assertNull(GeodeticMath.computeOffsetPoint(known, sight(station, known), sight(station, known), false));
    }
}
