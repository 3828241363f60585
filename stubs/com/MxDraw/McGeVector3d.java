// Stand-in for the MxDraw CAD engine's 3-D vector.
package com.MxDraw;

public class McGeVector3d {
  public double x;
  public double y;
  public double z;

  public McGeVector3d() {
  }

  public McGeVector3d(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
