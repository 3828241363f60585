// Stand-in for the Qianxun (QXWZ) device SDK's radio task modes.
package com.qx.wz.device.enumeration;

public enum TaskMode {
  LONG_DISTANCE, LONG_ENDURANCE
}
