/*
 * Shows a list of PointEntity coordinates as grid rows, each with the point's name and one label
 * view holding north, east and height. Values are stored in meters and converted to the project's
 * length unit on every bind. A long press switches the adapter into selection mode when selection
 * is enabled, and then hands the pressed view to the shared click listener. That listener, the
 * checked state, selectionMode and selectedPosition all come from BaseGridAdapter. The click
 * listener tells rows apart by the position kept in each item layout's tag.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

import app.cad.entity.PointEntity;

public class CoordPointListAdapter extends BaseGridAdapter {


    /**
     * The list is held by reference, not copied, so later edits to it change what getCount and
     * getItem return.
     */
    public CoordPointListAdapter(Context context, ItemActionListener listener, ArrayList<PointEntity> coordPoints) {
        super();
        this.actionListener = listener;
        this.context = context;
        this.items = coordPoints;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than an exception, and getView checks for that
        // null.
        if (position < 0 || position >= this.items.size())
            return null;

        return this.items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder itemViewHolder;
        // Inflation and findViewById run only for a fresh view; the holder is kept in the view's
        // tag so recycled rows skip the lookups. The long-press listener is attached once here
        // because it reads adapter state when pressed and needs no position.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_gridview_common_item, null);

            itemViewHolder = new ItemViewHolder();

            itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            itemViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isSelectionMode() && selectionEnabled) {
                        setSelectionMode(true);

                        // The pressed view's tag already holds its position, so the row that
                        // started selection mode is handled as a click straight away.
                        itemClickListener.onClick(v);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);

            convertView.setTag(itemViewHolder);

        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind because a recycled view may still show the checkbox from
        // the previous mode.
        itemViewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
            itemViewHolder.checkBox.setChecked(isItemChecked(position));
        }

        // Set again on each bind since a recycled layout may still carry another row's position.
        itemViewHolder.itemLayout.setTag(Integer.valueOf(position));

        itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

        PointEntity coordinate = (PointEntity) getItem(position);
        if (null == coordinate) {
            return null;
        }

        // Without clearing, a recycled row would stack a new label under the old one.
        itemViewHolder.valueLayout.removeAllViews();
        // Read per bind, so a change of unit shows on the next redraw without rebuilding the
        // adapter.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        {
            itemViewHolder.nameView.setText(coordinate.name);

            CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);

            // x is always labelled north and y east, as the lists' points hold them. The setting
            // only changes which one is shown first.
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                labelTextView.setThreeLabels(TextUtil
                                .format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north),
                                        TextUtil.formatDouble(unitType.fromMeters(coordinate.x))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east),
                                TextUtil.formatDouble(unitType.fromMeters(coordinate.y))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height),
                                TextUtil.formatDouble(unitType.fromMeters(coordinate.z))));
            } else {
                // East-first order: y, then x, then z, all through the same unit conversion.
                labelTextView.setThreeLabels(TextUtil
                                .format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east),
                                        TextUtil.formatDouble(unitType.fromMeters(coordinate.y))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north),
                                TextUtil.formatDouble(unitType.fromMeters(coordinate.x))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height),
                                TextUtil.formatDouble(unitType.fromMeters(coordinate.z))));
            }
            itemViewHolder.valueLayout.addView(labelTextView);
        }

        // Set to false as well as true so a recycled view does not keep another row's highlight.
        itemViewHolder.itemLayout.setSelected(this.selectedPosition == position ? true : false);

        return convertView;
    }

    private ArrayList<PointEntity> items = null;
}
