package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.project.format.FormatConfig;

import java.util.ArrayList;

/**
 * Grid adapter for the formats of one category. A row shows the format title and its fields, or
 * its file extension on the import/export screens. Formats with an id below 0x100 are built in;
 * an id below 0 is the row that shows the formats hidden so far. The selected user format shows
 * edit, delete, share and apply buttons.
 */
public class FormatListAdapter extends BaseGridAdapter
{
    private ArrayList<FormatConfig> items = null;

    // rows show the file extension instead of the field list
    private boolean exportFormat = false;

    // false: formats that are switched off are listed too, shown dimmed
    private boolean showEnabledOnly = true;

    public FormatListAdapter(Context context, ItemActionListener listener, ArrayList<FormatConfig> items)
    {
        this.actionListener = listener;
        this.context = context;
        this.items = items;
    }

    public void setExportFormat(boolean exportFormat)
    {
        this.exportFormat = exportFormat;
        notifyDataSetChanged();
    }

    public void setShowEnabledOnly(boolean enabledOnly)
    {
        showEnabledOnly = enabledOnly;
        notifyDataSetChanged();
    }

    // the row that shows the hidden formats can't be checked
    @Override
    public boolean isSelectable(int position)
    {
        FormatConfig item = (FormatConfig) getItem(position);
        return item != null && item.formatId >= 0;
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
            holder.shareButton = convertView.findViewById(R.id.button_Share);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);
            convertView.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemViewHolder) convertView.getTag();
        }

        FormatConfig item = (FormatConfig) getItem(position);

        holder.checkBox.setVisibility(isSelectionMode() && item.formatId >= 0 ? View.VISIBLE : View.GONE);
        if (isSelectionMode())
        {
            holder.checkBox.setChecked(isItemChecked(position));
        }

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);

        if (item.formatId < 0)
        {
            holder.nameView.setText(context.getString(R.string.button_more));
            holder.labelText.setText("");
        }
        else
        {
            holder.nameView.setText(item.title);
            holder.labelText.setText(exportFormat ? item.fileType.getExtension(true) : item.getPlainText());
        }
        holder.itemLayout.setAlpha(!showEnabledOnly && !item.hasHeader ? 0.5f : 1.0f);

        holder.itemLayout.setSelected(selectedPosition == position);

        if (selectedPosition == position && !isSelectionMode() && item.formatId >= 0x100)
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                        actionListener.onItemEdit();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                        actionListener.onItemDelete();
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                        actionListener.onItemShare();
                }
            });
            holder.applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                        actionListener.onItemApply();
                }
            });
        }
        else
        {
            holder.buttonLayout.setVisibility(View.GONE);
            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            holder.shareButton.setOnClickListener(null);
            holder.applyButton.setOnClickListener(null);
        }

        return convertView;
    }
}
