/*
 * Lists the correction modes; each client class here returns one of them from getStatus.
 */
package com.melvilor.device.ntrip;

/* Ntrip模式 */
public enum NtripMode {
	MODE_TCP, // TCP/IP
	MODE_UDP, // UDP
	MODE_ALLY_NAV,
	MODE_TAIXUAN,
	MODE_STONEX,
	MODE_TERSUS,
	MODE_ALPHA,
	MODE_KPL_SDK,
	MODE_PING_GIS,
	MODE_COLUD_MAP,
}
