// Stand-in for the GoodSurvey tilt-laser SDK's computations, which the SDK gives only once activated;
// the stand-in never is, so they refuse.
package com.goodsurvey.tiltlaserlibrary;

import com.goodsurvey.tiltlaserlibrary.coordinate.CoordinatePoint;

public class LaserFunction {

  private LaserFunction() {
  }

  public static CoordinatePoint calcPhasePoint(double b, double l, double h, double roll, double pitch,
      double azimuth, double poleHeight) {
    throw new IllegalStateException("tilt-laser SDK not activated");
  }

  public static CoordinatePoint calculateLaserPoint(double b, double l, double h, double distance, double roll,
      double pitch, double azimuth, double a, double bCoef, double c, double d, double e, double f) {
    throw new IllegalStateException("tilt-laser SDK not activated");
  }
}
