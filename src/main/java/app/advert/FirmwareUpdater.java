package app.advert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.setting.FirmwareUpdateActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;

public class FirmwareUpdater extends FileTransfer
{
	private FileTransfer subDownloader = null;
	private boolean autoCheck = true;
	private TransferListener listenerForwarder = new TransferListener()
	{
		@Override
		public void onFail()
		{
			if (uiListener != null)
				uiListener.onFail();
		}

		@Override
		public void onProgress(String file, int pct)
		{
			if (uiListener != null)
				uiListener.onProgress(file, pct);
		}

		@Override
		public void onAbort()
		{
			if (uiListener != null)
				uiListener.onAbort();
		}

		@Override
		public void onSaved(String file, String target)
		{
			if (uiListener != null)
				uiListener.onSaved(file, target);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					if (uiListener != null)
						uiListener.onAbort();
					break;
				case 2:
				{
					final Intent intent = new Intent(AppHelper.currentActivity, FirmwareUpdateActivity.class);
					final String version = msg.getData().getString("size");
					final String versionName = msg.getData().getString("versionName");
					final String versionUrl = msg.getData().getString("versionUrl");
					final String detail = msg.getData().getString("log");
					boolean back = msg.getData().getBoolean("mustUpdate", false);
					intent.putExtra("mustUpdate", back);
					intent.putExtra("versionName", versionName);
					intent.putExtra("versionUrl", versionUrl);
					intent.putExtra("size", version == null ? "" : version);
					intent.putExtra("log", detail);
					AppHelper.startActivityForResult(intent, R.id.button_Update);
					break;
				}
				case 3:
					AppHelper.showToast(AppHelper.getStringById(R.string.toast_latest_version));
					break;
			}
		}
	};

	private TransferListener uiListener = null;

	public FirmwareUpdater()
	{
		setListener(listenerForwarder);

		setStatusListener(new ConnectListener()
		{
			@Override
			public void onResult(boolean isOK)
			{
				if (!autoCheck) {
					SimpleEventPoster.postActive(isOK);
					if (!isOK)
						handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onConnectionLost()
			{
				if (isBusy() && uiListener != null)
					uiListener.onAbort();
			}
		});
	}

	@Override
	protected boolean handleText(MessageCode code, String s)
	{
		if (super.handleText(code, s))
			return true;

		final StringSplitter param = this.parser;
		param.split(s, "\\|");
		final ResultCode result = ResultCode.fromCode(param.getInt(0));

		switch (code)
		{
			case CODE_MESS_VERSION_GET_BACK:
			{
				final String newVer = param.getString(1);
				final int size = param.getInt(2);
				final String verUrl = param.getString(3).replaceAll("\\\\t\\\\t", "\\|");
				final String desc = param.getString(4).replaceAll("\\\\t\\\\t", "\\|");
				ResultCode forceUpdate = ResultCode.ERROR_EXIST_NEW_VERSION_1;

				if (result == ResultCode.ERROR_EXIST_NEW_VERSION_3)
					startFirmwareDownload();
				else if (result == ResultCode.ERROR_NO_NEW_VERSION)
					handler.sendEmptyMessage(3);
				else if (result != ResultCode.SUCCESS) {
					final Bundle data = new Bundle();
					data.putBoolean("mustUpdate", result == ResultCode.ERROR_EXIST_NEW_VERSION_2);
					data.putString("versionName", newVer);
					data.putString("versionUrl", verUrl);
					data.putString("size", String.format("%.2fM", size / 1024.0));
					data.putString("log", desc);
					final Message msg = new Message();
					msg.what = 2;
					msg.setData(data);
					handler.sendMessage(msg);
				}
				return true;
			}
			case CODE_MESS_VERSION_DOWNLOAD_BACK:
			{
				if (result == ResultCode.SUCCESS)
				{
					final String addr = param.getString(1);
					final String file = param.getString(2);
					if (subDownloader != null) {
						subDownloader.cancel();
						subDownloader = null;
					}
					// A "host:port" address means the file is served by another server
					if (addr.length() > 0 && !isBusy())
					{
						final StringSplitter hostPort = new StringSplitter();
						hostPort.split(addr, ":");
						subDownloader = new FileTransfer();
						subDownloader.setListener(listenerForwarder);
						subDownloader.setServer(hostPort.getString(0), hostPort.getInt(1));
						subDownloader.startDownload(file, ProjectManager.getInstance().getInstallationPath(), "", false);
					}
					else
						startDownload(file, ProjectManager.getInstance().getInstallationPath(), "", false);
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isBusy()
	{
		if (subDownloader != null && subDownloader.isBusy())
			return true;
		return super.isBusy();
	}

	@Override
	public void cancel()
	{
		super.cancel();
		if (subDownloader != null && subDownloader.isBusy())
			subDownloader.cancel();
	}

	public void checkVersion(boolean bAuto)
	{
		final String serial = DeviceManager.getInstance().deviceInfo.serialNumber;
		if (serial.isEmpty())
			return;
		autoCheck = bAuto;
		final String content = TextUtil.format2("%d|%d|%s|%s|%s|%s|%d|", 
				SoftwareAuthorization.getInstance().getLicenseType(),
				AppHelper.getConfig().getCode(), serial, 
				DeviceManager.getInstance().deviceInfo.firmwareVersion,
				AppHelper.getLocale().getLanguage(), 
				DeviceManager.getInstance().deviceInfo.stationAlias, 
				bAuto ? 1 : 0);
		sendMessage(MessageCode.CODE_MESS_VERSION_GET, content);
	}

	public void startFirmwareDownload()
	{
		autoCheck = false;
		if (isBusy())
			return;
		if (subDownloader != null) {
			subDownloader.cancel();
			subDownloader = null;
		}

		final String serial = DeviceManager.getInstance().deviceInfo.serialNumber;
		if (serial.isEmpty())
			return;
		final String content = TextUtil.format2("%s|%s", serial, DeviceManager.getInstance().deviceInfo.stationAlias);
		sendMessage(MessageCode.CODE_MESS_VERSION_DOWNLOAD, content);
	}

	public void setUiListener(TransferListener callback)
	{
		uiListener = callback;
	}

	public void stopAll()
	{
		super.cancel();
		if (subDownloader != null)
			subDownloader.cancel();
	}
}
