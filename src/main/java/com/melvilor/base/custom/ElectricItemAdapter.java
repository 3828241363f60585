/*
 * Turns a list of ElectricFileInfo records into grid rows built from the shared common item
 * layout, reusing each inflated row through an ItemViewHolder kept in the view's tag. getView
 * binds the selection checkbox, the click tag, the record's name and path, a count label and the
 * start mileage and length, converted to the project's length unit. Only the row at the inherited
 * selectedPosition shows its action buttons, which forward to the shared actionListener. Delete is
 * hidden for the file in use by electric line stakeout while the survey is in electric mode.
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
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.electric.ElectricFileInfo;

import java.util.ArrayList;

public class ElectricItemAdapter extends BaseGridAdapter {
	
	private boolean showStakeoutAction = false;

	private ArrayList<ElectricFileInfo> items = null;

	public ElectricItemAdapter(Context context, ItemActionListener actionListener, ArrayList<ElectricFileInfo> arrayList) {
		this.shareEnabled = false;

		this.actionListener = actionListener;
		this.context = context;
		items = arrayList;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing, and getView checks for that null
		// before binding.
		if (position < 0 || position >= items.size())
			return null;

		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ItemViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

			holder = new ItemViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
			holder.itemLayout = view.findViewById(R.id.grid_item_layout);

			holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
			holder.labelText = (TextView) view.findViewById(R.id.textView_Label);
			holder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value); 
			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.deleteButton = view.findViewById(R.id.button_Delete);
			holder.shareButton = view.findViewById(R.id.button_Share);
			holder.applyButton = view.findViewById(R.id.button_Apply);

			((TextView) view.findViewById(R.id.textView_Delete)).setText(AppHelper.getStringById(R.string.button_remove));

			View shareLayout = view.findViewById(R.id.linearLayout_Share);
			shareLayout.setVisibility(View.VISIBLE);
			
			// The apply label is rewritten only when the row is first inflated, so a recycled row
			// keeps the label it was created with.
			if (showStakeoutAction) {
				((TextView)view.findViewById(R.id.textView_Apply)).setText(AppHelper.getStringById(R.string.button_stakeout));
			}

			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}

		// Visibility and checked state are set on every bind because a recycled row may still show
		// the state of another position.
		holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}

		// 事件响应
		holder.itemLayout.setTag(position);
		// The position was just stored in the item layout's tag so that the one shared
		// itemClickListener can tell which row was tapped.
		holder.itemLayout.setOnClickListener(itemClickListener);

		ElectricFileInfo record = (ElectricFileInfo)getItem(position);
		if (null == record) {
			return null;
		}

		// A recycled row still holds the value views of its previous record, so without this clear
		// the path and parameter rows would pile up on each rebind.
		holder.valueLayout.removeAllViews();
		holder.nameView.setText(record.name);

		if (!record.filePath.isEmpty()) {
			CustomLabelTextView valueTextView = new CustomLabelTextView(context);

			valueTextView.setColoredText(
					StorageUtils.toDisplayPath(record.getFullPath()),
					Color.GRAY);
			holder.valueLayout.addView(valueTextView);

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			// The count label is filled from record.mode.
			holder.labelText.setText(String.format("%s:%d", AppHelper.getStringById(R.string.label_count), record.mode));

			CustomLabelTextView paramTextView = new CustomLabelTextView(context);

			// startValue is passed through fromMeters and the unit suffix is appended, so the same
			// record reads differently when the project's length unit changes.
			String labelStartMileage= String.format("%s:%s", AppHelper.getStringById(R.string.string_start_mileage),
					TextUtil.formatDoubleAuto(unitType.fromMeters(record.startValue), true) + unitType.getSuffix());

			// The length label is taken from endValue, converted the same way as the start
			// mileage.
			String labelLength = String.format("%s:%s", AppHelper.getStringById(R.string.label_length),
					TextUtil.formatDoubleAuto(unitType.fromMeters(record.endValue), true) + unitType.getSuffix());

			paramTextView.setLabelValue(labelStartMileage, labelLength);
			holder.valueLayout.addView(paramTextView);
		}

		if (selectedPosition == position) {
			holder.buttonLayout.setVisibility(View.VISIBLE);

			// Delete is hidden only when both conditions hold: the work mode is electric survey
			// and this record's full path matches the stakeout config's file path, compared
			// without regard to case.
			if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_ELECTRIC_SURVEY
					&& record.getFullPath().equalsIgnoreCase(ElectricLineStakeoutConfig.getInstance().getFilePath())) {
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != actionListener) {
							actionListener.onItemDelete();
						}
					}
				});
			}

			// Listeners are created anew on each bind; the callbacks take no arguments, so nothing
			// here passes the listener a position or record beyond the adapter's own selection.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != actionListener) {
						actionListener.onItemEdit();
					}
				}
			});

			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != actionListener) {
						actionListener.onItemShare();
					}
				}
			});

			holder.applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != actionListener) {
						actionListener.onItemApply();
					}
				}
			});			
		} else {
			// Clearing the listeners stops a recycled row that was once the selected one from
			// still firing actions while its buttons are hidden.
			holder.buttonLayout.setVisibility(View.GONE);

			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.shareButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}

		return view;
	}
	
	/**
	 * A record is selectable only while its index is below 256, so index 255 is selectable and 256
	 * is not.
	 */
	@Override
	public boolean isSelectable(int position) {
		ElectricFileInfo record = (ElectricFileInfo)getItem(position);
		return record.index < 256;
	}
}
