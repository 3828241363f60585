// Stand-in for the Qianxun (QXWZ) device SDK's Bluetooth connection option.
package com.qx.wz.device.bean;

public class BluetoothOption {
  private String name;
  private String mac;

  public void setName(String name) {
    this.name = name;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }
}
