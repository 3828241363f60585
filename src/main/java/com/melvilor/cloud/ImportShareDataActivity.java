package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomProgressBar;

import app.advert.ShareCodeReceiver;
import app.advert.TransferListener;

/**
 * Shows data received by share code or QR code ("ShareFunctionType", "DataContent", and for a file
 * "FileName"/"FileSize"), downloads the file into the folder of its kind, and imports it through
 * FunctionType.execute. The check button imports as the default (code library, coordinate system,
 * CAD drawing library). Transfer callbacks post what=0 (progress), 1 (saved) and 2 (aborted).
 */
public class ImportShareDataActivity extends CommonBaseActivity implements TransferListener, View.OnClickListener
{
	private FunctionType functionType = FunctionType.TYPE_FUNCTION_NULL;

	private String dataContent = "";

	private String fileName = "";

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://下载进度
			{
				setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
				setVisibilityById(R.id.button_Download, View.GONE);
				setVisibilityById(R.id.button_Stop, View.VISIBLE);
				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoading),
						msg.getData().getString("fileName")));
				CustomProgressBar progressBar = (CustomProgressBar)findViewById(R.id.progressBar_Download);
				progressBar.setProgress(msg.getData().getInt("progress"));
				break;
			}
			case 1://下载完成
			{
				CustomProgressBar progressBar = (CustomProgressBar)findViewById(R.id.progressBar_Download);
				progressBar.setProgress(100);
				setVisibilityById(R.id.button_Stop, View.GONE);
				importData(msg.getData().getString("filePath"));
				break;
			}
			case 2: //下载中断
			{
				setTextById(R.id.textView_info, getString(R.string.string_downLoad_failed));
				setVisibilityById(R.id.button_Download, View.VISIBLE);
				setVisibilityById(R.id.button_Stop, View.GONE);
				setTextById(R.id.button_Download, getString(R.string.button_download_again));
				break;
			}
			}
		}
	};

	private void importData(String filePath)
	{
		CustomCheckButton checkButton = (CustomCheckButton)findViewById(R.id.checkButton_ImportDefault);
		boolean bImportDefault = null != checkButton && checkButton.isChecked();

		functionType.execute(dataContent, filePath, bImportDefault);

		clearTextById(R.string.string_prompt_import_file_succeed);
		// The menu configuration is applied by the screen that asked for this one.
		if (functionType == FunctionType.TYPE_FUNCTION_MENU_CONFIG)
		{
			setResult(RESULT_OK);
		}
		finish();
	}

	private void initViews()
	{
		setClickListenerById(R.id.button_Download, this);
		setClickListenerById(R.id.button_Import, this);
		setClickListenerById(R.id.button_Stop, this);
		setClickListenerById(R.id.button_Cancel, this);

		functionType = FunctionType.fromCode(getIntent().getIntExtra("ShareFunctionType",
				FunctionType.TYPE_FUNCTION_NULL.getCode()));
		if (functionType == FunctionType.TYPE_FUNCTION_NULL)
		{
			finish();
			return;
		}

		dataContent = getIntent().getStringExtra("DataContent");
		if (null == dataContent)
		{
			dataContent = "";
		}
		fileName = getIntent().getStringExtra("FileName");
		if (null == fileName)
		{
			fileName = "";
		}

		setTextById(R.id.textView_Function, functionType.getTitle());
		setVisibilityById(R.id.progressBar_Download, View.GONE);
		setVisibilityById(R.id.button_Stop, View.GONE);

		if (fileName.isEmpty())
		{
			// Text data is imported as it is.
			setTextById(R.id.textView_Content, dataContent);
			setVisibilityById(R.id.linearLayout_Content, View.VISIBLE);
			setVisibilityById(R.id.linearLayout_File, View.GONE);
			setVisibilityById(R.id.button_Download, View.GONE);
			setVisibilityById(R.id.button_Import, View.VISIBLE);
		}
		else
		{
			long fileSize = getIntent().getLongExtra("FileSize", 0);
			setTextById(R.id.textView_FileName, fileName);
			setTextById(R.id.text_file_size,
					fileSize < 1024 ? TextUtil.format2("%dB", fileSize) :
					(fileSize < 1024*1024 ? TextUtil.format2("%.2fk", (double)fileSize/1024) :
						TextUtil.format2("%.2fM", (double)fileSize/1024/1024)));
			setVisibilityById(R.id.linearLayout_Content, View.GONE);
			setVisibilityById(R.id.linearLayout_File, View.VISIBLE);
			setVisibilityById(R.id.button_Download, View.VISIBLE);
			setVisibilityById(R.id.button_Import, View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_share_data);
		initViews();
	}

	@Override
	public void onProgress(String file, int progress)
	{
		if (0 >= file.length())
			return;
		Bundle bundle = new Bundle();
		bundle.putString("fileName", file);
		bundle.putInt("progress", progress);
		Message message = new Message();
		message.what = 0;
		message.setData(bundle);
		downloadHandler.sendMessage(message);
	}

	@Override
	public void onSaved(String filePath, String target)
	{
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		Message message = new Message();
		message.what = 1;
		message.setData(bundle);
		downloadHandler.sendMessage(message);
	}

	@Override
	public void onAbort()
	{
		downloadHandler.sendEmptyMessage(2);
	}

	@Override
	public void onFail()
	{
		downloadHandler.sendEmptyMessage(2);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Download)
		{
			// The file goes straight into the folder its kind is kept in.
			ShareCodeReceiver.getInstance().startDownload(functionType.getFilePath(), fileName, this);
		}
		else if (v.getId() == R.id.button_Import)
		{
			importData("");
		}
		else if (v.getId() == R.id.button_Stop)
		{
			ShareCodeReceiver.getInstance().cancel();
		}
		else if (v.getId() == R.id.button_Cancel)
		{
			ShareCodeReceiver.getInstance().cancel();
			downloadHandler.removeCallbacksAndMessages(null);
			finish();
		}
	}
}
