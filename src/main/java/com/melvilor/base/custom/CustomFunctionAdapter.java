/*
 * Shows the functions held by the shared AttributeCustomLibrary singleton as rows of a grid. It
 * keeps no list of its own: the count and the items are read from the library on every call.
 * getView inflates a row once and stores its child views in a CustomFunctionHolder kept as the
 * view's tag. When a row is reused, only its label, check box, click target and action buttons are
 * bound again. Selection mode, checked state, selectedPosition and the listeners come from
 * BaseGridAdapter. Only the row at selectedPosition shows working delete, edit, share and apply
 * buttons.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.survey.custom.AttributeCustomItem;
import com.melvilor.survey.custom.AttributeCustomLibrary;

public class CustomFunctionAdapter extends BaseGridAdapter {

	/**
	 * The action listener may be null; every button callback checks for that, so with no listener
	 * the buttons do nothing.
	 */
	public CustomFunctionAdapter(Context context, ItemActionListener listener) {
		super();
		
		this.actionListener = listener;
		this.context = context;
	}
	
	@Override
    public boolean isSelectable(int position) {
		return super.isSelectable(position);
    }

	@Override
	public int getCount() {
		// The count is read from the library each time, so changes there appear the next time the
		// grid asks for rows.
		return AttributeCustomLibrary.getInstance().getItemCount();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, including every position when the library is empty, return null
		// without touching the library.
		if (position < 0 || position >= getCount()){
			return null;
		}
		
		return AttributeCustomLibrary.getInstance().getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CustomFunctionHolder holder = null;
        if (convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_custom_function_item, null);

			holder = new CustomFunctionHolder();
			
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
			holder.itemLayout = view.findViewById(R.id.grid_item_layout);
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press turns selection mode on only when it is off and long press is
					// enabled. It passes the row to the shared click handler so the pressed row is
					// handled at once. Returning true consumes the press.
					if (!isSelectionMode() && longPressEnabled) {
						setSelectionMode(true);
						itemClickListener.onClick(v);
						return true;
					}
					return false;
				}
			});
			
			View button = view.findViewById(R.id.imageButton_Display);
			holder.labelView = (TextView) view.findViewById(R.id.textView_Label);
			View imageView = view.findViewById(R.id.imageView_Item);
			
			// The display button and the item image are hidden once, when the row is inflated;
			// reused rows keep that state.
			button.setVisibility(View.GONE);
			
			imageView.setVisibility(View.GONE);
			

			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			holder.deleteButton = view.findViewById(R.id.button_Delete);
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.shareButton = view.findViewById(R.id.button_Share);
			holder.applyButton = view.findViewById(R.id.button_Apply);
			
			view.findViewById(R.id.linearLayout_Apply).setVisibility(View.VISIBLE);
			
			view.setTag(holder);
        } else{
            view = convertView;
            holder = (CustomFunctionHolder) convertView.getTag();
        }
        
        AttributeCustomItem item = (AttributeCustomItem)getItem(position);
        if (item == null) {
			return null;
		}
        
        // Check box visibility and state are set on every bind, because a reused row may have been
        // shown in the other mode.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}
        // The position tag is rewritten on every bind; otherwise a reused row would keep the
        // position of the item it showed before.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
       
        holder.labelView.setText(item.getName());
        
        
        // The action callbacks take no arguments, so they do not say which row was pressed.
        if (selectedPosition == position) {
			holder.buttonLayout.setVisibility(View.VISIBLE);
			
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemDelete();
					}
				}
			});
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemEdit();
					}
				}
			});
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemShare();
					}
				}
			});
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
			// Clearing the listeners means a reused row that was once the selected one cannot
			// still fire its old actions.
			holder.buttonLayout.setVisibility(View.GONE);
			
			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.shareButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}
        
        return view;
    }
	
	/**
	 * Holds the child views of one inflated row, so binding needs no new view lookups.
	 */
	public class CustomFunctionHolder
	{
		CheckBox	checkBox;
		View		itemLayout;
		
		TextView	labelView;
		
		View		buttonLayout;
		View		deleteButton;
		View		editButton;
		View		shareButton;
		View		applyButton;
	}
}
