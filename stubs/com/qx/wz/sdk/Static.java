// Stand-in for the Qianxun (QXWZ) SDK's global context holder.
package com.qx.wz.sdk;

import android.content.Context;

public class Static {
  public static Context CONTEXT;

  public static void init(Context context) {
    CONTEXT = context;
  }
}
