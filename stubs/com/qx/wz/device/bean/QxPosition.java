// Stand-in for the Qianxun (QXWZ) device SDK's position report.
package com.qx.wz.device.bean;

public class QxPosition {
  private double latitude;
  private double longitude;
  private double altitude;
  private int useSatCount;
  private long utcTime;
  private int type;
  private double hdop;
  private double vdop;
  private double pdop;
  private double hrms;
  private double vrms;
  private double undulation;
  private double age;
  private double heading;
  private double pitch;
  private double roll;
  private long baseStationId;

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getAltitude() {
    return altitude;
  }

  public int getUseSatCount() {
    return useSatCount;
  }

  public long getUtcTime() {
    return utcTime;
  }

  public int getType() {
    return type;
  }

  public double getHdop() {
    return hdop;
  }

  public double getVdop() {
    return vdop;
  }

  public double getPdop() {
    return pdop;
  }

  public double getHrms() {
    return hrms;
  }

  public double getVrms() {
    return vrms;
  }

  public double getUndulation() {
    return undulation;
  }

  public double getAge() {
    return age;
  }

  public double getHeading() {
    return heading;
  }

  public double getPitch() {
    return pitch;
  }

  public double getRoll() {
    return roll;
  }

  public long getBaseStationId() {
    return baseStationId;
  }
}
