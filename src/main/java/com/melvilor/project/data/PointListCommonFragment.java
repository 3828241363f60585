/*
 * Adds a list-style view of project points beside the grid inherited from the parent fragment,
 * with multi-select, range select, deletion, point details and a batch antenna setting. A
 * CustomListController owns the list rows and their selection, while the parent's selectionManager
 * serves the grid. Most methods check isListViewVisible first and route the call to whichever view
 * is on screen. List positions run in reverse order of pointIds, so each lookup converts them with
 * getDataSize() - position - 1. The antenna flow opens the rover antenna settings with values
 * taken from a selected point, and onActivityResult writes the returned values into every selected
 * point that qualifies.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.custom.CustomListController;
import com.melvilor.base.custom.CustomListHost;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.survey.record.PointRecord3;

import app.survey.config.CoordRecord;
import app.survey.config.AntennaType;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public abstract class PointListCommonFragment extends PointCommonFragment implements CustomListHost
{
	/**
	 * The controller is created with this fragment as its host, so it calls back into the
	 * CustomListHost methods below.
	 */
	private CustomListController	listHelper	= new CustomListController(this);

	@Override
	public boolean isMultiSelectEnabled()
	{
		return true;
	}

	@Override
	public void onSelectionStateChanged(boolean isSelectAll)
	{
	}

	@Override
	public String[] getColumnTitles()
	{
		return null;
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public int getTextColor(int position)
	{
		return Color.BLACK;
	}

	@Override
	public void onActiveItemChanged(int position)
	{
	}

	@Override
	protected ArrayList<Integer> getSelectedIndexes()
	{
		if (this.isListViewVisible())
			return getSelectedPositions();
		return selectionManager.getSelectedPositions();
	}

	@Override
	public void notifySelectionCount(int selectionMode)
	{
		// Modes below 2 show the range button only for mode 1. Any higher mode hides the button,
		// turns range selection off and unchecks it so its checked state stays in step.
		if (selectionMode < 2)
		{
			this.setViewVisibility(R.id.button_Select_Range, selectionMode == 1 ? View.VISIBLE : View.GONE);
		}
		else
		{
			this.setViewVisibility(R.id.button_Select_Range, View.GONE);
			this.listHelper.setRangeSelect(false);
			this.setCheckedValue(R.id.button_Select_Range, false);
		}
	}

	public PointListCommonFragment(PointProgressCallback callback)
	{
		super(callback);
	}

    @Override
    public void onItemSelected(int position)
    {
        // Converts the list position to a data index: with 10 items, position 0 deletes index 9.
        this.deleteItem(getDataSize() - position - 1);
    }

    public boolean isAllSelected()
	{
		return this.listHelper.exitSelectionMode();
	}

	public View getListView()
	{
		return this.listHelper.getHeaderView();
	}

	public ArrayList<Integer> getSelectedPositions()
	{
		return this.listHelper.getSelectedPositions();
	}

	@Override
	public abstract int getDataSize();

	@Override
	public void loadData()
	{
		// A pending full reload takes priority. Otherwise only the visible view is refreshed, and
		// in grid mode the grid selection is cleared with -1.
		if (this.bNeedReloadList)
		{
			reloadList();
		}
		else if (this.isListViewVisible())
		{
			refreshListView();
		}
		else
		{
			selectionManager.setSelectedPosition(-1);
		}
	}

	public int getSelectedDataIndex()
	{
		// Returns -1 when nothing is checked or the checked position is out of range. Otherwise it
		// returns the reversed index, so position 2 of 8 rows gives 5.
		int position = this.listHelper.getCheckedPosition();
		if (position < 0 || position >= this.listHelper.getDataSize())
		{
			return -1;
		}
		return this.listHelper.getDataSize() - position - 1;
	}

	@Override
	public boolean clearBatchMode()
	{
		// In list mode, batch mode is ended through the list controller and its result is
		// returned. In grid mode the parent handles it.
		if (this.isListViewVisible())
		{
			return this.isAllSelected();
		}
		else
		{
			return super.clearBatchMode();
		}
	}

	public boolean isListViewVisible()
	{
		View listView = this.findViewById(R.id.linearLayout_ListView);
		return listView != null && listView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showSelectionUI()
	{
		this.setViewVisibility(R.id.button_Details, View.GONE);
		this.setViewVisibility(R.id.button_AntennaHeight, View.VISIBLE);
	}

	public boolean isSingleSelected()
	{
		return this.listHelper.isSelectionMode();
	}

	public void deleteSelected()
	{
		this.listHelper.confirmDelete();
	}

	@Override
	public View findViewById(int id)
	{
		// Looks only inside this fragment's root view, so rootView must exist before any
		// visibility helper runs.
		return this.rootView.findViewById(id);
	}

	@Override
	public void onSelectionCleared()
	{
		// Returns the button bar to its no-selection state: range select is off and unchecked,
		// details is shown and antenna height is hidden.
		this.setViewVisibility(R.id.button_Select_Range, View.GONE);
		this.listHelper.setRangeSelect(false);
		this.setCheckedValue(R.id.button_Select_Range, false);
		this.setViewVisibility(R.id.button_Details, View.VISIBLE);
		this.setViewVisibility(R.id.button_AntennaHeight, View.GONE);
	}

	public void setListMode(boolean isList)
	{
		// List mode shows remove and hides import and export. It shows either details or antenna
		// height, depending on whether the list is in selection mode. Grid mode reverses this and
		// hides all three list buttons.
		if (isList)
		{
			this.setViewVisibility(R.id.gridView_DataList, View.GONE);
			this.setViewVisibility(R.id.linearLayout_ListView, View.VISIBLE);
			this.setViewVisibility(R.id.linearLayout_Batch, View.GONE);
			this.setViewVisibility(R.id.button_Remove, View.VISIBLE);
			this.setViewVisibility(R.id.button_Details, this.isSingleSelected() ? View.GONE : View.VISIBLE);
			this.setViewVisibility(R.id.button_AntennaHeight, this.isSingleSelected() ? View.VISIBLE : View.GONE);
			this.setViewVisibility(R.id.button_Import, View.GONE);
			this.setViewVisibility(R.id.button_Export, View.GONE);

			this.refreshListView();
		}
		else
		{
			this.setViewVisibility(R.id.gridView_DataList, View.VISIBLE);
			this.setViewVisibility(R.id.linearLayout_ListView, View.GONE);
			selectionManager.notifyDataSetChanged();
			this.setViewVisibility(R.id.button_Remove, View.GONE);
			this.setViewVisibility(R.id.button_Details, View.GONE);
			this.setViewVisibility(R.id.button_AntennaHeight, View.GONE);
			this.setViewVisibility(R.id.button_Import, View.VISIBLE);
			this.setViewVisibility(R.id.button_Export, View.VISIBLE);
		}
	}

	public void refreshListView()
	{
		this.listHelper.refreshList();
	}

	@Override
	protected void selectRange(boolean isRange)
	{
		if (this.isListViewVisible())
		{
			this.listHelper.setRangeSelect(isRange);
		}
		else
		{
			selectionManager.setRangeEnabled(isRange);
		}
	}

	@Override
	protected void setupAdapter()
	{
		super.setupAdapter();

		this.setClickListener(R.id.button_Remove, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteSelected();
			}
		});

		this.setClickListener(R.id.button_Details, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editPoint(getSelectedDataIndex());
			}
		});

		this.setClickListener(R.id.button_AntennaHeight, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openAntennaSetting();
			}
		});

		// The list rows are loaded only after the parent adapter and the button listeners are set
		// up.
		this.listHelper.reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the low 16 bits are compared, so a request code whose upper bits carry a fragment
		// index still matches 1421.
		switch(requestCode & 0x0000FFFF)
		{
		case 1421:	// 批量设置天线高、杆高、量高等参数
			if (resultCode == 998 && data != null)
			{
			    AntennaType antennaType = AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", AntennaType.Pole.getCode()));
                double dAntennaHeight = data.getDoubleExtra("AntennaMeasureHeight", 0.0f);
                CoordRecord antennaInfo = new CoordRecord();
                antennaInfo.parse(data.getStringExtra("AntennaInfo"));

                // Each selected row is mapped through the reversed index to its point id, and
                // points missing from the database are skipped.
                ArrayList<Integer> arrayList = this.getSelectedPositions();
				for (int i = 0; i < arrayList.size(); i++)
				{
                    long objectId = this.pointIds.get(getDataSize() - arrayList.get(i) - 1);

					PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(objectId);
					if (null == pointRecord)
					{
						continue;
					}

					// Only points with a survey record take the new antenna values. The sensor
					// type value must be at most that of TYPE_SENSOR_TILT_COMVAV, or the type must
					// be TYPE_SENSOR_TILT_EMILID.
					if (pointRecord.surveyRecord != null && (pointRecord.surveyRecord.getSensorType().getValue() <= SensorType.TYPE_SENSOR_TILT_COMVAV.getValue() || pointRecord.surveyRecord.getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID))
					{
						// A point is rewritten only when its type differs, its height differs by
						// more than 0.0001, or its coordinate string differs. Coordinates are
						// recalculated before the record is saved.
						if (pointRecord.surveyRecord.getProjectionType() != antennaType
							|| Math.abs(pointRecord.surveyRecord.getGeoidHeight() - dAntennaHeight) > 0.0001
							|| !pointRecord.surveyRecord.getCoordSystem().toString().equals(antennaInfo.toString())
                            )
						{
							pointRecord.surveyRecord.setProjectionType(antennaType);
							pointRecord.surveyRecord.setGeoidHeight(dAntennaHeight);
							pointRecord.surveyRecord.setCoordSystem(antennaInfo);
							pointRecord.surveyRecord.recalculateCoords();

							ProjectDatabase.getInstance().updatePoint(pointRecord);
						}
					}
				}
			}
			break;
		}
		
		// The parent always sees the result too, including request codes not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openAntennaSetting()
	{
        // The method returns without opening settings when no selected point qualifies, because
        // antennaType then stays null.
        AntennaType antennaType = null;
        double dAntennaHeight = 0.0f;
        CoordRecord antennaInfo = null;

		ArrayList<Integer> arrayList = this.getSelectedPositions();
		for (int i = 0; i < arrayList.size(); i++)
		{
            long objectId = this.pointIds.get(getDataSize() - arrayList.get(i) - 1);

			PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(objectId);
			if (null == pointRecord)
			{
				continue;
			}

			// The first selected point that passes the same sensor test as onActivityResult
			// supplies the starting values, and later points are not read.
			if (pointRecord.surveyRecord != null && (pointRecord.surveyRecord.getSensorType().getValue() <= SensorType.TYPE_SENSOR_TILT_COMVAV.getValue() || pointRecord.surveyRecord.getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID))
			{
                antennaType = pointRecord.surveyRecord.getProjectionType();
                dAntennaHeight = pointRecord.surveyRecord.getGeoidHeight();
                antennaInfo = pointRecord.surveyRecord.getCoordSystem();
				break;
			}
		}

		if (antennaType == null)
			return;

		Intent intent = new Intent();

		intent.putExtra("AntennaMeasureType", antennaType.getCode());
		intent.putExtra("AntennaMeasureHeight", dAntennaHeight);
		intent.putExtra("AntennaInfo", antennaInfo.toString());

		intent.setClass(getContext(), SettingRoverAntennaActivity.class);
		// Started from the activity with request code 1421, which onActivityResult matches after
		// masking.
		getActivity().startActivityForResult(intent, 1421);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		this.listHelper.onReset();
	}
}
