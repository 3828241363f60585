package com.melvilor.setting.coordsystem;

/**
 * Projects latitude and longitude in degrees to the grid of zone 70 or 30: stereographic projection,
 * the zone's plane transform, then the shift interpolated from the zone's grid file (the reverse of
 * GridShiftConverter). Returns -1 for another zone or when the grid read fails.
 */
class ZoneProjector
{
    private double easting;
    private double northing;

    public int compute(double latitude, double longitude, int zone)
    {
        GaussKrugerForward forward = new GaussKrugerForward(ProjectionConstants.semiMajorAxis, ProjectionConstants.inverseFlattening);
        forward.projectForward(latitude * 3.141592653589793 / 180.0, longitude * 3.141592653589793 / 180.0);

        GridInterpolator gridInterpolator;
        String gridFileName;
        if (zone == 70)
        {
            gridInterpolator = new GridInterpolator(ProjectionConstants.transformParam1, ProjectionConstants.transformParam2,
                    ProjectionConstants.transformParam3, ProjectionConstants.transformParam4);
            gridFileName = ProjectionConstants.gridFileKrasovschi;
        }
        else if (zone == 30)
        {
            gridInterpolator = new GridInterpolator(ProjectionConstants.transformConst1, ProjectionConstants.transformConst2,
                    ProjectionConstants.transformConst3, ProjectionConstants.transformConst4);
            gridFileName = ProjectionConstants.gridFileStereo30;
        }
        else
        {
            return -1;
        }
        gridInterpolator.transform(forward.getEasting(), forward.getNorthing());

        GridFileReader gridFileReader = new GridFileReader(gridInterpolator.getX(), gridInterpolator.getY(), gridFileName);
        if (gridFileReader.read() != 0)
            return -1;
        this.easting = gridInterpolator.getX() + gridFileReader.getMapEasting();
        this.northing = gridInterpolator.getY() + gridFileReader.getMapNorthing();
        return 0;
    }

    public double getEasting() { return this.easting; }

    public double getNorthing() { return this.northing; }
}
