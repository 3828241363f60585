// Stand-in for the Qianxun (QXWZ) SDK's account keys: none are issued to this build.
package com.qx.wz.sdk.util;

public class AppUtil {
  public static String mAppKey = "";
  public static String mAppSecret = "";
  public static String mDeviceId = "";
  public static int mDeviceType;
}
