// Stand-in for the Qianxun (QXWZ) device SDK's command sender: no receiver can be reached through the
// SDK, so connections are not made and requests get no report.
package com.qx.wz.device;

import com.qx.wz.device.bean.BluetoothOption;
import com.qx.wz.device.bean.QxAntenna;
import com.qx.wz.device.bean.WifiOption;
import com.qx.wz.magic.receiver.bean.Options;

public class QxSendHandler {

  QxSendHandler() {
  }

  public void switchToBtConnent(BluetoothOption option) {
  }

  public void switchToWifiConnent(WifiOption option) {
  }

  public void switchToMockConnent(Options.Mock option) {
  }

  public void exeQxDevPwrOff(int delay) {
  }

  public void exeQxImuWork(int on) {
  }

  public void getQxDevInfo() {
  }

  public void getQxReceiver() {
  }

  public void getQxDevOtaFirmware() {
  }

  public void getQxDevBattery() {
  }

  public void getQxDevRegValid() {
  }

  public void getQxLinkNetWorkFindCM(String type) {
  }

  public void getQxDevWorkMode() {
  }

  public void getQxLinkCurrent() {
  }

  public void getQxGnssCutangle() {
  }

  public void getQxLinkRadioChList() {
  }

  public void getQxLinkRadioSetting() {
  }

  public void setQxDevAntenna(QxAntenna antenna) {
  }
}
