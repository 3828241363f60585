package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadLayer;

import java.util.ArrayList;

/**
 * Grid adapter over the CAD layers of CadDataManager. Each cell shows the layer name, a colour
 * swatch, and display and lock toggles; in MxCad mode the toggles stay hidden.
 */
public class CadLayerAdapter2 extends BaseGridAdapter
{
    public class LayerViewHolder
    {
        CheckBox checkBox;
        View itemLayout;
        ImageView displayButton;
        ImageView lockButton;
        TextView nameText;
        TextView labelText;
        View styleView;
        View buttonLayout;
        View deleteButton;
        View editButton;
    }

    private ArrayList<CadLayer> layers = null;

    private boolean mxCadMode = false;

    public CadLayerAdapter2(Context context, ItemActionListener actionListener, ArrayList<CadLayer> list)
    {
        this.actionListener = actionListener;
        this.context = context;
        layers = list;
    }

    public void setMxCadMode(boolean mxCadMode)
    {
        this.mxCadMode = mxCadMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return layers.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position < 0 || position >= layers.size())
            return null;

        return layers.get(position);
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

        CadLayer item = (CadLayer) getItem(position);

        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isItemChecked(position));
        int toggleVisibility = (isSelectionMode() || mxCadMode) ? View.GONE : View.VISIBLE;
        holder.displayButton.setVisibility(toggleVisibility);
        holder.lockButton.setVisibility(toggleVisibility);

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);

        holder.displayButton.setImageResource(item.isVisible3() ? R.drawable.icon_view_display : R.drawable.icon_view_hide);
        holder.displayButton.setTag(position);
        holder.displayButton.setOnClickListener(displayClickListener);

        holder.lockButton.setImageResource(item.isEditable() ? R.drawable.icon_view_unlock : R.drawable.icon_view_lock);
        holder.lockButton.setTag(position);
        holder.lockButton.setOnClickListener(lockClickListener);

        holder.nameText.setText(item.getTypeName());
        holder.labelText.setVisibility(View.GONE);

        // A layer coloured like the background is shown in the contrast colour.
        int color = item.getTypeCode();
        if (color == SystemConfig.getInstance().getBackgroundColor())
        {
            color = SystemConfig.getInstance().getBackgroundContrastColor();
        }
        holder.styleView.setBackgroundColor(color);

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

    // 图层显示按钮事件
    protected View.OnClickListener displayClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (actionListener != null)
                actionListener.onDisplayClick((Integer) v.getTag());
        }
    };

    // 图层锁定事件
    protected View.OnClickListener lockClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (actionListener != null)
                actionListener.onLockClick((Integer) v.getTag());
        }
    };
}
