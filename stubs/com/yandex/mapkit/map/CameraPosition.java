// Stand-in for the Yandex MapKit camera position.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class CameraPosition {
  final Point target;
  final float zoom;
  final float azimuth;
  final float tilt;

  public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
    this.target = target;
    this.zoom = zoom;
    this.azimuth = azimuth;
    this.tilt = tilt;
  }
}
