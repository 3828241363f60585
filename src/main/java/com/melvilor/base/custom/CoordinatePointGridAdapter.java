package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.Point3D;

import java.util.ArrayList;

/**
 * Grid adapter for a feature's coordinate points. Each row shows the point number and its
 * coordinates in the project length unit, north or east first as the display setting says.
 */
public class CoordinatePointGridAdapter extends BaseGridAdapter
{
    private ArrayList<Point3D> items = null;

    public CoordinatePointGridAdapter(Context context, ItemActionListener listener, ArrayList<Point3D> items)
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

        Point3D item = (Point3D) getItem(position);
        UnitType unit = ProjectManager.getInstance().getLengthUnit();
        // a GIS feature's vertex: the north in the field easting, the east in northing
        String north = TextUtil.formatDouble(unit.fromMeters(item.easting));
        String east = TextUtil.formatDouble(unit.fromMeters(item.northing));
        holder.nameView.setText(String.valueOf(position + 1));
        holder.labelText.setText(SystemConfig.getInstance().isDisplayNorthFirst()
                ? TextUtil.format2("N:%s E:%s H:%s", north, east, TextUtil.formatDouble(unit.fromMeters(item.elevation)))
                : TextUtil.format2("E:%s N:%s H:%s", east, north, TextUtil.formatDouble(unit.fromMeters(item.elevation))));

        holder.itemLayout.setSelected(selectedPosition == position);

        return convertView;
    }
}
