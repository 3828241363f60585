/*
 * Lists laser measurements as rows, with no selection mode. Each row shows the laser distance in
 * the project unit and a 1-based row number. Three label views pair north, east and height with
 * Roll, Pitch and Yaw. The grid coordinates come from converting each point's lat, lon and alt
 * through CoordSystemManager2.blhToNeh on every bind. The angles are changed from radians to
 * degrees. Edit and apply are hidden at inflation, so the selected row offers only delete, which
 * calls the current actionListener.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.taixuan.lasercalculate.LaserPointData;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import java.util.ArrayList;

public class LaserPointListAdapter extends BaseGridAdapter {

    /**
     * No super() call is written, but Java still runs the base constructor first; the list is kept
     * by reference.
     */
    public LaserPointListAdapter(Context context, ItemActionListener listener, ArrayList<LaserPointData> registeredPoints) {
        this.actionListener = listener;
        this.context = context;
        this.items = registeredPoints;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= this.items.size())
            return null;

        return this.items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_gridview_common_item, null);

            itemViewHolder = new ItemViewHolder();
            itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            itemViewHolder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);

            itemViewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);

            itemViewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);

            // Hidden once at inflation because no laser row uses edit or apply.
            convertView.findViewById(R.id.linearLayout_Edit).setVisibility(View.GONE);
            convertView.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);

            convertView.setTag(itemViewHolder);

        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        // The int is autoboxed to Integer, the same tag type the other adapters set explicitly.
        itemViewHolder.itemLayout.setTag(position);

        itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

        LaserPointData laserPoint = (LaserPointData) getItem(position);
        if (null == laserPoint) {
            // A recycled view comes back with its old text when the item is missing.
            return convertView;
        }

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        itemViewHolder.valueLayout.removeAllViews();
        {
            itemViewHolder.nameView.setText(TextUtil
                    .format2("%s:%s", AppHelper.getStringById(R.string.string_laser_distance),
                            TextUtil.formatDouble(unitType.fromMeters(laserPoint.getLaserDis()))
                                    + unitType.getSuffix()));

            // Numbering starts at 1: position 0 shows "1".
            itemViewHolder.labelText.setText(String.valueOf(position + 1));
        }

        // Conversion runs on every bind, so a change of coordinate system shows on the next
        // redraw.
        tagNEhCoord coord = CoordSystemManager2.getInstance().blhToNeh(laserPoint.getLat(), laserPoint.getLon(), laserPoint.getAlt());

        {
            CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);
            // Angles are held in radians and shown in degrees, e.g. π/2 gives 90; the value from
            // getRow fills the Roll label.
            labelTextView.setLabelValue(
                    TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_north),
                            TextUtil.formatDouble(unitType.fromMeters(coord.getNorth()))),
                    TextUtil.format2("Roll:%s",
                            TextUtil.formatDouble(laserPoint.getRow() * 180.0 / Math.PI)));
            itemViewHolder.valueLayout.addView(labelTextView);
        }

        {
            CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);
            labelTextView.setLabelValue(
                    TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_east),
                            TextUtil.formatDouble(unitType.fromMeters(coord.getEast()))),
                    TextUtil.format2("Pitch:%s",
                            TextUtil.formatDouble(laserPoint.getPitch() * 180.0 / Math.PI)));
            itemViewHolder.valueLayout.addView(labelTextView);
        }

        {
            CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);
            labelTextView.setLabelValue(
                    TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_elevation),
                            TextUtil.formatDouble(unitType.fromMeters(coord.getHeight()))),
                    TextUtil.format2("Yaw:%s",
                            TextUtil.formatDouble(laserPoint.getYaw() * 180.0 / Math.PI)));
            itemViewHolder.valueLayout.addView(labelTextView);
        }

        // Only the selected row shows the delete strip, so the delete callback concerns the
        // selected position.
        if (this.selectedPosition == position) {
            itemViewHolder.buttonLayout.setVisibility(View.VISIBLE);

            itemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onItemDelete();
                    }
                }
            });

        } else {
            itemViewHolder.buttonLayout.setVisibility(View.GONE);
            // The listener is dropped so a hidden button on a recycled view keeps no callback.
            itemViewHolder.deleteButton.setOnClickListener(null);
        }


        return convertView;
    }


    private ArrayList<LaserPointData> items = null;

    /**
     * The delete listener reads actionListener when pressed, so replacing it here also affects
     * buttons already bound.
     */
    @Override
    public void setListener(ItemActionListener listener) {
        this.actionListener = listener;
    }
}
