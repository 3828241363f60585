/*
 * Shows stake nodes as grid rows with a name and mileage, a height label and a pair of north/east
 * coordinates, converted to the project length unit. Rows have no checkbox or action buttons. The
 * selected row is marked through the selected state of its layout, and taps go to the inherited
 * itemClickListener, with the row's position stored as the layout's tag. The order of the
 * coordinate pair follows the system config's north-first setting, read at bind time.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class StakeNodeAdapter extends BaseGridAdapter
{
	private ArrayList<tagStakeNode> 	stakeNodes = null;

	
	public StakeNodeAdapter(Context context, ItemActionListener listener, ArrayList<tagStakeNode> items) 
	{
        super();
        
        this.actionListener = listener;
        
		this.context = context;
		stakeNodes = items;
	}

	@Override
	public int getCount() 
	{
		return stakeNodes.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if (position >=0 && position < stakeNodes.size())
		{
			return stakeNodes.get(position);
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
			
			// Only the four views this adapter uses are looked up. The holder's checkbox and
			// button fields stay unset for these rows.
			itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
			itemViewHolder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
			itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
			itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			
			convertView.setTag(itemViewHolder);
		}
		else 
		{
        	itemViewHolder = (ItemViewHolder)convertView.getTag();
		}
		
		// The position tag is rewritten on every bind, because recycled rows change position.
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

		final tagStakeNode item = (tagStakeNode) getItem(position);
		if (item == null)
		{
			// An out-of-range position returns the bare row without filling its text.
			return convertView;
		}
				
		// Clears the coordinate line from an earlier bind before a new one is added.
		itemViewHolder.valueLayout.removeAllViews();
		UnitType unitType		= ProjectManager.getInstance().getLengthUnit();
		MileageType mileageType	= SystemConfig.getInstance().getMileageType();
		
		// name only when the mileage is below -1e9
		if (item.getMileage() < -1000000000.0)
		{
			itemViewHolder.nameView.setText(item.getName());
		}
		else
		{
			// The mileage is passed as stored to the configured mileage type's formatter and
			// followed by the unit suffix, all in parentheses. A mileage of -2e9 instead takes the
			// branch above and shows the bare name.
			itemViewHolder.nameView.setText(String.format("%s(%s)", item.getName(), mileageType.format(item.getMileage()) + unitType.getSuffix()));
		}
		// Height is converted from meters and formatted with formatDoubleAuto before the suffix is
		// added.
		itemViewHolder.labelText.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDoubleAuto(unitType.fromMeters(item.getHeight()), true) + unitType.getSuffix()));
		
		CustomLabelTextView customLabelTextView = new CustomLabelTextView(this.context);
		// North-first puts north on the left of the pair and east on the right; otherwise the
		// order is swapped. The setting is read on every bind, so a change shows once the rows are
		// rebound.
		if(SystemConfig.getInstance().isDisplayNorthFirst())
		{
			customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble((unitType.fromMeters(item.getNorth())))),
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble((unitType.fromMeters(item.getEast())))));
		}
		else
		{
			customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble((unitType.fromMeters(item.getEast())))),
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble((unitType.fromMeters(item.getNorth())))));
		}						      
		itemViewHolder.valueLayout.addView(customLabelTextView);
			
		// Selection is shown through the layout's selected state instead of buttons. Setting it on
		// every bind clears a highlight left on a recycled row.
		itemViewHolder.itemLayout.setSelected(selectedPosition == position);
		
		return convertView;
	}
	
}
