/*
 * Fetches firmware metadata and the image through ApiClient and turns the image into upload
 * commands. checkUpdate stores the expected MD5 from the server reply, and download later hashes
 * the received bytes against it. If checkUpdate has not answered first, every download fails
 * verification. A verified image is cut into 512-byte packets, each wrapped in a text command, and
 * handed to the DownloadCallback with a one-byte checksum of the whole image. Download errors use
 * code 105 and packet-building errors use code 107.
 */
package com.prirara.rtk.firmwareupdate.helper;

import com.prirara.rtk.firmwareupdate.callback.DownloadCallback;
import com.prirara.rtk.firmwareupdate.callback.VersionCheckCallback;
import com.prirara.rtk.firmwareupdate.net.ApiClient;
import com.prirara.rtk.firmwareupdate.util.ChecksumUtil;
import com.prirara.rtk.firmwareupdate.util.HexUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 固件下载封装
 */
class FirmwareDownloader {
	
	//每包数据长度
	private int packetSize = 512;

	public DownloadCallback callback;
	public ApiClient client;
	
	//固件MD5
	private String expectedMd5;
	
	/**
	 * A new instance starts with no client, so the constructor always creates one.
	 */
	public FirmwareDownloader() {
		if (client == null) {
			client = new ApiClient();
		}
	}
	
	public static FirmwareDownloader getInstance() {
		return FirmwareDownloaderHolder.getInstance();
	}
	
	/**
	 * 下载固件
	 * @param url   下载地址
	 * @param callback 执行下载回调
	 */
	public void download(String url, DownloadCallback callback) {
		if (client == null || callback == null) {
			return;
		}
		this.callback = callback;
		client.download(url, new ApiClient.DownloadListener() {

			@Override
			public void onError(String info) {
				callback.onError(105, info);
			}

			@Override
			public void onData(byte[] data) {
				if (data.length > 0) {
					try {
						MessageDigest md = MessageDigest.getInstance("MD5");
						byte[] digest = md.digest(data);
						BigInteger bigInt = new BigInteger(1, digest);
						// Pads the unsigned digest to 32 lowercase hex digits; the comparison is
						// case-sensitive, and a null expectedMd5 never matches.
						String md5 = String.format("%032x", bigInt);
						if (md5.equals(expectedMd5)) {
							buildPackets(data);
						} else {
							// Goes through this listener's onError, so it reaches the callback as
							// code 105.
							onError("固件文件校验失败");
						}
					} catch (NoSuchAlgorithmException e) {
						onError("固件文件校验失败");
					}
				} else {
					onError("固件文件无信息");
				}
			}
		});
	}
	
	/**
	 * 构建数据分包
	 */
	private void buildPackets(byte[] d) {
		try {
			int len = d.length;
			// Example: 1300 bytes give ceil(1300 / 512) = 3 packets covering bytes 0 to 511, 512
			// to 1023 and 1024 to 1299, the last one 276 bytes long.
			int count = (int) Math.ceil(d.length * 1.0 / packetSize);
			ArrayList<byte[]> packets = new ArrayList<>();
			// The i == 0 clause guarantees at least one pass.
			for (int i = 0; i == 0 || i < count; i++) {
				byte[] dataByte;
				if (i == count - 1) {
					dataByte = Arrays.copyOfRange(d, i * packetSize, len);
				} else {
					dataByte = Arrays.copyOfRange(d, i * packetSize, (i + 1) * packetSize);
				}
				// Hex text of the packet bytes themselves, sent inside the command.
				String md5 = HexUtil.toHexString(dataByte, false);
				// The checksum is computed over the command with a placeholder where the checksum
				// goes, then the command is rebuilt with the real value after the asterisk.
				String newCmd = ChecksumUtil.calculate(String.format("#PTAX,UPDATE,DATA,%s,%s,%s*%s\r\n", i, dataByte.length, md5, "orCode"));
				byte[] handleByte = String.format("#PTAX,UPDATE,DATA,%s,%s,%s*%s\r\n", i, dataByte.length, md5, newCmd).getBytes();
				packets.add(handleByte);
			}
			if (!packets.isEmpty()) {
				if (callback != null) {
					// len reaches FirmwareUpdateManager, which announces it as the total size in
					// its START command.
					callback.onPacketsReady(packets, new byte[]{ChecksumUtil.calculateByte(d)}, len);
				}
			} else {
				if (callback != null) {
					callback.onError(107, "新版本固件分包无数据");
				}
			}
		}catch (Exception e) {
			if (callback != null) {
				callback.onError(107, e.getMessage());
			}
		}
	}
	
	/**
	 * 联网获取更新信息
	 * @param product 设备产品编号
	 * @param type 设备类型
	 * @param version 原版本
	 * @param callback 获取版本信息回调
	 */
	public void checkUpdate(String product,String type,int version, VersionCheckCallback callback) {
		if (callback == null || client == null) {
			callback.onCheckFailed(101, "初始化时传入参数有误");
			return;
		}
		client.checkVersion(product,type,version, new ApiClient.VersionListener() {

			@Override
			public void onFailure(int statusCode, String msg) {
				callback.onCheckFailed(102, msg);
			}

			@Override
			public void onVersionInfo(int statusCode, String versionCode,int fullPacketSize,String md5, String info) {
				// Kept for the later check in onData; fullPacketSize is passed on as text.
				expectedMd5 = md5;
				callback.onVersionInfo(statusCode, versionCode, fullPacketSize + "", md5, info);
			}
		});
	}
	
	public static class FirmwareDownloaderHolder{
		private static final FirmwareDownloader INSTANCE = new FirmwareDownloader();

		private FirmwareDownloaderHolder() {}

		public static FirmwareDownloader getInstance() {
			return INSTANCE;
		}
	}
}
