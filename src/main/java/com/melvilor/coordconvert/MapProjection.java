package com.melvilor.coordconvert;

/**
 * The map projections of ProjectType on one ellipsoid. Angles in degrees outside, radians inside;
 * forward gives {north, east}, inverse {latitude, longitude}. Formulas after EPSG Guidance Note 7-2.
 */
final class MapProjection
{
    private final double a;
    private final double f;
    private final double e2;
    private final double e;
    private final CoordinateData.Projection p;
    private final ProjectType type;

    MapProjection(double a, double inverseFlattening, CoordinateData.Projection p)
    {
        this.a = a;
        this.f = inverseFlattening == 0 ? 0 : 1.0 / inverseFlattening;
        this.e2 = 2 * f - f * f;
        this.e = Math.sqrt(e2);
        this.p = effective(p);
        this.type = ProjectType.fromValue(p.projectType);
    }

    /**
     * UTM converts with its fixed numbers whatever the fields the projection page hides for it
     * hold: scale 0.9996, false easting 500000, origin on the equator, no projection height, false
     * northing 10000000 when the page saved the south hemisphere (that value) and 0 otherwise.
     * Other types convert with their own fields.
     */
    static CoordinateData.Projection effective(CoordinateData.Projection p)
    {
        if (p.projectType != ProjectType.PRJ_UTM.getValue())
            return p;
        CoordinateData.Projection utm = new CoordinateData.Projection();
        utm.copyFrom(p);
        utm.scale = 0.9996;
        utm.falseEasting = 500000.0;
        utm.falseNorthing = Math.abs(p.falseNorthing - 10000000.0) < 0.0001 ? 10000000.0 : 0.0;
        utm.originLatitude = 0;
        utm.projectionHeight = 0;
        return utm;
    }

    /** Returns null when the type has no formula. */
    double[] forward(double latDeg, double lonDeg)
    {
        double lat = Math.toRadians(latDeg);
        double lon = Math.toRadians(lonDeg);
        switch (type)
        {
        case ProjectType_Gauss_3:
        case ProjectType_Gauss_6:
        case PRJ_UTM:
        case PRJ_TRANSVERSE_MERCATOR:
            return tmForward(lat, lon, p.scale, p.falseNorthing, p.falseEasting, false);
        case PRJ_TRANSVERSE_MERCATOR_SOUTH:
            return tmForward(lat, lon, p.scale, p.falseNorthing, p.falseEasting, true);
        case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
        case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
            return lccForward(lat, lon);
        case PRJ_STEREA:
            return stereaForward(lat, lon, Math.toRadians(p.originLatitude), Math.toRadians(p.centralMeridian), p.scale, p.falseNorthing, p.falseEasting);
        case ProjectType_Romania_70:
            return stereaForward(lat, lon, Math.toRadians(46.0), Math.toRadians(25.0), 0.99975, 500000.0, 500000.0);
        case ProjectType_Romania_30:
            return stereaForward(lat, lon, Math.toRadians(45.9), Math.toRadians(25.392465883), 0.9996667, 500000.0, 500000.0);
        case PRJ_STERE:
            return polarForward(lat, lon);
        case PRJ_CASSINI:
            return cassiniForward(lat, lon);
        case PRJ_SOMERC:
        case PRJ_OMERC:
            return omercForward(lat, lon);
        case PRJ_KROVAK:
            return krovakForward(lat, lon);
        default:
            return null;
        }
    }

