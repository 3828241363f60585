package com.melvilor.survey.curve;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CurveListAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import java.util.ArrayList;

/**
 * Grid of the curves in the project's curve library (StakeoutCurveController). Opening a curve
 * selects it for stakeout; unless opened from the survey screen ("ReturnToSurveyMain"), a curve
 * stakeout survey screen is started. Curves come in by importing a library file or through the
 * curve editor (Add).
 */
public class CurveLibraryActivity extends CommonGridBaseActivity
{
	private boolean returnToSurveyMain = false;

	private ArrayList<CurveDesign> curveItems = new ArrayList<CurveDesign>();

	@Override
	protected void setupAdapter()
	{
		setVisibilityById(R.id.button_Import, View.VISIBLE);
		setVisibilityById(R.id.button_Add, View.VISIBLE);
		setVisibilityById(R.id.button_Export, View.GONE);
		setVisibilityById(R.id.button_OK, View.VISIBLE);

		setTitleText(getString(R.string.title_curve_library));

		returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

		if (null == selectionManager)
		{
			selectionManager = new CurveListAdapter(this, this, curveItems);
		}
		gridView.setAdapter(selectionManager);

		StakeoutCurveController.getInstance().loadCurves();
		reloadCurveItems();
	}

	private void reloadCurveItems()
	{
		curveItems.clear();
		for (int i = 0; i < StakeoutCurveController.getInstance().getCurveCount(); i++)
		{
			curveItems.add(StakeoutCurveController.getInstance().getCurve(i));
		}
		selectionManager.notifyDataSetChanged();
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void openItem(int position)
	{
		if (position < 0 || position >= curveItems.size())
		{
			return;
		}

		StakeoutCurveController.getInstance().setActive(true);
		// Another index first, so choosing the curve already selected rebuilds its stake nodes.
		StakeoutCurveController.getInstance().setIndex(-1);
		StakeoutCurveController.getInstance().setIndex(position);

		if (!returnToSurveyMain)
		{
			Intent intentSurvey = new Intent(this, MainPointSurveyActivity.class);
			intentSurvey.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_CURVE.getCode());
			startActivity(intentSurvey);
		}
		setResult(100);
		super.finish();
	}

	@Override
	protected void importItems()
	{
		Intent intent = new Intent(this, FileSelectActivity.class);
		ArrayList<String> formatNames = new ArrayList<>();
		formatNames.add(getString(R.string.title_curve_library) + "(*.txt)");
		intent.putStringArrayListExtra("FileFormatList", formatNames);
		startActivityForResult(intent, R.id.button_Import);
	}

	@Override
	protected void deleteItem(int position)
	{
		StakeoutCurveController.getInstance().removeCurve(position);
		StakeoutCurveController.getInstance().saveCurves();
		reloadCurveItems();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> itemList)
	{
		// Removed from the end, so the positions still to remove do not shift.
		for (int i = itemList.size() - 1; i >= 0; --i)
		{
			StakeoutCurveController.getInstance().removeCurve(itemList.get(i));
		}
		StakeoutCurveController.getInstance().saveCurves();
		reloadCurveItems();
	}

	@Override
	public void finish()
	{
		// The first back press only leaves batch mode.
		if (clearBatchMode())
		{
			return;
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (998 == resultCode && null != data && R.id.button_Add == requestCode)
		{
			CurveDesign curve = new CurveDesign();
			curve.parseFrom(data.getStringExtra("CurveItem"));
			StakeoutCurveController.getInstance().addCurve(curve);
			StakeoutCurveController.getInstance().saveCurves();
			reloadCurveItems();

			// Next opens the editor again for another curve
			if (data.getBooleanExtra("NextItem", false))
			{
				onAddItem();
			}
		}
		else if (998 == resultCode && null != data && R.id.button_Import == requestCode)
		{
			String strFilePath = data.getStringExtra("RootPath");
			if (null != strFilePath && StakeoutCurveController.getInstance().importCurves(strFilePath))
			{
				reloadCurveItems();
			}
			else
			{
				showPromptById(R.string.string_prompt_import_file_failed);
			}
		}
	}

	@Override
	protected void onAddItem()
	{
		startActivityForResult(new Intent(this, EditCurveItemActivity.class), R.id.button_Add);
	}

	@Override
	protected void exportItems()
	{
	}

	@Override
	protected void confirmSelection()
	{
		// OK stakes the selected curve, as opening it does
		openItem(selectionManager.getSelectedPosition());
	}

	@Override
	protected void toggleBatchMode()
	{
	}

	@Override
	protected void shareItems()
	{
	}
}
