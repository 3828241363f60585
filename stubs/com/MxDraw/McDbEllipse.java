// Stand-in for the MxDraw CAD engine's ellipse handle.
package com.MxDraw;

public class McDbEllipse extends McDbCurve {

  public McDbEllipse(long id) {
    super(id);
  }

  public McGePoint3d center() {
    return ent().pt(0);
  }

  public void setCenter(McGePoint3d p) {
    ent().setPt(0, p);
  }

  public McGeVector3d majorAxis() {
    McGeVector3d a = ent().axis;
    return new McGeVector3d(a.x, a.y, a.z);
  }

  public void setMajorAxis(McGeVector3d v) {
    ent().axis = new McGeVector3d(v.x, v.y, v.z);
  }

  public double radiusRatio() {
    return ent().ratio;
  }

  public double startAngle() {
    return ent().startAngle;
  }

  public double endAngle() {
    return ent().endAngle;
  }
}
