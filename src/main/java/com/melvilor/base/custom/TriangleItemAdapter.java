/*
 * Binds a list of triangle-net surface models to grid rows that hold a name or, when the name is
 * empty, an alternate layout, plus source-specific value lines, an optional checkbox and an action
 * strip with details, remove, share and apply buttons. getView reuses recycled rows through a
 * holder kept as the view tag, clears the value area on each bind, and chooses its content by
 * sourceType: 0 shows a file path, elevation range and triangle count, while 1, 2 and 3 show a
 * datum with grades or further points. The action strip and its click handlers are set only on the
 * row at the inherited selectedPosition. Each button forwards to the shared actionListener with no
 * position.
 */
package com.melvilor.base.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.triangle.TriangleNetModel;

import java.util.ArrayList;

public class TriangleItemAdapter extends BaseGridAdapter {

    /**
     * Kept by reference from the constructor and must be non-null, since getCount and getItem call
     * size() on it.
     */
    private ArrayList<TriangleNetModel> items = null;
    /**
     * Chooses the Apply caption: the select text when true, the stakeout text when false.
     */
    private boolean                      selectMode = false;
    
    /**
     * Adds the three layout views this row type toggles; the name, label, value, checkbox and
     * button fields come from ItemViewHolder.
     */
    private class TriangleItemHolder extends ItemViewHolder
    {
      View   moreLayout ;
      View   itemLayout ; 
      View   gridItemLayout ;
    }    
    
    public TriangleItemAdapter(Context context, ItemActionListener itemButtonListener, ArrayList<TriangleNetModel> it)
    {
        // Selection starts off through the inherited flag; the checkbox below depends on
        // isSelectionMode() from the base class.
        selectionEnabled = false;
        actionListener = itemButtonListener;
        this.context = context;
        items = it;
    }

    // items with a format type of 256 or more are not enabled
    @Override
    public boolean isEnabled(int position)
    {
      TriangleNetModel object = (TriangleNetModel)getItem(position);
      // The position must be in range, since getItem gives null outside it and this field read
      // would then fail; for example, formatType 255 leaves a row enabled and 256 disables it.
      if (object.formatType >= 256)
      {
        return false;
      }
      return true;
    }
    
    @Override
    public int getCount() {
        
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        
        // Out-of-range positions give null; with 4 models, positions 0 to 3 return a model and 4
        // returns null.
        if (position >= 0 && position < items.size()) {
          
          return items.get(position);
        }
        
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view = null;
       
      TriangleItemHolder   itemHolder = null;
      if (null == convertView)
      {
        // Captions and the Share container's visibility are set only in this branch, once per
        // inflated row, since they do not depend on the item.
        view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item_more, null);
        
        itemHolder = new TriangleItemHolder();
        itemHolder.checkBox = (CheckBox)view.findViewById(R.id.checkButton_Value);
        itemHolder.gridItemLayout = view.findViewById(R.id.grid_item_layout);
        itemHolder.moreLayout = view.findViewById(R.id.linearLayout_More);
        itemHolder.itemLayout = view.findViewById(R.id.linearLayout_Item); 
        itemHolder.nameView = (TextView)view.findViewById(R.id.textView_Name);      
        itemHolder.labelText = (TextView)view.findViewById(R.id.textView_Label);      
        itemHolder.valueLayout = (LinearLayout)view.findViewById(R.id.linearLayout_Value);        
        itemHolder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
        itemHolder.editButton = view.findViewById(R.id.button_Edit);
        itemHolder.deleteButton = view.findViewById(R.id.button_Delete);
        itemHolder.shareButton = view.findViewById(R.id.button_Share);
        itemHolder.applyButton = view.findViewById(R.id.button_Apply);

        ((TextView)view.findViewById(R.id.textView_Edit)).setText(AppHelper.getStringById(R.string.button_details)); 
        ((TextView)view.findViewById(R.id.textView_Delete)).setText(AppHelper.getStringById(R.string.button_remove)); 
        TextView textView = (TextView)view.findViewById(R.id.textView_Apply);
        // The Apply caption follows the selectMode field. The checkbox below follows
        // isSelectionMode() from the base class, which is a separate value.
        if (selectMode)
        {
          textView.setText(AppHelper.getStringById(R.string.button_select)); 
        }
        else
        {
          textView.setText(AppHelper.getStringById(R.string.button_stakeout)); 
        }
        
        // The Share container is shown on every new row; the share button inside it is made
        // visible only when the row is the selected one.
        view.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
        
        view.setTag(itemHolder);
      }
      else
      {
        view = convertView;
        itemHolder = (TriangleItemHolder)view.getTag();
      }
      
      
      // Visibility is reset on every bind so a recycled row drops the checkbox once selection mode
      // ends; the checked state is updated only while the checkbox is shown.
      itemHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
      if (isSelectionMode())
      {
        itemHolder.checkBox.setChecked(isItemChecked(position));
      }
      
