/*
 * Backs a list view of strings in which one row can appear selected. getView inflates a row or
 * reuses one, fills its label, and marks the label selected when the row equals selectedPosition.
 * setSelectedPosition changes that value and then invalidates the list so every row is redrawn.
 */
package com.melvilor.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alpha.surpro.R;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

	List<String> items;
	Context context;
	/**
	 * A value of -1 matches no row, so nothing is shown selected until a position is set.
	 */
	int selectedPosition = -1;
	
	public SelectAdapter(Context context, List<String> list) {
		this.items = list;
		this.context = context;
	}
	
	void setSelectedPosition(int selectedPosition) {
		if (selectedPosition>=0||selectedPosition<items.size()) {
			this.selectedPosition = selectedPosition;
			notifyDataSetInvalidated();
		}
	}

	class ViewHolder {
		TextView label;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_select_item, null);
			holder = new ViewHolder();
			holder.label = (TextView) view.findViewById(R.id.textView_Name);
			// The holder is kept in the view's tag so that recycled rows skip findViewById.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();

		}
		holder.label.setText(items.get(i));  
		holder.label.setSelected(i == selectedPosition);
		return view;
	}

}
