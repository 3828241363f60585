/*
 * Lists custom functions read live from the CustomFunctionStore singleton, not from a list given
 * at construction, so count and items follow the store's contents at each call. Each cell shows
 * the function's description, an icon loaded by resource id, and a display icon chosen by the
 * item's modified flag. Taps on that icon go through one shared listener that forwards the tagged
 * position. Delete, edit and share buttons appear and work only on the cell at the inherited
 * selectedPosition, and their callbacks carry no position.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.ProjectFile;

public class CustomFunctionAdapter2 extends BaseGridAdapter
{	

    /**
     * Caches one cell's child views and is stored as the cell's tag, so a recycled cell needs no
     * new lookups.
     */
    public class CustomFunctionViewHolder
    {
        CheckBox checkBox;
        
        View itemLayout;
                
        ImageView displayButton;

        TextView labelText;

        ImageView iconImage;
        
        View buttonLayout;
        
        View deleteButton;
        
        View editButton;
        
        View shareButton;
	}

	/**
     * 构造方法
     * @param context 环境变量
     * @param actionListener 列表事件监听器
     */
    public CustomFunctionAdapter2(Context context, ItemActionListener actionListener)
    {		
        super();
        this.actionListener = actionListener;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Asked again on every call, so a change in the store shows up once the grid refreshes.
        return CustomFunctionStore.getInstance().getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Bounds are checked against the store's current count, so a position past the end gives
        // null.
        if (position < 0 || position >= getCount())
        {
            return null;
        }
        
        return CustomFunctionStore.getInstance().getFunction(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // 一个item的UI构造器
        CustomFunctionViewHolder holder = null;
        if (convertView == null) 
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_custom_function_item, null);
            holder = new CustomFunctionViewHolder();

            // CheckBox
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);

            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
            {
    			@Override
    			public boolean onLongClick(View view) 
    			{
    		    	if (isSelectionMode())
    		    		return false;
    		    	
    		    	// Long presses start selection mode only while the inherited longPressEnabled
    		    	// flag is true.
    		    	if(!longPressEnabled)
    		    		return false;
    		    	
    		    	setSelectionMode(true);
    				
    				itemClickListener.onClick(view);
    				
    				return false;
    			}	
    		});
            
            holder.displayButton = (ImageView) convertView.findViewById(R.id.imageButton_Display);
            
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
                        
            holder.iconImage = (ImageView) convertView.findViewById(R.id.imageView_Item);
            
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.shareButton = convertView.findViewById(R.id.button_Share);
            
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (CustomFunctionViewHolder) convertView.getTag();
        }

        ProjectFile item = (ProjectFile) getItem(position);
    	if(item == null)
    	{
    		return null;
    	}
        
        holder.checkBox.setVisibility( isSelectionMode() ? View.VISIBLE : View.GONE);
        if( isSelectionMode() )
        {
            holder.checkBox.setChecked( isItemChecked(position));
        }
        
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
                
		// modified true selects the display icon and false selects the hide icon.
		if( item.modified)
        {
            holder.displayButton.setImageResource(R.drawable.icon_view_display);            
        }
        else
        {
            holder.displayButton.setImageResource(R.drawable.icon_view_hide);
        }
		// The position tag lets the shared displayClickListener report which row was tapped.
		holder.displayButton.setTag(position);
		holder.displayButton.setOnClickListener(displayClickListener);
		
		holder.labelText.setText(item.description);
			
		// If loading fails, the stack trace is printed and the drawable is built from a null
		// bitmap, so the cell's earlier icon is still replaced.
		Bitmap iconBitmap = null;
		try 
		{
			iconBitmap = AppHelper.loadBitmap(item.getIconResId());
    	} 
		catch (Exception e) 
		{
			e.printStackTrace();
        }
		Drawable drawable = new BitmapDrawable(iconBitmap);
		holder.iconImage.setImageDrawable(drawable);

		// New listeners are made on each bind of the selected cell, and the other branch clears
		// them so recycled cells stay inert.
		if( selectedPosition == position)
    	{
    		holder.buttonLayout.setVisibility(View.VISIBLE);

    	    holder.deleteButton.setOnClickListener(new View.OnClickListener()
	    	{	
				@Override
				public void onClick(View v) 
				{
					if (actionListener != null)
					{
						actionListener.onItemDelete();
					}
				}
			});
    	    
    	    holder.editButton.setOnClickListener(new View.OnClickListener()
	    	{	
				@Override
				public void onClick(View v) 
				{
					if (actionListener != null)
					{
						actionListener.onItemEdit();
					}
				}
			});

    	    holder.shareButton.setOnClickListener(new View.OnClickListener()
	    	{	
				@Override
				public void onClick(View v) 
				{
					if (actionListener != null)
					{
						actionListener.onItemShare();
					}
				}
			});
    	}
    	else
    	{
    		holder.buttonLayout.setVisibility(View.GONE);
    		
    		holder.editButton.setOnClickListener(null);
    		
    		holder.deleteButton.setOnClickListener(null);

    		holder.shareButton.setOnClickListener(null);
    	}    	
                
        return convertView;
    }

    // 显示按钮事件
    protected View.OnClickListener				displayClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	if(actionListener != null)
        	{
                // Unboxes the Integer position stored on the icon in getView.
                int index = (Integer) v.getTag();

                actionListener.onDisplayClick(index);
        	}
        }
    };
}
