// Stand-in for the Qianxun (QXWZ) device SDK's receiver device names.
package com.qx.wz.magic.receiver;

public class Commad {

  public enum Device {
    QX("QX");

    private final String name;

    Device(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }
}