    double[] inverse(double north, double east)
    {
        double[] r;
        switch (type)
        {
        case ProjectType_Gauss_3:
        case ProjectType_Gauss_6:
        case PRJ_UTM:
        case PRJ_TRANSVERSE_MERCATOR:
            r = tmInverse(north, east, p.scale, p.falseNorthing, p.falseEasting, false);
            break;
        case PRJ_TRANSVERSE_MERCATOR_SOUTH:
            r = tmInverse(north, east, p.scale, p.falseNorthing, p.falseEasting, true);
            break;
        case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
        case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
            r = lccInverse(north, east);
            break;
        case PRJ_STEREA:
            r = stereaInverse(north, east, Math.toRadians(p.originLatitude), Math.toRadians(p.centralMeridian), p.scale, p.falseNorthing, p.falseEasting);
            break;
        case ProjectType_Romania_70:
            r = stereaInverse(north, east, Math.toRadians(46.0), Math.toRadians(25.0), 0.99975, 500000.0, 500000.0);
            break;
        case ProjectType_Romania_30:
            r = stereaInverse(north, east, Math.toRadians(45.9), Math.toRadians(25.392465883), 0.9996667, 500000.0, 500000.0);
            break;
        default:
            // the remaining projections are inverted numerically from their forward formulas
            r = numericInverse(north, east);
            return r;
        }
        return r == null ? null : new double[] { Math.toDegrees(r[0]), Math.toDegrees(r[1]) };
    }

    /** Point scale factor of the projection at a geodetic position, from the forward formula. */
    double scaleFactor(double latDeg, double lonDeg)
    {
        double d = 1e-5;
        double[] p0 = forward(latDeg, lonDeg);
        double[] p1 = forward(latDeg + d, lonDeg);
        double[] p2 = forward(latDeg, lonDeg + d);
        if (p0 == null || p1 == null || p2 == null)
            return 1.0;
        double lat = Math.toRadians(latDeg);
        double w = Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double m = a * (1 - e2) / (w * w * w) * Math.toRadians(d);
        double n = a / w * Math.cos(lat) * Math.toRadians(d);
        double k1 = Math.hypot(p1[0] - p0[0], p1[1] - p0[1]) / m;
        double k2 = Math.hypot(p2[0] - p0[0], p2[1] - p0[1]) / n;
        return (k1 + k2) / 2;
    }

    /** Meridian convergence in degrees (grid north to true north), from the forward formula. */
    double convergence(double latDeg, double lonDeg)
    {
        double[] p0 = forward(latDeg, lonDeg);
        double[] p1 = forward(latDeg + 1e-5, lonDeg);
        if (p0 == null || p1 == null)
            return 0;
        return Math.toDegrees(Math.atan2(p1[1] - p0[1], p1[0] - p0[0]));
    }

    // ---- Transverse Mercator, Krüger n-series (6th order) ----

    private double[] tmCoefficients()
    {
        double n = f / (2 - f);
        double n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n, n6 = n5 * n;
        double bigA = a / (1 + n) * (1 + n2 / 4 + n4 / 64 + n6 / 256);
        return new double[] { bigA,
                n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288 + 7891 * n6 / 37800,
                13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630 - 1983433 * n6 / 1935360,
                61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880 + 167603 * n6 / 181440,
                49561 * n4 / 161280 - 179 * n5 / 168 + 6601661 * n6 / 7257600,
                34729 * n5 / 80640 - 3418889 * n6 / 1995840,
                212378941 * n6 / 319334400,
                n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360 - 81 * n5 / 512 + 96199 * n6 / 604800,
                n2 / 48 + n3 / 15 - 437 * n4 / 1440 + 46 * n5 / 105 - 1118711 * n6 / 3870720,
                17 * n3 / 480 - 37 * n4 / 840 - 209 * n5 / 4480 + 5569 * n6 / 90720,
                4397 * n4 / 161280 - 11 * n5 / 504 - 830251 * n6 / 7257600,
                4583 * n5 / 161280 - 108847 * n6 / 3991680,
                20648693 * n6 / 638668800 };
    }

    private double meridianOrigin(double[] c, double lat0)
    {
        // distance along the central meridian from the equator to the origin latitude
        double[] r = tmSeries(c, lat0, 0);
        return r[0];
    }

