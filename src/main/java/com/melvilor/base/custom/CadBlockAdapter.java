/*
 * Fills a grid with one cell per CAD block entry, drawing the block's symbol in the MxCad
 * background and contrast colours and showing the block's name and point count. Cells are recycled
 * through a view holder kept as the row's tag. Each bind refreshes the position tag, the click
 * listener, the content and the selected state. A cell is marked selected when its position equals
 * the inherited selectedPosition.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.cad.mxcad.BlockEntry;
import com.melvilor.cad.symbol.SymbolView;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class CadBlockAdapter extends BaseGridAdapter {
	/**
	 * Holds the cell's child views, found once at inflation, so a recycled cell is rebound without
	 * looking them up again.
	 */
	public class CadBlockViewHolder {
		View 		itemLayout;
		SymbolView 	symbolView;
		TextView 	nameText;
		TextView 	countText;
		View buttonLayout;
	}

	private ArrayList<BlockEntry> 		blocks 		= null;

	public CadBlockAdapter(Context context, ItemActionListener actionListener, ArrayList<BlockEntry> blocks) {
		this.actionListener = actionListener;
		this.context = context;
		this.blocks = blocks;
	}

	@Override
	public int getCount() {
		// Reads the caller's list on every call, so later changes to that list show up once the
		// grid is refreshed.
		return blocks.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < this.getCount()) {
			return blocks.get(position);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CadBlockViewHolder		viewHolder =  null;

		View rowView = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.layout_gridview_block_item, null);

			// 创建一个ViewHolder
			viewHolder = new CadBlockViewHolder();

			viewHolder.itemLayout = rowView.findViewById(R.id.grid_item_layout);
			viewHolder.symbolView = (SymbolView) rowView.findViewById(R.id.symbolView_Symbol);
			viewHolder.nameText = (TextView) rowView.findViewById(R.id.textView_Name);
			viewHolder.countText = (TextView) rowView.findViewById(R.id.textView_Label);
			viewHolder.buttonLayout = rowView.findViewById(R.id.linearLayout_ItemButton);

			// 将ViewHolder存储在View中（即将控件的引用存储在View中）
			rowView.setTag(viewHolder);
		} else {
			// 已经创建过了，直接从ViewHolder中读取（即读取上次存储的控件引用）
			rowView = convertView;

			// 取出存储的ViewHolder
			viewHolder = (CadBlockViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled cell may now show a different position than the
		// one it was inflated for.
		viewHolder.itemLayout.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemClickListener);

		BlockEntry blockEntry = (BlockEntry) getItem(position);

		// Both colours are read from SystemConfig on each bind, so a settings change appears the
		// next time a cell is drawn.
		viewHolder.symbolView.setColors(
				SystemConfig.getInstance().getMxCadBackgroundColor(),
				SystemConfig.getInstance().getMxCadBackgroundContrastColor());

		viewHolder.symbolView.setEntityCadBlock( blockEntry.element);

		viewHolder.nameText.setText(blockEntry.name);
		// Shows the count label, a colon and the number of points; an entry with 3 points gives
		// the label followed by ":3".
		viewHolder.countText.setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), blockEntry.points.size()));

		//设置选中数据点颜色
		viewHolder.itemLayout.setSelected(selectedPosition == position);

		return rowView;
	}
}
