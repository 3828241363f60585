// Stand-in for the Yandex MapKit geographic point.
package com.yandex.mapkit.geometry;

public class Point {
  private final double latitude;
  private final double longitude;

  public Point(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
