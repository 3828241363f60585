/*
 * Joins Wi-Fi with the password typed in the dialog, on its own thread. It reaches the helper
 * through the dialog listener's handler and uses the listener's capabilities string, doing nothing
 * if the helper was cleared.
 */
package com.melvilor.device.connect;

class PasswordConnectTask implements Runnable {
  final PasswordDialogListener dialogListener;
  final String password;

  PasswordConnectTask(PasswordDialogListener listener, String pwd) {
    dialogListener = listener;
    password = pwd;
  }

  @Override
  public void run() {
    WifiConnectHelper helper = dialogListener.owner.fragment.wifiConnectHelper;
    if (null != helper) {
      helper.connect(password, dialogListener.capabilities);
    }
  }
}
