// Stand-in for the Qianxun (QXWZ) SDK's global device configuration.
package com.qx.wz.sdk.config;

public class GlobleDeviceConfig {
  public static final GlobleDeviceConfig config = new GlobleDeviceConfig();

  public void start() {
  }
}
