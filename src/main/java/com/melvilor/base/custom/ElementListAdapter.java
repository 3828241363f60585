/*
 * Lists tagElementItem entries as numbered grid rows, each with its mileage and the values for its
 * type: point, line, ease or circle. Lengths, coordinates and radii are converted from meters with
 * the project's length unit. Angles use the project's angle format and mileage uses the system's
 * mileage type. All of these are read on every bind, so setting changes appear on the next redraw.
 * The selected row shows an action bar whose Delete, Edit and Share buttons report to the
 * ItemActionListener. Rows flagged with an error get a red name.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class ElementListAdapter extends BaseGridAdapter
{
	/**
	 * The element list is held by reference, not copied, so changes to it appear on the next
	 * getCount or getItem.
	 */
	public ElementListAdapter(Context context, ItemActionListener itemActionListener, ArrayList<tagElementItem> Elements)
	{
		super();
		
		actionListener = itemActionListener;
		this.context = context;
		elements = Elements;
	}
	
	@Override
	public int getCount()
	{
		return elements.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Positions outside 0..size-1 return null.
		return ((position >= 0) && (position < elements.size()))?elements.get(position):null;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
    	View itemView = convertView;
    	ItemViewHolder holder = null;
    	
        if (null == itemView) 
        {
        	itemView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
            holder = new ItemViewHolder();

            holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkButton_Value);

            holder.itemLayout = itemView.findViewById(R.id.grid_item_layout);
            holder.itemLayout.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) 
				{
					// A long press enters selection mode only when the adapter is not already
					// selecting and long presses are enabled. The view is then also passed to the
					// click listener.
					if(!isSelectionMode() &&longPressEnabled)
					{
						setSelectionMode(true);
						itemClickListener.onClick(v);
					}

					return false;
				}});            
            holder.nameView = (TextView) itemView.findViewById(R.id.textView_Name);
            holder.labelText = (TextView) itemView.findViewById(R.id.textView_Label);
            holder.valueLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_Value);

            holder.buttonLayout = itemView.findViewById(R.id.linearLayout_ItemButton);
            holder.deleteButton= itemView.findViewById(R.id.button_Delete);
            holder.editButton = itemView.findViewById(R.id.button_Edit);
            holder.shareButton = itemView.findViewById(R.id.button_Share);
            holder.applyButton = itemView.findViewById(R.id.button_Apply);

            /* replace apply  */
            ((TextView)itemView.findViewById(R.id.textView_Share)).setText(R.string.button_insert);
            // Relabelling and slot visibility are set only at inflation and stay with the view
            // through recycling. As a result every row of this adapter shows the insert label in
            // the Share slot and has no Apply slot.
            itemView.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);
            
            itemView.setTag(holder);
        } 
        else 
        {
            holder = (ItemViewHolder) itemView.getTag();
        }

		/* check box */
		holder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
		// The checked state is refreshed only in selection mode, because outside it the checkbox
		// is hidden.
		if(isSelectionMode())
		{
			holder.checkBox.setChecked(isItemChecked(position));
		}
		
        // Recycled views carry their previous row's tag, so the position is reset here.
        holder.itemLayout.setTag(Integer.valueOf(position));
        
        holder.itemLayout.setOnClickListener(itemClickListener);

        tagElementItem item = (tagElementItem)getItem(position);

        if(null == item)
        	return itemView;
        
        // Clears the value lines left over from the item this recycled row last showed.
        holder.valueLayout.removeAllViews();
        
        UnitType unit_type = ProjectManager.getInstance().getLengthUnit();
        AngleFormat angle_format = ProjectManager.getInstance().getAngleFormat();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();
        

        holder.labelText.setText(TextUtil.format2("%s:%s", 
        		AppHelper.getStringById(R.string.string_mileage), 
        		mileageType.format(item.getMileage()) + unit_type.getSuffix()));
        
        
        // Each case gives the row its 1-based number, so position 0 reads as "1.". It then fills
        // the value lines for that element type.
        switch(item.getType())
        {
        case ELEMENT_TYPE_POINT:
        {
        	String text = String.format("%d.%s", position + 1, AppHelper.getStringById(R.string.string_element_start_point));
          	// The name is appended in brackets only when it is non-empty. At position 2 with the
          	// name A, the row reads 3., then the start point label, then [A].
          	if(!item.getName().isEmpty())
        	{
        		text += String.format("[%s]", item.getName());
        	}
        	holder.nameView.setText(text);
        	
        	CustomLabelTextView textView = new CustomLabelTextView(context);
        	// The north-first setting only swaps the order of the two coordinate fields. Both
        	// values are converted from meters either way.
        	if(SystemConfig.getInstance().isDisplayNorthFirst())
        	{
	        	textView.setLabelValue(TextUtil.format2("%s:%s", 
	        			AppHelper.getStringById(R.string.string_display_bar_north),
	        			TextUtil.formatDouble(unit_type.fromMeters(item.getNorth()))),
	        			TextUtil.format2("%s:%s", 
	        					AppHelper.getStringById(R.string.string_display_bar_east),
	        					TextUtil.formatDouble(unit_type.fromMeters(item.getEast()))));
        	}
        	else
        	{
        		textView.setLabelValue(TextUtil.format2("%s:%s", 
	        			AppHelper.getStringById(R.string.string_display_bar_east),
	        			TextUtil.formatDouble(unit_type.fromMeters(item.getEast()))),
	        			TextUtil.format2("%s:%s", 
	        					AppHelper.getStringById(R.string.string_display_bar_north),
	        					TextUtil.formatDouble(unit_type.fromMeters(item.getNorth()))));
        	}
        	holder.valueLayout.addView(textView);
        }
        	break;
        case ELEMENT_TYPE_LINE:
        {
        	holder.nameView.setText(String.format("%d.%s", position + 1, AppHelper.getStringById(R.string.string_element_straight_line)));
        	
        	CustomLabelTextView textView = new CustomLabelTextView(context);
        	textView.setLabelValue(TextUtil.format2("%s:%s", 	AppHelper.getStringById(R.string.string_azimuth),	angle_format.formatWithMode(item.getAzimuth())),
        			TextUtil.format2("%s:%s", 	AppHelper.getStringById(R.string.string_length),	TextUtil.formatDouble(unit_type.fromMeters(item.getLength()))));
        	holder.valueLayout.addView(textView);
        }
        	break;
        case ELEMENT_TYPE_EASE:
        {
        	// getDirectionR picks the right or left label shown in brackets after the element
        	// type.
        	holder.nameView.setText(TextUtil.format2("%d.%s(%s)", position + 1,
        			AppHelper.getStringById(R.string.string_element_gradual_curve),
        			item.getDirectionR() ? AppHelper.getStringById(R.string.string_right) : AppHelper.getStringById(R.string.string_left)));
        	
        	CustomLabelTextView textView = new CustomLabelTextView(context);
        	textView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_azimuth),	angle_format.formatWithMode(item.getAzimuth())),
        			TextUtil.format2("%s:%s", 	AppHelper.getStringById(R.string.string_length),	TextUtil.formatDouble(unit_type.fromMeters(item.getLength()))));
        	holder.valueLayout.addView(textView);
        	
        	CustomLabelTextView textView2 = new CustomLabelTextView(context);
        	// A negative radius is shown as the infinity label instead of a number. A start radius
        	// of -1 with an end radius of 500 m therefore reads as infinity to 500 in the current
        	// unit.
        	textView2.setLabelValue(TextUtil.format2("%s:%s", 	AppHelper.getStringById(R.string.string_start_radius),	
        			(item.getStartRadius() < 0.0 ? AppHelper.getStringById(R.string.string_infinity) : TextUtil.formatDoubleAuto(unit_type.fromMeters(item.getStartRadius()), true))),
        				TextUtil.format2("%s:%s", 	AppHelper.getStringById(R.string.string_end_radius), 		
        						(item.getEndRadius() < 0.0 ? AppHelper.getStringById(R.string.string_infinity) : TextUtil.formatDoubleAuto(unit_type.fromMeters(item.getEndRadius()), true))));
        	holder.valueLayout.addView(textView2);        	
        }
        	break;
        case ELEMENT_TYPE_CIRCLE:
        {
        	holder.nameView.setText(TextUtil.format2("%d.%s(%s)", position + 1,
        			AppHelper.getStringById(R.string.string_element_circle_curve),
        			item.getDirectionR() ? AppHelper.getStringById(R.string.string_right) : AppHelper.getStringById(R.string.string_left)));
        	
        	CustomLabelTextView textView = new CustomLabelTextView(context);
        	textView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_azimuth),	angle_format.formatWithMode(item.getAzimuth())),
        			TextUtil.format2("%s:%s", 	AppHelper.getStringById(R.string.string_length),	TextUtil.formatDouble(unit_type.fromMeters(item.getLength()))));
        	holder.valueLayout.addView(textView);
        	
        	CustomLabelTextView textViewEx = new CustomLabelTextView(context);
        	// A circular curve shows a single radius, taken from the start radius.
        	textViewEx.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radius),
        				TextUtil.formatDoubleAuto(unit_type.fromMeters(item.getStartRadius()), true)));
        	holder.valueLayout.addView(textViewEx);
        }
        	break;
        default:
        	// Unknown types get an empty name and no value lines, because the layout was already
        	// cleared above.
        	holder.nameView.setText("");
        	break;
        }
                
        // The color is set on every bind because recycled rows keep the color of their last item.
        holder.nameView.setTextColor(item.getError() ? Color.RED : Color.BLACK); 

        if(selectedPosition == position)
        {
        	holder.buttonLayout.setVisibility(View.VISIBLE);

        	// The first element can be deleted only when it is the only one. With 3 elements,
        	// position 0 hides Delete; with 1 element, it shows Delete.
        	if(0 != position || getCount() == 1)
			{
        		holder.deleteButton.setVisibility(View.VISIBLE);
        		holder.deleteButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(null != actionListener)
						{
							actionListener.onItemDelete();
						}
					}
				});
			}
        	else
        	{
        		holder.deleteButton.setVisibility(View.GONE);
        	}
	        			
        	// Edit is wired for every selected row, including the first.
        	holder.editButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(null != actionListener)
					{
						actionListener.onItemEdit();
					}
				}
			});
	        	
        	// The Share slot, labelled as insert, is offered for every row except the first.
        	if(0 != position)
        	{		
        		holder.shareButton.setVisibility(View.VISIBLE);    		
        		holder.shareButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(null != actionListener)
						{
							actionListener.onItemShare();
						}
					}
				});
        	}
        	else
        	{
        		holder.shareButton.setVisibility(View.GONE);
        	}
        }
		else
		{
			// Unselected rows drop all button listeners, so a recycled row cannot fire actions for
			// an earlier item.
			holder.buttonLayout.setVisibility(View.GONE);
				
			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.shareButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}
        return itemView;
	}	

	private ArrayList<tagElementItem>	elements = null;
}
