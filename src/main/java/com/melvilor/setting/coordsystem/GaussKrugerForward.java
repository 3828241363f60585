/*
 * Maps a geodetic latitude and longitude, in radians, to plane easting and northing: first a
 * conformal step from the ellipsoid to a sphere, then a stereographic projection about the fixed
 * origin. projectForward writes both results into fields, so it must run before getEasting and
 * getNorthing.
 */
package com.melvilor.setting.coordsystem;

// Stereographic projection: origin 46N (0.8028514559173915 rad), 25E (0.4363323129985824 rad), scale 0.99975
class GaussKrugerForward {
    private double easting;
    private double northing;
    private double semiMajorAxis;
    private double inverseFlattening;

    /**
     * Takes the semi-major axis and inverse flattening; an inverse flattening of zero makes the
     * eccentricity NaN, and so every result.
     */
    GaussKrugerForward(double axis, double flattening) {
        this.semiMajorAxis = axis;
        this.inverseFlattening = flattening;
    }

    public void projectForward(double latitude, double longitude) {
        double flattening = 1.0 / this.inverseFlattening;
        double semiMinorAxis = (1.0 - flattening) * this.semiMajorAxis;
        double e = Math.sqrt((this.semiMajorAxis * this.semiMajorAxis - semiMinorAxis * semiMinorAxis)
                / (this.semiMajorAxis * this.semiMajorAxis));
        double e2 = e * e;
        double w = Math.sqrt(1.0 - Math.sin(0.8028514559173915) * e2 * Math.sin(0.8028514559173915));
        double oneMinusE2 = 1.0 - e2;
        // Geometric mean of the meridian radius a(1-e2)/W^3 and the prime-vertical radius a/W at
        // the origin latitude, used as the sphere radius.
        double radius = Math.sqrt(this.semiMajorAxis * oneMinusE2 / (w * w * w) * this.semiMajorAxis / w);
        // Sphere exponent sqrt(1 + e2*cos^4(lat0)/(1-e2)), which scales latitude and longitude
        // differences onto the sphere.
        double phi = Math.sqrt(e2 * Math.cos(0.8028514559173915) * Math.cos(0.8028514559173915)
                * Math.cos(0.8028514559173915) * Math.cos(0.8028514559173915) / oneMinusE2 + 1.0);
        double tanPart = Math.exp(Math.log((Math.sin(0.8028514559173915) + 1.0) / (1.0 - Math.sin(0.8028514559173915))
                * Math.exp(Math.log((1.0 - Math.sin(0.8028514559173915) * e)
                        / (Math.sin(0.8028514559173915) * e + 1.0)) * e)) * phi);
        double sinSum = Math.sin(0.8028514559173915) + phi;
        double tanRatio = (tanPart - 1.0) / (tanPart + 1.0);
        // ratio is a constant fixed by the origin latitude and phi; lat0 below is the origin's
        // latitude on the sphere, an asin written as atan(s/sqrt(1-s*s)).
        double ratio = sinSum * (1.0 - tanRatio) / ((phi - Math.sin(0.8028514559173915)) * (tanRatio + 1.0));
        double tanPart2 = tanPart * ratio;
        double sinLat0 = (tanPart2 - 1.0) / (tanPart2 + 1.0);
        double lat0 = Math.atan(sinLat0 / Math.sqrt(1.0 - sinLat0 * sinLat0));
        // The same mapping, applied to the input latitude, gives its latitude on the sphere.
        double tanPart3 = ratio * Math.exp(Math.log((Math.sin(latitude) + 1.0) / (1.0 - Math.sin(latitude))
                * Math.exp(e * Math.log((1.0 - Math.sin(latitude) * e) / (Math.sin(latitude) * e + 1.0)))) * phi);
        double sinLat = (tanPart3 - 1.0) / (tanPart3 + 1.0);
        double lat = Math.atan(sinLat / Math.sqrt(1.0 - sinLat * sinLat));
        double sinTerm = Math.sin(lat) * Math.sin(lat0) + 1.0;
        double cosTerm = Math.cos(lat) * Math.cos(lat0);
        double deltaLon = phi * (longitude - 0.4363323129985824) + 0.4363323129985824 - 0.4363323129985824;
        double denom = sinTerm + cosTerm * Math.cos(deltaLon);
        // k is 2*R*0.99975; the easting and northing below divide by denom, which approaches zero
        // for points opposite the origin.
        double k = radius * 2.0 * 0.99975;
        this.easting = Math.cos(lat) * k * Math.sin(deltaLon) / denom;
        this.northing = k * (Math.cos(lat0) * Math.sin(lat) - Math.sin(lat0) * Math.cos(lat) * Math.cos(deltaLon)) / denom
                + 500000.0;
        this.easting += 500000.0;
    }

    public double getEasting() {
        return this.easting;
    }

    public double getNorthing() {
        return this.northing;
    }
}
