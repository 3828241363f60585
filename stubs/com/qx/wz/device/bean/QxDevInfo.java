// Stand-in for the Qianxun (QXWZ) device SDK's device information report.
package com.qx.wz.device.bean;

public class QxDevInfo {
  private String serialNumber;
  private String partNumber;
  private String model;
  private String firmwareVersion;
  private String hardwareVersion;
  private String osVersion;
  private String gnssVersion;
  private String radioVersion;

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getPartNumber() {
    return partNumber;
  }

  public String getModel() {
    return model;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public String getHardwareVersion() {
    return hardwareVersion;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public String getGnssVersion() {
    return gnssVersion;
  }

  public String getRadioVersion() {
    return radioVersion;
  }
}
