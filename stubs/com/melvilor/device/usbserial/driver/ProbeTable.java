// Stand-in for the usb-serial-for-android driver API (served only outside Maven Central): maps a
// vendor and product id to the driver class that serves it.
package com.melvilor.device.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
  private final Map<String, Class<? extends UsbSerialDriver>> products = new HashMap<>();

  public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
    products.put(vendorId + ":" + productId, driverClass);
    return this;
  }

  public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
    return products.get(vendorId + ":" + productId);
  }
}
