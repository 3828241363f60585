package com.melvilor.survey.electric;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.ElectricItemAdapter;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.survey.stakeout.ElementStakeoutController;

import app.cad.entity.PointEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;

import java.util.ArrayList;

/**
 * The library of polyline files (ElectricLineLibrary). Lines are added and edited in
 * ElectricLineActivity. Choosing a line returns its "Position" with result code 998; started with a
 * "SurveyWordModeId" (slope stakeout), it stakes out along the chosen line in that mode instead.
 */
public class PolylineLibraryActivity extends CommonGridBaseActivity
{
	private ArrayList<ElectricFileInfo> lines = new ArrayList<ElectricFileInfo>();

	@Override
	protected void setupAdapter()
	{
		setTitleText(getString(R.string.string_polyline_file));

		if (selectionManager == null)
		{
			selectionManager = new ElectricItemAdapter(this, this, lines);
		}
		gridView.setAdapter(selectionManager);

		reloadLines();
	}

	private void reloadLines()
	{
		lines.clear();
		for (int i = 0; i < ElectricLineLibrary.getInstance().getCount(); ++i)
		{
			lines.add(ElectricLineLibrary.getInstance().getLine(i));
		}
		selectionManager.setSelectedPosition(-1);
		selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void onAddItem()
	{
		Intent intent = new Intent(this, ElectricLineActivity.class);
		intent.putExtra("PolylineLibrary", true);
		intent.putExtra("Position", -1);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemEdit()
	{
		int position = selectionManager.getSelectedPosition();
		if (position < 0)
		{
			return;
		}

		Intent intent = new Intent(this, ElectricLineActivity.class);
		intent.putExtra("PolylineLibrary", true);
		intent.putExtra("Position", position);
		intent.putExtra("PolylineLineFilePath", lines.get(position).getFilePath());
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItem(int position)
	{
		ElectricLineLibrary.getInstance().removeLine(lines.get(position).getFilePath());
		ElectricLineLibrary.getInstance().save();
		reloadLines();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> itemList)
	{
		for (int i = itemList.size() - 1; i >= 0; --i)
		{
			ElectricLineLibrary.getInstance().removeLine(lines.get(itemList.get(i).intValue()).getFilePath());
		}
		ElectricLineLibrary.getInstance().save();
		reloadLines();
	}

	@Override
	protected void confirmSelection()
	{
		openItem(selectionManager.getSelectedPosition());
	}

	@Override
	public void onItemApply()
	{
		confirmSelection();
	}

	@Override
	protected void openItem(int position)
	{
		if (position < 0)
		{
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		int workModeCode = getIntent().getIntExtra("SurveyWordModeId", -1);
		if (workModeCode < 0)
		{
			Intent intent = new Intent();
			intent.putExtra("Position", position);
			setResult(998, intent);
			finish();
			return;
		}

		ElectricLine line = new ElectricLine();
		if (!line.loadFromString(lines.get(position).getFullPath()))
		{
			clearTextById(R.string.string_prompt_file_select_not_exist);
			return;
		}

		// The line's points become the polyline staked out in the given mode.
		PolylineElement polyline = new PolylineElement();
		for (int i = 0; i < line.getPointCount(); ++i)
		{
			PointEntity point = line.getPoint(i);
			Point3D vertex = new Point3D();
			vertex.easting = point.x;
			vertex.northing = point.y;
			vertex.elevation = point.z;
			polyline.addElement(vertex);
		}
		polyline.setStartStation(line.getStartMileage());
		ElementStakeoutController.getInstance().setLineData(polyline);
		ElementStakeoutController.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION);

		Intent intent = new Intent(this, MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", workModeCode);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (998 == resultCode && (R.id.button_Add == requestCode || R.id.button_Edit == requestCode))
		{
			reloadLines();
		}
	}

	@Override
	protected void importItems() {}

	@Override
	protected void exportItems() {}

	@Override
	protected void toggleBatchMode() {}

	@Override
	protected void shareItems() {}
}
