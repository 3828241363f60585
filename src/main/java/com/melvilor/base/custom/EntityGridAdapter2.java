package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;

import app.dict.io.CodeTable;
import app.draw.feature.DrawFeature;

import java.util.ArrayList;

/**
 * Grid adapter for drawn features. Each row shows the feature's first and second labels.
 */
public class EntityGridAdapter2 extends BaseGridAdapter
{
    private ArrayList<DrawFeature> items = null;

    // the layer's code table: names the attributes the two labels come from
    private CodeTable library = null;

    public EntityGridAdapter2(Context context, ItemActionListener listener, ArrayList<DrawFeature> items)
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

    public void setLibrary(CodeTable library)
    {
        this.library = library;
        notifyDataSetChanged();
    }

    /** "attribute: value" when the library names the attribute, else the value alone. */
    private String getLabelText(int attrIndex, String value)
    {
        if (library == null || attrIndex < 0 || attrIndex >= library.getFieldCount())
            return value;

        return library.getAttr(attrIndex).getName() + ": " + value;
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

        DrawFeature item = (DrawFeature) getItem(position);
        holder.nameView.setText(getLabelText(library == null ? -1 : library.getLabel1Index(), item.getFirstLabel()));
        holder.labelText.setText(getLabelText(library == null ? -1 : library.getLabel2Index(), item.getSecondLabel()));

        holder.itemLayout.setSelected(selectedPosition == position);

        // apply starts editing the feature, delete removes it
        bindItemButtons(holder, position);

        return convertView;
    }
}
