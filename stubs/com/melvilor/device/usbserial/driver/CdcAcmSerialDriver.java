// Stand-in for the usb-serial-for-android driver API (served only outside Maven Central): a
// CDC-ACM device with one port, set up with SET_LINE_CODING and read and written over its bulk
// endpoints.
package com.melvilor.device.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
  private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
  private static final int SET_LINE_CODING = 0x20;

  private final UsbDevice device;
  private final UsbSerialPort port;

  public CdcAcmSerialDriver(UsbDevice device) {
    this.device = device;
    this.port = new CdcAcmSerialPort();
  }

  @Override
  public UsbDevice getDevice() {
    return device;
  }

  @Override
  public List<UsbSerialPort> getPorts() {
    return Collections.singletonList(port);
  }

  static int findCommInterface(UsbDevice device) {
    for (int i = 0; i < device.getInterfaceCount(); i++) {
      if (UsbSerialProber.isComm(device, i)) {
        return i;
      }
    }
    return -1;
  }

  class CdcAcmSerialPort implements UsbSerialPort {
    private UsbDeviceConnection connection;
    private int controlIndex;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
      this.connection = connection;
      controlIndex = Math.max(findCommInterface(device), 0);
      for (int i = 0; i < device.getInterfaceCount(); i++) {
        UsbInterface usbInterface = device.getInterface(i);
        if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA && device.getInterfaceCount() > 1) {
          continue;
        }
        for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
          UsbEndpoint endpoint = usbInterface.getEndpoint(e);
          if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
            continue;
          }
          if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            readEndpoint = endpoint;
          } else {
            writeEndpoint = endpoint;
          }
        }
        if (readEndpoint != null && writeEndpoint != null) {
          if (!connection.claimInterface(usbInterface, true)) {
            throw new IOException("Could not claim data interface");
          }
          return;
        }
      }
      throw new IOException("No bulk endpoints");
    }

    @Override
    public void close() throws IOException {
      if (connection == null) {
        throw new IOException("Already closed");
      }
      connection = null;
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
      // Line coding: baud rate (little-endian), stop bits (0 = 1 bit), parity, data bits.
      byte stopBitsByte = (byte) (stopBits == STOPBITS_1 ? 0 : stopBits);
      byte[] msg = {
          (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
          (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
          stopBitsByte, (byte) parity, (byte) dataBits };
      if (connection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, controlIndex, msg, msg.length, 5000) < 0) {
        throw new IOException("SET_LINE_CODING failed");
      }
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
      if (connection == null) {
        throw new IOException("Connection closed");
      }
      int n = connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
      return Math.max(n, 0);
    }

    @Override
    public void write(byte[] src, int timeoutMillis) throws IOException {
      if (connection == null) {
        throw new IOException("Connection closed");
      }
      int offset = 0;
      while (offset < src.length) {
        int n = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeoutMillis);
        if (n <= 0) {
          throw new IOException("Error writing " + (src.length - offset) + " bytes");
        }
        offset += n;
      }
    }
  }
}
