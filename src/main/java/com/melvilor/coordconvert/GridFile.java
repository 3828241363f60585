package com.melvilor.coordconvert;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A regular latitude/longitude grid read from a geoid or horizontal grid file, with bilinear
 * interpolation. Geoid grids (.gtx, .ggf in the same layout, Surfer .grd) give one value per node,
 * the undulation in metres; NTv2 (.gsb) gives latitude and longitude shifts in arc seconds.
 */
final class GridFile
{
    static final float NULL_VALUE = -88.8888f;

    double south;
    double west;
    double latStep;
    double lonStep;
    int rows;
    int cols;
    /** values[band][row * cols + col], rows from south, columns from west */
    float[][] values;

    boolean isGeoid()
    {
        return values.length == 1;
    }

    static GridFile load(String path)
    {
        try
        {
            String lower = path.toLowerCase();
            if (lower.endsWith(".gsb"))
                return readNtv2(path);
            if (lower.endsWith(".grd"))
                return readSurfer(path);
            return readGtx(path);
        }
        catch (IOException | RuntimeException ex)
        {
            return null;
        }
    }

    private static GridFile readGtx(String path) throws IOException
    {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
        GridFile g = new GridFile();
        g.south = buf.getDouble();
        g.west = buf.getDouble();
        g.latStep = buf.getDouble();
        g.lonStep = buf.getDouble();
        g.rows = buf.getInt();
        g.cols = buf.getInt();
        if (g.rows <= 0 || g.cols <= 0 || g.latStep <= 0 || g.lonStep <= 0 || bytes.length < 40 + 4L * g.rows * g.cols)
            return null;
        if (g.west > 180)
            g.west -= 360;
        g.values = new float[1][g.rows * g.cols];
        for (int i = 0; i < g.rows * g.cols; i++)
            g.values[0][i] = buf.getFloat();
        return g;
    }

    private static GridFile readSurfer(String path) throws IOException
    {
        String[] tok = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII).trim().split("\\s+");
        if (!tok[0].equals("DSAA"))
            return null;
        GridFile g = new GridFile();
        g.cols = Integer.parseInt(tok[1]);
        g.rows = Integer.parseInt(tok[2]);
        g.west = Double.parseDouble(tok[3]);
        double east = Double.parseDouble(tok[4]);
        g.south = Double.parseDouble(tok[5]);
        double north = Double.parseDouble(tok[6]);
        g.lonStep = (east - g.west) / (g.cols - 1);
        g.latStep = (north - g.south) / (g.rows - 1);
        g.values = new float[1][g.rows * g.cols];
        for (int i = 0; i < g.rows * g.cols; i++)
        {
            float v = Float.parseFloat(tok[9 + i]);
            // Surfer marks empty nodes with 1.70141e38
            g.values[0][i] = v > 1e38f ? NULL_VALUE : v;
        }
        return g;
    }

    private static GridFile readNtv2(String path) throws IOException
    {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.getInt(8) != 11)
            buf.order(ByteOrder.BIG_ENDIAN);
        int sub = 11 * 16;
        double sLat = buf.getDouble(sub + 4 * 16 + 8);
        double nLat = buf.getDouble(sub + 5 * 16 + 8);
        double eLong = buf.getDouble(sub + 6 * 16 + 8);
        double wLong = buf.getDouble(sub + 7 * 16 + 8);
        double latInc = buf.getDouble(sub + 8 * 16 + 8);
        double lonInc = buf.getDouble(sub + 9 * 16 + 8);
        GridFile g = new GridFile();
        g.rows = (int) Math.round((nLat - sLat) / latInc) + 1;
        g.cols = (int) Math.round((wLong - eLong) / lonInc) + 1;
        g.south = sLat / 3600.0;
        g.west = -wLong / 3600.0;
        g.latStep = latInc / 3600.0;
        g.lonStep = lonInc / 3600.0;
        g.values = new float[2][g.rows * g.cols];
        int pos = sub + 11 * 16;
        for (int r = 0; r < g.rows; r++)
            for (int c = 0; c < g.cols; c++)
            {
                // file columns run from the east edge westwards; stored here from the west
                int i = r * g.cols + (g.cols - 1 - c);
                g.values[0][i] = buf.getFloat(pos);
                g.values[1][i] = -buf.getFloat(pos + 4);
                pos += 16;
            }
        return g;
    }

    /** Writes the grid in the .gtx layout, which is also the app's own .ggf store. */
    boolean save(String path)
    {
        if (!isGeoid())
            return false;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path)))
        {
            out.writeDouble(south);
            out.writeDouble(west);
            out.writeDouble(latStep);
            out.writeDouble(lonStep);
            out.writeInt(rows);
            out.writeInt(cols);
            for (float v : values[0])
                out.writeFloat(v);
            return true;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /** Interpolated values at a position; null outside the grid or next to an empty node. */
    double[] shift(double lat, double lon)
    {
        double x = (lon - west) / lonStep;
        if (x < 0)
            x = (lon + 360 - west) / lonStep;
        double y = (lat - south) / latStep;
        if (x < 0 || y < 0 || x > cols - 1 || y > rows - 1)
            return null;
        int c = Math.min((int) x, cols - 2 < 0 ? 0 : cols - 2);
        int r = Math.min((int) y, rows - 2 < 0 ? 0 : rows - 2);
        double fx = x - c, fy = y - r;
        double[] out = new double[values.length];
        for (int b = 0; b < values.length; b++)
        {
            float[] v = values[b];
            int c1 = Math.min(c + 1, cols - 1), r1 = Math.min(r + 1, rows - 1);
            float v00 = v[r * cols + c], v01 = v[r * cols + c1], v10 = v[r1 * cols + c], v11 = v[r1 * cols + c1];
            if (v00 == NULL_VALUE || v01 == NULL_VALUE || v10 == NULL_VALUE || v11 == NULL_VALUE)
                return null;
            out[b] = (1 - fy) * ((1 - fx) * v00 + fx * v01) + fy * ((1 - fx) * v10 + fx * v11);
        }
        return out;
    }
}
