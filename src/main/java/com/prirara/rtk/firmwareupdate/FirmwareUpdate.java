/*
 * Public entry point for firmware updates. Each method forwards to the shared
 * FirmwareUpdateManager, so version checks, incoming device lines and the upload all act on one
 * state. checkVersion must succeed before startUpdate. Device replies must be fed in through
 * setCommandResponse while an upload runs.
 */
package com.prirara.rtk.firmwareupdate;

import com.prirara.rtk.firmwareupdate.common.OnCommandResponseListener;
import com.prirara.rtk.firmwareupdate.common.OnUpdateCheckListener;
import com.prirara.rtk.firmwareupdate.helper.FirmwareUpdateManager;

public class FirmwareUpdate {
	public static FirmwareUpdate getInstance() {
		return FirmwareUpdateHolder.getInstance();
	}
	
	/**
	 * 检查版本，结果通过回调OnUpdateCheckListener返回
	 * @param product 设备产品编号
	 * @param type 硬件类型
	 * @param version 原版本
	 * @param listener 获取版本监听回调
	 */
	public void checkVersion(String product, String type,String version, OnUpdateCheckListener listener) {
		FirmwareUpdateManager.getInstance().checkVersion(product,type,version,listener);
	}
	
	/**
	 * 返回原版本
	 */
	public String getFirmwareVersion() {
		return FirmwareUpdateManager.getInstance().firmwareVersion;
	}
	
	/**
	 * 获取接收到的指令
	 * @param ex 设备返回的指令
	 */
	public synchronized void setCommandResponse(String ex) {
		// Synchronized on this single instance, so concurrent callers hand lines to the manager
		// one at a time.
		FirmwareUpdateManager.getInstance().onResponse(ex);
	}
	
	/**
	 * 升级固件
	 * @param listener 固件升级结果监听
	 */
	public void startUpdate(OnCommandResponseListener listener) {
		FirmwareUpdateManager.getInstance().startUpdate(listener);
	}
	
	public static class FirmwareUpdateHolder {
		/**
		 * Created when the holder class is first initialized, which the JVM does once and
		 * thread-safely.
		 */
		private static final FirmwareUpdate INSTANCE = new FirmwareUpdate();

		private FirmwareUpdateHolder() {}

		public static FirmwareUpdate getInstance() {
			return INSTANCE;
		}
	}
}
