package com.melvilor.tools;

/**
 * A point's coordinates (meters) and its north, east and height differences from another
 * determination of the same point.
 */
public class CoordinateDiff
{
	public String name = "";

	public double north = 0.0;
	public double east = 0.0;
	public double height = 0.0;

	public double deltaN = 0.0;
	public double deltaE = 0.0;
	public double deltaH = 0.0;
}
