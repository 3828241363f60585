/*
 * Builds and persists the electric line survey settings page. The page shows the survey data type
 * held in ElectricLineStakeoutConfig, which is edited in ElectricCustomManageActivity, not here,
 * alongside the shared stakeout options held in StakeoutSettings. onCreateView inflates the layout
 * once and fills the widgets. saveSettings writes the visible stakeout options back and saves
 * StakeoutSettings, and onActivityResult refreshes the survey type label after the manage activity
 * returns. Ranges are stored in meters and shown in the project length unit.
 */
package com.melvilor.survey.setting;

import android.content.Intent;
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
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.electric.ElectricCustomManageActivity;

import java.util.ArrayList;

public class SettingElectricLineSurveyFragment extends SettingFragment {

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.main_menu_survey_electric_line);
	}

	@Override
	public boolean saveSettings() {
		// With no view there is nothing to save, so the method returns false.
		if (null == rootView) {
			return false;
		}

		// Only visible widgets are saved, so AutoZoom (always hidden) and, on isTpsDevice devices,
		// the compass and direction widgets keep their stored values. The survey data type is not
		// written by this method.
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

    // The fields hold values in the project unit, and toMeters converts them before storing so
    // StakeoutSettings keeps meters.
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
    // The selector is hidden when the stored reference is TYPE_AR_AZIMUTH, and that value then
    // stays as it is.
    if (layoutSelect.getVisibility() == View.VISIBLE) {
      StakeoutSettings.getInstance().setStakeoutReference(DirectionType.fromValue(layoutSelect.getSelectedId()));
    }

    StakeoutSettings.getInstance().save();

    return false;
	}

	@Override
	public void resetSettings() {

	}

	@Override
	public void loadSettings() {
    // Resets widgets to defaults only: JPeg_Add_Library, compass and zoom off, corrected azimuth
    // on, and the direction prompt on only for isTpsDevice. The reference becomes PDA compass, and
    // the ranges become 1 m and 0.02 m shown in the project unit. rootView must already exist.
    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_JPeg_Add_Library);
    checkButton.setChecked(false);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		checkButton.setChecked(false);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		checkButton.setChecked(false);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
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
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super always handles the result first; this class then only refreshes one label.
		super.onActivityResult(requestCode, resultCode, data);

		if (null == rootView) {
			return;
		}

		// Returned from ElectricCustomManageActivity
		if ((requestCode & 0xFFFF) == 1058) {
			// For request code 1058, compared on its low 16 bits, the label is reread from
			// ElectricLineStakeoutConfig whatever the result code. Any change made to that config
			// while away is therefore shown.
			CustomEventLayout layout = (CustomEventLayout) rootView.findViewById(R.id.eventLayout_SurveyDataType);
			layout.setValueText(ElectricLineStakeoutConfig.getInstance().getSurveyType().getDisplayName());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The view is built once per fragment instance. Later calls return the same view with its
		// unsaved edits.
		if (null != rootView) {
			return rootView;
		}

		// 使用xml创建布局
		rootView = inflater.inflate(R.layout.layout_setting_electric_line, container, false);
		setInputView(inputView);

		CustomEventLayout layout = (CustomEventLayout) rootView.findViewById(R.id.eventLayout_SurveyDataType);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launched through AppHelper with request code 1058, the code that
				// onActivityResult matches.
				AppHelper.startActivityForResult(new Intent(getContext(), ElectricCustomManageActivity.class),
						1058);
			}
		});
		layout.setValueText(ElectricLineStakeoutConfig.getInstance().getSurveyType().getDisplayName());

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());

		final CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
		layoutSelect.clearItems();
		// The direction choices here come from DirectionTypeRegistry. Each is labelled by its
		// display name and uses its value as the id that saveSettings maps back.
		final ArrayList<DirectionType> directionTypeList = DirectionTypeRegistry.getInstance().getDirectionTypes();
		for (int i = 0; i < directionTypeList.size(); i++) {
			DirectionType directionType = directionTypeList.get(i);
			layoutSelect.addLabelWithId(directionType.getDisplayName(), directionType.getValue());
		}
		layoutSelect.selectById(StakeoutSettings.getInstance().getStakeoutReference().getValue());
		if (StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_AR_AZIMUTH) {
			layoutSelect.setVisibility(View.GONE);
		}

		CustomTextViewLayoutSelectEdit layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		// Presets are plain text read in the project unit. The current value shown is converted
		// from the stored meters.
		layoutEdit.addValueArray(new String[]{"0.5", "1", "1.5", "2", "3", "5", "10"});
		setDoubleText(R.id.linearLayout_PromptRange, unitType.fromMeters(StakeoutSettings.getInstance().getPromptRange()));

		CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		checkButton.setChecked(StakeoutSettings.getInstance().isAutoEnterStakeCompass());

		layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		layoutEdit.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"});
		setDoubleText(R.id.linearLayout_RecordRange, unitType.fromMeters(StakeoutSettings.getInstance().getRecordRange()));

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		checkButton.setChecked(StakeoutSettings.getInstance().isAutoZoom());
		// AutoZoom is always hidden, so its stored value is never changed from this page.
		checkButton.setVisibility(View.GONE);

		checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		checkButton.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

		// Hiding these on isTpsDevice devices also keeps saveSettings from writing them.
		if (AppHelper.isTpsDevice()) {
			setViewVisibility(R.id.checkButton_Stakeout_Direction, View.GONE);
			setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);
			setViewVisibility(R.id.checkButton_AutoStakeCompass, View.GONE);
		}

		return rootView;
	}
}
