package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;

import com.melvilor.project.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grid adapter for the project list. Each row shows the project name and its label; sortBy orders
 * the list in place by modification time (newest first) or by name.
 */
public class ProjectListAdapter extends BaseGridAdapter
{
    private ArrayList<FileEntry> items = null;

    public ProjectListAdapter(Context context, ItemActionListener listener, ArrayList<FileEntry> items)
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
            // a project has no edit; its apply opens it
            holder.editButton.setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.textView_Apply)).setText(R.string.button_open);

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

        FileEntry item = (FileEntry) getItem(position);
        holder.nameView.setText(item.name);
        holder.labelText.setText(item.label);

        holder.itemLayout.setSelected(selectedPosition == position);

        // Only the selected row shows its buttons: open, delete and share act on that row.
        if (selectedPosition == position && !isSelectionMode())
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                        actionListener.onItemApply();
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
        }
        else
        {
            holder.buttonLayout.setVisibility(View.GONE);
            holder.applyButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            holder.shareButton.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * 0 sorts by modification time, newest first; any other index sorts by name.
     */
    public void sortBy(int sortIndex)
    {
        if (sortIndex == 0)
        {
            Collections.sort(items, new Comparator<FileEntry>()
            {
                @Override
                public int compare(FileEntry a, FileEntry b)
                {
                    return Long.compare(new File(b.filePath).lastModified(), new File(a.filePath).lastModified());
                }
            });
        }
        else
        {
            Collections.sort(items, new Comparator<FileEntry>()
            {
                @Override
                public int compare(FileEntry a, FileEntry b)
                {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
        }
        notifyDataSetChanged();
    }
}
