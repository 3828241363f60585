/*
 * Fragment counterpart of the grid list screen. It inflates its layout once, keeps it in rootView,
 * and wires the select-all, range-select, cancel, share and delete buttons to the BaseGridAdapter
 * that setupAdapter supplies. Taps either toggle items in batch mode or move a single selection.
 * Deleting goes through a confirmation dialog, then deleteItems or deleteItem, then onUpdateView.
 * Public hooks such as moving, adding or editing items are empty here and act only where a
 * subclass overrides them.
 */
package com.melvilor.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.custom.BaseGridAdapter;
import com.melvilor.base.widget.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;

public abstract class CommonGridBaseFragment extends CommonV4Fragment implements View.OnClickListener, BaseGridAdapter.ItemActionListener
{
	protected GridView			gridView			= null;
	protected BaseGridAdapter	selectionManager	= null;
	protected boolean			shareEnabled		= false;

	protected BatchListener		batchListener		= null;

	/**
	 * Callbacks a host can register through setBatchListener; the field holds one listener at a
	 * time, and each call replaces it.
	 */
	public interface BatchListener
	{
		void onTitleChanged(final String title);

		void onMessageShown(final String message, boolean longLength);

		void onDataChanged();

		void onBatchModeChanged(boolean enabled);

		void onSelectAllChanged(boolean value);

		void onCancelled();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// 已创建则直接返回
		if (rootView != null)
		{
			// A cached rootView is returned as is, so initViews and setupAdapter run once per
			// fragment instance even when the view is requested again.
			return rootView;
		}

		// region View initial
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		// endregion

		return rootView;
	}

	protected int getLayoutId()
	{
		return R.layout.fragment_common_library;
	}

	public void setBatchListener(BatchListener listener)
	{
		batchListener = listener;
	}

