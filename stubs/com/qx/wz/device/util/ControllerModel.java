// Stand-in for the Qianxun (QXWZ) device SDK's controller model helper.
package com.qx.wz.device.util;

public class ControllerModel {

  public static int getWifiDeviceType() {
    return 0;
  }
}
