/*
 * Runs the Wi-Fi connection steps for a DeviceConnectFragment on this handler's thread, chosen by
 * the message code. Code 0 shows the waiting layout. Code 1 clears the Wi-Fi helper and starts a
 * device connection from the connect settings. Code 2 clears the helper and hides the waiting
 * layout. Code 3 picks how to join the network from its capabilities string. The connect tasks and
 * the password dialog listener read the fragment's wifiConnectHelper through this handler, so they
 * see a helper that this handler has cleared as null.
 */
package com.melvilor.device.connect;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;

class ConnectHandler extends Handler {
  /**
   * Package-visible so the connect tasks and PasswordDialogListener can reach the fragment's
   * wifiConnectHelper and connectHandler through this handler.
   */
  final DeviceConnectFragment fragment;

  ConnectHandler(DeviceConnectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        CustomWaittingLayout waittingLayout =
            (CustomWaittingLayout) AppHelper.currentActivity.findViewById(R.id.waittingLayout);
        if (waittingLayout != null) {
          waittingLayout.setLabel(AppHelper.getStringById(R.string.toast_wait));
          waittingLayout.setVisibility(View.VISIBLE);
        }
        break;

      case 1:
        FrameLayout waittingLayoutWifi =
            (CustomWaittingLayout) AppHelper.currentActivity.findViewById(R.id.waittingLayout);
        if (waittingLayoutWifi != null) {
          waittingLayoutWifi.setVisibility(View.GONE);
        }

        // The helper is reset and then set to null, so a connect task that starts afterwards reads
        // null and does nothing.
        if (fragment.wifiConnectHelper != null) {
          fragment.wifiConnectHelper.reset();
          fragment.wifiConnectHelper = null;
        }

        // The connection info is the saved Wi-Fi name and address joined by a pipe, so name "Rx"
        // and address "X" give "Rx|X".
        String connectInfo =
            TextUtil.format2(
                "%s|%s", fragment.getConnectConfig().getWifiName(), fragment.getConnectConfig().getWifiAddress());
        // The connection is configured from the connect settings before connectDevice runs, so the
        // connect uses this model, link type, info and baud rate.
        fragment.configureConnection(
            fragment.getConnectConfig().getModelType(),
            fragment.getConnectConfig().getLinkerType(),
            connectInfo,
            fragment.getConnectConfig().getComBaud());
        fragment.connectDevice();

        break;

      case 2:
        if (fragment.wifiConnectHelper != null) {
          fragment.wifiConnectHelper.reset();
          fragment.wifiConnectHelper = null;
        }

        FrameLayout waittingLayout2 =
            (CustomWaittingLayout) AppHelper.currentActivity.findViewById(R.id.waittingLayout);
        if (waittingLayout2 != null) {
          waittingLayout2.setVisibility(View.GONE);
        }
        break;

      case 3:
        String wifiCpabilitiles = msg.getData().getString("capabilities");
        if (fragment.wifiConnectHelper != null) {
          // The cipher decides the path. An open network joins with an empty password, the TX
          // command type joins with a built-in password, and any other case asks the user for a
          // password.
          if (WifiConnectHelper.parseCipher(wifiCpabilitiles)
              == WifiConnectHelper.WifiCipher.WIFI_CIPHER_NO_PASS) {
            new Thread(new NoPasswordConnectTask(this, wifiCpabilitiles)).start();

          } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            new Thread(new DefaultPasswordConnectTask(this, wifiCpabilitiles)).start();
          } else {
            View view =
                LayoutInflater.from(AppHelper.currentActivity)
                    .inflate(R.layout.layout_input_password, null, false);
            MessageDialog dialog =
                new MessageDialog(
                    AppHelper.currentActivity,
                    view,
                    msg.getData().getString("ssid"),
                    AppHelper.getStringById(R.string.button_connect),
                    AppHelper.getStringById(R.string.button_cancel));
            // Back presses can't dismiss the dialog, so it ends through its buttons: connect
            // starts a join, and cancel sends code 2.
            dialog.setCancelable(false);
            dialog.setListener(new PasswordDialogListener(this, view, wifiCpabilitiles));
            dialog.show();
          }

        } else {
          // With no helper there is nothing to join, so code 2 hides the waiting layout.
          fragment.connectHandler.sendEmptyMessage(2);
        }
        break;
    }
  }
}
