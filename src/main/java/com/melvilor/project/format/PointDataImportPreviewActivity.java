/*
 * Previews point records as a multi-select table and keeps only the rows the user leaves checked.
 * onCreate binds previewRecords to the PointFileFormat record list, then initViews lets the list
 * controller fill rows through getDataSize, getRowValues and findTextViews, with every row checked
 * at the start. Selection callbacks enable the import button and show or hide the range toggle,
 * and importSelected removes the unchecked records from that list before closing.
 */
package com.melvilor.project.format;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CustomListController;
import com.melvilor.base.custom.CustomListHost;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

/**
 * Shows the points held in PointFileFormat.getInstance().getPointRecords() as a table, with every row
 * selected at first. Importing trims that same list in place to the checked rows and returns
 * result code 100.
 */
public class PointDataImportPreviewActivity extends CommonBaseActivity implements CustomListHost {

	/**
	 * The controller is given this activity as its host and calls back into the CustomListHost
	 * methods below for row count, row text, views and selection events.
	 */
	private CustomListController	listHelper		= new CustomListController(this);
	/**
	 * Stays null until onCreate assigns it, and getDataSize and findTextViews dereference it, so
	 * the list controller must not query data before onCreate.
	 */
	private ArrayList<PointRecord3>	previewRecords	= null;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public boolean isMultiSelectEnabled() {
		return true;
	}

	public boolean hasHeader() {
		return true;
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.header_point_library_view;
	}

	@Override
	public int getDataSize() {
		return previewRecords.size();
	}

	@Override
	public int getTextColor(int position) {
		return Color.BLACK;
	}

	@Override
	public ArrayList<String> getRowValues(int position) {
		// An out-of-range position yields an empty row instead of throwing.
		if (position < 0 || position >= getDataSize()) {
			return new ArrayList<>();
		}
		PointRecord3 pointRecord = previewRecords.get(position);
		ArrayList<String> row = new ArrayList<>();
		row.add(pointRecord.name);
		// Stored lengths are in meters and are converted to the project's length unit before
		// formatting, for both coordinate types.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		// An NEh row has five values: name, north and east in the configured order, height, and
		// code. The value order must match the view order that findTextViews builds.
		if (pointRecord.getCoordType() == CoordType.TYPE_COORD_NEH) {
			tagNEhCoord pointENh = pointRecord.getNehCoord();
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				row.add(TextUtil.formatDouble(unitType.fromMeters(pointENh.getNorth())));
				row.add(TextUtil.formatDouble(unitType.fromMeters(pointENh.getEast())));
			} else {
				row.add(TextUtil.formatDouble(unitType.fromMeters(pointENh.getEast())));
				row.add(TextUtil.formatDouble(unitType.fromMeters(pointENh.getNorth())));
			}
			row.add(TextUtil.formatDouble(unitType.fromMeters(pointENh.getHeight())));
		} else {
			tagBLHCoord pointBLH = pointRecord.getCoord();
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			// Latitude and longitude are formatted with the project angle format and their compass
			// axis. Height is converted like the NEh height.
			row.add(angleFormat.formatDirected(pointBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
			row.add(angleFormat.formatDirected(pointBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST));
			row.add(TextUtil.formatDouble(unitType.fromMeters(pointBLH.getHeight())));
		}
		row.add(pointRecord.code);
		return row;
	}

	@Override
	public ArrayList<TextView> findTextViews(View view) {
		ArrayList<TextView> rowTextViews = new ArrayList<>();
		rowTextViews.add((TextView) view.findViewById(R.id.textView_Name));
		// The columns are chosen from the first record only. If it is not NEh, every row uses the
		// latitude, longitude and altitude views. If the list is empty or the first record is NEh,
		// every row uses the north, east and height views. A row of the other type still fills the
		// views by position.
		if (previewRecords.size() > 0 && previewRecords.get(0)
				.getCoordType() != CoordType.TYPE_COORD_NEH) {
			rowTextViews.add((TextView) view.findViewById(R.id.textView_Latitude));
			rowTextViews.add((TextView) view.findViewById(R.id.textView_Longitude));
			rowTextViews.add((TextView) view.findViewById(R.id.textView_Altitude));
		} else {
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				rowTextViews.add((TextView) view.findViewById(R.id.textView_North));
				rowTextViews.add((TextView) view.findViewById(R.id.textView_East));
			} else {
				rowTextViews.add((TextView) view.findViewById(R.id.textView_East));
				rowTextViews.add((TextView) view.findViewById(R.id.textView_North));
			}
			rowTextViews.add((TextView) view.findViewById(R.id.textView_Height));
		}
		rowTextViews.add((TextView) view.findViewById(R.id.textView_Code));
		return rowTextViews;
	}

