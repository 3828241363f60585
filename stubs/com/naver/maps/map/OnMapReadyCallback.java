// Stand-in for the Naver map SDK's map-ready callback.
package com.naver.maps.map;

public interface OnMapReadyCallback {
  void onMapReady(NaverMap map);
}
