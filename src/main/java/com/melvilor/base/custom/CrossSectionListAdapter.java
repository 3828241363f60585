/*
 * Lists cross sections by mileage. Each row name is the formatted mileage with the unit suffix,
 * plus a back marker for after-mileage sections, followed by the section count and the left and
 * right offsets. Only the selected row shows a drawing. For that drawing it looks up the cross
 * section again through RoadManager by mileage and direction, and loads any stored road transect
 * from ProjectDatabase. Unselected rows hide and clear the drawing. Selection mode, the checkbox
 * and the long press behave as in the other grid adapters and depend on BaseGridAdapter state.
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

import java.util.ArrayList;

public class CrossSectionListAdapter extends BaseGridAdapter {

    /**
     * The list is held by reference, so edits to it show through getCount and getItem.
     */
    public CrossSectionListAdapter(Context context, ItemActionListener listener, ArrayList<tagCrossSectionItem> items) {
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
            // This layout adds a drawing view to the common item, and the nested ViewHolder caches
            // it along with the other views.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_gridview_cross_section_item, null);

            itemViewHolder = new ViewHolder();

            itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            itemViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isSelectionMode() && selectionEnabled) {
                        setSelectionMode(true);

                        // Forwarding the press lets the row that began selection mode count as the
                        // first click.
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

        tagCrossSectionItem item = (tagCrossSectionItem) getItem(position);
        if (null == item) {
            // Unlike the point adapter, a missing item still returns the recycled view with its
            // tag and listener rebound.
            return convertView;
        }

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();

        // An after-mileage section gets a bracketed marker, e.g. "<mileage>[<back text>]", so it
        // differs from a section at the same mileage.
        if (item.isAfterMileage()) {
            itemViewHolder.nameView.setText(TextUtil.format2("%s[%s]",
                    mileageType.formatMileage(item.getMileage(), true) + unitType.getSuffix(),
                    AppHelper.getStringById(R.string.string_mileage_back)));
        } else {
            itemViewHolder.nameView.setText(
                    mileageType.formatMileage(item.getMileage(), true) + unitType.getSuffix());
        }

        // The count is an integer, hence %d.
        itemViewHolder.labelView
                .setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), item.getSectionCount()));

        itemViewHolder.valueLayout.removeAllViews();
        {
            CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);
            // Offsets are converted from meters, formatted with formatDoubleAuto, and followed by
            // the unit suffix on both sides.
            labelTextView.setLabelValue(TextUtil
                            .format2("%s:%s", AppHelper.getStringById(R.string.string_left),
                                    TextUtil.formatDoubleAuto(unitType.fromMeters(item.getLeftOffset()), true)
                                            + unitType.getSuffix()),
                    TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_right),
                            TextUtil.formatDoubleAuto(unitType.fromMeters(item.getRightOffset()), true)
                                    + unitType.getSuffix()));
            itemViewHolder.valueLayout.addView(labelTextView);
        }

        // The drawing and the database load happen only for the selected row, so this work runs on
        // each bind of that one row.
        if (this.selectedPosition == position) {
            itemViewHolder.itemLayout.setSelected(true);

            itemViewHolder.sectionView.setVisibility(View.VISIBLE);
            itemViewHolder.sectionView.setCrossSectionItem(RoadManager.getInstance()
                    .getCrossSectionItemByMileage(item.getMileage(), item.isAfterMileage()));
            {
                // The false argument is passed through to loadRoadTransect unchanged.
                RoadOverlay roadOverlay = ProjectDatabase.getInstance()
                        .loadRoadTransect(item.getMileage(), item.isAfterMileage(), false);
                // A transect with no points is treated like none, so the drawing then shows only
                // the cross section.
                if (null != roadOverlay && roadOverlay.getPointCount() > 0) {
                    itemViewHolder.sectionView.setRoadTransectItem(roadOverlay);
                } else {
                    itemViewHolder.sectionView.setRoadTransectItem(null);
                }
            }

        } else {
            itemViewHolder.itemLayout.setSelected(false);

            // Clearing the item as well as hiding the view keeps a recycled row from carrying the
            // previous section into a later selection.
            itemViewHolder.sectionView.setVisibility(View.GONE);
            itemViewHolder.sectionView.setCrossSectionItem(null);
        }

        return convertView;
    }

    private ArrayList<tagCrossSectionItem> items = null;

    /**
     * Caches this row layout's views, including the section drawing, which the shared
     * ItemViewHolder is not used for here.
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
