/*
 * Checks a server for a newer app version, then downloads and installs the package.
 * requestVersionCheck sends a request, and handleText parses the pipe-separated reply and stores
 * the download URL and server version in SystemConfig. Depending on the result code, it starts a
 * download, shows a toast or opens CheckUpdateActivity, with the user-facing steps posted through
 * messageHandler. A download reply may name a separate host:port, served by a second FileTransfer.
 * Transfer events from both connections pass through proxyListener to the outside listener, and a
 * saved file is installed. The shared silent flag decides whether failures surface and whether
 * ignored versions are suppressed.
 */
package app.advert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.CheckUpdateActivity;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;

import java.io.File;

public class VersionChecker extends FileTransfer {
	/**
	 * Timer-driven countdown to the next silent check. A value of -1 disables it.
	 */
	private int retryCountdown = 6;
	/**
	 * True for background checks. requestVersionCheck sets it, and requestDownload forces it
	 * false.
	 */
	private boolean silent = true;	
	/**
	 * Second transfer, created only when a download reply names its own address while this
	 * connection is idle.
	 */
	private FileTransfer downloader = null;

	/**
	 * Outside listener that proxyListener forwards every transfer event to.
	 */
	private TransferListener listener5 = null;

	public VersionChecker() {
		// Calls the base setListener directly, because this class's setListener only stores the
		// outside listener.
		super.setListener(proxyListener);

		setStatusListener(new ConnectListener() {
			@Override
			public void onResult(boolean isSuccess) {
				// Connection results reach the user only for non-silent requests. A failure posts
				// message 1, which reports onAbort on the handler.
				if (!VersionChecker.this.silent) {
					SimpleEventPoster.postActive(isSuccess);

					if (!isSuccess) {
						messageHandler.sendEmptyMessage(1);
					}
				}
			}
			@Override
			public void onConnectionLost() {
				// A lost connection counts as an abort only while a transfer on either connection
				// is running.
				if (VersionChecker.this.isBusy() && null != listener5) {
					listener5.onAbort();
				}
			}
		});
	}
	
	public static void installApk(String filePath) {
		File file = new File(filePath);
		// A missing file is skipped without any error.
		if (!file.exists()) {
			return;
		}
		try {
			Intent apkIntent = new Intent("android.intent.action.VIEW");
			// The installer is given a file URI with read permission, and any failure to start it
			// is only logged.
			apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			apkIntent.setDataAndType(AppHelper.getFileUri(AppHelper.currentActivity, file), "application/vnd.android.package-archive");
			AppHelper.startActivity(apkIntent);
		} catch (Exception e) {
			Log.e("VersionChecker", "Unable to start installation of " + filePath, e);
		}
	}

	public static boolean hasNewVersion() {
		String curVersion = AppHelper.getVersionName();

		String newVersion = SystemConfig.getInstance().getServerSoftwareVersion();

		// An empty stored server version, meaning no reply recorded yet, yields false.
		if (!newVersion.isEmpty()) {
			return isVersionLower(curVersion, newVersion);
		}

		return false;
	}

	// Compares the first four dot-separated parts of both versions
	private static boolean isVersionLower(String version1, String version2) {
		StringSplitter sp1 = new StringSplitter();
		StringSplitter sp2 = new StringSplitter();
		sp1.split(version1, "\\.");
		sp2.split(version2, "\\.");
		if (sp1.getInt(0) < sp2.getInt(0)) {
			return true;
		} else if (sp1.getInt(0) > sp2.getInt(0)) {
			return false;
		}

		if (sp1.getInt(1) < sp2.getInt(1)) {
			return true;
		} else if (sp1.getInt(1) > sp2.getInt(1)) {
			return false;
		}

		if (sp1.getInt(2) < sp2.getInt(2)) {
			return true;
		} else if (sp1.getInt(2) > sp2.getInt(2)) {
			return false;
		}

		// Only "less than" is tested on the last part, since equal or greater both mean "not
		// lower".
		if (sp1.getInt(3) < sp2.getInt(3)) {
			return true;
		}

		return false;
	}

