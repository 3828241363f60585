// Stand-in for the Qianxun (QXWZ) device SDK's network search report.
package com.qx.wz.device.bean;

public class QxFindCM {
}
