// Stand-in for the Qianxun (QXWZ) device SDK's mock receiver options.
package com.qx.wz.magic.receiver.bean;

public class Options {

  public static class Mock {
    private String device;
    private int mockType;
    private String lat;
    private String lon;
    private String height;

    public void setDevice(String device) {
      this.device = device;
    }

    public void setMockType(int mockType) {
      this.mockType = mockType;
    }

    public void setLat(String lat) {
      this.lat = lat;
    }

    public void setLon(String lon) {
      this.lon = lon;
    }

    public void setHeight(String height) {
      this.height = height;
    }
  }
}
