/*
 * Extends the selection list so the user may also enter a value that is not among the labels.
 * CustomInputActivity runs in mode 3 when enableCustom is set and in mode 2 otherwise. A returned
 * index selects an item, while returned text goes through the inherited acceptText to the
 * selectByText defined here. Unmatched text sets selectedIndex to -1 but stays in the value view,
 * and getText then returns that text.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;

public class CustomTextViewLayoutSelectCustom extends CustomTextViewLayoutSelect 
{
	/**
	 * Chooses the mode sent by openEditor: 3 when true, 2 when false.
	 */
	private boolean enableCustom = true;

	public CustomTextViewLayoutSelectCustom(Context context) 
	{
		this(context, null);
	}
	
	public CustomTextViewLayoutSelectCustom(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutSelectCustom(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onIntentResult(Intent data)
	{
		if (data == null)
		{
			return false;
		}

		// The extra is stored even when it is invalid, so a missing "selectedIndex" leaves -1
		// before the text fallback runs.
		selectedIndex = data.getIntExtra("selectedIndex", -1);
		if(selectedIndex >= 0 && selectedIndex < valueIds.size())
		{
			TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
			textView.setText(labels.get(selectedIndex));
			
			if (selectedIndex < labels.size() && selectedIndex < valueIds.size() && itemSelectListener != null)
			{
				itemSelectListener.onItemSelected(contentView, labels.get(selectedIndex), valueIds.get(selectedIndex));
			}
				
			return true;
		}
		
		// acceptText is inherited and calls selectByText, which resolves to the override in this
		// class.
		return acceptText(data.getStringExtra("inputValue"));
	}
	
	@Override
	public void openEditor() 
	{
		TextView textTitle = (TextView) contentView.findViewById(R.id.textView_Title);
		TextView textValue = (TextView) contentView.findViewById(R.id.textView_Value);
		
		Intent intent = new Intent();
		intent.putExtra("title", textTitle.getText());
		intent.putExtra("mode", enableCustom ? 3 : 2);
		intent.putStringArrayListExtra("valueList", labels);

		// The shown text is sent rather than an index, so a custom entry can be preselected.
		intent.putExtra("SelectedValue", textValue.getText().toString());
		
		intent.putExtra("inputType", inputType);
		intent.setClass(context, CustomInputActivity.class);
		
		int temRequestCode = requestCode;
		if (temRequestCode == -1)
		{
			temRequestCode = contentView.getId() & 0xffff;
			// The idMap entry is written only for a derived code, not when an explicit requestCode
			// is set.
			idMap.put(temRequestCode, contentView.getId());
		}

		((Activity) context).startActivityForResult(intent, temRequestCode);
	}
	
	
	@Override
	public String getText()
	{
		if (selectedIndex < 0 || selectedIndex >= labels.size())
		{
			TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
			// With no item selected, the free text on screen is the value.
			return textView.getText().toString();
		}
		
		return labels.get(selectedIndex);
	}

	@Override
	public boolean selectById(int id)
	{
		boolean bFound = false;
		int nCount = valueIds.size();
		for (int i = 0; i < nCount;++i)
		{
			if (valueIds.get(i) == id)
			{
				selectedIndex = i;
				bFound = true;
				break;
			}
		}
		
		// Unlike the base class, a miss clears the selection instead of falling back; on an empty
		// list selectedIndex keeps its value.
		if (!bFound && valueIds.size() > 0)
		{
			selectedIndex = -1;
		}
		
		String stringValue = "";
		if (bFound)
		{
			stringValue = labels.get(selectedIndex);
		}
		
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		textView.setText(stringValue);
		
		// The listener is always called here, with ("", -1) on a miss. selectByIdAndNotify is not
		// overridden and keeps the base fallback rules.
		if (itemSelectListener != null)
		{
			if (selectedIndex >= 0 && selectedIndex < labels.size() && selectedIndex < valueIds.size())
			{
				itemSelectListener.onItemSelected(contentView, labels.get(selectedIndex), valueIds.get(selectedIndex));
			}
			else
			{
				itemSelectListener.onItemSelected(contentView, "", -1);
			}
		}
		
		return bFound;
	}
	
	@Override
	public boolean selectByText(final String text, boolean notifyListener)
	{
		String stringText = text;
		// With valueIndex 4, "Survey" is cut to "Surv" before matching, so the limit applies to
		// both the lookup and the display.
		if (valueIndex > 0 && stringText.length() > valueIndex)
		{
			stringText = stringText.substring(0, valueIndex);
		}
		
		boolean bFound = false;
		int nCount = labels.size();
		for (int i = 0; i < nCount; ++i)
		{
			if (stringText.equalsIgnoreCase(labels.get(i)))
			{
				selectedIndex = i;
				bFound = true;
				break;
			}
		}
		
		if (!bFound)
		{
			selectedIndex = -1;
		}
		
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		// The possibly shortened text is shown whether or not it matched a label.
		textView.setText(stringText);
		
		if (notifyListener)
		{
			if (selectedIndex >= 0 && selectedIndex < labels.size() && selectedIndex < valueIds.size())
			{
				if (itemSelectListener != null)
				{
					itemSelectListener.onItemSelected(contentView, labels.get(selectedIndex), valueIds.get(selectedIndex));
				}
			}
			else
			{
				if (itemSelectListener != null)
				{
					// Free text is reported with key -1, while a matched item carries its stored
					// id.
					itemSelectListener.onItemSelected(contentView, stringText, -1);
				}
			}
		}
		
		return bFound;
	}
	
	public void setEnableCustom(boolean enable)
	{
		enableCustom = enable;
	}
}
