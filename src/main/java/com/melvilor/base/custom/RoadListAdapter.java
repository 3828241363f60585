/*
 * Lists road section items as rows with a title, an offset label and one coordinate line, reusing
 * rows through a holder kept in the view tag. Binding updates the check box and click wiring
 * first, then builds the texts from the item, converting meters to the project length unit. No
 * action buttons are bound. The selected position shows only through the row's selected state.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.RoadSectionItem;

import java.util.ArrayList;

public class RoadListAdapter extends BaseGridAdapter
{
	/**
	 * The list is held by reference from the constructor and read live by getCount and getItem.
	 */
	private ArrayList<RoadSectionItem>		roadItems = null;
	
	public RoadListAdapter(Context c, BaseGridAdapter.ItemActionListener itemActionListener, ArrayList<RoadSectionItem> designItems) 
	{
		this.actionListener = itemActionListener;
		context = c;
		roadItems = designItems;
	}

	@Override
	public int getCount() 
	{
		return roadItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Out-of-range positions return null, which getView uses to return the row early.
		if (position < 0 || position >= roadItems.size())
		{
			return null;
		}
		return roadItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 获得一个 ViewHolder 实例
		BaseGridAdapter.ItemViewHolder viewHolder = null;
		View view = null;
		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item,null);
            // 创建一个 ViewHolder
            viewHolder = new BaseGridAdapter.ItemViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
            viewHolder.itemLayout = view.findViewById(R.id.grid_item_layout);
            viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
            {
                @Override
                public boolean onLongClick(View v) 
                {
                	// A long press turns check mode on only when it is off and longPressEnabled is
                	// set, then passes the press to the click listener. Returning false leaves it
                	// unconsumed.
                	if (!isSelectionMode())
                	{
                		if (longPressEnabled)
        				{
            				setSelectionMode(true);
            				itemClickListener.onClick(v);
        				}
                	}

                    return false;
                }
            });
            viewHolder.nameView = (TextView) view.findViewById(R.id.textView_Name);
            viewHolder.labelText = (TextView) view.findViewById(R.id.textView_Label);
            viewHolder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value);
            // Only the views this adapter fills are looked up, so the holder's button fields stay
            // unset for these rows.
            view.setTag(viewHolder);
        }
		else
		{
			view = convertView;
            viewHolder = (BaseGridAdapter.ItemViewHolder) convertView.getTag();
		}

        // Reset on each bind for recycled rows; the checked state is set only in selection mode.
        viewHolder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
        if (isSelectionMode())
        {
        	viewHolder.checkBox.setChecked(isItemChecked(position));
        }
        
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemClickListener);
        
		RoadSectionItem roadSectionItem = (RoadSectionItem)getItem(position);
		if (null == roadSectionItem)
		{
			// A position with no item returns after only the check box and click wiring are
			// updated.
			return view;
		}
        
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        // Bit 0 of type decides whether the mileage appears in the title. Type 3 has it set and
        // shows name(mileage); type 2 does not and shows the name alone. The reversed flag adds a
        // bracketed label in either form.
        if ((roadSectionItem.type & 0x01)>0)
        {
            MileageType mileageType = SystemConfig.getInstance().getMileageType();
    	    if (roadSectionItem.reversed)
    	    {
    			viewHolder.nameView.setText( String.format("%s(%s[%s])", roadSectionItem.name, mileageType.format(roadSectionItem.mileage) + lengthUnit.getSuffix(), AppHelper.getStringById(R.string.string_mileage_point_back)));
    	    }
    	    else
    	    {
    			viewHolder.nameView.setText( String.format("%s(%s)", roadSectionItem.name, mileageType.format(roadSectionItem.mileage) + lengthUnit.getSuffix()));
    	    }
        }
        else
        {
    	    if (roadSectionItem.reversed)
    	    {
    			viewHolder.nameView.setText( String.format("%s[%s]", roadSectionItem.name, AppHelper.getStringById(R.string.string_mileage_back)));
    	    }
    	    else
    	    {
    			viewHolder.nameView.setText( String.format("%s", roadSectionItem.name));
    	    }
        }
        
	    // Offsets within 0.0001 of zero show as a plain 0. Otherwise a positive leftOffset gets
	    // the right label and a negative one the left label, with the magnitude converted.
	    // Example: -1.5 shows the left label and 1.5 meters in the project unit.
	    if (Math.abs(roadSectionItem.leftOffset)>0.0001)
	    {
			viewHolder.labelText.setText( TextUtil.format2("%s:[%s]%s", AppHelper.getStringById(R.string.string_offset_distance), AppHelper.getStringById(roadSectionItem.leftOffset>0 ? R.string.string_right_R : R.string.string_left_L), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(Math.abs(roadSectionItem.leftOffset)), true) + lengthUnit.getSuffix()));
			
	    }
	    else
	    {
			viewHolder.labelText.setText( TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_offset_distance), "0" + lengthUnit.getSuffix()));
	    }
	    
	    // The single coordinate line is rebuilt on each bind, so the line from the row's previous
	    // item is removed first.
	    viewHolder.valueLayout.removeAllViews();
	    CustomLabelTextView roadSectionTextView = new CustomLabelTextView(context);
	    
	    // x is shown as north and y as east; the option only changes their order.
	    if(SystemConfig.getInstance().isDisplayNorthFirst())
	    {
	    	roadSectionTextView.setThreeLabels(
	    			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(lengthUnit.fromMeters(roadSectionItem.x))), 
	    			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(lengthUnit.fromMeters(roadSectionItem.y))), 
	    			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(lengthUnit.fromMeters(roadSectionItem.height))));
	    }
	    else
	    {
	    	roadSectionTextView.setThreeLabels(
	    			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(lengthUnit.fromMeters(roadSectionItem.y))), 
	    			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(lengthUnit.fromMeters(roadSectionItem.x))), 
	    			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(lengthUnit.fromMeters(roadSectionItem.height))));
	    }
	    viewHolder.valueLayout.addView(roadSectionTextView);

		// Selected state is set on every bind so a recycled row drops a highlight left from
		// another position.
		viewHolder.itemLayout.setSelected(selectedPosition == position);

		return view;
	}

}
