// Stand-in for the China Mobile (CMCC) high-precision positioning SDK's correction callback.
package com.cmcc.sy.hap.sdk;

public interface ICallback {
  void rtcmConsumer(byte[] rtcmData, Integer gpsWeekSeconds, Integer status);
}
