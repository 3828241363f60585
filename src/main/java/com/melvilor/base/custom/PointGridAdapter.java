package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

/**
 * Grid adapter for the points of the project database, one row per point id. A row shows name
 * and code and the plane coordinates in the project length unit; with the extra columns on, GNSS
 * points show latitude, longitude and ellipsoidal height instead, followed by point type and time.
 * The selected row shows its details, delete, share and navigation buttons.
 */
public class PointGridAdapter extends BaseGridAdapter
{
    private ArrayList<Long> pointIds = null;

    private boolean showExtraColumns = false;

    public PointGridAdapter(Context context, ItemActionListener listener, ArrayList<Long> pointIds)
    {
        this.actionListener = listener;
        this.context = context;
        this.pointIds = pointIds;
    }

    public void setShowExtraColumns(boolean show)
    {
        showExtraColumns = show;
        notifyDataSetChanged();
    }

    /** Whether GNSS points are shown (and shared) as latitude, longitude and height. */
    public boolean isBlhDisplay()
    {
        return showExtraColumns;
    }

    @Override
    public int getCount()
    {
        return pointIds.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position < 0 || position >= pointIds.size())
            return null;

        return pointIds.get(position);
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
            ((TextView) convertView.findViewById(R.id.textView_Edit)).setText(R.string.button_details);
            ((TextView) convertView.findViewById(R.id.textView_Apply)).setText(R.string.label_function_navigation);
            convertView.findViewById(R.id.linearLayout_Apply).setVisibility(View.VISIBLE);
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

        PointRecord3 point = ProjectDatabase.getInstance().getPoint(pointIds.get(position));
        if (point != null)
        {
            UnitType unit = ProjectManager.getInstance().getLengthUnit();
            holder.nameView.setText(point.code == null || point.code.isEmpty() ? point.name : TextUtil.format2("%s (%s)", point.name, point.code));
            String text;
            if (isBlhDisplay() && point.getPointType().getValue() < PointType.POINT_TYPE_TPS_SURVEY.getValue())
            {
                AngleFormat latLonFormat = ProjectManager.getInstance().getLatLonFormat();
                tagBLHCoord blh = point.getCoord();
                text = TextUtil.format2("B:%s L:%s H:%s", latLonFormat.formatDirected(blh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH),
                        latLonFormat.formatDirected(blh.getLongitude(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatDouble(unit.fromMeters(blh.getHeight())));
            }
            else
            {
                tagNEhCoord neh = point.getNehCoord();
                String north = TextUtil.formatDouble(unit.fromMeters(neh.getNorth()));
                String east = TextUtil.formatDouble(unit.fromMeters(neh.getEast()));
                String height = TextUtil.formatDouble(unit.fromMeters(neh.getHeight()));
                text = SystemConfig.getInstance().isDisplayNorthFirst()
                        ? TextUtil.format2("N:%s E:%s H:%s", north, east, height)
                        : TextUtil.format2("E:%s N:%s H:%s", east, north, height);
            }
            if (showExtraColumns)
            {
                text = TextUtil.format2("%s\n%s %s", text, point.getPointType().getLabel(), point.getDateTime().toString());
            }
            holder.labelText.setText(text);
        }

        holder.itemLayout.setSelected(selectedPosition == position);

        if (selectedPosition == position && !isSelectionMode())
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
