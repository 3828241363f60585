/*
 * Builds and persists the piling-stakeout settings page. onCreateView inflates the layout once and
 * fills it from CadConfig, SystemConfig and PilingStakeoutConfig, and saveSettings writes the
 * controls back to those same objects. The CAD length unit and the CAD background colour are saved
 * immediately when they differ from the stored values, and a colour change is also applied to a
 * live CAD view. The remaining piling options are stored through PilingStakeoutConfig.save.
 * loadSettings puts defaults into some of the controls without storing them.
 */
package com.melvilor.survey.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.software.settings.SystemConfig;

public class SettingPilingStakeoutFragment extends SettingFragment {

	public SettingPilingStakeoutFragment() {
	}


	/**
	 * Reads the controls back into the configs. Returns false when the view was never created;
	 * otherwise returns true only if the CAD length unit selection differed from the stored unit.
	 */
	@Override
	public boolean saveSettings() {
		if (null == rootView) {
			return false;
		}
		
		boolean isUnitChanged = false;
		
		//单位
		CustomTextViewLayoutSelect linearLayoutLengthUnit = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Length_Unit);
		// Unit item ids are UnitType values (see onCreateView), so fromValue maps the selection
		// back. The range fields further down still convert with ProjectManager's length unit, not
		// this CAD unit.
		if (linearLayoutLengthUnit.getSelectedId() != CadConfig.getInstance().getLengthUnit().getValue())
		{
			CadConfig.getInstance().setLengthUnit(UnitType.fromValue(linearLayoutLengthUnit.getSelectedId()));
			CadConfig.getInstance().saveConfig();
			
			isUnitChanged = true;
		}
		
		//screen color
		int nSelectColor = ((CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_BackgroundColor)).getSelectedId();
		
		// Maps the selection index to a colour: 0 gives white, 1 gray, and any other index,
		// including 2, black. This inverts the mapping in onCreateView, except that a stored
		// colour that is none of the three is shown as white. Saving then stores white, because it
		// differs from the stored value.
		int clrBk = Color.BLACK;
		if (nSelectColor == 0) {
			clrBk = Color.WHITE;
		} else if (nSelectColor == 1) {
			clrBk = Color.GRAY;
		}
		