	@Override
	protected void initServer() {
		// When this config flag is set, a fixed host and port 6000 replace the base server choice.
		if (SystemConfig.getInstance().hasAutoSurveyAzimuth()) {
			byte[] ips = {'s','e','r','v','e','r','1','.','c','o','m','p','a','n','y','.','e','x','a','m','p','l','e'};
			host = new String(ips, 0, ips.length);
			port = 6000;
		} else {
			super.initServer();
		}
	}

	@Override
	public void onTimer() {
		// Starting from 6, the seventh call takes the value below zero, sends a silent check and
		// rearms the countdown at 60.
		if (retryCountdown >= 0) {
			--retryCountdown;
			if (retryCountdown < 0) {
				retryCountdown = 60;
				if (silent) {
					requestVersionCheck(true);
				} else {
					// For a non-silent session, timer retries stop instead.
					retryCountdown = -1;
				}
			}
		}

		super.onTimer();
	}
	
	@Override
	protected boolean handleText(MessageCode headCode, String dataString) {
		// The base class handles the message codes it knows first.
		if (super.handleText(headCode, dataString)) {
			return true;
		}

		parser.split(dataString, "\\|");

		// Field 0 of every reply is the result code.
		ResultCode errorCode = ResultCode.fromCode(parser.getInt(0));

		switch (headCode) {
		case CODE_MESS_VERSION_GET_BACK:
		{
			// Any version reply ends the retry countdown.
			retryCountdown = -1;

			String mainVer = parser.getString(1);
			int size = parser.getInt(2);

			String url = parser.getString(3);
			// The escaped sequence stands for '|', which cannot appear raw because '|' separates
			// the fields.
			url = url.replaceAll("\\\\t\\\\t","\\|");

			String log = parser.getString(4);
			log = log.replaceAll("\\\\t\\\\t","\\|");

			// 记录下载地址
			SystemConfig.getInstance().setSoftwareAppUrl(url);

			// 记录最新版本
			SystemConfig.getInstance().setServerSoftwareVersion(mainVer);

			// 主动检查更新并且禁止了更新
			if (errorCode == ResultCode.ERROR_EXIST_NEW_VERSION_1
					&& silent
					&& (SystemConfig.getInstance().isIgnoreAllVersion()
							|| mainVer.equalsIgnoreCase(SystemConfig.getInstance().getIgnoreVeVersion()))) {
				// In a silent check, an optional new version (code 43) that the user ignores is
				// treated as success, so nothing is shown.
				errorCode = ResultCode.SUCCESS;
			}

			// Code 45 downloads and installs without asking the user.
			if (errorCode == ResultCode.ERROR_EXIST_NEW_VERSION_3) {
				// 自动下载、安装
				requestDownload();
			}
			else if (errorCode == ResultCode.ERROR_NO_NEW_VERSION) {
				messageHandler.sendEmptyMessage(3);
			} else if (errorCode == ResultCode.SUCCESS) {
				// nothing
				return true;
			} else {
				// Every other code, including 43, 44 and errors, opens the update screen. Only 44
				// marks the update as mandatory.
				Bundle data = new Bundle();
				data.putBoolean("mustUpdate", errorCode == ResultCode.ERROR_EXIST_NEW_VERSION_2);
				data.putString("versionName", mainVer);
				data.putString("versionUrl", url);
				// The size is divided by 1024. For example, 5120 shows as "5.00M".
				data.putString("size", String.format("%.2fM", size / 1024.0));
				data.putString("log", log);

				Message msg = new Message();
				msg.what = 2;
				msg.setData(data);

				messageHandler.sendMessage(msg);
			}

			return true;
		}
		case CODE_MESS_VERSION_DOWNLOAD_BACK:
		{
			// 下载新版本
			if (errorCode == ResultCode.SUCCESS) {
				// Field 1 is an optional host:port and field 2 is the remote file path.
				String address = parser.getString(1);
				String filePath = parser.getString(2);

				if (null != downloader) {
					downloader.cancel();
					downloader = null;
				}

				// With an address and an idle connection, a separate transfer is made to that
				// host. Otherwise this connection downloads. Both save to the installation path
				// and report through proxyListener.
				if (address.length() > 0 && !isBusy()) {
					StringSplitter st = new StringSplitter();
					st.split(address, ":");

					downloader = new FileTransfer();
					downloader.setListener(proxyListener);
					downloader.setServer(st.getString(0), st.getInt(1));

					downloader.startDownload(filePath, ProjectManager.getInstance().getInstallationPath(), "", false);
				} else {
					startDownload(filePath, ProjectManager.getInstance().getInstallationPath(), "", false);
				}
			}
			return true;
		}
		}

		return false;
	}
	
