// Stand-in for the Yandex MapKit camera animation (the stand-in map moves at once).
package com.yandex.mapkit;

public class Animation {
  public enum Type { SMOOTH, LINEAR }

  public Animation(Type type, float duration) {
  }
}
