package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

/**
 * Tool menu of a survey screen: one icon button per function in a row. Functions are collected
 * with addItem and shown by refresh; a click reports the function's id.
 */
public class CustomToolMenuHorizontal extends LinearLayout
{
	private final ArrayList<FunctionType>	functions		= new ArrayList<>();
	private ToolMenuClickListener			clickListener	= null;

	public CustomToolMenuHorizontal(Context context)
	{
		this(context, null);
	}

	public CustomToolMenuHorizontal(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// buttons share the row; a word of two lines keeps its button in the row
		setBaselineAligned(false);
	}

	public void setToolMenuClickListener(ToolMenuClickListener listener)
	{
		clickListener = listener;
	}

	public void setTransparentBackground(boolean transparent)
	{
		if (transparent)
		{
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void addItem(FunctionType type)
	{
		functions.add(type);
	}

	public void clearItems()
	{
		functions.clear();
	}

	/** Rebuilds the buttons; icons are read again, so it also shows state changes. */
	public void refresh()
	{
		removeAllViews();
		for (final FunctionType type : functions)
		{
			Button button = CustomToolMenu.functionButton(getContext(), type, 0);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (clickListener != null)
					{
						clickListener.onToolMenuClick(v, type.getId());
					}
				}
			});
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}
}
