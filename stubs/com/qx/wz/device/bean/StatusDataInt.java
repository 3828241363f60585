// Stand-in for the Qianxun (QXWZ) device SDK's integer status report.
package com.qx.wz.device.bean;

public class StatusDataInt {
  private int result;

  public int getResult() {
    return result;
  }
}
