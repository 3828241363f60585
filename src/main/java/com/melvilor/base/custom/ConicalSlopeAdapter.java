/*
 * Shows conical slope items in a grid, one row per entry of the list given to the constructor,
 * which getCount and getItem read directly. getView reuses inflated rows through a view holder
 * kept in the row's tag and rebuilds the value lines from the item on every bind. It reads the
 * length unit, angle format and mileage type at bind time. Selection mode, checked states, the
 * click listener and selectedPosition come from BaseGridAdapter: a long press switches on
 * selection mode, and only the row equal to selectedPosition shows buttons that forward delete,
 * edit, share and apply to actionListener.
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
import com.melvilor.base.AngleFormat;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagConicalSlopeItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class ConicalSlopeAdapter extends BaseGridAdapter
{
	// GridView 需要显示的信息在这个数组中存取:
	private ArrayList<tagConicalSlopeItem> items = null;

	/**
	 * Keeps the list by reference, so later changes to it show once the adapter is notified; it
	 * must not be null because getCount calls size() on it.
	 */
	public ConicalSlopeAdapter(Context context, BaseGridAdapter.ItemActionListener itemActionListener, ArrayList<tagConicalSlopeItem> items)
	{
		this.actionListener = itemActionListener;
		this.context = context;
		this.items = items;
	}
	
	// 获取数组中的数据:
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions, including -1, yield null instead of throwing.
		if(position < 0 || position >= items.size())
		{
			return null;
		}
		
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder itemViewHolder = null;
		
		if (convertView == null) 
		{
			// Inflation, holder setup and the long-press listener happen only for a new row; a
			// recycled row gets its holder back from the tag instead.
			convertView =  LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
			
			itemViewHolder = new ItemViewHolder();
			
			// checkbox
			itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
			itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			// 长按监听 激活选择模式
			itemViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v)
				{
					// Acts only when selection mode is off and long press is enabled: it turns
					// selection mode on and passes the pressed view to itemClickListener so that
					// row is selected at once. Returning false leaves the event unconsumed.
					if(false == isSelectionMode() && longPressEnabled)
					{
						setSelectionMode(true);
						itemClickListener.onClick(v); // 选中点击项
					}
					return false;
				}
			});

			itemViewHolder.nameView = ((TextView) convertView.findViewById(R.id.textView_Name));
			itemViewHolder.labelText = ((TextView) convertView.findViewById(R.id.textView_Label));
			itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
			itemViewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
			itemViewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);
			itemViewHolder.editButton = convertView.findViewById(R.id.button_Edit);
			itemViewHolder.shareButton = convertView.findViewById(R.id.button_Share);
			itemViewHolder.applyButton = convertView.findViewById(R.id.button_Apply);
			// Hidden only at inflation and never shown again here, so recycled rows keep it hidden
			// as well.
			convertView.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);

			convertView.setTag(itemViewHolder);
		} 
		else 
		{
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}

		// 选择 checkbox 状态
		itemViewHolder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
		// The checked state is applied only in selection mode; outside it the box is hidden, so a
		// stale state from a recycled row is never seen.
		if(isSelectionMode())
		{
			itemViewHolder.checkBox.setChecked(isItemChecked(position));
		}
		
		// The row index travels in the tag so the shared itemClickListener knows which item was
		// tapped. It is refreshed on every bind because views are recycled.
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

		tagConicalSlopeItem conicalSlopeItem = (tagConicalSlopeItem) getItem(position);
		if(conicalSlopeItem == null) {
			return null;
		}

		// A recycled row still holds the value lines of the item it showed before; without
		// clearing, the new lines would be appended after the old ones.
		itemViewHolder.valueLayout.removeAllViews();
		
		// Read on each bind, so a change of project units or angle format shows on the next
		// redraw.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat AngleFormat = ProjectManager.getInstance().getAngleFormat();

		MileageType mileageType = SystemConfig.getInstance().getMileageType();
		String strMileage;
		// A back mileage gets the localized back-mileage label in brackets after the formatted
		// mileage and unit suffix; otherwise only the mileage and suffix are shown.
		if (conicalSlopeItem.isMileageBack()) {
			strMileage = String.format("%s[%s]", mileageType.format(conicalSlopeItem.getMileage()) + unitType.getSuffix(),
					AppHelper.getStringById(R.string.string_mileage_back), true);
		} else {
			strMileage = String.format("%s", mileageType.format(conicalSlopeItem.getMileage()) + unitType.getSuffix());
		}
		// 设置显示的数据接口:
		itemViewHolder.nameView.setText(TextUtil.format2("%s(%s)", conicalSlopeItem.getName(), strMileage));

		// Location types 0, 1 and 2 have their own strings; any other value, for example 5 or -1,
		// shows the type 3 string.
		itemViewHolder.labelText.setText(AppHelper.getStringById((conicalSlopeItem.getLocationType() == 0) ? R.string.string_location_type_0
				: ((conicalSlopeItem.getLocationType() == 1) ? R.string.string_location_type_1 :
				(conicalSlopeItem.getLocationType() == 2) ? R.string.string_location_type_2 : R.string.string_location_type_3)));
		
		CustomLabelTextView customLabelTextView = new CustomLabelTextView(context);
		customLabelTextView.setLabelValue(
				TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_intersect_angle), AngleFormat.formatDefault(conicalSlopeItem.getIntersectAngle(), true)),
				TextUtil.format2("%s:%s",AppHelper.getStringById(R.string.string_slope_top_offset), TextUtil.formatDoubleAuto(unitType.fromMeters(conicalSlopeItem.getTopOffset()), true) + unitType.getSuffix())
		);
		itemViewHolder.valueLayout.addView(customLabelTextView);

		customLabelTextView = new CustomLabelTextView(context);
		// Slope mode 1 shows the horizontal and vertical slope ratios as plain numbers with no
		// unit; every other mode shows horizontal and vertical distances converted from meters
		// into the project unit, with its suffix.
		if (conicalSlopeItem.getSlopeMode() == 1)
		{
			customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_slope_button_slope_horizontal), TextUtil.formatDoubleAuto(conicalSlopeItem.getSlopeHorizontal(), true)),
					String.format("%s:%s", AppHelper.getStringById(R.string.string_slope_button_slope_vertical), TextUtil.formatDoubleAuto(conicalSlopeItem.getSlopeVertical(), true)));
		}
		else
		{
			customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_slope_button_distance_horizontal), TextUtil.formatDoubleAuto(unitType.fromMeters(conicalSlopeItem.getDistanceHorizontal()), true) + unitType.getSuffix()),
					String.format("%s:%s", AppHelper.getStringById(R.string.string_slope_button_distance_vertical), TextUtil.formatDoubleAuto(unitType.fromMeters(conicalSlopeItem.getDistanceVertical()), true) + unitType.getSuffix()));
		}
		itemViewHolder.valueLayout.addView(customLabelTextView);

		// 按钮
		if (selectedPosition == position)
		{
			itemViewHolder.buttonLayout.setVisibility(View.VISIBLE);

			itemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(null != actionListener)
					{
						actionListener.onItemDelete();
					}
				}
			});

			itemViewHolder.editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(null != actionListener)
					{
						actionListener.onItemEdit();
					}
				}
			});

			// Share is hidden on the first row and apply on the last: with three items, row 0
			// shows apply only, row 1 both, row 2 share only; a single item shows neither.
			if (position != 0)
			{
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
				itemViewHolder.shareButton.setVisibility(View.GONE);
			}

			if (position != getCount() - 1)
			{
				itemViewHolder.applyButton.setVisibility(View.VISIBLE);
				itemViewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != actionListener) {
							actionListener.onItemApply();
						}
					}
				});
			}
			else
			{
				itemViewHolder.applyButton.setVisibility(View.GONE);
			}
		}
		else
		{
			// Clearing the listeners stops a recycled row from firing callbacks it got while it
			// was the selected row.
			itemViewHolder.buttonLayout.setVisibility(View.GONE);
			itemViewHolder.editButton.setOnClickListener(null);
			itemViewHolder.deleteButton.setOnClickListener(null);
			itemViewHolder.shareButton.setOnClickListener(null);
			itemViewHolder.applyButton.setOnClickListener(null);
		}
		
		return convertView;
	}
}
