/*
 * Builds a settings screen for point recording: the per-mode tolerances in a PointRecordParams,
 * plus point naming, code and check options in PointSurveyConfig. onCreateView inflates the
 * layout, reads the record mode from the "mode" argument and calls initViews. initViews picks
 * which RecordPointConfig condition to edit, sets which groups are shown, fills the pick lists,
 * and ends with refreshView, which copies the stored values into the widgets. saveSettings reads
 * the widgets back into that same params object and the PointSurveyConfig singleton, then asks
 * both to persist. loadSettings and onItemSelected only rewrite widget text, so nothing they put
 * on screen is kept until saveSettings runs.
 */
package com.melvilor.survey.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import java.util.ArrayList;

/**
 * The fragment is its own listener for the solution-type selector, so picking a fix type runs
 * onItemSelected and overwrites the HRMS, VRMS, PDOP, Delayed and tilt fields with that type's
 * presets.
 */
public class SettingRecordItemConfigFragment extends SettingFragment implements CustomTextViewLayoutSelect.OnItemSelectListener
{
	/**
	 * Condition object chosen in initViews by recordMode; saveSettings writes the edited fields
	 * into it before RecordPointConfig.saveToFile, and it stays null until initViews has run.
	 */
	private PointRecordParams		recordConfig = null;
	/**
	 * Stays POINT_RECORD_MODE_NULL when the fragment has no arguments; the switch in initViews
	 * then takes its default branch.
	 */
	private PointRecordMode			recordMode = PointRecordMode.POINT_RECORD_MODE_NULL;
	
