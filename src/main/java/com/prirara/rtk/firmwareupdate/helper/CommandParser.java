/*
 * Turns single text lines received from the device into info and acknowledgement objects. The info
 * parsers split the line with splitFields and return null when it has fewer than five fields. They
 * then compare the command name in field 2 case-insensitively and return null when it names
 * another command. The three ack parsers do no splitting and only look for the text OK.
 */
package com.prirara.rtk.firmwareupdate.helper;

import com.prirara.rtk.firmwareupdate.ack.DataAck;
import com.prirara.rtk.firmwareupdate.ack.EndAck;
import com.prirara.rtk.firmwareupdate.ack.StartAck;
import com.prirara.rtk.firmwareupdate.info.AppVersionInfo;
import com.prirara.rtk.firmwareupdate.info.DeviceInfo;
import com.prirara.rtk.firmwareupdate.info.DeviceRegistration;
import com.prirara.rtk.firmwareupdate.info.SerialNumberInfo;

public class CommandParser {
	
	/**
	 * 是否确定成功
	 */
	public static boolean isAckOk(String[] dataArr) {
		// Needs at least five fields, as splitFields guarantees; the result is ok if field 3 or
		// field 4 equals ok in any letter case.
		return dataArr[3].compareToIgnoreCase("ok") == 0
				|| dataArr[4].compareToIgnoreCase("ok") == 0;
	}
	
	/**
	 * 分割字段，字段不足5个时返回null
	 */
	public static String[] splitFields(String ex) {
		// Each carriage return, double comma, comma, vertical bar or asterisk is one separator,
		// with the double comma tried before the single one. For example A,,B,C,ok,V*CS gives A,
		// B, C, ok, V, CS, so the command name sits at index 2 and the value at index 4.
		// String.split drops trailing empty fields.
		String[] split = ex.split("\r|,,|,|\\||\\*");
		if(split.length < 5) {
			return null;
		}
		return split;
	}
	
	/**
	 * 分割字段，不按竖线分割
	 */
	public static String[] splitRawFields(String ex) {
		return ex.split("\r|,,|,|\\*");
	}
	
	
	/**
	 * DEVICE.INFO.APP_VER
	 */
	public static AppVersionInfo parseAppVersion(String protocolEx){
		String[] splitFields = splitFields(protocolEx);
		if(splitFields == null) {
			return null;
		}
		AppVersionInfo appVersion = null;
		if(splitFields[2].compareToIgnoreCase("DEVICE.INFO.APP_VER") == 0) {
			appVersion = new AppVersionInfo();
			appVersion.setValue(splitFields[4]);
		}
		return appVersion;
	}
	
	/**
	 * device.info
	 */
	public static DeviceInfo parseDeviceInfo(String protocolEx) {
		String[] splitFields = splitFields(protocolEx);
		if(splitFields == null) {
			return null;
		}
		DeviceInfo deviceInfo = null;
		if(splitFields[2].compareToIgnoreCase("device.info") == 0) {
			deviceInfo = new DeviceInfo();
			deviceInfo.setOk(isAckOk(splitFields));
			// The value is optional: with exactly five fields only the ok flag is set.
			if(splitFields.length > 5) {
				deviceInfo.setValue(splitFields[5]);
			}
		}
		return deviceInfo;
	}
	
	
	/**
	 * parse serial number ack
	 */
	public static SerialNumberInfo parseSerialNumber(String protocolEx){
		String[] splitFields = splitFields(protocolEx);
		if(splitFields == null) {
			return null;
		}
		SerialNumberInfo serialNumber = null;
		if(splitFields[2].compareToIgnoreCase("device.info.sn") == 0) {
			serialNumber = new SerialNumberInfo();
			serialNumber.setValue(splitFields[4]);
		}
		return serialNumber;
	}
	
	/**
	 * 解析设备注册信息
	 */
	public static DeviceRegistration parseDeviceRegistration(String protocolEx){
		String[] splitFields = splitFields(protocolEx);
		if(splitFields == null) {
			return null;
		}
		DeviceRegistration deviceRegister = null;
		if(splitFields[2].compareToIgnoreCase("device.regi") == 0) {
			// Re-splits the raw line without treating a lone vertical bar as a separator, so
			// values containing one stay whole; fields 4 to 6 become result, value and extra.
			String[] splitRawFields = protocolEx.split("\r|,,|,|,\\||\\*");
			if(splitRawFields.length < 7) {
				return null;
			}
			deviceRegister = new DeviceRegistration();
			deviceRegister.setResult(splitRawFields[4]);
			deviceRegister.setValue(splitRawFields[5]);
			deviceRegister.setExtra(splitRawFields[6]);
		}
		return deviceRegister;
	}
	/**
	 * 解析升级结束应答
	 */
	public static EndAck parseEndAck(String dataStr){
		EndAck ack = new EndAck();
		// Case-sensitive search anywhere in the line; a line without OK still yields an ack
		// object, just one that was never set ok.
		if (dataStr.contains("OK")) {
			ack.setOk(true);
		}
		return ack;
	}
	/**
	 * 解析升级开始应答
	 */
	public static StartAck parseStartAck(String dataStr){
		StartAck ack = new StartAck();
		if (dataStr.contains("OK")) {
			ack.setOk(true);
		}
		return ack;
	}
	/**
	 * 解析数据分包应答
	 */
	public static DataAck parseDataAck(String dataStr){
		DataAck ack = new DataAck();
		if (dataStr.contains("OK")) {
			ack.setOk(true);
		}
		return ack;
	}
}
