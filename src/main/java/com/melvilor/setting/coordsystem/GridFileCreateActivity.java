/*
 * Screen for choosing an east and a north grid file (*.sgf) through FileSelectActivity, starting
 * in the geoid temp dir. The east picker uses request 2163 and the north picker uses request 2235.
 * OK returns result 998 with an intent that carries no extras, and Cancel just closes. The handler
 * hides the waiting overlay on message 0 and shows a failure prompt on message 1.
 */
package com.melvilor.setting.coordsystem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.coordconvert.CGridFileConvert;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.GeoidFileFormat;

import java.util.ArrayList;

public class GridFileCreateActivity extends CommonBaseActivity implements View.OnClickListener
{
	private CGridFileConvert gridConvert = new CGridFileConvert();

	/**
	 * Message 0 only hides the waiting overlay; message 1 only shows the prompt and leaves the
	 * overlay as it is.
	 */
	@SuppressLint("HandlerLeak")
	private Handler previewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
	    {
	        switch (msg.what)
	        {
	            case 0:
	            	setWaitingVisible(false);
	            	break;
	            case 1:
    				clearText(getString(R.string.toast_preview_failed));
	            	break;
	            default:
	                break;
	        }
	        super.handleMessage(msg);
	    }};

	private void returnResult()
	{
		Intent intent = new Intent();
		
		// The intent carries no extras, so only the code 998 reaches the caller.
		setResult(998, intent);
		
		finish();
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_OK:
				returnResult();
				break;

			case R.id.button_Cancel:
				finish();
				break;

			case R.id.textView_EastFilePath:
			{
				// East grid picker: limited to *.sgf, with request code 2163 so its result can be
				// told apart from the north picker's.
				Intent intent = new Intent(this, FileSelectActivity.class);
				
				ArrayList<String> list = new ArrayList<String>();
				list.add(TextUtil.format2("%s(*.sgf)", AppHelper.getStringById(R.string.label_format_name_grid)));
				
                intent.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_GRID_FILE_IMPORT.getCode());
				intent.putExtra("RootPath", GeoidFileFormat.getInstance().getTempDir());
		        intent.putStringArrayListExtra("FileFormatList", list);
		        
				startActivityForResult(intent, 2163);
			}
				break;

			case R.id.textView_NorthFilePath:
			{
				// North grid picker: same filter and start folder as the east one, but with
				// request code 2235.
				Intent intent = new Intent(this, FileSelectActivity.class);
				
				ArrayList<String> list = new ArrayList<String>();
				list.add(TextUtil.format2("%s(*.sgf)", AppHelper.getStringById(R.string.label_format_name_grid)));
				
                intent.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_GRID_FILE_IMPORT.getCode());
				intent.putExtra("RootPath", GeoidFileFormat.getInstance().getTempDir());
		        intent.putStringArrayListExtra("FileFormatList", list);
		        
				startActivityForResult(intent, 2235);
			}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_grid_file);

		// The two path text views act as buttons that open the file pickers.
		this.setClickListenerById(R.id.textView_EastFilePath, this);
		this.setClickListenerById(R.id.textView_NorthFilePath, this);
		this.setClickListenerById(R.id.button_Cancel, this);
		this.setClickListenerById(R.id.button_OK, this);
	}
}
