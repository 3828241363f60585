package com.melvilor.setting.coordsystem;

/**
 * Geoid height at a latitude and longitude in degrees, interpolated from a geoid grid file.
 */
class GeoidHeightQuery
{
    private GridFileReader gridFileReader;

    GeoidHeightQuery(double latitude, double longitude, String gridFileName)
    {
        this.gridFileReader = new GridFileReader(longitude, latitude, gridFileName, 1);
    }

    // Returns 0 when the grid holds the point, -1 otherwise
    public int calculate()
    {
        return this.gridFileReader.read();
    }

    public double getGeoidHeight()
    {
        return this.gridFileReader.getValue(0);
    }
}
