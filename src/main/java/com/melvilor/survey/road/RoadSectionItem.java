package com.melvilor.survey.road;

import com.melvilor.lineroadlib.tagStakeNode;

/**
 * One entry of a road stake list (point, transect or cross-section list). x is north and y is
 * east; leftOffset is the offset from the centre line, negative to the left.
 */
public class RoadSectionItem {
  public String name = "";
  public String code = "";
  public double mileage = 0.0;
  public boolean reversed = false;
  public double leftOffset = 0.0;
  public double crossAngle = 90.0;
  public double x = 0.0;
  public double y = 0.0;
  public double height = 0.0;
  public double azimuth = 0.0;
  public int type = 0;
  public boolean enabled = true;

  /**
   * Takes name, code, mileage, side of a broken chain, offset, position, height and azimuth of a
   * computed stake node.
   */
  public void setNode(tagStakeNode node) {
    name = node.getName();
    code = node.getCode();
    mileage = node.getMileage();
    reversed = node.isAfterMileage();
    leftOffset = node.getOffset();
    x = node.getNorth();
    y = node.getEast();
    height = node.getHeight();
    azimuth = node.getAzimuth();
  }

  public RoadSectionItem copy() {
    RoadSectionItem item = new RoadSectionItem();
    item.name = name;
    item.code = code;
    item.mileage = mileage;
    item.reversed = reversed;
    item.leftOffset = leftOffset;
    item.crossAngle = crossAngle;
    item.x = x;
    item.y = y;
    item.height = height;
    item.azimuth = azimuth;
    item.type = type;
    item.enabled = enabled;
    return item;
  }
}
