// Stand-in for the Yandex MapKit map: keeps the camera; the visible region follows a plain linear
// projection of the view size.
package com.yandex.mapkit.map;

import android.view.View;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;

public class Map {
  private final View view;
  private CameraPosition camera = new CameraPosition(new Point(0, 0), 12, 0, 0);

  public interface CameraCallback {
    void onMoveFinished(boolean completed);
  }

  public Map(View view) {
    this.view = view;
  }

  public void move(CameraPosition position, Animation animation, CameraCallback callback) {
    camera = new CameraPosition(position.target, Math.min(position.zoom, getMaxZoom()), position.azimuth, position.tilt);
    if (callback != null) {
      callback.onMoveFinished(true);
    }
  }

  public float getMaxZoom() {
    return 21;
  }

  public VisibleRegion getVisibleRegion() {
    double degPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
    int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    double lat = camera.target.getLatitude();
    double lon = camera.target.getLongitude();
    double dLat = h / 2.0 * degPerPixel;
    double dLon = w / 2.0 * degPerPixel;
    return new VisibleRegion(new Point(lat + dLat, lon - dLon), new Point(lat + dLat, lon + dLon), new Point(lat - dLat, lon - dLon));
  }
}
