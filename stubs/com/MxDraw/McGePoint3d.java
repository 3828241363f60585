// Stand-in for the MxDraw CAD engine's 3-D point.
package com.MxDraw;

public class McGePoint3d {
  public double x;
  public double y;
  public double z;

  public McGePoint3d() {
  }

  public McGePoint3d(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
