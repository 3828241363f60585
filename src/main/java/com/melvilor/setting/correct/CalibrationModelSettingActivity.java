/*
 * Lets the user edit one calibration model for piling correction: two reference points, an azimuth
 * offset taken from the receiver heading, and a scheme mode. It either writes the model to the
 * global PilingCorrectConfig or hands it back to a calling library screen. Points arrive in three
 * ways: picked from the point library, filled from a live fix through the event handler, or typed
 * in when manual target input is on. Each change runs validateAndShowResult, which copies the
 * inputs into the shared m_calibrationModel, recalculates it and rebuilds the result list. While
 * the screen is open, the live location coordinate transform is taken out and put back on exit.
 */
package com.melvilor.setting.correct;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomPilingModelView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

import app.event.DisconnectEvent;

public class CalibrationModelSettingActivity extends CommonEventBaseActivity implements OnClickListener {
	
	/**
	 * Set from the "CalibrationModelLibrary" extra in onCreate. When true, the model comes from
	 * and goes back to the caller through the intent, and the global config is never touched.
	 */
	private boolean		m_bLibraryMode = false;
	/**
	 * Coordinate transform taken from LiveLocationCache in onCreate, which sets the cache's
	 * transform to null while this screen is open. saveAndExit puts it back only if it was not
	 * null.
	 */
	private PointPairRecord m_settingSave = null;

	/**
	 * Working copy that every handler edits. It is seeded from the intent extra or from
	 * PilingCorrectConfig, and copied out only on OK, on Save As, or when the exit prompt is
	 * confirmed.
	 */
	private PointPairRecord m_calibrationModel = new PointPairRecord();
	
