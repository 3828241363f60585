// Stand-in for the Baidu map SDK's projection: a plain linear screen/map mapping around the camera.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
  private final MapStatus status;

  Projection(MapStatus status) {
    this.status = status;
  }

  public LatLng fromScreenLocation(Point p) {
    double degPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
    int w = Resources.getSystem().getDisplayMetrics().widthPixels;
    int h = Resources.getSystem().getDisplayMetrics().heightPixels;
    return new LatLng(status.target.latitude - (p.y - h / 2.0) * degPerPixel,
        status.target.longitude + (p.x - w / 2.0) * degPerPixel);
  }
}
