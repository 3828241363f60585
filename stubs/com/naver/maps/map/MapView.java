// Stand-in for the Naver map SDK's map view: a plain view that hands its map to the callback.
package com.naver.maps.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final NaverMap map = new NaverMap();

  public MapView(Context context) {
    super(context);
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    post(() -> callback.onMapReady(map));
  }
}
