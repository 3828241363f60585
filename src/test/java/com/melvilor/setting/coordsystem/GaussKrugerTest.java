package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GaussKrugerTest {
    @Test
    public void stereographicOriginAndRoundTrip() {
        GaussKrugerForward forward = new GaussKrugerForward(6378137.0, 298.257222101);
        forward.projectForward(Math.toRadians(46.0), Math.toRadians(25.0));
        assertEquals(500000.0, forward.getEasting(), 1e-3);
        assertEquals(500000.0, forward.getNorthing(), 1e-3);

        forward.projectForward(Math.toRadians(45.2), Math.toRadians(26.3));
        GaussKrugerInverse inverse = new GaussKrugerInverse(6378137.0, 298.257222101);
        inverse.projectInverse(forward.getNorthing(), forward.getEasting());
        assertEquals(45.2, Math.toDegrees(inverse.getLatitude()), 1e-8);
        assertEquals(26.3, Math.toDegrees(inverse.getLongitude()), 1e-8);
    }
}
