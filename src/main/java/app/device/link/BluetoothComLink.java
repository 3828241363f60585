package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

/**
 * A classic Bluetooth serial link like BluetoothConnection, reported as BLUETOOTH_COM.
 */
public class BluetoothComLink extends BluetoothConnection {

  @Override
  public DeviceLinkType getType() {
    return DeviceLinkType.BLUETOOTH_COM;
  }
}
