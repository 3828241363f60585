// Stand-in for the Qianxun (QXWZ) device SDK's current data channel report.
package com.qx.wz.device.bean;

public class QxCurrent {
  private int channel;

  public int getChannel() {
    return channel;
  }
}
