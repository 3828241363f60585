// Stand-in for the Qianxun (QXWZ) device SDK's static recording status report.
package com.qx.wz.device.bean;

public class QxRecordStatus {
}
