package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit field for a feature code.
 */
public class CustomEditCodeLayout extends CustomEditTextLayout
{
	public CustomEditCodeLayout(Context context)
	{
		super(context);
	}

	public CustomEditCodeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Shows the code with the cursor at its end, the whole code selected if selectAll. */
	public void setCodeText(String code, boolean selectAll)
	{
		setTextSafely(code == null ? "" : code);
		moveCursorToEnd(selectAll);
	}
}
