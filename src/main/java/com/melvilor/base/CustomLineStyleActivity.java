/*
 * Shows a dialog that lists line styles, each row drawn by LineSymbolView from an integer code
 * taken from the "valueList" extra. Tapping a row finishes with result code 998 and the row
 * position in "selectedIndex". It reuses the CustomInputActivity layout with the text editor
 * hidden, sizes its window by the same rule and restores the original window attributes in
 * onDestroy.
 */
package com.melvilor.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.cad.symbol.LineSymbolView;

import java.util.ArrayList;
import java.util.List;

/**
 * 线型条目选择框
 *
 */
public class CustomLineStyleActivity extends CommonBaseActivity  {

	private WindowManager.LayoutParams windowParams = null;
	
	/**
	 *	列表适配器
	 */
	public class LineStyleAdapter extends BaseAdapter{

		/**
		 * Caches a row's views on the convertView tag, so recycled rows skip findViewById.
		 */
		class  ItemViewHolder{
			View  container;
			LineSymbolView styleView;
		}
		
		List<Integer> values;
		int selectedPosition = -1;
		Context context;
		
		public LineStyleAdapter(Context context, List<Integer> values ){
			this.values=values;
			this.context = context;
		}
		
		/**
		 * Out-of-range positions, including -1 when the caller gave no selection, are ignored,
		 * leaving selectedPosition at -1 and no row highlighted. A valid position redraws every
		 * row.
		 */
		void setSelectedPosition(int position){
			if (values != null && position >= 0 && position < values.size()) {
				this.selectedPosition = position;
				this.notifyDataSetInvalidated();
			}
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_linestyle_item, null);
				holder = new ItemViewHolder();
				holder.container = convertView.findViewById(R.id.grid_item_layout);
				holder.styleView = (LineSymbolView) convertView.findViewById(R.id.textView_Style);
				convertView.setTag(holder);			
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// The row's position is stored on its tag at bind time; the click handler reads it
			// back from the tag to know which row was tapped.
			holder.container.setTag(position);
			holder.container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = (int) v.getTag();
					finishWithSelection(position);
				}
			});

			holder.styleView.setLineStyle(values.get(position));

			// Highlighting uses the view's selected state, so only the row at selectedPosition
			// shows it.
			holder.container.setSelected(selectedPosition == position);

			return convertView;
		}
	}

	/**
	 * The reported index is the row position within "valueList".
	 */
	private void finishWithSelection(int position) {
		Intent data = new Intent();
		data.putExtra("selectedIndex", position);
		setResult(998, data);
		finish();
	}

	/**
	 * The window is sized from the item count before the adapter is attached; a missing
	 * "selectedIndex" gives -1, so no row is highlighted.
	 */
	private void initList() {
		String title = getIntent().getStringExtra("title");
		int selectedIndex = getIntent().getIntExtra("selectedIndex", -1);
		ArrayList<Integer> items = getIntent().getIntegerArrayListExtra("valueList");
		setTextById(R.id.custom_title_text_title, title);
		ListView listItems = (ListView) findViewById(R.id.list_items);
		setWindowSize(items == null ? 0 : items.size());
		final LineStyleAdapter adapter = new LineStyleAdapter(this, items);
		adapter.setSelectedPosition(selectedIndex);
		listItems.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_input);
		// Only the list is used here, so the shared layout's text field is hidden.
		setVisibilityById(R.id.editText_Value, View.GONE);
		initList();
	}

	/**
	 * Width becomes 80% of the screen and dimming 0.2; the height is capped at 70% of the screen
	 * only when the rows at 49 dp each would exceed it.
	 */
	private void setWindowSize(int itemNumber)
	{
		Display display = getWindowManager().getDefaultDisplay();  
		android.view.WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
		windowParams = new WindowManager.LayoutParams();  
		windowParams.copyFrom(localLayoutParams);

		double dialogAcutalHeight = display.getHeight() * 0.7;
		if (itemNumber * AppHelper.dpToPx(this, 49) > dialogAcutalHeight) {
			localLayoutParams.height = (int) dialogAcutalHeight;
		}

		localLayoutParams.width = (int) (display.getWidth() * 0.8);
		localLayoutParams.dimAmount = 0.2f;
		getWindow().setAttributes(localLayoutParams); 
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(windowParams != null)
		{
			// The attributes saved before resizing are put back once the activity is destroyed.
			getWindow().setAttributes(windowParams);
		}
	}

	@Override
	public boolean isStandaloneMode() {
		return true;
	}	
}