	public int getLayoutId() {
		return R.layout.activity_import_point_data_preview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// This must run before initViews, because listHelper.reload reads the data size and rows
		// from this list.
		previewRecords = PointFileFormat.getInstance().getPointRecords();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list controller is reset on every resume, including the first one after onCreate.
		listHelper.onReset();
	}

	private void initViews() {
		// The order matters: reload the rows, enter selection mode, then selectAll, so that every
		// row starts checked.
		listHelper.reload();
		clearSelection();
		reloadList();
		setClickListenerById(R.id.button_Select_Range, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Range selection follows the toggle's current checked state each time it is
				// tapped.
				listHelper.setRangeSelect(getCheckedById(R.id.button_Select_Range));
			}
		});

		setClickListenerById(R.id.button_Import, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importSelected();
			}
		});

		setClickListenerById(R.id.button_Cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemSelected(int position) {
	}

	@Override
	public void onActiveItemChanged(int position) {
	}

	// Keeps only the selected records in the shared preview list
	private void importSelected() {
		// These are positions in previewRecords. Every index from 0 to size-1 that is absent here
		// is removed.
		ArrayList<Integer> selectRecordIndexArray = getSelectedIndices();

		// When every row is selected the counts match and nothing is removed.
		if (previewRecords.size() != selectRecordIndexArray.size()) {
			ArrayList<Integer> deleteRecordIndexArray = new ArrayList<>();

			for (int i = 0; i < previewRecords.size(); ++i) {
				if (!selectRecordIndexArray.contains(i)) {
					deleteRecordIndexArray.add(i);
				}
			}
			// Removal runs from the highest index down, so earlier removals don't shift the
			// positions still to remove. For example, removing 1 and 3 from [a,b,c,d] takes d,
			// then b, which leaves [a,c]. In ascending order, removing b first would make index 3
			// out of range.
			for (int i = deleteRecordIndexArray.size() - 1; i >= 0; --i) {
				// The int cast picks remove(int index). Passing the Integer would call
				// remove(Object) and look for an equal element instead.
				previewRecords.remove((int) deleteRecordIndexArray.get(i));
			}
		}

		// The trimmed list itself is the outcome. No result Intent is set.
		setResult(100);
		finish();
	}

	public void onRefresh() {
	}

	@Override
	public void notifySelectionCount(int selectedCount) {
		// Import is allowed only while at least one row is checked.
		setViewEnabled(R.id.button_Import, selectedCount >= 1);
		// The range toggle is shown only when exactly one row is checked. When it becomes visible,
		// its saved checked state is applied again. Any other count hides it and turns range
		// selection off.
		if (selectedCount == 1) {
			if (getVisibilityById(R.id.button_Select_Range) == View.GONE) {
				setVisibilityById(R.id.button_Select_Range, View.VISIBLE);
				listHelper.setRangeSelect(getCheckedById(R.id.button_Select_Range));
			}
		} else {
			setVisibilityById(R.id.button_Select_Range, View.GONE);
			listHelper.setRangeSelect(false);
		}
	}

	@Override
	public void onSelectionStateChanged(boolean selected) {
	}

	public ArrayList<Integer> getSelectedIndices() {
		return listHelper.getSelectedPositions();
	}

	public void clearSelection() {
		listHelper.enterSelectionMode();
	}

	@Override
	public void onSelectionCleared() {
		// Clearing the selection hides the range toggle and turns off range selection, as
		// notifySelectionCount does for counts other than one.
		setVisibilityById(R.id.button_Select_Range, View.GONE);
		listHelper.setRangeSelect(false);
	}

	public void reloadList() {
		// This selects every row. It does not reload any data.
		listHelper.selectAll();
	}

	@Override
	public String[] getColumnTitles() {
		return null;
	}
}