	/**
	 * Needs rootView inflated and recordMode already set, because both the condition it picks and
	 * the groups it shows depend on the mode.
	 */
	private void initViews()
	{
		// Each label's id is the FixType value, so refreshView can select by
		// config.fixType.getValue() and saveSettings can map getSelectedId() back through
		// FixType.fromValue.
		CustomTextViewLayoutSelect linearLayout_SolutionType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_SolutionType);
		linearLayout_SolutionType.setOnItemSelectListener(this);
		linearLayout_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_single), FixType.FIX_TYPE_GPS.getValue());
		linearLayout_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_dgnss), FixType.FIX_TYPE_DGPS.getValue());
		linearLayout_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_float), FixType.FIX_TYPE_FRTK.getValue());
		linearLayout_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_fixed), FixType.FIX_TYPE_FIXED.getValue());

		// GNSS/TPS 限差区分显示
		setViewVisibility(R.id.linearLayout_GnssLimit, !recordMode.isTpsMode() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.linearLayout_TpsLimit, recordMode.isTpsMode() ? View.VISIBLE : View.GONE);

		// Each case assigns recordConfig and adjusts which groups are visible. The visibility of
		// SmoothPoint and PlaneLimit set here later decides which tolerance pair saveSettings
		// reads.
		switch (recordMode)
		{
		case POINT_RECORD_MODE_SMOOTH:
		case POINT_RECORD_MODE_SMOOTH_CONTROL:
		case POINT_RECORD_MODE_STOP_GO:
			// Smooth, smooth-control and stop-and-go all edit the current condition, the same one
			// used by the TPS and default branches.
			recordConfig = RecordPointConfig.getInstance().getCurrentCondition();

			setViewVisibility(R.id.linearLayout_SmoothPoint, View.VISIBLE);

           // Stop-and-go shows the smoothing group but hides PlaneLimit, HeightLimit, Record_Delay
           // and the tilt limit. With PlaneLimit hidden, saveSettings reads plane and height
           // tolerance from the Plane/Elevation pair instead.
           setViewVisibility(R.id.linearLayout_PlaneLimit, recordMode != PointRecordMode.POINT_RECORD_MODE_STOP_GO ? View.VISIBLE : View.GONE);
           setViewVisibility(R.id.linearLayout_HeightLimit, recordMode != PointRecordMode.POINT_RECORD_MODE_STOP_GO ? View.VISIBLE : View.GONE);
           setViewVisibility(R.id.linearLayout_Record_Delay, recordMode != PointRecordMode.POINT_RECORD_MODE_STOP_GO ? View.VISIBLE : View.GONE);
           setViewVisibility(R.id.linearLayout_TiltAngleLimit, recordMode != PointRecordMode.POINT_RECORD_MODE_STOP_GO ? View.VISIBLE : View.GONE);

         // In every branch except control, the control-point group is hidden.
         setViewVisibility(R.id.linearLayout_ControlPoint, View.GONE);
			break;
			
		case POINT_RECORD_MODE_BASE_SURVEY:
			// Base survey edits its own condition and does not touch PlaneLimit, so that field
			// keeps whatever visibility the layout gives it.
			recordConfig = RecordPointConfig.getInstance().getBaseCondition();

			setViewVisibility(R.id.linearLayout_SmoothPoint, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_ControlPoint, View.GONE);
			break;
			
		case POINT_RECORD_MODE_CONTINUUM:
			// Continuous recording hides the smoothing group, which sends saveSettings to the
			// Plane/Elevation pair, and it forces the tilt limit visible.
			recordConfig = RecordPointConfig.getInstance().getContinuumCondition();

			setViewVisibility(R.id.linearLayout_SmoothPoint, View.GONE);
			setViewVisibility(R.id.linearLayout_ControlPoint, View.GONE);
         setViewVisibility(R.id.linearLayout_TiltAngleLimit, View.VISIBLE);
			break;
			
		case POINT_RECORD_MODE_CONTROL:
			// In control mode the fix type cannot be changed here, so the stored control
			// condition's fix type is only shown and saveSettings writes back the same selection.
			linearLayout_SolutionType.setEnabled(false);
			recordConfig = RecordPointConfig.getInstance().getControlCondition();
			
			setViewVisibility(R.id.linearLayout_SmoothPoint, View.GONE);
			setViewVisibility(R.id.linearLayout_ControlPoint, View.VISIBLE);
                
			break;
			
		case POINT_RECORD_MODE_TPS_SURVEY:
			// TPS survey hides the GNSS limit group again; this repeats what the line above the
			// switch did when recordMode.isTpsMode() is true.
			recordConfig = RecordPointConfig.getInstance().getCurrentCondition();
			
			setViewVisibility(R.id.linearLayout_GnssLimit, View.GONE);
			setViewVisibility(R.id.linearLayout_ControlPoint, View.GONE);
			break;
			
		default:
			// Covers POINT_RECORD_MODE_NULL and any mode not listed above. It edits the current
			// condition, shows the smoothing group and hides the record delay.
			recordConfig = RecordPointConfig.getInstance().getCurrentCondition();

			setViewVisibility(R.id.linearLayout_SmoothPoint, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Record_Delay, View.GONE);
			setViewVisibility(R.id.linearLayout_ControlPoint, View.GONE);
			break;
		}

		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_HRMS)).addValueArray(new String[] { "0.02", "0.05", "0.1", "0.2", "0.5", "1", "2", "5", "10" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_VRMS)).addValueArray(new String[] { "0.02", "0.05", "0.1", "0.2", "0.5", "1", "2", "5", "10" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PDOP)).addValueArray(new String[] { "2", "3", "5", "10", "30","50","100" });
		
		// The Delayed field holds config.minSatellites. Its first choice is the "not limit" label,
		// which refreshView and onActivityResult show for any value of 0 or less.
		CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Delayed);
		linearLayout_Delayed.setUnit("s");
		linearLayout_Delayed.addValueArray(new String[] { AppHelper.getStringById(R.string.string_not_limit), "5", "10", "15", "20", "30", "60" });
		
		// The tilt field holds config.heightCorrection. Values at or below 0.0001 are shown as the
		// "not limit" label with the degree unit hidden.
		CustomTextViewLayoutSelectEdit linearLayout_TiltAngleLimit = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
		linearLayout_TiltAngleLimit.setUnit("°");
		linearLayout_TiltAngleLimit.addValueArray(new String[] { AppHelper.getStringById(R.string.string_not_limit), "0.1", "0.2", "0.3", "0.5","1", "2", "3" });

		// Record_Delay holds config.diffAge in seconds. Its choices start at 0 rather than at the
		// "not limit" label.
		CustomTextViewLayoutSelectEdit linearLayout_Record_Delay = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Record_Delay);
		linearLayout_Record_Delay.setUnit("s");
		linearLayout_Record_Delay.addValueArray(new String[] { "0", "5", "10", "15", "20", "30" });

		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Smooth_Count)).addValueArray(new String[] { "1", "2", "5", "10", "15", "20", "30", "60", "120", "180" });

		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PlaneLimit)).addValueArray(new String[] { "0.02", "0.03", "0.05", "0.08", "0.1","0.2" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_HeightLimit)).addValueArray(new String[] { "0.02", "0.03", "0.05", "0.08", "0.1","0.2" });
		
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Average_Count)).addValueArray(new String[] { "1", "2", "5", "10", "15", "20", "30", "60", "120", "180" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Average_Interval)).addValueArray(new String[] { "1", "2", "3", "5", "10", "15", "20", "30", "60" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Repeat_Count)).addValueArray(new String[] { "1", "2", "3", "5", "10", "15", "20", "30" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Fixed_Delay)).addValueArray(new String[] { "0", "5", "10", "15", "20", "30" });

		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Plane)).addValueArray(new String[] { "0.02", "0.03", "0.05", "0.08", "0.1","0.2" });
		((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Elevation)).addValueArray(new String[] { "0.02", "0.03", "0.05", "0.08", "0.1","0.2" });

      //多测回设置
		CustomTextViewLayoutSelectEdit linearLayout_TpsRecordCount = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_TpsRecordCount);
      // TPS record count is read directly from RecordPointConfig rather than from recordConfig,
      // and saveSettings writes it back only on TPS devices.
      linearLayout_TpsRecordCount.addValueArray(new String[] { "1", "2", "5", "10", "15", "20", "30" });
      // Filled here, not in refreshView, so loadSettings has to reset this field on its own to
      // "1".
      linearLayout_TpsRecordCount.acceptText(String.valueOf(RecordPointConfig.getInstance().getTpsRecordCount()));

      // 初始化测量设置
      ArrayList<DefaultValueType> listPointName = SurveyManager.getInstance().getPointNameList();
      // Options come from SurveyManager. The first entry becomes the default index, so with an
      // empty list no label and no default are added.
      CustomTextViewLayoutSelect linearLayout_Point_Name = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_Point_Name);
      for (int index = 0; index < listPointName.size(); index++)
      {
         linearLayout_Point_Name.addLabelWithId(listPointName.get(index).getDisplayName(), listPointName.get(index).getValue());
         if (0 == index)
         {
            linearLayout_Point_Name.setDefaultIndex(listPointName.get(index).getValue());
         }
      }
      // Only shown when there is a real choice: one option or none hides the selector, while
      // saveSettings still reads its selected id.
      linearLayout_Point_Name.setVisibility(listPointName.size() > 1 ? View.VISIBLE : View.GONE);

      // The increment field is shown only for the step-add name type. The listener is registered
      // before selectById below, so if that call notifies listeners the stored type's visibility
      // is applied at once.
      linearLayout_Point_Name.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
      {
         @Override
         public void onItemSelected(View v, String strLabel, int nId)
         {
            // Any other name type hides the increment field, but saveSettings still saves whatever
            // increment is in it.
            setViewVisibility(R.id.linearLayout_Point_Name_Increment, DefaultValueType.fromValue(nId) == DefaultValueType.DEFAULT_TYPE_STEP_ADD ? View.VISIBLE : View.GONE);
         }
      });

      // Starts from the saved default name type; if that id is not among the labels, the default
      // index set in the loop is what the widget falls back to.
      linearLayout_Point_Name.selectById(PointSurveyConfig.getInstance().getDefaultNameType().getValue());

      CustomTextViewLayoutSelectEdit linearLayout_Point_Name_Increment = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Point_Name_Increment);
      // The choices include -1 and 0, so the name step may count down or stay the same as well as
      // count up.
      linearLayout_Point_Name_Increment.addValueArray(new String[] { "-1", "0", "1", "2", "3", "5", "10", "15", "30" });
      // Filled from PointSurveyConfig, not from recordConfig, so refreshView leaves it untouched.
      linearLayout_Point_Name_Increment.acceptText(String.valueOf(PointSurveyConfig.getInstance().getPointNameAddStep()));

      ((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PromptDistance)).addValueArray(new String[] { "0.1", "0.2", "0.5", "1.0", "2.0", "3.0", "5.0" });

      // Built the same way as the name list, but this selector is never hidden, even with a single
      // option.
      ArrayList<DefaultValueType> listPointCode = SurveyManager.getInstance().getCodeTypeList();
      CustomTextViewLayoutSelect linearLayout_Point_Code = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_Point_Code);
      for (int index = 0; index < listPointCode.size(); index++)
      {
         linearLayout_Point_Code.addLabelWithId(listPointCode.get(index).getDisplayName(), listPointCode.get(index).getValue());
         if (0 == index)
         {
            linearLayout_Point_Code.setDefaultIndex(listPointCode.get(index).getValue());
         }
      }
      // Preselects with getCurrentCodeType, while saveSettings stores the choice through
      // setDefaultCodeType.
      linearLayout_Point_Code.selectById(PointSurveyConfig.getInstance().getCurrentCodeType().getValue());

      // 显示或隐藏CheckBox按钮设置
      if (SurveyManager.getInstance().getWorkMode().isGisMode())
      {
         // The GIS-only check buttons are made visible here, and saveSettings and loadSettings
         // touch them only while they are visible.
         setViewVisibility(R.id.checkButton_EnterAttribute, View.VISIBLE);
         setCheckedValue(R.id.checkButton_EnterAttribute, PointSurveyConfig.getInstance().isGisEnterAttribute());

         CustomCheckButton checkButton_SaveSurveyPoint = (CustomCheckButton)rootView.findViewById(R.id.checkButton_SaveSurveyPoint);
         checkButton_SaveSurveyPoint.setVisibility(View.VISIBLE);

         // Shows or hides the point-survey group whenever "save survey point" is toggled.
         checkButton_SaveSurveyPoint.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked)
            {
               setViewVisibility(R.id.linearLayout_PointSurvey, isChecked ? View.VISIBLE : View.GONE);
            }
         });

         // The listener is set before setChecked. The next line applies the visibility directly as
         // well, so it is right even if setChecked does not notify when the state is unchanged.
         checkButton_SaveSurveyPoint.setChecked(PointSurveyConfig.getInstance().isGisSaveSurveyPoint());
         setViewVisibility(R.id.linearLayout_PointSurvey, checkButton_SaveSurveyPoint.isChecked() ? View.VISIBLE : View.GONE);
      }
      // Enter-confirm is offered only when point types are selectable. The work-mode check below
      // can hide it again, because it runs afterwards.
      if (PointSurveyConfig.getInstance().isTypeSelectable())
      {
         setViewVisibility(R.id.checkButton_EnterConfirm, View.VISIBLE);
         setCheckedValue(R.id.checkButton_EnterConfirm, PointSurveyConfig.getInstance().isEnterConfirmEnabled());
      }

      // Runs after the block above so that, with no work mode, these two buttons end up hidden
      // whatever isTypeSelectable returned.
      if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_NULL)
      {
         setViewVisibility(R.id.checkButton_EnterConfirm, View.GONE);      // 不支持特征编码确认功能
         setViewVisibility(R.id.checkButton_NameRepetition, View.GONE);    // 不支持点名重复确认功能
      }

		// Copies the chosen condition into the widgets only after every pick list has been filled,
		// so the values are shown against complete lists.
		refreshView(recordConfig);
	}

	/**
	 * Does nothing if config or rootView is null. Length fields are converted from meters to the
	 * project length unit, while PDOP, counts and times are shown as stored.
	 */
	private void refreshView(PointRecordParams config)
	{
		// Both PlaneLimit/HeightLimit and Plane/Elevation are filled from the same planeTolerance
		// and heightTolerance, so whichever pair saveSettings reads starts from the stored values.
		if (null != config && null != rootView)
		{
			((CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_SolutionType)).selectById(config.fixType.getValue());
			
			// Read fresh on each call, so a change of project unit is picked up the next time the
			// view is refreshed.
			UnitType unit = ProjectManager.getInstance().getLengthUnit();
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unit.fromMeters(config.horizontalTolerance), true));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unit.fromMeters(config.verticalTolerance), true));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PDOP)).acceptText(TextUtil.formatDoubleAuto(config.pdopLimit, true));
			
			CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Delayed);
			// The seconds unit is shown only for a real limit. For example, minSatellites 0 shows
			// the "not limit" label with no unit, and 5 shows "5" followed by "s".
			linearLayout_Delayed.setUnitVisible(config.minSatellites > 0);
			if (config.minSatellites <= 0)
			{
				linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
			}
			else
			{
				linearLayout_Delayed.acceptText(TextUtil.formatInt(config.minSatellites));				
			}
			
			CustomTextViewLayoutSelectEdit linearLayout_TiltAngleLimit = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			// A small threshold rather than an exact zero test, so a stored value such as 0.00005
			// still counts as no tilt limit.
			linearLayout_TiltAngleLimit.setUnitVisible(config.heightCorrection > 0.0001);
			if (config.heightCorrection <= 0.0001)
			{
				linearLayout_TiltAngleLimit.acceptText(AppHelper.getStringById(R.string.string_not_limit));
			}
			else
			{
				linearLayout_TiltAngleLimit.acceptText(TextUtil.formatDoubleAuto(config.heightCorrection, true));				
			}
			
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Record_Delay)).acceptText(TextUtil.formatInt(config.diffAge));

			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Smooth_Count)).acceptText(TextUtil.formatInt(config.recordInterval));

			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PlaneLimit)).acceptText(TextUtil.formatDoubleAuto(unit.fromMeters(config.planeTolerance), true));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_HeightLimit)).acceptText(TextUtil.formatDoubleAuto(unit.fromMeters(config.heightTolerance), true));
			
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Average_Count)).acceptText(TextUtil.formatInt(config.sampleCount));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Average_Interval)).acceptText(TextUtil.formatInt(config.stableCount));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Repeat_Count)).acceptText(TextUtil.formatInt(config.stableEpochs));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Fixed_Delay)).acceptText(String.valueOf(config.timeoutSeconds));

			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Plane)).acceptText(TextUtil.formatDoubleAuto(unit.fromMeters(config.planeTolerance), true));
			((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Elevation)).acceptText(TextUtil.formatDoubleAuto(unit.fromMeters(config.heightTolerance), true));

         ((CustomCheckButton)rootView.findViewById(R.id.checkButton_NameRepetition)).setChecked(PointSurveyConfig.getInstance().isNameRepetition());

         // The listener is registered again on every refresh, including from loadSettings, and it
         // ties the prompt-distance field's visibility to this check state.
         CustomCheckButton checkButton_NearestPoint = (CustomCheckButton)rootView.findViewById(R.id.checkButton_NearestPoint);
         checkButton_NearestPoint.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked)
            {
               setViewVisibility(R.id.linearLayout_PromptDistance, isChecked ? View.VISIBLE : View.GONE);
            }
         });
         // Comes from the saved config here; loadSettings overrides it with false after calling
         // this method.
         checkButton_NearestPoint.setChecked(PointSurveyConfig.getInstance().isDetectNearestPoint());
         // Hidden when survey mode is disabled or on a TPS device, yet saveSettings still saves
         // its checked state.
         checkButton_NearestPoint.setVisibility(!AppHelper.getConfig().isSurveyModeEnabled() || AppHelper.isTpsDevice() ? View.GONE : View.VISIBLE);

         setDoubleText(R.id.linearLayout_PromptDistance, PointSurveyConfig.getInstance().getPromptDistance());
		}
	}
	
	/**
	 * Returns false when rootView is null and also after a full save. A TPS device writes only the
	 * TPS record count; any other device writes every record field into recordConfig. The
	 * point-name, code and check-button settings are saved on both kinds of device.
	 */
	@Override
	public boolean saveSettings()
	{
		if (null == rootView)
		{
			return false;
		}
		
		// On TPS devices recordConfig is left unchanged, but saveToFile below still runs.
		if (AppHelper.isTpsDevice())
		{
			CustomTextViewLayout linearLayout_TpsRecordCount = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_TpsRecordCount);
			RecordPointConfig.getInstance().setTpsRecordCount(linearLayout_TpsRecordCount.getIntValue());
		}
		else
		{
			CustomTextViewLayout labelValue = null;
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_SolutionType);
			// Reverses the id mapping set up in initViews, so a label's id must stay a valid
			// FixType value.
			recordConfig.fixType = FixType.fromValue(labelValue.getSelectedId());
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_HRMS);
			// Lengths use getUnitDoubleValue while PDOP and tilt use getDoubleValue. This matches
			// which fields refreshView converted with fromMeters.
			recordConfig.horizontalTolerance = labelValue.getUnitDoubleValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_VRMS);
			recordConfig.verticalTolerance = labelValue.getUnitDoubleValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_PDOP);
			recordConfig.pdopLimit = labelValue.getDoubleValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Delayed);
			// The Delayed field's value goes into minSatellites, even when the field shows the
			// "not limit" label.
			recordConfig.minSatellites = labelValue.getIntValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			recordConfig.heightCorrection = labelValue.getDoubleValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Record_Delay);
			recordConfig.diffAge = labelValue.getIntValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Smooth_Count);
			recordConfig.recordInterval = labelValue.getIntValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Average_Count);
			recordConfig.sampleCount = labelValue.getIntValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Average_Interval);
			recordConfig.stableCount = labelValue.getIntValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Repeat_Count);
			recordConfig.stableEpochs = labelValue.getIntValue();
	
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Fixed_Delay);
			recordConfig.timeoutSeconds = labelValue.getIntValue();
	
			// PlaneLimit and HeightLimit supply planeTolerance and heightTolerance while PlaneLimit
			// and its SmoothPoint group are visible (smooth, smooth-control and base); otherwise the
			// Plane/Elevation pair is read, even in stop-and-go where that pair sits in a hidden
			// group. refreshView fills both pairs from the same config, so the hidden pair hands
			// back the stored values unless edited elsewhere.
			labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_PlaneLimit);
			if (labelValue.getVisibility() == View.VISIBLE && rootView.findViewById(R.id.linearLayout_SmoothPoint).getVisibility() == View.VISIBLE)
			{
				recordConfig.planeTolerance = labelValue.getUnitDoubleValue();
					
				labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_HeightLimit);
				recordConfig.heightTolerance = labelValue.getUnitDoubleValue();
			}
			else
			{
				labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Plane);
				recordConfig.planeTolerance = labelValue.getUnitDoubleValue();
	
				labelValue = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Elevation);
				recordConfig.heightTolerance = labelValue.getUnitDoubleValue();
			}
		}
		// Runs on both device branches, after recordConfig has been updated and before the
		// PointSurveyConfig settings are read.
		RecordPointConfig.getInstance().saveToFile();

      // This labelValue is a new variable; the one above is scoped to the else block.
      CustomTextViewLayout labelValue = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Point_Name_Increment);
      CustomTextViewLayoutSelect linearLayout_Point_Name = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_Point_Name);
      CustomTextViewLayoutSelect linearLayout_Point_Code = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_Point_Code);

      PointSurveyConfig.getInstance().setPointNameAddStep(labelValue.getIntValue());
      // The name and code selections are stored through DefaultValueType.fromValue of the selected
      // label id.
      PointSurveyConfig.getInstance().setDefaultNameType(DefaultValueType.fromValue(linearLayout_Point_Name.getSelectedId()));
      PointSurveyConfig.getInstance().setDefaultCodeType(DefaultValueType.fromValue(linearLayout_Point_Code.getSelectedId()));

      CustomCheckButton checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_NameRepetition);
      PointSurveyConfig.getInstance().setNameRepetition(checkButton.isChecked());

      checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_NearestPoint);
      PointSurveyConfig.getInstance().setDetectNearestPoint(checkButton.isChecked());
      
      // Saved whether or not the prompt-distance field is visible.
      PointSurveyConfig.getInstance().setPromptDistance(getDoubleValue(R.id.linearLayout_PromptDistance));
		
      checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_SaveSurveyPoint);
      // GIS and confirm flags are stored only while their buttons are visible, so a hidden button
      // leaves the saved value as it was.
      if (checkButton.getVisibility() == View.VISIBLE)
      {
    	  PointSurveyConfig.getInstance().setGisSaveSurveyPoint(checkButton.isChecked());
      }
      
      checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_EnterAttribute);
      if (checkButton.getVisibility() == View.VISIBLE)
      {
    	  PointSurveyConfig.getInstance().setGisEnterAttribute(checkButton.isChecked());
      }
      
      checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_EnterConfirm);
      if (checkButton.getVisibility() == View.VISIBLE)
      {
    	  PointSurveyConfig.getInstance().setEnterConfirm(checkButton.isChecked());
      }
      
      // Persists PointSurveyConfig separately from the RecordPointConfig save above.
      PointSurveyConfig.getInstance().saveConfig();

      // Returns false on every path, including after a complete save.
      return false;
	}
	
	/**
	 * Intentionally empty; defaults are restored through loadSettings.
	 */
	@Override
	public void resetSettings()
	{
		
	}

	/**
	 * Fills in preset tolerances for the chosen fix type as raw text, without the fromMeters
	 * conversion refreshView applies. Going from single to fixed, HRMS/VRMS/PDOP change from
	 * 10/20/10 to 0.05/0.1/3, the Delayed field from the "not limit" label to 5 s, and tilt from
	 * the "not limit" label to 0.3°.
	 */
	@Override
	public void onItemSelected(View v, String strLabel, int nId)
	{
		// An id that matches none of the four fix types leaves every field unchanged.
		if (nId == FixType.FIX_TYPE_GPS.getValue())
		{
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_HRMS)).acceptText("10");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_VRMS)).acceptText("20");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_PDOP)).acceptText("10");
			
			// Single solution shows the Delayed field as "not limit" with no unit; the other three
			// types set it to 5 with the unit shown.
			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(false);
			linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
			
			CustomTextViewLayout linearLayout_TiltAngleLimit = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			linearLayout_TiltAngleLimit.setUnitVisible(false);
			linearLayout_TiltAngleLimit.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else if (nId == FixType.FIX_TYPE_DGPS.getValue())
		{
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_HRMS)).acceptText("3");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_VRMS)).acceptText("5");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_PDOP)).acceptText("10");

			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(true);
			linearLayout_Delayed.acceptText("5");
			
			CustomTextViewLayout linearLayout_TiltAngleLimit = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			linearLayout_TiltAngleLimit.setUnitVisible(false);
			linearLayout_TiltAngleLimit.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else if (nId == FixType.FIX_TYPE_FRTK.getValue())
		{
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_HRMS)).acceptText("0.5");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_VRMS)).acceptText("1");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_PDOP)).acceptText("5");

			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(true);
			linearLayout_Delayed.acceptText("5");
			
			CustomTextViewLayout linearLayout_TiltAngleLimit = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			linearLayout_TiltAngleLimit.setUnitVisible(false);
			linearLayout_TiltAngleLimit.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else if (nId == FixType.FIX_TYPE_FIXED.getValue())
		{
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_HRMS)).acceptText("0.05");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_VRMS)).acceptText("0.1");
			((CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_PDOP)).acceptText("3");
			
			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(true);
			linearLayout_Delayed.acceptText("5");
			
			CustomTextViewLayout linearLayout_TiltAngleLimit = (CustomTextViewLayout)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			linearLayout_TiltAngleLimit.setUnitVisible(true);
			// Fixed is the only type that turns on a tilt limit; the other three show it as "not
			// limit".
			linearLayout_TiltAngleLimit.acceptText("0.3");
		}
	}

	/**
	 * Resets the screen to defaults without saving; the values are stored only if saveSettings
	 * runs afterwards. It uses rootView without a null check, so it needs onCreateView to have run
	 * first.
	 */
	@Override
	public void loadSettings()
	{
      // Takes a fresh params object adjusted for the current mode, so the defaults shown match the
      // mode this fragment edits.
      PointRecordParams resetConfig = new PointRecordParams();
      resetConfig.applyRecordMode(recordMode);
		// refreshView also sets NameRepetition and NearestPoint from PointSurveyConfig, so the
		// lines below come after it to overwrite those with defaults.
		refreshView(resetConfig);
		
		((CustomCheckButton)rootView.findViewById(R.id.checkButton_NameRepetition)).setChecked(true);
		((CustomCheckButton)rootView.findViewById(R.id.checkButton_NearestPoint)).setChecked(false);
		// With NearestPoint unchecked, the field may be hidden by its listener, but saveSettings
		// still stores this 0.2.
		setDoubleText(R.id.linearLayout_PromptDistance, 0.2);

      // As in saveSettings, only visible buttons are reset, which keeps hidden GIS and confirm
      // options out of the defaults.
      CustomCheckButton checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_SaveSurveyPoint);
      if (checkButton.getVisibility() == View.VISIBLE)
      {
			checkButton.setChecked(false);
      }
      
      checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_EnterAttribute);
      if (checkButton.getVisibility() == View.VISIBLE)
      {
			checkButton.setChecked(true);
      }
      
      checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_EnterConfirm);
      if (checkButton.getVisibility() == View.VISIBLE)
      {
			checkButton.setChecked(false);
      }
		
      ((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_TpsRecordCount)).acceptText("1");

      ((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Point_Name_Increment)).acceptText("1");
      ((CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_Point_Name)).selectById(DefaultValueType.DEFAULT_TYPE_STEP_ADD.getValue());

      ((CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_Point_Code)).selectById(DefaultValueType.DEFAULT_TYPE_SAME_PRE.getValue());
	}

	/**
	 * Runs after an external edit of a field returns. Once the base class has handled the result,
	 * the tilt or Delayed field is normalised so that a zero or negative entry is shown as the
	 * "not limit" label.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Returns before calling super when there is no view yet, so the base class does not see
		// results that arrive before the view exists.
		if (null == rootView)
		{
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// lookupMappedValue turns the request code back into the view id of the field that started
		// the edit.
		if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.linearLayout_TiltAngleLimit)
		{
			CustomTextViewLayoutSelectEdit linearLayout = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_TiltAngleLimit);
			if (linearLayout.getDoubleValue() <= 0.0001)
			{
				linearLayout.acceptText(AppHelper.getStringById(R.string.string_not_limit));
			}
			// The value is read again after any label replacement, so the unit's visibility
			// follows what the field now holds.
			linearLayout.setUnitVisible(linearLayout.getDoubleValue() > 0.0001);

		}
		else if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.linearLayout_Delayed)
		{
			CustomTextViewLayoutSelectEdit linearLayout = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_Delayed);
			if (linearLayout.getIntValue() <= 0)
			{
				linearLayout.acceptText(AppHelper.getStringById(R.string.string_not_limit));
			}
			// Same rule as refreshView's minSatellites: the seconds unit appears only for a value
			// above 0.
			linearLayout.setUnitVisible(linearLayout.getIntValue() > 0);
		}
	}
	
	/**
	 * Returns the existing view when there is one, so initViews runs once per fragment instance
	 * and the edited widgets survive a view re-request.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		if (null != rootView)
		{
			return rootView;
		}
		
		rootView = inflater.inflate(R.layout.layout_setting_record_item_config_fragment, container, false);
		
		if (null != getArguments())
		{
			// The mode has to be read before initViews, because the switch there uses it to pick
			// the condition and the visible groups.
			recordMode = PointRecordMode.fromValue(getArguments().getInt("mode"));
		}
		initViews();
		
		return rootView;
	}

	/**
	 * Returns the localized survey-setting title.
	 */
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.string_survey_setting);
	}
}
