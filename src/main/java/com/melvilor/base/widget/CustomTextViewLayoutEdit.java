/*
 * Edits a free text value by starting CustomInputActivity in mode 0 and copying its "inputValue"
 * result into the value TextView. openEditor sends the title, the current text, inputType and
 * valueIndex. onIntentResult reads the reply and hands it to acceptText, which returns false for
 * null and true otherwise.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;

public class CustomTextViewLayoutEdit extends CustomTextViewLayout 
{
	public CustomTextViewLayoutEdit(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutEdit(Context context, AttributeSet attrs, int defStyle) 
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

		// A missing extra yields null, which acceptText turns into a false result without touching
		// the view.
		String textString = data.getStringExtra("inputValue");
		
		return acceptText(textString);
	}
	
	@Override
	public boolean acceptText(final String textString)
	{
		if (textString == null)
		{
			return false;
		}
		
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		textView.setText(textString);
		
		return true;
	}

	@Override
	public void openEditor() 
	{
		TextView textTitle = (TextView) contentView.findViewById(R.id.textView_Title);
		
		Intent intent = new Intent();
		intent.putExtra("title", textTitle.getText());
		intent.putExtra("mode", 0);
		intent.putExtra("SelectedValue", getText());
		intent.putExtra("inputType", inputType);
		// The inherited valueIndex is sent under the "maxLength" key.
		intent.putExtra("maxLength", valueIndex);

		intent.setClass(context, CustomInputActivity.class);
		
		int temRequestCode = requestCode;
		if (temRequestCode == -1)
		{
			temRequestCode = contentView.getId() & 0xffff;
		}
		// Before starting the activity, the request code is mapped to this view's id in the
		// inherited idMap.
		idMap.put(temRequestCode, contentView.getId());
		((Activity) context).startActivityForResult(intent, temRequestCode);
	}

	@Override
	public String getText() 
	{
		return ((TextView) contentView.findViewById(R.id.textView_Value)).getText().toString();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
		// it is toggled.
		contentView.findViewById(R.id.imageView).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		super.setEnabled(enabled);
	}
}
