/*
 * Lists survey points by record id, loading each record from the project database when its cell is
 * bound. Each cell shows the name and code, and for records with an SwPointRecord attachment it
 * adds the point type, the geology and, for the higher types, a code line. When reversed is set,
 * display rows run backwards over the id list. getItemId maps a row to a list index, and getItem,
 * getSelectedPosition, getSelectedPositions and setSelectedPosition translate between the two
 * orders, so they speak in list indices while selectedPosition and the checked states are indexed
 * by display row. Cells are recycled through a view holder kept in the row tag.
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
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.electric.sw.SwPointType;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

public class ElectricPointAdapter3 extends BaseGridAdapter {
	public class ElectricPointViewHolder {
		CheckBox     checkBox;
		View 		itemLayout;
		TextView 	nameText;
		TextView 	remarkText;
		LinearLayout valueLayout;
		View buttonLayout;
		View editButton;
		View deleteButton;
	}

	/**
	 * Record ids, not records; each id is looked up in ProjectDatabase on every bind.
	 */
	private ArrayList<Long> points = null;
	/**
	 * False by default; when true, display row 0 shows the last id in the list.
	 */
	protected  boolean      reversed = false;
	public ElectricPointAdapter3(Context context, ItemActionListener actionListener, ArrayList<Long> points) {
		this.actionListener = actionListener;
		this.context = context;
		this.points = points;
	}

	@Override
	public ArrayList<Integer>	getSelectedPositions() {
		// Walks the display rows from the last one down and maps each checked row to a list index,
		// so the results come out in ascending list order; for example, 5 points with rows 0 and 2
		// checked give [2, 4].
		if (reversed) {
			ArrayList<Integer>		positions = new ArrayList<Integer>();
			// Bounded by both sizes, so neither the data list nor the checked-state list is
			// indexed past its end.
			for (int i = Math.min(getCount(), this.checkedStates.size()) - 1; i >= 0; --i) {
				if (this.checkedStates.get(i).booleanValue()) {
					positions.add((int) getItemId(i));
				}
			}

			return positions;
		}
		else {
			return super.getSelectedPositions();
		}
	}

	@Override
	public int getSelectedPosition() {
		// Maps the stored display row back to a list index; any negative selection comes back as
		// -1 through getItemId.
		return (int)getItemId(selectedPosition);
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < points.size()) {
			// position is a display row; it is range-checked before mapping, and its mirror index
			// is in range as well.
			return points.get((int) getItemId(position));
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		if (position < 0)			return -1;

		if (reversed) {
			// Mirror index: with a count of 5, row 0 maps to 4 and row 4 maps to 0.
			return getCount() - position - 1;
		}
		else {
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ElectricPointViewHolder		viewHolder =  null;

		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.layout_gridview_electric_point_item, null);

			// 创建一个ViewHolder
			viewHolder = new ElectricPointViewHolder();

			viewHolder.checkBox = rowView.findViewById(R.id.checkButton_Value);
			viewHolder.itemLayout = rowView.findViewById(R.id.grid_item_layout);
			// A long press only turns on selection mode; it neither checks longPressEnabled nor
			// passes the press on to the item click handler.
			rowView.findViewById(R.id.grid_item_layout).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode()) {
						setSelectionMode(true);
					}

					// Returning false leaves the long press unconsumed, so the view's ordinary
					// click can still fire when the press ends.
					return false;
				}
			});
			viewHolder.nameText = rowView.findViewById(R.id.textView_Name);
			TextView pointCodeText = rowView.findViewById(R.id.textView_Label);
			viewHolder.remarkText = rowView.findViewById(R.id.textView_Remark);
			viewHolder.valueLayout = rowView.findViewById(R.id.linearLayout_Value);
			viewHolder.buttonLayout = rowView.findViewById(R.id.linearLayout_ItemButton);
			viewHolder.editButton = rowView.findViewById(R.id.button_Edit);
			viewHolder.deleteButton = rowView.findViewById(R.id.button_Delete);

			// 将ViewHolder存储在View中（即将控件的引用存储在View中）
			rowView.setTag(viewHolder);
		} else {
			// 取出存储的ViewHolder
			viewHolder = (ElectricPointViewHolder) rowView.getTag();
		}

		viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode()) {
			viewHolder.checkBox.setChecked(isItemChecked(position));
		}

		viewHolder.itemLayout.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemClickListener);

		// getItem has already mapped the display row, so this is the id of the record shown in
		// this cell.
		long point = (long)getItem(position);
		PointRecord3		pointRecord = ProjectDatabase.getInstance().loadPoint(point, true, true);
		if (null == pointRecord) {
			// When the record is missing, the row is shown empty without action buttons.
			viewHolder.valueLayout.removeAllViews();
			viewHolder.nameText.setText("");
			viewHolder.remarkText.setText("");
			viewHolder.buttonLayout.setVisibility(View.GONE);
			viewHolder.editButton.setOnClickListener(null);
			viewHolder.deleteButton.setOnClickListener(null);
			return rowView;
		}

		// Cleared on each bind because new label views are added below; otherwise a recycled cell
		// would keep lines from an earlier point.
		viewHolder.valueLayout.removeAllViews();

		viewHolder.nameText.setText(pointRecord.name);
		viewHolder.remarkText.setText(pointRecord.code);

		SwPointRecord record = null;
		// Only an SwPointRecord attachment adds value lines; any other attachment, or none, leaves
		// just the name and code.
		if (pointRecord.attachment != null && pointRecord.attachment instanceof SwPointRecord) {
			record = (SwPointRecord) pointRecord.attachment;
		}

		if (record != null) {
			CustomLabelTextView 	labelTextView = new CustomLabelTextView(context);

			labelTextView.setLabelValue(
					String.format("%s:%s", AppHelper.getStringById(R.string.string_entity_type), record.pointType.getName()),
					String.format("%s:%s", AppHelper.getStringById(R.string.string_sw_geology), record.geologyType.getName())
			);

			viewHolder.valueLayout.addView(labelTextView);

			// Point types whose value is greater than that of POINT_TYPE_7 get a second line with
			// the record's code.
			if (record.pointType.getValue() > SwPointType.POINT_TYPE_7.getValue()) {
				labelTextView = new CustomLabelTextView(context);

				labelTextView.setLabel(String.format("%s:%s", AppHelper.getStringById(R.string.string_code), record.getCode()));

				viewHolder.valueLayout.addView(labelTextView);
			}
		}

		//选中项显示操作按钮
		if (selectedPosition == position) {
			// selectedPosition holds a display row, since setSelectedPosition converts it, so it
			// compares directly with position.
			viewHolder.buttonLayout.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);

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
		} else {
			// Cells that are not selected hide the bar and drop their handlers, so a recycled cell
			// cannot act for a row it no longer shows.
			viewHolder.buttonLayout.setVisibility(View.GONE);
			viewHolder.editButton.setOnClickListener(null);
			viewHolder.deleteButton.setOnClickListener(null);
		}

		return rowView;
	}

	@Override
	public void setSelectedPosition(int nPosition) {
		// A negative value is stored as it is, which clears the selection. Any other value is a
		// list index, turned into a display row when reversed; for example, with a count of 5,
		// index 1 becomes row 3.
		if (nPosition < 0) {
			selectedPosition = nPosition;
		}
		else {
			if (reversed) {
				selectedPosition = getCount() - nPosition - 1;
			}
			else {
				selectedPosition = nPosition;
			}
		}

		// Redraws so that the button bar moves to the newly selected row.
		notifyDataSetChanged();
	}
}
