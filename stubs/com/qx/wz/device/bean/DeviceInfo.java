// Stand-in for the Qianxun (QXWZ) device SDK's receiver set-up sent when a connection starts.
package com.qx.wz.device.bean;

import android.content.Context;
import com.qx.wz.device.enumeration.DeviceDiffMode;
import com.qx.wz.device.enumeration.DeviceWorkMode;
import com.qx.wz.device.enumeration.MeasureMode;
import com.qx.wz.device.enumeration.StartUpType;
import com.qx.wz.device.enumeration.TaskMode;

public class DeviceInfo {
  public int ntripType;
  public String ntripName;
  public String ntripHost;
  public int ntripPort;
  public String ntripMount;
  public int ntripBaseType;
  public String ntripAccount;
  public String ntripPwd;
  private String network;
  private DeviceWorkMode deviceWorkMode;
  private DeviceDiffMode deviceDiffMode;
  private TaskMode taskMode;
  private int radioProtocol;
  private double radioFrequency;
  private int radioBaudrate;
  private StartUpType startMode;
  private int localHeight;
  private double b;
  private double l;
  private double h;
  private MeasureMode measureMode;
  private double antennaHeight;
  private int cutAngel;
  private Context context;
  private String appkey;
  private String appSecret;
  private String deviceId;
  private int deviceType;
  private double height;
  private CoordSystem coordSystem;
  private String pointName;
  private int collectionGap;

  public void setNetwork(String network) {
    this.network = network;
  }

  public void setDeviceWorkMode(DeviceWorkMode deviceWorkMode) {
    this.deviceWorkMode = deviceWorkMode;
  }

  public void setDeviceDiffMode(DeviceDiffMode deviceDiffMode) {
    this.deviceDiffMode = deviceDiffMode;
  }

  public void setTaskMode(TaskMode taskMode) {
    this.taskMode = taskMode;
  }

  public void setRadioProtocol(int radioProtocol) {
    this.radioProtocol = radioProtocol;
  }

  public void setRadioFrequency(double radioFrequency) {
    this.radioFrequency = radioFrequency;
  }

  public void setRadioBaudrate(int radioBaudrate) {
    this.radioBaudrate = radioBaudrate;
  }

  public void setStartMode(StartUpType startMode) {
    this.startMode = startMode;
  }

  public void setLocalHeight(int localHeight) {
    this.localHeight = localHeight;
  }

  public void setB(double b) {
    this.b = b;
  }

  public void setL(double l) {
    this.l = l;
  }

  public void setH(double h) {
    this.h = h;
  }

  public void setMeasureMode(MeasureMode measureMode) {
    this.measureMode = measureMode;
  }

  public void setAntennaHeight(double antennaHeight) {
    this.antennaHeight = antennaHeight;
  }

  public void setCutAngel(int cutAngel) {
    this.cutAngel = cutAngel;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setAppkey(String appkey) {
    this.appkey = appkey;
  }

  public void setAppSecret(String appSecret) {
    this.appSecret = appSecret;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public void setNtripType(int ntripType) {
    this.ntripType = ntripType;
  }

  public void setCoordSystem(CoordSystem coordSystem) {
    this.coordSystem = coordSystem;
  }

  public void setPointName(String pointName) {
    this.pointName = pointName;
  }

  public void setCollectionGap(int collectionGap) {
    this.collectionGap = collectionGap;
  }
}
