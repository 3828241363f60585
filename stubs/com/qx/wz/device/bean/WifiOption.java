// Stand-in for the Qianxun (QXWZ) device SDK's Wi-Fi connection option.
package com.qx.wz.device.bean;

public class WifiOption {
  private String ip;
  private int port;
  private String ssid;
  private int deviceType;

  public void setIp(String ip) {
    this.ip = ip;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }
}
