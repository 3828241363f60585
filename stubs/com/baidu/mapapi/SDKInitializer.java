// Stand-in for the Baidu map SDK's initializer (nothing to start: the stand-in map is offline).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

  private SDKInitializer() {
  }

  public static void setAgreePrivacy(Context context, boolean agree) {
  }

  public static void initialize(Context context) {
  }
}
