/*
 * Lists deleted points from ProjectDatabase in a list that setupAdapter puts straight into
 * multi-select mode, with buttons to restore or permanently delete the selection. Both actions map
 * selected list positions to ids through the inherited pointIds list. Permanent deletion asks for
 * confirmation, deletes on a background thread while reporting progress to the callback, then
 * updates pointIds on the main thread. Restoring hands the chosen ids back through the static
 * PointLibraryActivityV2.selectedPointIds with result code 998, then clears through the callback
 * or finishes the activity.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.MessageDialog;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PointLibraryRestoreDeletePointFragment extends PointCommonFragment
{
	public PointLibraryRestoreDeletePointFragment(PointProgressCallback callback)
	{
		super(callback);
	}

	/**
	 * Turns batch mode on before the worker starts, then deletes ids in list order, and the
	 * callback can stop the run between records.
	 */
	private void deleteCompletely(final ArrayList<Long> recordIds) {
		if (null != callback)
		{
			callback.onBatchModeChanged(true);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				int j;

				for (j = 0; j < recordIds.size(); ++j) {

					// Progress is a whole percentage of records reached, checked before each
					// delete: four ids report 25, 50, 75 and 100. A false return stops the loop
					// before record j is deleted.
					if ((null != callback) && !callback.updateProgress((j + 1) * 100 / recordIds.size()))
						break;

					ProjectDatabase.getInstance().deletePoint(recordIds.get(j));
				}

				// At this point j equals the number of records actually deleted, whether the loop
				// ran to the end or was stopped.
				final int deletedCount = j;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// recordIds.get returns a Long, so remove(Object) drops that id by value
						// rather than by position, and only the first deletedCount ids are
						// removed.
						for (int k = 0; k < deletedCount; ++k)
							pointIds.remove(recordIds.get(k));

						if (null != callback)
						{
							callback.notifyDataChanged();
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void queryWith(QueryType queryType, String keyString)
	{
		showPointIds(ProjectDatabase.getInstance().getDeletedPointIds(queryType, keyString));
	}

	@Override
	protected void openRestoreDeleted()
	{
		if (null != callback)
		{
			callback.onBatchModeChanged(false);
		}

		// A new list replaces any earlier one, with ids in the order of the selected positions.
		PointLibraryActivityV2.selectedPointIds = new ArrayList<>();
		ArrayList<Integer> selectedPositions = selectionManager.getSelectedPositions();
		for (int i = 0; i < selectedPositions.size(); i++) {
			long id = pointIds.get(selectedPositions.get(i));
			PointLibraryActivityV2.selectedPointIds.add(id);
		}

		// The result is set before the callback clears the list; without a callback the activity
		// is closed instead.
		getActivity().setResult(998);
		if (null != callback)
			callback.onClear();
		else
			getActivity().finish();
	}

	@Override
	public void onSelectModeChanged()
	{
		if (selectionManager.isSelectionMode())
			setViewVisibility(R.id.linearLayout_Batch, View.VISIBLE);
		else
			setViewVisibility(R.id.linearLayout_Batch, View.GONE);
	}

	@Override
	public void onSelectionChanged()
	{
		int selectedCount = selectionManager.getSelectedPositions().size();

		// The range button shows only with exactly one selection; at two or more it is hidden and
		// range mode is switched off and unchecked, so 0 hides it, 1 shows it and 3 hides and
		// resets it.
		if (selectedCount < 2) {
			setViewVisibility(R.id.button_Select_Range, selectedCount == 1 ? View.VISIBLE : View.GONE);
		} else {
			setViewVisibility(R.id.button_Select_Range, View.GONE);
			selectionManager.setRangeEnabled(false);
			setCheckedValue(R.id.button_Select_Range, false); // 重置为普通模式
		}

		setViewVisibility(R.id.button_Share, View.GONE);
		setViewVisibility(R.id.button_Delete, View.GONE);
		setViewVisibility(R.id.button_Cancel, View.GONE);

		// The label carries the count, so three selected points give the select-all text followed
		// by (3).
		setTextValue(R.id.button_Select_All, TextUtil.format2("%s(%d)", AppHelper.getStringById(R.string.button_select_all), selectedCount)); // 全选

		boolean allSelected = selectionManager.isAllSelected();
		setCheckedValue(R.id.button_Select_All, allSelected);
	}

	@Override
	protected void setupAdapter() {
		super.setupAdapter();

		// 进入多选模式
		selectionManager.setSelectionMode(true);
		// The batch bar here offers only remove and restore, and remove is relabelled as permanent
		// deletion.
		setViewVisibility(R.id.button_Add, View.GONE);
		setViewVisibility(R.id.button_Import, View.GONE);
		setViewVisibility(R.id.button_Export, View.GONE);
		setViewVisibility(R.id.button_Remove, View.VISIBLE);
		setViewVisibility(R.id.button_Restore, View.VISIBLE);
		setViewVisibility(R.id.button_OK, View.GONE);

		setTextValue(R.id.button_Remove, getString(R.string.button_delete_completely));

		// 完全删除
		setClickListener(R.id.button_Remove, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<Long> selectedPointIds = new ArrayList<>();
				ArrayList<Integer> selectedPositions = selectionManager.getSelectedPositions();
				for (int i = 0; i < selectedPositions.size(); i++) {
					long id = pointIds.get(selectedPositions.get(i));
					selectedPointIds.add(id);
				}

				// With nothing selected no dialog appears, and cancelling the dialog leaves
				// everything unchanged.
				if (selectedPointIds.size() > 0) {
					MessageDialog messageDialog = new MessageDialog(getContext(), R.string.string_prompt, R.string.dialog_message_delete_select_items, R.string.button_ok, R.string.button_cancel);
					messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
						@Override
						public void onPositiveClick(View dialogView, DialogInterface dialogInterface, int i) {

							deleteCompletely(selectedPointIds);
						}

						@Override
						public void onNegativeClick(View dialogView, DialogInterface dialogInterface, int i) {

						}
					});
					messageDialog.show();
				}
			}
		});
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_library_coordinate_point); // 坐标库.点
	}

	@Override
	protected int getQueryRequestCode()
	{
		return 22114;
	}

	@Override
	public boolean clearBatchMode()
	{
		return false;
	}
}
