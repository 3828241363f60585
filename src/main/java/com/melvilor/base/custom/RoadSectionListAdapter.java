/*
 * Lists road section entries. Each entry holds only a mileage and a reversed flag; the cross
 * section is looked up in RoadManager on every bind. The row name is the formatted mileage, with a
 * back marker when reversed. When a cross section exists, the row adds its section count and left
 * and right offsets. The selected row also draws the section with any stored road transect from
 * ProjectDatabase. Selection mode and the long press work through BaseGridAdapter state, as in the
 * cross-section adapter.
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
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.DrawCrossSectionItemView;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadOverlay;
import com.melvilor.survey.road.RoadSectionItem;

import java.util.ArrayList;

public class RoadSectionListAdapter extends BaseGridAdapter {

    /**
     * Entries are kept by reference, so list edits show through getCount and getItem.
     */
    public RoadSectionListAdapter(Context context, ItemActionListener listener, ArrayList<RoadSectionItem> items) {
        super();
        this.actionListener = listener;
        this.context = context;
        this.items = items;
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
        final ViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_gridview_cross_section_item, null);

            itemViewHolder = new ViewHolder();

            itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            itemViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isSelectionMode() && selectionEnabled) {
                        setSelectionMode(true);

                        // The view passed on holds its position tag, so the long-pressed row is
                        // handled as the first click of selection mode.
                        itemClickListener.onClick(v);
                    }
                    return false;
                }
            });

            itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            itemViewHolder.labelView = (TextView) convertView.findViewById(R.id.textView_Label);
            itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            itemViewHolder.sectionView = (DrawCrossSectionItemView) convertView.findViewById(R.id.sectionItemView);

            convertView.setTag(itemViewHolder);

        } else {
            itemViewHolder = (ViewHolder) convertView.getTag();
        }

        itemViewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
            itemViewHolder.checkBox.setChecked(isItemChecked(position));
        }

        itemViewHolder.itemLayout.setTag(Integer.valueOf(position));

        itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

        RoadSectionItem item = (RoadSectionItem) getItem(position);
        if (null == item) {
            return convertView;
        }

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();
        // Reversed entries get a bracketed back marker after the mileage and suffix.
        if (item.reversed) {
            itemViewHolder.nameView.setText(TextUtil.format2("%s[%s]",
                    mileageType.formatMileage(item.mileage, true) + unitType.getSuffix(),
                    AppHelper.getStringById(R.string.string_mileage_back)));
        } else {
            itemViewHolder.nameView.setText(
                    mileageType.formatMileage(item.mileage, true) + unitType.getSuffix());

        }

        // If no cross section matches, binding stops after the name. Count, offsets and drawing
        // are cleared for that row.
        tagCrossSectionItem crossSectionItem = RoadManager.getInstance().getCrossSectionItemByMileage(item.mileage, item.reversed);
        if (null == crossSectionItem)
        {
            itemViewHolder.labelView.setText("");
            itemViewHolder.valueLayout.removeAllViews();
            // The highlight still follows selectedPosition, so a selected entry with no section
            // stays marked.
            itemViewHolder.itemLayout.setSelected(this.selectedPosition == position);
            itemViewHolder.sectionView.setVisibility(View.GONE);
            itemViewHolder.sectionView.setCrossSectionItem(null);
            return convertView;
        }

        // Count and offsets come from the looked-up cross section, not from the list item.
        itemViewHolder.labelView
                .setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), crossSectionItem.getSectionCount()));
        {
            itemViewHolder.valueLayout.removeAllViews();
            {
                CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);
                labelTextView.setLabelValue(TextUtil
                                .format2("%s:%s", AppHelper.getStringById(R.string.string_left),
                                        TextUtil.formatDoubleAuto(unitType.fromMeters(crossSectionItem.getLeftOffset()), true)
                                                + unitType.getSuffix()),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_right),
                                TextUtil.formatDoubleAuto(unitType.fromMeters(crossSectionItem.getRightOffset()), true)
                                        + unitType.getSuffix()));
                itemViewHolder.valueLayout.addView(labelTextView);
            }
        }

        // Only the selected row shows the drawing, which avoids a database load for every visible
        // row.
        if (this.selectedPosition == position) {
            itemViewHolder.itemLayout.setSelected(true);

            itemViewHolder.sectionView.setVisibility(View.VISIBLE);
            // Reuses the section found above instead of looking it up again.
            itemViewHolder.sectionView.setCrossSectionItem(crossSectionItem);
            {
                RoadOverlay roadOverlay = ProjectDatabase.getInstance()
                        .loadRoadTransect(item.mileage, item.reversed, false);
                // A transect with no points is treated as absent, leaving just the cross section
                // drawn.
                if (null != roadOverlay && roadOverlay.getPointCount() > 0) {
                    itemViewHolder.sectionView.setRoadTransectItem(roadOverlay);
                } else {
                    itemViewHolder.sectionView.setRoadTransectItem(null);
                }
            }
        } else {
            itemViewHolder.itemLayout.setSelected(false);

            // Hiding and clearing on unselected rows keeps a recycled drawing from showing the
            // previous row's section.
            itemViewHolder.sectionView.setVisibility(View.GONE);
            itemViewHolder.sectionView.setCrossSectionItem(null);
        }

        return convertView;
    }

    private ArrayList<RoadSectionItem> items = null;

    /**
     * Caches this layout's views, including the drawing view the common holder lacks.
     */
    public class ViewHolder {
        CheckBox checkBox;
        View itemLayout;

        TextView labelView;
        TextView nameView;

        LinearLayout valueLayout;

        DrawCrossSectionItemView sectionView;
    }
}
