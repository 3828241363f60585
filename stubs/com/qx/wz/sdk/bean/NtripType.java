// Stand-in for the Qianxun (QXWZ) device SDK's NTRIP source types.
package com.qx.wz.sdk.bean;

public enum NtripType {
  QX_OSS(0),
  OTHER_NTRIP(1);

  private final int value;

  NtripType(int value) {
    this.value = value;
  }

  public int getCode() {
    return value;
  }
}
