package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

/**
 * Tool menu of a survey screen: one icon button per function in a column. Functions are collected
 * with addFunction and shown by updateView; a click reports the function's id.
 */
public class CustomToolMenu extends LinearLayout
{
	private final ArrayList<FunctionType>	functions		= new ArrayList<>();
	private ToolMenuClickListener			clickListener	= null;

	public CustomToolMenu(Context context)
	{
		this(context, null);
	}

	public CustomToolMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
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

	public void addFunction(FunctionType type)
	{
		functions.add(type);
	}

	public void clearFunctions()
	{
		functions.clear();
	}

	/** Rebuilds the buttons; icons are read again, so it also shows state changes. */
	public void updateView()
	{
		removeAllViews();
		for (final FunctionType type : functions)
		{
			Button button = functionButton(getContext(), type, 4);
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
			addView(button);
		}
	}

	/** A function's button: its word under its icon, or the word alone where the icon can't be read. */
	static Button functionButton(Context context, FunctionType type, int sidePadding)
	{
		Button button = new Button(context);
		button.setText(type.getTitle());
		button.setTextSize(11);
		button.setAllCaps(false);
		button.setPadding(sidePadding, 0, sidePadding, 0);
		Bitmap icon = type.getIcon();
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon != null ? new BitmapDrawable(context.getResources(), icon) : null, null, null);
		button.setContentDescription(type.getTitle());
		button.setBackgroundColor(Color.TRANSPARENT);
		return button;
	}
}
