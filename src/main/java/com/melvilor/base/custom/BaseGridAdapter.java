package com.melvilor.base.custom;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;

import java.util.ArrayList;

/**
 * Grid adapter with one selected row (which shows the row's action buttons) and a selection mode
 * in which rows are checked with their check boxes. Rows carry their position as the tag of
 * itemLayout; clicks go to the ItemActionListener.
 */
public abstract class BaseGridAdapter extends BaseAdapter
{
	/**
	 * Callbacks of the grid screens. Every method has an empty default, so a screen implements
	 * only the ones it handles.
	 */
	public interface ItemActionListener
	{
		default void onItemClicked(int position) {}

		default void onItemLongClicked(int position) {}

		default void onItemChecked(int position) {}

		default void onItemOpen() {}

		default void onSelectModeChanged() {}

		default void onSelectionChanged() {}

		default void onItemEdit() {}

		default void onItemDelete() {}

		// a row's apply button acts on the selected row, as the screens' open does
		default void onItemApply()
		{
			onItemOpen();
		}

		default void onItemShare() {}

		default void onDisplayClick(int position) {}

		default void onLockClick(int position) {}

		default void onFolderClick(int position) {}
	}

	/** Views of one row; a layout leaves out what it does not have. */
	public static class ItemViewHolder
	{
		public CheckBox		checkBox;
		public View			itemLayout;
		public TextView		nameView;
		public TextView		labelText;
		public LinearLayout	valueLayout;
		public View			buttonLayout;
		public View			editButton;
		public View			deleteButton;
		public View			shareButton;
		public View			applyButton;
	}

	protected Context					context				= null;
	protected ItemActionListener		actionListener		= null;
	protected int						selectedPosition	= -1;
	protected boolean					selectionMode		= false;
	// a long press switches to the selection mode
	protected boolean					longPressEnabled	= true;
	// the selection mode may be entered at all
	protected boolean					selectionEnabled	= true;
	protected boolean					deleteEnabled		= true;
	protected boolean					shareEnabled		= false;
	// checking a row also checks the rows up to the row checked before
	protected boolean					rangeEnabled		= false;
	// at most one row is checked
	protected boolean					singleChoice		= false;
	private int							lastToggled			= -1;
	private boolean						stableIds			= false;
	// checked state by position
	protected final ArrayList<Boolean>	checkedStates		= new ArrayList<>();

