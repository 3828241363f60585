package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One line of one to four texts side by side, each taking an equal share of the width. Used for
 * the value lines of the grid rows. A text longer than its share wraps, so no value is cut off.
 */
public class CustomLabelTextView extends LinearLayout
{
	public CustomLabelTextView(@NonNull Context context)
	{
		this(context, null);
		this.setFocusable(false);
	}

	public CustomLabelTextView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Shows the texts, one view each, replacing what was shown. */
	private void showTexts(String... texts)
	{
		removeAllViews();
		for (String text : texts)
		{
			TextView textView = new TextView(getContext());
			textView.setText(text);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
			addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}

	public void setLabel(String text)
	{
		showTexts(text);
	}

	public void setLabelValue(String text1, String text2)
	{
		showTexts(text1, text2);
	}

	public void setThreeLabels(String text1, String text2, String text3)
	{
		showTexts(text1, text2, text3);
	}

	public void setLabelValues(String text1, String text2, String text3, String text4)
	{
		showTexts(text1, text2, text3, text4);
	}

	/** Sets the color of every text shown. */
	public void setColor(int color)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			((TextView) getChildAt(i)).setTextColor(color);
		}
	}

	public void setColoredText(String text, int color)
	{
		showTexts(text);
		setColor(color);
	}

	public void setColoredTexts(String text1, String text2, int color)
	{
		showTexts(text1, text2);
		setColor(color);
	}

	public void setColoredTexts(String text1, int color1, String text2, int color2, String text3, int color3)
	{
		showTexts(text1, text2, text3);
		((TextView) getChildAt(0)).setTextColor(color1);
		((TextView) getChildAt(1)).setTextColor(color2);
		((TextView) getChildAt(2)).setTextColor(color3);
	}
}
