// Stand-in for the Qianxun (QXWZ) device SDK's radio setting report.
package com.qx.wz.device.bean;

public class QxSetting {
  private int protocol;
  private int baudRate;
  private int power;

  public int getProtocol() {
    return protocol;
  }

  public int getBaudRate() {
    return baudRate;
  }

  public int getPower() {
    return power;
  }
}
