// Stand-in for the Qianxun (QXWZ) device SDK's battery report.
package com.qx.wz.device.bean;

public class QxBattery {
  private int aBatteryLevel;
  private int bBatteryLevel;
  private int aBatteryChargeStatus;
  private int bBatteryChargeStatus;

  public int getABatteryLevel() {
    return aBatteryLevel;
  }

  public int getBBatteryLevel() {
    return bBatteryLevel;
  }

  public int getABatteryChargeStatus() {
    return aBatteryChargeStatus;
  }

  public int getBBatteryChargeStatus() {
    return bBatteryChargeStatus;
  }
}
