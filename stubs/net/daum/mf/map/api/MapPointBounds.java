// Stand-in for the Kakao (Daum) map SDK's visible bounds.
package net.daum.mf.map.api;

public class MapPointBounds {
  public MapPoint bottomLeft;
  public MapPoint topRight;

  public MapPointBounds(MapPoint bottomLeft, MapPoint topRight) {
    this.bottomLeft = bottomLeft;
    this.topRight = topRight;
  }
}
