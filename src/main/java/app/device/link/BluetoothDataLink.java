/*
 * Provides an RFCOMM Bluetooth link of the custom type by opening its socket against a fixed
 * service-record UUID, and leaves connection handling to BluetoothConnection.
 */
package app.device.link;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import com.melvilor.device.command.DeviceLinkType;

public class BluetoothDataLink extends BluetoothConnection {

  @Override
  public DeviceLinkType getType() {
    return DeviceLinkType.BLUETOOTH_CUSTOM;
  }

  @Override
  protected BluetoothSocket createSocket(BluetoothDevice device) {
    try {
      return device.createRfcommSocketToServiceRecord(UUID.fromString("0000110E-0000-1000-8000-00805F9B34FB"));
    } catch (IOException e) {
      // If socket creation fails, this returns null instead of throwing.
      return null;
    }
  }
}
