/*
 * Reverses the stereographic projection, turning plane easting and northing into latitude and
 * longitude in radians on the ellipsoid given to the constructor. projectInverse rebuilds the same
 * sphere constants as the forward projection, recovers longitude and an isometric latitude from
 * the plane offsets, then refines geodetic latitude iteratively; results are left in fields for
 * the getters.
 */
package com.melvilor.setting.coordsystem;

// Inverse stereographic projection: origin 46N (0.8028514559173915 rad), 25E (0.4363323129985824 rad), scale 0.99975
class GaussKrugerInverse {
    private double latitude;
    private double longitude;
    private double semiMajorAxis;
    private double inverseFlattening;

    GaussKrugerInverse(double axis, double flattening) {
        this.semiMajorAxis = axis;
        this.inverseFlattening = flattening;
    }

    public void projectInverse(double easting, double northing) {
        this.longitude = 0.0;
        this.latitude = 0.0;
        double flattening = 1.0 / this.inverseFlattening;
        double semiMinorAxis = (1.0 - flattening) * this.semiMajorAxis;
        double e = Math.sqrt((this.semiMajorAxis * this.semiMajorAxis - semiMinorAxis * semiMinorAxis)
                / (this.semiMajorAxis * this.semiMajorAxis));
        double e2 = e * e;
        double w = Math.sqrt(1.0 - Math.sin(0.8028514559173915) * e2 * Math.sin(0.8028514559173915));
        double oneMinusE2 = 1.0 - e2;
        double radius = Math.sqrt(this.semiMajorAxis * oneMinusE2 / (w * w * w) * this.semiMajorAxis / w);
        // The radius, phi, ratio and lat0 match GaussKrugerForward term for term; the two must
        // stay identical for a round trip to return the starting point.
        double phi = Math.sqrt(Math.cos(0.8028514559173915) * e2 * Math.cos(0.8028514559173915)
                * Math.cos(0.8028514559173915) * Math.cos(0.8028514559173915) / oneMinusE2 + 1.0);
        double tanPart = Math.exp(Math.log((Math.sin(0.8028514559173915) + 1.0) / (1.0 - Math.sin(0.8028514559173915))
                * Math.exp(Math.log((1.0 - Math.sin(0.8028514559173915) * e)
                        / (Math.sin(0.8028514559173915) * e + 1.0)) * e)) * phi);
        double sinSum = phi + Math.sin(0.8028514559173915);
        double tanRatio = (tanPart - 1.0) / (tanPart + 1.0);
        double ratio = sinSum * (1.0 - tanRatio) / ((phi - Math.sin(0.8028514559173915)) * (tanRatio + 1.0));
        double tanPart2 = tanPart * ratio;
        double sinLat0 = (tanPart2 - 1.0) / (tanPart2 + 1.0);
        double lat0 = Math.atan(sinLat0 / Math.sqrt(1.0 - sinLat0 * sinLat0));
        double k = radius * 2.0 * 0.99975;
        // rho0 is k*tan(pi/4 - lat0/2); rhoSum adds 2k*tan(lat0), because radius*4*0.99975 equals
        // 2k.
        double rho0 = Math.tan(0.7853981633974483 - lat0 / 2.0) * k;
        double rhoSum = radius * 4.0 * 0.99975 * Math.tan(lat0) + rho0;
        // Removes the 500000 that the forward projection adds to each axis.
        double northingOffset = northing - 500000.0;
        double eastingOffset = easting - 500000.0;
        double angleSum = Math.atan(northingOffset / (rhoSum + eastingOffset));
        double angleDiff = Math.atan(northingOffset / (rho0 - eastingOffset)) - angleSum;
        // The +25E and -25E terms inside the bracket cancel; dividing by phi undoes the longitude
        // scaling and adding 25E restores absolute longitude.
        this.longitude = (angleDiff + angleSum * 2.0 + 0.4363323129985824 - 0.4363323129985824) / phi
                + 0.4363323129985824;
        double conformalLat = lat0 + Math.atan((eastingOffset - northingOffset * Math.tan(angleDiff / 2.0)) / k) * 2.0;
        // isoLat is the isometric latitude on the ellipsoid with ratio and phi removed; the next
        // step turns it into a first latitude guess through 2*atan(exp(x)) - pi/2.
        double isoLat = Math.log((Math.sin(conformalLat) + 1.0) / (ratio * (1.0 - Math.sin(conformalLat)))) * 0.5 / phi;
        this.latitude = Math.atan(Math.exp(isoLat)) * 2.0 - 1.5707963267948966;
        // iterate latitude until the change is below 1e-6 arc seconds (at most 50 steps)
        int iteration = 0;
        // delta starts at 100 so the loop runs at least once; each pass is a Newton step on the
        // isometric-latitude equation, and delta is the change in arc seconds, using 180*3600/pi
        // per radian.
        for (double delta = 100.0; delta > 1.0E-6 && iteration < 50; ) {
            iteration++;
            double previousLatitude = this.latitude;
            double isometric = Math.log(Math.tan(previousLatitude / 2.0 + 0.7853981633974483)
                    * Math.exp(e / 2.0 * Math.log((1.0 - Math.sin(this.latitude) * e)
                    / (Math.sin(this.latitude) * e + 1.0))));
            this.latitude = previousLatitude - (isometric - isoLat) * Math.cos(previousLatitude)
                    * (1.0 - Math.sin(previousLatitude) * e2 * Math.sin(previousLatitude)) / oneMinusE2;
            delta = Math.abs(this.latitude * 180.0 * 60.0 * 60.0 / 3.141592653589793
                    - 180.0 * previousLatitude * 60.0 * 60.0 / 3.141592653589793);
        }
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
