/*
 * Lets the user pick points from library search results and hands their ids back. setupAdapter
 * enters multi-select mode and shows the OK button; onOkClicked maps selected positions to ids
 * through pointIds, stores them in the static PointLibraryActivityV2.selectedPointIds, sets result
 * code 998, then clears through the callback or finishes the activity. Subclasses in this package
 * change only queryWith to narrow the search.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PointLibrarySelectListFragment extends PointCommonFragment
{
	public PointLibrarySelectListFragment(PointProgressCallback callback)
	{
		super(callback);
	}

	@Override
	protected void queryWith(QueryType queryType, String keyString)
	{
		showPointIds(ProjectDatabase.getInstance().searchPointIds(queryType, keyString));
	}

	@Override
	protected void onOkClicked()
	{
		if (null != callback)
		{
			callback.onBatchModeChanged(false);
		}

		// A new list is made on each OK, so earlier picks are discarded, and ids follow the order
		// of the selected positions.
		PointLibraryActivityV2.selectedPointIds = new ArrayList<>();
		ArrayList<Integer> selectedPositions = selectionManager.getSelectedPositions();
		for (int i = 0; i < selectedPositions.size(); i++) {
			long id = pointIds.get(selectedPositions.get(i));
			PointLibraryActivityV2.selectedPointIds.add(id);
		}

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

		// Exactly one selection shows the range button; two or more hide it and switch range mode
		// off and unchecked.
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

		setTextValue(R.id.button_Select_All, TextUtil.format2("%s(%d)", AppHelper.getStringById(R.string.button_select_all), selectedCount)); // 全选

		boolean allSelected = selectionManager.isAllSelected();
		setCheckedValue(R.id.button_Select_All, allSelected);
	}

	@Override
	protected void setupAdapter() {
		super.setupAdapter();

		// 进入多选模式
		selectionManager.setSelectionMode(true);
		// Restore and export are hidden here, leaving OK as the action that returns the selection.
		setViewVisibility(R.id.button_Restore, View.GONE);
		setViewVisibility(R.id.button_Export, View.GONE);
		setViewVisibility(R.id.button_OK, View.VISIBLE);
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_library_coordinate_point); // 坐标库.点
	}

	@Override
	protected int getQueryRequestCode()
	{
		return 18018;
	}

	@Override
	public boolean clearBatchMode()
	{
		return false;
	}
}
