// Stand-in for the MxDraw CAD engine's arc handle (angles in radians).
package com.MxDraw;

public class McDbArc extends McDbCurve {

  public McDbArc(long id) {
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

  public double getStartAngle() {
    return ent().startAngle;
  }

  public void setStartAngle(double a) {
    ent().startAngle = a;
  }

  public double getEndAngle() {
    return ent().endAngle;
  }

  public void setEndAngle(double a) {
    ent().endAngle = a;
  }

  public void correctOCS() {
  }
}
