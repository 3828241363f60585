// Stand-in for the Qianxun (QXWZ) device SDK's receiver work modes.
package com.qx.wz.device.enumeration;

public enum DeviceWorkMode {
  MOVING_STATION(0),
  REFERENCE_STATION(1),
  STATIC_STATION(2);

  private final int value;

  DeviceWorkMode(int value) {
    this.value = value;
  }

  public int getType() {
    return value;
  }
}
