/*
 * Keeps the list layout's add methods but puts each entry into the LinearLayout with id
 * linearLayout_Value, found under the inherited root view. Single label-value pairs become
 * CustomValueView rows, with an optional text color, and two pairs share one CustomValueDoubleView
 * row. Each call appends a new row at the end and keeps nothing between calls.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alpha.surpro.R;

public class CustomRowValueListLayout extends CustomTextViewListLayout
{
	public CustomRowValueListLayout(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public CustomRowValueListLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void addTextView(String label, CharSequence content)
	{
		// Looked up again on every call; the inflated root must contain a LinearLayout with this
		// id, or the cast or the call below fails.
		LinearLayout nestLinearLayout = (LinearLayout) root.findViewById(R.id.linearLayout_Value);

		CustomValueView customValueView = new CustomValueView(nestLinearLayout.getContext());
        // Rows are display-only and do not take focus, so they are skipped by focus navigation.
        customValueView.setFocusable(false);
        customValueView.setLabel(label);
        customValueView.setText(content);

        nestLinearLayout.addView(customValueView);
	}
	
	@Override
	public void addColoredTextView(String label, String content, int color)
	{
		LinearLayout nestLinearLayout = (LinearLayout) root.findViewById(R.id.linearLayout_Value);

		CustomValueView customValueView = new CustomValueView(nestLinearLayout.getContext());
        customValueView.setFocusable(false);
        customValueView.setLabel(label);
        customValueView.setText(content);
        // The color is applied after the text and affects only this row.
        customValueView.setTextColor(color);
        
        nestLinearLayout.addView(customValueView);		
	}
	
	@Override
	public void addDoubleTextView(String label, String content,String label2, String content2)
	{
		LinearLayout nestLinearLayout = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
		
		// One row holds both pairs; label2 and content2 go to the second half.
		CustomValueDoubleView customValueDoubleView = new CustomValueDoubleView(nestLinearLayout.getContext());
		customValueDoubleView.setFocusable(false);
		customValueDoubleView.setLabel(label);
		customValueDoubleView.setText(content);
		customValueDoubleView.setLabel2(label2);
		customValueDoubleView.setText2(content2);
		
		nestLinearLayout.addView(customValueDoubleView);
	}
}
