/*
 * A grid page that lists and edits the vertical curve sections held by StakeRoadManager. loadData
 * copies the manager's sections into sectionItems, which the adapter displays. New and edited rows
 * go through EditVerticalCurveItemActivity under request codes 194 and 222, and an accepted result
 * is written to the manager before the page reloads. The calculation mode selector writes straight
 * to the manager.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.VerticalCurveAdapter;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagVtcSectionItem;

import java.util.ArrayList;

public class RoadVerticalCurveFragment extends CommonGridBaseFragment {
	/**
	 * A copy of the manager's sections; loadData refills this same list object, which setupAdapter
	 * passed to the adapter.
	 */
	private ArrayList<tagVtcSectionItem> sectionItems = new ArrayList<tagVtcSectionItem>();

	@Override
	public void loadData() {
		// Before the view exists there is nothing to fill.
		if (null == rootView) {
			return;
		}

		CustomTextViewLayoutSelect linearLayoutType = (CustomTextViewLayoutSelect) rootView
				.findViewById(R.id.linearLayout_Type);
		linearLayoutType.selectById(StakeRoadManager.getInstance().getVtcSectionCalcMode().getValue());

		sectionItems.clear();
		for (int i = 0; i < StakeRoadManager.getInstance().getVtcSectionCount(); i++) {
			tagVtcSectionItem sectionItem = new tagVtcSectionItem();
			StakeRoadManager.getInstance().getVtcSectionItem(i, sectionItem);
			sectionItems.add(sectionItem);
		}

		// selectionManager is set in setupAdapter, which calls loadData only after assigning it.
		selectionManager.notifyDataSetChanged();
	}

	@Override
	public void onItemEdit() {
		int nIndex = selectionManager.getSelectedPosition();
		if (nIndex < 0) {
			return;
		}

		tagVtcSectionItem sectionItem = (tagVtcSectionItem) selectionManager.getItem(nIndex);

		Intent intent = new Intent(getContext(), EditVerticalCurveItemActivity.class);
		intent.putExtra("Position", nIndex);
		// The item travels as text, and onActivityResult rebuilds it with parseString.
		intent.putExtra("VtcSectionItem", sectionItem.toString());
		getActivity().startActivityForResult(intent, 222);
	}

	@Override
	protected void setupAdapter() {
		CustomTextViewLayoutSelect linearLayoutType = (CustomTextViewLayoutSelect) rootView
				.findViewById(R.id.linearLayout_Type);
		linearLayoutType.setVisibility(View.VISIBLE);
		linearLayoutType.setTitle(AppHelper.getStringById(R.string.label_road_vertical_calc_mode));
		linearLayoutType.addLabelWithId(AppHelper.getStringById(R.string.label_road_vertical_calc_1), VtcSectionCalcMode.VTC_SECTION_CALC_MODE_CIRCULAR.getValue());
		linearLayoutType.addLabelWithId(AppHelper.getStringById(R.string.label_road_vertical_calc_2), VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA.getValue());
		linearLayoutType.selectById(StakeRoadManager.getInstance().getVtcSectionCalcMode().getValue());
		linearLayoutType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

			@Override
			public void onItemSelected(View view, String label, int nId) {
				StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.fromValue(nId));
			}
		});

		VerticalCurveAdapter adapter;
		// If the adapter cannot be built, the grid gets none and loadData is skipped.
		try {
			adapter = new VerticalCurveAdapter(getContext(), this, sectionItems);
			selectionManager = adapter;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(adapter);

		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 998 with data applies anything: 194 adds at the returned position and
		// 222 replaces the item there.
		if (resultCode == 998 && data != null) {
			if (requestCode == 194 || requestCode == 222) {
				// Set to -1 when the editor sent no position.
				int nPosition = data.getIntExtra("Position", -1);

				tagVtcSectionItem sectionItem = new tagVtcSectionItem();
				sectionItem.parseString(data.getStringExtra("VtcSectionItem"));

				if (requestCode == 194) {
					StakeRoadManager.getInstance().addVtcSectionItemAt(sectionItem, nPosition);
				} else if (requestCode == 222) {
					StakeRoadManager.getInstance().setVtcSectionItem(nPosition, sectionItem);
				}

				loadData();

				// NextItem opens a fresh editor straight away, with defaults taken from the new
				// last row.
				if (data.getBooleanExtra("NextItem", false)) {
					startNewItemEdit();
				}
			}
		}
	}

	@Override
	public boolean isInputValid() {
		return true;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.string_design_data);
	}

	@Override
	public void onItemShare() {
		int nIndex = selectionManager.getSelectedPosition();
		if (nIndex < 0) {
			return;
		}

		Intent intent = new Intent(getContext(), EditVerticalCurveItemActivity.class);
		// Any row other than the first passes the preceding section's curve length and slope ratio as defaults.
		if (nIndex > 0) {
			intent.putExtra("InputCurveLength", sectionItems.get(nIndex - 1).getCurveLength());
			intent.putExtra("InputSlopeRatio", sectionItems.get(nIndex - 1).getSlopeOut());
		}
		// The selected row's index becomes the insert position for request 194.
		intent.putExtra("Position", nIndex);

		getActivity().startActivityForResult(intent, 194);
	}

	@Override
	protected void deleteItem(int nIndex) {
		// The manager is changed first, and loadData then rebuilds the list from it.
		StakeRoadManager.getInstance().removeVtcSectionItem(nIndex);
		sectionItems.remove(nIndex);

		loadData();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectList) {
		// Works back from the last selected entry, and loadData then rebuilds the list from the
		// manager.
		for (int i = selectList.size() - 1; i >= 0; --i) {
			StakeRoadManager.getInstance().removeVtcSectionItem(selectList.get(i).intValue());
			sectionItems.remove(selectList.get(i));
		}

		loadData();
	}

	@Override
	protected void shareItems() {
	}

	@Override
	public void onUpdateView() {

	}

	/**
	 * Starts an editor for a new row at the end. When rows exist it passes the count and the last
	 * row's curve length and outgoing slope as defaults. With no rows it passes no extras, so the
	 * result's position is -1.
	 */
	public void startNewItemEdit() {
		Intent intent = new Intent(getContext(), EditVerticalCurveItemActivity.class);
		if (sectionItems.size() > 0) {
			intent.putExtra("SectionItemCount", sectionItems.size());
			intent.putExtra("InputCurveLength", sectionItems.get(sectionItems.size() - 1).getCurveLength());
			intent.putExtra("InputSlopeRatio", sectionItems.get(sectionItems.size() - 1).getSlopeOut());
		}

		getActivity().startActivityForResult(intent, 194);
	}

}
