// Stand-in for the MxDraw CAD engine's circle handle.
package com.MxDraw;

public class McDbCircle extends McDbCurve {

  public McDbCircle(long id) {
    super(id);
  }

  public McGePoint3d getCenter() {
    return ent().pt(0);
  }

  public void setCenter(McGePoint3d p) {
    ent().setPt(0, p);
  }

  public double getRadius() {
    return ent().radius;
  }
}
