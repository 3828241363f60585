/*
 * Drives a firmware upgrade over a text command channel. checkVersion queries the server and keeps
 * its reply in fields. startUpdate downloads and splits the image, then runs uploadPackets, a
 * polling loop that sends commands through the listener and sleeps between steps. onResponse only
 * stores parsed acks in fields that the loop reads, so replies must arrive from another thread
 * while uploadPackets blocks its caller. States are 1 (START sent until acked), 2 (one packet per
 * ack), 3 (END sent, awaiting its ack) and 4 (done).
 */
package com.prirara.rtk.firmwareupdate.helper;

import android.util.Log;

import com.prirara.rtk.firmwareupdate.ack.DataAck;
import com.prirara.rtk.firmwareupdate.ack.EndAck;
import com.prirara.rtk.firmwareupdate.ack.StartAck;
import com.prirara.rtk.firmwareupdate.callback.DownloadCallback;
import com.prirara.rtk.firmwareupdate.callback.VersionCheckCallback;
import com.prirara.rtk.firmwareupdate.common.OnCommandResponseListener;
import com.prirara.rtk.firmwareupdate.common.OnUpdateCheckListener;
import com.prirara.rtk.firmwareupdate.info.AppVersionInfo;
import com.prirara.rtk.firmwareupdate.info.SerialNumberInfo;
import com.prirara.rtk.firmwareupdate.util.ChecksumUtil;
import com.prirara.rtk.firmwareupdate.util.HexUtil;
import com.prirara.rtk.firmwareupdate.util.VersionUtil;

import java.util.List;

/**
 * 固件升级管理
 */
public class FirmwareUpdateManager {
	private static final String TAG = "FirmwareUpdateManager";
	public String firmwareVersion = "";
	private int checkCode;
	private String statusMessage;
	private String latestVersion;
	private String releaseNote;
	private String updateDescription;

	public List<byte[]> packets;
	public byte[] firmwareDigest;
	private int totalSize = 0;
	private int packetSize = 0;
	public OnCommandResponseListener commandListener;
	private int state;
	private DataAck dataAck;
	
	private StartAck startAck;
	private AppVersionInfo appVerInfo;
	private SerialNumberInfo snInfo;
	private EndAck endAck;
	private int dataIndex;
	private volatile boolean upgrading = false;
	
	public static FirmwareUpdateManager getInstance() {
		return FirmwareUpdateManagerHolder.getInstance();
	}
	
	/**
	 * 检查版本，结果通过回调OnUpdateCheckListener返回
	 * @param product 设备产品编号
	 * @param type 硬件类型
	 * @param version 原版本
	 * @param listener 获取版本监听回调
	 */
	public void checkVersion(String product, String type,String version, OnUpdateCheckListener listener) {
		this.firmwareVersion = version;
		// The raw string is kept for getFirmwareVersion; the parsed number is used for the
		// comparison below.
		int currentVersion = VersionUtil.parseVersion(version);
		FirmwareDownloader.getInstance().checkUpdate(product,type,currentVersion, new VersionCheckCallback() {

			@Override
			public void onVersionInfo(int statusCode, String status, String version, String md5, String info) {
				// Arguments arrive in the order FirmwareDownloader.checkUpdate passes them. The
				// second, versionCode, is kept in statusMessage and later used by startUpdate as
				// the download address. The third is fullPacketSize as text, and the fourth is the
				// MD5.
				checkCode = statusCode;
				statusMessage = status;
				latestVersion = version;
				releaseNote = md5;
				updateDescription = info;
				// Reports an update as available when the parsed current version is below the
				// integer in the third argument, e.g. 3 against 5 gives true; a non-numeric value
				// makes Integer.parseInt throw.
				listener.versionInfo(currentVersion < Integer.parseInt(version),version,info);
			}

			@Override
			public void onCheckFailed(int statusCode, String msg) {
				listener.getVersionInfoFaill(statusCode,msg);
			}
		});
	}
	
	/**
	 * 固件升级
	 */
	public void startUpdate(OnCommandResponseListener listener) {
		// Returns silently unless a listener is given and checkVersion has stored a non-empty
		// address.
		if (listener == null || statusMessage == null || statusMessage.isEmpty()) {
			return;
		}
		commandListener = listener;
		FirmwareDownloader.getInstance().download(statusMessage, new DownloadCallback() {
			@Override
			public void onError(int statusCode, String msg) {
				listener.status(statusCode,msg);
			}
			@Override
			public void onPacketsReady(List<byte[]> data, byte[] digest, int fullSize) {
				packets = data;
				totalSize = fullSize;
				// Matches the packet size FirmwareDownloader uses.
				packetSize = 512;
				firmwareDigest = digest;
				// Runs the blocking upload loop on whichever thread delivers the packets.
				uploadPackets(packets,totalSize);
			}
		});
	}
	
	public void onResponse(String line) {
		handleResponse(line);
	}
	
