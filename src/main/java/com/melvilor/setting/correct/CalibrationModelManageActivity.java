/*
 * Lists the calibration models held by CorrectManager in a grid and lets the user add, edit,
 * delete, share or pick one. Add and edit open CalibrationModelSettingActivity with
 * R.id.button_Add or R.id.button_Edit as request codes. The returned parameter string is parsed
 * into a PointPairRecord, which is added or updated in place, and each change reloads the list.
 * Picking an item returns its index and serialized parameters with result 998, and CorrectManager
 * is saved when the activity is destroyed.
 */
package com.melvilor.setting.correct;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ModelListAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.PointPairRecord;

import java.util.ArrayList;

public class CalibrationModelManageActivity extends CommonGridBaseActivity
{		
	/**
	 * The same list instance is given to the adapter, so loadModels refills it rather than
	 * replacing it.
	 */
	private ArrayList<PointPairRecord> models = new ArrayList<PointPairRecord>();
		
	private void loadModels()
	{
		models.clear();
		for(int i = 0; i < CorrectManager.getInstance().getCount(); ++i)
		{
			models.add(CorrectManager.getInstance().getItem(i));
		}
	
		// Selection is cleared after each reload, since an old index may now point at a different
		// model.
		selectionManager.setSelectedPosition(-1);
	}
			
	@Override
	protected void setupAdapter()
	{
		//set title
		setTitleText(getString(R.string.string_calibration_model_manage));
		setVisibilityById(R.id.button_OK, View.GONE);	
		
		try
		{
			// The adapter is created only once. If creation throws, the grid is left without an
			// adapter and no models are loaded.
			if (null == selectionManager)
			{
				//setup adapter
				selectionManager = new ModelListAdapter(this, this, models);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);
		
		loadModels();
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
	protected void onAddItem()
	{
		//add model item
		Intent intent = new Intent(this, CalibrationModelSettingActivity.class);
		intent.putExtra("CalibrationModelLibrary", true);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void deleteItem(int index)
	{
		CorrectManager.getInstance().remove(index);

		//reload models data
		loadModels();
	}
	
	@Override
	public void onItemEdit()
	{
		int nItemIndex = selectionManager.getSelectedPosition();
		if (nItemIndex < 0)
			return;
		
		PointPairRecord calibrationPoints = (PointPairRecord)selectionManager.getItem(nItemIndex);
		
		// Selection is cleared before editing. The index travels in Position so the result can
		// find the same record in CorrectManager.
		selectionManager.setSelectedPosition(-1);
		
		Intent intent = new Intent(this, CalibrationModelSettingActivity.class);
		intent.putExtra("Position", nItemIndex);
		intent.putExtra("CalibrationModelLibrary", true);
		intent.putExtra("CalibrationModelParameter", calibrationPoints.toString());
		//edit model item
		startActivityForResult(intent, R.id.button_Edit);
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> deleteIndexList)
	{
		// Walks the indices from last to first so that, for an ascending list, removing one model
		// does not shift the ones still to be removed. Only models with a non-empty timestamp are
		// removed.
		for (int i = deleteIndexList.size() - 1; i >= 0; i--)
		{			
			if(((PointPairRecord)selectionManager.getItem(deleteIndexList.get(i))).timestamp.length() > 0)
			{
				//delete model item
				CorrectManager.getInstance().remove(deleteIndexList.get(i));
			}
		}

		//reload models data
		loadModels();
	}
	
	@Override
	protected void shareItems()
	{
		
	}

	@Override
	protected void exportItems()
	{
		
	}
		
	@Override
	public void onItemShare()
	{
		int nItemIndex = selectionManager.getSelectedPosition();
		if (nItemIndex < 0)
			return;
		
		PointPairRecord calibrationPoints = (PointPairRecord)selectionManager.getItem(nItemIndex);
		String content = calibrationPoints.toString();
		String path = "";
		// long content is handed over as a cached file instead
		if(content.length() > 256)
		{
			// For example, 300 characters is written to the cache directory under the MD5 hex of
			// the content, and only the path is sent. If the file cannot be opened, the text is
			// sent inline and no path is set.
			path = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(content));
			TextFileAccess file = new TextFileAccess(path);
			if (file.openForWrite())
			{
				file.writeString(content);
				file.closeStreams();
				content = "";
			}
			else
			{
				path = "";
			}
		}
		
		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CALIBRATION_MODEL_ITEM.getCode());
		intent.putExtra("ShareContent", content);
		if(path.length() > 0)
			intent.putExtra("ShareFilePath", path);
		startActivityForResult(intent, R.id.button_Share);		
	}	
	
	@Override
	protected void confirmSelection()
	{
		finish();
	}
	
	@Override
	public void openItem(int nItemIndex)
	{
		if (nItemIndex < 0)
			return;

		PointPairRecord calibrationPoints = (PointPairRecord)selectionManager.getItem(nItemIndex);
		//return item index
		Intent intent = new Intent();
		intent.putExtra("SelectIndex", nItemIndex);
		intent.putExtra("CalibrationModelParameter", calibrationPoints.toString());
		setResult(998, intent);

		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (998 != resultCode || null == data)
			return;

		if (R.id.button_Add == requestCode)
		{
			//add model item						
			PointPairRecord calibrationPoints = new PointPairRecord();
			
			// A new record is built from the returned string. The edit branch instead reparses the
			// record already held by CorrectManager, so that record changes in place.
			calibrationPoints.parse(data.getStringExtra("CalibrationModelParameter"));
			
			CorrectManager.getInstance().add(calibrationPoints);
			
			loadModels();	
		}
		else if (R.id.button_Edit == requestCode)
		{			
			//edit model item
			PointPairRecord calibrationPoints = CorrectManager.getInstance().getItem(data.getIntExtra("Position", -1));
			if(null != calibrationPoints)
			{
				calibrationPoints.parse(data.getStringExtra("CalibrationModelParameter"));
			}
			
			loadModels();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// All additions, edits and deletions made on this screen are written through a single
		// CorrectManager.save call here, not after each change.
		CorrectManager.getInstance().save();
		
		super.onDestroy();
	}
}
