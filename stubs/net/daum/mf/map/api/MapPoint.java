// Stand-in for the Kakao (Daum) map SDK's map point.
package net.daum.mf.map.api;

public class MapPoint {
  private final GeoCoordinate geo;

  private MapPoint(double latitude, double longitude) {
    geo = new GeoCoordinate(latitude, longitude);
  }

  public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
    return new MapPoint(latitude, longitude);
  }

  public GeoCoordinate getMapPointGeoCoord() {
    return geo;
  }

  public static class GeoCoordinate {
    public double latitude;
    public double longitude;

    public GeoCoordinate(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
    }
  }
}
