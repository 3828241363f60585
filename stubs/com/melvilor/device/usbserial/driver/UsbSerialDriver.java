// Stand-in for the usb-serial-for-android driver API (served only outside Maven Central): a
// driver bound to one USB device and its serial ports.
package com.melvilor.device.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
  UsbDevice getDevice();

  List<UsbSerialPort> getPorts();
}
