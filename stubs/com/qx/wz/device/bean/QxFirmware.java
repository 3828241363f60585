// Stand-in for the Qianxun (QXWZ) device SDK's firmware report.
package com.qx.wz.device.bean;

public class QxFirmware {
}
