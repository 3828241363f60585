// Stand-in for the Kakao (Daum) map SDK's map view: a plain view keeping centre, zoom level and
// rotation, with a linear screen/map projection; it tells its listener of changes.
package net.daum.mf.map.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private MapPoint center = MapPoint.mapPointWithGeoCoord(0, 0);
  private int zoomLevel = 2;
  private float rotation;
  private MapViewEventListener listener;

  public interface MapViewEventListener {
    void onMapViewInitialized(MapView view);

    void onMapViewCenterPointMoved(MapView view, MapPoint point);

    void onMapViewZoomLevelChanged(MapView view, int level);

    void onMapViewSingleTapped(MapView view, MapPoint point);

    void onMapViewDoubleTapped(MapView view, MapPoint point);

    void onMapViewLongPressed(MapView view, MapPoint point);

    void onMapViewDragStarted(MapView view, MapPoint point);

    void onMapViewDragEnded(MapView view, MapPoint point);

    void onMapViewMoveFinished(MapView view, MapPoint point);
  }

  public MapView(Context context) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMapViewEventListener(MapViewEventListener l) {
    listener = l;
  }

  public void setMapCenterPoint(MapPoint point, boolean animated) {
    center = point;
    if (listener != null) {
      listener.onMapViewCenterPointMoved(this, point);
    }
  }

  public void setZoomLevel(int level, boolean animated) {
    zoomLevel = level;
    if (listener != null) {
      listener.onMapViewZoomLevelChanged(this, level);
    }
  }

  public void setMapCenterPointAndZoomLevel(MapPoint point, int level, boolean animated) {
    setMapCenterPoint(point, animated);
    setZoomLevel(level, animated);
  }

  public int getZoomLevel() {
    return zoomLevel;
  }

  public float getMapRotationAngle() {
    return rotation;
  }

  public void setMapRotationAngle(float angle, boolean animated) {
    rotation = angle;
  }

  /** Level 0 shows about 0.3 m a pixel at the equator; each level up doubles it. */
  public MapPointBounds getMapPointBounds() {
    double degPerPixel = 360.0 / (256 * Math.pow(2, 19 - zoomLevel));
    int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    MapPoint.GeoCoordinate c = center.getMapPointGeoCoord();
    return new MapPointBounds(
        MapPoint.mapPointWithGeoCoord(c.latitude - h / 2.0 * degPerPixel, c.longitude - w / 2.0 * degPerPixel),
        MapPoint.mapPointWithGeoCoord(c.latitude + h / 2.0 * degPerPixel, c.longitude + w / 2.0 * degPerPixel));
  }
}
