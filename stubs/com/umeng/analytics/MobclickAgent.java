// Stand-in for the Umeng analytics event API: it records nothing outside the app.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

  public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

  private MobclickAgent() {
  }

  public static void setPageCollectionMode(PageMode mode) {
  }

  public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
  }

  public static void onKillProcess(Context context) {
  }
}