	/**
	 * When true, point B is read from the three target edit fields instead of from a chosen
	 * record, and the Calculate button is shown.
	 */
	private boolean		m_bManualTarget = false;
	/**
	 * Set by the locate buttons. The next DisconnectEvent with a non-null NEh coordinate fills
	 * point A or the target fields and then clears the flag, so one press uses one fix.
	 */
	private boolean		m_bWaitNewPointA = false;
	private boolean		m_bWaitNewPointB = false;

	
	/**
	 * Wires every click handler and sets the first visibility of the manual-target views from
	 * m_bManualTarget, so onCreate must set that flag before calling this.
	 */
	private void setupViews()
	{
		setClickListenerById(R.id.button_Clear, this);
		setClickListenerById(R.id.button_Calculate, this);
		setClickListenerById(R.id.button_Share, this);
		setClickListenerById(R.id.button_Save_As, this);
		setClickListenerById(R.id.button_OK, this);		
		setClickListenerById(R.id.imageView_AngleRefresh, this);		
		setClickListenerById(R.id.imageView_Select, this);
		
		CustomTextViewLayoutSelect viewLayoutSelectDeviceMode = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelectDeviceMode);
		// Scheme ids are 0 and 4. Id 4 hides the parameter block, and validateAndShowResult skips
		// its point-presence checks for it.
		viewLayoutSelectDeviceMode.addLabelWithId(getString(R.string.string_scheme_1), 0);
		viewLayoutSelectDeviceMode.addLabelWithId(getString(R.string.string_scheme_2), 4);
		viewLayoutSelectDeviceMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			
			@Override
			public void onItemSelected(View v, String strText, int nID)
			{
				((CustomPilingModelView)findViewById(R.id.pilingModelView)).setDeviceMode(nID);
				
				validateAndShowResult(false);
				setAngleValue(R.id.editText_Angle, m_calibrationModel.getAzimuth());
				
				setVisibilityById(R.id.linearLayout_Param, nID == 4 ? View.INVISIBLE : View.VISIBLE);
			}
		});
		viewLayoutSelectDeviceMode.selectById(0);
		// With fewer than two schemes there is nothing to choose, so the selector is hidden.
		if (viewLayoutSelectDeviceMode.getCount() <= 1)
		{
			viewLayoutSelectDeviceMode.setVisibility(View.GONE);			
		}
		
		CustomTextViewListLayout viewLayoutPointA = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_GnssPoint);
		// Tapping the point A row opens the point library. The request code is the row's view id,
		// which onActivityResult uses to tell the returned point apart.
		viewLayoutPointA.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
				intent.setClass(CalibrationModelSettingActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.linearLayout_GnssPoint);
			}
		});
		
		viewLayoutPointA.setFuncBackground(R.drawable.icon_location);
		viewLayoutPointA.setOnFuncClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A true result from checkOverTime stops the action, so no wait flag is set.
				if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
				{
					return;
				}
				
				m_bWaitNewPointA = true;
			}
		});

		CustomTextViewListLayout linearLayout_TargetPoint = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_TargetPoint);
		linearLayout_TargetPoint.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
				intent.setClass(CalibrationModelSettingActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.linearLayout_TargetPoint);
			}
		});
		// In point-list-select mode this button opens the library instead of switching input mode,
		// because onCreate has already forced manual input on in that mode.
		linearLayout_TargetPoint.setOnRightClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isDeviceModeActive())
				{
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
					intent.setClass(CalibrationModelSettingActivity.this, PointLibraryActivityV2.class);
					startActivityForResult(intent, R.id.linearLayout_TargetPoint);
					return;
				}
				
				// Toggling switches between a picked target record (value rows shown) and typed
				// coordinates (edit fields and Calculate shown).
				m_bManualTarget = !m_bManualTarget;
				
				CustomTextViewListLayout linearLayout_TargetPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_TargetPoint);
				linearLayout_TargetPoint.setRightBackground(m_bManualTarget ? R.drawable.icon_select : R.drawable.icon_edit);
				linearLayout_TargetPoint.setValueVisibility(m_bManualTarget ? View.GONE : View.VISIBLE);
				
				setVisibilityById(R.id.button_Calculate, m_bManualTarget ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_TargetNorth,  m_bManualTarget ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_TargetEast,  m_bManualTarget ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_TargetElevation,  m_bManualTarget ? View.VISIBLE : View.GONE);				
			}
		});
		linearLayout_TargetPoint.setFuncBackground(R.drawable.icon_location);
		linearLayout_TargetPoint.setOnFuncClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
				{
					return;
				}

				// In manual mode the live fix only fills the edit fields through m_bWaitNewPointB.
				// Otherwise a point is surveyed in TextPointSurveyActivity and comes back on the
				// same request code as a library pick.
				if (m_bManualTarget)
				{
					m_bWaitNewPointB = true;
				}
				else
				{
					Intent intent = new Intent();
					intent.putExtra("ReturnSurveyPoint", true);
					intent.setClass(CalibrationModelSettingActivity.this, TextPointSurveyActivity.class);
					startActivityForResult(intent, R.id.linearLayout_TargetPoint);					
				}
			}
		});
		
		// Same visibility rules as the toggle above, applied once for the starting state of
		// m_bManualTarget.
		linearLayout_TargetPoint.setRightBackground(m_bManualTarget ? R.drawable.icon_select : R.drawable.icon_edit);
		linearLayout_TargetPoint.setValueVisibility(m_bManualTarget ? View.GONE : View.VISIBLE);

		setVisibilityById(R.id.button_Calculate, m_bManualTarget ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_TargetNorth,  m_bManualTarget ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_TargetEast,  m_bManualTarget ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_TargetElevation,  m_bManualTarget ? View.VISIBLE : View.GONE);
		// In point-list-select mode the right button shows a list icon, matching its library-open
		// behaviour above.
		if (isDeviceModeActive())
		{
			linearLayout_TargetPoint.setRightBackground(R.drawable.icon_list_select);
		}
		
		CustomTextViewListLayout viewLayout_Result = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_Result);
		viewLayout_Result.clearValues();
	}
	
	private boolean isDeviceModeActive()
	{
		return AppHelper.getConfig().usesPointListSelect();
	}
	
	/**
	 * Handles OK. Validation, then the name checks, must pass before anything is stored. On any
	 * failure it returns early and the screen stays open.
	 */
	private void applyAndClose()
	{
		if (!validateAndShowResult(true))
			return;
		
		String modelCode = getTextById(R.id.editText_Name);
		if (modelCode.isEmpty())
		{
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		
		if (TextUtil.containsIllegalChar(modelCode))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}

		// In library mode the model is returned as its string form with resultCode 998. "Position"
		// is echoed back, or -1 if the caller sent none.
		if (m_bLibraryMode)
		{
			m_calibrationModel.code = modelCode;
			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("CalibrationModelParameter", m_calibrationModel.toString());
			this.setResult(998, intent);
		}
		else
		{
			// The global config is rewritten, saved and applied only if the name or the computed
			// result differs. Result 100 then tells the caller that the config changed.
			if (!modelCode.equals(PilingCorrectConfig.getInstance().code) || !m_calibrationModel.equalsResult(PilingCorrectConfig.getInstance()))
			{
				m_calibrationModel.code = modelCode;
				PilingCorrectConfig.getInstance().copyFrom(m_calibrationModel);
				PilingCorrectConfig.getInstance().saveToFile();
				this.setResult(100);
				PilingCorrectConfig.getInstance().apply();
			}
		}
		
		// Calls saveAndExit, not finish(), so the unsaved-changes prompt in finish is not shown
		// after OK.
		saveAndExit();
	}
	
	/**
	 * Replaces the azimuth offset with the current receiver heading. It needs a recent fix;
	 * otherwise it only shows a toast.
	 */
	private void refreshAngleFromHeading()
	{
		if (!LiveLocationCache.getInstance().isFixRecent())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_no_gnss_data));
			return;
		}
		
		m_calibrationModel.azimuthOffset = LiveLocationCache.getInstance().getHeading();
		setAngleValue(R.id.editText_Angle, m_calibrationModel.getAzimuth());
		
		// In manual mode the result is left for the Calculate button, because the typed target may
		// not be finished yet.
		if (!m_bManualTarget)
		{
			validateAndShowResult(false);
		}
	}
	
	/**
	 * Copies the screen inputs into m_calibrationModel, recalculates and fills the result list. It
	 * returns false on missing points or a failed recalculation. Errors are shown only when
	 * bShowResultError is true, so background refreshes stay silent.
	 */
	private boolean validateAndShowResult(boolean bShowResultError)
	{
		if (m_bManualTarget)
		{
			// Clearing remark means a typed target counts as present only by its coordinates in
			// the check below.
			m_calibrationModel.remark = "";
			m_calibrationModel.pointB.setNorth(getConvertedValueById(R.id.editText_TargetNorth));
			m_calibrationModel.pointB.setEast(getConvertedValueById(R.id.editText_TargetEast));
			m_calibrationModel.pointB.setHeight(getConvertedValueById(R.id.editText_TargetElevation));
		}
		
		CustomTextViewListLayout circleLayout_Result = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_Result);
		// The results are cleared before any check, so a failed validation leaves the list empty
		// rather than showing stale values.
		circleLayout_Result.clearValues();
		
		CustomTextViewLayoutSelect viewLayoutSelectDeviceMode = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelectDeviceMode);
		// The scheme id goes in the bits above the low byte, and the low byte is 0. For example,
		// scheme 4 gives 4 << 8 = 1024 and scheme 0 gives 0.
		m_calibrationModel.flags =  (viewLayoutSelectDeviceMode.getSelectedId() << 8) | 0;

		if (viewLayoutSelectDeviceMode.getSelectedId() != 4)
		{
			// A point counts as unset when it has no name and |N| + |E| is below 1e-4. For
			// example, N = 0.00003 and E = 0.00005 sum to 0.00008, so the point is treated as
			// missing.
			if (m_calibrationModel.name.isEmpty() && (Math.abs(m_calibrationModel.pointA.getNorth()) + Math.abs(m_calibrationModel.pointA.getEast())) < 1.0E-4)
			{
				if (bShowResultError)
				{
					clearTextById(R.string.string_offset_point_calculate_fail);					
				}
				
				return false;
			}
					
			if (m_calibrationModel.remark.isEmpty() && (Math.abs(m_calibrationModel.pointB.getNorth()) + Math.abs(m_calibrationModel.pointB.getEast())) < 1.0E-4)
			{
				if (bShowResultError)
				{
					clearTextById(R.string.string_offset_point_calculate_fail);					
				}
				
				return false;
			}
		}

		
		if (!m_calibrationModel.recalculate())
		{
			if (bShowResultError)
			{
				clearTextById(R.string.string_offset_point_calculate_fail);				
			}
			return false;
		}
		
		// Values are stored in meters and radians-or-degrees as the model keeps them. They are
		// converted to the project's length unit and angle format only for display.
		UnitType unitLength = ProjectManager.getInstance().getLengthUnit();
		AngleFormat unitAngle = ProjectManager.getInstance().getAngleFormat();
		
		circleLayout_Result.addTextView( getString(R.string.string_created_date), m_calibrationModel.displayTime);
		circleLayout_Result.addTextView( getString(R.string.string_offset_angle), unitAngle.formatWithMode(m_calibrationModel.distance));
		circleLayout_Result.addTextView( TextUtil.format2("%s[AP]", getString(R.string.string_distance)), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.angle)));
		circleLayout_Result.addTextView( getString(R.string.label_height_diff), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.heightDifference)));
		
		return true;
	}

	/**
	 * The single real exit path, used by OK, by both prompt answers and by a finish with no
	 * changes. It stores the manual-input choice and restores the coordinate transform before
	 * closing.
	 */
	private void saveAndExit()
	{
		SoftwareSettings.getInstance().setManualTargetInput(m_bManualTarget);
		
		SoftwareSettings.getInstance().save();
		
		if (m_settingSave != null)
		{
			LiveLocationCache.getInstance().setCoordTransform(m_settingSave);
		}
		
		// super.finish() skips this class's own finish override and its prompt.
		super.finish();
	}
	
	/**
	 * Redraws every input and result view from m_calibrationModel. It is used after loading a
	 * model, after picking one from the manager, and after Clear.
	 */
	private void refreshViews()
	{
		UnitType unitLength = ProjectManager.getInstance().getLengthUnit();
		AngleFormat unitAngle = ProjectManager.getInstance().getAngleFormat();
		
		setTextById(R.id.editText_Name, m_calibrationModel.code);
		
		CustomTextViewListLayout viewLayoutPointA = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_GnssPoint);
		viewLayoutPointA.clearValues();
		viewLayoutPointA.setName(m_calibrationModel.name);

		// An unset point shows one blank row instead of zero coordinates.
		if (m_calibrationModel.name.isEmpty() && (Math.abs(m_calibrationModel.pointA.getNorth()) + Math.abs(m_calibrationModel.pointA.getEast())) < 1.0E-4)
		{
			viewLayoutPointA.addTextView("", "");
		}
		else
		{
			// Coordinate order follows the system display setting, with north or east first. The
			// height always comes last.
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				viewLayoutPointA.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointA.getNorth()))),
						TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointA.getEast()))),
						TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointA.getHeight()))), "");
			}
			else
			{
				viewLayoutPointA.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointA.getEast()))),
						TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointA.getNorth()))),
						TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointA.getHeight()))), "");
			}
		}
		
		setAngleValue(R.id.editText_Angle, m_calibrationModel.getAzimuth());
		
		CustomTextViewListLayout linearLayout_TargetPoint = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_TargetPoint);
		linearLayout_TargetPoint.clearValues();
		linearLayout_TargetPoint.setName(m_calibrationModel.remark);
		if (m_calibrationModel.remark.isEmpty() && (Math.abs(m_calibrationModel.pointB.getNorth()) + Math.abs(m_calibrationModel.pointB.getEast())) < 1.0E-4)
		{
			linearLayout_TargetPoint.addTextView("", "");
		}
		else
		{
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				linearLayout_TargetPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointB.getNorth()))),
						TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointB.getEast()))),
						TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointB.getHeight()))), "");
			}
			else
			{
				linearLayout_TargetPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointB.getEast()))),
						TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointB.getNorth()))),
						TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.pointB.getHeight()))), "");
			}
		}
		
		setDistanceValue(R.id.editText_TargetNorth, m_calibrationModel.pointB.getNorth());
		setDistanceValue(R.id.editText_TargetEast, m_calibrationModel.pointB.getEast());
		setDistanceValue(R.id.editText_TargetElevation, m_calibrationModel.pointB.getHeight());
		
		
		CustomTextViewLayoutSelect viewLayoutSelectDeviceMode = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelectDeviceMode);
		// The scheme selector is driven from the model's type, so a loaded model restores its
		// mode.
		viewLayoutSelectDeviceMode.selectById(m_calibrationModel.getType());
		
		CustomTextViewListLayout viewLayout_Result = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_Result);
		viewLayout_Result.clearValues();
		// Unlike validateAndShowResult, this does not recalculate. It only shows the stored result
		// when the model reports itself valid.
		if (m_calibrationModel.isValid())
		{
			viewLayout_Result.addTextView( getString(R.string.string_created_date), m_calibrationModel.displayTime);
			viewLayout_Result.addTextView( getString(R.string.string_offset_angle), unitAngle.formatWithMode(m_calibrationModel.distance));
			viewLayout_Result.addTextView( TextUtil.format2("%s[AP]", getString(R.string.string_distance)), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.angle)));
			viewLayout_Result.addTextView( getString(R.string.label_height_diff), TextUtil.formatDouble(unitLength.fromMeters(m_calibrationModel.heightDifference)));
		}
	}
	
	@Override
	public void finish()
	{
		// The apply prompt appears only outside library mode, when the model is valid and its
		// result differs from the active config. Either answer ends in saveAndExit.
		if (!m_bLibraryMode && !m_calibrationModel.equalsResult(PilingCorrectConfig.getInstance()) && m_calibrationModel.isValid())
		{
			MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_apply_result, R.string.button_apply, R.string.button_no, false);
			messageDialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				
				@Override
				public void onPositiveClick(View v, DialogInterface dialog, int id)
				{
					PilingCorrectConfig.getInstance().copyFrom(m_calibrationModel);
					PilingCorrectConfig.getInstance().saveToFile();
					PilingCorrectConfig.getInstance().apply();
					CalibrationModelSettingActivity.this.setResult(100);
					saveAndExit();
				}
				
				@Override
				public void onNegativeClick(View v, DialogInterface dialog, int id)
				{
					saveAndExit();
				}
			});
			messageDialog.show();
		}
		else
		{
			saveAndExit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only results sent with code 998 and a non-null intent are handled. The request code is
		// the view id that started the pick.
		if (resultCode == 998 && intent != null)
		{
			if (requestCode == R.id.imageView_Select)
			{
				m_calibrationModel.parse(intent.getStringExtra("CalibrationModelParameter"));
				
				refreshViews();
			}
			else if (requestCode == R.id.linearLayout_GnssPoint)
			{	
				// The chosen record is looked up by "ObjectID". A missing id (-1) or a deleted
				// point returns null, and the pick is then ignored.
				PointRecord3 tmpRecordA = ProjectDatabase.getInstance().getPoint(intent.getLongExtra("ObjectID", -1L));
				if (tmpRecordA == null)
				{
					return;
				}
				
				m_calibrationModel.name = tmpRecordA.name;
				m_calibrationModel.pointA.copyFrom(tmpRecordA.getNehCoord());
				
				// Remove the offset stored with the survey record
				GnssSurveyRecord surveyRecord = tmpRecordA.surveyRecord;
				if (surveyRecord != null)
				{
					tagNEhCoord offsetCoord = surveyRecord.offsetCoord;
					
					// Worked example: a stored north of 100.00 with an offset north of 0.50
					// becomes 99.50 for point A. East and height are handled the same way.
					m_calibrationModel.pointA.setNorth(m_calibrationModel.pointA.getNorth() - offsetCoord.getNorth());
					m_calibrationModel.pointA.setEast(m_calibrationModel.pointA.getEast() - offsetCoord.getEast());
					m_calibrationModel.pointA.setHeight(m_calibrationModel.pointA.getHeight() - offsetCoord.getHeight());
				}
				
				// Picking point A also captures the current heading as the azimuth offset, so A
				// and the heading come from the same moment.
				m_calibrationModel.azimuthOffset = LiveLocationCache.getInstance().getHeading();
				
				UnitType unit = ProjectManager.getInstance().getLengthUnit();
				
				CustomTextViewListLayout linearLayout_GnssPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssPoint);
				linearLayout_GnssPoint.clearValues();
				linearLayout_GnssPoint.setName(m_calibrationModel.name);
				if (m_calibrationModel.name.isEmpty() && (Math.abs(m_calibrationModel.pointA.getNorth()) + Math.abs(m_calibrationModel.pointA.getEast())) < 1.0E-4)
				{
					linearLayout_GnssPoint.addTextView("", "");
					
				}
				else
				{
					if (SystemConfig.getInstance().isDisplayNorthFirst())
					{
						linearLayout_GnssPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getNorth()))),
								TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getEast()))),
								TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getHeight()))), "");
					}
					else
					{
						linearLayout_GnssPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getEast()))),
								TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getNorth()))),
								TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getHeight()))), "");
					}
				}
				
				validateAndShowResult(false);
				
				setAngleValue(R.id.editText_Angle, m_calibrationModel.getAzimuth());
			}
			else if (requestCode == R.id.linearLayout_TargetPoint)
			{
				// Target picks from the library and from the survey screen both land here. Only
				// the record name and NEh are used, and no survey offset is removed.
				PointRecord3 tmpRecordB = ProjectDatabase.getInstance().getPoint(intent.getLongExtra("ObjectID", -1L));
				if (tmpRecordB == null)
				{
					return;
				}

				UnitType unit = ProjectManager.getInstance().getLengthUnit();
				
				m_calibrationModel.remark = tmpRecordB.name;
				m_calibrationModel.pointB.copyFrom(tmpRecordB.getNehCoord());
				
				CustomTextViewListLayout linearLayout_TargetPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_TargetPoint);
				linearLayout_TargetPoint.clearValues();
				linearLayout_TargetPoint.setName(m_calibrationModel.remark);
				if (m_calibrationModel.remark.isEmpty() && (Math.abs(m_calibrationModel.pointB.getNorth()) + Math.abs(m_calibrationModel.pointB.getEast())) < 1.0E-4)
				{
					linearLayout_TargetPoint.addTextView("", "");	
				}
				else
				{
					if (SystemConfig.getInstance().isDisplayNorthFirst())
					{
						linearLayout_TargetPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointB.getNorth()))),
								TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointB.getEast()))),
								TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointB.getHeight()))), "");
					}
					else
					{
						linearLayout_TargetPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointB.getEast()))),
								TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointB.getNorth()))),
								TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointB.getHeight()))), "");
					}
				}

				// The edit fields mirror the picked target, so switching to manual input starts
				// from these values.
				setDistanceValue(R.id.editText_TargetNorth, m_calibrationModel.pointB.getNorth());
				setDistanceValue(R.id.editText_TargetEast, m_calibrationModel.pointB.getEast());
				setDistanceValue(R.id.editText_TargetElevation, m_calibrationModel.pointB.getHeight());
				
				validateAndShowResult(false);
			}
		}		
	}

	/**
	 * Dispatches the button and icon taps registered in setupViews.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Calculate:	
			validateAndShowResult(true);	
			break;
		case R.id.button_Clear:
			// Resets the model and redraws. The Clear button is hidden in onCreate, so this runs
			// only if something makes it visible.
			m_calibrationModel.reset();
			refreshViews();
			break;
		case R.id.button_OK:
			applyAndClose();
			break;
		case R.id.button_Save_As:
			saveToLibrary();
			break;		
		case R.id.button_Share:
			shareCalibrationModel();
			break;		
		case R.id.imageView_AngleRefresh:
			refreshAngleFromHeading();
			break;
		case R.id.imageView_Select:
			// The model manager returns its choice with code 998 under this request id, and the
			// model is then parsed in onActivityResult.
			startActivityForResult(new Intent(this, CalibrationModelManageActivity.class), R.id.imageView_Select);
			break;
		}		
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The baseline and heading info block is shown only in landscape.
		setVisibilityById(R.id.linearLayout_info, AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piling_device_setting);
		
		
		// The two target fields are exchanged before setupViews wires and shows them.
		exchangeViewsById(R.id.editText_TargetNorth, R.id.editText_TargetEast);		
		
		// Point-list-select mode always uses manual target input. Otherwise the saved preference
		// decides.
		if (isDeviceModeActive())
		{
			m_bManualTarget = true;
		}
		else
		{
			m_bManualTarget = SoftwareSettings.getInstance().isManualTargetInput();
		}
		
		setupViews();
		
        // The transform is removed from the live cache after the views are built. saveAndExit puts
        // it back on every exit path.
        m_settingSave = LiveLocationCache.getInstance().getCoordTransform();
		LiveLocationCache.getInstance().setCoordTransform(null);
		
		if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			setVisibilityById(R.id.linearLayout_info, View.VISIBLE);
		}
		
		m_bLibraryMode = (getIntent().getBooleanExtra("CalibrationModelLibrary", false));
		
		// Clear is hidden in both modes.
		setVisibilityById(R.id.button_Clear, View.GONE);
		
		if (m_bLibraryMode)
		{
			// In library mode the model arrives as a string extra. The angle refresh and manager
			// picker are hidden, so the heading cannot overwrite a stored model here.
			m_calibrationModel.parse(getIntent().getStringExtra("CalibrationModelParameter"));
			
			
			setVisibilityById(R.id.imageView_AngleRefresh, View.GONE);
			setVisibilityById(R.id.imageView_Select, View.GONE);
			
			setTextById(R.id.button_OK, getString(R.string.button_ok));
			
		}
		else
		{
			setVisibilityById(R.id.imageView_AngleRefresh, View.VISIBLE);


			setVisibilityById(R.id.button_Share, View.VISIBLE);
			setVisibilityById(R.id.button_Save_As, View.VISIBLE);
			
			
			// Outside library mode, editing starts from a copy of the active global config, which
			// finish later compares against.
			m_calibrationModel.copyFrom(PilingCorrectConfig.getInstance());
		}

		refreshViews();
	}
	
	/**
	 * Runs on the main thread for each DisconnectEvent. It updates the baseline and heading labels
	 * and serves any pending locate request with the cached NEh coordinate.
	 */
	public void onEventMainThread(DisconnectEvent event)
	{
		if (event == null)
		{
			return ;
		}
		
		if (LiveLocationCache.getInstance().isFixRecent())
		{
			UnitType unitLength = ProjectManager.getInstance().getLengthUnit();
			AngleFormat unitAngle = ProjectManager.getInstance().getAngleFormat();			

			setTextById(R.id.textView_BaselineLength, TextUtil.format2("%s:%s", getString(R.string.label_point_detail_base_line_length), TextUtil.formatDouble(unitLength.fromMeters(LiveLocationCache.getInstance().getBaseLength()))));
			setTextById(R.id.textView_Heading, TextUtil.format2("%s:%s", getString(R.string.label_point_detail_heading), unitAngle.formatWithMode(LiveLocationCache.getInstance().getHeading())));
		}
		
		if (m_bWaitNewPointA)
		{
			// With no coordinate yet, the method returns and keeps the flag set, so a later event
			// retries. This early return also skips the point B check for this event.
			tagNEhCoord neh = LiveLocationCache.getInstance().getNeCoord();
			if (neh == null)
			{
				return;
			}

			m_bWaitNewPointA = false;

			// A point captured from a live fix has no record, so it gets the fixed name "A" and
			// the heading at that moment.
			m_calibrationModel.name = "A";
			m_calibrationModel.pointA.copyFrom(neh);
			
			m_calibrationModel.azimuthOffset = LiveLocationCache.getInstance().getHeading();
			
			UnitType unit = ProjectManager.getInstance().getLengthUnit();

			CustomTextViewListLayout linearLayout_GnssPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssPoint);
			linearLayout_GnssPoint.clearValues();
			linearLayout_GnssPoint.setName(m_calibrationModel.name);
			if (m_calibrationModel.name.isEmpty() && (Math.abs(m_calibrationModel.pointA.getNorth()) + Math.abs(m_calibrationModel.pointA.getEast())) < 1.0E-4)
			{
				linearLayout_GnssPoint.addTextView("", "");
				
			}
			else
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					linearLayout_GnssPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getNorth()))),
							TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getEast()))),
							TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getHeight()))), "");
				}
				else
				{
					linearLayout_GnssPoint.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getEast()))),
							TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getNorth()))),
							TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(m_calibrationModel.pointA.getHeight()))), "");
				}
			}
						
			validateAndShowResult(false);
			
			setAngleValue(R.id.editText_Angle, m_calibrationModel.getAzimuth());
		}
		
		if (m_bWaitNewPointB)
		{
			// A live target fix only fills the edit fields. validateAndShowResult then reads them
			// back into point B.
			tagNEhCoord neh = LiveLocationCache.getInstance().getNeCoord();
			if (neh == null)
			{
				return;
			}

			m_bWaitNewPointB = false;
			
			
			setDistanceValue(R.id.editText_TargetNorth, neh.getNorth());
			setDistanceValue(R.id.editText_TargetEast, neh.getEast());
			setDistanceValue(R.id.editText_TargetElevation, neh.getHeight());
			
			validateAndShowResult(false);
		}
	}	

    /**
     * Uses the same validation and name rules as OK, then adds the model to CorrectManager. It
     * saves to disk only when add returns true, and the screen stays open.
     */
    public void saveToLibrary()
    {
		if (!validateAndShowResult(true))
			return;
		
		String modelCode = getTextById(R.id.editText_Name);
		if (modelCode.isEmpty())
		{
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		
		if (TextUtil.containsIllegalChar(modelCode))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}

		m_calibrationModel.code = modelCode;
		if (CorrectManager.getInstance().add(m_calibrationModel))
		{
			CorrectManager.getInstance().save();
		}
		
		clearTextById(R.string.toast_save_succeed);
    }
    
	/**
	 * Validates and names the model like OK, then opens the share upload screen with the model's
	 * string form.
	 */
	public void shareCalibrationModel()
	{
		if (!validateAndShowResult(true))
			return;
		
		String modelCode = getTextById(R.id.editText_Name);
		if (modelCode.isEmpty())
		{
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		
		if (TextUtil.containsIllegalChar(modelCode))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}
		
		String strText = m_calibrationModel.toString();
		String shareFileName = "";
		// Long content is written to a file and shared by its path
		if (strText.length() > 256)
		{
			shareFileName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strText));
			TextFileAccess textFileAccess = new TextFileAccess(shareFileName);
			if (textFileAccess.openForWrite())
			{
				textFileAccess.writeString(strText);
				textFileAccess.closeStreams();
				strText = "";
			}
			else
			{
				shareFileName = "";
			}
		}
		
		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CALIBRATION_MODEL_ITEM.getCode());
		intent.putExtra("ShareContent", strText);
		if (shareFileName.length() > 0)
		{
			intent.putExtra("ShareFilePath", shareFileName);
		}
		// The request code 272 has no branch in onActivityResult, so the share screen's result is
		// not used here.
		startActivityForResult(intent, 272);
	}

    
}
