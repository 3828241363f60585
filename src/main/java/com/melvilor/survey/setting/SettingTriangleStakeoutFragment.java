/*
 * Builds and persists the triangle stakeout settings page: record range, thickness and whether to
 * hide all triangles. onCreateView inflates the layout once and fills it from StakeoutSettings and
 * TriangleStakeoutConfig. saveSettings writes the widgets back and saves both, while loadSettings
 * resets the widgets to defaults without saving. The record range is the same StakeoutSettings
 * value that the road stakeout page edits.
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
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.TriangleStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;

public class SettingTriangleStakeoutFragment extends SettingFragment {

	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);
	    // Only the thickness field is bound to the custom input view.
	    bindInputView(R.id.editText_TriangleThickness, inputView);
	}

	@Override
	public boolean saveSettings() {
		if (null == this.rootView) {
			return false;
		}

		// Every field is written with no visibility check. Only the record range is converted from
		// the project unit to meters; thickness is stored as entered.
		UnitType		unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_RecordRange);
		StakeoutSettings.getInstance().setRecordRange(unitType.toMeters(customTextViewLayoutSelectEdit.getDoubleValue()));

		TriangleStakeoutConfig.getInstance().setThickness(getDoubleValue(R.id.editText_TriangleThickness));

		CustomCheckButton checkButton = this.rootView.findViewById(R.id.checkButton_HideTriangle);
		TriangleStakeoutConfig.getInstance().setHideAllTriangle(checkButton.isChecked());
		// Both settings objects are saved, and the method returns false on every path.
		TriangleStakeoutConfig.getInstance().save();

		StakeoutSettings.getInstance().save();

		return false;
	}

	@Override
	public void loadSettings() {
		// Needs rootView to exist and persists nothing. The 0.02 m record range default is shown
		// in the project unit.
		UnitType		unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit editLayout = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_RecordRange);
		editLayout.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));

		this.setDoubleText(R.id.editText_TriangleThickness, 0.0);

		CustomCheckButton checkButton = this.rootView.findViewById(R.id.checkButton_HideTriangle);
		checkButton.setChecked(false);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Later calls reuse the inflated view, so edits remain when the fragment view is created
		// again.
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView = inflater.inflate(R.layout.layout_setting_stakeout_triangle, container, false);
		this.setInputView(this.inputView);

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_RecordRange);
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"});
		this.setDoubleText(R.id.linearLayout_RecordRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getRecordRange()));

		this.setDoubleText(R.id.editText_TriangleThickness, TriangleStakeoutConfig.getInstance().getThickness());

		CustomCheckButton checkButton = this.rootView.findViewById(R.id.checkButton_HideTriangle);
		checkButton.setChecked(TriangleStakeoutConfig.getInstance().isHideAllTriangle());

		return this.rootView;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_stakeout_setting);
	}

	@Override
	public void resetSettings() {}
}
