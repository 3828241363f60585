// Stand-in for the MxDraw CAD engine's line handle.
package com.MxDraw;

public class McDbLine extends McDbCurve {

  public McDbLine(long id) {
    super(id);
  }

  public McGePoint3d getStartPoint() {
    return ent().pt(0);
  }

  public void setStartPoint(McGePoint3d p) {
    ent().setPt(0, p);
  }

  public McGePoint3d getEndPoint() {
    return ent().pt(1);
  }

  public void setEndPoint(McGePoint3d p) {
    ent().setPt(1, p);
  }
}
