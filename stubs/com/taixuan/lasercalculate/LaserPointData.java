// Replacement for the Taixuan laser library's measured laser point: position (degrees, metres), laser
// distance and attitude (radians).
package com.taixuan.lasercalculate;

public class LaserPointData {
  private double lat;
  private double lon;
  private double alt;
  private double laserDis;
  private double pitch;
  private double row;
  private double yaw;

  public double getLat() {
    return lat;
  }

  public double getLon() {
    return lon;
  }

  public double getAlt() {
    return alt;
  }

  public double getLaserDis() {
    return laserDis;
  }

  public double getPitch() {
    return pitch;
  }

  public double getRow() {
    return row;
  }

  public double getYaw() {
    return yaw;
  }
}
