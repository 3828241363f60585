package com.melvilor.survey.railway;

import com.melvilor.lineroadlib.CStakeRoadManage;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import app.cad.entity.PointEntity;

/**
 * An object crossing the line at a skew (a culvert, a bridge): two edge points on its axis and a
 * point giving its width. Mileage, angle, width and length follow from the points and the line.
 */
public class SkewObject {
  public String description = "";
  public double mileage = 0.0;
  public boolean afterMileage = false;
  /** Angle from the line direction to the object axis, degrees. */
  public double angle = 90.0;
  /** Offset of the width point from the axis, positive to the right of edge 1 to edge 2. */
  public double width = 0.0;
  /** Length of the axis from edge 1 to edge 2. */
  public double distance = 0.0;
  private PointEntity edgePoint1 = new PointEntity();
  private PointEntity edgePoint2 = new PointEntity();
  private PointEntity widthPoint = new PointEntity();

  public PointEntity getEdgePoint1() {
    return edgePoint1;
  }

  public PointEntity getEdgePoint2() {
    return edgePoint2;
  }

  public PointEntity getWidthPoint() {
    return widthPoint;
  }

  /**
   * Fills mileage, angle, width and length from the points and the line (x north, y east).
   */
  public boolean calculate(CStakeRoadManage line) {
    double dx = edgePoint2.x - edgePoint1.x, dy = edgePoint2.y - edgePoint1.y;
    distance = Math.hypot(dx, dy);
    if (distance < 1e-6) {
      return false;
    }
    width = (-(widthPoint.x - edgePoint1.x) * dy + (widthPoint.y - edgePoint1.y) * dx) / distance;
    tagStakeResult result = new tagStakeResult();
    line.stakeCalculate((edgePoint1.x + edgePoint2.x) / 2.0, (edgePoint1.y + edgePoint2.y) / 2.0, 0.0, result);
    mileage = result.getMileage();
    afterMileage = result.isAfterMileage();
    double axis = Math.toDegrees(Math.atan2(dy, dx));
    angle = ((axis - result.getLineAzimuth()) % 360.0 + 360.0) % 360.0;
    return true;
  }

  public void parse(String text) {
    int cut = text.length();
    for (int i = 0; i < 14 && cut >= 0; i++) {
      cut = text.lastIndexOf(',', cut - 1);
    }
    StringSplitter splitter = new StringSplitter();
    splitter.split(cut > 0 ? text.substring(cut) : text, ",");
    description = cut > 0 ? text.substring(0, cut) : splitter.getString(0);
    mileage = splitter.getDouble(1);
    afterMileage = splitter.getInt(2) == 1;
    angle = splitter.getDouble(3);
    width = splitter.getDouble(4);
    distance = splitter.getDouble(5);
    PointEntity[] points = {edgePoint1, edgePoint2, widthPoint};
    for (int i = 0; i < 3; i++) {
      points[i].name = splitter.getString(6 + 3 * i);
      points[i].x = splitter.getDouble(7 + 3 * i);
      points[i].y = splitter.getDouble(8 + 3 * i);
    }
  }

  @Override
  public String toString() {
    return TextUtil.format2("%s,%.4f,%d,%.8f,%.4f,%.4f,%s,%.4f,%.4f,%s,%.4f,%.4f,%s,%.4f,%.4f", description, mileage, afterMileage ? 1 : 0, angle, width, distance,
        edgePoint1.name, edgePoint1.x, edgePoint1.y, edgePoint2.name, edgePoint2.x, edgePoint2.y, widthPoint.name, widthPoint.x, widthPoint.y);
  }
}
