/*
 * Binds a list of curve designs to rows of a shared grid item layout, one row per entry of the
 * list given to the constructor. getView reuses recycled rows through the holder kept in each
 * view's tag. It refreshes the check box and click wiring, then rebuilds the value lines from the
 * curve's type, converting stored meters to the project length unit. Selection mode, the
 * long-press and delete flags, the click listener and the selected position come from the base
 * adapter and are read on each bind. Only the selected row shows the action buttons, whose
 * callbacks go to the listener given at construction.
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
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.curve.CurveDesign;

import java.util.ArrayList;

public class CurveListAdapter extends BaseGridAdapter
{
	/**
	 * The list is held by reference from the constructor, not copied. getCount and getItem read it
	 * live, so changes made to it by the caller show only after the adapter is refreshed.
	 */
	private ArrayList<CurveDesign> 		curveItems = null;

	public CurveListAdapter(Context c, BaseGridAdapter.ItemActionListener itemActionListener, ArrayList<CurveDesign> curves) 
	{
		this.actionListener = itemActionListener;
		context = c;
		curveItems = curves;
	}

	@Override
	public int getCount() 
	{
		return curveItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Out-of-range positions give null instead of throwing, and getView relies on this to stop
		// before filling curve values.
		if (position < 0 || position >= curveItems.size())
		{
			return null;
		}
		return curveItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 获得一个 ViewHolder 实例
		BaseGridAdapter.ItemViewHolder viewHolder = null;
		View view = null;
		// A new row is inflated only when no recycled one is offered. Lookups, listeners and flags
		// set in this branch stay with the row for its whole life. So deleteEnabled, read here,
		// affects only rows inflated after it changes.
		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item,null);
            // 创建一个 ViewHolder
            viewHolder = new BaseGridAdapter.ItemViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
            viewHolder.itemLayout = view.findViewById(R.id.grid_item_layout);
            // The long-press listener is attached once per inflated row but reads selection mode
            // and longPressEnabled when pressed, so it follows later changes to both.
            viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
            {
                @Override
                public boolean onLongClick(View v) 
                {
                	// A long press enters check mode only when it is off and longPressEnabled
                	// allows it. It then forwards the press to the click listener so the pressed
                	// row is handled at once.
                	if (!isSelectionMode())
                	{
                		if (longPressEnabled)
        				{
            				setSelectionMode(true);
            				itemClickListener.onClick(v);
        				}
                	}

                    // Returning false leaves the long press unconsumed rather than claiming it.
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
            
            viewHolder.deleteButton.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);

        	TextView buttonTextView = (TextView)view.findViewById(R.id.textView_Share);

        	buttonTextView = (TextView)view.findViewById(R.id.textView_Apply);
        	// The apply button's text is set to the stakeout label once, when the row is inflated.
        	buttonTextView.setText(R.string.button_stakeout);
            
            // Keeping the holder in the tag lets a recycled row skip every findViewById call
            // above.
            view.setTag(viewHolder);
			
        }
		else
		{
			view = convertView;
            viewHolder = (BaseGridAdapter.ItemViewHolder) convertView.getTag();
		}

        // Visibility is reset on each bind because a recycled row may have been shown in the other
        // mode. The checked state is set only while selection mode is on.
        viewHolder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
        if (isSelectionMode())
        {
        	viewHolder.checkBox.setChecked(isItemChecked(position));
        }
        
        // The tag is rewritten on each bind because a recycled row may now stand for a different
        // position. One itemClickListener instance is attached to every row, and the position it
        // receives comes from this tag.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemClickListener);
        
		CurveDesign curveItem = (CurveDesign)getItem(position);
		if (null == curveItem)
		{
			return view;
		}
		else
		{
			// Value lines are built fresh on each bind, so lines left from the row's previous item
			// are removed first; without this they would pile up.
			viewHolder.valueLayout.removeAllViews();
		}
        
        // Units and formats are fetched on every bind, so a change in project or system settings
        // shows on the next refresh of the list.
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();
		// The title is the name followed by the mileage label and the curve length in the
		// configured mileage format, as name(label:length).
		viewHolder.nameView.setText(TextUtil.format2("%s(%s:%s)", curveItem.name, AppHelper.getStringById(R.string.string_mileage), mileageType.format(curveItem.length)));
        viewHolder.labelText.setText(curveItem.type.getLabel());
        
        // Branching is on the enum ordinal, so reordering the type constants changes which layout
        // each type gets. Ordinals outside 0 to 4 add no value lines.
        switch (curveItem.type.ordinal())
        {
        case 1:
            // radius, corner angle and middle point
            {
            	CustomLabelTextView curveItemTextView = new CustomLabelTextView(context);
            	// For this type, startStation holds the radius and startAzimuth the corner angle.
            	// The radius therefore goes through the length unit and the angle through the
            	// angle format.
            	curveItemTextView.setLabelValue(
            			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radius), TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startStation))), 
            			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_corner_angle), angleFormat.formatWithMode(curveItem.startAzimuth)));
            	viewHolder.valueLayout.addView(curveItemTextView);
            	
            	CustomLabelTextView segmentTextView = new CustomLabelTextView(context);
            	// The point's x is shown as N, y as E and z as h, all converted from meters.
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.x))), 
            			TextUtil.format2("E:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.y))), 
            			TextUtil.format2("h:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            }
            break;
        // Types 0 and 2 share one layout: two coordinate lines numbered 1 and 2, for the start and
        // end points.
        case 0:
        case 2:
            // start and end points
            {
            	CustomLabelTextView segmentTextView = new CustomLabelTextView(context);
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startSegment.x))), 
            			TextUtil.format2("E1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startSegment.y))), 
            			TextUtil.format2("h1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            	segmentTextView = new CustomLabelTextView(context);
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endSegment.x))), 
            			TextUtil.format2("E2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endSegment.y))), 
            			TextUtil.format2("h2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            }
            break;
        case 4:
            // radius, transition curve length and middle point
            {
            	CustomLabelTextView segmentTextView = new CustomLabelTextView(context);
            	// Here endStation carries the transition curve length, shown after the radius held
            	// in startStation. Both are lengths converted from meters.
            	segmentTextView.setLabelValue(
            			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radius), TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startStation))), 
            			TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_transition_curve_length), TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endStation))));
            	viewHolder.valueLayout.addView(segmentTextView);

            	segmentTextView = new CustomLabelTextView(context);
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.x))), 
            			TextUtil.format2("E:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.y))), 
            			TextUtil.format2("h:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            }
            break;
        case 3:
            // start, middle and end points
            {
            	CustomLabelTextView segmentTextView = new CustomLabelTextView(context);
            	// The three points are numbered 1 to 3 in the order start, middle, end, with x as
            	// N and y as E.
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startSegment.x))), 
            			TextUtil.format2("E1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startSegment.y))), 
            			TextUtil.format2("h1:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.startSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            	segmentTextView = new CustomLabelTextView(context);
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.x))), 
            			TextUtil.format2("E2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.y))), 
            			TextUtil.format2("h2:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.middleSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            	segmentTextView = new CustomLabelTextView(context);
            	segmentTextView.setThreeLabels(
            			TextUtil.format2("N3:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endSegment.x))), 
            			TextUtil.format2("E3:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endSegment.y))), 
            			TextUtil.format2("h3:%s", TextUtil.formatDouble(lengthUnit.fromMeters(curveItem.endSegment.z))));
            	viewHolder.valueLayout.addView(segmentTextView);

            }
            break;
        default:
            break;
        }
                
        // Only the row at selectedPosition gets the button panel and live handlers. The callbacks
        // pass no position or item to the action listener.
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
            // Rows are recycled, so handlers are cleared here. Otherwise a row that was once
            // selected would keep the handlers from that earlier binding.
            viewHolder.buttonLayout.setVisibility(View.GONE);
        	viewHolder.editButton.setOnClickListener(null);
        	viewHolder.deleteButton.setOnClickListener(null);
        	viewHolder.shareButton.setOnClickListener(null);
        	viewHolder.applyButton.setOnClickListener(null);
        }

		return view;
	}

}