		if (clrBk != SystemConfig.getInstance().getMxCadBackgroundColor()) {
			SystemConfig.getInstance().setMxCadBackgroundColor(clrBk);
			SystemConfig.getInstance().saveConfig();

			// The new colour reaches the CAD view only once CadSettings.initialized is set. The
			// ARGB int is split into its red, green and blue bytes, e.g. Color.GRAY (0xFF888888)
			// gives 0x88, 0x88, 0x88, and a regen command follows to redraw.
			if (CadSettings.initialized) {
				MxFunction.setViewColor((clrBk >> 16) & 0xFF, (clrBk >> 8) & 0xFF, clrBk & 0xFF);
				MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCode());
			}
		}
		
		CustomCheckButton checkButtonCorrectedAzimuth = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		if (View.VISIBLE == checkButtonCorrectedAzimuth.getVisibility()) {
			PilingStakeoutConfig.getInstance().setCorrectedAzimuth(checkButtonCorrectedAzimuth.isChecked());
		}

		CustomTextViewLayoutSelect linearLayoutPilingType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_PipingType);
		// Piling type, azimuth and length are written regardless of their fields' visibility,
		// unlike the checked options around them.
		PilingStakeoutConfig.getInstance().setPilingType(linearLayoutPilingType.getSelectedId());
		PilingStakeoutConfig.getInstance().setPilingAzimuth(getAngleValue(R.id.editText_Angle));
		// The field holds the length times 1000: entering 350 stores 0.35, and onCreateView shows
		// a stored 0.35 as 350.
		PilingStakeoutConfig.getInstance().setPilingLength(0.001 * getDoubleValue(R.id.editText_Length));

		CustomCheckButton checkBoxJumpOverStakedPoint = (CustomCheckButton) rootView.findViewById(R.id.checkButton_JumpOverStakedPoint);
		if (View.VISIBLE == checkBoxJumpOverStakedPoint.getVisibility()) {
			PilingStakeoutConfig.getInstance().setSkipStakedPoint(checkBoxJumpOverStakedPoint.isChecked());
		}
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		CustomTextViewLayoutSelectEdit linearLayoutPromptRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		if (View.VISIBLE == linearLayoutPromptRange.getVisibility()) {
			PilingStakeoutConfig.getInstance().setPromptRange(unitType.toMeters(linearLayoutPromptRange.getDoubleValue()));
		}
		
		CustomTextViewLayoutSelectEdit linearLayoutRecordRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		if (View.VISIBLE == linearLayoutRecordRange.getVisibility()) {
			PilingStakeoutConfig.getInstance().setStakeoutRecordRange(unitType.toMeters(linearLayoutRecordRange.getDoubleValue()));
		}
		
		CustomCheckButton checkButtonUsingDirection = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		// onCreateView hides the direction prompt button, so this write is skipped unless the
		// button is made visible again.
		if (View.VISIBLE == checkButtonUsingDirection.getVisibility()) {
			PilingStakeoutConfig.getInstance().setPromptDirection(checkButtonUsingDirection.isChecked());
		}

		PilingStakeoutConfig.getInstance().save();
		
		return isUnitChanged;
	}
	
	/**
	 * Resets controls to defaults without saving: corrected azimuth and skip-staked-point on,
	 * direction prompt off, the first piling type, and background index 2, which saveSettings maps
	 * to black. The prompt and record ranges get 1.0 and 0.1 converted with fromMeters. The CAD
	 * length unit, azimuth and length fields are left as they are.
	 */
	@Override
	public void loadSettings() {
		CustomCheckButton checkButtonCorrectedAzimuth = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		checkButtonCorrectedAzimuth.setChecked(true);
		
		CustomCheckButton checkButtonStakeoutDirection = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		checkButtonStakeoutDirection.setChecked(false);
		
		CustomCheckButton checkButtonJumpOverStakedPoint = (CustomCheckButton) rootView.findViewById(R.id.checkButton_JumpOverStakedPoint);
		checkButtonJumpOverStakedPoint.setChecked(true);

		CustomTextViewLayoutSelect linearLayoutDirectionType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_PipingType);
		linearLayoutDirectionType.selectById(0);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		CustomTextViewLayoutSelectEdit linearLayoutPromptRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		linearLayoutPromptRange.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1.0), true));
		
		CustomTextViewLayoutSelectEdit linearLayoutRecordRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		linearLayoutRecordRange.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.1), true));
		
		CustomTextViewLayoutSelect linearLayoutBackgroundColor = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_BackgroundColor);
		linearLayoutBackgroundColor.selectById(2);
	}

	@Override
	public void resetSettings() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates the layout once and returns the same rootView on later calls, so unsaved edits
	 * survive when the page is shown again. Each control is filled from the stored configuration,
	 * and the direction prompt button is hidden.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_setting_stakeout_piling, container, false);
			
		CustomTextViewLayoutSelect linearLayoutLengthUnit = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Length_Unit);
		linearLayoutLengthUnit.clearItems();

		// Lists every UnitType constant with its value as the item id, the id that saveSettings
		// compares with the stored unit and converts back.
		for (UnitType unitType : UnitType.class.getEnumConstants()) {
			linearLayoutLengthUnit.addLabelWithId(unitType.getDisplayName(), unitType.getValue());
		}
		
		linearLayoutLengthUnit.selectById(CadConfig.getInstance().getLengthUnit().getValue());
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		//常规设置
		CustomCheckButton checkButtonStakeoutDirection = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		checkButtonStakeoutDirection.setChecked(PilingStakeoutConfig.getInstance().isPromptDirection());
		checkButtonStakeoutDirection.setVisibility(View.GONE);
		
		//打桩类型
		CustomTextViewLayoutSelect linearLayoutPileType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_PipingType);
		linearLayoutPileType.addLabel(getString(R.string.string_piling_type_0));
		linearLayoutPileType.addLabel(getString(R.string.string_piling_type_1));
		// Type position 1 shows the azimuth field and labels the length as a side length. Any
		// other position hides the azimuth field and labels the length as a diameter.
		linearLayoutPileType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
			@Override
			public void onItemSelected(View view, String strItem, int position) {
				setViewVisibility(R.id.editText_Angle, position == 1 ? View.VISIBLE : View.GONE);
				
				CustomEditTextLayout editText = (CustomEditTextLayout)rootView.findViewById(R.id.editText_Length);
				editText.setLabel(AppHelper.getStringById((position == 1 ? R.string.string_piling_side_length : R.string.string_piling_diameter)));
			};
		});

		linearLayoutPileType.selectById(PilingStakeoutConfig.getInstance().getPilingType());
		setAngleValue(R.id.editText_Angle, PilingStakeoutConfig.getInstance().getPilingAzimuth(), com.melvilor.base.AngleFormat.MODE_DEFAULT);
		// The int cast truncates: a stored 0.3456 shows as 345, so saving it unchanged stores
		// 0.345.
		setIntText(R.id.editText_Length, (int) (1000.0 * PilingStakeoutConfig.getInstance().getPilingLength()));

		CustomTextViewLayoutSelectEdit linearLayoutPromptRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		linearLayoutPromptRange.addValueArray(new String[] { "0.5", "1", "1.5", "2", "3", "5", "10" });
		setDoubleText(R.id.linearLayout_PromptRange, unitType.fromMeters(PilingStakeoutConfig.getInstance().getPromptRange()));
		
		CustomTextViewLayoutSelectEdit linearLayoutRecordRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		linearLayoutRecordRange.addValueArray(new String[] { "0.02", "0.05", "0.1", "0.2", "0.5", "1", "10" });
		setDoubleText(R.id.linearLayout_RecordRange, unitType.fromMeters(PilingStakeoutConfig.getInstance().getStakeoutRecordRange()));
		
		//screen color
		CustomTextViewLayoutSelect linearLayoutBackgroundColor = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_BackgroundColor);
		
		// Items are added in index order white, gray, black, matching the indices saveSettings
		// maps back to colours.
		linearLayoutBackgroundColor.clearItems();
		linearLayoutBackgroundColor.addLabel(AppHelper.getStringById(R.string.string_color_white));
		linearLayoutBackgroundColor.addLabel(AppHelper.getStringById(R.string.string_color_gray));
		linearLayoutBackgroundColor.addLabel(AppHelper.getStringById(R.string.string_color_black));
		
		int clrBk = SystemConfig.getInstance().getMxCadBackgroundColor();

		int nSelectColor;
		// Black selects index 2 and gray index 1; any other stored colour selects index 0, white.
		if (clrBk == Color.BLACK) {
			nSelectColor = 2;
		} else if (clrBk == Color.GRAY) {
			nSelectColor = 1;
		} else {
			nSelectColor = 0;
		}
		linearLayoutBackgroundColor.selectById(nSelectColor);
		
		CustomCheckButton checkCorrectedAzimuth = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		checkCorrectedAzimuth.setChecked(PilingStakeoutConfig.getInstance().isCorrectedAzimuth());
		
		CustomCheckButton checkBoxJumpOverStakedPoint = (CustomCheckButton) rootView.findViewById(R.id.checkButton_JumpOverStakedPoint);
		checkBoxJumpOverStakedPoint.setChecked(PilingStakeoutConfig.getInstance().isSkipStakedPoint());
		
		return rootView;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_piling_setting);
	}
}
