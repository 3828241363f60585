/*
 * Turns grid easting and northing into geodetic latitude and longitude in degrees. The project
 * code picks a grid file and a parameter set, GridFileReader supplies map coordinates at the
 * point, the remaining offsets pass through GridInterpolator, and GaussKrugerInverse projects that
 * output, whose radian results are stored as degrees.
 */
package com.melvilor.setting.coordsystem;

class GridShiftConverter
{
    // Latitude, longitude
    private double latitude;
    private double longitude;

    /**
     * Returns 0 on success, and -1 with the fields unchanged when the grid read fails. Only codes
     * 70 and 30 name a file; any other code passes an empty name to GridFileReader and, if that
     * read still succeeds, feeds zeros to the inverse projection.
     */
    public int computeGeodetic(double easting, double northing, int projectCode)
    {
        String gridFileName = "";
        if (projectCode == 70)
            gridFileName = ProjectionConstants.gridFileKrasovschi;
        if (projectCode == 30)
            gridFileName = ProjectionConstants.gridFileStereo30;
        GridFileReader gridFileReader = new GridFileReader(easting, northing, gridFileName);
        if (gridFileReader.read() == 0)
        {
            double mapEasting = gridFileReader.getMapEasting();
            double mapNorthing = gridFileReader.getMapNorthing();
            // Example: easting 500120.5 with mapEasting 500100.0 leaves offsetEasting 20.5 for the
            // interpolator.
            double offsetEasting = easting - mapEasting;
            double offsetNorthing = northing - mapNorthing;

            double shiftLatitude = 0.0;
            double shiftLongitude = 0.0;

            if (projectCode == 70)
            {
                GridInterpolator gridInterpolator = new GridInterpolator(ProjectionConstants.inverseParam1,
                        ProjectionConstants.inverseParam2,
                        ProjectionConstants.inverseParam3,
                        ProjectionConstants.inverseParam4);
                gridInterpolator.transform(offsetEasting, offsetNorthing);
                shiftLongitude = gridInterpolator.getX();
                shiftLatitude = gridInterpolator.getY();
            }

            if (projectCode == 30)
            {
                GridInterpolator gridInterpolator = new GridInterpolator(ProjectionConstants.transformConst5,
                        ProjectionConstants.transformConst6,
                        ProjectionConstants.transformConst7,
                        ProjectionConstants.transformConst8);
                gridInterpolator.transform(offsetEasting, offsetNorthing);
                shiftLongitude = gridInterpolator.getX();
                shiftLatitude = gridInterpolator.getY();
            }

            GaussKrugerInverse inverse = new GaussKrugerInverse(ProjectionConstants.semiMajorAxis, ProjectionConstants.inverseFlattening);
            inverse.projectInverse(shiftLatitude, shiftLongitude);
            this.latitude = inverse.getLatitude();
            this.longitude = inverse.getLongitude();
            // Converts both radian results to degrees with 180/pi before they are returned by the
            // getters.
            this.latitude = this.latitude * 180.0 / 3.141592653589793;
            this.longitude = this.longitude * 180.0 / 3.141592653589793;
            return 0;
        }
        return -1;
    }

    // Get longitude
    public double getLongitude() { return this.longitude; }
    // Get latitude
    public double getLatitude() { return this.latitude; }
}
