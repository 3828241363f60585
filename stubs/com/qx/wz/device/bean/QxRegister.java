// Stand-in for the Qianxun (QXWZ) device SDK's registration report.
package com.qx.wz.device.bean;

public class QxRegister {
  private String secretKey;
  private String codes;

  public String getSecretKey() {
    return secretKey;
  }

  public String getCodes() {
    return codes;
  }
}
