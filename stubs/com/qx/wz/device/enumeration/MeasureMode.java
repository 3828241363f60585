// Stand-in for the Qianxun (QXWZ) device SDK's antenna height measure modes.
package com.qx.wz.device.enumeration;

public enum MeasureMode {
  ALTITUDE_HEIGHT, TILT_HEIGHT
}
