package com.melvilor.device.location;

import com.melvilor.coordconvert.tagNEhCoord;

/**
 * Heading and attitude shared by the survey screens, and the heading filter of the live position:
 * the RTK heading follows the direction of travel between two positions, the AR heading is the one
 * the camera screens last wrote.
 */
public class LocationState {
    public static double heading = 0;
    public static double pitch = 0;
    public static double fieldAzimuth = 0;
    public static double azimuthOffset = 0;
    public static double stakeHeadingDelta = 0;

    // A new direction is taken only after moving this far (metres), so standing noise keeps the last one
    private static final double MIN_MOVE = 0.05;

    private tagNEhCoord lastCoord = null;
    private double rtkHeading = 0;

    public double getRtkHeading() {
        tagNEhCoord coord = LiveLocationCache.getInstance().getRawCoord();
        if (lastCoord == null) {
            lastCoord = new tagNEhCoord();
            lastCoord.copyFrom(coord);
            return rtkHeading;
        }

        double dN = coord.getNorth() - lastCoord.getNorth();
        double dE = coord.getEast() - lastCoord.getEast();
        if (Math.hypot(dN, dE) >= MIN_MOVE) {
            double azimuth = Math.toDegrees(Math.atan2(dE, dN));
            rtkHeading = azimuth < 0 ? azimuth + 360.0 : azimuth;
            lastCoord.copyFrom(coord);
        }
        return rtkHeading;
    }

    public double getArHeading() {
        return heading;
    }

    public void reset() {
        lastCoord = null;
        rtkHeading = 0;
    }
}
