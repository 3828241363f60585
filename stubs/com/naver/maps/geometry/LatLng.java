// Stand-in for the Naver map SDK's geographic position.
package com.naver.maps.geometry;

public class LatLng {
  public final double latitude;
  public final double longitude;

  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
