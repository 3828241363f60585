/*
 * Shows a list of ShortcutItem records as grid rows, each with the icon and title of its function
 * and the name of its assigned key. Because its row layout differs from the common one, it uses
 * its own ViewHolder stored in the view's tag. Selection mode, selectedPosition and the click
 * handling come from BaseGridAdapter, and a long press can switch selection mode on. Only the
 * selected row shows edit and delete, and both forward to actionListener.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.software.setting.ShortcutItem;
import com.melvilor.software.setting.ShortcutManager;

import java.util.ArrayList;

public class ShortcutItemAdapter extends BaseGridAdapter {

	private ArrayList<ShortcutItem> shortcuts = null;

	public ShortcutItemAdapter(Context context, ItemActionListener actionListener, ArrayList<ShortcutItem> arrayList) {
		this.actionListener = actionListener;
		this.context = context;
		shortcuts = arrayList;
	}

	@Override
	public int getCount() {
		return shortcuts.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= shortcuts.size())
			return null;

		return shortcuts.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_shortcut_item, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
			holder.itemLayout = view.findViewById(R.id.grid_item_layout);

			// Set once at inflation: it enters selection mode only when not already in it and
			// sharing is enabled, then treats the press as a click on this row. Returning false
			// leaves the long press unconsumed.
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

			holder.bitmapView = (ImageView) view.findViewById(R.id.imageView_Bitmap);
			holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
			holder.keyView = (TextView) view.findViewById(R.id.textView_Key);

			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.deleteButton = view.findViewById(R.id.button_Delete);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set on every bind, since a recycled row may carry another position's checkbox state.
		holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}

		// 事件响应
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnClickListener(itemClickListener);

		ShortcutItem record = (ShortcutItem)getItem(position);
		if (null == record) {
			return null;
		}

		// The icon and title come from the shortcut's function, not from the ShortcutItem itself.
		holder.bitmapView.setImageBitmap(record.function.getIcon());
		holder.nameView.setText(record.function.getTitle());
		// ShortcutManager turns the stored key value into a readable name shown after the key
		// label.
		holder.keyView.setText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_keyboard_shortcuts_key),
				ShortcutManager.getKeyName(record.key)));

		// Shortcuts have only edit and delete actions; there are no share or apply buttons in this
		// layout.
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
		} else {
			// Listeners are cleared so a recycled row that was once selected cannot trigger edit
			// or delete after losing the selection.
			holder.buttonLayout.setVisibility(View.GONE);

			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
		}

		return view;
	}

	/**
	 * Caches the view lookups for the shortcut row layout, so findViewById runs only once per
	 * inflated row rather than on every bind.
	 */
	private class ViewHolder {
		CheckBox checkBox = null;
		View itemLayout = null;
		ImageView bitmapView = null;
		TextView nameView = null;
		TextView keyView = null;

		View buttonLayout = null;
		View editButton = null;
		View deleteButton = null;
	}
}
