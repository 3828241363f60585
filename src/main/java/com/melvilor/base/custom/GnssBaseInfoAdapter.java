/*
 * Lists GNSS base stations in a grid: each row shows the base id with an optional timestamp, the
 * number of point ids, B/L/H coordinates and, when correction data exists, the north, east and
 * height adjustments. The layout of the value lines depends on screen orientation, read on every
 * bind: landscape packs three values per line, portrait uses three lines pairing each coordinate
 * with its adjustment. Rows are recycled through a view holder in the row's tag, and selection
 * mode and the click listener come from BaseGridAdapter.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.tools.BaseStationItem;

import java.util.ArrayList;

public class GnssBaseInfoAdapter extends BaseGridAdapter
{
	// GridView 需要显示的信息在这个数组中存取:
	private ArrayList<BaseStationItem> items = null;

	/**
	 * Keeps the list by reference; it must not be null because getCount calls size() on it.
	 */
	public GnssBaseInfoAdapter(Context context, BaseGridAdapter.ItemActionListener itemActionHandle, ArrayList<BaseStationItem> items)
	{
		actionListener = itemActionHandle;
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
		// Out-of-range positions yield null instead of throwing.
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
			// Only a new row is inflated and wired; this adapter binds the name, label and value
			// lines and no buttons.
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
					// Entering selection mode also hands the pressed row to itemClickListener, so the
					// row that started the selection is marked at once.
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
			convertView.setTag(itemViewHolder);
		} 
		else 
		{
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}

		// 选择 checkbox 状态
		itemViewHolder.checkBox.setVisibility(isSelectionMode()?View.VISIBLE:View.GONE);
		// The checked state is set only while the checkbox is shown.
		if(isSelectionMode())
		{
			itemViewHolder.checkBox.setChecked(isItemChecked(position));
		}
		
		// The shared itemClickListener reads the row index from this tag. Both must be set on every
		// bind because a recycled layout still carries its previous row's tag.
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

		BaseStationItem baseStationItem = (BaseStationItem) getItem(position);
		if (baseStationItem == null) {
			// A missing item leaves the row with only its tag, listener and checkbox updated.
			return convertView;
		}

		// Clears value lines left from the previous bind so new ones are not appended after them.
		itemViewHolder.valueLayout.removeAllViews();

		tagGnssRefStationItem item = baseStationItem.getRefStationItem();
		BaseCorrectData baseCorrectData = baseStationItem.getCorrectData();
		tagNEhCoord adjustNEh = null;
		// adjustNEh stays null unless correction data exists and reports a correction; every
		// adjustment line below depends on it.
		if (null != baseCorrectData && baseCorrectData.hasCorrection())
		{
			adjustNEh = baseCorrectData.getCorrection();
		}

		tagDateTime dateTime = item.getDateTime();
		// The timestamp is appended only when the year is above 2000; a year of 2000 or less shows
		// just the base id.
		if (dateTime.getYear() > 2000) {
			itemViewHolder.nameView.setText(String.format("%s:%s[%04d-%02d-%02d %02d:%02d:%02d]",
					AppHelper.getStringById(R.string.title_gnss_info_base), item.getBaseId(),
					dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(),
					dateTime.getSecond()));
		} else {
			itemViewHolder.nameView.setText(
					String.format("%s:%s", AppHelper.getStringById(R.string.title_gnss_info_base),
							item.getBaseId()));
		}

		// Shows how many point ids belong to this base station.
		itemViewHolder.labelText.setText(String.format("%s:%d", AppHelper.getStringById(R.string.string_counts), baseStationItem.pointIds.size()));

		// Units and angle format are read per bind, so project setting changes show on the next
		// redraw.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		// Orientation is checked on every bind, so rows rebuilt after a rotation take the other
		// layout.
		if(AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			CustomLabelTextView customLabelTextView1 = new CustomLabelTextView(context);
			customLabelTextView1.setThreeLabels(
					TextUtil.format2("B:%s", angleFormat.formatWithMode(item.getLatitude())),
					TextUtil.format2("L:%s", angleFormat.formatWithMode(item.getLongitude())),
					TextUtil.format2("H:%s", TextUtil.formatDouble(unitType.fromMeters(item.getAltitude())))
			);
			itemViewHolder.valueLayout.addView(customLabelTextView1);
			
			CustomLabelTextView customLabelTextView2 = new CustomLabelTextView(context);
			// Without a correction the second line is still added, but no labels are set on it.
			if (adjustNEh != null)
			{
				customLabelTextView2.setThreeLabels(
						TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(adjustNEh.getNorth()))),
						TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(adjustNEh.getEast()))),
						TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_adjustment_value_height), TextUtil.formatDouble(unitType.fromMeters(adjustNEh.getHeight())))
				);
			}
			itemViewHolder.valueLayout.addView(customLabelTextView2);
		}
		else
		{
			// Portrait gives each coordinate its own line, with the matching adjustment beside it
			// when present; heights and adjustments are converted from meters into the project
			// unit.
			CustomLabelTextView customLabelTextView1 = new CustomLabelTextView(context);
			if (adjustNEh != null)
			{
				customLabelTextView1.setLabelValue(
						TextUtil.format2("B:%s", angleFormat.formatWithMode(item.getLatitude())),
						TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(adjustNEh.getNorth())))
				);
			}
			else
			{
				customLabelTextView1.setLabel(TextUtil.format2("B:%s", angleFormat.formatWithMode(item.getLatitude())));
			}

			itemViewHolder.valueLayout.addView(customLabelTextView1);

			CustomLabelTextView customLabelTextView2 = new CustomLabelTextView(context);
			if (adjustNEh != null)
			{
				customLabelTextView2.setLabelValue(
						TextUtil.format2("L:%s", angleFormat.formatWithMode(item.getLongitude())),
						TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(adjustNEh.getEast())))
				);
			}
			else
			{
				customLabelTextView2.setLabel(TextUtil.format2("L:%s", angleFormat.formatWithMode(item.getLongitude())));
			}
			itemViewHolder.valueLayout.addView(customLabelTextView2);

			CustomLabelTextView customLabelTextView3 = new CustomLabelTextView(context);
			if (adjustNEh != null)
			{
				customLabelTextView3.setLabelValue(
						TextUtil.format2("H:%s", TextUtil.formatDouble(unitType.fromMeters(item.getAltitude()))),
						TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_adjustment_value_height), TextUtil.formatDouble(unitType.fromMeters(adjustNEh.getHeight())))
				);
			}
			else
			{
				customLabelTextView3.setLabel(TextUtil.format2("H:%s", TextUtil.formatDouble(unitType.fromMeters(item.getAltitude()))));
			}

			itemViewHolder.valueLayout.addView(customLabelTextView3);
		}

		return convertView;
	}
}
