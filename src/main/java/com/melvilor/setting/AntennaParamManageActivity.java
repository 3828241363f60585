/*
 * Shows the antenna records held by the AntennaListManager singleton in a grid, and lets the user
 * add, edit or delete them or pick one to hand back to the caller. The items list is a snapshot of
 * the manager's records, and reloadList refills it after every change. Add and edit go through
 * EditAntennaParamItemActivity, and the request code tells an add from an edit when the result
 * comes back. Changes reach storage only when finish calls saveAntennas.
 */
package com.melvilor.setting;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.ItemAdapter;

import app.survey.config.CoordRecord;

import java.util.ArrayList;

public class AntennaParamManageActivity extends CommonGridBaseActivity
{
	/**
	 * Refilled in place by reloadList, so the adapter built over it in setupAdapter keeps seeing
	 * the current records.
	 */
	private ArrayList<CoordRecord>	items = new ArrayList<CoordRecord>();

	private void reloadList() 
	{
		items.clear();
		for( int i = 0; i < AntennaListManager.getInstance().getCount(); ++i )
		{
			items.add(AntennaListManager.getInstance().getAntenna(i));
		}

		// Clears the selection because a position from before the reload may now point at a
		// different record.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	protected void setupAdapter() 
	{
		setTitleText(getString(R.string.title_antenna_param_manager));
		
		try
		{
			if (selectionManager == null)
			{
				selectionManager = new ItemAdapter(this, this, items);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);
		
		reloadList();
	}


	@Override
	protected void onAddItem()
	{
		Intent intent = new Intent();
		intent.setClass(this, EditAntennaParamItemActivity.class);
		
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void deleteItem(int nPos)
	{
		AntennaListManager.getInstance().removeAntenna(nPos);
		
		reloadList();
	}

	@Override
	public void onItemEdit()
	{
		int nPos = selectionManager.getSelectedPosition();
		if (nPos < 0)
		{
			return;
		}
		
		CoordRecord itemInfo = (CoordRecord) selectionManager.getItem(nPos);
		
		Intent intent = new Intent();
		intent.setClass(this, EditAntennaParamItemActivity.class);
		intent.putExtra("Position", nPos);
		intent.putExtra("AntennaInfo", itemInfo.toString());
		
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedIndices)
	{
		// Walks from the highest index down. Each removal from the manager then leaves the lower
		// indices still to be removed pointing at the same records as the items snapshot that
		// getItem reads. This needs selectedIndices in ascending order; for example, [1, 3]
		// removes 3 and then 1.
		for (int i = selectedIndices.size() - 1; i >= 0; i--) 
		{
			int index = selectedIndices.get(i);

			CoordRecord pointInfo = (CoordRecord) selectionManager.getItem(index);

			// only user-defined antennas (id >= 256) can be removed
			if (pointInfo.pointId >= 256) 
			{
				AntennaListManager.getInstance().removeAntenna(index);
			}
		}				

		reloadList();
	}

	@Override
	public void finish() 
	{
		// Saving before super.finish means the exit through openItem also persists the list.
		AntennaListManager.getInstance().saveAntennas();
		
		super.finish();
	}

	@Override
	public void openItem(int nPos)
	{
		if (nPos < 0)
		{
			return;
		}
		
		CoordRecord activePointInfo = (CoordRecord)selectionManager.getItem(nPos);
		
		Intent intent = new Intent();
		intent.putExtra("AntennaInfo", activePointInfo.toString());
		
		setResult(998, intent);
		finish();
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
	protected void confirmSelection() 
	{
	}

	@Override
	protected void toggleBatchMode() 
	{
	}

	@Override
	protected void shareItems() 
	{
	}

	@Override
	public void onItemApply() 
	{
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result code, such as a cancelled edit, leaves the list unchanged.
		if( 998 == resultCode )
		{
			if( data != null )
			{
				CoordRecord antennaRecord = new CoordRecord();
				antennaRecord.parse(data.getStringExtra("AntennaInfo"));

				if( R.id.button_Add == requestCode )
				{
					AntennaListManager.getInstance().addAntenna(antennaRecord);
				}
				else
				{
					// Every request code other than button_Add is treated as an edit, and Position
					// is -1 when the extra is absent.
					int itemPos = data.getIntExtra("Position", -1);
					AntennaListManager.getInstance().setAntenna(itemPos, antennaRecord);
				}

				reloadList();
			}			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
