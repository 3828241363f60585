package com.melvilor.cad.mxcad;

/**
 * A point collected from the drawing, to be saved as a survey point.
 */
public class PointRecord
{
	public String name = "";
	public double northing = 0;
	public double easting = 0;
	public double elevation = 0;
	public double antennaHeight = 0;
}
