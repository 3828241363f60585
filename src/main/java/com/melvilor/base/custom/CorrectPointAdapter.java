/*
 * Lists correction control-point pairs in the shared common grid cell. Each cell shows a header
 * row, then north and east rows that pair the map value with the known value, and an RMS label.
 * Title and apply rows are hidden when a cell is inflated, and the value rows are rebuilt on each
 * bind. Only the cell whose position equals the inherited selectedPosition shows edit and delete
 * buttons. Their callbacks carry no position, so the receiver gets no index from this adapter.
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
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.correct.CorrectControlPoint;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class CorrectPointAdapter extends BaseGridAdapter
{	
	/**
	 * Kept by reference, not copied, so changes the caller makes to the list show on the next
	 * refresh.
	 */
	private ArrayList<CorrectControlPoint>					correctItems = null;
		
    /**
     * 构造方法
     * @param context 环境变量
     * @param actionListener 列表事件监听器
     * @param list 数据列表
     */
    public CorrectPointAdapter(Context context, ItemActionListener actionListener, ArrayList<CorrectControlPoint> list)
    {		
        super();
        this.actionListener = actionListener;
        correctItems = list;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return correctItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // An out-of-range position returns null instead of throwing, and getView checks for that
        // null.
        if (position < 0 || position >= correctItems.size())
        {
            return null;
        }
        
        return correctItems.get(position);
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
    		    	if (isSelectionMode())
    		    		return false;
    		    	
    		    	// Long presses enter selection mode only while the inherited longPressEnabled
    		    	// flag is true.
    		    	if(!longPressEnabled)
    		    		return false;
    		    	
    		    	setSelectionMode(true);
    				
    				itemClickListener.onClick(view);
    				
    				return false;
    			}	
    		});
            
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);
            
            // Hidden once at inflation; every cell this adapter reuses was inflated here, so a
            // recycled cell keeps both rows hidden.
            convertView.findViewById(R.id.linearLayout_Title).setVisibility(View.GONE);
            convertView.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);
            
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Bound before the null-item check, so check box and click tag are correct even when
        // getView returns early.
        holder.checkBox.setVisibility( isSelectionMode() ? View.VISIBLE : View.GONE);
        if( isSelectionMode() )
        {
            holder.checkBox.setChecked( isItemChecked(position));
        }

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
        
    	CorrectControlPoint item = (CorrectControlPoint) getItem(position);
    	if( item == null)
    	{
    		return convertView;
    	}
        
        holder.nameView.setText("");

        // Cleared before the three label rows are added, otherwise a recycled cell would pile up
        // rows from earlier binds.
        holder.valueLayout.removeAllViews();
        
    	UnitType ut = ProjectManager.getInstance().getLengthUnit();

        // The first row is a header pairing the map-point caption with the known-point caption
        // over the two value columns.
        CustomLabelTextView view = new CustomLabelTextView(context);
        view.setLabelValue(AppHelper.getStringById(R.string.string_map_point), AppHelper.getStringById(R.string.string_known_point));
		holder.valueLayout.addView(view);

		CustomLabelTextView view2 = new CustomLabelTextView(context);
    	// With north first, row two is N and row three is E; otherwise the order flips. Each row
    	// converts both values through the project length unit.
    	if(SystemConfig.getInstance().isDisplayNorthFirst())
    	{
    		view2.setLabelValue( TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(ut.toMeters( item.mapNorth))),
    				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(ut.toMeters( item.knownNorth))));
    	}
    	else
    	{
    		view2.setLabelValue( TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(ut.toMeters( item.mapEast))),
    				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(ut.toMeters( item.knownEast))));
    	}
		holder.valueLayout.addView(view2);

		CustomLabelTextView view3 = new CustomLabelTextView(context);
    	if(SystemConfig.getInstance().isDisplayNorthFirst())
    	{
    		view3.setLabelValue( TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(ut.toMeters( item.mapEast))),
    				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(ut.toMeters( item.knownEast))));
    	}
    	else
    	{
    		view3.setLabelValue( TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(ut.toMeters( item.mapNorth))),
    				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(ut.toMeters( item.knownNorth))));
    	}
		holder.valueLayout.addView(view3);

		// The RMS label uses the hint colour unless the absolute RMS exceeds 0.02. For example,
		// -0.025 gives 0.025 and turns red (0xffff0000), while exactly 0.02 keeps the hint colour.
		// The RMS is formatted as stored, without the unit conversion the coordinates get.
		int nColor = context.getResources().getColor(R.color.application_hint_text_color);
		String strText = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_rms), TextUtil.formatDouble(item.rms));
		if( Math.abs(item.rms) > 0.02)
		{
			nColor = 0xffff0000;
		}
		holder.labelText.setText(strText);
		holder.labelText.setTextColor(nColor);
    	
    	// Only the selected cell gets live button listeners; new ones are created on each bind of
    	// that cell.
    	if( selectedPosition == position)
    	{
    		holder.buttonLayout.setVisibility(View.VISIBLE);
    		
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
    	}
    	else
    	{
    		// Listeners are cleared as well as hidden, so a recycled cell that was once selected
    		// cannot fire edit or delete.
    		holder.buttonLayout.setVisibility(View.GONE);
    		
    		holder.editButton.setOnClickListener(null);
    		
    		holder.deleteButton.setOnClickListener(null);
    	}    	

        return convertView;
    }
}
