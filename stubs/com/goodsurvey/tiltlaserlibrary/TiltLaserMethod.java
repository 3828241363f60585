// Stand-in for the GoodSurvey tilt-laser SDK's activation: no code can be checked against the vendor's
// activation service, so the SDK stays unactivated and every activation attempt fails as an invalid
// code ("1").
package com.goodsurvey.tiltlaserlibrary;

import android.content.Context;

public class TiltLaserMethod {
  private static final String INVALID_CODE = "1";

  public interface ActivateCallback {
    void callback(boolean success, String reason);
  }

  private TiltLaserMethod() {
  }

  public static boolean isActivated() {
    return false;
  }

  public static void init(Context context, ActivateCallback callback) {
    callback.callback(false, "");
  }

  public static void setActivateCode(Context context, String code, ActivateCallback callback) {
    callback.callback(false, INVALID_CODE);
  }
}
