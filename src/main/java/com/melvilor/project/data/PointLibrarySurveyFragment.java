/*
 * Lists a project's survey points in an editable selection view and hands one picked point back to
 * the calling screen. Searches are limited to three survey point types, and a tapped row returns
 * its object id as an activity result.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;

@SuppressLint("ValidFragment")
public class PointLibrarySurveyFragment extends PointCommonFragment 
{
	public PointLibrarySurveyFragment(PointProgressCallback callback)
	{
		super(callback);
	}

	@Override
	public void onPrepare()
	{
	}

	@Override
	protected void setupAdapter()
	{		
		super.setupAdapter();
		
		// Selection editing is switched on and the restore button is hidden for this list.
		this.selectionManager.setEditable(true);

        setViewVisibility(R.id.button_Restore, View.GONE);
	}

	@Override
	protected void queryWith(QueryType type, String value)
	{
		// Each query replaces the earlier results. Only smooth, continuum and control survey
		// points are searched.
		showPointIds(ProjectDatabase.getInstance().searchPointIdsByType(type, value, new PointType[]{PointType.POINT_TYPE_SURVEY_SMOOTH, PointType.POINT_TYPE_SURVEY_CONTINUUM, PointType.POINT_TYPE_SURVEY_CONTROL}));
	}
	
	@Override
	public String getTitle() 
	{
		return AppHelper.getStringById(R.string.label_property_type_survey);
	}

	@Override
	public void onItemClicked(int position)
	{
		// A negative position is ignored. Otherwise the id goes back under "ObjectID" with result
		// code 998, and when a callback is present onClear is called instead of finishing the
		// activity.
		if(position >= 0)
		{
			long objectId = this.pointIds.get(position);
			
			Intent intent = new Intent();
			
			intent.putExtra("ObjectID", objectId);
			getActivity().setResult(998, intent);
			if(this.callback != null)
				this.callback.onClear();
			else				
				getActivity().finish();
		}							
	}

	@Override
	protected int	getQueryRequestCode()
	{
		return 34402;
	}
}
