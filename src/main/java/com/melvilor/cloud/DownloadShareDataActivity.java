/*
 * Downloads one shared file, named by intent extras, into a local folder while showing progress.
 * The Download button runs downloadFile on a new thread, after a confirm dialog if the target
 * exists. downloadFile streams the HTTP response into a ".temp" file and renames it once the whole
 * stream is read. It posts what codes 0 (progress), 1 (done) and 2 (failed) to handler, which
 * alone changes the views. The shared inputStream field ties the worker to cancelDownload and
 * finish: Stop closes it, and finish is refused while it is set.
 */
package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.base.widget.CustomTextViewLayoutFilePath;
import com.melvilor.base.widget.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadShareDataActivity extends CommonBaseActivity implements android.view.View.OnClickListener {
	/**
	 * The worker thread sets this and the UI thread may close it; volatile so each side sees the
	 * other's writes. A non-null value means a transfer is open, which blocks finish.
	 */
	private	volatile InputStream	inputStream	= null;
	/**
	 * Server-side name from the "fileName" extra; it builds the download URL, not the local name.
	 */
	private String fileName = "";

	@SuppressLint("HandlerLeak")
	private Handler	handler	= new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Progress: hides the action buttons, shows Stop, locks the folder picker and sets the
			// bar from "progress", 0 to 100.
			case 0:
				setVisibilityById(R.id.textView_info, View.VISIBLE);
				setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
				setViewEnabled(R.id.textViewLayoutFilePath, false);
				
				setVisibilityById(R.id.button_Cancel, View.GONE);
				setVisibilityById(R.id.button_Download, View.GONE);
				setVisibilityById(R.id.button_OK, View.GONE);
				setVisibilityById(R.id.button_Stop, View.VISIBLE);

				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoading), msg.getData().getString("fileName")));
				CustomProgressBar downloadBar = (CustomProgressBar) findViewById(R.id.progressBar_Download);
				downloadBar.setProgress(msg.getData().getInt("progress"));
				break;
			// Done: fills the bar and closes the screen; finish goes through because downloadFile
			// clears inputStream before posting this.
			case 1:
				CustomProgressBar downloadBar2 = (CustomProgressBar) findViewById(R.id.progressBar_Download);
				downloadBar2.setProgress(100);

				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoad), msg.getData().getString("fileName")));
				
				msg.getData().getString("filePath");

				setVisibilityById(R.id.button_Stop, View.GONE);
				setVisibilityById(R.id.button_Download, View.GONE);
				setVisibilityById(R.id.button_OK, View.VISIBLE);
				
				finish();
				break;
				
			case 2:
				setTextById(R.id.textView_info, String.format("%s", getString(R.string.string_downLoad_failed)));
				setVisibilityById(R.id.button_Stop, View.GONE);
				setVisibilityById(R.id.button_Download, View.VISIBLE);
				setVisibilityById(R.id.button_OK, View.VISIBLE);
				
				setTextById(R.id.button_Download, getString(R.string.button_download_again));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_share_data);

		fileName = getIntent().getStringExtra("fileName");
		// Without a server name there is nothing to fetch, so the screen closes at once.
		if (null == fileName || fileName.isEmpty())
		{
			finish();
			return;
		}
		
    	FunctionType functionType = FunctionType.TYPE_FUNCTION_FILE;
    	setTextById(R.id.textView_Function, functionType.getTitle());

    	String showFileName = getIntent().getStringExtra("realName");
    	if (null == showFileName || showFileName.isEmpty())
    	{
    		showFileName = fileName;
    	}
    	else
    	{
    		// The shown and saved name becomes realName and the suffix extra in the "%s.%s"
    		// pattern, e.g. "site" and "dxf" give "site.dxf".
    		showFileName = TextUtil.format2("%s.%s", showFileName, getIntent().getStringExtra("suffix"));
    	}
    	setTextById(R.id.textView_FileName, showFileName);
    	
    	CustomTextViewLayoutFilePath textViewLayoutFilePath = (CustomTextViewLayoutFilePath) findViewById(R.id.textViewLayoutFilePath);
    	textViewLayoutFilePath.acceptText(functionType.getFilePath());
    	
    	setClickListenerById(R.id.button_Download, this);
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Stop, this);
	}
	
	private void downloadFile()
	{
    	// fileName here is still the field, because the local of the same name is declared below;
    	// the URL is the "filePath" extra plus the server name.
    	String filePath = TextUtil.format2("%s/%s", getIntent().getStringExtra("filePath"), fileName);
    	String totalPath = null;

    	// The local file takes the shown name, which can differ from the server name.
    	String fileName = getTextById(R.id.textView_FileName);
    	
    	CustomTextViewLayoutFilePath textViewLayoutFilePath = (CustomTextViewLayoutFilePath) findViewById(R.id.textViewLayoutFilePath);
    	totalPath = String.format("%s/%s", textViewLayoutFilePath.getText(), fileName);

		// A name that would resolve outside the chosen folder fails before anything is written.
		if (!isInsideFolder(textViewLayoutFilePath.getText(), fileName))
		{
			handler.sendEmptyMessage(2);
			return;
		}

		int downloadSize = 0;
		Bundle bundleBegin = new Bundle();
		bundleBegin.putString("fileName", fileName);
		bundleBegin.putInt("progress", 0);
		Message msgBegin = new Message();
		msgBegin.what = 0;
		msgBegin.setData(bundleBegin);

		if (handler != null)
		{
			handler.sendMessage(msgBegin);
		}

		try
		{
			URL url = new URL(filePath);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			downloadSize = urlConn.getContentLength();

			urlConn.connect();
			inputStream = urlConn.getInputStream();
		}
		catch (Exception e)
		{
		}

		// Any failure while opening the connection is swallowed above and leaves inputStream null,
		// which lands here.
		if (null == inputStream)
		{
			AppHelper.showToastMessage(getString(R.string.SYS_GPRS_STAT_CONNECTFAIL), true);
			handler.sendEmptyMessage(2);

			return;
		}

		// only set once the whole stream has been read
		boolean bIsOK = false;
		FileOutputStream fileOutputStream = null;
		try
		{
			// Bytes go to a side file, so an existing file of the target name is only replaced
			// after a full download.
			String fileTemp = totalPath;
			fileTemp += ".temp";
	
			File downLoadedFile = new File(fileTemp);
	
			if (downLoadedFile.exists())
			{
				downLoadedFile.delete();
			}
	
			downLoadedFile.createNewFile();
			fileOutputStream = new FileOutputStream(downLoadedFile);
	
			byte buf[] = new byte[2048];
			int downloadCount = 0;
			int currentSize = 0;
			do {
				// The field is read once into a local because cancelDownload may null it from the
				// UI thread.
				InputStream stream = inputStream;
				if (stream != null)
				{
					downloadCount = stream.read(buf);
					// read gives -1 at end of stream; reaching it is the only way bIsOK becomes
					// true.
					if (downloadCount <= 0)
					{
						bIsOK = true;
						break;
					}
					fileOutputStream.write(buf, 0, downloadCount);
					currentSize += downloadCount;

					Bundle bundleProgress = new Bundle();
					bundleProgress.putString("fileName", fileName);
					// Percent of the announced length, e.g. 2048 of 4096 bytes gives 50; when the
					// server sent no length (-1) it stays 0.
					bundleProgress.putInt("progress", downloadSize > 0 ? (int) (100.0 * currentSize / downloadSize) : 0);
					Message msgProgress = new Message();
					msgProgress.what = 0;
					msgProgress.setData(bundleProgress);

					if (handler != null)
					{
						handler.sendMessage(msgProgress);
					}
				}
				else
				{
					handler.sendEmptyMessage(2);
					break;
				}

			}
			while(downloadCount > 0);
			fileOutputStream.flush();
			fileOutputStream.close();
		}
		catch (MalformedURLException e)
		{
			bIsOK = false;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			bIsOK = false;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			bIsOK = false;
			e.printStackTrace();
		}
		finally
		{
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		if (bIsOK)
		{
			try
			{
				// The stream is released before message 1 is posted so the finish it triggers is
				// not refused.
				inputStream.close();
				inputStream = null;
			}
			catch(Exception e)
			{	
			}
			
			try
			{
				// The old target is removed first so the temp file can take its name.
				File downLoadedFile = new File(totalPath);
				if (downLoadedFile.exists())
				{
					downLoadedFile.delete();
				}

				File tempFile = new File(totalPath + ".temp");
				tempFile.renameTo(downLoadedFile);
			}
			catch(Exception e)
			{
			}

			Bundle bundle = new Bundle();
			bundle.putString("fileName", totalPath);
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			
			if (handler != null)
			{
				handler.sendMessage(msg);
			}
		}
		else
		{
			// On failure the partial side file is removed; cancelDownload then closes the stream
			// and posts what 2 if the stream is still open.
			File filePath2 = new File(totalPath + ".temp");
			if (filePath2.exists())
			{
				filePath2.delete();
			}
			
			cancelDownload();
		}
	}
	
	/**
	 * Both paths are made canonical so ".." and links resolve, and a separator is appended so a
	 * sibling like /data/ab does not pass for base /data/a. E.g. folder /data/a with name ../b
	 * gives /data/b and is rejected; an IOException also counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name)
	{
		try
		{
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator))
			{
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * synchronized so the Stop click and the worker's failure path run it one at a time; what 2 is
	 * posted only when a stream was open.
	 */
	private synchronized void cancelDownload()
	{
		if (null != inputStream)
		{
			try
			{
				inputStream.close();
				inputStream = null;
			}
			catch(Exception e)
			{	
			}
			
			handler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void finish()
	{
		// While a transfer holds inputStream, closing is refused, so Cancel, OK and the done
		// message end the screen only once the stream is released.
		if (null != inputStream)
		{
			return;
		}
		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Download)
		{
	    	CustomTextViewLayoutFilePath textViewLayoutFilePath = (CustomTextViewLayoutFilePath) findViewById(R.id.textViewLayoutFilePath);
	    	String fileNameText = getTextById(R.id.textView_FileName);
			File newFile = new File(textViewLayoutFilePath.getText(), fileNameText);
			if (newFile.exists())
			{
				MessageDialog	messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_export_file_exist, R.string.button_ok, R.string.button_cancel);
				messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int id) {
						// Network reads must stay off the UI thread, so each download gets its own
						// thread.
						Thread newThread = new Thread(new Runnable() {
							@Override
							public void run() {
								downloadFile();
							}
						});
						newThread.start();
					}
					
					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int id) {

					}
					
				});
				messageDialog.show();
			}
			else
			{
				Thread newThread = new Thread(new Runnable() {
					@Override
					public void run() {
						downloadFile();
					}
				});
				newThread.start();
			}
		}
		else if (v.getId() == R.id.button_Stop)
		{
			cancelDownload();
		}
		else if (v.getId() == R.id.button_Cancel || v.getId() == R.id.button_OK)
		{
			finish();
		}
	}

	/**
	 * Left empty, so calling hideWaiting does nothing on this screen.
	 */
	@Override
	protected void hideWaiting()
	{
	}
}