    private double[] tmSeries(double[] c, double lat, double dLon)
    {
        double t = Math.sinh(atanh(Math.sin(lat)) - e * atanh(e * Math.sin(lat)));
        double xi = Math.atan2(t, Math.cos(dLon));
        double eta = atanh(Math.sin(dLon) / Math.sqrt(1 + t * t));
        double x = xi, y = eta;
        for (int j = 1; j <= 6; j++)
        {
            x += c[j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            y += c[j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        return new double[] { c[0] * x, c[0] * y };
    }

    private double[] tmForward(double lat, double lon, double k0, double fn, double fe, boolean south)
    {
        double[] c = tmCoefficients();
        double k = k0 == 0 ? 1.0 : k0;
        double[] r = tmSeries(c, lat, lon - Math.toRadians(p.centralMeridian));
        double north = k * (r[0] - meridianOrigin(c, Math.toRadians(p.originLatitude)));
        double east = k * r[1];
        if (south)
            return new double[] { fn - north, fe - east };
        return new double[] { fn + north, fe + east };
    }

    private double[] tmInverse(double north, double east, double k0, double fn, double fe, boolean south)
    {
        double[] c = tmCoefficients();
        double k = k0 == 0 ? 1.0 : k0;
        double dn = south ? fn - north : north - fn;
        double de = south ? fe - east : east - fe;
        double xi = (dn / k + meridianOrigin(c, Math.toRadians(p.originLatitude))) / c[0];
        double eta = de / k / c[0];
        double x = xi, y = eta;
        for (int j = 1; j <= 6; j++)
        {
            x -= c[6 + j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            y -= c[6 + j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        double tau0 = Math.sin(x) / Math.sqrt(Math.sinh(y) * Math.sinh(y) + Math.cos(x) * Math.cos(x));
        double tau = tau0;
        for (int i = 0; i < 10; i++)
        {
            double s = Math.sinh(e * atanh(e * tau / Math.sqrt(1 + tau * tau)));
            double ti = tau * Math.sqrt(1 + s * s) - s * Math.sqrt(1 + tau * tau);
            double d = (tau0 - ti) / Math.sqrt(1 + ti * ti) * (1 + (1 - e2) * tau * tau) / ((1 - e2) * Math.sqrt(1 + tau * tau));
            tau += d;
            if (Math.abs(d) < 1e-14)
                break;
        }
        return new double[] { Math.atan(tau), Math.toRadians(p.centralMeridian) + Math.atan2(Math.sinh(y), Math.cos(x)) };
    }

    // ---- Lambert conformal conic (EPSG 9801/9802) ----

    private double tIso(double lat)
    {
        double s = e * Math.sin(lat);
        return Math.tan(Math.PI / 4 - lat / 2) / Math.pow((1 - s) / (1 + s), e / 2);
    }

    private double mParallel(double lat)
    {
        return Math.cos(lat) / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
    }

    private double[] lccConstants()
    {
        double lat0 = Math.toRadians(p.originLatitude);
        double n, bigF, k0;
        if (type == ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP)
        {
            n = Math.sin(lat0);
            k0 = p.scale == 0 ? 1.0 : p.scale;
            bigF = mParallel(lat0) / (n * Math.pow(tIso(lat0), n));
        }
        else
        {
            double l1 = Math.toRadians(p.standardParallel1), l2 = Math.toRadians(p.standardParallel2);
            if (Math.abs(l1 - l2) < 1e-12)
                n = Math.sin(l1);
            else
                n = (Math.log(mParallel(l1)) - Math.log(mParallel(l2))) / (Math.log(tIso(l1)) - Math.log(tIso(l2)));
            k0 = 1.0;
            bigF = mParallel(l1) / (n * Math.pow(tIso(l1), n));
        }
        double r0 = a * bigF * k0 * Math.pow(tIso(lat0), n);
        return new double[] { n, a * bigF * k0, r0 };
    }

    private double[] lccForward(double lat, double lon)
    {
        double[] c = lccConstants();
        double r = c[1] * Math.pow(tIso(lat), c[0]);
        double theta = c[0] * (lon - Math.toRadians(p.centralMeridian));
        return new double[] { p.falseNorthing + c[2] - r * Math.cos(theta), p.falseEasting + r * Math.sin(theta) };
    }

    private double[] lccInverse(double north, double east)
    {
        double[] c = lccConstants();
        double de = east - p.falseEasting, dn = c[2] - (north - p.falseNorthing);
        double r = Math.signum(c[0]) * Math.hypot(de, dn);
        double t = Math.pow(r / c[1], 1 / c[0]);
        double theta = c[0] > 0 ? Math.atan2(de, dn) : Math.atan2(-de, -dn);
        double lat = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 15; i++)
        {
            double s = e * Math.sin(lat);
            lat = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - s) / (1 + s), e / 2));
        }
        return new double[] { lat, theta / c[0] + Math.toRadians(p.centralMeridian) };
    }

    // ---- Oblique stereographic, double projection (EPSG 9809) ----

    private double[] stereaConstants(double lat0)
    {
        double s0 = Math.sin(lat0);
        double rho0 = a * (1 - e2) / Math.pow(1 - e2 * s0 * s0, 1.5);
        double nu0 = a / Math.sqrt(1 - e2 * s0 * s0);
        double bigR = Math.sqrt(rho0 * nu0);
        double n = Math.sqrt(1 + e2 * Math.pow(Math.cos(lat0), 4) / (1 - e2));
        double s1 = (1 + s0) / (1 - s0);
        double s2 = (1 - e * s0) / (1 + e * s0);
        double w1 = Math.pow(s1 * Math.pow(s2, e), n);
        double sinChi0 = (w1 - 1) / (w1 + 1);
        double c = (n + s0) * (1 - sinChi0) / ((n - s0) * (1 + sinChi0));
        double w2 = c * w1;
        double chi0 = Math.asin((w2 - 1) / (w2 + 1));
        return new double[] { bigR, n, c, chi0 };
    }

    private double[] stereaForward(double lat, double lon, double lat0, double lon0, double k0, double fn, double fe)
    {
        double[] k = stereaConstants(lat0);
        double s = Math.sin(lat);
        double sa = (1 + s) / (1 - s);
        double sb = (1 - e * s) / (1 + e * s);
        double w = k[2] * Math.pow(sa * Math.pow(sb, e), k[1]);
        double chi = Math.asin((w - 1) / (w + 1));
        double lam = k[1] * (lon - lon0);
        double b = 1 + Math.sin(chi) * Math.sin(k[3]) + Math.cos(chi) * Math.cos(k[3]) * Math.cos(lam);
        double scale = k0 == 0 ? 1.0 : k0;
        double east = fe + 2 * k[0] * scale * Math.cos(chi) * Math.sin(lam) / b;
        double north = fn + 2 * k[0] * scale * (Math.sin(chi) * Math.cos(k[3]) - Math.cos(chi) * Math.sin(k[3]) * Math.cos(lam)) / b;
        return new double[] { north, east };
    }

    private double[] stereaInverse(double north, double east, double lat0, double lon0, double k0, double fn, double fe)
    {
        double[] k = stereaConstants(lat0);
        double scale = k0 == 0 ? 1.0 : k0;
        double g = 2 * k[0] * scale * Math.tan(Math.PI / 4 - k[3] / 2);
        double h = 4 * k[0] * scale * Math.tan(k[3]) + g;
        double de = east - fe, dn = north - fn;
        double i = Math.atan2(de, h + dn);
        double j = Math.atan2(de, g - dn) - i;
        double chi = k[3] + 2 * Math.atan((dn - de * Math.tan(j / 2)) / (2 * k[0] * scale));
        double lam = j + 2 * i;
        double lon = lam / k[1] + lon0;
        double psi = 0.5 * Math.log((1 + Math.sin(chi)) / (k[2] * (1 - Math.sin(chi)))) / k[1];
        double lat = 2 * Math.atan(Math.exp(psi)) - Math.PI / 2;
        for (int it = 0; it < 20; it++)
        {
            double psiI = Math.log(Math.tan(lat / 2 + Math.PI / 4) * Math.pow((1 - e * Math.sin(lat)) / (1 + e * Math.sin(lat)), e / 2));
            double next = lat - (psiI - psi) * Math.cos(lat) * (1 - e2 * Math.sin(lat) * Math.sin(lat)) / (1 - e2);
            if (Math.abs(next - lat) < 1e-14)
            {
                lat = next;
                break;
            }
            lat = next;
        }
        return new double[] { lat, lon };
    }

    // ---- Polar stereographic variant A (EPSG 9810) ----

    private double[] polarForward(double lat, double lon)
    {
        boolean southPole = p.originLatitude < 0;
        double k0 = p.scale == 0 ? 1.0 : p.scale;
        double s = e * Math.sin(lat);
        double t = southPole ? Math.tan(Math.PI / 4 + lat / 2) / Math.pow((1 + s) / (1 - s), e / 2)
                : Math.tan(Math.PI / 4 - lat / 2) * Math.pow((1 + s) / (1 - s), e / 2);
        double rho = 2 * a * k0 * t / Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e));
        double dl = lon - Math.toRadians(p.centralMeridian);
        return southPole ? new double[] { p.falseNorthing + rho * Math.cos(dl), p.falseEasting + rho * Math.sin(dl) }
                : new double[] { p.falseNorthing - rho * Math.cos(dl), p.falseEasting + rho * Math.sin(dl) };
    }

