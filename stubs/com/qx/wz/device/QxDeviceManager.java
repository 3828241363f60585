// Stand-in for the Qianxun (QXWZ) device SDK's device manager: keeps its set-up and listeners, but no
// receiver can be reached through the SDK, so no report is ever delivered.
package com.qx.wz.device;

import android.content.Context;

import com.qx.wz.device.bean.DeviceInfo;
import com.qx.wz.device.bean.Option;

import java.util.ArrayList;

public class QxDeviceManager {
  private static final QxDeviceManager instance = new QxDeviceManager();
  private static Context context;
  private final QxSendHandler sendHandler = new QxSendHandler();
  private final ArrayList<Object> listeners = new ArrayList<>();
  private String logPath;
  private Option option;
  private DeviceInfo connectedCommands;

  public static QxDeviceManager getInstance() {
    return instance;
  }

  public static void initContext(Context c) {
    context = c;
  }

  public void setLogPath(String path) {
    logPath = path;
  }

  public void init(Option o) {
    option = o;
  }

  public void start(Object param) {
  }

  public synchronized void register(Object listener) {
    listeners.add(listener);
  }

  public synchronized void unregister(Object listener) {
    listeners.remove(listener);
  }

  public void resetControllerData() {
  }

  public void setConnectedCommands(DeviceInfo info) {
    connectedCommands = info;
  }

  public QxSendHandler getSendHandler() {
    return sendHandler;
  }

  public QxSendHandler getNoCacheSendHandler() {
    return sendHandler;
  }
}
