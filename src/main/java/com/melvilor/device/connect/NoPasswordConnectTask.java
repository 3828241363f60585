/*
 * Joins an open Wi-Fi network with an empty password on its own thread. It reads the fragment's
 * current helper when it runs and skips the join if that helper has been cleared.
 */
package com.melvilor.device.connect;

class NoPasswordConnectTask implements Runnable {
  final ConnectHandler owner;
  final String capabilities;

  NoPasswordConnectTask(ConnectHandler handler, String caps) {
    owner = handler;
    capabilities = caps;
  }

  @Override
  public void run() {
    WifiConnectHelper helper = owner.fragment.wifiConnectHelper;
    if (null != helper) {
      helper.connect("", capabilities);
    }
  }
}
