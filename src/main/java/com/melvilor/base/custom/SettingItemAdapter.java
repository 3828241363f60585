/*
 * Lists directory entries in the common grid cell, showing each entry's display name with its
 * storage path in grey underneath. The constructor sets the inherited longPressEnabled flag to
 * false. This class's own long-press listener does not read that flag: it turns selection mode on
 * directly and does not pass the press to itemClickListener. Taps go through the inherited
 * itemClickListener using the position tag reset on each bind.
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
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.software.setting.DirectoryEntry;

import java.util.ArrayList;

public class SettingItemAdapter extends BaseGridAdapter
{	

    /**
     * Kept by reference, not copied; getCount and getItem read the caller's list as it currently
     * stands.
     */
    private ArrayList<DirectoryEntry>								settingItems           = null;

    /**
     * 构造方法
     * @param context 环境变量
     * @param actionListener 列表事件监听器
     * @param list 数据列表
     */
    public SettingItemAdapter(Context context, ItemActionListener actionListener, ArrayList<DirectoryEntry> list)
    {		
        super();
        // Set after super() so that it overrides whatever the base constructor left.
        longPressEnabled = false;
        this.actionListener = actionListener;
        this.context = context;
        settingItems = list;
    }

    @Override
    public int getCount()
    {
        return settingItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= settingItems.size())
        {
            return null;
        }
        
        return settingItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // 一个item的UI构造器
        ItemViewHolder holder = null;
        if (convertView == null) 
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
            holder = new ItemViewHolder();

            // CheckBox
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);

            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
            {
    			@Override
    			public boolean onLongClick(View view) 
    			{
    		    	// Once selection mode is on, further long presses do nothing here and are
    		    	// reported as not consumed.
    		    	if (isSelectionMode())
    		    		return false;
    		    	
    		    	setSelectionMode(true);
    				
    				return false;
    			}	
    		});
            	      
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            		
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);

            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);

            holder.shareButton = convertView.findViewById(R.id.button_Share);
            
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ItemViewHolder) convertView.getTag();
        }

        DirectoryEntry item = (DirectoryEntry) getItem(position);
        if( item == null)
        {
            return null;
        }
        
        holder.checkBox.setVisibility( isSelectionMode() ? View.VISIBLE : View.GONE);
        if( isSelectionMode() )
        {
            holder.checkBox.setChecked( isItemChecked(position));
        }
        
        // The shared itemClickListener reads this tag to know which item was tapped. It is reset on
        // every bind because a recycled cell still carries its old position.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
		
        // Cleared before the single path row is added, otherwise rows from a recycled cell's
        // earlier binds would remain.
        holder.valueLayout.removeAllViews();
        
    	holder.nameView.setText(item.getDisplayName());

    	CustomLabelTextView view = new CustomLabelTextView(context);
    	// The path shown is StorageUtils' display form of the entry's path, drawn in opaque mid
    	// grey (alpha FF, each colour channel 0x88).
    	view.setColoredText(StorageUtils.toDisplayPath(item.path), 0xff888888);
		holder.valueLayout.addView(view);

        return convertView;
    }

}
