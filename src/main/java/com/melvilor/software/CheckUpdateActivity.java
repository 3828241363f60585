/*
 * Shows the details of a newly available app version from intent extras, lets the user download
 * and install it or choose to ignore it. When a direct URL is given, downloadApk runs on a worker
 * thread and streams the file to a ".temp" file, then renames it and hands it to
 * VersionChecker.installApk. Otherwise, or when the URL cannot be opened, the download is handed
 * to ActivationManager, which reports back through the TransferListener callbacks. Both paths
 * report through onProgress, onSaved and onAbort, which post messages 0, 1 and 2 to a Handler that
 * updates the views on the main thread. The downloadStream field is shared by the worker and UI
 * threads: nulling it stops the read loop, and finish refuses to close while it is set.
 */
package com.melvilor.software;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.advert.ActivationManager;
import app.advert.TransferListener;
import app.advert.VersionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckUpdateActivity extends CommonBaseActivity implements TransferListener, View.OnClickListener{

	/**
	 * When true, the ignore button is relabelled as cancel and simply closes the screen instead of
	 * offering the ignore-version dialog.
	 */
	private boolean		mustUpdate = false;
	/**
	 * Decides whether the Download button starts or aborts a download; the ignore button stays
	 * disabled while it is true.
	 */
	private boolean		downloading = false;
	private String		versionName = "";
	/**
	 * An empty value selects the ActivationManager path; downloadApk also clears it on connection
	 * failure, so later clicks use that path too.
	 */
	private String		versionUrl = "";
	/**
	 * Open HTTP stream of a direct download, read on the worker thread and closed or nulled from
	 * either thread; non-null means a direct download is active.
	 */
	private InputStream downloadStream = null;
	
	@Override
	protected boolean isSoftwareAndServiceReady()
	{
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_check_update);

	    mustUpdate = getIntent().getBooleanExtra("mustUpdate",  false);
	    versionName = getIntent().getStringExtra("versionName");

	    versionUrl = getIntent().getStringExtra("versionUrl");
	    // Normalising null to empty lets every later check, here and in onClick, use isEmpty
	    // alone.
	    if (versionUrl == null) {
	    	versionUrl = "";
	    }		    
	    
	    // Only the delegated path needs callbacks from ActivationManager; the direct path calls
	    // the listener methods itself.
	    if (versionUrl.isEmpty()) {
		    ActivationManager.getInstance().setListener(this);
	    }
	    
	    setTextById(R.id.text_version_new, TextUtil.format2("V%s", versionName));	    
	    setTextById(R.id.text_app_size, getIntent().getStringExtra("size"));	 
	    // The log extra carries literal backslash-r backslash-n sequences; for example the text
	    // a\r\nb becomes two lines, a and b.
	    setTextById(R.id.text_update_log, getIntent().getStringExtra("log").replace("\\r\\n", "\r\n"));	    
	    
	    setClickListenerById(R.id.button_Download, this);
	    setClickListenerById(R.id.button_ignore, this);
	    
	    if (mustUpdate) {
	    	setTextById(R.id.button_ignore, getString(R.string.button_cancel));
	    }

	    
    }

    
	
	/**
	 * Runs on the thread started by onClick; its outcome reaches the UI only through onProgress,
	 * onSaved or cancelDownload.
	 */
	private void downloadApk() {
		boolean bCompleted = false;
		int totalReadSize = 0;
		int m_nVersionFileLen = 0;
		FileOutputStream outputStream = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(versionUrl).openConnection();
			// getContentLength returns -1 when the server sends no length; the progress formula
			// below then reports 0 throughout.
			m_nVersionFileLen = conn.getContentLength();
			
			conn.connect();
			downloadStream = conn.getInputStream();
		} catch (Exception e) {

		}

		// Any failure to connect leaves the stream null; clearing versionUrl switches this screen
		// to the ActivationManager download, which starts at once.
		if (downloadStream == null) {
			versionUrl = "";
			ActivationManager.getInstance().setListener(this);
			ActivationManager.getInstance().requestDownload();
			
			return;
		}
		
		// Takes the text after the last '/', so ".../app-2.1.apk" gives "app-2.1.apk"; with no '/'
		// the whole URL is used.
		String strFileName = versionUrl.substring(versionUrl.lastIndexOf('/') + 1);
		String strDownLoadFileName = String.format("%s/%s",
				ProjectManager.getInstance().getInstallationPath(), strFileName);

		// The first progress message shows the progress bar and disables the ignore button before
		// any bytes arrive.
		onProgress(strFileName, 0);
		
		try {	
			// Writing to a separate ".temp" file means an interrupted download never overwrites an
			// earlier complete file of the same name.
			File xVersionFile = new File(strDownLoadFileName + ".temp");
			if (xVersionFile.exists()) {
				xVersionFile.delete();
			}
			xVersionFile.createNewFile();
			outputStream = new FileOutputStream(xVersionFile);

			byte[] bytes = new byte[2048];
			int count = 0;
			while (true) {
				// the stream is set to null when the download is cancelled
				InputStream inputStream = downloadStream;
				if (inputStream == null) {
					break;
				}
				count = inputStream.read(bytes);
				// Only an end-of-stream read marks the download complete; a cancel or a read error
				// leaves bCompleted false.
				if (count <= 0) {
					bCompleted = true;
					break;
				}
				outputStream.write(bytes, 0, count);

				totalReadSize += count;
				// Computed in double so totalReadSize * 100 cannot overflow int; for example
				// 524288 of 1048576 bytes gives 50.
				onProgress(strFileName, m_nVersionFileLen > 0 ? (int) (totalReadSize * 100.0 / m_nVersionFileLen) : 0);
			}

			outputStream.flush();
			outputStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ensures the file is closed when an exception skipped the close inside the try block.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}

		if (bCompleted) {
			
	    	try {
				// Nulling the stream ends the active-download state, so finish is allowed again.
				downloadStream.close();
				downloadStream = null;
			} catch (Exception e) {
			}

	    	try {			
				// The old file is deleted first so the completed temp file can take its name.
				File xFileOld = new File(strDownLoadFileName);
				if (xFileOld.exists()) {
					xFileOld.delete();
				}
				
				File xFileTemp = new File(strDownLoadFileName + ".temp");
		    	xFileTemp.renameTo(xFileOld);

			} catch (Exception e) {
			}

			onSaved(strDownLoadFileName, strFileName);
			
			//安装该APK文件
			VersionChecker.installApk(strDownLoadFileName);
		}
		else {
			// After a cancel the stream is already null and this does nothing; after a read error
			// it closes the stream and reports the abort.
			cancelDownload();
		}
		

	}

	/**
	 * Called from the UI thread to abort; the worker loop then sees a null stream or gets an error
	 * from reading the closed one and stops.
	 */
	private void cancelDownload() {
    	if (downloadStream != null) {
    		try {
    			downloadStream.close();
    			downloadStream = null;
			} catch (Exception e) {
			}
    		
    		onAbort();
    	}
	}
	
    /**
     * Every view update goes through this handler because the listener callbacks can arrive on the
     * worker thread; what is 0 for progress, 1 for saved and 2 for aborted.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				{
	    			setVisibilityById(R.id.textView_info, View.VISIBLE);
	    			setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
	    			
	    			downloading = true;
	    			setViewEnabled(R.id.button_ignore, downloading == false);
	    			
	    			setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoading), msg.getData().getString("fileName")));
	    			((CustomProgressBar)findViewById(R.id.progressBar_Download)).setProgress(msg.getData().getInt("progress"));
	    			setTextById(R.id.button_Download, getString(R.string.button_download_abort));
				}
    			
    			
				break;

			case 1:
				downloading = false;
    			setViewEnabled(R.id.button_ignore, downloading == false);
				
				setTextById(R.id.button_Download, getString(R.string.button_download_again));
    			((CustomProgressBar)findViewById(R.id.progressBar_Download)).setProgress(100);
    			
    			setTextById(R.id.textView_info, 
    					String.format("%s%s", 
    							getString(R.string.string_downLoad), 
    							msg.getData().getString("fileName")));
				break;
			case 2:
				downloading = false;
    			setViewEnabled(R.id.button_ignore, downloading == false);
    			
    			setTextById(R.id.button_Download, getString(R.string.button_download_again));
    			setTextById(R.id.textView_info, 
    					String.format("%s", getString(R.string.string_downLoad_failed)));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// While a direct download is running, closing the screen is ignored; otherwise the
		// listener is detached from ActivationManager first.
		if (null != downloadStream) {
			return;
		}
		
	    ActivationManager.getInstance().setListener(null);
	    super.finish();
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_Download) {
			if (downloading) {
				// Aborting must go to whichever path started the download, chosen by whether a
				// direct URL is still set.
				if (versionUrl.isEmpty()) {
					ActivationManager.getInstance().cancel();
				}
				else {
					cancelDownload();					
				}

				downloading = false;
				setTextById(R.id.button_Download, getString(R.string.button_download_again));
				setTextById(R.id.textView_info, String.format("[%s]", getString(R.string.button_download_abort)));
			}
			else {
				if (versionUrl.isEmpty()) {
					ActivationManager.getInstance().requestDownload();	
				}
				else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							downloadApk();
						}
					}).start();					
				}

				
				// Starting a download clears any earlier choice to ignore versions.
				SystemConfig.getInstance().setIgnoreVersion(false, "");
				SystemConfig.getInstance().saveConfig();
				
				downloading = true;
				setTextById(R.id.button_Download, getString(R.string.button_download_abort));
				setTextById(R.id.textView_info, getString(R.string.string_waiting_downLoad));
			}   			
			
			setViewEnabled(R.id.button_ignore, downloading == false);
		}
		else if (v.getId() == R.id.button_ignore) {
			if (mustUpdate) {
				finish();
			}
			else {
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_ignore_update_version, null);				
				// Preselects the ignore-all option when the saved configuration already ignores
				// every version.
				if (SystemConfig.getInstance().isIgnoreAllVersion()) {
					((RadioButton)layout.findViewById(R.id.radio_button_ignore_all)).setChecked(true);
				}
				
				MessageDialog xMessageDialog = new MessageDialog(CheckUpdateActivity.this, layout, getString(R.string.string_prompt), getString(R.string.button_ok), getString(R.string.button_cancel), false);
				xMessageDialog.setListener(new MessageDialog.OnButtonClickListener() {
					
					@Override
					public void onPositiveClick(View xview, DialogInterface dialog, int which) {
						RadioButton radioButtonSelectAll = (RadioButton)layout.findViewById(R.id.radio_button_ignore_all);
						
						// Saves either ignore-all or ignore-this-version, then closes the screen;
						// cancelling the dialog leaves the screen open.
						SystemConfig.getInstance().setIgnoreVersion(radioButtonSelectAll.isChecked(), versionName);
						SystemConfig.getInstance().saveConfig();					
						
						finish();
					}
					
					@Override
					public void onNegativeClick(View xview, DialogInterface dialog, int which) {
						
					}
				});
				
				xMessageDialog.show();
			}
		}
		
	}

	@Override
	public void onFail() {
		
	}

	@Override
	public void onAbort() {
		// The failure message needs no data, so the bundle is empty.
		Bundle bundle = new Bundle();
		Message message = new Message();
		message.what = 2;
		message.setData(bundle);
		if (null != handler) {
			handler.sendMessage(message);
		}
	}

	@Override
	public void onProgress(String strName, int percentage) {
		// Progress reports with an empty name are dropped and never reach the UI.
		boolean flag = (strName.length() > 0);
		if (!flag) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("fileName", strName);
		bundle.putInt("progress", percentage);
		Message message = new Message();
		message.what = 0;
		message.setData(bundle);
		if (null != handler) {
			handler.sendMessage(message);
		}
	}

	@Override
	public void onSaved(String path, String strName) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", strName);
		Message message = new Message();
		message.what = 1;
		message.setData(bundle);
		if (null != handler) {
			handler.sendMessage(message);
		}
		
	}

}
