package com.melvilor.coordconvert;

/**
 * The conversion behind CCoordinateConvert and CRtcm31Convert. Forward (WGS84 BLH to local NEh):
 * ITRF epoch shift, datum transform, projection, projection height, grid correction, horizontal
 * transform, vertical model, correct parameter; the inverse runs the steps backwards.
 */
final class CoordinateEngine
{
    static final double WGS84_A = 6378137.0;
    static final double WGS84_RF = 298.257223563;
    static final double SEC = Math.PI / (180.0 * 3600.0);

    final CoordinateData.CoordSystem system = new CoordinateData.CoordSystem();

    private GridFile geoid;
    private String geoidPath = "";
    private GridFile grid;
    private String gridPath = "";

    /** Decimal year of the observations for the ITRF step; 0 uses the parameter's epoch. */
    double observationEpoch;

    // ---- ellipsoid ----

    static double[] blhToXyz(double a, double rf, double latDeg, double lonDeg, double h)
    {
        double f = rf == 0 ? 0 : 1 / rf;
        double e2 = 2 * f - f * f;
        double lat = Math.toRadians(latDeg), lon = Math.toRadians(lonDeg);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        return new double[] { (n + h) * Math.cos(lat) * Math.cos(lon), (n + h) * Math.cos(lat) * Math.sin(lon),
                (n * (1 - e2) + h) * Math.sin(lat) };
    }

    static double[] xyzToBlh(double a, double rf, double x, double y, double z)
    {
        double f = rf == 0 ? 0 : 1 / rf;
        double e2 = 2 * f - f * f;
        double pp = Math.hypot(x, y);
        double lon = Math.atan2(y, x);
        double lat = Math.atan2(z, pp * (1 - e2));
        double h = 0;
        for (int i = 0; i < 20; i++)
        {
            double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
            h = Math.abs(Math.cos(lat)) > 1e-10 ? pp / Math.cos(lat) - n : Math.abs(z) - n * (1 - e2);
            double next = Math.atan2(z, pp * (1 - e2 * n / (n + h)));
            if (Math.abs(next - lat) < 1e-14)
            {
                lat = next;
                break;
            }
            lat = next;
        }
        return new double[] { Math.toDegrees(lat), Math.toDegrees(lon), h };
    }

    // ---- datum ----

