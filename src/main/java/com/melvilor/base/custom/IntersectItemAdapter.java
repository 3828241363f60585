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
import com.melvilor.lineroadlib.tagIntersectItem;

import java.util.ArrayList;

/**
 * Grid adapter for the intersection points of a flat curve: number and name, mileage, coordinates
 * and radius.
 */
public class IntersectItemAdapter extends BaseGridAdapter
{
    private ArrayList<tagIntersectItem> items = null;

    public IntersectItemAdapter(Context context, ItemActionListener listener, ArrayList<tagIntersectItem> items)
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
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);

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

        tagIntersectItem item = (tagIntersectItem) getItem(position);
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        holder.nameView.setText(item.getName().isEmpty() ? String.valueOf(position + 1) : TextUtil.format2("%d.%s", position + 1, item.getName()));
        holder.labelText.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_mileage), TextUtil.formatDouble(unitType.fromMeters(item.getMileage()))));
        CustomLabelTextView textView = new CustomLabelTextView(context);
        textView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(unitType.fromMeters(item.getNorth()))),
                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(unitType.fromMeters(item.getEast()))));
        holder.valueLayout.removeAllViews();
        holder.valueLayout.addView(textView);
        CustomLabelTextView radiusView = new CustomLabelTextView(context);
        radiusView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radius), TextUtil.formatDouble(unitType.fromMeters(item.getRadius()))));
        holder.valueLayout.addView(radiusView);

        holder.itemLayout.setSelected(selectedPosition == position);

        // edit opens the selected row, insert adds one before it, delete removes it
        bindItemButtons(holder, position);

        return convertView;
    }
}
