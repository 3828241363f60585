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
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * Grid adapter for the nodes of one slope. A slope node shows its height and ratio and is named
 * fill or excavation by the slope side; the other nodes show their width.
 */
public class SlopeItemAdapter extends BaseGridAdapter
{
    private ArrayList<tagSlopeItem> items = null;
    private boolean slopeFill = false;

    public SlopeItemAdapter(Context context, ItemActionListener listener, ArrayList<tagSlopeItem> items)
    {
        this.actionListener = listener;
        this.context = context;
        this.items = items;
    }

    public void setSlopeFill(boolean slopeFill)
    {
        this.slopeFill = slopeFill;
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

        tagSlopeItem item = (tagSlopeItem) getItem(position);
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        if (item.getMode() == SectionNodeType.TYPE_SLOPE)
        {
            holder.nameView.setText(AppHelper.getStringById(slopeFill ? R.string.string_road_slope_fill : R.string.string_road_slope_excavation));
            holder.labelText.setText(TextUtil.format2("%s:%s%s  %s:%s", AppHelper.getStringById(R.string.string_slope_elevation),
                    TextUtil.formatDoubleAuto(unitType.fromMeters(item.getSlopeHeight()), true), unitType.getSuffix(),
                    AppHelper.getStringById(R.string.string_slope_ratio), TextUtil.formatDoubleAuto(item.getSlopeRatio(), true)));
        }
        else
        {
            holder.nameView.setText(AppHelper.getStringById(R.string.string_road_slope_element_platform));
            holder.labelText.setText(TextUtil.formatDoubleAuto(unitType.fromMeters(item.getWidth()), true) + unitType.getSuffix());
        }

        holder.itemLayout.setSelected(selectedPosition == position);

        // edit opens the selected row, insert adds one before it, delete removes it
        bindItemButtons(holder, position);

        return convertView;
    }
}
