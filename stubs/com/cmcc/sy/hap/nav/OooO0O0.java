// Stand-in for the China Mobile (CMCC) high-precision positioning SDK's service entry: the service
// can't be reached, so a started session reports 1001 (server not responding) and sends no data.
package com.cmcc.sy.hap.nav;

import com.cmcc.sy.hap.sdk.ICallback;
import com.cmcc.sy.hap.sdk.ServerPortEnum;
import com.cmcc.sy.hap.sdk.SourceNodeEnum;

public class OooO0O0 {
  private static final int SERVER_NOT_RESPONDING = 1001;
  private static Thread session;

  private OooO0O0() {
  }

  /** No account has been signed in, so there is no expiry date. */
  public static String getExpireDate() {
    return "";
  }

  public static synchronized void startSdk(final ICallback callback) {
    session = new Thread(() -> callback.rtcmConsumer(new byte[0], 0, SERVER_NOT_RESPONDING));
    session.start();
  }

  public static synchronized void stopSdk() {
    session = null;
  }

  public static void sendGGA(String gga) {
  }

  public static void setDeviceID(String deviceId) {
  }

  public static void setServerPort(ServerPortEnum port) {
  }

  public static void setSourceNode(SourceNodeEnum node) {
  }

  public static void setTimeUserInfo(String user, String password, String code) {
  }
}
