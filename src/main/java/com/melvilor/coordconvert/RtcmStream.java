package com.melvilor.coordconvert;

/**
 * The native side of CRtcm31Convert: the conversion engine, and the coordinate system received in
 * RTCM 3.1 messages 1021-1027 from a correction stream (frames 0xD3, 10-bit length, CRC-24Q).
 */
final class RtcmStream
{
    final CoordinateEngine engine = new CoordinateEngine();

    final CoordinateData.RtcmSystem received = new CoordinateData.RtcmSystem();

    private byte[] buffer = new byte[0];

    void clear()
    {
        received.copyFrom(new CoordinateData.RtcmSystem());
        buffer = new byte[0];
    }

    /** Takes stream bytes; returns the number of the last coordinate message decoded, or 0. */
    int input(byte[] data, int length)
    {
        byte[] all = new byte[buffer.length + length];
        System.arraycopy(buffer, 0, all, 0, buffer.length);
        System.arraycopy(data, 0, all, buffer.length, length);
        int last = 0;
        int pos = 0;
        while (pos < all.length)
        {
            if ((all[pos] & 0xFF) != 0xD3)
            {
                pos++;
                continue;
            }
            if (pos + 3 > all.length)
                break;
            int len = ((all[pos + 1] & 0x03) << 8) | (all[pos + 2] & 0xFF);
            if (pos + 3 + len + 3 > all.length)
                break;
            int crc = ((all[pos + 3 + len] & 0xFF) << 16) | ((all[pos + 4 + len] & 0xFF) << 8) | (all[pos + 5 + len] & 0xFF);
            if (crc24q(all, pos, 3 + len) != crc)
            {
                pos++;
                continue;
            }
            int type = decode(all, pos + 3, len);
            if (type != 0)
                last = type;
            pos += 6 + len;
        }
        int keep = Math.min(all.length - pos, 1029);
        buffer = new byte[keep];
        System.arraycopy(all, all.length - keep, buffer, 0, keep);
        return last;
    }

