// Stand-in for the GoodSurvey tilt-laser SDK's geodetic point (latitude and longitude in radians).
package com.goodsurvey.tiltlaserlibrary.coordinate;

public class CoordinatePoint {
  public double B;
  public double L;
  public double H;
}
