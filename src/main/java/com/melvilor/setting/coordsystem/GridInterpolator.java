package com.melvilor.setting.coordsystem;

/**
 * Four-parameter plane (2D Helmert) transform: translation east/north in metres, scale in ppm and
 * rotation in arc seconds, counter-clockwise from east. The inverse parameter sets in
 * ProjectionConstants undo the forward ones with this form.
 */
class GridInterpolator
{
    private double translationEast;
    private double translationNorth;
    private double scalePpm;
    private double rotationSeconds;

    private double x;
    private double y;

    GridInterpolator(double translationEast, double translationNorth, double scalePpm, double rotationSeconds)
    {
        this.translationEast = translationEast;
        this.translationNorth = translationNorth;
        this.scalePpm = scalePpm;
        this.rotationSeconds = rotationSeconds;
    }

    public void transform(double easting, double northing)
    {
        double scale = 1.0 + this.scalePpm * 1.0E-6;
        double rotation = this.rotationSeconds / 3600.0 * 3.141592653589793 / 180.0;
        this.x = this.translationEast + scale * (Math.cos(rotation) * easting - Math.sin(rotation) * northing);
        this.y = this.translationNorth + scale * (Math.sin(rotation) * easting + Math.cos(rotation) * northing);
    }

    public double getX() { return this.x; }

    public double getY() { return this.y; }
}
