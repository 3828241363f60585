/*
 * Shows road cross-section entries in a grid. Each cell gives a name, optionally with its
 * formatted mileage, the cross angle in the project angle format, and a north/east coordinate
 * pair. Only the cell at the inherited selectedPosition loads the cross-section design from
 * RoadManager and the stored transect from ProjectDatabase and draws them in its
 * DrawCrossSectionItemView. Those lookups therefore run for a single cell per bind, and every
 * other cell has its drawing hidden and reset. Selection mode and long press follow the base-class
 * flags.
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
import com.melvilor.base.AngleFormat;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.DrawCrossSectionItemView;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadSectionItem;
import com.melvilor.survey.road.RoadOverlay;

import java.util.ArrayList;

public class CrossSectionAdapter2 extends BaseGridAdapter
{	

    /**
     * Holds one cell's child views, stored as the cell's tag so that recycled cells skip the
     * lookups.
     */
    public class CrossSectionViewHolder
    {
        CheckBox checkBox;
        
        View itemLayout;
                
        TextView nameText;

        TextView labelText;
        
        LinearLayout valueLayout;
        
        DrawCrossSectionItemView sectionItemView;

	}
    
    /**
     * Kept by reference, not copied; getCount and getItem read the caller's list directly.
     */
    private ArrayList<RoadSectionItem>		crossSectionItems = null;
    
    /**
     * 构造方法
     * @param context 环境变量
     * @param actionListener 列表事件监听器
     * @param list 数据列表
     */
    public CrossSectionAdapter2(Context context, ItemActionListener actionListener, ArrayList<RoadSectionItem> list)
    {		
        super();
        this.actionListener = actionListener;
        this.context = context;
        crossSectionItems = list;
    }	

    @Override
    public int getCount()
    {
        return crossSectionItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // An out-of-range position gives null, and getView then returns the cell with only its
        // check box and click tag bound.
        if (position < 0 || position >= crossSectionItems.size())
        {
            return null;
        }

        return crossSectionItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // 一个item的UI构造器
        CrossSectionViewHolder holder = null;
        if (convertView == null) 
        {
        	convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_cross_section_item, null);
            holder = new CrossSectionViewHolder();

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
    		    	
    		    	if(!longPressEnabled)
    		    		return false;
    		    	
    		    	setSelectionMode(true);
    				
    				itemClickListener.onClick(view);
    				
    				return false;
    			}	
    		});
                        
            holder.nameText = (TextView) convertView.findViewById(R.id.textView_Name);
            
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
                        
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
                        
            holder.sectionItemView = (DrawCrossSectionItemView) convertView.findViewById(R.id.sectionItemView);
            
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (CrossSectionViewHolder) convertView.getTag();
        }

        holder.checkBox.setVisibility( isSelectionMode() ? View.VISIBLE : View.GONE);
        if( isSelectionMode() )
        {
            holder.checkBox.setChecked( isItemChecked(position));
        }

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
        
    	RoadSectionItem item = (RoadSectionItem) getItem(position);
    	if( item == null)
    	{
    		return convertView;
    	}
    	
    	UnitType ut = ProjectManager.getInstance().getLengthUnit();
    	
    	// Bit 0 of type decides whether the mileage is shown. For example, type 3 gives 3 & 1 = 1,
    	// so the mileage is shown, while type 2 gives 0, so the name appears alone.
    	if( (item.type & 0x01) > 0)
    	{
        	MileageType mi = SystemConfig.getInstance().getMileageType();

        	if( item.reversed)
        	{        		
        		// For name A, formatted mileage M, unit suffix S and back marker B, this produces
        		// "A(MS[B])".
        		holder.nameText.setText(String.format("%s(%s[%s])", item.name, mi.format(item.mileage) + ut.getSuffix(), AppHelper.getStringById(R.string.string_mileage_point_back)));
        	}
        	else
        	{
        		holder.nameText.setText(String.format("%s(%s)", item.name, mi.format(item.mileage) + ut.getSuffix()));
        	}
    	}
    	else
    	{
        	// Without the mileage bit, a reversed item only gets the back marker in brackets after
        	// its name.
        	if( item.reversed)
        	{
        		holder.nameText.setText(String.format("%s[%s]", item.name, AppHelper.getStringById(R.string.string_mileage_back)));
        	}
        	else
        	{
        		holder.nameText.setText(String.format("%s", item.name));
        	}
    	}
    	
    	AngleFormat af = ProjectManager.getInstance().getAngleFormat();

        holder.labelText.setText(af.formatDefault(item.crossAngle, true));
        		
        // Cleared before the single coordinate row is added, so recycled cells do not keep earlier
        // rows.
        holder.valueLayout.removeAllViews();
        
    	CustomLabelTextView view = new CustomLabelTextView(context);
    	// item.x is shown as north and item.y as east, both converted from metres to the project
    	// unit. With north first, north sits on the label side; otherwise east does.
    	if(SystemConfig.getInstance().isDisplayNorthFirst())
    	{
    		view.setLabelValue( TextUtil.format2("%s:%s",  AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(ut.fromMeters(item.x))),
    			TextUtil.format2("%s:%s",  AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(ut.fromMeters(item.y))));
    	}
    	else
    	{
    		view.setLabelValue( TextUtil.format2("%s:%s",  AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(ut.fromMeters(item.y))),
    			TextUtil.format2("%s:%s",  AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(ut.fromMeters(item.x))));
    	}
		holder.valueLayout.addView(view);
        
        if( selectedPosition == position)
        {
    		holder.itemLayout.setSelected(true);

    		// Both lookups use the same mileage and direction, so the drawing shows the design and
    		// the stored transect for one station.
    		tagCrossSectionItem crossSectionItem = RoadManager.getInstance().getCrossSectionItemByMileage(item.mileage, item.reversed);
    		
    		RoadOverlay transectItem = ProjectDatabase.getInstance().loadRoadTransect(item.mileage, item.reversed, false);
    		
        	// && binds tighter than ||, so this reads as design present and (at least two
        	// sections, or a transect with points). For example, a design with one section plus a
        	// transect of five points is drawn, but without a design nothing is drawn.
        	if (crossSectionItem != null && (crossSectionItem.getSectionCount() >= 2 || transectItem != null && transectItem.getPointCount() > 0))
        	{
        		holder.sectionItemView.setVisibility(View.VISIBLE);

        	    holder.sectionItemView.setCrossSectionItem(crossSectionItem);

        	    holder.sectionItemView.setRoadTransectItem(transectItem);
        	}
        	else
        	{
        		holder.sectionItemView.setVisibility(View.GONE);

        	    holder.sectionItemView.setCrossSectionItem(null);
        	}
        }
        else
        {
        	// Resets highlight and drawing so that a recycled cell from the selected row does not
        	// keep them.
        	holder.itemLayout.setSelected(false);
        	
    		holder.sectionItemView.setVisibility(View.GONE);

    		holder.sectionItemView.setCrossSectionItem(null);
        }

        return convertView;
    }
}
