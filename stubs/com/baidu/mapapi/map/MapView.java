// Stand-in for the Baidu map SDK's map view: a plain view holding its map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final BaiduMap map = new BaiduMap();

  public MapView(Context context) {
    super(context);
  }

  public BaiduMap getMap() {
    return map;
  }
}
