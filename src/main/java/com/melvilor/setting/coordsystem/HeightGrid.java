package com.melvilor.setting.coordsystem;

/**
 * Turns a normal height back into an ellipsoidal height with the geoid grid of the current
 * TransDatRo version (the reverse of OffsetCalculator).
 */
class HeightGrid
{
    private double height;

    public int convert(double latitude, double longitude, double heightOffset)
    {
        GeoidHeightQuery geoidQuery = new GeoidHeightQuery(latitude, longitude, ProjectionConstants.getGridFileName());
        if (0 == geoidQuery.calculate())
        {
            this.height = heightOffset + geoidQuery.getGeoidHeight();
            return 0;
        }
        return -1;
    }

    public double getHeight() { return this.height; }
}
