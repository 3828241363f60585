/*
 * Lists WFS layers in a grid, each cell showing the layer's display name, a colour swatch, and
 * visibility and lock icons that report taps to the action listener by position. In selection mode
 * a cell shows a checkbox bound to the inherited checked state and hides the two icons; outside it
 * the icons come back. Only the cell at selectedPosition shows the button bar with delete, edit
 * and apply wired to the listener, while every other cell hides the bar and drops those handlers.
 * Views are recycled through a holder kept as the row tag, so each bind resets all of this state.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class CadLayerAdapter extends BaseGridAdapter {
	/**
	 * Child views of one cell, found once at inflation and reused whenever the cell is recycled.
	 */
	public class CadLayerViewHolder {
		View 		itemLayout;
		CheckBox     checkBox;
		ImageView 	displayButton;
		ImageView 	lockButton;
		TextView 	nameText;
		View styleButton;
		View buttonLayout;
		View deleteButton;
		View editButton;
		View applyButton;
	}

    /**
     * The caller's list is held by reference, so count and items follow any change the caller
     * makes to it before the next refresh.
     */
    private ArrayList<WfsLayer> 		layers 		= null;

    public CadLayerAdapter(Context context, ItemActionListener actionListener, ArrayList<WfsLayer> layers) {
    	this.actionListener = actionListener;
    	this.context 		= context;
    	this.layers 		= layers;
    }

    @Override
    public int getCount() {
    	return layers.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size-1 give null instead of throwing.
        if (position < 0 || position >= layers.size()) {
            return null;
        }

        return layers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CadLayerViewHolder		viewHolder =  null;

        View rowView = null; 
        if (convertView == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
        	rowView = inflater.inflate(R.layout.layout_gridview_cad_layer_item, null);

            // 创建一个ViewHolder
            viewHolder = new CadLayerViewHolder();
            
            viewHolder.checkBox 		= (CheckBox) rowView.findViewById(R.id.checkButton_Value);
			viewHolder.itemLayout = rowView.findViewById(R.id.grid_item_layout);
			// A long press enters selection mode only when longPressEnabled is set, and then
			// hands the press to the item click handler at once.
			rowView.findViewById(R.id.grid_item_layout).setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode()) {
						if (longPressEnabled) {
							setSelectionMode(true);
							itemClickListener.onClick(v);
						}
					}

					return false;
				}
			});
            viewHolder.displayButton 	= (ImageView) rowView.findViewById(R.id.imageButton_Display);
            viewHolder.lockButton 		= (ImageView) rowView.findViewById(R.id.imageButton_Lock);
            viewHolder.nameText 		= (TextView) rowView.findViewById(R.id.textView_Layer_Name);
            TextView labelText 			= (TextView) rowView.findViewById(R.id.textView_Label);
            viewHolder.styleButton 		= rowView.findViewById(R.id.imageButton_Style);
            viewHolder.buttonLayout 	= rowView.findViewById(R.id.linearLayout_ItemButton);
            viewHolder.editButton 		= rowView.findViewById(R.id.button_Edit);
            viewHolder.deleteButton 	= rowView.findViewById(R.id.button_Delete);
            viewHolder.applyButton 		= rowView.findViewById(R.id.button_Apply);
            
            // 将ViewHolder存储在View中（即将控件的引用存储在View中）
            rowView.setTag(viewHolder);
        } else {
            // 已经创建过了，直接从ViewHolder中读取（即读取上次存储的控件引用）
            rowView = convertView;

            // 取出存储的ViewHolder
            viewHolder = (CadLayerViewHolder) convertView.getTag();
        }
        
        WfsLayer cadItem = (WfsLayer) getItem(position);   
        if (null == cadItem) {
        	return null;
        }
        
        // The checked value is set only in selection mode; outside it the box is hidden, so a
        // stale value from an earlier bind is never seen.
        viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
        	viewHolder.checkBox.setChecked(isItemChecked(position));
        	
        	viewHolder.displayButton.setVisibility(View.GONE);
        	viewHolder.lockButton.setVisibility(View.GONE);
        }
        else {
        	viewHolder.displayButton.setVisibility(View.VISIBLE);
        	viewHolder.lockButton.setVisibility(View.VISIBLE);
        }
        
        // Rebound every time, because a recycled cell can move to another position.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemClickListener);
        
        //更改图标显示
        if (cadItem.isVisible()) {
            viewHolder.displayButton.setImageResource(R.drawable.icon_view_display);
        }
        else {
            viewHolder.displayButton.setImageResource(R.drawable.icon_view_hide);
        }
        
        // The display and lock icons carry their position as a tag, which the shared listeners at
        // the bottom of the class read back as an Integer.
        viewHolder.displayButton.setTag(position);
        viewHolder.displayButton.setOnClickListener(displayClickListener);
        
        //更改图标显示
        if (cadItem.isSelectable()) {
            // A selectable layer shows the unlock icon, and a layer that is not selectable shows
            // the lock icon.
            viewHolder.lockButton.setImageResource(R.drawable.icon_view_unlock);
        }
        else {
            viewHolder.lockButton.setImageResource(R.drawable.icon_view_lock);
        }
        viewHolder.lockButton.setTag(position);
        viewHolder.lockButton.setOnClickListener(lockClickListener);
    	
        //描述标签
        viewHolder.nameText.setText(cadItem.getDisplayName());

        //设置图层颜色
        int showLayerColor = cadItem.borderColor;
        // A border colour equal to the app background would make the swatch invisible, so the
        // background's contrast colour is shown instead; the layer's own colour is not changed.
        if (cadItem.borderColor == SystemConfig.getInstance().getBackgroundColor()) {
        	showLayerColor = SystemConfig.getInstance().getBackgroundContrastColor();
        }
        
        viewHolder.styleButton.setBackgroundColor(showLayerColor);
        
        //选中项显示操作按钮
        if (selectedPosition == position) {
        	// The handlers are created on each bind and only for the selected cell. They pass no
        	// position, so the listener acts on the current selection.
        	viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemDelete();
                    }
                }
            });
            
            viewHolder.editButton.setVisibility(View.VISIBLE);
            viewHolder.editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemEdit();
                    }
				}
			});
	
            viewHolder.applyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemApply();
                    }
                }
            });
        }
        else {
        	viewHolder.buttonLayout.setVisibility(View.GONE);
        	// Clearing the handlers stops a recycled cell that was once selected from firing
        	// actions after it has lost the selection.
        	viewHolder.editButton.setOnClickListener(null);
        	viewHolder.deleteButton.setOnClickListener(null);
        	viewHolder.applyButton.setOnClickListener(null);
        }

        return rowView;
    }
    
    //显示/隐藏
    protected OnClickListener displayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (actionListener != null) {
				// Passes the position stored in the icon's tag by getView.
				actionListener.onDisplayClick((Integer)v.getTag());
			}
		}
	};
	
	//锁定
    protected OnClickListener lockClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (actionListener != null) {
				// Works like the display listener: the lock icon's tag gives the position of the
				// tapped layer.
				actionListener.onLockClick((Integer)v.getTag());
			}
		}
	};
}