    /** Seven-parameter transform of XYZ; inverse solves the linear form backwards. */
    static double[] datumXyz(CoordinateData.Datum d, double[] xyz, boolean inverse)
    {
        DatumType type = DatumType.fromValue(d.type);
        double rx = Math.toRadians(d.rx), ry = Math.toRadians(d.ry), rz = Math.toRadians(d.rz);
        if (type == DatumType.TYPE_DATUM_HELMERT || type == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
        {
            // coordinate-frame convention: rotations of opposite sign to position-vector
            rx = -rx;
            ry = -ry;
            rz = -rz;
        }
        double[][] r;
        if (type == DatumType.TYPE_DATUM_BURSA_STRICT)
        {
            double[][] mx = { { 1, 0, 0 }, { 0, Math.cos(rx), -Math.sin(rx) }, { 0, Math.sin(rx), Math.cos(rx) } };
            double[][] my = { { Math.cos(ry), 0, Math.sin(ry) }, { 0, 1, 0 }, { -Math.sin(ry), 0, Math.cos(ry) } };
            double[][] mz = { { Math.cos(rz), -Math.sin(rz), 0 }, { Math.sin(rz), Math.cos(rz), 0 }, { 0, 0, 1 } };
            r = mul(mz, mul(my, mx));
        }
        else
        {
            r = new double[][] { { 1, -rz, ry }, { rz, 1, -rx }, { -ry, rx, 1 } };
        }
        boolean origin = type == DatumType.TYPE_DATUM_BURSA_ORIGIN || type == DatumType.TYPE_DATUM_HELMERT_ORIGIN;
        double[] o = origin ? new double[] { d.x0, d.y0, d.z0 } : new double[3];
        double k = 1 + d.scale;
        double[] t = { d.dx, d.dy, d.dz };
        if (!inverse)
        {
            double[] v = { xyz[0] - o[0], xyz[1] - o[1], xyz[2] - o[2] };
            double[] out = new double[3];
            for (int i = 0; i < 3; i++)
                out[i] = o[i] + t[i] + k * (r[i][0] * v[0] + r[i][1] * v[1] + r[i][2] * v[2]);
            return out;
        }
        double[] v = { (xyz[0] - o[0] - t[0]) / k, (xyz[1] - o[1] - t[1]) / k, (xyz[2] - o[2] - t[2]) / k };
        double[][] ri = invert3(r);
        double[] out = new double[3];
        for (int i = 0; i < 3; i++)
            out[i] = o[i] + ri[i][0] * v[0] + ri[i][1] * v[1] + ri[i][2] * v[2];
        return out;
    }

    /** Abridged Molodensky shift of BLH from ellipsoid 1 to ellipsoid 2 (translations in metres). */
    static double[] molodensky(double a1, double rf1, double a2, double rf2, double[] t, double[] blh)
    {
        double f1 = rf1 == 0 ? 0 : 1 / rf1, f2 = rf2 == 0 ? 0 : 1 / rf2;
        double e2 = 2 * f1 - f1 * f1;
        double da = a2 - a1, df = f2 - f1;
        double lat = Math.toRadians(blh[0]), lon = Math.toRadians(blh[1]);
        double sl = Math.sin(lat), cl = Math.cos(lat), so = Math.sin(lon), co = Math.cos(lon);
        double rn = a1 / Math.sqrt(1 - e2 * sl * sl);
        double rm = a1 * (1 - e2) / Math.pow(1 - e2 * sl * sl, 1.5);
        double dLat = (-t[0] * sl * co - t[1] * sl * so + t[2] * cl + (a1 * df + f1 * da) * Math.sin(2 * lat)) / (rm + blh[2]);
        double dLon = (-t[0] * so + t[1] * co) / ((rn + blh[2]) * cl);
        double dh = t[0] * cl * co + t[1] * cl * so + t[2] * sl + (a1 * df + f1 * da) * sl * sl - da;
        return new double[] { blh[0] + Math.toDegrees(dLat), blh[1] + Math.toDegrees(dLon), blh[2] + dh };
    }

    /** WGS84 BLH to BLH on the target ellipsoid of the system (or back when inverse). */
    static double[] datum(CoordinateData.Datum d, CoordinateData.Ellipsoid target, double[] blh, boolean inverse)
    {
        DatumType type = DatumType.fromValue(d.type);
        double a2 = target.semiMajorAxis == 0 ? WGS84_A : target.semiMajorAxis;
        double rf2 = target.semiMajorAxis == 0 ? WGS84_RF : target.inverseFlattening;
        if (type == DatumType.TYPE_DATUM_NULL)
            return blh.clone();
        if (type == DatumType.TYPE_DATUM_MOLODENSKY)
        {
            double[] t = { d.dx, d.dy, d.dz };
            if (!inverse)
                return molodensky(WGS84_A, WGS84_RF, a2, rf2, t, blh);
            double[] back = molodensky(a2, rf2, WGS84_A, WGS84_RF, new double[] { -t[0], -t[1], -t[2] }, blh);
            // one refinement so forward(inverse(x)) returns x
            double[] fw = molodensky(WGS84_A, WGS84_RF, a2, rf2, t, back);
            return new double[] { back[0] + blh[0] - fw[0], back[1] + blh[1] - fw[1], back[2] + blh[2] - fw[2] };
        }
        if (!inverse)
        {
            double[] xyz = blhToXyz(WGS84_A, WGS84_RF, blh[0], blh[1], blh[2]);
            double[] x2 = datumXyz(d, xyz, false);
            return xyzToBlh(a2, rf2, x2[0], x2[1], x2[2]);
        }
        double[] xyz = blhToXyz(a2, rf2, blh[0], blh[1], blh[2]);
        double[] x1 = datumXyz(d, xyz, true);
        return xyzToBlh(WGS84_A, WGS84_RF, x1[0], x1[1], x1[2]);
    }

    // ---- ITRF epoch step ----

    /** 14 parameters per frame pair: T (mm), D (ppb), R (mas), their rates, reference epoch. */
    private static double[] itrfTable(ItrfType type)
    {
        switch (type)
        {
        case TYPE_ITRF2014To2000:
            return new double[] { 0.7, 1.2, -26.1, 2.12, 0, 0, 0, 0.1, 0.1, -1.9, 0.11, 0, 0, 0, 2010.0 };
        case TYPE_ITRF2008To2000:
            return new double[] { -1.9, -1.7, -10.5, 1.34, 0, 0, 0, 0.1, 0.1, -1.8, 0.08, 0, 0, 0, 2000.0 };
        case TYPE_ITRF2014To1997_TAP:
            return new double[] { 7.4, -0.5, -62.8, 3.80, 0, 0, 0.26, 0.1, -0.5, -3.3, 0.12, 0, 0, 0.02, 2010.0 };
        case TYPE_ITRF2000ToETRF2000:
            return new double[] { 54, 51, -48, 0, 0.891, 5.390, -8.712, 0, 0, 0, 0, 0.081, 0.490, -0.792, 1989.0 };
        default:
            return null;
        }
    }

    /** Moves XYZ observed at epoch t into the frame and epoch of the parameter (or back). */
    static double[] itrf(CoordinateData.Itrf p, double[] xyz, double t, boolean inverse)
    {
        ItrfType type = ItrfType.fromValue(p.type);
        if (type == ItrfType.TYPE_ITRF_NULL)
            return xyz.clone();
        double epoch = t == 0 ? p.epoch : t;
        double[] out = xyz.clone();
        double sign = inverse ? -1 : 1;
        double[] tab = itrfTable(type);
        if (tab != null)
        {
            double dt = epoch - tab[14];
            double tx = (tab[0] + tab[7] * dt) / 1000, ty = (tab[1] + tab[8] * dt) / 1000, tz = (tab[2] + tab[9] * dt) / 1000;
            double dd = (tab[3] + tab[10] * dt) * 1e-9;
            double r1 = (tab[4] + tab[11] * dt) * SEC / 1000, r2 = (tab[5] + tab[12] * dt) * SEC / 1000, r3 = (tab[6] + tab[13] * dt) * SEC / 1000;
            double x = out[0], y = out[1], z = out[2];
            out[0] = x + sign * (tx + dd * x - r3 * y + r2 * z);
            out[1] = y + sign * (ty + r3 * x + dd * y - r1 * z);
            out[2] = z + sign * (tz - r2 * x + r1 * y + dd * z);
        }
        if (p.inputVelocity && t != 0)
        {
            // plate motion (mm a year) from the observation epoch to the reference epoch
            double years = (p.epoch - t) * sign / 1000.0;
            out[0] += p.velocityX * years;
            out[1] += p.velocityY * years;
            out[2] += p.velocityZ * years;
        }
        return out;
    }

    // ---- grid files ----

    private GridFile geoid()
    {
        String path = system.verticalParameter.geoidFile;
        if (path == null || path.isEmpty())
            return null;
        if (!path.equals(geoidPath))
        {
            geoidPath = path;
            geoid = GridFile.load(path);
        }
        return geoid;
    }

    private GridFile grid()
    {
        String path = system.horizontalParameter.gridFile;
        if (path == null || path.isEmpty())
            return null;
        if (!path.equals(gridPath))
        {
            gridPath = path;
            grid = GridFile.load(path);
        }
        return grid;
    }

    // ---- the pipeline ----

    private double[] ellipsoid()
    {
        CoordinateData.Ellipsoid el = system.ellipsoidParameter;
        return el.semiMajorAxis == 0 ? new double[] { WGS84_A, WGS84_RF } : new double[] { el.semiMajorAxis, el.inverseFlattening };
    }

    /** WGS84 BLH to the local ellipsoid BLH (ITRF and datum steps). */
    double[] toLocalBlh(double lat, double lon, double h)
    {
        double[] blh = { lat, lon, h };
        if (ItrfType.fromValue(system.itrfParameter.type) != ItrfType.TYPE_ITRF_NULL)
        {
            double[] xyz = blhToXyz(WGS84_A, WGS84_RF, lat, lon, h);
            xyz = itrf(system.itrfParameter, xyz, observationEpoch, false);
            blh = xyzToBlh(WGS84_A, WGS84_RF, xyz[0], xyz[1], xyz[2]);
        }
        return datum(system.datumParameter, system.ellipsoidParameter, blh, false);
    }

    double[] fromLocalBlh(double lat, double lon, double h)
    {
        double[] blh = datum(system.datumParameter, system.ellipsoidParameter, new double[] { lat, lon, h }, true);
        if (ItrfType.fromValue(system.itrfParameter.type) != ItrfType.TYPE_ITRF_NULL)
        {
            double[] xyz = blhToXyz(WGS84_A, WGS84_RF, blh[0], blh[1], blh[2]);
            xyz = itrf(system.itrfParameter, xyz, observationEpoch, true);
            blh = xyzToBlh(WGS84_A, WGS84_RF, xyz[0], xyz[1], xyz[2]);
        }
        return blh;
    }

    MapProjection projection()
    {
        double[] el = ellipsoid();
        return new MapProjection(el[0], el[1], system.projectParameter);
    }

    /** Grid scale of the projection plane raised to the projection height. */
    private double heightPlaneScale()
    {
        double h0 = MapProjection.effective(system.projectParameter).projectionHeight;
        return (ellipsoid()[0] + h0) / ellipsoid()[0];
    }

    /** WGS84 BLH to local NEh; null when the projection can't compute. */
    double[] blhToNeh(double lat, double lon, double h)
    {
        double[] local = toLocalBlh(lat, lon, h);
        GridFile g = grid();
        if (g != null && !g.isGeoid())
        {
            double[] shift = g.shift(local[0], local[1]);
            if (shift != null)
            {
                local[0] += shift[0] / 3600.0;
                local[1] += shift[1] / 3600.0;
            }
        }
        double[] ne = projection().forward(local[0], local[1]);
        if (ne == null)
            return null;
        CoordinateData.Projection p = MapProjection.effective(system.projectParameter);
        double k = heightPlaneScale();
        double n = p.falseNorthing + (ne[0] - p.falseNorthing) * k;
        double e = p.falseEasting + (ne[1] - p.falseEasting) * k;
        double[] hz = horizontal(system.horizontalParameter, n, e, false);
        double height = vertical(local[2], local[0], local[1], hz[0], hz[1], false);
        CoordinateData.Correct c = system.correctParameter;
        return new double[] { hz[0] + c.north, hz[1] + c.east, height + c.height };
    }

    double[] nehToBlh(double north, double east, double height)
    {
        CoordinateData.Correct c = system.correctParameter;
        double n0 = north - c.north, e0 = east - c.east, h0 = height - c.height;
        double[] hz = horizontal(system.horizontalParameter, n0, e0, true);
        CoordinateData.Projection p = MapProjection.effective(system.projectParameter);
        double k = heightPlaneScale();
        double n = p.falseNorthing + (hz[0] - p.falseNorthing) / k;
        double e = p.falseEasting + (hz[1] - p.falseEasting) / k;
        double[] bl = projection().inverse(n, e);
        if (bl == null)
            return null;
        GridFile g = grid();
        if (g != null && !g.isGeoid())
        {
            // the shift is looked up at the shifted position and refined once
            double[] shift = g.shift(bl[0], bl[1]);
            if (shift != null)
            {
                double[] s2 = g.shift(bl[0] - shift[0] / 3600.0, bl[1] - shift[1] / 3600.0);
                if (s2 != null)
                    shift = s2;
                bl[0] -= shift[0] / 3600.0;
                bl[1] -= shift[1] / 3600.0;
            }
        }
        double ellH = vertical(h0, bl[0], bl[1], n0, e0, true);
        return fromLocalBlh(bl[0], bl[1], ellH);
    }

    static double[] horizontal(CoordinateData.Horizontal t, double n, double e, boolean inverse)
    {
        if (HorizontalTransformType.fromValue(t.type) == HorizontalTransformType.TYPE_HORIZONTAL_NULL)
            return new double[] { n, e };
        double k = t.scale == 0 ? 1.0 : t.scale;
        double r = Math.toRadians(t.rotation);
        double cos = Math.cos(r), sin = Math.sin(r);
        if (!inverse)
        {
            double dn = n - t.originNorth, de = e - t.originEast;
            return new double[] { t.originNorth + t.northOffset + k * (cos * dn - sin * de),
                    t.originEast + t.eastOffset + k * (sin * dn + cos * de) };
        }
        double dn = (n - t.originNorth - t.northOffset) / k, de = (e - t.originEast - t.eastOffset) / k;
        return new double[] { t.originNorth + cos * dn + sin * de, t.originEast - sin * dn + cos * de };
    }

    /** Height anomaly of the fitted vertical model at a plane position. */
    static double heightModel(CoordinateData.Vertical v, double n, double e)
    {
        VerticalTransformType mode = VerticalTransformType.fromValue(v.mode);
        CoordinateData.HeightFit f = v.heightFit;
        double dn = n - f.originNorth, de = e - f.originEast;
        switch (mode)
        {
        case TYPE_VERTUCAL_FIX_HEIGHT:
            return f.a0;
        case TYPE_VERTUCAL_PLANE:
            return f.a0 + f.a1 * dn + f.a2 * de;
        case TYPE_VERTUCAL_STRIP:
            return f.a0 + f.a1 * dn + f.a2 * dn * dn;
        case TYPE_VERTUCAL_SURFACE:
        case TYPE_VERTUCAL_AUTO:
            return f.a0 + f.a1 * dn + f.a2 * de + f.a3 * dn * dn + f.a4 * de * de + f.a5 * dn * de;
        case TYPE_VERTUCAL_TGO:
            CoordinateData.Balancing b = v.verBalancing;
            return b.dh + b.northSlope * (n - b.originNorth) + b.eastSlope * (e - b.originEast);
        default:
            return 0;
        }
    }

    /** Ellipsoidal height to local height (or back): minus geoid undulation, plus the fitted model. */
    private double vertical(double h, double lat, double lon, double n, double e, boolean inverse)
    {
        double undulation = 0;
        GridFile g = geoid();
        if (g != null)
        {
            double[] u = g.shift(lat, lon);
            if (u != null)
                undulation = u[0];
        }
        double model = heightModel(system.verticalParameter, n, e);
        return inverse ? h - model + undulation : h - undulation + model;
    }

    /** Combined scale: projection scale at the local position times the height reduction R/(R+h). */
    double scaleFactor(double lat, double lon, double h)
    {
        double[] local = toLocalBlh(lat, lon, h);
        double k = projection().scaleFactor(local[0], local[1]) * heightPlaneScale();
        if (HorizontalTransformType.fromValue(system.horizontalParameter.type) != HorizontalTransformType.TYPE_HORIZONTAL_NULL
                && system.horizontalParameter.scale != 0)
            k *= system.horizontalParameter.scale;
        double r = ellipsoid()[0];
        return k * r / (r + h);
    }

    // ---- small linear algebra ----

    static double[][] mul(double[][] x, double[][] y)
    {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 3; k++)
                    r[i][j] += x[i][k] * y[k][j];
        return r;
    }

