/*
 * Shows an ordered list of broken-chain entries as numbered rows, each with its type, length, and
 * the mileage before and after the break, converted to the project length unit. The selected row
 * offers delete (only while the inherited deleteEnabled flag is set) and edit. It also offers the
 * share and apply buttons, relabelled as move up and move down. All of these call the
 * ItemActionListener. A long press on any row switches on selection mode, after which every row
 * shows a checkbox bound to the inherited checked state. The numbering follows list order, so
 * reordering the list renumbers the rows.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class RoadBrokenChainAdapter extends BaseGridAdapter
{
	private ArrayList<tagBrokenChainItem> 	items = null;

	
	public RoadBrokenChainAdapter(Context context, ItemActionListener listener, ArrayList<tagBrokenChainItem> brokenitems) 
	{
        super();
        
        selectionMode = false;
        this.actionListener = listener;
        
		this.context = context;
		items = brokenitems;
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if (position >=0 && position < items.size())
		{
			return items.get(position);
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ItemViewHolder		itemViewHolder;
		
		if (convertView == null) 
		{		
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

			itemViewHolder = new ItemViewHolder();
			
			itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
			itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			// The long-press listener is attached once per inflated row and turns on selection
			// mode only if it is off. Returning false leaves the long press unconsumed.
			itemViewHolder.itemLayout.setOnLongClickListener(new OnLongClickListener() 
			{
	
				@Override
				public boolean onLongClick(View v) 
				{
					if (!isSelectionMode())
					{
						setSelectionMode(true);
					}
					return false;
				}
			});
			itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
			itemViewHolder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
			itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
			itemViewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
			itemViewHolder.editButton = convertView.findViewById(R.id.button_Edit);
			itemViewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);
			itemViewHolder.shareButton = convertView.findViewById(R.id.button_Share);
			itemViewHolder.applyButton = convertView.findViewById(R.id.button_Apply);
			
			View shareLayout= convertView.findViewById(R.id.linearLayout_Share);
			shareLayout.setVisibility(View.VISIBLE);

			// The share and apply slots are reused as move up and move down. Their labels are set
			// only when the row is inflated and stay with it as it is recycled.
			TextView TV = (TextView) convertView.findViewById(R.id.textView_Share);
			TV.setText(R.string.button_move_up);

			TV= (TextView) convertView.findViewById(R.id.textView_Apply);
			TV.setText(R.string.button_move_down);

			convertView.setTag(itemViewHolder);
		}
		else 
		{
        	itemViewHolder = (ItemViewHolder)convertView.getTag();
		}
		
		// Checkbox visibility follows selection mode on every bind. The checked state is refreshed
		// only while that mode is on.
		itemViewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode())
		{
			itemViewHolder.checkBox.setChecked(isItemChecked(position));
		}
		
		// The position tag is rewritten on every bind, because a recycled row can move to another
		// position.
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

		final tagBrokenChainItem item = (tagBrokenChainItem) getItem(position);
		if (item == null)
		{
			return null;
		}
				
		// Clears the mileage labels left from a previous bind before this item's are added.
		itemViewHolder.valueLayout.removeAllViews();
		UnitType unitType	= ProjectManager.getInstance().getLengthUnit();
		// Numbering is one-based from the list position, so position 0 reads 1. followed by the
		// long or short type name, chosen by isLongType.
		itemViewHolder.nameView.setText(String.format("%d.%s", position+1, AppHelper.getStringById(item.isLongType() ? R.string.string_road_broken_chain_type_long : R.string.string_road_broken_chain_type_short)));
		// Length is shown as a magnitude in the project unit. A stored length of -12.5 and one of
		// 12.5 therefore display the same value with the unit suffix.
		itemViewHolder.labelText.setText(String.format("%s:%s%s", AppHelper.getStringById(R.string.string_length), TextUtil.formatDouble(Math.abs(unitType.fromMeters(item.getLength()))), unitType.getSuffix()));
		
		CustomLabelTextView customLabelTextView = new CustomLabelTextView(this.context);
		// The before and after mileages are converted from meters without taking the absolute
		// value, so their signs are kept.
		customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_road_broken_chain_before_mileage), TextUtil.formatDouble(unitType.fromMeters(item.getBeforeMileage()))),
							TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_road_broken_chain_after_mileage), TextUtil.formatDouble(unitType.fromMeters(item.getAfterMileage()))));  
		itemViewHolder.valueLayout.addView(customLabelTextView);
		
		if (selectedPosition == position)
		{
			itemViewHolder.buttonLayout.setVisibility(View.VISIBLE);

			// Delete is shown only while deleteEnabled is set.
			if (deleteEnabled)
	        {
				itemViewHolder.deleteButton.setVisibility(View.VISIBLE);
				itemViewHolder.deleteButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemDelete();
						}
		            }
				});
	        }
	        else
	        {
	        	itemViewHolder.deleteButton.setVisibility(View.GONE);
	        }
			
			
			itemViewHolder.editButton.setVisibility(View.VISIBLE);
			itemViewHolder.editButton.setOnClickListener(new OnClickListener() 
    		{
				@Override
	            public void onClick(View v) 
	    		{
					if (actionListener != null)
					{
						actionListener.onItemEdit();
					}
	            }
			});
			
			// Move up is hidden on the first row and move down on the last, so a single-item list
			// shows neither. In a list of 3, position 1 shows both.
			if (position != 0)
			{
				itemViewHolder.shareButton.setVisibility(View.VISIBLE);
				itemViewHolder.shareButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemShare();
						}
		            }
				});
			}
			else
			{
				itemViewHolder.shareButton.setVisibility(View.GONE);
			}
			
			if (position != getCount() - 1)
			{
				itemViewHolder.applyButton.setVisibility(View.VISIBLE);
				itemViewHolder.applyButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemApply();
						}
		            }
				});
			}
			else
			{
				itemViewHolder.applyButton.setVisibility(View.GONE);
			}
		}
		else
		{
			// Unselected rows hide the bar and drop their listeners, so a recycled row cannot
			// trigger actions for the item it showed before.
			itemViewHolder.buttonLayout.setVisibility(View.GONE);
			itemViewHolder.editButton.setOnClickListener(null);
			itemViewHolder.deleteButton.setOnClickListener(null);
			itemViewHolder.shareButton.setOnClickListener(null);
			itemViewHolder.applyButton.setOnClickListener(null);
		}
		
		return convertView;
	}
	
}
