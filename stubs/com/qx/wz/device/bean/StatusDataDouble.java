// Stand-in for the Qianxun (QXWZ) device SDK's decimal status report.
package com.qx.wz.device.bean;

public class StatusDataDouble {
  private double result;

  public double getResult() {
    return result;
  }
}
