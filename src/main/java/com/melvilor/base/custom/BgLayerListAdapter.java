package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.MapLayer;

/**
 * Grid adapter over the background layers of LayerManager; positions are layer indices. Each cell
 * shows the layer name, its border colour, and display (visible) and lock (selected) toggles.
 */
public class BgLayerListAdapter extends BaseGridAdapter
{
    private static class LayerViewHolder
    {
        CheckBox checkBox;
        View itemLayout;
        ImageView displayButton;
        ImageView lockButton;
        TextView nameText;
        TextView labelText;
        View styleView;
        View buttonLayout;
        View editButton;
        View deleteButton;
    }

    public BgLayerListAdapter(Context context, ItemActionListener actionListener)
    {
        this.actionListener = actionListener;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return LayerManager.getInstance().getLayerCount();
    }

    @Override
    public Object getItem(int position)
    {
        if (position < 0 || position >= getCount())
            return null;

        return LayerManager.getInstance().getLayer(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayerViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_cad_layer_item, null);
            holder = new LayerViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    if (!isSelectionMode() && longPressEnabled)
                    {
                        setSelectionMode(true);
                        itemClickListener.onClick(view);
                    }
                    return false;
                }
            });
            holder.displayButton = (ImageView) convertView.findViewById(R.id.imageButton_Display);
            holder.lockButton = (ImageView) convertView.findViewById(R.id.imageButton_Lock);
            holder.nameText = (TextView) convertView.findViewById(R.id.textView_Layer_Name);
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            holder.styleView = convertView.findViewById(R.id.imageButton_Style);
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            convertView.setTag(holder);
        }
        else
        {
            holder = (LayerViewHolder) convertView.getTag();
        }

        MapLayer item = (MapLayer) getItem(position);

        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isItemChecked(position));
        holder.displayButton.setVisibility(isSelectionMode() ? View.GONE : View.VISIBLE);
        holder.lockButton.setVisibility(isSelectionMode() ? View.GONE : View.VISIBLE);

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);

        holder.displayButton.setImageResource(item.visible ? R.drawable.icon_view_display : R.drawable.icon_view_hide);
        holder.displayButton.setTag(position);
        holder.displayButton.setOnClickListener(displayClickListener);

        holder.lockButton.setImageResource(item.selected ? R.drawable.icon_view_unlock : R.drawable.icon_view_lock);
        holder.lockButton.setTag(position);
        holder.lockButton.setOnClickListener(lockClickListener);

        holder.nameText.setText(item.displayName);
        holder.labelText.setText(item.sourcePath);
        holder.styleView.setBackgroundColor(item.borderColor);

        if (selectedPosition == position)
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
        }
        else
        {
            holder.buttonLayout.setVisibility(View.GONE);
            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }

        return convertView;
    }

    protected View.OnClickListener displayClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (actionListener != null)
                actionListener.onDisplayClick((Integer) v.getTag());
        }
    };

    protected View.OnClickListener lockClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (actionListener != null)
                actionListener.onLockClick((Integer) v.getTag());
        }
    };
}
