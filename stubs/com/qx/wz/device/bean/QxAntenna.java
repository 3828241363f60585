// Stand-in for the Qianxun (QXWZ) device SDK's antenna setting.
package com.qx.wz.device.bean;

public class QxAntenna {
  private int mode;
  private int height;
  private int measumentType;
  private int ext;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setMeasumentType(int measumentType) {
    this.measumentType = measumentType;
  }

  public void setExt(int ext) {
    this.ext = ext;
  }
}
