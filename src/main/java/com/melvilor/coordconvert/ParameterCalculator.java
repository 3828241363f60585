package com.melvilor.coordconvert;

import java.util.ArrayList;

/**
 * Least-squares transform parameters from control points (global WGS84 BLH against known local
 * NEh): the seven-parameter datum on XYZ, the plane similarity (four-parameter/TGO) on projected
 * coordinates, the height fit on the height differences, and per-point residuals.
 */
final class ParameterCalculator
{
    final CoordinateData.CoordSystem system = new CoordinateData.CoordSystem();
    final CoordinateData.CalculateConfig config = new CoordinateData.CalculateConfig();
    final ArrayList<CoordinateData.ControlPoint> points = new ArrayList<CoordinateData.ControlPoint>();

    private CoordinateEngine engine()
    {
        CoordinateEngine engine = new CoordinateEngine();
        engine.system.copyFrom(system);
        return engine;
    }

    /** Seven parameters from at least three horizontal points (three-parameter Molodensky from one). */
    boolean calculateDatum(boolean withHorizontal)
    {
        DatumType type = DatumType.fromValue(config.datumType);
        ArrayList<double[]> src = new ArrayList<double[]>();
        ArrayList<double[]> dst = new ArrayList<double[]>();
        CoordinateData.Ellipsoid el = system.ellipsoidParameter;
        double a = el.semiMajorAxis == 0 ? CoordinateEngine.WGS84_A : el.semiMajorAxis;
        double rf = el.semiMajorAxis == 0 ? CoordinateEngine.WGS84_RF : el.inverseFlattening;
        MapProjection projection = new MapProjection(a, rf, system.projectParameter);
        for (CoordinateData.ControlPoint p : points)
        {
            if (!p.horizontalUsed || p.planeGnss)
                continue;
            double[] local = projection.inverse(p.localNorth, p.localEast);
            if (local == null)
                return false;
            src.add(CoordinateEngine.blhToXyz(CoordinateEngine.WGS84_A, CoordinateEngine.WGS84_RF, p.globalLatitude, p.globalLongitude, p.globalHeight));
            dst.add(CoordinateEngine.blhToXyz(a, rf, local[0], local[1], p.localHeight));
        }
        int n = src.size();
        if (n == 0 || (type != DatumType.TYPE_DATUM_MOLODENSKY && n < 3))
            return false;
        double[] c = new double[3];
        for (double[] s : src)
            for (int i = 0; i < 3; i++)
                c[i] += s[i] / n;
        CoordinateData.Datum d = new CoordinateData.Datum();
        d.type = type.getValue();
        if (type == DatumType.TYPE_DATUM_MOLODENSKY)
        {
            // mean geocentric shift of the points
            for (int k = 0; k < n; k++)
            {
                d.dx += (dst.get(k)[0] - src.get(k)[0]) / n;
                d.dy += (dst.get(k)[1] - src.get(k)[1]) / n;
                d.dz += (dst.get(k)[2] - src.get(k)[2]) / n;
            }
        }
        else
        {
            // linear model about the centroid: X2 - X1 = T + s v + R v, unknowns T, rx, ry, rz, s
            double[][] rows = new double[3 * n][];
            double[] b = new double[3 * n];
            for (int k = 0; k < n; k++)
            {
                double[] s = src.get(k), t = dst.get(k);
                double vx = s[0] - c[0], vy = s[1] - c[1], vz = s[2] - c[2];
                rows[3 * k] = new double[] { 1, 0, 0, 0, vz, -vy, vx };
                rows[3 * k + 1] = new double[] { 0, 1, 0, -vz, 0, vx, vy };
                rows[3 * k + 2] = new double[] { 0, 0, 1, vy, -vx, 0, vz };
                b[3 * k] = t[0] - s[0];
                b[3 * k + 1] = t[1] - s[1];
                b[3 * k + 2] = t[2] - s[2];
            }
            double[] x = CoordinateEngine.leastSquares(rows, b);
            if (x == null)
                return false;
            double sign = (type == DatumType.TYPE_DATUM_HELMERT || type == DatumType.TYPE_DATUM_HELMERT_ORIGIN) ? -1 : 1;
            d.rx = sign * Math.toDegrees(x[3]);
            d.ry = sign * Math.toDegrees(x[4]);
            d.rz = sign * Math.toDegrees(x[5]);
            d.scale = x[6];
            if (type == DatumType.TYPE_DATUM_BURSA_ORIGIN || type == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
            {
                d.x0 = c[0];
                d.y0 = c[1];
                d.z0 = c[2];
                d.dx = x[0];
                d.dy = x[1];
                d.dz = x[2];
            }
            else
            {
                // T = c + T' - kR c, so the same transform holds about the geocentre
                double k = 1 + x[6];
                double rx = x[3], ry = x[4], rz = x[5];
                d.dx = x[0] + c[0] - k * (c[0] - rz * c[1] + ry * c[2]);
                d.dy = x[1] + c[1] - k * (rz * c[0] + c[1] - rx * c[2]);
                d.dz = x[2] + c[2] - k * (-ry * c[0] + rx * c[1] + c[2]);
            }
        }
        system.datumParameter.copyFrom(d);
        if (withHorizontal)
            system.horizontalParameter.type = HorizontalTransformType.TYPE_HORIZONTAL_NULL.getValue();
        return true;
    }

    /** Plane and height fits on top of the datum and projection of the system. */
    boolean calculate(boolean retainSeven, boolean retainHorizontal, boolean retainVertical)
    {
        if (!retainSeven)
            system.datumParameter.copyFrom(new CoordinateData.Datum());
        if (config.gridFile != null && !config.gridFile.isEmpty())
            system.horizontalParameter.gridFile = config.gridFile;
        if (config.geoidFile != null && !config.geoidFile.isEmpty())
        {
            system.verticalParameter.geoidFile = config.geoidFile;
            system.verticalParameter.geoidMode = config.geoidMode;
        }
        boolean ok = true;
        if (!retainHorizontal)
        {
            system.horizontalParameter.type = HorizontalTransformType.TYPE_HORIZONTAL_NULL.getValue();
            HorizontalTransformType type = HorizontalTransformType.fromValue(config.horizontalType);
            if (type != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
                ok = fitHorizontal(type);
        }
        if (!retainVertical)
        {
            system.verticalParameter.mode = VerticalTransformType.TYPE_VERTUCAL_NULL.getValue();
            VerticalTransformType type = VerticalTransformType.fromValue(config.verticalType);
            if (type != VerticalTransformType.TYPE_VERTUCAL_NULL)
                ok &= fitVertical(type);
        }
        return ok;
    }

    /** Grid coordinates of a point before the horizontal and vertical steps. */
    private double[] source(CoordinateEngine engine, CoordinateData.ControlPoint p)
    {
        if (p.planeGnss)
            return new double[] { p.globalLatitude, p.globalLongitude, p.globalHeight };
        return engine.blhToNeh(p.globalLatitude, p.globalLongitude, p.globalHeight);
    }

    private boolean fitHorizontal(HorizontalTransformType type)
    {
        CoordinateEngine engine = engine();
        ArrayList<double[]> pairs = new ArrayList<double[]>();
        for (CoordinateData.ControlPoint p : points)
        {
            if (!p.horizontalUsed)
                continue;
            double[] s = source(engine, p);
            if (s == null)
                return false;
            pairs.add(new double[] { s[0], s[1], p.localNorth, p.localEast });
        }
        int n = pairs.size();
        if (n == 0)
            return false;
        double on = 0, oe = 0;
        for (double[] q : pairs)
        {
            on += q[0] / n;
            oe += q[1] / n;
        }
        CoordinateData.Horizontal h = new CoordinateData.Horizontal();
        h.type = type.getValue();
        h.gridFile = system.horizontalParameter.gridFile;
        h.originNorth = on;
        h.originEast = oe;
        if (n == 1)
        {
            h.northOffset = pairs.get(0)[2] - pairs.get(0)[0];
            h.eastOffset = pairs.get(0)[3] - pairs.get(0)[1];
            h.scale = 1;
        }
        else
        {
            // N' = cN + a dn - b de, E' = cE + b dn + a de with a = k cos r, b = k sin r
            double[][] rows = new double[2 * n][];
            double[] rhs = new double[2 * n];
            for (int k = 0; k < n; k++)
            {
                double[] q = pairs.get(k);
                double dn = q[0] - on, de = q[1] - oe;
                rows[2 * k] = new double[] { 1, 0, dn, -de };
                rows[2 * k + 1] = new double[] { 0, 1, de, dn };
                rhs[2 * k] = q[2];
                rhs[2 * k + 1] = q[3];
            }
            double[] x = CoordinateEngine.leastSquares(rows, rhs);
            if (x == null)
                return false;
            h.northOffset = x[0] - on;
            h.eastOffset = x[1] - oe;
            h.scale = Math.hypot(x[2], x[3]);
            h.rotation = Math.toDegrees(Math.atan2(x[3], x[2]));
        }
        system.horizontalParameter.copyFrom(h);
        return true;
    }

    private boolean fitVertical(VerticalTransformType type)
    {
        CoordinateEngine engine = engine();
        ArrayList<double[]> rows = new ArrayList<double[]>();
        for (CoordinateData.ControlPoint p : points)
        {
            if (!p.verticalUsed)
                continue;
            double[] s = source(engine, p);
            if (s == null)
                return false;
            // height anomaly left after the geoid step: known height minus converted height
            rows.add(new double[] { s[0], s[1], p.localHeight - s[2] });
        }
        int n = rows.size();
        if (n == 0)
            return false;
        if (type == VerticalTransformType.TYPE_VERTUCAL_AUTO)
            type = n >= 6 ? VerticalTransformType.TYPE_VERTUCAL_SURFACE : n >= 3 ? VerticalTransformType.TYPE_VERTUCAL_PLANE : VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT;
        int unknowns;
        switch (type)
        {
        case TYPE_VERTUCAL_FIX_HEIGHT:
            unknowns = 1;
            break;
        case TYPE_VERTUCAL_SURFACE:
            unknowns = 6;
            break;
        default:
            unknowns = 3;
            break;
        }
        if (n < unknowns)
            return false;
        double on = 0, oe = 0;
        for (double[] r : rows)
        {
            on += r[0] / n;
            oe += r[1] / n;
        }
        double[][] a = new double[n][];
        double[] b = new double[n];
        for (int k = 0; k < n; k++)
        {
            double dn = rows.get(k)[0] - on, de = rows.get(k)[1] - oe;
            b[k] = rows.get(k)[2];
            switch (type)
            {
            case TYPE_VERTUCAL_FIX_HEIGHT:
                a[k] = new double[] { 1 };
                break;
            case TYPE_VERTUCAL_STRIP:
                a[k] = new double[] { 1, dn, dn * dn };
                break;
            case TYPE_VERTUCAL_SURFACE:
                a[k] = new double[] { 1, dn, de, dn * dn, de * de, dn * de };
                break;
            default:
                a[k] = new double[] { 1, dn, de };
                break;
            }
        }
        double[] x = CoordinateEngine.leastSquares(a, b);
        if (x == null)
            return false;
        CoordinateData.Vertical v = system.verticalParameter;
        v.mode = type.getValue();
        v.heightFit.copyFrom(new CoordinateData.HeightFit());
        v.verBalancing.copyFrom(new CoordinateData.Balancing());
        if (type == VerticalTransformType.TYPE_VERTUCAL_TGO)
        {
            v.verBalancing.dh = x[0];
            v.verBalancing.northSlope = x[1];
            v.verBalancing.eastSlope = x[2];
            v.verBalancing.originNorth = on;
            v.verBalancing.originEast = oe;
            return true;
        }
        double[] c = new double[6];
        System.arraycopy(x, 0, c, 0, x.length);
        CoordinateData.HeightFit f = v.heightFit;
        f.a0 = c[0];
        f.a1 = c[1];
        f.a2 = c[2];
        f.a3 = c[3];
        f.a4 = c[4];
        f.a5 = c[5];
        f.originNorth = on;
        f.originEast = oe;
        return true;
    }

    /** Horizontal residual: distance between converted and known position; vertical: known minus converted height. */
    void calculateResiduals()
    {
        CoordinateEngine engine = engine();
        for (CoordinateData.ControlPoint p : points)
        {
            double[] r;
            if (p.planeGnss)
            {
                double[] hz = CoordinateEngine.horizontal(system.horizontalParameter, p.globalLatitude, p.globalLongitude, false);
                double h = p.globalHeight + CoordinateEngine.heightModel(system.verticalParameter, p.globalLatitude, p.globalLongitude);
                CoordinateData.Correct c = system.correctParameter;
                r = new double[] { hz[0] + c.north, hz[1] + c.east, h + c.height };
            }
            else
            {
                r = engine.blhToNeh(p.globalLatitude, p.globalLongitude, p.globalHeight);
            }
            if (r == null)
                continue;
            p.horizontalResidual = Math.hypot(p.localNorth - r[0], p.localEast - r[1]);
            p.verticalResidual = p.localHeight - r[2];
        }
    }
}
