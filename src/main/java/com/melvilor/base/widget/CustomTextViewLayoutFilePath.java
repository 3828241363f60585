/*
 * Shows a folder path and picks a new one through FolderSelectActivity, with the path passed under
 * the "RootPath" extra in both directions. The view holds the display form from
 * StorageUtils.toDisplayPath, and getText converts it back with fromDisplayPath. Callers therefore
 * put in and get back the stored form, never the displayed one.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.custom.FolderSelectActivity;

public class CustomTextViewLayoutFilePath extends CustomTextViewLayout 
{
	public CustomTextViewLayoutFilePath(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutFilePath(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	public int getSelectedId() 
	{
		return -1;
	}

	@Override
	public boolean onIntentResult(Intent data)
	{
		if (data == null)
		{
			return false;
		}

		// The reply uses the same key that openEditor sends.
		String textString = data.getStringExtra("RootPath");
		return this.acceptText(textString);
	}
	
	@Override
	public boolean acceptText(final String textString)
	{
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		textView.setText(StorageUtils.toDisplayPath(textString));
		// Returns true for any input, null included, and leaves the conversion to StorageUtils.
		return true;
	}

	@Override
	public void openEditor() 
	{
		Intent intent = new Intent();
		// getText supplies the converted path, so the folder picker receives the same form it
		// returns.
		intent.putExtra("RootPath", this.getText());

		intent.setClass(context, FolderSelectActivity.class);
		
		int temRequestCode = requestCode;
		if (temRequestCode == -1)
		{
			temRequestCode = contentView.getId() & 0xffff;
		}
		idMap.put(temRequestCode, contentView.getId());
		((Activity) context).startActivityForResult(intent, temRequestCode);
	}
	
	@Override
	public String getText()
	{
		return StorageUtils.fromDisplayPath(((TextView) contentView.findViewById(R.id.textView_Value)).getText()
				.toString());
	}
}
