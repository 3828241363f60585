/*
 * Feeds a grid with CAD layer records from a list the caller supplies, one cell per record.
 * getView inflates a cell only when no recycled view is offered, caches its children in a
 * LayerViewHolder kept as the view's tag, and then rebinds every shown property on each call, so
 * fresh and recycled cells end up alike. Selection mode and checked state come from the base
 * class: while selection mode is on, the check box shows and the display and lock icons are
 * hidden. Taps on those two icons go to two shared listeners, which read the cell position from
 * the icon's tag and pass it to the ItemActionListener.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.MxDraw.McDbLayerTableRecord;
import com.alpha.surpro.R;

import java.util.ArrayList;

public class CadLayerAdapter3 extends BaseGridAdapter
{	

    /**
     * Holds the child views of one inflated cell so that rebinding does not repeat findViewById
     * lookups; one instance is stored as each cell's tag.
     */
    public class LayerViewHolder
    {
        CheckBox checkBox;
        
        View itemLayout;
                
        ImageView displayButton;

        ImageView lockButton;

        TextView nameText;

        TextView labelText;
        
        View styleView;
        
        View buttonLayout;
        
        View deleteButton;
        
        View editButton;

        View applyButton;
    }

    /**
     * Kept by reference, not copied, so getCount and getItem always reflect the caller's current
     * list contents.
     */
    private ArrayList<McDbLayerTableRecord>						layers                 = null;
	
    /**
     * 构造方法
     * @param context 环境变量
     * @param actionListener 列表事件监听器
     * @param list 数据列表
     */
    public CadLayerAdapter3(Context context, ItemActionListener actionListener, ArrayList<McDbLayerTableRecord> list)
    {		
        super();
        this.actionListener = actionListener;
        layers = list;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return layers.size();
    }

    @Override
    public Object getItem(int position)
    {
        // There is no bounds check, so a position outside 0 to size-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return layers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // 一个item的UI构造器
        LayerViewHolder holder = null;
        if (convertView == null) 
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_cad_layer_item, null);
            holder = new LayerViewHolder();

            // CheckBox
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);

            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            
            // Attached once per inflated cell because it does not depend on position; the position
            // is read later from the layout's tag.
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
            {
    			@Override
    			public boolean onLongClick(View view) 
    			{
    		    	if (isSelectionMode())
    		    		return false;
    		    	
    		    	// A long press enters selection mode only when longPressEnabled has been set.
    		    	// The constructor leaves the inherited value untouched.
    		    	if(!longPressEnabled)
    		    		return false;
    		    	
    		    	// Selection mode is switched on before the press is passed to
    		    	// itemClickListener, so the pressed cell goes through the normal tap path with
    		    	// selection already active.
    		    	setSelectionMode(true);
    				
    				itemClickListener.onClick(view);
    				
    				// Returning false reports the long press as not consumed.
    				return false;
    			}	
    		});
            
            holder.displayButton = (ImageView) convertView.findViewById(R.id.imageButton_Display);
            holder.lockButton = (ImageView) convertView.findViewById(R.id.imageButton_Lock);
            
            holder.nameText = (TextView) convertView.findViewById(R.id.textView_Layer_Name);
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            
            holder.styleView = convertView.findViewById(R.id.imageButton_Style);
            
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);
            
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (LayerViewHolder) convertView.getTag();
        }

        McDbLayerTableRecord item = (McDbLayerTableRecord) getItem(position);
        
        // Visibility is set in both modes because a recycled cell may still carry the other mode's
        // state.
        holder.checkBox.setVisibility( isSelectionMode() ? View.VISIBLE : View.GONE);
        if( isSelectionMode() )
        {
            holder.checkBox.setChecked( isItemChecked(position));
            holder.displayButton.setVisibility(View.GONE);
            holder.lockButton.setVisibility(View.GONE);
        }
        else
        {
            holder.displayButton.setVisibility(View.VISIBLE);
            holder.lockButton.setVisibility(View.VISIBLE);
        }
        
        // Resets the tag on every bind because a recycled cell still holds its old position, and
        // itemClickListener relies on this tag.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
                
		// For example, a layer whose isOff() is false gets the display icon, and one that is off
		// gets the hide icon.
		if( !item.isOff())
        {
            holder.displayButton.setImageResource(R.drawable.icon_view_display);            
        }
        else
        {
            holder.displayButton.setImageResource(R.drawable.icon_view_hide);
        }
		// Lets the shared displayClickListener find out which row was tapped without needing a
		// listener per cell.
		holder.displayButton.setTag(position);
		holder.displayButton.setOnClickListener(displayClickListener);
		
		if( !item.isLocked())
        {
            holder.lockButton.setImageResource(R.drawable.icon_view_unlock);            
        }
        else
        {
            holder.lockButton.setImageResource(R.drawable.icon_view_lock);
        }
		holder.lockButton.setTag(position);
		holder.lockButton.setOnClickListener(lockClickListener);

		holder.nameText.setText(item.getName());

    	// getColor() may return null. In that case the swatch background is cleared so a recycled
    	// cell does not show the previous item's colour.
    	int[] nColor = item.getColor();
    	if( nColor != null)
    	{
            int nR = nColor[0];
            int nG = nColor[1];
            int nB = nColor[2];
            
            // Packs the components into opaque ARGB, for example {255, 128, 0} gives 0xFF000000 |
            // 0xFF0000 | 0x8000 | 0x00 = 0xFFFF8000. The array needs at least three entries, and
            // each component must be in 0 to 255, or it overflows into the next channel's bits.
            int nValue = 0xFF000000 | (nR << 16) | (nG << 8) | nB;
            
            holder.styleView.setBackgroundColor(nValue);
    	}
    	else
    	{
            holder.styleView.setBackgroundResource(0);
    	}
    	
    	// Cells in this adapter are never shown as highlighted, and the label is hidden on every
    	// bind.
    	holder.itemLayout.setSelected(false);
    	
       	holder.labelText.setVisibility(View.GONE);
        
        return convertView;
    }

    // 图层显示按钮事件
    protected View.OnClickListener				displayClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// With no listener set, the tap is ignored.
        	if(actionListener != null)
        	{
                // Unboxes the Integer position set in getView; the view must have been bound
                // first, or the tag would be null.
                int index = (Integer) v.getTag();

                actionListener.onDisplayClick(index);
        	}
        }
    };

	
    // 图层锁定事件
    protected View.OnClickListener				lockClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if(actionListener != null)
            {
            	// Reads the same per-bind position tag as the display icon does.
            	int index = (Integer) v.getTag();
            	
            	actionListener.onLockClick(index);
            }
        }
    };
    
}
