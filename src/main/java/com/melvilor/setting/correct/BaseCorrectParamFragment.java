/*
 * Shows the base correction held in BaseCorrectConfig: reference station ID, north, east and
 * height offsets, and correction time. The values come from a copy taken when the view is first
 * created. loadData fills the fields and shows or hides them, resetParams clears the copy and
 * redraws, and getCorrectParams hands the copy out. The two check buttons bypass the copy and save
 * each change straight to BaseCorrectConfig.
 */
package com.melvilor.setting.correct;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;

public class BaseCorrectParamFragment extends CommonV4Fragment
{		
	/**
	 * Snapshot of the config, taken once in onCreateView. resetParams clears this copy, not the
	 * config.
	 */
	private BaseCorrectData m_baseCorrectData = new BaseCorrectData();
	
	private void initCheckButtons()
	{
		CustomCheckButton checkButtonApplyAllProject		= (CustomCheckButton) rootView.findViewById(R.id.checkButton_ApplyAllProject);
		// Skipped when the layout has no such button.
		if (null != checkButtonApplyAllProject)
		{
			checkButtonApplyAllProject.setChecked(BaseCorrectConfig.getInstance().isApplyAllProject());
			checkButtonApplyAllProject.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(Button button, boolean bChecked)
				{
					BaseCorrectConfig.getInstance().setApplyAllProject(bChecked);
					// Each toggle is saved at once, independent of the snapshot.
					BaseCorrectConfig.getInstance().save();
				}
			});
		}

		CustomCheckButton checkButtonDisplayBaseChanged		= (CustomCheckButton) rootView.findViewById(R.id.checkButton_DisplayBaseChanged);
		checkButtonDisplayBaseChanged.setChecked(BaseCorrectConfig.getInstance().isCheckBaseUpdate());
		checkButtonDisplayBaseChanged.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(Button button, boolean bChecked)
			{
				BaseCorrectConfig.getInstance().setCheckBaseUpdate(bChecked);
				BaseCorrectConfig.getInstance().save();
			}
		});
	}		

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.button_parameter);
	}

	@Override
	public void loadData()
	{
		// Does nothing before the view is inflated, so a call made too early has no effect until
		// loadData is called again.
		if (null == rootView)
			return;

		if (null != m_baseCorrectData)
		{
			// getCorrection supplies the offsets shown. The base ID is looked up by the station
			// key in remark and is blank when the station is not in the project database.
			tagNEhCoord coordGnss		= m_baseCorrectData.getCorrection();

			tagGnssRefStationItem baseStation = ProjectDatabase.getInstance().getRefStation(m_baseCorrectData.remark);
			setTextValue(R.id.editText_BaseID, (null != baseStation) ? baseStation.getBaseId() : "");
			
			setDistanceValue(R.id.editText_OffsetNorth, coordGnss.getNorth());
			setDistanceValue(R.id.editText_OffsetEast, coordGnss.getEast());
			setDistanceValue(R.id.editText_OffsetHeight, coordGnss.getHeight());
			
			setTextValue(R.id.editText_CorrectTime, m_baseCorrectData.displayTime);			
		}		
		
		((CustomEditTextLayout)rootView.findViewById(R.id.editText_BaseID)).setTextColor(Color.BLACK);
		((CustomEditTextLayout)rootView.findViewById(R.id.editText_OffsetNorth)).setTextColor(Color.BLACK);
		((CustomEditTextLayout)rootView.findViewById(R.id.editText_OffsetEast)).setTextColor(Color.BLACK);
		((CustomEditTextLayout)rootView.findViewById(R.id.editText_OffsetHeight)).setTextColor(Color.BLACK);
				
		// Correction time shows only when hasCorrection is true. The base ID and both check
		// buttons show only when remark is non-empty, so a correction without a station key hides
		// them.
		setViewVisibility(R.id.editText_CorrectTime, null != m_baseCorrectData && m_baseCorrectData.hasCorrection() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.editText_BaseID, null != m_baseCorrectData && !m_baseCorrectData.remark.isEmpty() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.checkButton_ApplyAllProject, null != m_baseCorrectData && !m_baseCorrectData.remark.isEmpty() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.checkButton_DisplayBaseChanged, null == m_baseCorrectData || m_baseCorrectData.remark.isEmpty() ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public boolean isInputValid()
	{
		return true;
	}
	
	public void resetParams()
	{
		// Redraws right after clearing so the page matches the emptied copy.
		m_baseCorrectData.clear();
		loadData();
	}
	
	public BaseCorrectData getCorrectParams()
	{
		// Returns the live copy, not a duplicate, so changes made by the caller show on the next
		// loadData.
		return m_baseCorrectData;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		if (null != rootView)
		{
			return rootView;
		}
		rootView = inflater.inflate(R.layout.layout_base_correct_param, container, false);

		m_baseCorrectData.copyFrom(BaseCorrectConfig.getInstance());

		initCheckButtons();
		
		return rootView;
	}
	
}
