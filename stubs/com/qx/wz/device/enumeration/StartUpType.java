// Stand-in for the Qianxun (QXWZ) device SDK's base start-up types.
package com.qx.wz.device.enumeration;

public enum StartUpType {
  AUTO, MANUAL
}
