// Stand-in for the Qianxun (QXWZ) device SDK's data channels.
package com.qx.wz.device.enumeration;

public enum DeviceChannel {
  RADIO_INNER(0),
  RADIO_OUTER(1),
  MOVE_STATION_NET(2),
  CONTROLLER_NET(3),
  STAR_STATION(4);

  private final int value;

  DeviceChannel(int value) {
    this.value = value;
  }

  public int getType() {
    return value;
  }
}
