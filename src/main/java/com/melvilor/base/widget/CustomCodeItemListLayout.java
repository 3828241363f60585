package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvilor.project.ProjectNode;
import com.melvilor.project.StyledFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * List of feature codes (or groups of codes) to pick from, with optional clear and sort buttons.
 * Entries can be sorted (0 name ascending, 1 name descending, 2 code ascending, 3 code
 * descending) and filtered by a text found in their name or code.
 */
public class CustomCodeItemListLayout extends LinearLayout
{
	private static class Item
	{
		final String	name;
		final String	code;
		final String	remark;
		final int		note;

		Item(String name, String code, String remark, int note)
		{
			this.name = name == null ? "" : name;
			this.code = code == null ? "" : code;
			this.remark = remark == null ? "" : remark;
			this.note = note;
		}

		String getText()
		{
			return code.isEmpty() ? name : code;
		}
	}

	private final ArrayList<Item>						items			= new ArrayList<>();
	private ArrayList<Item>								shownItems		= new ArrayList<>();
	private CustomCodeListItemRow.CodeItemClickListener	listener		= null;
	private View.OnClickListener						clearListener	= null;
	private View.OnClickListener						sortListener	= null;
	private int											selectIndex		= -1;
	private int											sortType		= -1;
	private String										filter			= "";

	public CustomCodeItemListLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnClickListener(CustomCodeListItemRow.CodeItemClickListener listener)
	{
		this.listener = listener;
	}

	public void setOnClearClickListener(View.OnClickListener listener)
	{
		clearListener = listener;
	}

	public void setOnSortClickListener(View.OnClickListener listener)
	{
		sortListener = listener;
	}

	public void setSelectIndex(int index)
	{
		selectIndex = index;
	}

	public void clearItems()
	{
		items.clear();
	}

	public void addNodes(ArrayList<ProjectNode> nodes)
	{
		for (ProjectNode node : nodes)
		{
			items.add(new Item(node.name, node.code, node.remark, node.id));
		}
	}

	/** A feature of the common-use list with the number of times it was used. */
	public void addFeature(StyledFeature feature, int count)
	{
		items.add(new Item(feature.name, feature.code, String.valueOf(count), -1));
	}

	public void addText(String text)
	{
		items.add(new Item(text, "", "", -1));
	}

	public void setSortType(int type)
	{
		sortType = type;
		refresh();
	}

	public void setFilter(String text)
	{
		filter = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		refresh();
	}

	public void refresh()
	{
		shownItems = new ArrayList<>();
		for (Item item : items)
		{
			if (filter.isEmpty() || item.name.toLowerCase(Locale.ROOT).contains(filter) || item.code.toLowerCase(Locale.ROOT).contains(filter))
			{
				shownItems.add(item);
			}
		}
		if (sortType >= 0 && sortType <= 3)
		{
			Comparator<Item> comparator = sortType < 2 ? new Comparator<Item>()
			{
				@Override
				public int compare(Item a, Item b)
				{
					return a.name.compareToIgnoreCase(b.name);
				}
			} : new Comparator<Item>()
			{
				@Override
				public int compare(Item a, Item b)
				{
					return a.code.compareToIgnoreCase(b.code);
				}
			};
			Collections.sort(shownItems, sortType % 2 == 0 ? comparator : Collections.reverseOrder(comparator));
		}

		removeAllViews();
		if (clearListener != null || sortListener != null)
		{
			LinearLayout buttons = new LinearLayout(getContext());
			if (clearListener != null)
			{
				Button clearButton = new Button(getContext());
				clearButton.setText("×");
				clearButton.setOnClickListener(clearListener);
				buttons.addView(clearButton);
			}
			if (sortListener != null)
			{
				Button sortButton = new Button(getContext());
				sortButton.setText("⇅");
				sortButton.setOnClickListener(sortListener);
				buttons.addView(sortButton);
			}
			addView(buttons);
		}
		for (int i = 0; i < shownItems.size(); i++)
		{
			final int position = i;
			final Item item = shownItems.get(i);
			CustomCodeListItemRow row = new CustomCodeListItemRow(getContext(), item.name, item.code, item.remark);
			row.setActivated(i == selectIndex);
			row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onItemClick(position, item.getText(), item.note);
					}
				}
			});
			addView(row);
		}
	}
}
