/*
 * Grid adapter that shows one row per verification baseline. Each row gives the known distance
 * and, once measurements exist, their mean, the count of measurements, both prism constants and
 * the mean-minus-known difference in millimetres. The caller's list is stored by reference, so
 * changes the caller makes to it are shown on the next refresh. Rows are recycled through a
 * ViewHolder, and the shared item click listener finds the row from a position tag.
 */
package com.melvilor.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.BaseGridAdapter;
import com.melvilor.base.widget.CustomLabelTextView;

import java.util.ArrayList;

public class VerificationItemAdapter extends BaseGridAdapter
{
	private ArrayList<TpsMetrologyVerificationActivity.BaselineItem>   items = null;

	// 构造函数
	public VerificationItemAdapter(Context context, BaseGridAdapter.ItemActionListener itemActionListener, ArrayList<TpsMetrologyVerificationActivity.BaselineItem> pointList)
	{
		this.selectionMode = false;
		actionListener = itemActionListener;
		this.context = context;
		items = pointList;
	}

	// 数据项数量
	@Override
	public int getCount()
	{
		return items.size();
	}

	// 获取数据项
	@Override
	public Object getItem(int position)
	{
		if (position < 0 || position >= items.size())
		{
			return null;
		}

		return items.get(position);
	}

	// 视图渲染
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// get view
		if (convertView == null)
		{
			// 如果没有convertView 就重新设置它的布局界面
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);

			/* 监听长按事件 */
			holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			// Returning false leaves long presses unconsumed, so they pass on to any other
			// handler.
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return false;
				}
			});

			holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
			holder.labelView = (TextView) convertView.findViewById(R.id.textView_Label);
			holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);

			convertView.setTag(holder);
		}
		else
		{
			/* 取出holder */
			holder = (ViewHolder) convertView.getTag();
		}

		holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode())
		{
			holder.checkBox.setChecked(isItemChecked(position));
		}

		// set tag
		holder.itemLayout.setTag(Integer.valueOf(position));
		holder.itemLayout.setOnClickListener(itemClickListener);

		TpsMetrologyVerificationActivity.BaselineItem data = (TpsMetrologyVerificationActivity.BaselineItem) getItem(position);
		if (data == null)
		{
			return null;
		}

		// The value area is cleared before a new label is added, so a recycled row does not pile
		// up labels.
		holder.valueLayout.removeAllViews();
		// Without measurements only the known distance is shown, with 5 decimals. Otherwise it is
		// shown with the mean to 4 decimals.
		if (data.distanceList.size() <= 0)
		{
			holder.nameView.setText("基线长："+TextUtil.formatDouble(data.knownDistance, 5));
		}
		else
		{
			holder.nameView.setText(TextUtil.format2("基线长：%s/%s",TextUtil.formatDouble(data.knownDistance, 5), TextUtil.formatDouble(data.getMeanDistance(), 4)));
		}
		
		holder.labelView.setText("数量："+TextUtil.formatInt(data.distanceList.size()));
		CustomLabelTextView prismAndDifferenceView = new CustomLabelTextView(context);
		// The difference is converted from meters to millimetres and left blank when there are no
		// measurements. For example, a mean of 50.1236 against 50.1234 gives 0.20 mm.
		prismAndDifferenceView.setLabelValue(String.format("棱镜常数:%s/%s", TextUtil.formatDoubleAuto(data.prismValue, true), TextUtil.formatDoubleAuto(data.tpsPrismValue, true)),
				data.distanceList.size() <= 0 ? "" : String.format("差值:%.2fmm", 1000.0 * (data.getMeanDistance()-data.knownDistance)));
		
		holder.valueLayout.addView(prismAndDifferenceView);
		
		return convertView;
	}

	/**
	 * Caches the row's child views so each recycled row needs no further lookups by id.
	 */
	public class ViewHolder
	{
		CheckBox	checkBox;

		/* item根布局 */
		View	itemLayout;
		
		TextView nameView;
		TextView labelView;
		LinearLayout valueLayout;
	}
}
