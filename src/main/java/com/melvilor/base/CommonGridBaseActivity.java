/*
 * Abstract grid screen that lists data items and switches between single selection and a batch
 * mode with select-all, share and delete. Subclasses supply setupAdapter, which must assign
 * selectionManager because the click and selection callbacks use it directly, plus the add,
 * import, export, open and delete actions. The adapter reports taps and selection changes through
 * ItemActionListener, and this class turns them into button states and confirmation dialogs.
 * finish leaves batch mode first, and returning from another activity clears batch mode and
 * selection.
 */
package com.melvilor.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.custom.BaseGridAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Collections;

public abstract class CommonGridBaseActivity extends CommonBaseActivity implements View.OnClickListener, BaseGridAdapter.ItemActionListener
{
	protected BaseGridAdapter		selectionManager	= null;
	protected GridView				gridView			= null;

	protected boolean				shareEnabled		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initViews();
	}

	/**
	 * On a configuration change the locale is reapplied and the layout is inflated and wired
	 * again, which replaces gridView and runs setupAdapter a second time.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(getLayoutId());
		initViews();
	}

	/**
	 * An override must supply a layout containing gridView_DataList, since initViews uses it
	 * without a null check.
	 */
	protected int getLayoutId()
	{
		return R.layout.activity_common_library;
	}

	protected void initViews()
	{
		gridView = (GridView) findViewById(R.id.gridView_DataList);

		setClickListenerById(R.id.imageView_Select, this);
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Import, this);
		setClickListenerById(R.id.button_Export, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Select_All, this);

		setClickListenerById(R.id.button_Cancel, this);

		setClickListenerById(R.id.button_Share, this);
		setClickListenerById(R.id.button_Delete, this);

		gridView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch on empty grid space clears the selection and consumes the event; a touch
				// on an item returns false so the grid's item handling still runs.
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
	public void finish()
	{
		// In batch mode, finish only leaves batch mode; a second call then closes the activity.
		if (clearBatchMode())
			return;

		super.finish();
	}

	/**
	 * Returns true only when it actually switched batch mode off, so callers can tell whether the
	 * action was consumed.
	 */
	public boolean clearBatchMode()
	{
		if (selectionManager != null && selectionManager.isSelectionMode())
		{
			selectionManager.setSelectionMode(false);
			return true;
		}

		return false;
	}

	/**
	 * 处理按钮
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imageView_Select:
			toggleBatchMode();
			break;
		case R.id.button_Add:
			onAddItem();
			break;
		case R.id.button_Import:
			importItems();
			break;
		case R.id.button_Export:
			exportItems();
			break;
		case R.id.button_OK:
			confirmSelection();
			break;
		case R.id.button_Select_All:
			// Select-all uses the button's own checked state as the new value for every item.
			selectionManager.setAllChecked(getCheckedById(R.id.button_Select_All));
			break;
		case R.id.button_Cancel:
			selectionManager.setSelectionMode(false);
			break;
		case R.id.button_Share:
			shareItems();
			break;
		case R.id.button_Delete:
			{
				confirmDeleteSelected();
			}
			break;
		default:
			break;
		}
	}

	protected abstract void onAddItem();

	protected abstract void importItems();

	protected abstract void exportItems();

	protected abstract void confirmSelection();

	protected abstract void toggleBatchMode();

	protected abstract void shareItems();

	protected abstract void deleteItems(ArrayList<Integer> itemList);

	protected abstract void deleteItem(final int position);

	protected abstract void openItem(int position);

	/**
	 * 删除后刷新
	 */
	public void onDataChanged()
	{
	}

	public void onReleaseData()
	{
	}

	/**
	 * 打开选中项
	 */
	@Override
	public void onItemOpen()
	{
		// 判断是否单选选择
		int nPosition = selectionManager.getSelectedPosition();
		if (nPosition < 0)
		{
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		openItem(nPosition);
	}

	/**
	 * In batch mode a tap toggles the item. Otherwise, a tap while something is selected only
	 * clears the selection; with nothing selected, an openable item opens and any other item
	 * becomes selected. For example, with item 3 selected, tapping 5 sets position to -1 and
	 * clears the selection.
	 */
	@Override
	public void onItemClicked(int position)
	{
		if (selectionManager.isSelectionMode())
		{
			selectionManager.toggleSelection(position);
		}
		else
		{
			if (selectionManager.getSelectedPosition() >= 0)
			{
				position = -1;
			}

			if (position >= 0 && selectionManager.isOpenable(position))
			{
				openItem(position);
			}
			else
			{
				selectPosition(position);
			}
		}
	}

	@Override
	public void onSelectModeChanged()
	{
		if (selectionManager.isSelectionMode())
		{
			setVisibilityById(R.id.linearLayout_Batch, View.VISIBLE);

			// 隐藏通用图标
			setVisibilityById(R.id.layout_function_normal, View.GONE);
		}
		else
		{
			setVisibilityById(R.id.linearLayout_Batch, View.GONE);

			// 显示通用图标
			setVisibilityById(R.id.layout_function_normal, View.VISIBLE);
		}
	}

	protected void confirmDeleteSelected()
	{
		MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_delete_select_items, R.string.button_ok, R.string.button_cancel);
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which)
			{
				// Positions are sorted ascending before deleteItems, so a selection made as 7, 2,
				// 5 arrives as 2, 5, 7; batch mode is then left and onDataChanged lets the
				// subclass refresh.
				ArrayList<Integer> itemList = selectionManager.getSelectedPositions();
				Collections.sort(itemList);
				deleteItems(itemList);
				clearBatchMode();
				onDataChanged();
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int which)
			{
			}
		});
		dialog.show();
	}

	@Override
	public void onItemDelete()
	{
		// Single delete needs a current selection; the position is read again when OK is pressed,
		// and both buttons clear the selection.
		if (selectionManager.getSelectedPosition() < 0)
		{
			return;
		}

		MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_delete_data, R.string.button_ok, R.string.button_cancel, false);
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which)
			{
				deleteItem(selectionManager.getSelectedPosition());

				selectPosition(-1);
				onDataChanged();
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

		// Share shows only when shareEnabled is true and at least one item is checked; the
		// select-all label carries the count, so three checked items give the label followed by
		// (3).
		setVisibilityById(R.id.button_Share, shareEnabled && (nDataCount > 0) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Delete, nDataCount > 0 ? View.VISIBLE : View.GONE);
		setTextById(R.id.button_Select_All, TextUtil.format2("%s(%d)", getString(R.string.button_select_all), nDataCount));
		setCheckedById(R.id.button_Select_All, selectionManager.isAllSelected());
	}

	protected void selectPosition(int position)
	{
		if (selectionManager != null)
		{
			selectionManager.setSelectedPosition(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from any started activity resets the grid to normal mode with nothing
		// selected, whatever the result code.
		clearBatchMode();
		selectPosition(-1);
	}
}
