// Stand-in for the usb-serial-for-android driver API (served only outside Maven Central): one
// serial port of a USB device, opened on a UsbDeviceConnection.
package com.melvilor.device.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
  int STOPBITS_1 = 1;
  int PARITY_NONE = 0;

  void open(UsbDeviceConnection connection) throws IOException;

  void close() throws IOException;

  void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

  int read(byte[] dest, int timeoutMillis) throws IOException;

  void write(byte[] src, int timeoutMillis) throws IOException;
}
