package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Check button whose listener receives the button and its new state. A click toggles it;
 * setChecked also reports the change.
 */
public class CustomCheckButton extends CheckBox
{
	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(Button button, boolean isChecked);
	}

	public CustomCheckButton(Context context)
	{
		super(context);
	}

	public CustomCheckButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomCheckButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener)
	{
		if (listener == null)
		{
			super.setOnCheckedChangeListener(null);
			return;
		}
		super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				listener.onCheckedChanged(buttonView, isChecked);
			}
		});
	}
}
