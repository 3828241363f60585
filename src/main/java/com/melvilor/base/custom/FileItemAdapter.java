package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * entries show the name of the folder they lead to.
 */
public class FileItemAdapter extends BaseAdapter
{
	private final Context			context;
	private final List<FileItem>	items			= new ArrayList<>();
	private int						selectedIndex	= -1;

	public FileItemAdapter(Context context)
	{
		this.context = context;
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

		((TextView) convertView.findViewById(R.id.textView_Name)).setText(getDisplayName(item));
		LinearLayout valueLayout = convertView.findViewById(R.id.linearLayout_Value);
		valueLayout.removeAllViews();
		CustomLabelTextView labelTextView = new CustomLabelTextView(context);
		labelTextView.setLabel(StorageUtils.toDisplayPath(item.path));
		valueLayout.addView(labelTextView);
		convertView.setActivated(index == selectedIndex);
		return convertView;
	}
}
