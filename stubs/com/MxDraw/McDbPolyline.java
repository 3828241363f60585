// Stand-in for the MxDraw CAD engine's 2-D polyline handle.
package com.MxDraw;

public class McDbPolyline extends McDbCurve {

  public McDbPolyline(long id) {
    super(id);
  }

  public int numVerts() {
    return ent().pts.size();
  }

  public McGePoint3d getPointAt(int i) {
    return ent().pt(i);
  }

  public void setPointAt(int i, McGePoint3d p) {
    ent().setPt(i, p);
  }

  public double getBulgeAt(int i) {
    MxStore.Ent e = ent();
    return i >= 0 && i < e.bulges.size() ? e.bulges.get(i) : 0;
  }

  public void setBulgeAt(int i, double bulge) {
    MxStore.Ent e = ent();
    while (e.bulges.size() <= i) {
      e.bulges.add(0.0);
    }
    e.bulges.set(i, bulge);
  }

  public boolean isClosed() {
    return ent().closed;
  }

  public void setClosed(boolean closed) {
    ent().closed = closed;
  }

  public double getConstantWidth() {
    return ent().constantWidth;
  }

  public void setConstantWidth(double width) {
    ent().constantWidth = width;
  }
}
