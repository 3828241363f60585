// Stand-in for the Yandex MapKit visible region.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class VisibleRegion {
  private final Point topLeft;
  private final Point topRight;
  private final Point bottomLeft;

  VisibleRegion(Point topLeft, Point topRight, Point bottomLeft) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomLeft = bottomLeft;
  }

  public Point getTopLeft() {
    return topLeft;
  }

  public Point getTopRight() {
    return topRight;
  }

  public Point getBottomLeft() {
    return bottomLeft;
  }
}
