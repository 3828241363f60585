/*
 * Shows electric-line survey points as grid rows, keeping only point ids and loading each record
 * from the project database whenever a row is bound. A reversed flag flips the order in which the
 * ids are shown. getItemId is the one mapping from a display position to an index in the id list,
 * and getItem, getSelectedPosition, getSelectedPositions and setSelectedPosition all pass through
 * that mirror. Callers can therefore work in list indexes while the grid works in display
 * positions. Each row's attribute values come from the point's ElectricTextRecord, labelled by the
 * code table of the current custom survey type.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.record.PointRecord3;
import app.dict.io.CodeTable;

import java.util.ArrayList;

public class ElectricPointAdapter extends BaseGridAdapter
{
    /**
     * Database ids of the points, in stored order; the reversed flag changes only how positions
     * map onto this list.
     */
    private ArrayList<Long> itemIds = null;
    
    /**
     * When true, display position 0 shows the last id in the list.
     */
    protected boolean reversed = false;

    public ElectricPointAdapter(Context c, ItemActionListener buttonListener, ArrayList<Long> poitnInfoList)
    {
        actionListener = buttonListener;
        context = c;
        itemIds = poitnInfoList;
    }
    
    /**
     * In reversed mode the checked display positions are turned into list indexes. checkedStates
     * is read from the highest position down, so the result comes out in ascending list order.
     * With 5 items and display rows 0 and 3 checked, i=3 adds 1 and i=0 adds 4, giving [1, 4]. The
     * min() bound keeps the loop inside both the list and checkedStates.
     */
    @Override
    public ArrayList<Integer> getSelectedPositions()
    {
        if (reversed)
        {
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = Math.min(getCount(), checkedStates.size()) - 1; i >= 0; -- i)
            {
                if (checkedStates.get(i))
                {
                    ids.add((int) getItemId(i));
                }
            }
    
            return ids;
        }
        else
        {
            return super.getSelectedPositions();
        }
    }
    
    /**
     * Converts the stored display position back to a list index; a negative selection yields -1
     * from getItemId.
     */
    @Override
    public int getSelectedPosition()
    {
        return (int) getItemId(selectedPosition);
    }
    
    @Override
    public int getCount()
    {
        return itemIds.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position < 0 || position >= itemIds.size())
            return null;

        // The bounds test runs on the display position, and the mirror keeps any in-range position
        // inside the list.
        return itemIds.get((int) getItemId(position));
    }
    
    /**
     * Mirrors the position when reversed: with 5 items, position 0 maps to 4 and position 4 maps
     * to 0. Negative positions return -1 in both modes; positions past the end are not checked
     * here.
     */
    @Override
    public long getItemId(int position)
    {
        if (position < 0)
            return -1;
        
        if (reversed)
        {
            return getCount() - position - 1;
        }
        else
        {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_electric_point_item, null);
            
            holder = new ViewHolder();
            
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            // A long press only turns on selection mode and returns false, leaving the press
            // unconsumed.
            holder.itemLayout.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // 長按進入多選模式
                    if (!isSelectionMode())
                    {
                        setSelectionMode(true);
                    }
                    return false;
                }
            });
            
            holder.nameText = (TextView) convertView.findViewById(R.id.textView_Name);
            TextView labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            holder.remarkText = (TextView) convertView.findViewById(R.id.textView_Remark);
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            
            // 設置標記
            convertView.setTag(holder);
        }
        else
        {
            // 直接獲取標記
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode())
        {
            holder.checkBox.setChecked(isItemChecked(position));
        }
        
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
        
        // 獲取當前item
        long dataId = (long)getItem(position);
        // Each bind loads the point from the database. A null result shows the row empty.
        final PointRecord3 item = ProjectDatabase.getInstance().loadPoint(dataId, true, true);
        if (null == item)
        {
            // Every field the normal path sets is reset here, including the button listeners, so a
            // recycled view keeps neither the previous point's text nor its actions.
            holder.valueLayout.removeAllViews();
            holder.nameText.setText("");
            holder.remarkText.setText("");
            holder.buttonLayout.setVisibility(View.GONE);
            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            return convertView;
        }
        
        holder.valueLayout.removeAllViews();
        
        holder.nameText.setText(item.name);
        holder.remarkText.setText(item.remark);
        
        ElectricTextRecord record = null;
        // Only an ElectricTextRecord attachment supplies attribute values; any other attachment
        // leaves the value area empty.
        if (null != item.attachment && item.attachment instanceof ElectricTextRecord)
        {
            record = (ElectricTextRecord)item.attachment;
        }
        
        // The custom function is picked by the current survey type's code minus the custom type's
        // code, so the offset is 0 when the type is SURVEY_TYPE_CUSTOM itself. Attribute labels
        // are built only when both the record and this table exist.
        CodeTable codeTable = ElectricFunctionLibrary.getInstance().getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
        if (null != record && null != codeTable)
        {
            ArrayList<String> strHeaderList = new ArrayList<>();
            ArrayList<String> strValueList = new ArrayList<>();


            // The loop stops at whichever is shorter, the table's field count or the record's text
            // list. The name and remark columns are skipped because they already have their own
            // text views.
            for (int i = 0; i < codeTable.getFieldCount() && i < record.texts.size(); ++i)
            {
                if (i == codeTable.getNameIndex() || i == codeTable.getRemarkIndex())
                {
                    continue;
                }

                strHeaderList.add(codeTable.getAttr(i).getName());
                strValueList.add(record.texts.get(i));
            }

            // Labels are packed two per label view. With five remaining fields, the views hold
            // fields 0 and 1, then 2 and 3, then 4 alone.
            for (int i = 0; i < strHeaderList.size(); i += 2)
            {
                CustomLabelTextView customTextView = new CustomLabelTextView(context);
                if (i < strHeaderList.size() - 1)
                {
                    customTextView.setLabelValues(strHeaderList.get(i), strValueList.get(i), strHeaderList.get(i+1), strValueList.get(i + 1));
                }
                else
                {
                    customTextView.setLabelValue(strHeaderList.get(i), strValueList.get(i));
                }
                holder.valueLayout.addView(customTextView);
            }
        }

        // selectedPosition holds a display position, because setSelectedPosition mirrors it in
        // reversed mode, so it compares with position directly.
        if (selectedPosition == position)
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            
            holder.deleteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != actionListener)
                    {
                        actionListener.onItemDelete();
                    }
                }
            });
            
            holder.editButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != actionListener)
                    {
                        actionListener.onItemEdit();
                    }
                }
            });
        }
        else
        {
            holder.buttonLayout.setVisibility(View.GONE);

            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }
        
        return convertView;
    }
    
    /**
     * Takes a list index and stores the matching display position. With 5 items reversed, index 1
     * is stored as 3, the row getView highlights, and getSelectedPosition maps 3 back to 1.
     * Negative values are stored unchanged. notifyDataSetChanged redraws the grid so the button
     * bar follows the selection.
     */
    @Override
    public void setSelectedPosition(int position) 
    {
        if (position >= 0 && reversed)
        {
            this.selectedPosition = getCount() - position - 1;
        }
        else
        {
            this.selectedPosition = position;
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Cached child views of one inflated row, kept in the row's tag so a recycled view is rebound
     * without new lookups.
     */
    public class ViewHolder
    {
        CheckBox            checkBox;               // 多選checkbox
        
        View                itemLayout;             // 條目佈局
        TextView            nameText;               // 點名
        TextView            remarkText;             // 說明
        LinearLayout        valueLayout;            // 多行數值標籤
        
        View                buttonLayout;
        View                editButton;
        View                deleteButton;
    }
}
