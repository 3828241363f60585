/*
 * Binds the DeviceConnectFragment connection hooks to the DeviceLinkManager singleton for a
 * non-TPS device. Configuring sets the link type with the baud rate, then the device model, then
 * sends the device info string. Debug opens the I/O data screen only when the link state isn't
 * FAIL. The connect settings come from DeviceConnectConfig.
 */
package com.melvilor.device.connect;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.software.settings.DeviceConnectConfig;

import app.device.link.ConnectListener;

public class GnssDeviceConnectFragment extends DeviceConnectFragment {

  @Override
  protected boolean isTpsDevice() {
    return false;
  }

  @Override
  protected void openDebug() {
    if (DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL) {
      AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
      return;
    }

    Intent intent = new Intent();
    intent.setClass(getContext(), DebugIoDataActivity.class);
    startActivity(intent);
  }

  @Override
  protected void configureConnection(
      DeviceModel deviceModel,
      DeviceLinkType connectionType,
      String deviceInfo,
      int baudRate) {
    // The link type and baud rate are set first, then the model. The info string, such as
    // "name|address" from the Wi-Fi path, is sent last.
    DeviceLinkManager.getInstance().setConnectionTypeWithFlags(connectionType, baudRate);
    DeviceLinkManager.getInstance().setDeviceType(deviceModel);

    DeviceLinkManager.getInstance().sendSetting(deviceInfo);
  }

  @Override
  protected void disconnectDevice() {
    // Reconnect is turned off before the disconnect call.
    DeviceLinkManager.getInstance().setReconnect(false);
    DeviceLinkManager.getInstance().disconnect();
  }

  @Override
  protected boolean startConnect() {
    return DeviceLinkManager.getInstance().connect();
  }

  @Override
  protected DeviceConnectConfig getConnectConfig() {
    return DeviceConnectConfig.getInstance();
  }

  @Override
  protected boolean isReconnect() {
    return DeviceLinkManager.getInstance().isReconnect();
  }
}