    // ---- Cassini-Soldner (EPSG 9806) ----

    private double meridianArc(double lat)
    {
        double e4 = e2 * e2, e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * lat - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * lat)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * lat) - 35 * e6 / 3072 * Math.sin(6 * lat));
    }

    private double[] cassiniForward(double lat, double lon)
    {
        double bigA = (lon - Math.toRadians(p.centralMeridian)) * Math.cos(lat);
        double t = Math.tan(lat) * Math.tan(lat);
        double c = e2 * Math.cos(lat) * Math.cos(lat) / (1 - e2);
        double nu = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double x = nu * (bigA - t * Math.pow(bigA, 3) / 6 - (8 - t + 8 * c) * t * Math.pow(bigA, 5) / 120);
        double m = meridianArc(lat) - meridianArc(Math.toRadians(p.originLatitude));
        double y = m + nu * Math.tan(lat) * (bigA * bigA / 2 + (5 - t + 6 * c) * Math.pow(bigA, 4) / 24);
        return new double[] { p.falseNorthing + y, p.falseEasting + x };
    }

    // ---- Hotine oblique Mercator variant B (EPSG 9815); Swiss oblique Mercator as its case ----

    private double[] omercForward(double lat, double lon)
    {
        double latc = Math.toRadians(p.originLatitude);
        double lonc = Math.toRadians(p.centralMeridian);
        double alpha = Math.toRadians(type == ProjectType.PRJ_SOMERC && p.azimuth == 0 ? 90.0 : p.azimuth);
        double gamma = Math.toRadians(type == ProjectType.PRJ_SOMERC && p.gridAngle == 0 ? 90.0 : p.gridAngle);
        double kc = p.scale == 0 ? 1.0 : p.scale;
        double b = Math.sqrt(1 + e2 * Math.pow(Math.cos(latc), 4) / (1 - e2));
        double bigA = a * b * kc * Math.sqrt(1 - e2) / (1 - e2 * Math.sin(latc) * Math.sin(latc));
        double t0 = tIso(latc);
        double d = b * Math.sqrt(1 - e2) / (Math.cos(latc) * Math.sqrt(1 - e2 * Math.sin(latc) * Math.sin(latc)));
        double ff = d + (d >= 1 ? Math.sqrt(Math.max(d * d - 1, 0)) : 0) * Math.signum(latc == 0 ? 1 : latc);
        double h = ff * Math.pow(t0, b);
        double g = (ff - 1 / ff) / 2;
        double gamma0 = Math.asin(Math.sin(alpha) / d);
        double lon0 = lonc - Math.asin(g * Math.tan(gamma0)) / b;
        double uc = bigA / b * Math.atan2(Math.sqrt(Math.max(d * d - 1, 0)), Math.cos(alpha)) * Math.signum(latc == 0 ? 1 : latc);
        double t = tIso(lat);
        double q = h / Math.pow(t, b);
        double s = (q - 1 / q) / 2;
        double tt = (q + 1 / q) / 2;
        double v = Math.sin(b * (lon - lon0));
        double u = (-v * Math.cos(gamma0) + s * Math.sin(gamma0)) / tt;
        double vv = bigA * Math.log((1 - u) / (1 + u)) / (2 * b);
        double uu = bigA * Math.atan2(s * Math.cos(gamma0) + v * Math.sin(gamma0), Math.cos(b * (lon - lon0))) / b - Math.abs(uc) * Math.signum(latc == 0 ? 1 : latc);
        double east = vv * Math.cos(gamma) + uu * Math.sin(gamma) + p.falseEasting;
        double north = uu * Math.cos(gamma) - vv * Math.sin(gamma) + p.falseNorthing;
        return new double[] { north, east };
    }

    // ---- Krovak (EPSG 9819, south-west axes as in EPSG:5514 negated back to north/east) ----

    private double[] krovakForward(double lat, double lon)
    {
        double latc = Math.toRadians(p.originLatitude == 0 ? 49.5 : p.originLatitude);
        double lon0 = Math.toRadians(p.centralMeridian == 0 ? 17.666666666666667 : p.centralMeridian);
        double alphac = Math.toRadians(p.azimuth == 0 ? 30.28813975277778 : p.azimuth);
        double latp = Math.toRadians(p.pseudoStandardParallel == 0 ? 78.5 : p.pseudoStandardParallel);
        double kp = p.scale == 0 ? 0.9999 : p.scale;
        double bigA = a * Math.sqrt(1 - e2) / (1 - e2 * Math.sin(latc) * Math.sin(latc));
        double bb = Math.sqrt(1 + e2 * Math.pow(Math.cos(latc), 4) / (1 - e2));
        double g0 = Math.asin(Math.sin(latc) / bb);
        double t0 = Math.tan(Math.PI / 4 + g0 / 2) * Math.pow((1 + e * Math.sin(latc)) / (1 - e * Math.sin(latc)), e * bb / 2)
                / Math.pow(Math.tan(Math.PI / 4 + latc / 2), bb);
        double n = Math.sin(latp);
        double r0 = kp * bigA / Math.tan(latp);
        double u = 2 * (Math.atan(t0 * Math.pow(Math.tan(lat / 2 + Math.PI / 4), bb) / Math.pow((1 + e * Math.sin(lat)) / (1 - e * Math.sin(lat)), e * bb / 2)) - Math.PI / 4);
        double v = bb * (lon0 - lon);
        double tt = Math.asin(Math.cos(alphac) * Math.sin(u) + Math.sin(alphac) * Math.cos(u) * Math.cos(v));
        double dd = Math.asin(Math.cos(u) * Math.sin(v) / Math.cos(tt));
        double theta = n * dd;
        double r = r0 * Math.pow(Math.tan(Math.PI / 4 + latp / 2), n) / Math.pow(Math.tan(tt / 2 + Math.PI / 4), n);
        double xp = r * Math.cos(theta);
        double yp = r * Math.sin(theta);
        return new double[] { -(xp + p.falseNorthing), -(yp + p.falseEasting) };
    }

    // ---- numeric inverse by Newton iteration on the forward formula ----

    private double[] numericInverse(double north, double east)
    {
        double lat = p.originLatitude, lon = p.centralMeridian;
        if (type == ProjectType.PRJ_STERE)
            lat = p.originLatitude < 0 ? -80 : 80;
        for (int i = 0; i < 50; i++)
        {
            double[] f0 = forward(lat, lon);
            if (f0 == null)
                return null;
            double d = 1e-6;
            double[] fa = forward(lat + d, lon);
            double[] fb = forward(lat, lon + d);
            double j11 = (fa[0] - f0[0]) / d, j12 = (fb[0] - f0[0]) / d;
            double j21 = (fa[1] - f0[1]) / d, j22 = (fb[1] - f0[1]) / d;
            double det = j11 * j22 - j12 * j21;
            if (det == 0)
                return null;
            double rn = north - f0[0], re = east - f0[1];
            double dLat = (j22 * rn - j12 * re) / det;
            double dLon = (-j21 * rn + j11 * re) / det;
            lat += dLat;
            lon += dLon;
            if (Math.abs(dLat) < 1e-12 && Math.abs(dLon) < 1e-12)
                break;
        }
        return new double[] { lat, lon };
    }

    private static double atanh(double x)
    {
        return 0.5 * Math.log((1 + x) / (1 - x));
    }
}
