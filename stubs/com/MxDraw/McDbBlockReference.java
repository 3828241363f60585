// Stand-in for the MxDraw CAD engine's block reference handle.
package com.MxDraw;

public class McDbBlockReference extends McDbEntity {

  public McDbBlockReference(long id) {
    super(id);
  }

  public long blockTableRecord() {
    return ent().block;
  }

  public McGePoint3d position() {
    return ent().pt(0);
  }

  public void setPosition(McGePoint3d p) {
    ent().setPt(0, p);
  }

  public double rotation() {
    return ent().rotation;
  }

  public void setRotation(double r) {
    ent().rotation = r;
  }

  public double[] scaleFactors() {
    return ent().scale.clone();
  }

  public void setScaleFactors(double x, double y, double z) {
    ent().scale = new double[] {x, y, z};
  }

  public long layer() {
    return MxStore.layerId(ent().layer);
  }
}
