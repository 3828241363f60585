/*
 * Shows the details of an available firmware update from Intent extras and runs its download
 * through a FirmwareUpdater. The TransferListener callbacks pack their data into Messages (what 0
 * for progress, 1 for saved, 2 for aborted) and post them to progressHandler, which does all view
 * updates on the handler's thread. The downloading flag is shared by onClick and the handler: it
 * flips the Download button between start and abort and disables the ignore button while a
 * transfer runs. A saved file returns its path with result code 998 and closes the screen, and
 * finish stops any transfer still running.
 */
package com.melvilor.device.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;

import app.advert.FirmwareUpdater;
import app.advert.TransferListener;

public class FirmwareUpdateActivity extends CommonBaseActivity implements TransferListener, View.OnClickListener
{
	/**
	 * Created on the first Download click and reused by later clicks.
	 */
	private FirmwareUpdater						downloader			= null;
	
	/**
	 * Read from the Intent in onCreate; when set, the ignore button is relabelled as cancel.
	 */
	private boolean								mustUpdate			= false;

	private boolean								downloading			= false;

	private String								versionName 		= "";
	
	@Override
	public void onFail()
	{
	}

	/**
	 * Posts what 2 with an empty bundle, which shows the failed text and re-enables the ignore
	 * button.
	 */
	@Override
	public void onAbort()
	{
		Bundle b = new Bundle();
		// 信息的捆绑必须为封装到Bundle中
		
		Message msg = new Message();
		msg.what = 2;
		msg.setData(b);
		
		if(progressHandler != null)
		{
			progressHandler.sendMessage(msg);
		}
	}

	@Override
	public void onProgress(String fileName, int sizeRate)
	{
		// Progress reports with an empty file name are dropped.
		if (fileName.length() <= 0)
		{
			return;
		}
		
		Bundle b = new Bundle();
		// 信息的捆绑必须为封装到Bundle中
		b.putString("fileName", fileName);
		b.putInt("progress", sizeRate);
		
		Message msg = new Message();
		msg.what = 0;
		msg.setData(b);
		
		if(progressHandler != null)
		{
			progressHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts what 1 carrying the saved path and name; the handler turns it into the activity
	 * result.
	 */
	@Override
	public void onSaved(String filePath, String fileName)
	{
		Bundle b = new Bundle();
		// 信息的捆绑必须为封装到Bundle中
		b.putString("filePath", filePath);
		b.putString("fileName", fileName);
		
		Message msg = new Message();
		msg.what = 1;
		msg.setData(b);
		
		if(progressHandler != null)
		{
			progressHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler								progressHandler		= new Handler()
																	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Progress message: it reveals the progress views, marks a download as running and
			// shows the file name and percentage.
			case 0:
				setVisibilityById(R.id.textView_info, View.VISIBLE);
				setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
				
			    downloading = true;
			    setViewEnabled(R.id.button_ignore, false);
				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoading), msg.getData().getString("fileName")));
				
				((CustomProgressBar) findViewById(R.id.progressBar_Download)).setProgress(msg.getData().getInt("progress"));
				
				setTextById(R.id.button_Download,getString(R.string.button_download_abort));
				break;
			// Save message: it fills the bar to 100, returns the path under "RootPath" with code
			// 998 and closes the screen.
			case 1:
			    downloading = false;
			    setViewEnabled(R.id.button_ignore, true);
			    setTextById(R.id.button_Download,getString(R.string.button_download_again));
			    ((CustomProgressBar) findViewById(R.id.progressBar_Download)).setProgress(100);
				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoad), msg.getData().getString("fileName")));
				
				Intent intent = new Intent();
				intent.putExtra("RootPath", msg.getData().getString("filePath"));
				FirmwareUpdateActivity.this.setResult(998, intent);
				
				FirmwareUpdateActivity.this.finish();
				
				break;
			// Abort message: it clears the running flag and offers a fresh download.
			case 2:
			    downloading = false;
			    setViewEnabled(R.id.button_ignore, true);
				setTextById(R.id.button_Download,getString(R.string.button_download_again));
				setTextById(R.id.textView_info, String.format("%s", getString(R.string.string_downLoad_failed)));
				break;
			}

		}
	};

	@Override
	public void finish()
	{
		// Stops any transfer so none keeps running after the screen closes.
		if(downloader != null)
		{
			downloader.stopAll();			
		}
		
		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.button_Download)
		{
			// Here downloading is true, so the Download button works as an abort button.
			if (downloading)
			{
				downloader.stopAll();
				downloading = false;

				setTextById(R.id.button_Download, getString(R.string.button_download_again));
				setTextById(R.id.textView_info, String.format("[%s]", getString(R.string.button_download_abort)));
			}
			else
			{
				if (downloader == null)
				{
					downloader = new FirmwareUpdater();
				}

				// The listener is set again on every start, so callbacks from the reused updater
				// reach this activity.
				downloader.setListener(this);
				downloader.startFirmwareDownload();
				downloading = true;

				setTextById(R.id.button_Download, getString(R.string.button_download_abort));
				setTextById(R.id.textView_info, getString(R.string.string_waiting_downLoad));
			}
			// The ignore button can be used only while no download is running.
			setViewEnabled(R.id.button_ignore, !downloading);
		}
		else if(v.getId() == R.id.button_ignore)
		{
			if (mustUpdate)
			{
				this.finish();
			}
			else
			{
				this.finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_update);
		
		mustUpdate = this.getIntent().getBooleanExtra("mustUpdate", false);
		
		 versionName = this.getIntent().getStringExtra("versionName");
		 setTextById(R.id.text_version_new, TextUtil.format2("V%s", versionName));
		 setTextById(R.id.text_app_size, this.getIntent().getStringExtra("size"));
		 // The log extra holds literal backslash-r-backslash-n sequences, which are turned into
		 // real line breaks for display.
		 setTextById(R.id.text_update_log, this.getIntent().getStringExtra("log").replace("\\r\\n", "\r\n"));
		 
		 setClickListenerById(R.id.button_Download, this);
		 setClickListenerById(R.id.button_ignore, this);

		if (mustUpdate)
		{
			setTextById(R.id.button_ignore, getString(R.string.button_cancel));
		}
	}
}
