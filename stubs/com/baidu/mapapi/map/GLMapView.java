// Stand-in for the Baidu map SDK's map surface: keeps the map rotation.
package com.baidu.mapapi.map;

public class GLMapView {
  private float rotation;

  public float getMapRotation() {
    return rotation;
  }

  public void setRotation(float degrees) {
    rotation = degrees;
  }
}
