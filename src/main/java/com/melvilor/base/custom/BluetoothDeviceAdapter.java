/*
 * Binds a list of ConnectTarget entries to grid rows that show two text fields, a divider and a
 * selection checkbox. Rows are inflated once and then recycled through a DeviceViewHolder kept as
 * the view's tag, and each bind refreshes the checkbox, the position tag and the texts. A long
 * press switches the base adapter into selection mode, but only when it is allowed and the adapter
 * is not already selecting.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.device.connect.ConnectTarget;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends BaseGridAdapter
{
	/**
	 * Keeps the caller's list by reference, so later changes to it show up in getCount and
	 * getItem.
	 */
	public BluetoothDeviceAdapter(Context context, ItemActionListener itemActionListener, ArrayList<ConnectTarget> BluetoothDeviceList)
	{
		super();
		
		actionListener = itemActionListener;
		this.context = context;
		devices = BluetoothDeviceList;
	}

	@Override
	public int getCount()
	{
		return devices.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions, such as -1 or size, yield null instead of throwing.
		return ((position >= 0) && (position < devices.size()))?devices.get(position):null;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        DeviceViewHolder holder = null;
        if (null == convertView) 
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_bluetooth_item, null);
            holder = new DeviceViewHolder();

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);

            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            holder.itemLayout.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) 
				{
					// Only the first long press enters selection mode. The view is then also
					// passed to the shared click listener, so the pressed row is handled like a
					// click. Returning false leaves the event unconsumed.
					if(!isSelectionMode() &&longPressEnabled)
					{
						setSelectionMode(true);
						itemClickListener.onClick(v);
					}

					return false;
				}});            

            holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            holder.addressView = (TextView) convertView.findViewById(R.id.textView_Address);           
            holder.lineView = convertView.findViewById(R.id.viewLine);
            
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        
        
		final ConnectTarget item = (ConnectTarget)getItem(position);
		
		if(null == item)
		{
            return null;
		}
        
        /* check box */
		holder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
		// While the checkbox is hidden its checked state is not refreshed, so that state only has
		// meaning in selection mode.
		if(isSelectionMode())
		{
			holder.checkBox.setChecked(isItemChecked(position));
		}
		
        // Recycled views keep the tag of their last row, so the position is reset on every bind.
        holder.itemLayout.setTag(Integer.valueOf(position));
        
        holder.itemLayout.setOnClickListener(itemClickListener);
        
        // 设备名称
        holder.nameView.setText(item.address);
        
        // 蓝牙地址
        holder.addressView.setText(item.name);
        
        // 分隔线
        holder.lineView.setVisibility((position == 0)?View.GONE:View.VISIBLE);
        
        return convertView;
	}
	
    public class DeviceViewHolder 
    {
        View  itemLayout;
        CheckBox checkBox;
        TextView nameView;
        TextView addressView;
        View  lineView;
    }	
	
	private ArrayList<ConnectTarget>	devices = null;
}
