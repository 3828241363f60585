/*
 * Turns a list of SlopeSectionList records into grid rows built from the shared common item
 * layout. Each row shows the section name, its slope count and one value line per slope node,
 * giving slope height, slope ratio and, when a platform node follows directly, the platform width.
 * Heights and widths are converted from meters to the project's length unit. A long press can
 * switch the inherited selection mode on. The row at selectedPosition shows action buttons that
 * forward to actionListener.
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
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.section.SlopeSectionList;

import java.util.ArrayList;

public class SectionItemAdapter extends BaseGridAdapter {

	private ArrayList<SlopeSectionList> sections = null;

	public SectionItemAdapter(Context context, ItemActionListener actionListener, ArrayList<SlopeSectionList> arrayList) {
		this.actionListener = actionListener;
		this.context = context;
		sections = arrayList;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= sections.size())
			return null;

		return sections.get(position);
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

			// Attached once at inflation; it enters selection mode only when the adapter is not
			// already in it and sharing is enabled, then passes the same view to itemClickListener
			// so the pressed row is handled as a click. Returning false leaves the long press
			// unconsumed.
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode()) {
						if (shareEnabled) {
							setSelectionMode(true);
							itemClickListener.onClick(v);
						}
					}

					return false;
				}
			});

			holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
			holder.labelText = (TextView) view.findViewById(R.id.textView_Label);
			holder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value); 
			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			holder.deleteButton = view.findViewById(R.id.button_Delete);
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.shareButton = view.findViewById(R.id.button_Share);
			holder.applyButton = view.findViewById(R.id.button_Apply);

			View shareLayout = view.findViewById(R.id.linearLayout_Share);
			shareLayout.setVisibility(View.VISIBLE);

			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
				
		holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}

		// 事件响应
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnClickListener(itemClickListener);
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		SlopeSectionList record = (SlopeSectionList)getItem(position);
		if (null == record) {
			// A missing record leaves the row with whatever text it held, and the view is still
			// returned.
			return view;
		}

		holder.nameView.setText(record.name);
		holder.labelText.setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), record.countSlopes()));
		// Cleared before the loop, or a recycled row would keep the slope lines of its previous
		// record.
		holder.valueLayout.removeAllViews();
		
		// Slopes are paired with a platform that follows them directly: for [slope A, platform P,
		// slope B, slope C], A shows P's width and i skips past P, B is followed by a slope so it
		// gets none, and C, being last, gets none. Nodes that are neither slopes nor such
		// platforms are skipped.
		for (int i = 0; i < record.items.size(); i++) {
			tagSlopeItem item1 = record.items.get(i);
			if (item1.getMode() != SectionNodeType.TYPE_SLOPE)
				continue;

			tagSlopeItem item2 = null;
			if (i + 1 < record.items.size()) {
				item2 = record.items.get(i + 1);
				// Advancing i here consumes the platform so it is not visited again as its own
				// node.
				if (item2.getMode() == SectionNodeType.TYPE_PLATFORM)
					++i;
				else
					item2 = null;
			}
			
			CustomLabelTextView label = new CustomLabelTextView(context);
			
			// Only the height and the platform width go through fromMeters; the slope ratio is a
			// plain number shown without a unit.
			String labelSlopeHeight = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_slope_elevation),
					TextUtil.formatDoubleAuto(unitType.fromMeters(item1.getSlopeHeight()), true)) + unitType.getSuffix();
			
			String labelSlopeRatio = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_slope_ratio), 
					TextUtil.formatDoubleAuto(item1.getSlopeRatio(), true));

			// With no following platform the third label is an empty string.
			String labelPlatform = (null != item2) ? (TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_road_slope_element_platform),
					TextUtil.formatDoubleAuto(unitType.fromMeters(item2.getWidth()), true)) + unitType.getSuffix()) : "";

			label.setThreeLabels(labelSlopeHeight, labelSlopeRatio, labelPlatform);
			holder.valueLayout.addView(label);
		}

		// Only the selected row shows the buttons and gets live listeners; the callbacks take no
		// arguments, so nothing here passes the listener a position.
		if (selectedPosition == position) {
			holder.buttonLayout.setVisibility(View.VISIBLE);

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != actionListener) {
						actionListener.onItemDelete();
					}
				}
			});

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
			// Listeners are removed so a recycled row that was once selected cannot fire actions
			// while its buttons are hidden.
			holder.buttonLayout.setVisibility(View.GONE);

			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.shareButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}

		return view;
	}
}
