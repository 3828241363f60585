// Stand-in for the MxDraw CAD engine's point entity handle.
package com.MxDraw;

public class McDbPoint extends McDbEntity {

  public McDbPoint(long id) {
    super(id);
  }

  public McGePoint3d position() {
    return ent().pt(0);
  }
}
