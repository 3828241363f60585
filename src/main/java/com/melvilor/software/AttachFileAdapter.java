/*
 * Binds a list of File objects to list rows that show each file's name and a readable size, with a
 * remove button on every row. The adapter keeps the caller's list itself, so a removal in onClick
 * changes the caller's data directly. getView stores each row's position as the remove button's
 * tag, and onClick reads it back to know which file to drop. After a removal it notifies the
 * optional listener first and only then refreshes the list.
 */
package com.melvilor.software;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;

import java.io.File;
import java.util.ArrayList;

public class AttachFileAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context context = null;
    /**
     * The same list object the caller passed in; the adapter reads and removes from it, so the
     * caller sees every removal.
     */
    private ArrayList<File> attachFiles = null;
	/**
	 * Optional; onClick skips the callback while it is null.
	 */
	private AttachListener listener			= null;
	
    private class ViewHolder 
    {
        TextView nameView;
        TextView sizeView;
        ImageButton removeButton;
    }
    
    public AttachFileAdapter(Context context, ArrayList<File> attachFiles)
    {
        this.context = context;
        this.attachFiles = attachFiles;
    }
    
    public void setListener(AttachListener Listener)
	{
		listener = Listener;
	}
    
    @Override
    public int getCount() 
    {
        return attachFiles.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return attachFiles.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }
    
    /**
     * Picks the unit by range, each bound inclusive below and exclusive above. Under 1024 the raw
     * double is appended, so 512 gives "512.0B". 1536 falls in the K range, and 1536/1024 = 1.5 is
     * passed with the "%.2fK" pattern. 1024*1024*1024 is 1073741824, which still fits in an int.
     */
    private String formatSize(double d)
    {
    	if (d < 1024)
    	{
    		return d + "B";
    	}
        else if (d >= 1024 && d < 1024 * 1024)
        {
    		return TextUtil.format2("%.2fK", d / 1024);
        }
        else if (d >= 1024 * 1024 && d < 1024 * 1024 * 1024)
        {
    		return TextUtil.format2("%.2fM", d / (1024 * 1024));
        }
        else
        {
    		return TextUtil.format2("%.2fG", d / (1024 * 1024 * 1024));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in its tag avoids repeating the findViewById lookups.
        if (null == convertView) 
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_attach_file_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_file_name);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.text_file_size);
            viewHolder.removeButton = (ImageButton) convertView.findViewById(R.id.button_remove);
            convertView.setTag(viewHolder);
        } 
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.nameView.setText(attachFiles.get(position).getName());
        viewHolder.sizeView.setText(formatSize(attachFiles.get(position).length()));
        // Reset on every bind because a recycled row can now show a different position.
        viewHolder.removeButton.setTag(position);
        viewHolder.removeButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) 
    {
        try
        {
        	// The cast unboxes the tag to an int, so remove(int) drops by index rather than
        	// calling remove(Object). An index that is no longer valid throws and ends up in the
        	// log below.
        	int position = (Integer) v.getTag();
        	attachFiles.remove(position);
			if (null != listener)
			{
				listener.onAttachListChanged();
			}
        	
        	AttachFileAdapter.this.notifyDataSetChanged(); // 更新ListView
        }
		catch (Exception e)
		{
			Log.e("Error: ", "Attach File remove error :" + e.toString());
		}
    }
    
    public interface AttachListener
	{
		void onAttachListChanged();
	}
}