    static int crc24q(byte[] data, int offset, int length)
    {
        int crc = 0;
        for (int i = 0; i < length; i++)
        {
            crc ^= (data[offset + i] & 0xFF) << 16;
            for (int b = 0; b < 8; b++)
            {
                crc <<= 1;
                if ((crc & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    private static final class Bits
    {
        final byte[] data;
        final int end;
        int bit;

        Bits(byte[] data, int offset, int length)
        {
            this.data = data;
            this.bit = offset * 8;
            this.end = (offset + length) * 8;
        }

        boolean has(int n)
        {
            return bit + n <= end;
        }

        long u(int n)
        {
            long v = 0;
            for (int i = 0; i < n; i++, bit++)
                v = (v << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
            return v;
        }

        long s(int n)
        {
            long v = u(n);
            return (v & (1L << (n - 1))) != 0 ? v - (1L << n) : v;
        }
    }

    private int decode(byte[] data, int offset, int length)
    {
        Bits r = new Bits(data, offset, length);
        if (!r.has(12))
            return 0;
        int type = (int) r.u(12);
        switch (type)
        {
        case 1021:
        case 1022:
            return helmert(r, type, length);
        case 1023:
            return grid(r, length);
        case 1025:
        case 1026:
        case 1027:
            return projection(r, type, length);
        default:
            return 0;
        }
    }

    /** 1021 Helmert / abridged Molodensky, 1022 Molodensky-Badekas. */
    private int helmert(Bits r, int type, int length)
    {
        for (int name = 0; name < 2; name++)
        {
            if (!r.has(5))
                return 0;
            int n = (int) r.u(5);
            if (!r.has(8 * n))
                return 0;
            r.bit += 8 * n;
        }
        if (!r.has(8 + 10 + 5 + 4 + 2 + 19 + 20 + 14 + 14 + 3 * 23 + 3 * 32 + 25 + (type == 1022 ? 3 * 35 : 0) + 24 + 25 + 24 + 25 + 6))
            return 0;
        r.u(8 + 10 + 5);
        int computation = (int) r.u(4);
        r.u(2 + 19 + 20 + 14 + 14);
        CoordinateData.Datum d = received.datumParam;
        d.dx = r.s(23) * 0.001;
        d.dy = r.s(23) * 0.001;
        d.dz = r.s(23) * 0.001;
        d.rx = r.s(32) * 2.0e-5 / 3600.0;
        d.ry = r.s(32) * 2.0e-5 / 3600.0;
        d.rz = r.s(32) * 2.0e-5 / 3600.0;
        d.scale = r.s(25) * 1.0e-5 * 1e-6;
        if (type == 1022)
        {
            d.x0 = r.s(35) * 0.001;
            d.y0 = r.s(35) * 0.001;
            d.z0 = r.s(35) * 0.001;
            d.type = DatumType.TYPE_DATUM_HELMERT_ORIGIN.getValue();
        }
        else
        {
            d.type = (computation == 2 ? DatumType.TYPE_DATUM_MOLODENSKY : DatumType.TYPE_DATUM_HELMERT).getValue();
        }
        ellipsoid(received.srcEllipsoidParam, r.u(24) * 0.001 + 6370000.0, r.u(25) * 0.001 + 6350000.0);
        ellipsoid(received.targetEllipsoidParam, r.u(24) * 0.001 + 6370000.0, r.u(25) * 0.001 + 6350000.0);
        received.servenVaild = true;
        received.srcEllipsoidVaild = true;
        received.targetEllipsoidVaild = true;
        return type;
    }

    private static void ellipsoid(CoordinateData.Ellipsoid e, double a, double b)
    {
        e.name = "RTCM";
        e.semiMajorAxis = a;
        e.inverseFlattening = (a == b) ? 0 : a / (a - b);
    }

    /** 1023 ellipsoidal residual grid: the mean shifts are kept as the grid parameter. */
    private int grid(Bits r, int length)
    {
        if (!r.has(8 + 1 + 1 + 21 + 22 + 12 + 12 + 8 + 8 + 15))
            return 0;
        r.u(8 + 1 + 1 + 21 + 22 + 12 + 12);
        received.gridParam.latitudeOffset = r.s(8) * 0.001;
        received.gridParam.longitudeOffset = r.s(8) * 0.001;
        received.gridParam.heightOffset = r.s(15) * 0.01;
        received.gridVaild = true;
        return 1023;
    }

    /** RTCM projection type codes to ProjectType; 0 when there is no counterpart. */
    private static ProjectType projectType(int code)
    {
        switch (code)
        {
        case 1:
            return ProjectType.PRJ_TRANSVERSE_MERCATOR;
        case 2:
            return ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH;
        case 3:
            return ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP;
        case 4:
            return ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP;
        case 6:
            return ProjectType.PRJ_CASSINI;
        case 7:
            return ProjectType.PRJ_OMERC;
        case 8:
        case 10:
            return ProjectType.PRJ_STEREA;
        case 9:
            return ProjectType.PRJ_STERE;
        default:
            return null;
        }
    }

    /** 1025 projections other than LCC2SP and OM, 1026 LCC2SP, 1027 oblique Mercator. */
    private int projection(Bits r, int type, int length)
    {
        if (!r.has(14))
            return 0;
        r.u(8);
        ProjectType projectType = projectType((int) r.u(6));
        if (projectType == null)
            return 0;
        CoordinateData.Projection p = new CoordinateData.Projection();
        p.projectType = projectType.getValue();
        if (type == 1025)
        {
            if (!r.has(34 + 35 + 30 + 36 + 35))
                return 0;
            p.originLatitude = r.s(34) * 1.1e-8;
            p.centralMeridian = r.s(35) * 1.1e-8;
            p.scale = (r.u(30) * 1.0e-5 + 993000.0) * 1e-6;
            p.falseEasting = r.u(36) * 0.001;
            p.falseNorthing = r.s(35) * 0.001;
        }
        else if (type == 1026)
        {
            if (!r.has(34 + 35 + 34 + 34 + 36 + 35))
                return 0;
            p.originLatitude = r.s(34) * 1.1e-8;
            p.centralMeridian = r.s(35) * 1.1e-8;
            p.standardParallel1 = r.s(34) * 1.1e-8;
            p.standardParallel2 = r.s(34) * 1.1e-8;
            p.scale = 1.0;
            p.falseEasting = r.u(36) * 0.001;
            p.falseNorthing = r.s(35) * 0.001;
        }
        else
        {
            if (!r.has(1 + 34 + 35 + 35 + 26 + 30 + 36 + 35))
                return 0;
            r.u(1);
            p.originLatitude = r.s(34) * 1.1e-8;
            p.centralMeridian = r.s(35) * 1.1e-8;
            p.azimuth = r.u(35) * 1.1e-8;
            p.gridAngle = p.azimuth + r.s(26) * 1.1e-8;
            p.scale = (r.u(30) * 1.0e-5 + 993000.0) * 1e-6;
            p.falseEasting = r.u(36) * 0.001;
            p.falseNorthing = r.s(35) * 0.001;
        }
        received.projectParam.copyFrom(p);
        received.projectVaild = true;
        return type;
    }
}
