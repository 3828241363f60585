package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alpha.surpro.R;

import java.util.ArrayList;

/**
 * Drop-down selector: shows the selected label with an arrow and lists the items in a popup on
 * tap. Each item has a label and an id; selecting an item reports both to the listener.
 */
public class CustomDropDownSpinner extends LinearLayout
{
	public interface OnSelectListener
	{
		void onSelected(View view, String strText, int id);
	}

	private OnSelectListener	selectListener	= null;
	private ArrayList<String>	labels			= new ArrayList<String>();
	private ArrayList<Integer>	ids				= new ArrayList<Integer>();
	private int					selectedIndex	= -1;
	private TextView			textView;
	private ImageView			imageView;

	public CustomDropDownSpinner(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomDropDownSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		textView = new TextView(context);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.icon_sort_down);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopup();
			}
		});
	}

	public void setOnSelectListener(OnSelectListener listener)
	{
		this.selectListener = listener;
	}

	public void addItem(String label, int id)
	{
		labels.add(label);
		ids.add(id);
	}

	public void clear()
	{
		labels.clear();
		ids.clear();
		selectedIndex = -1;
		textView.setText("");
	}

	public int getItemCount()
	{
		return labels.size();
	}

	public void setHideImageView(boolean hide)
	{
		imageView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/** 选中指定id的项，并通知监听者；没有该id时不变 */
	public void setSelectedId(int id)
	{
		int index = ids.indexOf(id);
		if (index >= 0)
		{
			selectIndex(index);
		}
	}

	private void selectIndex(int index)
	{
		selectedIndex = index;
		textView.setText(labels.get(index));
		if (selectListener != null)
		{
			selectListener.onSelected(this, labels.get(index), ids.get(index));
		}
	}

	private void showPopup()
	{
		if (labels.isEmpty())
		{
			return;
		}
		PopupMenu popupMenu = new PopupMenu(getContext(), this);
		for (int i = 0; i < labels.size(); i++)
		{
			popupMenu.getMenu().add(0, i, i, labels.get(i));
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				selectIndex(item.getItemId());
				return true;
			}
		});
		popupMenu.show();
	}
}
