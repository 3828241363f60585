// Stand-in for the Qianxun (QXWZ) device SDK's radio protocol list report.
package com.qx.wz.device.bean;

import java.util.List;

public class QxChList {
  private List<ProtoListBean> protoList;

  public List<ProtoListBean> getProtoList() {
    return protoList;
  }

  public static class ProtoListBean {
    private String protoName;
    private int protoID;
    private List<Integer> baudrate;

    public String getProtoName() {
      return protoName;
    }

    public int getProtoID() {
      return protoID;
    }

    public List<Integer> getBaudrate() {
      return baudrate;
    }
  }
}
