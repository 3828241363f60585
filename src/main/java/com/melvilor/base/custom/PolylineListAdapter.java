/*
 * Shows polyline segments as rows of the shared grid item layout, reusing each row through the
 * holder kept in its view tag. Binding puts the name and length in the title. It then picks one of
 * two value layouts from the segment's input type. One shows azimuth with height difference; the
 * other shows start and end coordinates, in the order set by the north-first option, plus an
 * optional grade line. Check mode, long press, the click listener and the selected position come
 * from the base adapter, and only the selected row shows buttons that call the action listener.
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
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class PolylineListAdapter extends BaseGridAdapter
{
	/**
	 * The list is held by reference from the constructor. getCount and getItem read it live, so
	 * changes to the list show only after the adapter is refreshed.
	 */
	private ArrayList<tagPolylineItem> 		polylineItems = null;

	public PolylineListAdapter(Context c, BaseGridAdapter.ItemActionListener itemActionListener, ArrayList<tagPolylineItem> segments) 
	{
		this.actionListener = itemActionListener;
		context = c;
		polylineItems = segments;
	}

	@Override
	public int getCount() 
	{
		return polylineItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Out-of-range positions return null rather than throw, which getView uses to stop before
		// filling values.
		if (position < 0 || position >= polylineItems.size())
		{
			return null;
		}
		return polylineItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 获得一个 ViewHolder 实例
		BaseGridAdapter.ItemViewHolder viewHolder = null;
		View view = null;
		// Inflation and every lookup and listener set in this branch happen once per row; recycled
		// rows reuse them through the tag.
		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item,null);
            // 创建一个 ViewHolder
            viewHolder = new BaseGridAdapter.ItemViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
            viewHolder.itemLayout = view.findViewById(R.id.grid_item_layout);
            // The listener is attached once but checks selection mode and longPressEnabled at
            // press time, so later changes to either are honoured.
            viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
            {
                @Override
                public boolean onLongClick(View v) 
                {
                	// Only a long press outside check mode, with longPressEnabled set,
                	// switches check mode on and passes the press to the click listener.
                	if (!isSelectionMode())
                	{
                		if (longPressEnabled)
        				{
            				setSelectionMode(true);
            				itemClickListener.onClick(v);
        				}
                	}

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            viewHolder.nameView = (TextView) view.findViewById(R.id.textView_Name);
            viewHolder.labelText = (TextView) view.findViewById(R.id.textView_Label);
            viewHolder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value);
            viewHolder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
            viewHolder.deleteButton = view.findViewById(R.id.button_Delete);
            viewHolder.editButton = view.findViewById(R.id.button_Edit);
            viewHolder.shareButton = view.findViewById(R.id.button_Share);
            viewHolder.applyButton = view.findViewById(R.id.button_Apply);
            
            // deleteEnabled is read only here, so it fixes the delete button's visibility for the
            // life of the inflated row.
            viewHolder.deleteButton.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
        
            // The share area is forced visible and relabeled as insert, and apply becomes
            // stakeout. These labels are set once per inflated row.
            View innerLayout = view.findViewById(R.id.linearLayout_Share);
            innerLayout.setVisibility(View.VISIBLE);
            TextView buttonTextView = (TextView)view.findViewById(R.id.textView_Share);
            buttonTextView.setText(R.string.button_insert);
        	buttonTextView = (TextView)view.findViewById(R.id.textView_Apply);
        	buttonTextView.setText(R.string.button_stakeout);

            view.setTag(viewHolder);
			
        }
		else
		{
			view = convertView;
            viewHolder = (BaseGridAdapter.ItemViewHolder) convertView.getTag();
		}

        // Reset on each bind because a recycled row may come from the other mode. The checked
        // state is set only in selection mode.
        viewHolder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
        if (isSelectionMode())
        {
        	viewHolder.checkBox.setChecked(isItemChecked(position));
        }
        
        // The position tag is rewritten on each bind since recycled rows change position. One
        // shared itemClickListener serves all rows.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemClickListener);
        
		tagPolylineItem polylineItem = (tagPolylineItem)getItem(position);
		if (null == polylineItem)
		{
			return view;
		}
		else
		{
			// Old value lines from the row's previous item are removed so the lines below do not
			// accumulate.
			viewHolder.valueLayout.removeAllViews();
		}
        
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();
		// The length is converted from meters, and the unit suffix is appended after formatting.
		viewHolder.nameView.setText(TextUtil.format2("%s(%s)", polylineItem.getName(), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(polylineItem.getLengthValue()), true) + lengthUnit.getSuffix()));
		// Every input type other than TYPE_START_END shows direction data: start mileage as the
		// label, then azimuth and height difference on one line.
		if (polylineItem.getInputType() != com.melvilor.lineroadlib.tagPolylineItem.InputType.TYPE_START_END)
		{
	        // The unit suffix is appended to the mileage string after mileageType formats it.
	        viewHolder.labelText.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_start_mileage), mileageType.format(polylineItem.getMileage()) + lengthUnit.getSuffix()));
	        
        	CustomLabelTextView segmentTextView = new CustomLabelTextView(context);
        	segmentTextView.setLabelValue(
        			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_azimuth), angleFormat.formatWithMode(polylineItem.getAzimuth())), 
        			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height_diff), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(polylineItem.getHeightDiff()), true) + lengthUnit.getSuffix()));
        	viewHolder.valueLayout.addView(segmentTextView);
		}
		else
		{
	        viewHolder.labelText.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_start_mileage), mileageType.format(polylineItem.getMileage()) + lengthUnit.getSuffix()));

	        // The north-first option only swaps the order of the N and E labels. Heights stay
	        // last, and the numbering of 1 for start and 2 for end is unchanged.
	        if (SystemConfig.getInstance().isDisplayNorthFirst())
	        {
	        	CustomLabelTextView startItemTextView = new CustomLabelTextView(context);
	        	startItemTextView.setThreeLabels(
	        			TextUtil.format2("N1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getStartNorth()))), 
	        			TextUtil.format2("E1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getStartEast()))), 
	        			TextUtil.format2("h1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getStartHeight()))));
	        	viewHolder.valueLayout.addView(startItemTextView);

	        	startItemTextView = new CustomLabelTextView(context);
	        	startItemTextView.setThreeLabels(
	        			TextUtil.format2("N2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getEndNorth()))), 
	        			TextUtil.format2("E2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getEndEast()))), 
	        			TextUtil.format2("h2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getEndHeight()))));
	        	viewHolder.valueLayout.addView(startItemTextView);
	        }
	        else
	        {
	        	CustomLabelTextView startItemTextView = new CustomLabelTextView(context);
	        	startItemTextView.setThreeLabels(
	        			TextUtil.format2("E1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getStartEast()))), 
	        			TextUtil.format2("N1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getStartNorth()))), 
	        			TextUtil.format2("h1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getStartHeight()))));
	        	viewHolder.valueLayout.addView(startItemTextView);

	        	startItemTextView = new CustomLabelTextView(context);
	        	startItemTextView.setThreeLabels(
	        			TextUtil.format2("E2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getEndEast()))), 
	        			TextUtil.format2("N2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getEndNorth()))), 
	        			TextUtil.format2("h2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(polylineItem.getEndHeight()))));
	        	viewHolder.valueLayout.addView(startItemTextView);
	        }
	        
        	// The grade line appears only when the height difference exceeds 0.0001 in magnitude
        	// and the length exceeds 0.0001. The length test also keeps the division below from
        	// dividing by zero.
        	if (Math.abs(polylineItem.getHeightDiffValue()) > 0.0001 && polylineItem.getLengthValue() > 0.0001)
        	{
        		CustomLabelTextView segmentTextView = new CustomLabelTextView(context);
        		// The height difference is converted for display, but the grade uses the raw meter
        		// values, since the ratio has no unit. Example: a height difference of 2 over a
        		// length of 100 gives 2 / 100 * 100 = 2, shown with a percent sign.
        		segmentTextView.setLabelValue(
        				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height_diff), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(polylineItem.getHeightDiffValue()), true) + lengthUnit.getSuffix()), 
        				TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_slope_distance), TextUtil.formatDoubleAuto(polylineItem.getHeightDiffValue() / polylineItem.getLengthValue() * 100.0, true), "%"));
        		viewHolder.valueLayout.addView(segmentTextView);
        	}
		}
        
        // Only the selected row gets the visible button panel and handlers, and the callbacks pass
        // no position or item.
        if (selectedPosition == position)
        {
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        
        	viewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			if (null != actionListener)
        			{
        				actionListener.onItemDelete();
        			}
        		}
        	});

        	viewHolder.editButton.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			if (null != actionListener)
        			{
        				actionListener.onItemEdit();
        			}
        		}
        	});

        	viewHolder.shareButton.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			if (null != actionListener)
        			{
        				actionListener.onItemShare();
        			}
        		}
        	});
        	
        	viewHolder.applyButton.setOnClickListener(new View.OnClickListener()
        	{
        		public void onClick(View v) 
        		{
        			if (null != actionListener)
        			{
        				actionListener.onItemApply();
        			}
        		}
        	});
        
        }
        else
        {
            // Handlers are cleared so a recycled row does not keep those bound while it was the
            // selected one.
            viewHolder.buttonLayout.setVisibility(View.GONE);
        	viewHolder.editButton.setOnClickListener(null);
        	viewHolder.deleteButton.setOnClickListener(null);
        	viewHolder.shareButton.setOnClickListener(null);
        	viewHolder.applyButton.setOnClickListener(null);
        }

		return view;
	}

}
