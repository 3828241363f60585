// Replacement for the laser angle-correction library: the direction of a laser fixed to the receiver
// body, from the body attitude (azimuth, roll, pitch; radians) and the laser's mounting pitch and roll.
// The body is turned azimuth, then pitch, then roll (north-east-down axes), as the pole axis is in
// TiltLaserRecord; with no mounting angles the laser lies along that axis.
package com.example.anglecorrection;

public class Method {

  private Method() {
  }

  /** The laser direction in north, east, down components. */
  private static double[] direction(double azimuth, double roll, double pitch, double mountPitch, double mountRoll) {
    double bx = Math.sin(mountPitch) * Math.cos(mountRoll);
    double by = -Math.sin(mountRoll);
    double bz = Math.cos(mountPitch) * Math.cos(mountRoll);
    double ca = Math.cos(azimuth);
    double sa = Math.sin(azimuth);
    double cp = Math.cos(pitch);
    double sp = Math.sin(pitch);
    double cr = Math.cos(roll);
    double sr = Math.sin(roll);
    double n = ca * cp * bx + (ca * sp * sr - sa * cr) * by + (ca * sp * cr + sa * sr) * bz;
    double e = sa * cp * bx + (sa * sp * sr + ca * cr) * by + (sa * sp * cr - ca * sr) * bz;
    double d = -sp * bx + cp * sr * by + cp * cr * bz;
    return new double[] {n, e, d};
  }

  /** Azimuth of the laser from north, 0 to 2π. */
  public static double calcHorizontalAngle(double azimuth, double roll, double pitch, double mountPitch, double mountRoll) {
    double[] v = direction(azimuth, roll, pitch, mountPitch, mountRoll);
    double a = Math.atan2(v[1], v[0]);
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /** Elevation of the laser above the horizon (negative below it). */
  public static double calcVerticalAngle(double azimuth, double roll, double pitch, double mountPitch, double mountRoll) {
    double[] v = direction(azimuth, roll, pitch, mountPitch, mountRoll);
    return Math.atan2(-v[2], Math.hypot(v[0], v[1]));
  }
}
