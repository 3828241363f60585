package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of a CustomCodeItemListLayout: name, code and remark of a feature code or of a
 * group of codes.
 */
public class CustomCodeListItemRow extends LinearLayout
{
	public interface CodeItemClickListener
	{
		/**
		 * @param id	position of the entry in the list
		 * @param item	its code (the name for an entry without code)
		 * @param note	its value: the feature index, or -1 for a group
		 */
		void onItemClick(int id, String item, int note);
	}

	public CustomCodeListItemRow(Context context, AttributeSet attrs)
	{
		this(context, "", "", "");
	}

	public CustomCodeListItemRow(Context context, String name, String code, String remark)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (String text : new String[] { name, code, remark })
		{
			TextView textView = new TextView(context);
			textView.setText(text == null ? "" : text);
			addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}
}
