// Stand-in for the Devecent (ZX) Bluetooth scanner: it keeps its scanning state and tells its callback
// when a scan starts or stops; it finds no devices itself (the app's own discovery does).
package com.devecent.zx_bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothScanner {
  private static final BluetoothScanner instance = new BluetoothScanner();
  private ScanCallback callback;
  private boolean scanning;

  public interface ScanCallback {
    void onDeviceFound(BluetoothDevice device, int classicOrLowEnergy);

    void onDeviceScanned(BluetoothDevice device, int newOrExisting);

    void onDeviceUpdated(BluetoothDevice device, int lowEnergy);

    void onBluetoothStateChanged(boolean activate);

    void onLowEnergyStateChanged(boolean activate);

    void onScanStateChanged(boolean isStart);
  }

  public static BluetoothScanner getInstance() {
    return instance;
  }

  public void setScanCallback(ScanCallback c) {
    callback = c;
  }

  public boolean isScanning() {
    return scanning;
  }

  public void startScan() {
    setScanning(true);
  }

  public void stopScan() {
    setScanning(false);
  }

  private void setScanning(boolean on) {
    scanning = on;
    if (callback != null) {
      callback.onScanStateChanged(on);
    }
  }
}
