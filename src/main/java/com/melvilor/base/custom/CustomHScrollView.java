package com.melvilor.base.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Horizontal scroll view that reports its scrolling, so the rows of a table follow the header.
 * It takes no touch itself: a touch on a row reaches the list (which picks the row), and the
 * list's and the header's TouchHandler hand every event to the header's onTouchEvent.
 */
public class CustomHScrollView extends HorizontalScrollView
{
	public interface OnScrollChangedListener
	{
		void onScrollChanged(int x, int y, int oldX, int oldY);
	}

	private final ArrayList<OnScrollChangedListener> listeners = new ArrayList<>();

	public CustomHScrollView(Context context)
	{
		super(context);
		setFocusable(false);
	}

	public CustomHScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(false);
	}

	public void addScrollChangedListener(OnScrollChangedListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY)
	{
		super.onScrollChanged(x, y, oldX, oldY);
		for (OnScrollChangedListener listener : listeners)
		{
			listener.onScrollChanged(x, y, oldX, oldY);
		}
	}
}
