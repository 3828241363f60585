/*
 * Lists the ways the app can link to a receiver and gives each an integer code that fromCode turns
 * back into a constant. Codes follow declaration order and restart after each explicit code, so a
 * constant with no argument gets the previous code plus one. getLabel turns a constant into
 * display text from string resources, and the is* methods group constants into families:
 * Bluetooth, WiFi, serial, tablet serial, demo, remote and local.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum DeviceLinkType {
  BLUETOOTH(0), // 蓝牙
  WIFI, // WiFi
  NETWORK_TCP, // 网路TCP
  NETWORK_UDP, // 网路UDP
  COM, // 串口
  LOCAL, // 本地
  DEMO, // 模拟
  TCP_SERVER, // TCP服务器
  USB, // USB
  NETWORK_NTRIP_CLINT, // NTRIP 客户端
  NETWORK_NTRIP_SERVER, // NTRIP 服务器
  BLUETOOTH_CUSTOM(15), // 蓝牙
  COM_UBLOX_8P(16), // 串口
  COM_T8PRO, // T8Pro 串口
  BLUETOOTH_BLE, // 蓝牙-->BLE
  BLUETOOTH_BLE_GIM, // 蓝牙-->BLE
  BLUETOOTH_COM, // 蓝牙
  BLUETOOTH_ALLY_NAV_BLE, // 蓝牙-->BLE
  BLUETOOTH_ICEGPS_BLE, // 蓝牙-->BLE
  BLUETOOTH_BLE_CUSTOM, // 蓝牙-->BLE
  BLUETOOTH_LAICA, // 蓝牙
  LOCAL_T8PRO, // T8Pro 本地
  BLUETOOTH_ALPHA_BLE, // 蓝牙-->BLE
  BLUETOOTH_BLE_GDM, // 蓝牙-->BLE
  BLUETOOTH_BLE_ALPHA, // 蓝牙-->BLE
  COM_FOIF_TSPAD, // 平板内置串口
  COM_TF6762, // TF6762 串口
  LOCAL_SOUTH, // 本地
  WIFI_GEOMAX, // WiFi
  BLUETOOTH_BLE_FMI, // 蓝牙-->BLE
  COM_LOVD, // 串口
  WIFI_ZX, // WiFi
  COM_T1, // T1
  WIFI_ALPHA, // WiFi
  COM_ALPHA_TSPAD, // 平板内置串口
  WIFI_GuoQing, // WiFi
  BLUETOOTH_QXWZ_SDK(122), // 蓝牙
  WIFI_QXWZ_SDK, // WiFi
  DEBUG(127), // 调试
  DEMO_SOUTH(128), // 模拟
  DEMO_ZX, // 模拟
  DEMO_UNKNOWN, // 模拟
  DEMO_HEADING, // 模拟
  DEMO_QXWZ_SDK(42), // 模拟
  OFFLINE(160), // 脱机
  UNKNOWN; // 未知

  /**
   * Numeric identity of the link type, looked up by fromCode; it differs from ordinal() from
   * BLUETOOTH_CUSTOM onwards.
   */
  private final int code;

  /**
   * Java forbids an enum constructor from reading the enum's own non-constant static fields, so
   * the running counter lives in this nested holder, which is initialised when BLUETOOTH's
   * constructor first touches it.
   */
  private static class OrdinalCounter {
    private static int next = 0;
  }

  /**
   * Takes the next free code, e.g. BLUETOOTH(0) sets next to 1, so WIFI gets 1 and NETWORK_TCP
   * gets 2.
   */
  DeviceLinkType() {
    this.code = OrdinalCounter.next++;
  }

  /**
   * Resets the counter so that following constants continue from here, e.g. COM_UBLOX_8P(16) makes
   * COM_T8PRO 17, and OFFLINE(160) makes UNKNOWN 161.
   */
  DeviceLinkType(int code) {
    this.code = code;
    OrdinalCounter.next = code + 1;
  }

  public static DeviceLinkType fromCode(int code) {

    // 首先尝试按序号快速查找
    DeviceLinkType[] values = DeviceLinkType.class.getEnumConstants();
    // The array index equals the code only for codes 0 to 10; the bounds check comes first so that
    // out-of-range codes don't index the array.
    if ((code < values.length) && (code >= 0) && (values[code].code == code)) {
      return values[code];
    }
    // 退化到线性穷尽搜索
    for (DeviceLinkType v : values) {
      if (v.code == code) {
        return v;
      }
    }
    // Codes that no constant carries, such as 11 to 14, come back as UNKNOWN, whose own code is
    // 161.
    return UNKNOWN;
  }

  public int getCode() {
    return this.code;
  }

  public String getLabel() {
    switch (this) {
      case LOCAL:
        return AppHelper.getStringById(R.string.string_device_linker_internal_gps);
      case LOCAL_T8PRO:
      case LOCAL_SOUTH:
      case COM_T8PRO:
      case COM_LOVD:
        return AppHelper.getStringById(R.string.string_device_linker_internal_gps);
      case BLUETOOTH:
      case BLUETOOTH_CUSTOM:
      case BLUETOOTH_COM:
      case BLUETOOTH_LAICA:
      case BLUETOOTH_BLE:
      case BLUETOOTH_BLE_ALPHA:
      case BLUETOOTH_BLE_GIM:
      case BLUETOOTH_BLE_GDM:
      case BLUETOOTH_ALLY_NAV_BLE:
      case BLUETOOTH_ICEGPS_BLE:
      case BLUETOOTH_QXWZ_SDK:
      case BLUETOOTH_BLE_FMI:
        return AppHelper.getStringById(R.string.string_device_linker_type_bluetooth);
      case BLUETOOTH_BLE_CUSTOM:
      case BLUETOOTH_ALPHA_BLE:
        // These two Bluetooth variants get the plain Bluetooth label with "(BLE)" appended; the
        // other BLE constants above do not.
        return AppHelper.getStringById(R.string.string_device_linker_type_bluetooth) + "(BLE)";
      case WIFI:
      case WIFI_ZX:
      case WIFI_GuoQing:
      case WIFI_ALPHA:
      case WIFI_QXWZ_SDK:
      case WIFI_GEOMAX:
        return AppHelper.getStringById(R.string.string_device_linker_type_wifi);
      case COM:
      case COM_UBLOX_8P:
        return AppHelper.getStringById(R.string.string_device_linker_type_serial_port);
      case COM_TF6762:
        return "TF6762";
      case COM_T1:
        return "T1";
      case COM_FOIF_TSPAD:
      case COM_ALPHA_TSPAD:
        return AppHelper.getStringById(R.string.string_device_linker_internal);
      case DEMO:
      case DEMO_ZX:
      case DEMO_UNKNOWN:
      case DEMO_HEADING:
      case DEMO_SOUTH:
      case DEMO_QXWZ_SDK:
        return AppHelper.getStringById(R.string.string_device_linker_type_demo);
      case DEBUG:
        return AppHelper.getStringById(R.string.string_device_linker_type_debug);
      case NETWORK_TCP:
        return AppHelper.getStringById(R.string.string_device_linker_type_tcp);
      case TCP_SERVER:
        return AppHelper.getStringById(R.string.string_tcp_server);
      case NETWORK_UDP:
        return AppHelper.getStringById(R.string.string_device_linker_type_udp);
      case USB:
        return AppHelper.getStringById(R.string.string_device_linker_type_usb);
      case NETWORK_NTRIP_SERVER:
        return AppHelper.getStringById(R.string.string_device_linker_type_ntrip_server);
      case NETWORK_NTRIP_CLINT:
        // The NTRIP client link is shown as remote debugging, which matches isRemote.
        return AppHelper.getStringById(R.string.string_device_linker_type_remote_debug);
      case OFFLINE:
        return AppHelper.getStringById(R.string.string_device_linker_type_offline);
      default:
        break;
    }
    // Every constant but UNKNOWN has a case above, so only UNKNOWN gets here, and it returns its
    // enum name.
    return toString();
  }

  public boolean isBluetooth() {
    switch (this) {
      case BLUETOOTH:
      case BLUETOOTH_CUSTOM:
      case BLUETOOTH_COM:
      case BLUETOOTH_LAICA:
      case BLUETOOTH_BLE:
      case BLUETOOTH_BLE_ALPHA:
      case BLUETOOTH_BLE_GIM:
      case BLUETOOTH_BLE_GDM:
      case BLUETOOTH_ALLY_NAV_BLE:
      case BLUETOOTH_ICEGPS_BLE:
      case BLUETOOTH_QXWZ_SDK:
      case BLUETOOTH_BLE_CUSTOM:
      case BLUETOOTH_ALPHA_BLE:
      case BLUETOOTH_BLE_FMI:
        return true;
      default:
        break;
    }
    return false;
  }

  public boolean isWifi() {
    switch (this) {
      case WIFI:
      case WIFI_ZX:
      case WIFI_GuoQing:
      case WIFI_ALPHA:
      case WIFI_QXWZ_SDK:
        return true;
      default:
        break;
    }
    return false;
  }

  public boolean isCom() {
    switch (this) {
      case COM:
      case COM_UBLOX_8P:
      case COM_T8PRO:
      case COM_LOVD:
      case COM_TF6762:
      case COM_T1:
      case COM_FOIF_TSPAD:
      case COM_ALPHA_TSPAD:
        return true;
      default:
        break;
    }
    return false;
  }

  /**
   * Only the two built-in tablet serial ports, which isCom also counts as serial.
   */
  public boolean isTspad() {
    switch (this) {
      case COM_FOIF_TSPAD:
      case COM_ALPHA_TSPAD:
        return true;
      default:
        break;
    }
    return false;
  }

  public boolean isDemo() {
    switch (this) {
      case DEMO:
      case DEMO_ZX:
      case DEMO_UNKNOWN:
      case DEMO_HEADING:
      case DEMO_SOUTH:
      case DEMO_QXWZ_SDK:
      // DEBUG counts as a demo link here even though getLabel gives it its own label.
      case DEBUG:
        return true;
      default:
        break;
    }
    return false;
  }

  /**
   * The remote debugging link: the receiver's data comes from elsewhere through an NTRIP client.
   */
  public boolean isRemote() {
    return this == NETWORK_NTRIP_CLINT;
  }

  public boolean isLocal() {
    switch (this) {
      case LOCAL:
      case LOCAL_T8PRO:
      case LOCAL_SOUTH:
        return true;
      default:
        break;
    }
    return false;
  }
}
