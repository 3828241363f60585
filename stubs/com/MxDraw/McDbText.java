// Stand-in for the MxDraw CAD engine's single-line text handle.
package com.MxDraw;

public class McDbText extends McDbEntity {

  public McDbText(long id) {
    super(id);
  }

  public McGePoint3d position() {
    return ent().pt(0);
  }

  public void setPosition(McGePoint3d p) {
    ent().setPt(0, p);
  }

  public double height() {
    return ent().height;
  }

  public void setHeight(double h) {
    ent().height = h;
  }

  public double rotation() {
    return ent().rotation;
  }

  public void setRotation(double r) {
    ent().rotation = r;
  }

  public double widthFactor() {
    return ent().widthFactor;
  }

  public void setWidthFactor(double f) {
    ent().widthFactor = f;
  }

  public int horizontalMode() {
    return ent().horizontalMode;
  }

  public void setHorizontalMode(int mode) {
    ent().horizontalMode = mode;
  }

  public int verticalMode() {
    return ent().verticalMode;
  }

  public void setVerticalMode(int mode) {
    ent().verticalMode = mode;
  }

  public String textString() {
    return ent().text;
  }

  public void setColor(int r, int g, int b) {
    MxStore.Ent e = ent();
    e.rgb = new int[] {r, g, b};
    e.colorIndex = 0;
  }
}
