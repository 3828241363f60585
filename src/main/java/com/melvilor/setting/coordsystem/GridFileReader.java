package com.melvilor.setting.coordsystem;

import com.melvilor.project.ProjectManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the cell around a point from a grid file in the geoid folder and interpolates it
 * bilinearly. File layout, little-endian doubles: minX, maxX, minY, maxY, stepX, stepY, then the
 * nodes row by row from minY, each row from minX. A node of the 2D shift grids holds the east and
 * the north shift in metres; a node of the geoid grids (x longitude, y latitude in degrees) holds
 * the geoid height.
 */
class GridFileReader
{
    private double x;
    private double y;
    private String gridFileName;
    private int valueCount;
    private double[] values;

    GridFileReader(double easting, double northing, String gridFileName)
    {
        this(easting, northing, gridFileName, 2);
    }

    GridFileReader(double x, double y, String gridFileName, int valueCount)
    {
        this.x = x;
        this.y = y;
        this.gridFileName = gridFileName;
        this.valueCount = valueCount;
    }

    /**
     * Returns 0 when the point lies inside the grid, -1 when the file is missing or unreadable or
     * the point lies outside it.
     */
    public int read()
    {
        File file = new File(ProjectManager.getInstance().getGeoidPath(), this.gridFileName);
        if (this.gridFileName.isEmpty() || !file.isFile())
            return -1;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
        {
            double minX = readDouble(raf);
            double maxX = readDouble(raf);
            double minY = readDouble(raf);
            double maxY = readDouble(raf);
            double stepX = readDouble(raf);
            double stepY = readDouble(raf);
            if (stepX <= 0 || stepY <= 0 || this.x < minX || this.x > maxX || this.y < minY || this.y > maxY)
                return -1;
            int cols = (int) Math.round((maxX - minX) / stepX) + 1;
            int rows = (int) Math.round((maxY - minY) / stepY) + 1;
            int col = Math.min((int) ((this.x - minX) / stepX), Math.max(cols - 2, 0));
            int row = Math.min((int) ((this.y - minY) / stepY), Math.max(rows - 2, 0));
            double fx = (this.x - minX) / stepX - col;
            double fy = (this.y - minY) / stepY - row;
            double[] v00 = readNode(raf, row, col, cols);
            double[] v01 = readNode(raf, row, col + 1, cols);
            double[] v10 = readNode(raf, row + 1, col, cols);
            double[] v11 = readNode(raf, row + 1, col + 1, cols);
            this.values = new double[this.valueCount];
            for (int i = 0; i < this.valueCount; i++)
                this.values[i] = (1 - fy) * ((1 - fx) * v00[i] + fx * v01[i]) + fy * ((1 - fx) * v10[i] + fx * v11[i]);
            return 0;
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    private double[] readNode(RandomAccessFile raf, int row, int col, int cols) throws IOException
    {
        raf.seek(48L + 8L * this.valueCount * ((long) row * cols + col));
        double[] node = new double[this.valueCount];
        for (int i = 0; i < this.valueCount; i++)
            node[i] = readDouble(raf);
        return node;
    }

    private static double readDouble(RandomAccessFile raf) throws IOException
    {
        return Double.longBitsToDouble(Long.reverseBytes(raf.readLong()));
    }

    /** Interpolated node value number index, valid after read returned 0. */
    double getValue(int index) { return this.values[index]; }

    public double getMapEasting() { return this.values[0]; }

    public double getMapNorthing() { return this.values[1]; }
}
