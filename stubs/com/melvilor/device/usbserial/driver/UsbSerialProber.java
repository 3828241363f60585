// Stand-in for the usb-serial-for-android driver API (served only outside Maven Central): finds
// the attached USB devices a driver serves. The default prober takes every CDC-ACM device.
package com.melvilor.device.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
  private final ProbeTable table;

  public UsbSerialProber(ProbeTable table) {
    this.table = table;
  }

  public static UsbSerialProber getDefaultProber() {
    return new UsbSerialProber(null);
  }

  public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
    List<UsbSerialDriver> drivers = new ArrayList<>();
    for (UsbDevice device : usbManager.getDeviceList().values()) {
      UsbSerialDriver driver = probeDevice(device);
      if (driver != null) {
        drivers.add(driver);
      }
    }
    return drivers;
  }

  public UsbSerialDriver probeDevice(UsbDevice device) {
    if (table == null) {
      return CdcAcmSerialDriver.findCommInterface(device) >= 0 ? new CdcAcmSerialDriver(device) : null;
    }
    Class<? extends UsbSerialDriver> driverClass = table.findDriver(device.getVendorId(), device.getProductId());
    if (driverClass == null) {
      return null;
    }
    try {
      return driverClass.getConstructor(UsbDevice.class).newInstance(device);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  static boolean isComm(UsbDevice device, int index) {
    return device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_COMM;
  }
}
