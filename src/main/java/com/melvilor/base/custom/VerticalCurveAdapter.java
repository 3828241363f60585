/*
 * Shows vertical curve rows in a grid. Each cell gives the mileage, elevation, radius and curve
 * length, the incoming and outgoing slopes as percentages, and the tangent length, with lengths
 * converted to the project's length unit. It reuses the common item layout, relabelling the share
 * button as insert and hiding the apply group. Selection mode shows checkboxes. Only the cell at
 * selectedPosition shows its button bar, where edit and share always report to the action listener
 * and delete appears only when the inherited deleteEnabled flag is set. Cells are recycled through
 * a holder kept in the row tag.
 */
package com.melvilor.base.custom;

import android.content.Context;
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
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class VerticalCurveAdapter extends BaseGridAdapter {

    /**
     * The caller's list, read live by getCount and getItem.
     */
    private ArrayList<tagVtcSectionItem> 	sectionItems  = null;

	public VerticalCurveAdapter(Context context, ItemActionListener actionListener, ArrayList<tagVtcSectionItem> sectionItems) {
		// Set before anything else; the long-press handler attached in getView does not read this
		// flag.
		longPressEnabled = false;

		this.actionListener = actionListener;
		this.context = context;
		this.sectionItems 	= sectionItems;
	}

	@Override
	public int getCount() {
		return sectionItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to size-1 give null instead of throwing.
		if (position < 0 || position >= sectionItems.size()) {
			return null;
		}

		return sectionItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder		viewHolder =  null;

		View rowView = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.layout_gridview_common_item, null);

			// 创建一个ViewHolder
			viewHolder = new ItemViewHolder();

			viewHolder.checkBox 		= (CheckBox) rowView.findViewById(R.id.checkButton_Value);
			viewHolder.itemLayout = rowView.findViewById(R.id.grid_item_layout);
			// A long press only switches on selection mode; returning false leaves it unconsumed,
			// so the ordinary click can still fire when the press ends.
			rowView.findViewById(R.id.grid_item_layout).setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode()) {
						setSelectionMode(true);
					}

					return false;
				}
			});
			viewHolder.nameView 		= (TextView) rowView.findViewById(R.id.textView_Name);
			viewHolder.labelText 		= (TextView) rowView.findViewById(R.id.textView_Label);
			viewHolder.valueLayout 		= (LinearLayout) rowView.findViewById(R.id.linearLayout_Value);
			viewHolder.buttonLayout 	= rowView.findViewById(R.id.linearLayout_ItemButton);
			viewHolder.editButton		= rowView.findViewById(R.id.button_Edit);
			viewHolder.deleteButton 	= rowView.findViewById(R.id.button_Delete);
			viewHolder.shareButton		= rowView.findViewById(R.id.button_Share);
			viewHolder.applyButton 		= rowView.findViewById(R.id.button_Apply);

			((TextView)rowView.findViewById(R.id.textView_Share)).setText(R.string.button_insert);
			rowView.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);

			// 将ViewHolder存储在View中（即将控件的引用存储在View中）
			rowView.setTag(viewHolder);
		} else {
			// 已经创建过了，直接从ViewHolder中读取（即读取上次存储的控件引用）
			rowView = convertView;

			// 取出存储的ViewHolder
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode()) {
			viewHolder.checkBox.setChecked(isItemChecked(position));
		}

		viewHolder.itemLayout.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemClickListener);

		//读取纵断面表格数据
		tagVtcSectionItem sectionItem = (tagVtcSectionItem)getItem(position);
		if (null == sectionItem) {
			return null;
		}

		// Cleared on each bind because two new label views are added below; without this, a
		// recycled cell would keep the earlier ones.
		viewHolder.valueLayout.removeAllViews();

		UnitType		unitType = ProjectManager.getInstance().getLengthUnit();
		// The mileage is shown as a plain converted number, not through MileageType, with the
		// back-mileage label in parentheses for mileages after a break.
		if (sectionItem.isAfterMileage()) {
			//描述标签
			viewHolder.nameView.setText(TextUtil.format2("%s:%s(%s)", AppHelper.getStringById(R.string.string_mileage),
					TextUtil.formatDouble(unitType.fromMeters(sectionItem.getMileage())), AppHelper.getStringById(R.string.string_mileage_back)));
		}
		else {
			//描述标签
			viewHolder.nameView.setText(
					TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_mileage),
							TextUtil.formatDouble(unitType.fromMeters(sectionItem.getMileage()))));
		}

		// The elevation goes through the same length-unit conversion as the mileage.
		viewHolder.labelText.setText(
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_elevation),
						TextUtil.formatDouble(unitType.fromMeters(sectionItem.getHeight())) ));

		CustomLabelTextView	curveLabelView = new CustomLabelTextView(context);
		//曲线半径 | 曲线长度
		curveLabelView.setLabelValue(
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radius),
						TextUtil.formatDouble(unitType.fromMeters(sectionItem.getRadius())) ),
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_curve_length),
						TextUtil.formatDouble(unitType.fromMeters(sectionItem.getCurveLength())) )
		);

		viewHolder.valueLayout.addView(curveLabelView);

		// Slopes are held as ratios and shown as percentages by multiplying by 100; for example,
		// 0.025 in and -0.01 out read about 2.5%/-1%, with the digits set by formatDoubleAuto.
		CustomLabelTextView	slopeLabelView = new CustomLabelTextView(context);
		//坡度 | 切线长度
		slopeLabelView.setLabelValue(
				TextUtil.format2("%s:%s/%s", AppHelper.getStringById(R.string.string_slope_distance),
						TextUtil.formatDoubleAuto(sectionItem.getSlopeIn() * 100.0, true) + "%",
						TextUtil.formatDoubleAuto(sectionItem.getSlopeOut() * 100.0, true) + "%"),
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_road_vertical_curve_tangent_lenght),
						TextUtil.formatDouble(unitType.fromMeters(sectionItem.getTangentLength())) )
		);

		viewHolder.valueLayout.addView(slopeLabelView);

		//选中项显示操作按钮
		if (selectedPosition == position) {
			viewHolder.buttonLayout.setVisibility(View.VISIBLE);
			// When deleteEnabled is off, the button is only hidden, which is enough to keep it
			// from being tapped.
			if (this.deleteEnabled) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onItemDelete();
                        }
                    }
                });
            }
            else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

			viewHolder.editButton.setVisibility(View.VISIBLE);
			viewHolder.editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onItemEdit();
					}
				}
			});

			// The share button, relabelled insert at inflation, reports through onItemShare.
			viewHolder.shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onItemShare();
					}
				}
			});
		}
		else {
			// Handlers are dropped for cells that are not selected, so a recycled cell cannot fire
			// a stale action.
			viewHolder.buttonLayout.setVisibility(View.GONE);
			viewHolder.editButton.setOnClickListener(null);
			viewHolder.deleteButton.setOnClickListener(null);
			viewHolder.shareButton.setOnClickListener(null);
			viewHolder.applyButton.setOnClickListener(null);
		}

		return rowView;
	}
}
