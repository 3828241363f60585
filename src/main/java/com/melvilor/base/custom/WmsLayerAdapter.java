/*
 * Shows map layer configurations as grid rows with the layer name, an optional remark line and the
 * base URL. Rows are recycled through an ItemViewHolder whose value lines are rebuilt on each
 * bind. Checkboxes appear in selection mode, or whenever the configured network map type makes
 * layers checkable.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextView;
import com.melvilor.layer.wms.WmsLayerConfig;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

/**
 * Grid adapter over WmsLayerConfig entries. Each row shows the name, an optional extra line, and
 * then the label. The caller's list is used directly.
 */
public class WmsLayerAdapter extends BaseGridAdapter
{
	public WmsLayerAdapter(Context context, ItemActionListener itemActionListener, ArrayList<WmsLayerConfig> wmsLayerList)
	{
		super();
		
		actionListener = itemActionListener;
		this.context = context;
		layers = wmsLayerList;
	}
	
	@Override
	public int getCount()
	{
		return layers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return ((position >= 0) && (position < layers.size()))?layers.get(position):null;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ItemViewHolder holder = null;
    	View view = convertView;

    	if (null == view) 
        {
    		view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
            holder = new ItemViewHolder();

            holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);

            holder.itemLayout = view.findViewById(R.id.grid_item_layout);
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
            holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
            holder.labelText = (TextView) view.findViewById(R.id.textView_Label);
            holder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value);

            view.setTag(holder);
        } 
    	else 
        {
            holder = (ItemViewHolder) view.getTag();
        }

		/* check box */
    	holder.checkBox.setVisibility((isSelectionMode() || SystemConfig.getInstance().getNetworkMapType().isLayerCheckable()) ? View.VISIBLE : View.GONE);

		// Unlike the other grid adapters, this one refreshes the checked state on every bind,
		// since the box can be visible outside selection mode.
		holder.checkBox.setChecked(isItemChecked(position));
		
        // Recycled views carry their previous row's tag, so the position is reset on every bind.
        holder.itemLayout.setTag(Integer.valueOf(position));
        
        holder.itemLayout.setOnClickListener(itemClickListener);
        
        WmsLayerConfig item = (WmsLayerConfig)getItem(position);

        if(null == item)
        	return view;
        
        // Clearing first keeps a recycled row from stacking up the remark and URL lines of earlier
        // items.
        holder.valueLayout.removeAllViews();
        
        holder.nameView.setText(item.name);
        
        // The remark line is added only when the remark is non-empty, and remark must not be null
        // here.
        if(!item.remark.isEmpty())
        {
            CustomTextView textViewExtra = new CustomTextView(context);
            textViewExtra.setLabel(item.remark);
            holder.valueLayout.addView(textViewExtra);            
        }
        
       	// The base URL line is always added, after any remark line.
       	CustomTextView textView = new CustomTextView(context);
    	textView.setLabel(item.baseUrl);
        holder.valueLayout.addView(textView);   
            
        return view;
	}	

	private ArrayList<WmsLayerConfig> layers = null; 
}
