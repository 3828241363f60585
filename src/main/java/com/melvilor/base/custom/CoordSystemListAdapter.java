/*
 * Lists coordinate-system choices. Each row shows a display name and, when rawName is set, the
 * resolved name as a grey path. Entries with index below 0x100 are presets and the rest are user
 * entries. Selection is turned off in the constructor and no long-press handler is attached. In
 * selection mode only user entries show a checkbox. The selected row reveals a button strip: apply
 * works for every entry, while edit, delete and share are shown and wired only for user entries.
 * Each button calls the matching ItemActionListener method.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.setting.coordsystem.CoordSystemChoice;

import java.util.ArrayList;

public class CoordSystemListAdapter extends BaseGridAdapter {
    private ArrayList<CoordSystemChoice> items = null;

    // Indexes below 0x100 mark built-in entries, which cannot be edited, deleted or shared
    @Override
    public boolean isPresetItem(int itemPosition) {
        // The position must be in range, because getItem returns null otherwise and the index read
        // would fail.
        CoordSystemChoice item = (CoordSystemChoice) getItem(itemPosition);
        // For example index 0xFF counts as a preset and 0x100 as the first user entry.
        return item.index < 0x100;
    }

    public CoordSystemListAdapter(Context context, ItemActionListener listener, ArrayList<CoordSystemChoice> items) {
        // Selection stays off, so this adapter never enters selection mode on its own.
        selectionEnabled = false;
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
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_gridview_common_item, null);

            itemViewHolder = new ItemViewHolder();
            itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);

            itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            itemViewHolder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);

            itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            itemViewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            itemViewHolder.editButton = convertView.findViewById(R.id.button_Edit);
            itemViewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);
            itemViewHolder.shareButton = convertView.findViewById(R.id.button_Share);
            itemViewHolder.applyButton = convertView.findViewById(R.id.button_Apply);

            // Done once at inflation since every row uses the same label and shows the share
            // container.
            TextView textView = (TextView) convertView.findViewById(R.id.textView_Edit);
            textView.setText(AppHelper.getStringById(R.string.button_details));
            convertView.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        // Fetched before the checkbox is set, unlike the other adapters, because checkbox
        // visibility depends on the entry's index.
        CoordSystemChoice coordSystem = (CoordSystemChoice) getItem(position);
        if (coordSystem == null) {
            return null;
        }

        // Presets never show a checkbox even in selection mode, so only user entries can be
        // ticked.
        itemViewHolder.checkBox.setVisibility((this.isSelectionMode() && coordSystem.index >= 0x100) ? View.VISIBLE : View.GONE);
        if (this.isSelectionMode()) {
            itemViewHolder.checkBox.setChecked(isItemChecked(position));
        }

        itemViewHolder.itemLayout.setTag(Integer.valueOf(position));

        itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

        itemViewHolder.valueLayout.removeAllViews();
        itemViewHolder.nameView.setText(coordSystem.getDisplayName());
        {
            CustomLabelTextView labelTextView = new CustomLabelTextView(this.context);
            // An empty rawName leaves a blank label; otherwise the resolved name is shown as a
            // grey display path.
            if (!coordSystem.rawName.isEmpty()) {
                labelTextView.setColoredText(StorageUtils.toDisplayPath(coordSystem.getResolvedName()), Color.GRAY);
            } else {
                labelTextView.setLabel("");
            }
            itemViewHolder.valueLayout.addView(labelTextView);
        }

        // Only the selected row shows buttons. Their callbacks carry no position, so the selected
        // position is the entry they act on.
        if (this.selectedPosition == position) {
            itemViewHolder.buttonLayout.setVisibility(View.VISIBLE);

            // User entries get all three buttons, and their visibility is set to VISIBLE
            // explicitly because a recycled view may have hidden them for a preset.
            if (coordSystem.index >= 0x100) {
                itemViewHolder.deleteButton.setVisibility(View.VISIBLE);
                itemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != actionListener) {
                            actionListener.onItemDelete();
                        }
                    }
                });

                itemViewHolder.editButton.setVisibility(View.VISIBLE);
                itemViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != actionListener) {
                            actionListener.onItemEdit();
                        }
                    }
                });

                itemViewHolder.shareButton.setVisibility(View.VISIBLE);
                itemViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != actionListener) {
                            actionListener.onItemShare();
                        }
                    }
                });
            }
            else
            {
                // Hidden rather than left as they were, since the view may have been bound to a
                // user entry before.
                itemViewHolder.editButton.setVisibility(View.GONE);
                itemViewHolder.deleteButton.setVisibility(View.GONE);
                itemViewHolder.shareButton.setVisibility(View.GONE);
            }

            // Apply is wired for presets and user entries alike.
            itemViewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onItemApply();
                    }
                }
            });
        } else {
            // Listeners are cleared on unselected rows so a recycled view's hidden buttons keep no
            // callbacks from an earlier binding.
            itemViewHolder.buttonLayout.setVisibility(View.GONE);
            itemViewHolder.editButton.setOnClickListener(null);
            itemViewHolder.deleteButton.setOnClickListener(null);
            itemViewHolder.shareButton.setOnClickListener(null);
            itemViewHolder.applyButton.setOnClickListener(null);
        }

        return convertView;
    }
}