	@Override
	public boolean isBusy()
	{
		if (null != downloader && downloader.isBusy()) {
			return true;
		}
		
		return super.isBusy();
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		// A downloader that is still transferring keeps running here, while stop() cancels it
		// unconditionally.
		if (null != downloader && !downloader.isBusy()) {
			downloader.cancel();
		}
	}

	public void requestVersionCheck(boolean isSilent) {
		// Silent is stored before sending so that the reply and the status callbacks see it.
		silent = isSilent;

		// The trailing 1 or 0 tells the server whether the check is silent.
		String dataString = TextUtil.format2("%d|%d|%s|%s|%s|%s|%d|",
				SoftwareAuthorization.getInstance().getLicenseType(),
				AppHelper.getConfig().getCode(),
				AppHelper.getConfig().getAppTag(),
				AppHelper.getVersionName(),
				AppHelper.getLocale().getLanguage(),
				SoftwareAuthorization.getInstance().getSerialPrefix(),
				isSilent ? 1 : 0);
		sendMessage(MessageCode.CODE_MESS_VERSION_GET, dataString);
	}

    public void requestDownload() {
		silent = false;
    	
    	// Ignored while either connection is transferring.
    	if (isBusy()) {
    		return;
    	}
    	
		if (null != downloader) {
			downloader.cancel();
			downloader = null;
		}
    	
 		String dataString = TextUtil.format2("%s|%s|%s", 
				AppHelper.getConfig().getAppTag(),
				SoftwareAuthorization.getInstance().getSerialPrefix(),
				AppHelper.getLocale().getLanguage());
		
		sendMessage(MessageCode.CODE_MESS_VERSION_DOWNLOAD, dataString);		
	}

	public void setListener(TransferListener listener) {
		listener5 = listener;
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (null != listener5) {
					listener5.onAbort();
				}
				break;
			case 2:
				Intent intent = new Intent(AppHelper.currentActivity, CheckUpdateActivity.class);

				String size = msg.getData().getString("size");
				String ver = msg.getData().getString("versionName");
				String url = msg.getData().getString("versionUrl");
				String log = msg.getData().getString("log");
				boolean mustUpdate = msg.getData().getBoolean("mustUpdate", false);

				intent.putExtra("mustUpdate", mustUpdate);
				intent.putExtra("versionName", ver);
				intent.putExtra("versionUrl", url);
				// A missing size becomes an empty string.
				intent.putExtra("size", (null == size) ? "" : size);
				intent.putExtra("log", log);

				AppHelper.startActivity(intent);
				break;
			case 3:
				AppHelper.showToast(AppHelper.getStringById(R.string.toast_latest_version));
				break;
			default:
				break;
			}
		}
	};

	private TransferListener proxyListener = new TransferListener() {
		@Override
		public void onFail() {
			if (null != listener5) {
				listener5.onFail();
			}
		}
		@Override
		public void onProgress(String name, int progress) {
			if (null != listener5) {
				listener5.onProgress(name, progress);
			}
		}
		@Override
		public void onAbort() {
			if (null != listener5) {
				listener5.onAbort();
			}
		}
		@Override
		public void onSaved(String name, String client) {
			if (null != listener5) {
				listener5.onSaved(name, client);
			}
			// Every saved file is passed to the installer after the outside listener is told.
			installApk(name);
		}
	};
	
	public void stop() {
		// Skips this class's cancel so that the downloader is cancelled even while busy.
		super.cancel();
		
		if (null != downloader) {
			downloader.cancel();
		}
	}
	
}
