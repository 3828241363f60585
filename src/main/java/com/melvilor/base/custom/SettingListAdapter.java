/*
 * Lists radio channels from a list passed in by the caller, one grid row per channel. Each row
 * shows the channel's name and its frequencies, four per label row. Channel numbers split the list
 * into fixed and editable channels. Only channels numbered 256 or above can be selected, show a
 * check box in selection mode, and offer delete and edit when their row is selected. Apply is
 * offered on the selected row for every channel. Rows are inflated once and cached in an inherited
 * ItemViewHolder. Selection and the listeners come from BaseGridAdapter.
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
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.device.setting.RadioChannel;

import java.util.ArrayList;

public class SettingListAdapter extends BaseGridAdapter {

	/**
	 * The adapter uses the caller's list directly; the count and the items follow whatever it
	 * holds.
	 */
	private ArrayList<RadioChannel> settingItems = null;
	
	public SettingListAdapter(Context context, ItemActionListener listener, ArrayList<RadioChannel> settingItems) {
		super();
		
		this.actionListener = listener;
		this.context = context;
		this.settingItems = settingItems;
	}
	
	@Override
    public boolean isSelectable(int position) {
		// Selectability depends only on the channel number: channels numbered 256 or above can be
		// selected.
		return ((RadioChannel)getItem(position)).channelNo >= 256;
    }
	
	@Override
	public int getCount() {
		return settingItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list return null instead of throwing.
		if (position < 0 || position >= settingItems.size()){
			return null;
		}
		
		return settingItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemViewHolder holder = null;
        if (convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

			holder = new ItemViewHolder();
			
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
			holder.itemLayout = view.findViewById(R.id.grid_item_layout);
			// When selection is off and long press is enabled, a long press starts selection mode
			// and passes the row to the click handler. It returns false, so the press is not
			// consumed.
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode() && longPressEnabled) {
						setSelectionMode(true);
						itemClickListener.onClick(v);
					}
					return false;
				}
			});
			
			holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
			holder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value);
			
			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			// This layout has no share button, so the holder's share slot stays empty and is never
			// used here.
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.deleteButton = view.findViewById(R.id.button_Delete);
			holder.applyButton = view.findViewById(R.id.button_Apply);
			
			view.setTag(holder);
        } else{
            view = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        RadioChannel item = (RadioChannel)getItem(position);
        if (item == null) {
			return null;
		}
        
        // In selection mode, the check box appears only for channels numbered 256 or above. The
        // checked state is still refreshed for every row.
        holder.checkBox.setVisibility(isSelectionMode() && item.channelNo >= 256 ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}
        // The position tag is set again on every bind, so a reused row reports its current
        // position.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
       
        holder.nameView.setText(item.name);
        
        // Label rows left from an earlier bind are removed before the frequencies are added again.
        holder.valueLayout.removeAllViews();
        // Values are shown four per row
        for (int i = 0; i < item.frequencies.size(); i += 4) {
        	CustomLabelTextView customLabelTextView = new CustomLabelTextView(this.context);
        	// The label rows are not focusable.
        	customLabelTextView.setFocusable(false);
        	customLabelTextView.setLabelValues(
        			TextUtil.formatFixed(item.frequencies.get(i),     4, true),
        			TextUtil.formatFixed(item.frequencies.get(i + 1), 4, true),
        			TextUtil.formatFixed(item.frequencies.get(i + 2), 4, true),
        			TextUtil.formatFixed(item.frequencies.get(i + 3), 4, true));

        	holder.valueLayout.addView(customLabelTextView);
        }
        
        if (selectedPosition == position) {
			holder.buttonLayout.setVisibility(View.VISIBLE);
			
			// Delete and edit are offered only for channels numbered 256 or above. Their
			// visibility is set in both branches, because a reused row may have shown the other
			// kind of channel.
			if (item.channelNo >= 256) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionListener != null){
							actionListener.onItemDelete();
						}
					}
				});
				
				holder.editButton.setVisibility(View.VISIBLE);
				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionListener != null){
							actionListener.onItemEdit();
						}
					}
				});
			}
			else {
				holder.deleteButton.setVisibility(View.GONE);
				holder.editButton.setVisibility(View.GONE);
			}
			
			// Apply is wired for every selected channel, whatever its number.
			holder.applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemApply();
					}
				}
			});
		}
        else {
			// Unselected rows hide the button area and clear all three listeners, so a reused row
			// cannot trigger the actions of a row selected earlier.
			holder.buttonLayout.setVisibility(View.GONE);
			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}
        
        return view;
    }
}
