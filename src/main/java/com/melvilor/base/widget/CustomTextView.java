/*
 * Shows a label and a value from an inflated layout, both styled from attributes. The attributes
 * set the label text, a text size applied to the label and 1.1 times to the value, and an optional
 * height for the inner container. The setters look up the child views on each call and skip a view
 * that is missing.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;

import com.melvilor.draw.attrs.AttrIds;

public class CustomTextView extends FrameLayout
{
	/**
	 * Only this constructor turns focus off; the attribute constructors leave focusability as the
	 * layout sets it.
	 */
	public CustomTextView(@NonNull Context context)
	{
		this(context,null);

		this.setFocusable(false);
	}

	public CustomTextView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs,0);
	}

	/**
	 * Inflating with this as the root returns this view itself, so layoutView is the
	 * CustomTextView and its lookups search the inflated children.
	 */
	private View	layoutView = null;
	
	public CustomTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		String strLabel = null;
		float fTextSize = -1.0f;
		float fHeight = -1.0f;

		// Indices 2, 0 and 4 are positions within AttrIds.attrsFifth; -1 marks a missing
		// dimension.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrsFifth);

		strLabel = a.getString(2);
		fTextSize = a.getDimension(0, -1.0f);
		fHeight = a.getDimension(4, -1.0f);

		a.recycle();

		layoutView = LayoutInflater.from(context).inflate(R.layout.layout_custom_textview, this);

		TextView textView1 = (TextView) layoutView.findViewById(R.id.textView_Label);
		TextView textView2 = (TextView) findViewById(R.id.textView_Value);

		textView1.setText(strLabel);

		if (fTextSize > 0.0f)
		{
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
			// A 20px label gives a 22px value.
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fTextSize * 1.1));
		}

		// Only the -1 sentinel skips this; a declared height of 0 collapses the container.
		if (fHeight != -1.0f)
		{
			View viewRoundLayout = layoutView.findViewById(R.id.linearLayout);

			ViewGroup.LayoutParams layoutParams = viewRoundLayout.getLayoutParams();

			layoutParams.height = (int) fHeight;

			viewRoundLayout.setLayoutParams(layoutParams);
		}
	}

	public void setLabel(String strLabel)
	{
		TextView textView1 = (TextView) layoutView.findViewById(R.id.textView_Label);
		if (textView1 != null)
		{
			textView1.setText(strLabel);
		}
	}

	public void setColor(int color)
	{
		TextView textView2 = (TextView) layoutView.findViewById(R.id.textView_Value);
		if (textView2 != null)
		{
			textView2.setTextColor(color);
		}
	}

	public void setText(String strText)
	{
		TextView textView2 = (TextView) layoutView.findViewById(R.id.textView_Value);
		if (textView2 != null)
		{
			textView2.setText(strText);
		}
	}

	public void setText(CharSequence strText)
	{
		TextView textView2 = (TextView) layoutView.findViewById(R.id.textView_Value);
		if (textView2 != null)
		{
			textView2.setText(strText);
		}
	}
}
