/*
 * Turns a list of road check records into grid rows, each with a title line, a label line and a
 * stack of label views that is rebuilt on every bind. getView reuses a recycled row through the
 * RoadItemHolder stored as its tag, then clears the value area and fills it in one of two layouts.
 * Records with a mileage show measured coordinates and bearing, plus coloured differences when
 * they have design north and east. Records without one show their name, design coordinates,
 * mileage and offset. The length unit and angle format come from the current project, and the
 * mileage style and north/east order from system settings, all read again on each bind, so a
 * settings change shows on the next redraw.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.RoadCheckRecord;

import java.util.ArrayList;

/**
 * Rows are backed by the very list passed to the constructor, which is kept as a reference rather
 * than copied here.
 */
public class RoadItemAdapter extends BaseGridAdapter {

    /**
     * Must be non-null once constructed: getCount and getItem call size() on it without a check.
     */
    private ArrayList<RoadCheckRecord> items = null;
    
    /**
     * Caches the four child views of one inflated row, so binding a recycled row skips the
     * findViewById lookups.
     */
    public class RoadItemHolder
    {
      LinearLayout titleLayout ;    
      TextView     nameView;
      TextView     labelView;
      LinearLayout valueLayout;    
    }    
    
    /**
     * The listener and context go into fields inherited from BaseGridAdapter; the context is used
     * both to inflate rows and to create the label views added on each bind.
     */
    public RoadItemAdapter(Context context, ItemActionListener itemButtonListener, ArrayList<RoadCheckRecord> it)
    {
        actionListener = itemButtonListener;
        this.context = context;
        items = it;
    }
    
