// Stand-in for the Baidu map SDK's camera state.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
  public final LatLng target;
  public final float zoom;
  public final float rotate;

  MapStatus(LatLng target, float zoom, float rotate) {
    this.target = target;
    this.zoom = zoom;
    this.rotate = rotate;
  }

  public static class Builder {
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;

    public Builder target(LatLng latLng) {
      target = latLng;
      return this;
    }

    public Builder zoom(float level) {
      zoom = level;
      return this;
    }

    public MapStatus build() {
      return new MapStatus(target, zoom, 0);
    }
  }
}
