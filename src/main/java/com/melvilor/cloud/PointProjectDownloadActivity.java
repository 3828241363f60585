package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.base.widget.CustomTextViewLayoutFilePath;
import com.melvilor.project.FileEntry;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.ProjectSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Downloads a project archive from "DataUrl" over HTTP, unpacks it as the project "ProjectName"
 * in the chosen folder, registers and opens it. The worker posts what=0 (progress), 2 (failed),
 * 3 (opened) and 4 (not a project) to the handler.
 */
public class PointProjectDownloadActivity extends CommonBaseActivity implements View.OnClickListener
{
	private volatile boolean cancelled = false;

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://下载进度
			{
				setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
				setViewEnabled(R.id.textViewLayoutFilePath, false);
				setViewEnabled(R.id.editText_ProjectName, false);
				setVisibilityById(R.id.button_Download, View.GONE);
				setVisibilityById(R.id.button_Stop, View.VISIBLE);
				setTextById(R.id.textView_info, getString(R.string.string_downLoading));
				CustomProgressBar progressBar = (CustomProgressBar)findViewById(R.id.progressBar_Download);
				progressBar.setProgress(msg.arg1);
				break;
			}
			case 2: //下载中断
			{
				setTextById(R.id.textView_info, getString(R.string.string_downLoad_failed));
				setViewEnabled(R.id.textViewLayoutFilePath, true);
				setViewEnabled(R.id.editText_ProjectName, true);
				setVisibilityById(R.id.button_Download, View.VISIBLE);
				setVisibilityById(R.id.button_Stop, View.GONE);
				setTextById(R.id.button_Download, getString(R.string.button_download_again));
				break;
			}
			case 3: //工程打开成功
			{
				setResult(RESULT_OK);
				finish();
				break;
			}
			case 4: //工程配置错误
			{
				clearTextById(R.string.string_prompt_project_open_failed);
				finish();
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_project_share_data);

		setClickListenerById(R.id.button_Download, this);
		setClickListenerById(R.id.button_Stop, this);
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);

		setTextById(R.id.editText_ProjectName, getIntent().getStringExtra("ProjectName"));
		setTextById(R.id.textView_FileName, getIntent().getStringExtra("DataUrl"));
		CustomTextViewLayoutFilePath tvFilePath = (CustomTextViewLayoutFilePath)findViewById(R.id.textViewLayoutFilePath);
		tvFilePath.acceptText(ProjectManager.getInstance().getProjectsPath());

		setVisibilityById(R.id.linearLayout_Content, View.GONE);
		setVisibilityById(R.id.button_Import, View.GONE);
		setVisibilityById(R.id.button_OK, View.GONE);
		setVisibilityById(R.id.button_Stop, View.GONE);
		setVisibilityById(R.id.progressBar_Download, View.GONE);
	}

	private void download(final String dataUrl, final String projectPath, final String projectName)
	{
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String zipPath = ProjectManager.getInstance().getCachePath() + "/" + projectName + ".zip";
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(dataUrl).openConnection();
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					int total = connection.getContentLength();
					try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(zipPath))
					{
						byte[] buffer = new byte[8192];
						int count = 0;
						int n;
						while ((n = is.read(buffer)) > 0)
						{
							if (cancelled)
							{
								throw new java.io.IOException("cancelled");
							}
							os.write(buffer, 0, n);
							count += n;
							downloadHandler.sendMessage(downloadHandler.obtainMessage(0, total > 0 ? (int)(100L * count / total) : 0, 0));
						}
					}
					finally
					{
						connection.disconnect();
					}
				}
				catch (Exception e)
				{
					new File(zipPath).delete();
					downloadHandler.sendEmptyMessage(2);
					return;
				}

				StorageUtils.unzip(zipPath, projectPath);
				new File(zipPath).delete();

				ProjectSettings newSettings = new ProjectSettings();
				if (!newSettings.load(projectPath + "/config.job"))
				{
					StorageUtils.deleteRecursive(new File(projectPath));
					downloadHandler.sendEmptyMessage(4);
					return;
				}
				FileEntry fileEntry = new FileEntry();
				fileEntry.name = projectName;
				fileEntry.filePath = projectPath + "/config.job";
				fileEntry.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
				fileEntry.tag = newSettings.getCreateDateTime();
				fileEntry.label = newSettings.getOperator();
				ProjectManager.getInstance().addProjectEntry(fileEntry);
				downloadHandler.sendEmptyMessage(ProjectManager.getInstance().openProject(fileEntry.filePath) ? 3 : 4);
			}
		}).start();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Download)
		{
			String projectName = getTextById(R.id.editText_ProjectName).trim();
			CustomTextViewLayoutFilePath tvFilePath = (CustomTextViewLayoutFilePath)findViewById(R.id.textViewLayoutFilePath);
			if (projectName.isEmpty())
			{
				clearTextById(R.string.string_prompt_input_name_null);
				return;
			}
			String projectPath = TextUtil.format2("%s/%s", tvFilePath.getText(), projectName);
			if (new File(projectPath).exists())
			{
				clearTextById(R.string.string_prompt_project_name_exist);
				return;
			}
			download(getIntent().getStringExtra("DataUrl"), projectPath, projectName);
		}
		else if (v.getId() == R.id.button_Stop)
		{
			cancelled = true;
		}
		else
		{
			cancelled = true;
			finish();
		}
	}
}
