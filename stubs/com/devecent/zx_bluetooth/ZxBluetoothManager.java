// Stand-in for the Devecent (ZX) Bluetooth manager: nothing to set up.
package com.devecent.zx_bluetooth;

public class ZxBluetoothManager {
  private static final ZxBluetoothManager instance = new ZxBluetoothManager();

  public static ZxBluetoothManager getInstance() {
    return instance;
  }

  public void init() {
  }

  public void release() {
  }
}
