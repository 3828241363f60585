// Stand-in for the Naver map SDK's map: keeps the camera; bounds and projection are plain linear ones
// of the screen size.
package com.naver.maps.map;

import android.content.res.Resources;
import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;

public class NaverMap {
  private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 12, 0, 0);

  public interface OnMapClickListener {
    void onMapClick(PointF point, LatLng coord);
  }

  public interface OnCameraChangeListener {
    void onCameraChange(int reason, boolean animated);
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void setCameraPosition(CameraPosition position) {
    camera = new CameraPosition(position.target, Math.max(getMinZoom(), Math.min(getMaxZoom(), position.zoom)),
        position.tilt, position.bearing);
  }

  public double getMaxZoom() {
    return 21;
  }

  public double getMinZoom() {
    return 0;
  }

  public Projection getProjection() {
    return new Projection(camera);
  }

  public LatLngBounds getContentBounds() {
    double d = Projection.degPerPixel(camera.zoom);
    double dLat = Resources.getSystem().getDisplayMetrics().heightPixels / 2.0 * d;
    double dLon = Resources.getSystem().getDisplayMetrics().widthPixels / 2.0 * d;
    LatLng c = camera.target;
    return new LatLngBounds(new LatLng(c.latitude - dLat, c.longitude - dLon), new LatLng(c.latitude + dLat, c.longitude + dLon));
  }
}
