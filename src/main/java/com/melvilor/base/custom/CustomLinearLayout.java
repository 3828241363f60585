package com.melvilor.base.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Row layout of a table whose touches can be kept from its children while dragging is off
 * (the drag then goes to the list).
 */
public class CustomLinearLayout extends LinearLayout
{
	private boolean dragEnabled = true;

	public CustomLinearLayout(Context context)
	{
		super(context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled)
	{
		dragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return !dragEnabled || super.onInterceptTouchEvent(ev);
	}
}