	/** Click on a row: the position is read from the view's tag. */
	protected View.OnClickListener		itemClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getTag() instanceof Integer && actionListener != null)
			{
				actionListener.onItemClicked((Integer) v.getTag());
			}
		}
	};

	public void setListener(ItemActionListener listener)
	{
		actionListener = listener;
	}

	/** Whether the selection mode may be entered (off for lists that only pick a row). */
	public void setEditable(boolean editable)
	{
		selectionEnabled = editable;
	}

	public void setDeleteEnabled(boolean enabled)
	{
		deleteEnabled = enabled;
	}

	public void setRangeEnabled(boolean enabled)
	{
		rangeEnabled = enabled;
		lastToggled = -1;
	}

	public void setSingleChoice(boolean single)
	{
		singleChoice = single;
	}

	public boolean isSelectionMode()
	{
		return selectionMode;
	}

	/** Switching the mode clears the checks and the selected row. */
	public void setSelectionMode(boolean enabled)
	{
		if (enabled && !selectionEnabled)
		{
			return;
		}
		selectionMode = enabled;
		checkedStates.clear();
		lastToggled = -1;
		selectedPosition = -1;
		notifyDataSetChanged();
		if (actionListener != null)
		{
			actionListener.onSelectModeChanged();
			actionListener.onSelectionChanged();
		}
	}

	/** Built-in rows can't be edited, deleted, shared or checked. */
	public boolean isPresetItem(int position)
	{
		return false;
	}

	public boolean isSelectable(int position)
	{
		return !isPresetItem(position);
	}

	/** Whether a click opens the row at once instead of selecting it. */
	public boolean isOpenable(int position)
	{
		return false;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public boolean isItemChecked(int position)
	{
		return position >= 0 && position < checkedStates.size() && checkedStates.get(position);
	}

	private void setChecked(int position, boolean checked)
	{
		while (checkedStates.size() <= position)
		{
			checkedStates.add(false);
		}
		checkedStates.set(position, checked);
	}

	public void toggleSelection(int position)
	{
		if (position < 0 || position >= getCount() || !isSelectable(position))
		{
			return;
		}
		if (isItemChecked(position))
		{
			setChecked(position, false);
		}
		else
		{
			if (singleChoice)
			{
				checkedStates.clear();
			}
			else if (rangeEnabled && lastToggled >= 0 && lastToggled < getCount())
			{
				for (int i = Math.min(lastToggled, position); i <= Math.max(lastToggled, position); i++)
				{
					if (isSelectable(i))
					{
						setChecked(i, true);
					}
				}
			}
			setChecked(position, true);
		}
		lastToggled = position;
		notifyDataSetChanged();
		if (actionListener != null)
		{
			actionListener.onItemChecked(position);
			actionListener.onSelectionChanged();
		}
	}

	public void setItemChecked(int position, boolean checked)
	{
		if (isItemChecked(position) != checked)
		{
			toggleSelection(position);
		}
	}

	public void setAllChecked(boolean checked)
	{
		checkedStates.clear();
		if (checked)
		{
			for (int i = 0; i < getCount(); i++)
			{
				if (isSelectable(i))
				{
					setChecked(i, true);
				}
			}
		}
		notifyDataSetChanged();
		if (actionListener != null)
		{
			actionListener.onSelectionChanged();
		}
	}

	/** True when every row that can be checked is checked (and there is one). */
	public boolean isAllSelected()
	{
		int count = 0;
		for (int i = 0; i < getCount(); i++)
		{
			if (isSelectable(i))
			{
				if (!isItemChecked(i))
				{
					return false;
				}
				count++;
			}
		}
		return count > 0;
	}

	/** Checked positions in ascending order. */
	public ArrayList<Integer> getSelectedPositions()
	{
		ArrayList<Integer> positions = new ArrayList<>();
		for (int i = 0; i < Math.min(getCount(), checkedStates.size()); i++)
		{
			if (checkedStates.get(i))
			{
				positions.add(i);
			}
		}
		return positions;
	}

	public void setHasStableIds(boolean stable)
	{
		stableIds = stable;
	}

	@Override
	public boolean hasStableIds()
	{
		return stableIds;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/** Looks up a row's Edit, Delete, Share and Apply buttons and their bar. */
	protected static void findItemButtons(ItemViewHolder holder, View row)
	{
		holder.buttonLayout = row.findViewById(R.id.linearLayout_ItemButton);
		holder.editButton = row.findViewById(R.id.button_Edit);
		holder.deleteButton = row.findViewById(R.id.button_Delete);
		holder.shareButton = row.findViewById(R.id.button_Share);
		holder.applyButton = row.findViewById(R.id.button_Apply);
	}

	/**
	 * As findItemButtons, for tables whose screen's onItemShare inserts a row before the selected one:
	 * the share slot reads Insert and Apply is hidden.
	 */
	protected static void findInsertItemButtons(ItemViewHolder holder, View row)
	{
		findItemButtons(holder, row);
		((TextView) row.findViewById(R.id.textView_Share)).setText(R.string.button_insert);
		row.findViewById(R.id.linearLayout_Share).setVisibility(View.VISIBLE);
		row.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);
	}

	/** Only the selected row shows its buttons, which act on that row; other rows' are cleared. */
	protected void bindItemButtons(ItemViewHolder holder, int position)
	{
		boolean selected = selectedPosition == position && !isSelectionMode();
		holder.buttonLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.editButton.setOnClickListener(selected ? v -> actionListener.onItemEdit() : null);
		holder.deleteButton.setOnClickListener(selected && deleteEnabled ? v -> actionListener.onItemDelete() : null);
		holder.deleteButton.setEnabled(deleteEnabled);
		holder.shareButton.setOnClickListener(selected ? v -> actionListener.onItemShare() : null);
		holder.applyButton.setOnClickListener(selected ? v -> actionListener.onItemApply() : null);
	}
}
