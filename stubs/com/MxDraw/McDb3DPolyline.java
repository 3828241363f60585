// Stand-in for the MxDraw CAD engine's 3-D polyline handle.
package com.MxDraw;

public class McDb3DPolyline extends McDbCurve {

  public McDb3DPolyline(long id) {
    super(id);
  }

  public int numVerts() {
    return ent().pts.size();
  }

  public McGePoint3d getVertexAt(int i) {
    return ent().pt(i);
  }

  public void setVertexAt(int i, McGePoint3d p) {
    ent().setPt(i, p);
  }

  public boolean isClosed() {
    return ent().closed;
  }

  public void makeClosed() {
    ent().closed = true;
  }

  public void makeOpen() {
    ent().closed = false;
  }
}
