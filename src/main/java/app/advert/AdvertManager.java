/*
 * Runs an advert cycle on top of the inherited transfer client. On timer ticks it counts down,
 * then sends a request with licence, config code, device id, version, language, stored key and
 * serial prefix. The reply is handled in handleText: on success the advert details are saved to an
 * ini file in the cache path, keyed by the device id, and the image is downloaded through a
 * separate FileTransfer. An optional QR code is downloaded through this object. loadAdvert reads
 * that file back and also sets the key that the next request sends.
 */
package app.advert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;

import java.io.FileInputStream;
import java.util.Calendar;

public class AdvertManager extends FileTransfer
{
	public static class AdvertInfo
	{
		public Bitmap	image		= null;
		public String	url			= "";
		public int		timeCount	= 3;
	}

	// 请求广告前的倒计时
	private int		countdown	= 15;

	// 是否正在下載
	private boolean	downloading	= false;

	/**
	 * Set only by loadAdvert from the stored file and sent as the sixth request field, so it stays
	 * empty until a file has loaded.
	 */
	private String	keyId		= "";

	/**
	 * Separate client for the image download, so this object can still fetch the QR code at the
	 * same time.
	 */
	private FileTransfer	advertClient	= null;

	public AdvertManager()
	{

	}

	@Override
	public void onTimer()
	{
		if (!downloading)
		{
			countdown--;
			// Each tick while idle takes one off: from the initial 15, the first request goes out
			// on the 16th tick, when the counter reaches -1; later requests are 300 ticks apart.
			if (countdown < 0)
			{
				countdown = 300;
				requestAdvert();
			}
		}

		super.onTimer();
	}

	// 接收数据消息处理
	@Override
	protected boolean handleText(MessageCode errorCode, String text)
	{
		if (super.handleText(errorCode, text))
			return true;

		parser.split(text, "\\|");

		ResultCode result = ResultCode.fromCode(parser.getInt(0));
		switch (errorCode)
		{
			case CODE_MESS_ADVERT_DOWNLOAD_BACK:

				// Set before the result is checked, so any reply stops the countdown; in this
				// class only ERROR_EXECUTE_FAILED clears it again.
				downloading = true;
				if (result == ResultCode.SUCCESS)
				{
					IniFile advertInfoFile = new IniFile();
					advertInfoFile.setString("[KeyId]", parser.getString(1));
					advertInfoFile.setInt("[TimeCount]", parser.getInt(2));
					advertInfoFile.setString("[StartTime]", parser.getString(3));
					advertInfoFile.setString("[EndTime]", parser.getString(4));
					// The regex matches the literal text backslash-t backslash-t and turns it back
					// into "|". The reply body itself is split on "|", so "a\t\tb" is stored as
					// "a|b".
					advertInfoFile.setString("[AdvertUrl]", parser.getString(5).replaceAll("\\\\t\\\\t", "\\|"));

					String advertUrl = parser.getString(6);
					String fileName = parser.getString(7);
					String fileExt = fileName;

					// Keeps the part after the last slash and prefixes a dot: "ads/pic.png"
					// becomes ".pic.png", the name loadAdvert later decodes from the cache path.
					if (fileExt.indexOf('/') >= 0)
					{
						fileExt = fileExt.substring(fileExt.lastIndexOf('/') + 1);
					}

					fileExt = "." + fileExt;

					advertInfoFile.setString("[ImageFileName]", fileExt);
					advertInfoFile.save(TextUtil.format2("%s/advert_%s.ini", ProjectManager.getInstance().getCachePath(), AppHelper.getUuid()));

					String qrCodeUrl = parser.getString(8);

					// 下载广告图片

					if (advertClient != null)
					{
						advertClient.cancel();
					}

					advertClient = new FileTransfer();
					advertClient.setListener(this.getListener());

					//设置广告下载地址
					if (advertUrl.length() > 0 && !isBusy())
					{
						StringSplitter advertUrlSplit = new StringSplitter();
						advertUrlSplit.split(advertUrl, ":");
						// advertUrl is "host:port"; "host:9000" yields host "host" and port 9000.
						// Without it, the new client keeps its default server.
						advertClient.setServer(advertUrlSplit.getString(0), advertUrlSplit.getInt(1));
					}

					advertClient.startDownload(fileName, ProjectManager.getInstance().getCachePath(), "", true);

					if (!qrCodeUrl.isEmpty())
						this.startDownload(qrCodeUrl, ProjectManager.getInstance().getCachePath(), "app_qr_code.png", true);
				}
				else if (result == ResultCode.ERROR_EXECUTE_FAILED)
				{
					downloading = false;
				}

				return true;
		}

		return false;
	}

	@Override
	public void cancel()
	{
		super.cancel();

		// Stops the image client only while it is busy; cancelDownload stops it regardless.
		if (advertClient != null && advertClient.isBusy())
			advertClient.cancel();
	}

	public void requestAdvert()
	{
		if (isBusy())
			return;

		// A new request drops any image download still running from the previous reply.
		if (advertClient != null)
		{
			advertClient.cancel();
			advertClient = null;
		}

		String strContents = TextUtil.format2("%d|%d|%s|%s|%s|%s|%s|%s|", SoftwareAuthorization.getInstance().getLicenseType(), AppHelper.getConfig().getCode(), AppHelper.getUuid(),
				AppHelper.getVersionName(), AppHelper.getLocale().getLanguage(), keyId, SoftwareAuthorization.getInstance().getSerialPrefix(), "");

		// 发送下载请求
		this.sendMessage(MessageCode.CODE_MESS_ADVERT_DOWNLOAD, strContents);
	}

	public AdvertInfo loadAdvert()
	{
		StorageUtils.ensureDir(ProjectManager.getInstance().getCachePath());

		IniFile advertInfoFile = new IniFile();
		if (advertInfoFile.load(TextUtil.format2("%s/advert_%s.ini", ProjectManager.getInstance().getCachePath(), AppHelper.getUuid())))
		{
			keyId = advertInfoFile.getString("[KeyId]");

			int startTime = advertInfoFile.getInt("[StartTime]");
			int endTime = advertInfoFile.getInt("[EndTime]");
			int currentTime = NumberParser.parseInt(TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime()));

			// yyyyMMdd numbers order like calendar days, so the window is inclusive at both ends.
			if (startTime > currentTime || endTime < currentTime)
				return null;

			AdvertInfo info = new AdvertInfo();

			info.timeCount = advertInfoFile.getInt("[TimeCount]");

			// Out-of-range display times such as 0 or 45 fall back to 5.
			if (info.timeCount < 1 || info.timeCount > 30)
				info.timeCount = 5;

			info.url = advertInfoFile.getString("[AdvertUrl]");

			String fileName = advertInfoFile.getString("[ImageFileName]");
			try
			{
				String fullFileName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), fileName);

				info.image = BitmapFactory.decodeFile(fullFileName);
			}
			catch (Exception e)
			{
				return null;
			}

			// A missing or undecodable image yields no advert even when the date window matches.
			if (info.image == null)
				return null;

			return info;
		}

		return null;
	}

	public void cancelDownload()
	{
		super.cancel();

		if (advertClient != null)
		{
			advertClient.cancel();
		}
	}
}
