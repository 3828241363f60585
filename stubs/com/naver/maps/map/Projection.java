// Stand-in for the Naver map SDK's projection: a plain linear screen/map mapping around the camera.
package com.naver.maps.map;

import android.content.res.Resources;
import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;

public class Projection {
  private final CameraPosition camera;

  Projection(CameraPosition camera) {
    this.camera = camera;
  }

  static double degPerPixel(double zoom) {
    return 360.0 / (256 * Math.pow(2, zoom));
  }

  public LatLng fromScreenLocation(PointF p) {
    double d = degPerPixel(camera.zoom);
    int w = Resources.getSystem().getDisplayMetrics().widthPixels;
    int h = Resources.getSystem().getDisplayMetrics().heightPixels;
    return new LatLng(camera.target.latitude - (p.y - h / 2.0) * d, camera.target.longitude + (p.x - w / 2.0) * d);
  }
}
