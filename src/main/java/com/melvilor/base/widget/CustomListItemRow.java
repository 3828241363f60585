package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of a CustomItemListLayout: optional icon and text; it reports its text and value
 * when clicked or long-clicked, and when its delete mark is clicked.
 */
public class CustomListItemRow extends LinearLayout
{
	public interface ItemClickListener
	{
		void onItemClick(String text, int value);

		default void onItemLongClick(String text, int value) {}

		default void onItemDelete(String text, int value) {}
	}

	private final String	text;
	private final int		value;

	public CustomListItemRow(Context context, AttributeSet attrs)
	{
		this(context, "", 0, null, false, null);
	}

	public CustomListItemRow(Context context, final String text, final int value, Bitmap icon, boolean deletable, final ItemClickListener listener)
	{
		super(context);
		this.text = text;
		this.value = value;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (icon != null)
		{
			ImageView iconView = new ImageView(context);
			iconView.setImageBitmap(icon);
			addView(iconView);
		}
		TextView textView = new TextView(context);
		textView.setText(text);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		if (deletable)
		{
			TextView deleteView = new TextView(context);
			deleteView.setText("×");
			deleteView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onItemDelete(text, value);
					}
				}
			});
			addView(deleteView);
		}
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onItemClick(text, value);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (listener != null)
				{
					listener.onItemLongClick(text, value);
				}
				return listener != null;
			}
		});
	}

	public String getText()
	{
		return text;
	}

	public int getValue()
	{
		return value;
	}
}
