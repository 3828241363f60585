// Stand-in for the MxDraw CAD engine's multi-line text handle.
package com.MxDraw;

public class McDbMText extends McDbEntity {

  public McDbMText(long id) {
    super(id);
  }

  public McGePoint3d location() {
    return ent().pt(0);
  }

  public void setLocation(McGePoint3d p) {
    ent().setPt(0, p);
  }

  public String contents() {
    return ent().text;
  }

  public double textHeight() {
    return ent().height;
  }

  public void setTextHeight(double h) {
    ent().height = h;
  }

  public double width() {
    return ent().width;
  }

  public void setWidth(double w) {
    ent().width = w;
  }

  public double rotation() {
    return ent().rotation;
  }

  public void setRotation(double r) {
    ent().rotation = r;
  }

  public int attachment() {
    return ent().attachment;
  }

  public void setAttachment(int a) {
    ent().attachment = a;
  }
}
