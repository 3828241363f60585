// Stand-in for the Baidu map SDK's coordinate converter: the stand-in map is drawn in the given
// coordinates, so the conversion keeps them.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
  public enum CoordType { GPS, COMMON }

  private LatLng coord;

  public CoordinateConverter from(CoordType type) {
    return this;
  }

  public CoordinateConverter coord(LatLng latLng) {
    coord = latLng;
    return this;
  }

  public LatLng convert() {
    return coord;
  }
}
