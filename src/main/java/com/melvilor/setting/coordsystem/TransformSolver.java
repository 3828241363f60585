/*
 * Turns latitude, longitude and height into grid easting, northing and an elevation offset, using
 * OffsetCalculator for the height part and ZoneProjector for the projection in the given zone.
 */
package com.melvilor.setting.coordsystem;

class TransformSolver {
	private double	easting;
	private double	northing;
	private double	heightOffset;

    public int transform(double latitude, double longitude, double height, int zone)
    {


        // 得到Elevation Offset
        OffsetCalculator ceElevationOffsetCalculator = new OffsetCalculator();
        // Failure of the offset step returns -1 before any projection, leaving the previous
        // easting and northing in place.
        if (0 == ceElevationOffsetCalculator.computeOffset(latitude, longitude, height))
        {
        	heightOffset = ceElevationOffsetCalculator.getOffset();
        }
        else
        {
            return -1;
        }


        // 投影计算
        ZoneProjector poZoneCalculator = new ZoneProjector();

        // If projection fails, heightOffset has already been updated even though -1 is returned.
        if(0 == poZoneCalculator.compute(latitude, longitude, zone))
        {
        	easting = poZoneCalculator.getEasting();
        	northing = poZoneCalculator.getNorthing();
        }
        else
        {
        	return -1;
        }

        return 0;
    }

    public double getEasting()
    {
        return easting;
    }

    public double getNorthing()
    {
        return northing;
    }

    public double getHeightOffset()
    {
        return heightOffset;
    }
}
