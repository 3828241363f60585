// Stand-in for the Baidu map SDK's camera change factory.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

  private MapStatusUpdateFactory() {
  }

  public static MapStatusUpdate newMapStatus(MapStatus status) {
    return new MapStatusUpdate(status);
  }
}
