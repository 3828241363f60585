/*
 * Lists sight groups as grid rows, each group being a target point with its polar observations. A
 * row shows the point's name, a status or residual line, the point's coordinates, and the observed
 * bearing, horizontal distance and height difference. getView reuses rows through the
 * ItemViewHolder in the view tag and rebuilds the value area each time. The status line follows
 * the group's averaged observation: red text when getAverageObservation is null or hasDrift is
 * false, green when both residuals are near zero, and otherwise a ΔH/ΔV line coloured by the
 * group's selected flag and a 0.03 limit. The selected row shows delete, edit and an observe
 * button, whose taps go to the action listener.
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
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import survey.geometry.PolarObservation;
import survey.geometry.SightGroup;

import java.util.ArrayList;

public class PointResultAdapter extends BaseGridAdapter
{
    /**
     * The sight groups behind the rows, in display order, indexed directly by position.
     */
    private ArrayList<SightGroup> items = null;

    public PointResultAdapter(Context c, ItemActionListener buttonListener, ArrayList<SightGroup> poitnInfoList)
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
        // Out-of-range positions give null; getView then returns without drawing that row.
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
            // Inflation happens only when no recycled row is available; the holder is then stored
            // as the view tag so later binds skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
            
            holder = new ItemViewHolder();
            
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
            holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            // A long press starts selection mode and passes the pressed view to the click listener
            // so that row is handled first. It then returns false, leaving the press unconsumed.
            holder.itemLayout.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // 長按進入多選模式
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
            holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            holder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            holder.deleteButton = convertView.findViewById(R.id.button_Delete);
            holder.editButton = convertView.findViewById(R.id.button_Edit);
            holder.shareButton = convertView.findViewById(R.id.button_Share);
            holder.applyButton = convertView.findViewById(R.id.button_Apply);
            // The apply button's caption is replaced with the observe text once per inflated view.
            // The share button is never set up by this adapter.
            TextView textViewApply = (TextView) convertView.findViewById(R.id.textView_Apply);
            textViewApply.setText(R.string.button_observe);

            // 設置標記
            convertView.setTag(holder);
        }
        else
        {
            // 直接獲取標記
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        // Checkbox visibility and state are set on every bind because a recycled view may still
        // carry another row's state.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode())
        {
            holder.checkBox.setChecked(isItemChecked(position));
        }
        
        // The position tag is refreshed on each bind, since the layout moves between positions and
        // the shared click listener receives it as its view.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
        
        // 獲取當前item
        final SightGroup item = (SightGroup) getItem(position);
        if (null == item)
        {
            return null;
        }
        
        // Clearing first is needed because one coordinate label and one or more observation labels
        // are added below on every bind.
        holder.valueLayout.removeAllViews();
        
        // 獲取當前單位
        final UnitType unit = ProjectManager.getInstance().getLengthUnit();
        
        {
            holder.nameView.setText(item.position.name);

            // The averaged observation drives the status line and the single-observation row. When
            // a group has several observations, the numbered rows below read item.observations
            // directly instead.
            final PolarObservation polarObservation = item.getAverageObservation();
            if (null != polarObservation && polarObservation.hasDrift())
            {
                // Residuals whose absolute values sum to 1e-10 or less are treated as nothing to
                // report, and the row shows the green measured text instead of numbers.
                if (Math.abs(item.distance) + Math.abs(item.height) > 1e-10)
                {
                    // Disabled groups are grey even when their residual is over the limit.
                    // Otherwise either residual above 0.03 turns the label red: ΔH 0.031 with ΔV
                    // 0.000 is red, and ΔH 0.020 with ΔV 0.025 is black. The residuals are
                    // compared in meters and printed in the project distance unit, as the
                    // coordinates are.
                    if (!item.selected)
                    {
                        holder.labelText.setTextColor(Color.GRAY);
                    }
                    else if (Math.abs(item.distance) > 0.03 || Math.abs(item.height) > 0.03)
                    {
                        holder.labelText.setTextColor(Color.RED);
                    }
                    else
                    {
                        holder.labelText.setTextColor(Color.BLACK);
                    }

                    holder.labelText.setText(TextUtil.format2("ΔH:%s/ΔV:%s", TextUtil.formatDouble(unit.fromMeters(item.distance)), TextUtil.formatDouble(unit.fromMeters(item.height))));
                }
                else
                {
                    holder.labelText.setTextColor(Color.GREEN);
                    holder.labelText.setText(AppHelper.getStringById(R.string.string_measured));
                }
            }
            else
            {
                // When there is no averaged observation, or it has no drift, the row shows the
                // no-measure text in red whatever the residual fields hold.
                holder.labelText.setTextColor(Color.RED);
                holder.labelText.setText(AppHelper.getStringById(R.string.string_no_measure));
            }

            CustomLabelTextView customLabelText = new CustomLabelTextView(context);
            
            // position.x is shown under the N label and y under the E label; the setting only
            // swaps their order, and height z always comes last.
            if (SystemConfig.getInstance().isDisplayNorthFirst())
            {
                customLabelText.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(item.position.x))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(item.position.y))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(item.position.z))));
            }
            else
            {
                customLabelText.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(item.position.y))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(item.position.x))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(item.position.z))));
            }
            holder.valueLayout.addView(customLabelText);
            
            // With several observations, each gets its own row numbered from 1, as HA1, HD1, VD1
            // and then HA2 and so on. An observation that is null or has no drift shows "?" in all
            // three places without hiding the others. One observation or none falls through to a
            // single unnumbered row built from the averaged observation.
            if (item.observations.size() > 1)
            {
                for (int i = 0; i < item.observations.size(); ++ i)
                {
                    PolarObservation tempItem = item.observations.get(i);
                    customLabelText = new CustomLabelTextView(context);
                    if (null != tempItem && tempItem.hasDrift())
                    {
                        // The bearing is formatted as a signed angle with the project angle format
                        // in its default mode. Distance and height difference use the same length
                        // unit as the coordinates.
                        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                        customLabelText.setThreeLabels(TextUtil.format2("HA%d:%s", i + 1, angleFormat.formatSigned((tempItem.getBearing()), AngleFormat.MODE_DEFAULT, 1, true)),
                                TextUtil.format2("HD%d:%s", i + 1, TextUtil.formatDouble(unit.fromMeters(tempItem.getHorizontalDistance()))), 
                                TextUtil.format2("VD%d:%s", i + 1, TextUtil.formatDouble(unit.fromMeters(tempItem.getHeightDifference()))));
                    }
                    else
                    {
                        customLabelText.setThreeLabels(TextUtil.format2("HA%d:%s", i + 1, "?"),
                                TextUtil.format2("HD%d:%s", i + 1, "?"), 
                                TextUtil.format2("VD%d:%s", i + 1, "?"));
                    }

                    holder.valueLayout.addView(customLabelText);
                }
            }
            else
            {
                // The earlier label view already holds the coordinates and has been added to the
                // layout, so a fresh one is needed for the observation values.
                customLabelText = new CustomLabelTextView(context);

                if (null != polarObservation && polarObservation.hasDrift())
                {
                    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                    customLabelText.setThreeLabels(TextUtil.format2("HA:%s", angleFormat.formatSigned((polarObservation.getBearing()), AngleFormat.MODE_DEFAULT, 1, true)),
                            TextUtil.format2("HD:%s", TextUtil.formatDouble(unit.fromMeters(polarObservation.getHorizontalDistance()))), 
                            TextUtil.format2("VD:%s", TextUtil.formatDouble(unit.fromMeters(polarObservation.getHeightDifference()))));
                }
                else
                {
                    customLabelText.setThreeLabels(TextUtil.format2("HA:%s", "?"),
                            TextUtil.format2("HD:%s", "?"), 
                            TextUtil.format2("VD:%s", "?"));
                }

                holder.valueLayout.addView(customLabelText);
            }
        }
        
        // Only the row matching selectedPosition shows the button bar and gets live listeners; the
        // other rows clear theirs in the else branch.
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
                // The observe button shows on any selected row, and its tap is passed on as
                // onItemApply.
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
        }
        else
        {
            // Dropping the listeners on unselected rows keeps a recycled view from acting for a
            // row that is no longer selected. The share button is left alone because this adapter
            // never gives it a listener.
            holder.buttonLayout.setVisibility(View.GONE);

            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            holder.applyButton.setOnClickListener(null);
        }
        
        return convertView;
    }
    
}
