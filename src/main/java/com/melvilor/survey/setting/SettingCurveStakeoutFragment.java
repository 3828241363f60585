/*
 * Builds and persists the curve stakeout settings page. The shared stakeout options live in
 * StakeoutSettings, while the key-point and calculated-point display flags live in
 * CurveStakeoutConfig. onCreateView inflates the layout once and fills every widget from those two
 * singletons. saveSettings reads the widgets back, then saves CurveStakeoutConfig followed by
 * StakeoutSettings. Ranges are stored in meters and shown in the project length unit through
 * fromMeters and toMeters, while loadSettings only resets the widgets.
 */
package com.melvilor.survey.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CurveStakeoutConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.StakeoutSettings;

import java.util.ArrayList;

public class SettingCurveStakeoutFragment extends SettingFragment {

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_stakeout_setting);
	}

	@Override
	public boolean saveSettings() {
		// Without a view there is nothing to read, so the method returns false and saves nothing.
		if (null == rootView) {
			return false;
		}

		// Stakeout options are written only while their widget is visible. AutoZoom, which is
		// always hidden, and on isTpsDevice devices the compass and direction widgets, keep their
		// stored values.
		CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		if (checkButton.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setAutoEnterStakeCompass(checkButton.isChecked());
		}

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		if (checkButton.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setAutoZoom(checkButton.isChecked());
		}

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		if (checkButton.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setCorrectedAzimuth(checkButton.isChecked());
		}

		// The two curve display flags have no visibility check and are always written.
		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowKeyPoint);
		CurveStakeoutConfig.getInstance().setDisplayKeyPoint(checkButton.isChecked());

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowCalculatePoint);
		CurveStakeoutConfig.getInstance().setDisplayCalculatePoint(checkButton.isChecked());

		// Typed ranges are in the project unit, so a chosen preset such as 0.02 means 0.02 project
		// units. toMeters converts it before it is stored.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		if (layoutEdit.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setPromptRange(unitType.toMeters(layoutEdit.getDoubleValue()));
		}

    layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    if (layoutEdit.getVisibility() == View.VISIBLE) {
      StakeoutSettings.getInstance().setRecordRange(unitType.toMeters(layoutEdit.getDoubleValue()));
    }

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
    if (checkButton.getVisibility() == View.VISIBLE) {
      StakeoutSettings.getInstance().setStakeoutPromptDirection(checkButton.isChecked());
    }

    CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    // The selector is hidden when the stored reference is TYPE_AR_AZIMUTH, which leaves that value
    // in place.
    if (layoutSelect.getVisibility() == View.VISIBLE) {
      StakeoutSettings.getInstance().setStakeoutReference(DirectionType.fromValue(layoutSelect.getSelectedId()));
    }

		// The curve display flags are saved first, then the shared stakeout settings.
		CurveStakeoutConfig.getInstance().saveConfig();

    StakeoutSettings.getInstance().save();

		return false;
	}

	@Override
	public void resetSettings() {

	}

	@Override
	public void loadSettings() {
		// Resets widgets to defaults: compass and zoom off, corrected azimuth and both point
		// displays on, and the direction prompt on only for isTpsDevice. The reference becomes PDA
		// compass, and the ranges become 1 m and 0.02 m shown in the project unit. Nothing is
		// stored here, and rootView must already exist.
		CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		checkButton.setChecked(false);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		checkButton.setChecked(false);

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
    checkButton.setChecked(true);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowKeyPoint);
		checkButton.setChecked(true);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowCalculatePoint);
		checkButton.setChecked(true);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
    checkButton.setChecked(AppHelper.isTpsDevice());

    CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    layoutSelect.selectById(DirectionType.TYPE_PDA_COMPASS.getValue());

    CustomTextViewLayoutSelectEdit layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
    layoutEdit.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1.), true));

    layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    layoutEdit.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowAllLine);
		checkButton.setChecked(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The view is built once per fragment instance. Later calls keep the existing widgets and
		// any unsaved edits.
		if (null != rootView) {
			return rootView;
		}

		// 使用xml创建布局
		rootView = inflater.inflate(R.layout.layout_setting_stakeout_curve, container, false);

		setInputView(inputView);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());

    final CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    layoutSelect.clearItems();
    // The direction choices come from DeviceCommand. Their ids are the DirectionType values that
    // saveSettings maps back with fromValue.
    final ArrayList<DirectionType> directionTypeList = DeviceCommand.getInstance().getDirectionTypes();
    for (int i = 0; i < directionTypeList.size(); i++) {
      DirectionType directionType = directionTypeList.get(i);
      layoutSelect.addLabelWithId(directionType.getDisplayName(), directionType.getValue());
    }
    layoutSelect.selectById(StakeoutSettings.getInstance().getStakeoutReference().getValue());
    if (StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_AR_AZIMUTH) {
      layoutSelect.setVisibility(View.GONE);
    }

    CustomTextViewLayoutSelectEdit layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
    // Presets are offered as text and read in the project unit. The current value is shown after
    // converting it from the stored meters.
    layoutEdit.addValueArray(new String[]{"0.5", "1", "1.5", "2", "3", "5", "10"});
    setDoubleText(R.id.linearLayout_PromptRange, unitType.fromMeters(StakeoutSettings.getInstance().getPromptRange()));

    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
    checkButton.setChecked(StakeoutSettings.getInstance().isAutoEnterStakeCompass());

    layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    layoutEdit.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"});
    setDoubleText(R.id.linearLayout_RecordRange, unitType.fromMeters(StakeoutSettings.getInstance().getRecordRange()));

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
    checkButton.setChecked(StakeoutSettings.getInstance().isAutoZoom());
    // AutoZoom is always hidden, so saveSettings leaves its stored value untouched.
    checkButton.setVisibility(View.GONE);

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
    checkButton.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowKeyPoint);
		checkButton.setChecked(CurveStakeoutConfig.getInstance().isDisplayKeyPoint());

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowCalculatePoint);
		checkButton.setChecked(CurveStakeoutConfig.getInstance().isDisplayCalculatePoint());

    // On isTpsDevice devices these widgets are hidden, which also stops saveSettings from writing
    // them.
    if (AppHelper.isTpsDevice()) {
      setViewVisibility(R.id.checkButton_Stakeout_Direction, View.GONE);
      setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);
      setViewVisibility(R.id.checkButton_AutoStakeCompass, View.GONE);
    }

    return rootView;
	}
}
