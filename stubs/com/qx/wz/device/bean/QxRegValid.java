// Stand-in for the Qianxun (QXWZ) device SDK's registration validity report.
package com.qx.wz.device.bean;

public class QxRegValid {
  private int valid;
  private long devExpireTimestamp;

  public int getValid() {
    return valid;
  }

  public long getDevExpireTimestamp() {
    return devExpireTimestamp;
  }
}
