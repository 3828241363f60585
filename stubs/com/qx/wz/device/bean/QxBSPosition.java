// Stand-in for the Qianxun (QXWZ) device SDK's base station position report.
package com.qx.wz.device.bean;

public class QxBSPosition {
  private long id;
  private double x;
  private double y;
  private double z;

  public long getId() {
    return id;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }
}
