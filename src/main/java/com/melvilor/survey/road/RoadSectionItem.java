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
  /** Widening of the right side at this entry. */
  public double width = 0.0;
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

  /**
   * Takes every field of another item.
   */
  public void copy(RoadSectionItem item) {
    name = item.name;
    code = item.code;
    mileage = item.mileage;
    reversed = item.reversed;
    leftOffset = item.leftOffset;
    crossAngle = item.crossAngle;
    width = item.width;
    x = item.x;
    y = item.y;
    height = item.height;
    azimuth = item.azimuth;
    type = item.type;
    enabled = item.enabled;
  }
}
