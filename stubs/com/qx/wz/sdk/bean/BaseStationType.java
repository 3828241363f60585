// Stand-in for the Qianxun (QXWZ) device SDK's station types.
package com.qx.wz.sdk.bean;

public enum BaseStationType {
  MOVING_STATION(0),
  REFERENCE_STATION(1);

  private final int value;

  BaseStationType(int value) {
    this.value = value;
  }

  public int getCode() {
    return value;
  }
}
