// Stand-in for the Naver map SDK's geographic bounds.
package com.naver.maps.geometry;

public class LatLngBounds {
  private final LatLng southWest;
  private final LatLng northEast;

  public LatLngBounds(LatLng southWest, LatLng northEast) {
    this.southWest = southWest;
    this.northEast = northEast;
  }

  public LatLng getSouthWest() {
    return southWest;
  }

  public LatLng getNorthEast() {
    return northEast;
  }

  public LatLng getSouthEast() {
    return new LatLng(southWest.latitude, northEast.longitude);
  }
}
