// Stand-in for the Qianxun (QXWZ) device SDK's satellite of a satellites report.
package com.qx.wz.device.bean;

public class Satellite {
  private int prn;
  private double azimuth;
  private double elevationAngle;
  private int lock;
  private String system;

  public int getPrn() {
    return prn;
  }

  public double getAzimuth() {
    return azimuth;
  }

  public double getElevationAngle() {
    return elevationAngle;
  }

  public int getLock() {
    return lock;
  }

  public String getSystem() {
    return system;
  }
}
