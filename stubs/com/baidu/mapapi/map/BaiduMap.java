// Stand-in for the Baidu map SDK's map: keeps the camera and hands back a linear projection.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
  private MapStatus status = new MapStatus.Builder().build();
  private final GLMapView glMapView = new GLMapView();

  public interface OnMapStatusChangeListener {
    void onMapStatusChangeStart(MapStatus status);

    void onMapStatusChangeStart(MapStatus status, int reason);

    void onMapStatusChange(MapStatus status);

    void onMapStatusChangeFinish(MapStatus status);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng latLng);

    void onMapPoiClick(MapPoi poi);
  }

  public MapStatus getMapStatus() {
    return status;
  }

  public void setMapStatus(MapStatusUpdate update) {
    status = new MapStatus(update.status.target, Math.min(update.status.zoom, getMaxZoomLevel()), glMapView.getMapRotation());
  }

  public float getMaxZoomLevel() {
    return 21;
  }

  public Projection getProjection() {
    return new Projection(status);
  }

  public GLMapView getGLMapView() {
    return glMapView;
  }
}
