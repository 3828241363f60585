package com.melvilor.survey.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.project.config.ElectricLineStakeoutConfig;

/**
 * Stakeout settings page for towers and angle bisectors: four or eight stake points, their
 * spacing and width, kept in ElectricLineStakeoutConfig.
 */
public class SettingElectricTowerStakeFragment extends SettingFragment {

	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);
		bindInputView(R.id.editText_Length, inputView);
		bindInputView(R.id.editText_Width, inputView);
	}

	@Override
	public boolean saveSettings() {
		if (null == this.rootView) {
			return false;
		}

		CustomTextViewLayoutSelect layoutSelectMode = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_CalculateMode);
		ElectricLineStakeoutConfig.getInstance().setCalculateType(layoutSelectMode.getSelectedId());
		ElectricLineStakeoutConfig.getInstance().setOptionLength(getDistanceValue(R.id.editText_Length));
		ElectricLineStakeoutConfig.getInstance().setOptionWidth(getDistanceValue(R.id.editText_Width));
		ElectricLineStakeoutConfig.getInstance().save();

		return false;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView = inflater.inflate(R.layout.layout_setting_stakeout_tower, container, false);
		this.setInputView(this.inputView);

		CustomTextViewLayoutSelect layoutSelectMode = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_CalculateMode);
		layoutSelectMode.addLabelWithId(getString(R.string.string_tower_calculate_mode_four), 0);
		layoutSelectMode.addLabelWithId(getString(R.string.string_tower_calculate_mode_eight), 1);
		layoutSelectMode.selectById(ElectricLineStakeoutConfig.getInstance().getCalculateType());

		setDistanceValue(R.id.editText_Length, ElectricLineStakeoutConfig.getInstance().getOptionLength());
		setDistanceValue(R.id.editText_Width, ElectricLineStakeoutConfig.getInstance().getOptionWidth());

		return this.rootView;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_stakeout_setting);
	}
}