	private void handleResponse(String line) {
		// Matching is case-sensitive and the first match wins; lines matching none are ignored,
		// and each match replaces the earlier stored result.
		if (line.contains("DEVICE.INFO.SN")) {
			snInfo = CommandParser.parseSerialNumber(line);
		}
		else if (line.contains("DEVICE.INFO.APP_VER")) {
			appVerInfo = CommandParser.parseAppVersion(line);
		}
		else if (line.contains("PTAX,UPDATE,START")) {
			startAck = CommandParser.parseStartAck(line);
		}
		else if (line.contains("PTAX,UPDATE,DATA")) {
			dataAck = CommandParser.parseDataAck(line);
		}
		else if (line.contains("PTAX,UPDATE,END")) {
			endAck = CommandParser.parseEndAck(line);
		}
	}
	
	/**
	 * 状态：1 发送开始指令，2 写入数据分包，3 等待结束应答，4 升级完成
	 */
	private void uploadPackets(List<byte[]> packets, int totalSize) {
		if(commandListener == null) {
			commandListener.status(108, "请调用init方法初始化");
			return;
		}
		// Keeps a second loop from starting; the flag is cleared only when state 4 is reached.
		if (upgrading) {
			commandListener.status(109,"正在升级中，请稍后");
			return;
		}
		upgrading = true;
		// Clearing old acks keeps replies from an earlier run from advancing this one.
		startAck = null;
		dataAck = null;
		endAck = null;
		state = 1;
		while (true) {
			if (state == 4) {
				return;
			}
			int delay = 200;
			switch (state) {
				case 1:
					Log.d(TAG,"FirmwareUpdate -> START");
					// START carries the total size, the packet count and the total size again,
					// e.g. 1300, 3, 1300, with the checksum inserted as in the data packets.
					String crcw = ChecksumUtil.calculate(String.format("#PTAX,UPDATE,START,%s,%s,%s*%s\r\n", totalSize, packets.size(), totalSize, "orCode"));
					String cmdw = String.format("#PTAX,UPDATE,START,%s,%s,%s*%s\r\n", totalSize, packets.size(), totalSize, crcw);
					commandListener.command(cmdw.getBytes(), state,-1);
					try {
						// Fixed wait for the reply; without an ok START ack, state stays 1 and
						// START is sent again on the next pass, about every 4.7 seconds.
						Thread.sleep(4500);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					if (startAck != null && startAck.isOk()) {
						state = 2;
						dataIndex = 0;
					}
					break;
				case 2:
					// Sends the next packet when it is the first one or the previous one was acked
					// ok; clearing dataAck first makes the following pass wait for a fresh reply.
					if (dataIndex==0 || (dataIndex < packets.size() && (dataAck != null && dataAck.isOk()))) {
						Log.d(TAG,"FirmwareUpdate -> WRITE updateDataCount " + dataIndex);
						byte[] bytes = packets.get(dataIndex);
						// Progress before this packet, e.g. index 3 of 10 packets gives 30.
						double percentf = dataIndex * 1.0d / packets.size() * 100;
						int percent = (int) percentf;
						dataAck = null;
						commandListener.command(bytes, state,percent);
						dataIndex++;
					}
					// A failed ack steps the index back and marks the ack ok, so the next pass
					// resends the same packet.
					if (dataAck != null && !dataAck.isOk()) {
						dataIndex--;
						dataAck.setOk(true);
					}
					// After the last packet has gone out, END is sent once its ack is ok; END
					// carries the hex of the one-byte whole-image checksum.
					if (dataIndex == packets.size()) {
						if (dataAck != null && dataAck.isOk()) {
							Log.d(TAG,"FirmwareUpdate -> WRITE updateDataCount ok ");
							state = 3;
							if (firmwareDigest != null) {
								String hex = HexUtil.toHexString(firmwareDigest, false);
								String orc = ChecksumUtil.calculate(String.format("#PTAX,UPDATE,END,%s*%s\r\n", hex, "orCode"));
								String crc = String.format("#PTAX,UPDATE,END,%s*%s\r\n", hex, orc);
								commandListener.command(crc.getBytes(),state,-1);
								// Only the pass that sent END waits longer, 500 ms instead of 200.
								delay = 500;
							}
						}
					}
					break;
				case 3:
					// Polls until an ok END ack has been stored.
					if (endAck != null && endAck.isOk()) {
						Log.d(TAG,"FirmwareUpdate -> END");
						state = 4;
						// After success the device is asked for its device info, and state 4 ends
						// the loop at the next check.
						commandListener.command("#sic,,get,device.info\r\n".getBytes(),state,-1);
						upgrading = false;
					}
					break;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	
	/**
	 * 封装单例
	 */
	public static class FirmwareUpdateManagerHolder {
		private static final FirmwareUpdateManager INSTANCE = new FirmwareUpdateManager();

		private FirmwareUpdateManagerHolder() {}

		public static FirmwareUpdateManager getInstance() {
			return INSTANCE;
		}
	}
}
