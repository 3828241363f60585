// Stand-in for the Stonex CORS SDK's session manager: the service can't be reached, so a session
// being set up reports 3001 (network error) and no correction data arrives.
package sdk.session;

import android.app.Activity;

import com.cmcc.sy.hap.sdk.SourceNodeEnum;

import lib.cors.sdk.callback.MessageListener;

public class SessionManager {
  private static final String NETWORK_ERROR = "3001";
  private static final SessionManager instance = new SessionManager();
  private MessageListener listener;

  public static SessionManager getInstance() {
    return instance;
  }

  public void configureSourceNode(SourceNodeEnum node) {
  }

  public synchronized void init(String deviceId, int coordType, MessageListener l, Activity activity) {
    listener = l;
    new Thread(() -> l.onMessage(NETWORK_ERROR)).start();
  }

  public synchronized void startSession(String gga) {
  }

  public synchronized void logout() {
    listener = null;
  }
}
