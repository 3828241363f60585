/*
 * Shows coordinate system parameter sets as grid rows. Each row shows the name, the semi-major
 * axis, and the inverse flattening paired with the derived squared eccentricity. Rows are recycled
 * through an ItemViewHolder, and every bind clears and rebuilds the value lines. The row at
 * selectedPosition shows an action bar whose buttons report to the ItemActionListener. A long
 * press switches into selection mode.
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
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.setting.coordsystem.ProjectionParameters;

import java.util.ArrayList;

/**
 * Grid adapter over ProjectionParameters entries. Only items whose projectIndex is 0x100 or more get a
 * checkbox, a Delete button and an Edit button. Every selected item gets Apply. The caller's list
 * is used directly, not copied.
 */
public class CoordSystemAdapter extends BaseGridAdapter
{	
	public CoordSystemAdapter(Context context, ItemActionListener itemActionListener, ArrayList<ProjectionParameters> CoordSystems)
	{
		super();
		
		actionListener = itemActionListener;
		this.context = context;
		coordSystems = CoordSystems;
	}
	
	@Override
	public boolean isPresetItem(int position) 
	{
		// An index below 0x100 marks a preset, so 0xFF is a preset and 0x100 is not. The position
		// must be in range, because getItem returns null for any other position.
		ProjectionParameters coordSystem = (ProjectionParameters)getItem(position);
		
		return (coordSystem.projectIndex < 0x100);
	}

	@Override
	public int getCount()
	{
		return coordSystems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return ((position >= 0) && (position < coordSystems.size()))?coordSystems.get(position):null;	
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
					if(!isSelectionMode() && longPressEnabled)
					{
						setSelectionMode(true);
						itemClickListener.onClick(v);
					}

					return false;
				}});
            
            holder.nameView = (TextView) itemView.findViewById(R.id.textView_Name);
            holder.valueLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_Value);

            holder.buttonLayout = itemView.findViewById(R.id.linearLayout_ItemButton);
            holder.editButton = itemView.findViewById(R.id.button_Edit);
            holder.deleteButton = itemView.findViewById(R.id.button_Delete);
            holder.applyButton = itemView.findViewById(R.id.button_Apply);
            
            itemView.setTag(holder);
        } 
        else 
        {
            holder = (ItemViewHolder) itemView.getTag();
        }

        final ProjectionParameters item = (ProjectionParameters)getItem(position);
        
        if(null == item)
        {
        	return null;
        }
        
        /* check box */
		holder.checkBox.setVisibility(isSelectionMode() && (item.projectIndex >= 0x100)?View.VISIBLE:View.GONE);
		// Presets never show a checkbox, even in selection mode, and the checked state is
		// refreshed only while selecting.
		if(isSelectionMode())
		{
			holder.checkBox.setChecked(isItemChecked(position));
		}
		
        // The position tag is reset on each bind because recycled views carry the tag of their
        // previous row.
        holder.itemLayout.setTag(Integer.valueOf(position));
        
        holder.itemLayout.setOnClickListener(itemClickListener);
        
        holder.nameView.setText(item.getName());
        
        // Recycled rows still hold the value lines of their previous item, which would pile up
        // without this clear.
        holder.valueLayout.removeAllViews();
        
        CustomLabelTextView textView = new CustomLabelTextView(context);
        textView.setLabel(TextUtil.format2("%s:%s", 
        		AppHelper.getStringById(R.string.string_ellipsoid_axis), TextUtil.formatFixed(item.getSemiMajorAxis(), 6, true)));
        holder.valueLayout.addView(textView);

        
        CustomLabelTextView textViewEx = new CustomLabelTextView(context);
        
        // Squared eccentricity e2 = 2f - f², with f = 1/inverseFlattening. For 1/f =
        // 298.257223563, f ≈ 0.0033528 and e2 ≈ 0.0066944.
        double e2 = 2/item.getInverseFlattening() - 1/(item.getInverseFlattening()*item.getInverseFlattening());
        textViewEx.setLabelValue(TextUtil.format2("%s:%s", "1/f",	TextUtil.formatFixed(item.getInverseFlattening(), 10, true)),
        		TextUtil.format2("e2:%s", TextUtil.formatFixed(e2, 12, true)));
        holder.valueLayout.addView(textViewEx);
        
        // Only the selected row shows the action bar. The Delete, Edit and Apply callbacks take no
        // position argument.
        if(selectedPosition == position)
        {
        	holder.buttonLayout.setVisibility(View.VISIBLE);
        	
        	// Both branches set the Edit and Delete visibility because a recycled holder may come
        	// from a row of the other kind.
        	if(item.projectIndex >= 0x100)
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

	        	holder.editButton.setVisibility(View.VISIBLE);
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
        	}
        	else
        	{
        		holder.deleteButton.setVisibility(View.GONE);
        		holder.editButton.setVisibility(View.GONE);
        	}
        	
        	holder.applyButton.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					if(null != actionListener)
					{
						actionListener.onItemApply();
					}
				}
			});
        }
		else
		{
			// Unselected rows drop their listeners, so the hidden buttons of a recycled row cannot
			// fire actions meant for an earlier item.
			holder.buttonLayout.setVisibility(View.GONE);
				
			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}
        return itemView;
	}

	private ArrayList<ProjectionParameters>	coordSystems = null;
}
