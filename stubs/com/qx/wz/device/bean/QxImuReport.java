// Stand-in for the Qianxun (QXWZ) device SDK's IMU report.
package com.qx.wz.device.bean;

public class QxImuReport {
  private int status;
  private int codes;

  public int getStatus() {
    return status;
  }

  public int getCodes() {
    return codes;
  }
}
