// Stand-in for the Qianxun (QXWZ) device SDK's coordinate systems.
package com.qx.wz.device.bean;

public enum CoordSystem {
  WGS84, CGCS2000, ITRF2008
}
