/*
 * Converts grid easting and northing to geodetic latitude, longitude and height in two stages:
 * GridShiftConverter yields latitude and longitude in degrees, then HeightGrid derives the height
 * from them and the given offset.
 */
package com.melvilor.setting.coordsystem;

class CoordResult
{
    // Latitude, longitude, height
    private double latitude;
    private double longitude;
    private double height;

    // Compute geodetic coordinates from grid coordinates
    public int convertToGeodetic(double easting, double northing, double heightOffset, int projectCode)
    {
        GridShiftConverter converter = new GridShiftConverter();
        if (converter.computeGeodetic(easting, northing, projectCode) == 0)
        {
            this.latitude = converter.getLatitude();
            this.longitude = converter.getLongitude();
            HeightGrid heightGrid = new HeightGrid();
            if (heightGrid.convert(this.latitude, this.longitude, heightOffset) == 0)
            {
                this.height = heightGrid.getHeight();
                return 0;
            }
        }
        return -1;
    }

    // Get height
    public double getHeight() { return this.height; }
    // Get longitude
    public double getLongitude() { return this.longitude; }
    // Get latitude
    public double getLatitude() { return this.latitude; }
}
