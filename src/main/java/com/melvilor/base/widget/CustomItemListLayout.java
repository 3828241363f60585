package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

/**
 * List of entries (text, optional icon, value) laid out in columns. Entries are collected with
 * addItem/addFunctionItem and shown by refresh; the selected entry is highlighted.
 */
public class CustomItemListLayout extends LinearLayout
{
	private static class Item
	{
		final String	text;
		final Bitmap	icon;
		final int		value;

		Item(String text, Bitmap icon, int value)
		{
			this.text = text;
			this.icon = icon;
			this.value = value;
		}
	}

	private final ArrayList<Item>				items			= new ArrayList<>();
	private int									columnCount		= 1;
	private boolean								deleteEnabled	= false;
	private int									selectIndex		= -1;
	private int									functionId		= -1;
	private CustomListItemRow.ItemClickListener	listener		= null;

	public CustomItemListLayout(Context context)
	{
		this(context, null);
	}

	public CustomItemListLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setColumnCount(int count)
	{
		columnCount = Math.max(1, count);
	}

	public void setOnClickListener(CustomListItemRow.ItemClickListener listener)
	{
		this.listener = listener;
	}

	public void setEnableDelete(boolean enabled)
	{
		deleteEnabled = enabled;
	}

	public void setSelectIndex(int index)
	{
		selectIndex = index;
	}

	/** Function whose entries the list shows. */
	public int getFunctionId()
	{
		return functionId;
	}

	public void setFunctionId(int id)
	{
		functionId = id;
	}

	public int getItemCount()
	{
		return items.size();
	}

	public void clearItems()
	{
		items.clear();
	}

	public void addItem(String text, int value)
	{
		items.add(new Item(text, null, value));
	}

	public void addItem(String text, Bitmap icon, int value)
	{
		items.add(new Item(text, icon, value));
	}

	public void addFunctionItem(FunctionType type)
	{
		items.add(new Item(type.getTitle(), type.getIcon(), type.getId()));
	}

	public void refresh()
	{
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < items.size(); i++)
		{
			if (i % columnCount == 0)
			{
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Item item = items.get(i);
			CustomListItemRow itemRow = new CustomListItemRow(getContext(), item.text, item.value, item.icon, deleteEnabled, listener);
			itemRow.setActivated(i == selectIndex);
			row.addView(itemRow, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}
}
