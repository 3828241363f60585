package app.advert;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.project.ProjectManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImeiChecker extends FileTransfer implements TransferListener
{
	public static int checkCounter = -1;
	public static boolean imeiValid = true;
	private int requestCount = 0;

	private int retryCountdown = 15;
	private boolean imeiReady = false;

	public ImeiChecker()
	{
		setListener(this);
	}

	private void requestImei()
	{
		if (isBusy())
			return;

		requestCount++;
		startDownload(TextUtil.format2("Android_Survey_Gintec/GinteImei.txt"),
				ProjectManager.getInstance().getCachePath(), "", true);
	}

	@Override
	public void onAbort() { }

	@Override
	public void onTimer()
	{
		if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_CARTOCAD
				&& AppHelper.getConfig() != AppId.APP_ID_SURVEY_GINTEC)
			return;

		if (!imeiReady)
		{
			if (--retryCountdown < 0) {
				retryCountdown = 30;
				requestImei();
			}
		}

		if (checkCounter >= 0 && ++checkCounter >= 180) {
			checkCounter = -1;
			imeiValid = checkImei(DeviceManager.getInstance().deviceInfo.rtkInfo.imei);
		}

		super.onTimer();
	}

	@Override
	public void onFail()
	{
		imeiReady = false;
	}

	@Override
	public void onProgress(String file, int pct)
	{
		retryCountdown = requestCount * 30;
	}

	public boolean checkImei(String imei)
	{
		if (imei.isEmpty())
			return true;
		
		boolean valid = true;
		final String fileName = TextUtil.format2("%s/.GinteImei.txt",
				ProjectManager.getInstance().getCachePath());

		try
		{
			final InputStream inputStream = new FileInputStream(fileName);
    	    final InputStreamReader inputreader = new InputStreamReader(inputStream);
    	    final BufferedReader buffreader = new BufferedReader(inputreader);
    	    String line = "";
    	    valid = true;
    	    while ((line = buffreader.readLine()) != null)
    	    {
    	    	if (line.isEmpty())
    	    		continue;
    	    	
    	    	if (line.indexOf(imei) > 0) {
    	    		valid = true;
    	    		break;
    	    	} else
    	    		valid = false;
    	    }
    	    
    	    inputStream.close();
		}
		catch (final IOException e) { return true; }

		return valid;
	}

	@Override
	public void onSaved(String file, String target)
	{
		imeiReady = true;
	}
}
