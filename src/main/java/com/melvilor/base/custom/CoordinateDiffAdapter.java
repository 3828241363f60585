/*
 * Binds a list of coordinate differences to rows of a common grid item layout. Each row shows a
 * point's name, its ΔN/ΔE/ΔH line, and its north, east and height values in the project length
 * unit. getView reuses recycled rows through an ItemViewHolder kept in the view tag, and rebuilds
 * the value area on every bind. A long press turns on multi-select. The selected row shows delete,
 * edit and two reordering buttons, whose taps go to the action listener.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.melvilor.tools.CoordinateDiff;

import java.util.ArrayList;

public class CoordinateDiffAdapter extends BaseGridAdapter
{
    /**
     * The coordinate differences behind the rows, in display order; getItem and getView index it
     * directly by position. The list passed in is kept as is, not copied, so getCount and getItem
     * always read its current contents.
     */
    private ArrayList<CoordinateDiff> items = null;

    public CoordinateDiffAdapter(Context c, ItemActionListener buttonListener, ArrayList<CoordinateDiff> poitnInfoList)
    {
        actionListener = buttonListener;
        context = c;
        items = poitnInfoList;
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions give null instead of throwing; getView then has no item to draw
        // for that row.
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
            // Inflation happens only when the grid has no recycled row to hand over. The holder
            // built below is then attached as the view tag, so later binds skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
            
            holder = new ItemViewHolder();
            
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            // The long-press listener is set once per inflated view and reads selection state only
            // when it fires, so it stays correct after the view is recycled for another position.
            holder.itemLayout.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // 長按進入多選模式
                    if (!isSelectionMode() && longPressEnabled)
                    {
                        // Entering selection mode and then passing the same view to the click
                        // listener makes the pressed row the first one handled. Returning true
                        // consumes the press, so the ordinary click is not delivered again on
                        // release.
                        setSelectionMode(true);
                        
                        itemClickListener.onClick(v);
                        return true;
                    }
                    return false;
                }
            });
            
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            holder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.shareButton = convertView.findViewById(R.id.button_Share);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);

            //  移動選項
            {
                // The share and apply buttons are reused as move up and move down. Their container
                // is made visible and their captions replaced once per inflated view, since every
                // row of this adapter gives them that meaning.
                convertView.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
                
                TextView textViewShare = (TextView) convertView.findViewById(R.id.textView_Share);
                textViewShare.setText(R.string.button_move_up);
                
                TextView textViewApply = (TextView) convertView.findViewById(R.id.textView_Apply);
                textViewApply.setText(R.string.button_move_down);
            }

            // 設置標記
            convertView.setTag(holder);
        }
        else
        {
            // 直接獲取標記
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        // Checkbox visibility and state are set on every bind because a recycled view may still
        // show the state of the row it last displayed.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode())
        {
            holder.checkBox.setChecked(isItemChecked(position));
        }
        
        // The position tag is refreshed on each bind because the same layout moves between
        // positions; the shared click listener receives this layout as its view.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
        
        // 獲取當前item
        final CoordinateDiff item = (CoordinateDiff) getItem(position);
        if (null == item)
        {
            return null;
        }
        
        // Clearing first keeps a recycled row from piling up the labels of earlier rows, since one
        // new label view is added below per bind.
        holder.valueLayout.removeAllViews();
        
        // 獲取當前單位
        final UnitType unit = ProjectManager.getInstance().getLengthUnit();
        {
            holder.nameView.setText(item.name);

            // A sum of absolute deltas at or below 1e-10 counts as no difference, so an all-zero
            // entry gets an empty label rather than a line of zeros.
            if (Math.abs(item.deltaN) + Math.abs(item.deltaE) + Math.abs(item.deltaH) > 1e-10)
            {
                // Red marks a horizontal offset over 0.02 or a height offset over 0.02, tested on
                // the raw values before unit conversion. The horizontal test uses the combined
                // distance: ΔN 0.015 with ΔE 0.015 gives sqrt(0.00045) ≈ 0.0212 and is red,
                // although each part alone is under 0.02. ΔH 0.019 on its own stays black.
                if (Math.sqrt(item.deltaN * item.deltaN + item.deltaE * item.deltaE) > 0.02 || Math.abs(item.deltaH) > 0.02)
                {
                    holder.labelText.setTextColor(Color.RED);
                }
                else
                {
                    holder.labelText.setTextColor(Color.BLACK);
                }

                // Differences are converted from meters to the project distance unit, as the
                // coordinates are.
                holder.labelText.setText(TextUtil.format2("ΔN:%s/ΔE:%s/ΔH:%s", TextUtil.formatDouble(unit.fromMeters(item.deltaN)), TextUtil.formatDouble(unit.fromMeters(item.deltaE)), TextUtil.formatDouble(unit.fromMeters(item.deltaH))));
            }
            else
            {
                // The text colour is left as it was because the empty text shows nothing.
                holder.labelText.setText("");
            }

            CustomLabelTextView customLabelText = new CustomLabelTextView(context);
            
            // The setting only swaps the order of the north and east labels; height always comes
            // last, and every value is converted to the project unit.
            if (SystemConfig.getInstance().isDisplayNorthFirst())
            {
                customLabelText.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(unit.fromMeters(item.north))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(unit.fromMeters(item.east))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(unit.fromMeters(item.height))));
            }
            else
            {
                customLabelText.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_east), TextUtil.formatDouble(unit.fromMeters(item.east))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_north), TextUtil.formatDouble(unit.fromMeters(item.north))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_display_bar_height), TextUtil.formatDouble(unit.fromMeters(item.height))));
            }
            holder.valueLayout.addView(customLabelText);
        }
        
        // Only the row matching selectedPosition shows the button bar and gets live listeners;
        // every other row drops its listeners in the else branch.
        if (selectedPosition == position)
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            
            holder.deleteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != actionListener)
                    {
                        actionListener.onItemDelete();
                    }
                }
            });
            
            holder.editButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != actionListener)
                    {
                        actionListener.onItemEdit();
                    }
                }
            });

            {
                // The first row has nothing above it, so its move-up button is hidden. With a
                // single item, both move buttons are hidden.
                if (position != 0)
                {
                    holder.shareButton.setVisibility(View.VISIBLE);

                    holder.shareButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (null != actionListener)
                            {
                                actionListener.onItemShare();
                            }
                        }
                    });
                }
                else
                {
                    holder.shareButton.setVisibility(View.GONE);
                }
            }
            
            {
                // getCount() - 1 is the last index. For a list of 3, the move-down button shows on
                // rows 0 and 1 only.
                if (position != getCount() -1)
                {
                    holder.applyButton.setVisibility(View.VISIBLE);
                    
                    holder.applyButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (null != actionListener)
                            {
                                actionListener.onItemApply();
                            }
                        }
                    });
                }
                else
                {
                    holder.applyButton.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Removing the listeners on unselected rows means a recycled view cannot fire an
            // action for a row that is no longer selected. The move buttons' visibility is left
            // untouched because their whole bar is hidden.
            holder.buttonLayout.setVisibility(View.GONE);

            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            holder.shareButton.setOnClickListener(null);
            holder.applyButton.setOnClickListener(null);
        }
        
        return convertView;
    }
}