    @Override
    public int getCount() {
        
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        
        // Out-of-range positions give null instead of throwing; with 3 records, position 3 gives
        // null, and getView then returns the row untouched.
        if (position >= 0 && position < items.size()) {
          
          return items.get(position);
        }
        
        return null;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view = null;
       
      RoadItemHolder   itemHolder = null;
      // A row is inflated only when no recycled view is offered; the holder is stored as the tag
      // so later binds of that view can fetch its children directly.
      if (null == convertView)
      {
        view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
        
        itemHolder = new RoadItemHolder();
        itemHolder.titleLayout = (LinearLayout)view.findViewById(R.id.linearLayout_Title);      
        itemHolder.nameView = (TextView)view.findViewById(R.id.textView_Name);      
        itemHolder.labelView = (TextView)view.findViewById(R.id.textView_Label);      
        itemHolder.valueLayout = (LinearLayout)view.findViewById(R.id.linearLayout_Value);        
        view.setTag(itemHolder);
      }
      else
      {
        view = convertView;
        itemHolder = (RoadItemHolder)view.getTag();
      }
      
      
      RoadCheckRecord item = (RoadCheckRecord)getItem(position);
      // With no record the row keeps whatever a previous bind put in it, since nothing below has
      // run yet.
      if (null == item)
      {
        return view;
      }

      // Every branch below adds fresh label views, so without this clear a recycled row would
      // stack the previous record's labels under the new ones.
      itemHolder.valueLayout.removeAllViews();
      
      UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
      AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
      MileageType nMileageType = SystemConfig.getInstance().getMileageType();
      
      // Mileage records show the measured point and its bearing; the else branch shows the design
      // point for records without a mileage.
      if (item.hasMileage)
      {
        itemHolder.titleLayout.setVisibility(View.VISIBLE);
        // The title is the mileage with its unit, then a back-mileage marker in brackets, then the
        // offset in parentheses; the unit suffix is appended after the outer format, so it ends
        // the string.
        if (item.isMileageBack)
        {
          itemHolder.nameView.setText(String.format("%s[%s](%s)", String.format("%s%s", nMileageType.format(item.mileage), lengthUnit.getSuffix()), AppHelper.getStringById(R.string.string_mileage_back), TextUtil.formatDouble(lengthUnit.fromMeters(item.offset))) + lengthUnit.getSuffix());
        }
        else
        {
          itemHolder.nameView.setText(String.format("%s(%s)", String.format("%s%s", nMileageType.format(item.mileage), lengthUnit.getSuffix()), TextUtil.formatDouble(lengthUnit.fromMeters(item.offset))) + lengthUnit.getSuffix());
        }
        
        // The bearing is formatted with the project's angle format and prefixed by its label.
        itemHolder.labelView.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_to_azimuth), angleFormat.formatWithMode(item.direction)));

        CustomLabelTextView labelView = new CustomLabelTextView(context);
        // Only the order of north and east changes with this setting; height is third in both
        // branches.
        if (SystemConfig.getInstance().isDisplayNorthFirst())
        {
          labelView.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(lengthUnit.fromMeters(item.north))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(lengthUnit.fromMeters(item.east))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(lengthUnit.fromMeters(item.elevation))));
        }
        else
        {
          labelView.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(lengthUnit.fromMeters(item.east))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(lengthUnit.fromMeters(item.north))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(lengthUnit.fromMeters(item.elevation))));
        }        
        itemHolder.valueLayout.addView(labelView);        
        
        //coordinate differences, shown in red above 0.02
        if (item.hasNorthEast)
        {
          // These differences are converted to lengthUnit, and the 0.02 m threshold is converted
          // with them, so both match the unit on screen.
          double diff_n = lengthUnit.fromMeters(item.north - item.designNorth);
          double diff_e = lengthUnit.fromMeters(item.east - item.designEast);    
          // With metres as the project unit, a measured north of 100.030 against a design of
          // 100.000 gives diff_n 0.030, above 0.02, so ΔN is red, while 100.015 gives 0.015 and
          // stays black.
          double tolerance = lengthUnit.fromMeters(0.02);
          // Stays 0 when the record has no elevation, so ΔH is shown as zero and does not exceed
          // the tolerance.
          double diff_h = 0.0;
          if (item.hasElevation)
          {
            diff_h = lengthUnit.fromMeters(item.elevation - item.designHeight);   
          }
          
          labelView = new CustomLabelTextView(context);
          
          if (SystemConfig.getInstance().isDisplayNorthFirst())
          {
            // The comparison is strict: a difference beyond 0.02 m turns red, but anything up
            // to 0.02 m stays black.
            labelView.setColoredTexts(TextUtil.format2("ΔN:%s", TextUtil.formatDouble(diff_n)), (Math.abs(diff_n)>tolerance ? Color.RED:Color.BLACK), TextUtil.format2("ΔE:%s", TextUtil.formatDouble(diff_e)), (Math.abs(diff_e)>tolerance ? Color.RED:Color.BLACK), TextUtil.format2("ΔH:%s", TextUtil.formatDouble(diff_h)), (Math.abs(diff_h)>tolerance ? Color.RED:Color.BLACK));
          }
          else
          {
            // Same three coloured values as the north-first branch, with ΔE placed before ΔN.
            labelView.setColoredTexts(TextUtil.format2("ΔE:%s", TextUtil.formatDouble(diff_e)), (Math.abs(diff_e)>tolerance ? Color.RED:Color.BLACK), TextUtil.format2("ΔN:%s", TextUtil.formatDouble(diff_n)), (Math.abs(diff_n)>tolerance ? Color.RED:Color.BLACK), TextUtil.format2("ΔH:%s", TextUtil.formatDouble(diff_h)), (Math.abs(diff_h)>tolerance ? Color.RED:Color.BLACK));
          }
          itemHolder.valueLayout.addView(labelView);           
        }
        
        
      }
      else
      {
        // The title is hidden for unnamed records rather than shown empty; it is set visible again
        // for named ones because a recycled row may have had it hidden.
        itemHolder.titleLayout.setVisibility(item.name.isEmpty() ? View.GONE : View.VISIBLE);              
        itemHolder.nameView.setText(item.name);           
        
        // Without a mileage flag the row shows the record's design coordinates, not the measured
        // ones.
        CustomLabelTextView labelView = new CustomLabelTextView(context);
        if (SystemConfig.getInstance().isDisplayNorthFirst())
        {
          labelView.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(lengthUnit.fromMeters(item.designNorth))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(lengthUnit.fromMeters(item.designEast))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(lengthUnit.fromMeters(item.designHeight))));
        }
        else
        {
          labelView.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(lengthUnit.fromMeters(item.designEast))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(lengthUnit.fromMeters(item.designNorth))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(lengthUnit.fromMeters(item.designHeight))));
        }
        itemHolder.valueLayout.addView(labelView);  
        
        // The second line pairs the mileage, with a back-mileage marker when set, with the offset;
        // the offset uses formatDoubleAuto while the other values here use the fixed formatting.
        labelView = new CustomLabelTextView(context);
        if (item.isMileageBack)
        {
          labelView.setLabelValue(TextUtil.format2("%s:%s[%s]", AppHelper.getStringById(R.string.string_display_bar_mileage), String.format("%s%s", nMileageType.format(item.mileage), lengthUnit.getSuffix()), AppHelper.getStringById(R.string.string_mileage_back)), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_offset), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(item.offset), true) + lengthUnit.getSuffix()));          
        }
        else
        {
          labelView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_mileage), String.format("%s%s", nMileageType.format(item.mileage), lengthUnit.getSuffix())), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_offset), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(item.offset), true) + lengthUnit.getSuffix()));          
        }
        itemHolder.valueLayout.addView(labelView);  
      }
      
     return view;
    }
}
