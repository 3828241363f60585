// Stand-in for the Qianxun (QXWZ) device SDK's correction modes.
package com.qx.wz.device.enumeration;

public enum DeviceDiffMode {
  RADIO_STATION_INNER, RADIO_STATION_OUTER, STAR_MOMENT, STAR_STAION, THIN_HAND
}
