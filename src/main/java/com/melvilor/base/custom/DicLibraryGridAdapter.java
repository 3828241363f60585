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

import app.gis.layer.dict.DicLibraryItem;

import java.util.ArrayList;

/**
 * Grid adapter for GIS dictionary libraries. Each row shows the library name and its entity count.
 */
public class DicLibraryGridAdapter extends BaseGridAdapter
{
    private ArrayList<DicLibraryItem> items = null;

    public DicLibraryGridAdapter(Context context, ItemActionListener listener, ArrayList<DicLibraryItem> items)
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

            findItemButtons(holder, convertView);
            convertView.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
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

        DicLibraryItem item = (DicLibraryItem) getItem(position);
        holder.nameView.setText(item.name);
        holder.labelText.setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), item.entityCount));

        holder.itemLayout.setSelected(selectedPosition == position);

        // edit, delete and share act on the selected dictionary, apply opens it
        bindItemButtons(holder, position);

        return convertView;
    }
}
