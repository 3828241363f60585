// Stand-in for the Qianxun (QXWZ) device SDK's satellites report.
package com.qx.wz.device.bean;

import java.util.List;

public class QxSatellites {
  private float[] qxGNSSSrn1List;
  private float[] qxGNSSSrn2List;
  private float[] qxGNSSSrn3List;
  private List<Satellite> satellites;

  public float[] getQxGNSSSrn1List() {
    return qxGNSSSrn1List;
  }

  public float[] getQxGNSSSrn2List() {
    return qxGNSSSrn2List;
  }

  public float[] getQxGNSSSrn3List() {
    return qxGNSSSrn3List;
  }

  public List<Satellite> getSatellites() {
    return satellites;
  }
}
