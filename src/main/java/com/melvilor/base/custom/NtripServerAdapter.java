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
import com.melvilor.device.ntrip.NtripConfig;

import java.util.ArrayList;

/**
 * Grid adapter for NTRIP servers. Each row shows the server address and port and its mount point.
 */
public class NtripServerAdapter extends BaseGridAdapter
{
    private ArrayList<NtripConfig> items = null;

    public NtripServerAdapter(Context context, ItemActionListener listener, ArrayList<NtripConfig> items)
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
            holder.shareButton = convertView.findViewById(R.id.button_Share);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);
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

        NtripConfig item = (NtripConfig) getItem(position);
        holder.nameView.setText(TextUtil.format2("%s:%d", item.host, item.port));
        holder.labelText.setText(item.mountPoint);

        holder.itemLayout.setSelected(selectedPosition == position);

        // Only the selected row shows its buttons, which act on that row (apply hands the server to
        // the editor); other rows' are cleared.
        boolean selected = selectedPosition == position && !isSelectionMode();
        holder.buttonLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.editButton.setOnClickListener(selected ? v -> actionListener.onItemEdit() : null);
        holder.deleteButton.setOnClickListener(selected ? v -> actionListener.onItemDelete() : null);
        holder.shareButton.setOnClickListener(selected ? v -> actionListener.onItemShare() : null);
        holder.applyButton.setOnClickListener(selected ? v -> actionListener.onItemApply() : null);

        return convertView;
    }
}
