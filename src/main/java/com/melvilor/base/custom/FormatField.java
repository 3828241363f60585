package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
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

import app.cad.entity.PointEntity;

import java.util.ArrayList;

/**
 * Grid adapter for the points of a power line: name and coordinates and, outside the line library,
 * the mileage of each point (the start mileage plus the horizontal distance along the points).
 */
public class FormatField extends BaseGridAdapter
{
    private ArrayList<PointEntity> items = null;

    // in the line library no mileage is shown
    private boolean libraryMode = false;

    private double startMileage = 0;

    public FormatField(Context context, ItemActionListener listener, ArrayList<PointEntity> items)
    {
        this.actionListener = listener;
        this.context = context;
        this.items = items;
    }

    public void setLibraryMode(boolean libraryMode)
    {
        this.libraryMode = libraryMode;
        notifyDataSetChanged();
    }

    public void setStartMileage(double startMileage)
    {
        this.startMileage = startMileage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position < 0 || position >= items.size())
            return null;

        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemViewHolder holder = null;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

            holder = new ItemViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            holder.itemLayout.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (!isSelectionMode() && longPressEnabled)
                    {
                        setSelectionMode(true);

                        itemClickListener.onClick(v);
                    }
                    return false;
                }
            });
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode())
        {
            holder.checkBox.setChecked(isItemChecked(position));
        }

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);

        PointEntity item = (PointEntity) getItem(position);
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        holder.nameView.setText(TextUtil.format2("%d.%s", position + 1, item.name));
        double mileage = startMileage;
        for (int i = 1; i <= position; i++)
        {
            mileage += Math.hypot(items.get(i).x - items.get(i - 1).x, items.get(i).y - items.get(i - 1).y);
        }
        holder.labelText.setText(libraryMode ? "" : TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_mileage), TextUtil.formatDouble(unitType.fromMeters(mileage))));
        CustomLabelTextView textView = new CustomLabelTextView(context);
        textView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(unitType.fromMeters(item.x))),
                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(unitType.fromMeters(item.y))));
        holder.valueLayout.removeAllViews();
        holder.valueLayout.addView(textView);

        holder.itemLayout.setSelected(selectedPosition == position);

        return convertView;
    }
}