      // The tag is rewritten on each bind because a recycled view may still carry another row's
      // position; the same itemClickListener instance is attached to every row.
      itemHolder.gridItemLayout.setTag(position);
      itemHolder.gridItemLayout.setOnClickListener(itemClickListener);      
      
      TriangleNetModel item = (TriangleNetModel)getItem(position);
      if (null == item)
      {
          return null;
      }

      // Exactly one of the two layouts shows: moreLayout for an unnamed surface, itemLayout for a
      // named one.
      itemHolder.moreLayout.setVisibility(item.surfaceName.isEmpty() ? View.VISIBLE:View.GONE);      
      itemHolder.itemLayout.setVisibility((!item.surfaceName.isEmpty()) ? View.VISIBLE:View.GONE);      
      
      UnitType unit = ProjectManager.getInstance().getLengthUnit();
      
      // Cleared before any lines are added, so a recycled row never keeps a previous model's value
      // lines.
      itemHolder.valueLayout.removeAllViews();
      itemHolder.nameView.setText(item.surfaceName);   
      
      CustomLabelTextView labelView = new CustomLabelTextView(context);
      // sourceType selects the content: 0 reads the file fields, and 1 to 3 read the datum and
      // point fields; any other value adds no value lines.
      if (0 == item.sourceType)
      {
          // With no file path an empty label is still added, so this label view is always the
          // first child of the value area.
          if(!item.filePath.isEmpty()){
              labelView.setColoredText(StorageUtils.toDisplayPath(item.getFilePath()), Color.GRAY);
          } else {
              labelView.setLabel("");
          }
          itemHolder.valueLayout.addView(labelView);      
          // The range is tested in metres, before unit conversion; min 12.0000 and max 12.00005
          // differ by 0.00005 and add no line, while 12.0 to 15.5 adds one showing both values to
          // four decimals with the unit suffix.
          if (item.maxElevation - item.minElevation > 0.0001)
          {
              labelView = new CustomLabelTextView(context);
              labelView.setColoredTexts(TextUtil.format2("%s:%.4f%s", AppHelper.getStringById(R.string.string_min_height), unit.fromMeters(item.minElevation), unit.getSuffix()), TextUtil.format2("%s:%.4f%s", AppHelper.getStringById(R.string.string_max_height), unit.fromMeters(item.maxElevation), unit.getSuffix()), Color.GRAY);
              itemHolder.valueLayout.addView(labelView);
          }
          // A zero count clears the label rather than showing 0, so a recycled row does not keep a
          // count left by a previous model.
          if (item.triangleCount > 0)
          {
              itemHolder.labelText.setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), item.triangleCount));
          }
          else
          {
              itemHolder.labelText.setText("");
          }
      }
      else if (1 == item.sourceType)
      {
          itemHolder.labelText.setText(AppHelper.getStringById(R.string.string_elevation_control_type_one_point_area));
          labelView = new CustomLabelTextView(context);
          // The datum's N, E and H are converted to the project length unit and shown to four
          // decimals, all in grey.
          labelView.setColoredTexts(TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_n), unit.fromMeters(item.datum.getNorth())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_e), unit.fromMeters(item.datum.getEast())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_h), unit.fromMeters(item.datum.getHeight())), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
          labelView = new CustomLabelTextView(context);
          // Grades are the slopes times 100 with two decimals and no unit conversion, so a slope
          // of 0.015 reads 1.50.
          labelView.setColoredTexts(TextUtil.format2("%s:%.2f", AppHelper.getStringById(R.string.string_elevation_control_grade_x), item.datum.getSlope() * 100.0), TextUtil.format2("%s:%.2f", AppHelper.getStringById(R.string.string_elevation_control_grade_y), item.datum.getCrossSlope() * 100.0), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
      }
      else if (2 == item.sourceType)
      {
          itemHolder.labelText.setText(AppHelper.getStringById(R.string.string_elevation_control_type_two_point_area));
          labelView = new CustomLabelTextView(context);
          labelView.setColoredTexts(TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_n), unit.fromMeters(item.datum.getNorth())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_e), unit.fromMeters(item.datum.getEast())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_h), unit.fromMeters(item.datum.getHeight())), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
          labelView = new CustomLabelTextView(context);
          // The two-point case adds the first point and a single grade taken from the datum's
          // cross slope.
          labelView.setColoredTexts(TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_n), unit.fromMeters(item.firstPoint.getNorth())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_e), unit.fromMeters(item.firstPoint.getEast())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_h), unit.fromMeters(item.firstPoint.getHeight())), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
          labelView = new CustomLabelTextView(context);
          labelView.setColoredText(TextUtil.format2("%s:%.2f", AppHelper.getStringById(R.string.string_elevation_control_grade), item.datum.getCrossSlope() * 100.0), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
      }
      else if (3 == item.sourceType)
      {
          itemHolder.labelText.setText(AppHelper.getStringById(R.string.string_elevation_control_type_three_point_area));
          labelView = new CustomLabelTextView(context);
          labelView.setColoredTexts(TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_n), unit.fromMeters(item.datum.getNorth())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_e), unit.fromMeters(item.datum.getEast())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_h), unit.fromMeters(item.datum.getHeight())), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
          labelView = new CustomLabelTextView(context);
          labelView.setColoredTexts(TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_n), unit.fromMeters(item.firstPoint.getNorth())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_e), unit.fromMeters(item.firstPoint.getEast())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_h), unit.fromMeters(item.firstPoint.getHeight())), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
          labelView = new CustomLabelTextView(context);
          // The three-point case shows the datum, the first point and the second point, with no
          // grade line.
          labelView.setColoredTexts(TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_n), unit.fromMeters(item.secondPoint.getNorth())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_e), unit.fromMeters(item.secondPoint.getEast())), Color.GRAY, TextUtil.format2("%s:%.4f", AppHelper.getStringById(R.string.string_h), unit.fromMeters(item.secondPoint.getHeight())), Color.GRAY);
          itemHolder.valueLayout.addView(labelView);
      }
      
      // Only the selected row shows the action strip; new listener objects are created each time
      // that row is bound.
      if (selectedPosition == position)
      {
        itemHolder.buttonLayout.setVisibility(View.VISIBLE);
        // deleteEnabled is an inherited flag; when it is false the delete button stays hidden even
        // on the selected row.
        if (deleteEnabled)
        {
          itemHolder.deleteButton.setVisibility(View.VISIBLE);  
          itemHolder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
  
              if (actionListener != null)
              {
                // The callbacks carry no position or item, so the receiver has to work out which
                // model is meant.
                actionListener.onItemDelete();
              }
            }
          });            
        }
        else
        {
          itemHolder.deleteButton.setVisibility(View.GONE);
        }
        
        itemHolder.editButton.setVisibility(View.VISIBLE);          
        itemHolder.editButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {

            if (actionListener != null)
            {
              actionListener.onItemEdit();
            }
          }
        });  
        
        itemHolder.shareButton.setVisibility(View.VISIBLE);          
        itemHolder.shareButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {

            if (actionListener != null)
            {
              actionListener.onItemShare();
            }
          }
        });  
        
        itemHolder.applyButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {

            if (actionListener != null)
            {
              actionListener.onItemApply();
            }
          }
        });          
      }
      else
      {
        // Unselected rows drop all four listeners, so a recycled view cannot fire handlers set
        // while it was the selected row.
        itemHolder.buttonLayout.setVisibility(View.GONE);
        itemHolder.editButton.setOnClickListener(null);
        itemHolder.deleteButton.setOnClickListener(null);
        itemHolder.shareButton.setOnClickListener(null);
        itemHolder.applyButton.setOnClickListener(null);
      }
      
     return view;
    }
    
    /**
     * Only rows inflated after this call pick up the new caption, since the caption is chosen when
     * a row is inflated.
     */
    public void setSelectMode(boolean bSelect)
    {
      selectMode = bSelect;
    }
}
