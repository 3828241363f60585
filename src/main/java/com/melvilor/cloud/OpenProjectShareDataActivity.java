/*
 * Downloads a shared project archive described by the starting intent, unpacks it into a new
 * project folder and registers that folder with ProjectManager. The intent supplies the function
 * type, file name and size. Pressing Download validates the project name and target folder, then
 * starts ShareCodeReceiver with this activity as its TransferListener. The listener callbacks are
 * turned into messages for downloadHandler, whose what codes drive the screen through progress,
 * completion or abort. When the download completes, a worker thread unzips the archive, loads
 * config.job, registers the project and posts code 3 on success or 4 on failure, and the handler
 * then closes the screen. The finish override first closes an open input panel, and it cancels the
 * transfer once a file name is shown.
 */
package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.base.widget.CustomTextViewLayoutFilePath;
import com.melvilor.project.FileEntry;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.ProjectSettings;
import com.melvilor.software.settings.SystemConfig;

import app.advert.ShareCodeReceiver;
import app.advert.TransferListener;

import java.io.File;
import java.util.Calendar;

public class OpenProjectShareDataActivity extends CommonBaseActivity implements TransferListener, View.OnClickListener
{
	/**
	 * The what codes are 0 for progress, 1 for saved, 2 for aborted, 3 for project registered and
	 * 4 for a bad project config. The handler is bound to the main looper, so every branch may
	 * update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://下载进度
			{
				// Switches the layout into its downloading state: the name and folder fields are
				// locked, and Stop is the only button shown.
				setVisibilityById(R.id.textView_info, View.VISIBLE);
				setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
				
				setViewEnabled(R.id.textViewLayoutFilePath, false);
				setViewEnabled(R.id.editText_ProjectName, false);
				
				setVisibilityById(R.id.button_Cancel, View.GONE);
				setVisibilityById(R.id.button_Download, View.GONE);
				setVisibilityById(R.id.button_OK, View.GONE);
				setVisibilityById(R.id.button_Stop, View.VISIBLE);

				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoading),
						msg.getData().getString("fileName")));

				CustomProgressBar progressBary = (CustomProgressBar)findViewById(R.id.progressBar_Download);
				progressBary.setProgress(msg.getData().getInt("progress"));				
				break;
			}				
			case 1://下载完成
			{
				CustomProgressBar progressBary = (CustomProgressBar)findViewById(R.id.progressBar_Download);
				// The bar is set to 100 on completion, whatever the last progress value was.
				progressBary.setProgress(100);				

				setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoad),
						msg.getData().getString("fileName")));
				
				final String filePath = msg.getData().getString("filePath");

				// The waiting indicator stays up while the worker thread runs. Messages 3 and 4
				// remove it.
				setWaitingVisible(true);				
				
				// 根据结构解压数据到指定目录并生成工程
				new Thread(new Runnable() {
					@Override
					public void run() {
						CustomTextViewLayoutFilePath tvFilePath = (CustomTextViewLayoutFilePath)findViewById(R.id.textViewLayoutFilePath);

						String projectName = getTextById(R.id.editText_ProjectName);
						// For example, folder F and name Site1 give the path F/Site1.
						String projectPath = TextUtil.format2("%s/%s", tvFilePath.getText(), projectName);
						
						// If the folder already exists, the thread returns without posting 3 or 4,
						// so neither message follows.
						if (new File(projectPath).exists())
							return;
						
						StorageUtils.unzip(filePath, projectPath);
						// The downloaded archive is deleted right after unzipping, before the
						// config is checked.
						new File(filePath).delete();

						ProjectSettings newSettings = new ProjectSettings();
				        // The project is registered only if config.job inside the unpacked folder
				        // loads.
				        if (newSettings.load(projectPath + "/config.job"))
				        {
				        	FileEntry fileEntry = new FileEntry();
							fileEntry.name = projectName;
							fileEntry.filePath = projectPath + "/config.job";
							// dateTime holds the import time, and tag holds the project's own creation
							// time.
							fileEntry.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
							fileEntry.tag = newSettings.getCreateDateTime();
							fileEntry.label = newSettings.getOperator();
							ProjectManager.getInstance().addProjectEntry(fileEntry);
							
							downloadHandler.sendEmptyMessage(3);
				        }
				        else
				        {
				        	// The unpacked folder is removed recursively when its config fails to
				        	// load.
				        	StorageUtils.deleteRecursive(new File(projectPath));
				        	
				        	downloadHandler.sendEmptyMessage(4);
				        }
					}
				}).start();	

				break;
			}
			case 2: //下载中断
			{
				setTextById(R.id.textView_info, String.format("%s", getString(R.string.string_downLoad_failed)));
				
				// Download is shown again and relabelled for a retry, and Stop is hidden.
				setVisibilityById(R.id.button_Download, View.VISIBLE);
				setVisibilityById(R.id.button_OK, View.VISIBLE);
				setVisibilityById(R.id.button_Stop, View.GONE);
				
				setTextById(R.id.button_Download, getString(R.string.button_download_again));
				break;
			}
			case 3: //工程打开成功
			{
				setWaitingVisible(false);
				// The input panel is hidden before finish, because the finish override otherwise
				// only closes the panel.
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
				break;
			}
			case 4: //工程配置错误
			{
				clearTextById(R.string.string_prompt_project_open_failed);
				
				setWaitingVisible(false);
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
				break;
			}
			}
		}
	};
	
	/**
	 * Runs after every setContentView. The name field is bound to the custom input panel only once
	 * SystemConfig reports ready. A missing or unknown function type, which falls back to
	 * TYPE_FUNCTION_NULL, closes the screen before any field is filled.
	 */
	private void initViews()
	{	
		// button event
		setClickListenerById(R.id.button_Download, this);
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Import, this);
		setClickListenerById(R.id.button_Stop, this);
		
		CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		if ( null != inputViewCustom && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_ProjectName, inputViewCustom);
		}
		
		

		FunctionType functiontype = FunctionType.fromCode(getIntent().getIntExtra("ShareFunctionType",
				FunctionType.TYPE_FUNCTION_NULL.getCode()));
		
		if (functiontype == FunctionType.TYPE_FUNCTION_NULL)
		{
			finish();
			return;
		}
		
		setTextById(R.id.textView_Function, functiontype.getTitle());

		String fileName = getIntent().getStringExtra("FileName");
		long fileSize = getIntent().getLongExtra("FileSize", 0);
		setTextById(R.id.textView_FileName, fileName);
		// The project name defaults to the file name up to its first dot: "survey.v2.zip" gives
		// "survey", and a name with no dot is used whole.
		setTextById(R.id.editText_ProjectName, fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf(".")));
		// Sizes under 1024 are shown in bytes, sizes under 1024*1024 are divided by 1024 with a
		// "k" suffix, and larger ones are divided by 1024*1024 with an "M" suffix. For example,
		// 2048 takes the "k" branch with the value 2.0.
		setTextById(R.id.text_file_size, 
				fileSize < 1024 ? TextUtil.format2("%dB", fileSize) :
				(fileSize < 1024*1024 ? TextUtil.format2("%.2fk", (double)fileSize/1024) :
					TextUtil.format2("%.2fM", (double)fileSize/1024/1024)));
		
		setVisibilityById(R.id.linearLayout_File, View.VISIBLE);
		setVisibilityById(R.id.linearLayout_Content, View.GONE);
		setVisibilityById(R.id.button_Import, View.GONE);
		setVisibilityById(R.id.button_Download, View.VISIBLE);
		
		CustomTextViewLayoutFilePath tvFilePath = (CustomTextViewLayoutFilePath)findViewById(R.id.textViewLayoutFilePath);
		// The default target folder comes from the function type.
		tvFilePath.acceptText(functiontype.getFilePath());
	}
	
	
	@Override
	public void onProgress(String fileName, int progress)
	{
		// Progress reports with an empty file name are dropped.
		if (0 >= fileName.length())
			return;

		// Values travel in a Bundle so the handler can apply them on the main thread.
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putInt("progress", progress);

		Message message = new Message();
		message.what = 0;
		message.setData(bundle);
		downloadHandler.sendMessage(message);
	}

	@Override
	public void onSaved(String filePath, String fileName)
	{
		// filePath is the downloaded archive that the completion branch unzips and then deletes.
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);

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
	}
	
	@Override
	public  void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_open_project_share_data);
		
		initViews();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_open_project_share_data);
		 
		initViews();
	}
	
	@Override
    public void finish() 
    {
    	// When the input panel is open, a finish call only hides it and the screen stays open,
    	// which is why the close paths hide the panel first.
    	View inputViewCustom = findViewById(R.id.inputViewCustom);
		if ( null != inputViewCustom && inputViewCustom.getVisibility()== View.VISIBLE)
    	{
    		inputViewCustom.setVisibility(View.GONE);
    		return;
    	}
		
		// A non-empty file name view is taken to mean a transfer may exist, so the receiver is
		// cancelled before closing.
		if (false == isTextEmpty(R.id.textView_FileName))
		{
			ShareCodeReceiver.getInstance().cancel();
		}
		
        super.finish();
    }	

	@Override
	public void onClick(View v)
	{
		// Checks run in order: illegal characters, empty name, an existing parent folder, then no
		// existing project with that name. Only then does the download start into the project
		// cache path, under the name shown in the file name view.
		if (v.getId() == R.id.button_Download)
		{
			String checkPath = ((CustomTextViewLayoutFilePath)findViewById(R.id.textViewLayoutFilePath)).getText();

            String newProjectName = getTextById(R.id.editText_ProjectName);
            if (TextUtil.containsIllegalChar(newProjectName))
            {
                clearTextById(R.string.string_prompt_name_error);
                return;
            }
            else if (newProjectName.equals(""))
            {
                clearTextById(R.string.string_prompt_input_name_null);
                return;
            }
            
            if (!new File(checkPath).exists())
            {
                clearTextById(R.string.string_prompt_project_path_null);
                return;
            }

            if (new File(checkPath + "/" + newProjectName).exists())
            {
                clearTextById(R.string.string_prompt_project_name_exist);
                return;
            }
            
            String cachePath = ProjectManager.getInstance().getCachePath();
            
            ShareCodeReceiver.getInstance().startDownload(cachePath, getTextById(R.id.textView_FileName), this);
		}
		else if (v.getId() == R.id.button_Stop)
		{
			// Stop asks the receiver to cancel; the layout is not changed here.
			ShareCodeReceiver.getInstance().cancel();
		}
		else if (v.getId() == R.id.button_Cancel || v.getId() == R.id.button_OK)
		{
			setVisibilityById(R.id.inputViewCustom, View.GONE);			
			finish();
		}
	}
	
	@Override
	protected void hideWaiting()
	{
	}
}
