/*
 * Backs a grid of checkable name/label rows built from a list of NamePair entries. getView
 * inflates a row once, caches its views in a CheckViewHolder stored as the row's tag, and reuses
 * them when the row is recycled. On every bind it refreshes the checkbox from the inherited
 * checked state and points the row click at the inherited itemClickListener. The field holds the
 * caller's list reference, so later changes to that list show on the next bind.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.project.NamePair;

import java.util.ArrayList;

public class ProjectCheckAdapter extends BaseGridAdapter
{
	/**
	 * The caller's list, used directly for the count and the position lookup.
	 */
	private ArrayList<NamePair> 	projectEntries = null;
	
	public ProjectCheckAdapter(Context context, ItemActionListener listener, ArrayList<NamePair> items) 
	{
        super();
        
        this.actionListener = listener;
        
		this.context = context;
		projectEntries = items;
	}

	@Override
	public int getCount() 
	{
		return projectEntries.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// An out-of-range position gives null instead of throwing, and getView checks for that
		// below.
		if (position >=0 && position < projectEntries.size())
		{
			return projectEntries.get(position);
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		CheckViewHolder		itemViewHolder;
		
		if (convertView == null) 
		{		
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_check_item, null);

			itemViewHolder = new CheckViewHolder();
			
			itemViewHolder.checkBox 	= (CheckBox) convertView.findViewById(R.id.checkButton_Value);
			itemViewHolder.itemLayout 	= convertView.findViewById(R.id.grid_item_layout);
			itemViewHolder.nameView 	= (TextView) convertView.findViewById(R.id.textView_Name);
			itemViewHolder.labelView 	= (TextView) convertView.findViewById(R.id.textView_Label);
			
			
			convertView.setTag(itemViewHolder);
		}
		else 
		{
        	itemViewHolder = (CheckViewHolder)convertView.getTag();
		}
		
		// The checkbox is always visible in this adapter. Its state is reset on every bind,
		// because a recycled row still carries the previous item's tick.
		itemViewHolder.checkBox.setVisibility(View.VISIBLE);
		itemViewHolder.checkBox.setChecked(isItemChecked(position));
		
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

		final NamePair entry = (NamePair) getItem(position);
		if (entry == null)
		{
			return convertView;
		}
		
		// A non-empty key becomes the name and the value becomes the label, so key A1 with value
		// Site shows A1 over Site. An empty key shows the value as the name and hides the label.
		if (!entry.key.isEmpty())
		{
			itemViewHolder.nameView.setText(entry.key);
			itemViewHolder.labelView.setText(entry.value);
			itemViewHolder.labelView.setVisibility(View.VISIBLE);
		}
		else
		{
			itemViewHolder.nameView.setText(entry.value);
			itemViewHolder.labelView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Child views of one inflated row, looked up once and reused while the row is recycled.
	 */
	public class CheckViewHolder 
	{
		CheckBox 			checkBox;
		View 				itemLayout;
		TextView 			nameView;
		TextView 			labelView;
	}
}
