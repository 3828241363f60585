// Stand-in for the Qianxun (QXWZ) SDK's solution states, read from a position report's type
// (GGA fix quality: 0 none, 1 single, 2 SBAS/differential, 4 fixed, 5 float).
package com.qx.wz.sdk.bean;

public enum SolutionStatus {
  SEARCHING, AUTONOMOUS, SBAS, FLOAT, S_FLOAT, A_FLOAT, FIX, S_FIX, A_FIX, OUTDATE;

  public static int convertCmdType(int type) {
    switch (type) {
      case 0:
        return SEARCHING.ordinal();
      case 1:
        return AUTONOMOUS.ordinal();
      case 2:
        return SBAS.ordinal();
      case 4:
        return FIX.ordinal();
      case 5:
        return FLOAT.ordinal();
      default:
        return OUTDATE.ordinal();
    }
  }

  public static SolutionStatus getSolutionStatus(int status) {
    return status >= 0 && status < values().length ? values()[status] : OUTDATE;
  }
}
