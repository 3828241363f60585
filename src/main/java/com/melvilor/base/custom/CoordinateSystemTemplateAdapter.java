package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;

import com.melvilor.setting.coordsystem.CoordinateSystemTemplate;

import java.util.ArrayList;

/**
 * Grid adapter for the coordinate system templates: projection name and area per row.
 */
public class CoordinateSystemTemplateAdapter extends BaseGridAdapter
{
    private ArrayList<CoordinateSystemTemplate> items = null;

    public CoordinateSystemTemplateAdapter(Context context, ItemActionListener listener, ArrayList<CoordinateSystemTemplate> items)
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

            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);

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

        CoordinateSystemTemplate item = (CoordinateSystemTemplate) getItem(position);
        holder.nameView.setText(item.projectionName);
        holder.labelText.setText(item.area);

        holder.itemLayout.setSelected(selectedPosition == position);

        // The selected row shows its buttons, as in the other coordinate-system lists: edit opens
        // the template's details, apply takes it. Templates can't be deleted.
        if (selectedPosition == position)
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener()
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
            holder.applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != actionListener)
                    {
                        actionListener.onItemApply();
                    }
                }
            });
        }
        else
        {
            holder.buttonLayout.setVisibility(View.GONE);
            holder.editButton.setOnClickListener(null);
            holder.applyButton.setOnClickListener(null);
        }

        return convertView;
    }
}
