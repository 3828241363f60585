/*
 * Edits a file's name, remark and creation time, which are passed in and returned as the intent
 * extras FileName, FileRemark and CreateTime. An empty creation time is filled with the current
 * time; a given one switches the title to modify. OK with an empty name does nothing. Otherwise OK
 * returns result 998 carrying all three fields.
 */
package com.melvilor.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;

import java.util.Calendar;

public class ProjectFileCreateActivity extends CommonBaseActivity implements View.OnClickListener {
	
	private void initViews() {
		setClickListenerById(R.id.button_OK, this);

		setTextById(R.id.editText_FileName, getIntent().getStringExtra("FileName"));
        setTextById(R.id.editText_Remark, getIntent().getStringExtra("FileRemark"));
        setTextById(R.id.editText_CreateTime, getIntent().getStringExtra("CreateTime"));

        if (isTextEmpty(R.id.editText_CreateTime))
		{
			// The time format yyyy-MM-dd HH:mm:ss gives a value such as 2000-01-31 08:05:09.
			setTextById(R.id.editText_CreateTime, TextUtil.formatDate( "yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
		}
        else
		{
        	setTitleText(getString(R.string.button_modify));
		}
	}

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.button_OK) {
			if (isTextEmpty(R.id.editText_FileName)) {
				return;
			}
			
        	Intent intent = new Intent();
        	intent.putExtra("FileName", getTextById(R.id.editText_FileName));
        	intent.putExtra("FileRemark", getTextById(R.id.editText_Remark));
        	intent.putExtra("CreateTime", getTextById(R.id.editText_CreateTime));

            setResult(998, intent);

            finish();
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_project_file_create);

        initViews();
	}

}
