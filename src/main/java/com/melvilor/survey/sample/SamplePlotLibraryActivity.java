/*
 * Shows the shared library's sample plots in a grid with the import, export and OK buttons hidden
 * and editing turned off. setupAdapter binds an adapter to a local list, and refreshPlots refills
 * that list from the library. Each deletion therefore goes to the library first and is then copied
 * back into the grid. Deleting is offered only when the caller did not ask to return to the survey
 * main screen.
 */
package com.melvilor.survey.sample;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.SamplePlotAdapter;

import java.util.ArrayList;

public class SamplePlotLibraryActivity extends CommonGridBaseActivity
{
	private boolean	returnToSurveyMain = false;

	private ArrayList<SamplePlot>	plots = new ArrayList<>();
	
	public SamplePlotLibraryActivity()
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Codes 1 and 2 show and hide the waiting indicator. Code 5 reloads the plots and
				// reports a successful import. Codes 6, 7 and 8 report import failure, export
				// success and export failure, and each also hides the indicator.
				switch (msg.what)
				{
				case 1:
					SamplePlotLibraryActivity.this.setWaitingVisible(true);
					break;
				case 2:
					SamplePlotLibraryActivity.this.setWaitingVisible(false);
					break;
				case 5:
					refreshPlots();
					SamplePlotLibraryActivity.this.clearTextById(R.string.string_prompt_import_file_succeed);
					SamplePlotLibraryActivity.this.setWaitingVisible(false);
					break;
				case 6:
					SamplePlotLibraryActivity.this.clearTextById(R.string.note_import_fail);
					SamplePlotLibraryActivity.this.setWaitingVisible(false);
					break;
				case 7:
					SamplePlotLibraryActivity.this.clearTextById(R.string.string_prompt_export_file_succeed);
					SamplePlotLibraryActivity.this.setWaitingVisible(false);
					break;
				case 8:
					SamplePlotLibraryActivity.this.clearTextById(R.string.string_prompt_export_file_failed);
					SamplePlotLibraryActivity.this.setWaitingVisible(false);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Rebuilds the adapter's list by copying each plot from the shared library in index order, so
	 * the grid matches the library after any change.
	 */
	private void refreshPlots()
	{
		plots.clear();
		
		for (int i = 0; i < SamplePlotLibrary.getInstance().getCount(); ++i)
		{
			SamplePlot plotItem = SamplePlotLibrary.getInstance().getPlot(i);
			
			plots.add(plotItem);
		}

		// Clearing the selection stops a stale index from pointing at a different plot once the
		// list has been rebuilt.
		selectionManager.setSelectedPosition(-1);
	};

	private void finishActivity()
	{
		super.finish();
	}

	@Override
	protected void setupAdapter()
	{
		setVisibilityById(R.id.button_Import, View.GONE);
		setVisibilityById(R.id.button_Export, View.GONE);
		setVisibilityById(R.id.button_OK, View.GONE);
		setTitleText(getString(R.string.main_menu_survey_sample_plot_stakeout));
		
		// This flag decides below whether rows can be deleted; when the extra is absent it
		// defaults to false, which leaves deletion enabled.
		returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);
		
		// The adapter is created once and reused when setupAdapter runs again; if creation throws,
		// setup stops before the grid is bound.
		try
        {
			if (null == selectionManager)
			{
				selectionManager = new SamplePlotAdapter(this, this, plots);
			}
	        
	        selectionManager.setEditable(false);
        }
        catch (Exception e1)
        {
        	e1.printStackTrace();
        	return;
        }

		selectionManager.setDeleteEnabled(!returnToSurveyMain);
		
		gridView.setAdapter(selectionManager);
		
		refreshPlots();
	}

	@Override
	public void openItem(int position)
	{
		if (position < 0)
		{
			return;
		}
		
		SamplePlot plotItem = plots.get(position);
	}

	@Override
	public void onItemEdit()
	{
		int nPos = selectionManager.getSelectedPosition();
		if (nPos < 0)
		{
			return;
		}

		SamplePlot attributeCodeInfo = plots.get(nPos);
	}


	@Override
	public void onItemApply()
	{
	}

	@Override
	protected void onAddItem()
	{
	}

	@Override
	protected void exportItems()
	{

	}

	@Override
	protected void importItems()
	{

	}

	@Override
	protected void toggleBatchMode()
	{

	}

	@Override
	protected void shareItems()
	{
		selectionManager.getSelectedPositions();
	}

	@Override
	protected void deleteItem(int position)
	{
		SamplePlotLibrary.getInstance().removePlot(position);
		refreshPlots();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> list)
	{
		// Positions are removed from the last listed one backwards, which keeps the others valid
		// when the list is ascending. For example, with [1, 3] plot 3 goes first, so plot 1 is
		// still at index 1.
		for (int i = list.size() - 1; i >= 0; --i)
		{
			SamplePlotLibrary.getInstance().removePlot(list.get(i));
		}
		refreshPlots();
	}

	@Override
	public void finish()
	{
		// While clearBatchMode returns true the activity stays open, so a back press first leaves
		// batch mode and only a later one closes the screen.
		if (clearBatchMode())
		{
			return;
		}
		
		finishActivity();
	}

	@Override
	protected void confirmSelection()
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}
