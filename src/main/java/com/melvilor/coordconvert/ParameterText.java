package com.melvilor.coordconvert;

import java.math.BigDecimal;

/**
 * The text forms of the parameter blocks, as the presets in CoordinateSystemManager write them:
 * groups separated by ';', values by ','. Rotations are written in arc seconds and the datum scale
 * in ppm; the blocks hold degrees and a plain ratio.
 */
final class ParameterText
{
    private ParameterText()
    {
    }

    static String num(double v)
    {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return "0";
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static final class Reader
    {
        final String[] parts;
        int index;

        Reader(String text)
        {
            parts = text == null ? new String[0] : text.split(",", -1);
        }

        String text()
        {
            return index < parts.length ? parts[index++].trim() : "";
        }

        double number()
        {
            String t = text();
            return t.isEmpty() ? 0 : Double.parseDouble(t);
        }

        int integer()
        {
            return (int) Math.round(number());
        }
    }

    static String ellipsoid(CoordinateData.Ellipsoid e)
    {
        return e.name + "," + num(e.semiMajorAxis) + "," + num(e.inverseFlattening);
    }

    static boolean ellipsoid(CoordinateData.Ellipsoid e, String text)
    {
        try
        {
            Reader r = new Reader(text);
            e.name = r.text();
            e.semiMajorAxis = r.number();
            e.inverseFlattening = r.number();
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    static String projection(CoordinateData.Projection p)
    {
        return p.projectType + "," + num(p.centralMeridian) + "," + num(p.falseNorthing) + "," + num(p.falseEasting) + "," + num(p.scale) + ","
                + num(p.projectionHeight) + "," + num(p.originLatitude) + "," + num(p.standardParallel1) + "," + num(p.standardParallel2) + ","
                + num(p.azimuth) + "," + num(p.gridAngle) + "," + p.gridFileMode + "," + p.transDatRoVersion + "," + num(p.originLongitude) + ","
                + num(p.pseudoStandardParallel);
    }

    static boolean projection(CoordinateData.Projection p, String text)
    {
        try
        {
            Reader r = new Reader(text);
            int type = r.integer();
            ProjectType.fromValue(type);
            p.projectType = type;
            p.centralMeridian = r.number();
            p.falseNorthing = r.number();
            p.falseEasting = r.number();
            p.scale = r.number();
            p.projectionHeight = r.number();
            p.originLatitude = r.number();
            p.standardParallel1 = r.number();
            p.standardParallel2 = r.number();
            p.azimuth = r.number();
            p.gridAngle = r.number();
            p.gridFileMode = r.integer();
            p.transDatRoVersion = r.integer();
            p.originLongitude = r.number();
            p.pseudoStandardParallel = r.number();
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    static String datum(CoordinateData.Datum d)
    {
        return d.type + "," + num(d.dx) + "," + num(d.dy) + "," + num(d.dz) + "," + num(d.rx * 3600) + "," + num(d.ry * 3600) + ","
                + num(d.rz * 3600) + "," + num(d.scale * 1e6) + "," + num(d.x0) + "," + num(d.y0) + "," + num(d.z0);
    }

    static boolean datum(CoordinateData.Datum d, String text)
    {
        try
        {
            Reader r = new Reader(text);
            int type = r.integer();
            DatumType.fromValue(type);
            d.type = type;
            d.dx = r.number();
            d.dy = r.number();
            d.dz = r.number();
            d.rx = r.number() / 3600;
            d.ry = r.number() / 3600;
            d.rz = r.number() / 3600;
            d.scale = r.number() / 1e6;
            d.x0 = r.number();
            d.y0 = r.number();
            d.z0 = r.number();
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    static String horizontal(CoordinateData.Horizontal h)
    {
        return h.type + "," + num(h.northOffset) + "," + num(h.eastOffset) + "," + num(h.rotation) + "," + num(h.scale) + ","
                + num(h.originNorth) + "," + num(h.originEast) + "," + h.gridFile;
    }

    static boolean horizontal(CoordinateData.Horizontal h, String text)
    {
        try
        {
            Reader r = new Reader(text);
            int type = r.integer();
            HorizontalTransformType.fromValue(type);
            h.type = type;
            h.northOffset = r.number();
            h.eastOffset = r.number();
            h.rotation = r.number();
            h.scale = r.number();
            h.originNorth = r.number();
            h.originEast = r.number();
            h.gridFile = r.text();
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    static String vertical(CoordinateData.Vertical v)
    {
        CoordinateData.HeightFit f = v.heightFit;
        CoordinateData.Balancing b = v.verBalancing;
        return v.mode + "," + v.geoidMode + "," + num(f.a0) + "," + num(f.a1) + "," + num(f.a2) + "," + num(f.a3) + "," + num(f.a4) + ","
                + num(f.a5) + "," + num(f.originNorth) + "," + num(f.originEast) + "," + v.geoidFile + "," + num(b.dh) + ","
                + num(b.northSlope) + "," + num(b.eastSlope) + "," + num(b.originNorth) + "," + num(b.originEast);
    }

    static boolean vertical(CoordinateData.Vertical v, String text)
    {
        try
        {
            Reader r = new Reader(text);
            int mode = r.integer();
            VerticalTransformType.fromValue(mode);
            v.mode = mode;
            v.geoidMode = r.integer();
            CoordinateData.HeightFit f = v.heightFit;
            f.a0 = r.number();
            f.a1 = r.number();
            f.a2 = r.number();
            f.a3 = r.number();
            f.a4 = r.number();
            f.a5 = r.number();
            f.originNorth = r.number();
            f.originEast = r.number();
            v.geoidFile = r.text();
            CoordinateData.Balancing b = v.verBalancing;
            b.dh = r.number();
            b.northSlope = r.number();
            b.eastSlope = r.number();
            b.originNorth = r.number();
            b.originEast = r.number();
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    static String correct(CoordinateData.Correct c)
    {
        return num(c.north) + "," + num(c.east) + "," + num(c.height);
    }

    static boolean correct(CoordinateData.Correct c, String text)
    {
        try
        {
            Reader r = new Reader(text);
            c.north = r.number();
            c.east = r.number();
            c.height = r.number();
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    static String itrf(CoordinateData.Itrf i)
    {
        return i.type + "," + num(i.epoch) + "," + num(i.velocityX) + "," + num(i.velocityY) + "," + num(i.velocityZ) + "," + (i.inputVelocity ? 1 : 0);
    }

    static boolean itrf(CoordinateData.Itrf i, String text)
    {
        try
        {
            Reader r = new Reader(text);
            int type = r.integer();
            ItrfType.fromValue(type);
            i.type = type;
            i.epoch = r.number();
            i.velocityX = r.number();
            i.velocityY = r.number();
            i.velocityZ = r.number();
            i.inputVelocity = r.integer() != 0;
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    static String system(CoordinateData.CoordSystem s)
    {
        return s.name + "," + s.country + "," + s.projectionName + ";" + ellipsoid(s.ellipsoidParameter) + ";" + projection(s.projectParameter) + ";" + datum(s.datumParameter)
                + ";" + horizontal(s.horizontalParameter) + ";" + vertical(s.verticalParameter) + ";" + correct(s.correctParameter) + ";"
                + itrf(s.itrfParameter) + ";;";
    }

    /** All groups must parse; on failure the block is left as it was. */
    static boolean system(CoordinateData.CoordSystem s, String text)
    {
        if (text == null)
            return false;
        String[] g = text.split(";", -1);
        if (g.length < 8)
            return false;
        CoordinateData.CoordSystem t = new CoordinateData.CoordSystem();
        Reader head = new Reader(g[0]);
        t.name = head.text();
        t.country = head.text();
        t.projectionName = head.text();
        t.id = s.id;
        if (!ellipsoid(t.ellipsoidParameter, g[1]) || !projection(t.projectParameter, g[2]) || !datum(t.datumParameter, g[3])
                || !horizontal(t.horizontalParameter, g[4]) || !vertical(t.verticalParameter, g[5]) || !correct(t.correctParameter, g[6])
                || !itrf(t.itrfParameter, g[7]))
            return false;
        s.copyFrom(t);
        return true;
    }

    static String rtcm(CoordinateData.RtcmSystem s)
    {
        CoordinateData.RtcmGrid g = s.gridParam;
        CoordinateData.HeightFit f = s.heightFit;
        CoordinateData.Balancing b = s.verBalancing;
        boolean[] flags = { s.useProjectRtcm, s.useGridRtcm, s.useTargetEllipsoidRtcm, s.useSrcEllipsoidRtcm, s.useServenRtcm, s.projectVaild,
                s.gridVaild, s.targetEllipsoidVaild, s.srcEllipsoidVaild, s.servenVaild };
        StringBuilder fl = new StringBuilder();
        for (boolean flag : flags)
            fl.append(flag ? 1 : 0).append(',');
        return s.mode + ";" + datum(s.datumParam) + ";" + ellipsoid(s.srcEllipsoidParam) + ";" + ellipsoid(s.targetEllipsoidParam) + ";"
                + projection(s.projectParam) + ";" + num(g.latitudeOffset) + "," + num(g.longitudeOffset) + "," + num(g.heightOffset) + ";"
                + num(f.a0) + "," + num(f.a1) + "," + num(f.a2) + "," + num(f.a3) + "," + num(f.a4) + "," + num(f.a5) + "," + num(f.originNorth)
                + "," + num(f.originEast) + ";" + num(b.dh) + "," + num(b.northSlope) + "," + num(b.eastSlope) + "," + num(b.originNorth) + ","
                + num(b.originEast) + ";" + fl + ";" + s.strGridFile + ";" + s.strGeoidFile;
    }

    static boolean rtcm(CoordinateData.RtcmSystem s, String text)
    {
        if (text == null)
            return false;
        String[] g = text.split(";", -1);
        if (g.length < 11)
            return false;
        try
        {
            CoordinateData.RtcmSystem t = new CoordinateData.RtcmSystem();
            t.mode = Integer.parseInt(g[0].trim());
            VerticalTransformType.fromValue(t.mode);
            if (!datum(t.datumParam, g[1]) || !ellipsoid(t.srcEllipsoidParam, g[2]) || !ellipsoid(t.targetEllipsoidParam, g[3])
                    || !projection(t.projectParam, g[4]))
                return false;
            Reader r = new Reader(g[5]);
            t.gridParam.latitudeOffset = r.number();
            t.gridParam.longitudeOffset = r.number();
            t.gridParam.heightOffset = r.number();
            r = new Reader(g[6]);
            t.heightFit.a0 = r.number();
            t.heightFit.a1 = r.number();
            t.heightFit.a2 = r.number();
            t.heightFit.a3 = r.number();
            t.heightFit.a4 = r.number();
            t.heightFit.a5 = r.number();
            t.heightFit.originNorth = r.number();
            t.heightFit.originEast = r.number();
            r = new Reader(g[7]);
            t.verBalancing.dh = r.number();
            t.verBalancing.northSlope = r.number();
            t.verBalancing.eastSlope = r.number();
            t.verBalancing.originNorth = r.number();
            t.verBalancing.originEast = r.number();
            r = new Reader(g[8]);
            t.useProjectRtcm = r.integer() != 0;
            t.useGridRtcm = r.integer() != 0;
            t.useTargetEllipsoidRtcm = r.integer() != 0;
            t.useSrcEllipsoidRtcm = r.integer() != 0;
            t.useServenRtcm = r.integer() != 0;
            t.projectVaild = r.integer() != 0;
            t.gridVaild = r.integer() != 0;
            t.targetEllipsoidVaild = r.integer() != 0;
            t.srcEllipsoidVaild = r.integer() != 0;
            t.servenVaild = r.integer() != 0;
            t.strGridFile = g[9];
            t.strGeoidFile = g[10];
            s.copyFrom(t);
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    static String controlPoint(CoordinateData.ControlPoint c)
    {
        return c.name + "," + num(c.globalLatitude) + "," + num(c.globalLongitude) + "," + num(c.globalHeight) + "," + num(c.localNorth) + ","
                + num(c.localEast) + "," + num(c.localHeight) + "," + (c.horizontalUsed ? 1 : 0) + "," + (c.verticalUsed ? 1 : 0) + ","
                + (c.planeGnss ? 1 : 0) + "," + num(c.horizontalResidual) + "," + num(c.verticalResidual) + "," + num(c.hrms) + "," + num(c.vrms);
    }

    static boolean controlPoint(CoordinateData.ControlPoint c, String text)
    {
        try
        {
            Reader r = new Reader(text);
            if (r.parts.length < 7)
                return false;
            CoordinateData.ControlPoint t = new CoordinateData.ControlPoint();
            t.name = r.text();
            t.globalLatitude = r.number();
            t.globalLongitude = r.number();
            t.globalHeight = r.number();
            t.localNorth = r.number();
            t.localEast = r.number();
            t.localHeight = r.number();
            t.horizontalUsed = r.parts.length <= 7 || r.integer() != 0;
            t.verticalUsed = r.parts.length <= 8 || r.integer() != 0;
            t.planeGnss = r.integer() != 0;
            t.horizontalResidual = r.number();
            t.verticalResidual = r.number();
            t.hrms = r.number();
            t.vrms = r.number();
            c.copyFrom(t);
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }
}
