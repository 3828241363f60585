package com.melvilor.base.custom;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.CustomLabelTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List of FileItem rows for the file and folder pickers; the selected row is highlighted. Jump
 * entries show the name of the folder they lead to. Built with a listener and a list, it is the
 * grid of a cloud listing: rows can be checked, and a click on a folder goes to onFolderClick.
 */
public class FileItemAdapter extends BaseGridAdapter
{
	private List<FileItem>			items			= new ArrayList<>();
	private int						selectedIndex	= -1;

	public FileItemAdapter(Context context)
	{
		this.context = context;
	}

	public FileItemAdapter(Context context, ItemActionListener listener, ArrayList<FileItem> list)
	{
		this.context = context;
		this.actionListener = listener;
		this.items = list;
	}

	public void setItems(List<FileItem> list)
	{
		items.clear();
		if (list != null)
		{
			items.addAll(list);
		}
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int index)
	{
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	private String getDisplayName(FileItem item)
	{
		switch (item.type)
		{
		case FileItem.TYPE_FILE:
			return item.name;
		case FileItem.TYPE_ROOT:
			return context.getString(R.string.string_root_file);
		case FileItem.TYPE_SD_ROOT:
			return context.getString(R.string.string_root_sd_file);
		case FileItem.TYPE_OTG_ROOT:
			return context.getString(R.string.string_root_otg_file);
		case FileItem.TYPE_USB_ROOT:
			return context.getString(R.string.string_root_usb_file);
		case FileItem.TYPE_PARENT:
			return "..";
		default:
			return new File(item.path).getName();
		}
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
		}
		FileItem item = (FileItem) getItem(index);
		if (item == null)
		{
			return convertView;
		}
		if (actionListener != null)
		{
			return bindListingRow(index, item, convertView);
		}

		((TextView) convertView.findViewById(R.id.textView_Name)).setText(getDisplayName(item));
		LinearLayout valueLayout = convertView.findViewById(R.id.linearLayout_Value);
		valueLayout.removeAllViews();
		CustomLabelTextView labelTextView = new CustomLabelTextView(context);
		labelTextView.setLabel(StorageUtils.toDisplayPath(item.path));
		valueLayout.addView(labelTextView);
		convertView.setActivated(index == selectedIndex);
		return convertView;
	}

	private View bindListingRow(final int index, FileItem item, View convertView)
	{
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
		checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		checkBox.setChecked(isItemChecked(index));

		View itemLayout = convertView.findViewById(R.id.grid_item_layout);
		itemLayout.setTag(index);
		if (item.size < 0 && !isSelectionMode())
		{
			itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					actionListener.onFolderClick(index);
				}
			});
		}
		else
		{
			itemLayout.setOnClickListener(itemClickListener);
		}

		((TextView) convertView.findViewById(R.id.textView_Name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.textView_Label)).setText(item.size < 0 ? "" : Formatter.formatFileSize(context, (long) item.size));
		((LinearLayout) convertView.findViewById(R.id.linearLayout_Value)).removeAllViews();
		itemLayout.setSelected(selectedPosition == index);
		return convertView;
	}
}