    static double[][] invert3(double[][] m)
    {
        double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
        double[][] r = new double[3][3];
        r[0][0] = (m[1][1] * m[2][2] - m[1][2] * m[2][1]) / det;
        r[0][1] = (m[0][2] * m[2][1] - m[0][1] * m[2][2]) / det;
        r[0][2] = (m[0][1] * m[1][2] - m[0][2] * m[1][1]) / det;
        r[1][0] = (m[1][2] * m[2][0] - m[1][0] * m[2][2]) / det;
        r[1][1] = (m[0][0] * m[2][2] - m[0][2] * m[2][0]) / det;
        r[1][2] = (m[0][2] * m[1][0] - m[0][0] * m[1][2]) / det;
        r[2][0] = (m[1][0] * m[2][1] - m[1][1] * m[2][0]) / det;
        r[2][1] = (m[0][1] * m[2][0] - m[0][0] * m[2][1]) / det;
        r[2][2] = (m[0][0] * m[1][1] - m[0][1] * m[1][0]) / det;
        return r;
    }

    /** Solves the least-squares normal equations A^T A x = A^T b (Gaussian elimination). */
    static double[] leastSquares(double[][] rows, double[] b)
    {
        int n = rows[0].length;
        double[][] m = new double[n][n + 1];
        for (int r = 0; r < rows.length; r++)
            for (int i = 0; i < n; i++)
            {
                for (int j = 0; j < n; j++)
                    m[i][j] += rows[r][i] * rows[r][j];
                m[i][n] += rows[r][i] * b[r];
            }
        for (int c = 0; c < n; c++)
        {
            int piv = c;
            for (int r = c + 1; r < n; r++)
                if (Math.abs(m[r][c]) > Math.abs(m[piv][c]))
                    piv = r;
            double[] tmp = m[c];
            m[c] = m[piv];
            m[piv] = tmp;
            if (Math.abs(m[c][c]) < 1e-30)
                return null;
            for (int r = 0; r < n; r++)
            {
                if (r == c)
                    continue;
                double q = m[r][c] / m[c][c];
                for (int j = c; j <= n; j++)
                    m[r][j] -= q * m[c][j];
            }
        }
        double[] x = new double[n];
        for (int i = 0; i < n; i++)
            x[i] = m[i][n] / m[i][i];
        return x;
    }
}