	private void initViews()
	{
		// The layout from getLayoutId must contain gridView_DataList, which is used without a null
		// check.
		gridView = (GridView) rootView.findViewById(R.id.gridView_DataList);

		setClickListener(R.id.button_Select_All, this);
		setClickListener(R.id.button_Select_Range, this);
		setClickListener(R.id.button_Cancel, this);
		setClickListener(R.id.button_Share, this);
		setClickListener(R.id.button_Delete, this);

		gridView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch on empty grid space clears the selection and consumes the event; a touch
				// on an item falls through to the grid.
				int position = gridView.pointToPosition((int) event.getX(), (int) event.getY());
				if (position == AdapterView.INVALID_POSITION)
				{
					selectPosition(-1);
					return true;
				}
				return false;
			}
		});

		setupAdapter();
	}

	protected abstract void setupAdapter();

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Select_All:
			selectionManager.setAllChecked(getCheckedValue(R.id.button_Select_All));
			break;
		case R.id.button_Select_Range:
			// Range selection is switched on or off to match the button's checked state.
			selectRange(getCheckedValue(R.id.button_Select_Range));
			break;
		case R.id.button_Cancel:
			clearBatchMode();
			break;
		case R.id.button_Share:
			shareItems();
			break;
		case R.id.button_Delete:
			confirmDeleteSelected();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClicked(int position)
	{
		if (selectionManager.isSelectionMode())
		{
			selectionManager.toggleSelection(position);
		}
		else
		{
			// Outside batch mode, a tap clears an existing selection (-1) or, if there is none,
			// selects the tapped item; it never opens an item. For example, with item 2 selected,
			// tapping 4 gives -1.
			selectPosition(selectionManager.getSelectedPosition() >= 0 ? -1 : position);
		}
	}

	public boolean clearBatchMode()
	{
		// Returns false when no adapter exists yet or batch mode is already off; returns true only
		// when it switched batch mode off.
		if (selectionManager == null)
		{
			return false;
		}

		if (selectionManager.isSelectionMode())
		{
			selectionManager.setSelectionMode(false);
			return true;
		}

		return false;
	}

	@Override
	public void onSelectModeChanged()
	{
		if (selectionManager.isSelectionMode())
		{
			setViewVisibility(R.id.linearLayout_Batch, View.VISIBLE);
		}
		else
		{
			setViewVisibility(R.id.linearLayout_Batch, View.GONE);
		}
	}

	protected void confirmDeleteSelected()
	{
		MessageDialog dialog = new MessageDialog(getContext(), R.string.string_prompt, R.string.dialog_message_delete_select_items, R.string.button_ok, R.string.button_cancel);
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which)
			{
				deleteSelectedItems();
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int which)
			{
			}
		});
		dialog.show();
	}

	/**
	 * 执行删除
	 */
	protected void deleteSelectedItems()
	{
		// Sorted ascending before deleting, so checks made as 9, 1, 4 are passed as 1, 4, 9; batch
		// mode is then left and onUpdateView refreshes.
		ArrayList<Integer> list = selectionManager.getSelectedPositions();
		Collections.sort(list);

		deleteItems(list);
		clearBatchMode();
		onUpdateView();
	}

	/**
	 * 删除多个项目
	 */
	protected abstract void deleteItems(ArrayList<Integer> itemList);

	// ======================================================
	// 抽象方法（必须子类实现）
	// ======================================================

	/**
	 * 删除单个项目
	 */
	protected abstract void deleteItem(int position);

	/**
	 * 共享项目
	 */
	protected abstract void shareItems();

	/**
	 * 删除后刷新
	 */
	public void onUpdateView()
	{
	}

	/**
	 * 上移选中项
	 */
	public void moveItemUp()
	{
	}

	/**
	 * 下移选中项
	 */
	public void moveItemDown()
	{
	}

	/**
	 * This method and the empty public methods around it are no-op hooks that have no effect
	 * unless a subclass overrides them.
	 */
	public void addItem()
	{
	}

	public void clearSelection()
	{
	}

	public void resetView()
	{
	}

	public void editSuperItems(int position)
	{
	}

	public void editSelectedSuperItems()
	{
	}

	public void onViewShown()
	{
	}

	public void onViewHidden()
	{
	}

	/**
	 * 范围选择
	 */
	protected void selectRange(boolean selected)
	{
		selectionManager.setRangeEnabled(selected);
	}

	@Override
	public void onItemDelete()
	{
		// Does nothing without a current selection; the selected position is read again when OK is
		// pressed, and both buttons clear the selection.
		if (selectionManager.getSelectedPosition() < 0)
		{
			return;
		}

		MessageDialog dialog = new MessageDialog(getContext(), R.string.string_prompt, R.string.dialog_message_delete_data, R.string.button_ok, R.string.button_cancel, false);
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which)
			{
				deleteItem(selectionManager.getSelectedPosition());
				selectPosition(-1);
				onUpdateView();
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int which)
			{
				selectPosition(-1);
			}
		});
		dialog.show();
	}

	@Override
	public void onItemLongClicked(int position)
	{
	}

	@Override
	public void onItemChecked(int position)
	{
	}

	@Override
	public void onSelectionChanged()
	{
		int nDataCount = selectionManager.getSelectedPositions().size();

		// Share shows only when shareEnabled is true and at least one item is checked, and delete
		// shows whenever any item is checked. Select-all shows the count, for example the label
		// followed by (2) for two items, and is checked when all items are.
		setViewVisibility(R.id.button_Share, shareEnabled && (nDataCount > 0) ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.button_Delete, nDataCount > 0 ? View.VISIBLE : View.GONE);
		setTextValue(R.id.button_Select_All, TextUtil.format2("%s(%d)", AppHelper.getStringById(R.string.button_select_all), nDataCount));
		setCheckedValue(R.id.button_Select_All, selectionManager.isAllSelected());
	}

	protected void selectPosition(int position)
	{
		// Requires selectionManager to have been assigned by setupAdapter.
		selectionManager.setSelectedPosition(position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a started activity leaves batch mode and clears the selection regardless
		// of the result.
		clearBatchMode();
		selectPosition(-1);
	}
}
