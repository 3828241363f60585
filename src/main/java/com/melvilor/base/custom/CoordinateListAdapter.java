package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.project.ProjectManager;


import java.util.ArrayList;

/**
 * Grid adapter for the coordinate points of a horizontal alignment. Each row shows the mileage and
 * the north and east coordinates.
 */
public class CoordinateListAdapter extends BaseGridAdapter
{
    private ArrayList<tagCoordinateItem> items = null;

    public CoordinateListAdapter(Context context, ItemActionListener listener, ArrayList<tagCoordinateItem> items)
    {
        this.actionListener = listener;
        this.context = context;
        this.items = items;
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

            findInsertItemButtons(holder, convertView);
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

        tagCoordinateItem item = (tagCoordinateItem) getItem(position);
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        holder.nameView.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_mileage),
                TextUtil.formatDouble(unitType.fromMeters(item.getMileage()))));
        holder.labelText.setText(TextUtil.format2("N:%s E:%s", TextUtil.formatDouble(unitType.fromMeters(item.getNorth())),
                TextUtil.formatDouble(unitType.fromMeters(item.getEast()))));

        holder.itemLayout.setSelected(selectedPosition == position);

        // edit opens the selected row, insert adds one before it, delete removes it
        bindItemButtons(holder, position);

        return convertView;
    }
}
