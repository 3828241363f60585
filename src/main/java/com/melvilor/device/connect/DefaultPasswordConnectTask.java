/*
 * Joins the Wi-Fi network with a fixed default password on its own thread. It reads the fragment's
 * helper only when it runs and does nothing once that helper is cleared.
 */
package com.melvilor.device.connect;

class DefaultPasswordConnectTask implements Runnable {
  final ConnectHandler owner;
  final String capabilities;

  DefaultPasswordConnectTask(ConnectHandler handler, String caps) {
    owner = handler;
    capabilities = caps;
  }

  @Override
  public void run() {
    WifiConnectHelper helper = owner.fragment.wifiConnectHelper;
    if (null != helper) {
      helper.connect("12345678", capabilities);
    }
  }
}
