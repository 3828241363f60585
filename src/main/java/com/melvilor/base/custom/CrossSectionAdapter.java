/*
 * Shows road cross-section rows in a grid, each cell giving the mileage, the number of sections,
 * and the left and right offsets converted into the project's length unit. It reuses the common
 * item layout, relabelling its share button as insert and hiding the apply group once at
 * inflation. Selection mode shows a checkbox bound to the inherited checked state. Only the cell
 * at selectedPosition shows the delete, edit and share buttons wired to the action listener. Cells
 * are recycled through a view holder kept in the row tag.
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
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class CrossSectionAdapter extends BaseGridAdapter {
	/**
	 * The caller's list, read live by getCount and getItem.
	 */
	private ArrayList<tagCrossSectionItem> crossSections = null;

	public CrossSectionAdapter(Context context, ItemActionListener actionListener,
			ArrayList<tagCrossSectionItem> crossSections) {
		this.actionListener = actionListener;
		this.context = context;
		this.crossSections = crossSections;
	}

	@Override
	public int getCount() {
		return crossSections.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < crossSections.size()) {
			return crossSections.get(position);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder = null;

		View rowView = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.layout_gridview_common_item, null);

			// 创建一个ViewHolder
			viewHolder = new ItemViewHolder();

			viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkButton_Value);
			viewHolder.itemLayout = rowView.findViewById(R.id.grid_item_layout);
			// Attached only at inflation. A long press enters selection mode only when
			// longPressEnabled is set, and then passes the press straight to the item click
			// handler so it is handled at once.
			rowView.findViewById(R.id.grid_item_layout).setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode()) {
						if (longPressEnabled) {
							setSelectionMode(true);
							itemClickListener.onClick(v);
						}
					}

					return false;
				}
			});
			viewHolder.nameView = (TextView) rowView.findViewById(R.id.textView_Name);
			viewHolder.labelText = (TextView) rowView.findViewById(R.id.textView_Label);
			viewHolder.valueLayout = (LinearLayout) rowView.findViewById(R.id.linearLayout_Value);
			viewHolder.buttonLayout = rowView.findViewById(R.id.linearLayout_ItemButton);
			viewHolder.deleteButton = rowView.findViewById(R.id.button_Delete);
			viewHolder.editButton = rowView.findViewById(R.id.button_Edit);
			viewHolder.shareButton = rowView.findViewById(R.id.button_Share);
			viewHolder.applyButton = rowView.findViewById(R.id.button_Apply);

			((TextView) rowView.findViewById(R.id.textView_Share)).setText(R.string.button_insert);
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

		// The checkbox is shown only in selection mode and is given its checked state only then.
		viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode()) {
			viewHolder.checkBox.setChecked(isItemChecked(position));
		}

		viewHolder.itemLayout.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemClickListener);

		// 读取横断面表格数据
		tagCrossSectionItem sectionItem = (tagCrossSectionItem) getItem(position);
		// For a position out of range, the cell is returned with only its checkbox and click tag
		// refreshed.
		if (null == sectionItem) {
			return rowView;
		}

		// The length unit and mileage style are read on every bind, so a settings change shows up
		// on the next refresh.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		MileageType mileageType = SystemConfig.getInstance().getMileageType();

		// A mileage after a break gets the unit suffix and the back-mileage label in brackets; any
		// other mileage is shown formatted, without a suffix.
		if (sectionItem.isAfterMileage()) {
			//描述标签
			viewHolder.nameView.setText(TextUtil.format2("%s[%s]", mileageType.formatMileage(sectionItem.getMileage(), true) + unitType.getSuffix(), AppHelper.getStringById(R.string.string_mileage_back)));
		} else {
			//描述标签
			viewHolder.nameView.setText(mileageType.formatMileage(sectionItem.getMileage(), true));
		}

		//描述标签
		viewHolder.labelText.setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), sectionItem.getSectionCount()));

		//左右偏距
		viewHolder.valueLayout.removeAllViews();

		// The value area was cleared just above and gets one new label view per bind; without the
		// clear, a recycled cell would pile up offset lines.
		CustomLabelTextView labelTextView = new CustomLabelTextView(context);

		// Each side reads as its label, a colon, the offset converted from meters by the length
		// unit, and the unit suffix.
		labelTextView.setLabelValue(
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_left),
						TextUtil.formatDouble(unitType.fromMeters(sectionItem.getLeftOffset()))) + unitType.getSuffix(),
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_right),
						TextUtil.formatDouble(unitType.fromMeters(sectionItem.getRightOffset()))) + unitType.getSuffix()
		);

		viewHolder.valueLayout.addView(labelTextView);

		//选中项显示操作按钮
		if (selectedPosition == position) {
			// Only the selected cell gets live handlers; the share button, relabelled insert at
			// inflation, reports through onItemShare.
			viewHolder.buttonLayout.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onItemDelete();
					}
				}
			});

			viewHolder.editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onItemEdit();
					}
				}
			});

			viewHolder.shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onItemShare();
					}
				}
			});
		} else {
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
