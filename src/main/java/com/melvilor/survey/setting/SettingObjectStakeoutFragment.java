/*
 * Builds and persists the object-stakeout settings page. onCreateView inflates the layout once and
 * fills each control from the StakeoutSettings, CadStakeoutConfig and CadConfig singletons. It
 * then hides controls that do not apply on a TPS device or for a stake type other than point.
 * saveSettings reads the controls back and writes a value only when its control is visible, so
 * hidden options keep their stored values. loadSettings only places default values in the
 * controls, which take effect when saveSettings runs. The triangle surface for elevation control
 * is held in netTriangleItem: it is set from CadConfig on creation and replaced when the surface
 * library returns a choice to onActivityResult.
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
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.CadStakeoutConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.survey.triangle.TriangleNetModel;

import java.util.ArrayList;

public class SettingObjectStakeoutFragment extends SettingFragment {
	/**
	 * Triangle surface chosen for elevation control. onCreateView fills it from CadConfig and
	 * onActivityResult replaces it. saveSettings hands this same object to both CadConfig and
	 * StakeTriangleController.
	 */
	private TriangleNetModel		netTriangleItem = null;
	
	public SettingObjectStakeoutFragment() {
	}

	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);
	}
	
	/**
	 * Copies the visible controls into the settings singletons and saves them, returning false on
	 * every path, including when the view was never created. Length fields are shown in the
	 * project length unit and converted back with toMeters before storing.
	 */
	@Override
	public boolean saveSettings() {
		if (null == rootView) {
			return false;
		}

		CustomCheckButton checkButtonAutoStake = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		// Only visible controls are written, so options hidden on a TPS device or for the current
		// stake type keep whatever value is already stored.
		if (View.VISIBLE == checkButtonAutoStake.getVisibility()) {
			StakeoutSettings.getInstance().setAutoEnterStakeCompass(checkButtonAutoStake.isChecked());
		}

		CustomCheckButton checkButtonAutoZoom = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		// onCreateView hides this button, so this branch writes only if something makes it visible
		// again.
		if (View.VISIBLE == checkButtonAutoZoom.getVisibility()) {
			StakeoutSettings.getInstance().setAutoZoom(checkButtonAutoZoom.isChecked());
		}

		CustomCheckButton checkButtonCorrectedAzimuth = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		if (View.VISIBLE == checkButtonCorrectedAzimuth.getVisibility()) {
			StakeoutSettings.getInstance().setCorrectedAzimuth(checkButtonCorrectedAzimuth.isChecked());
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		CustomTextViewLayoutSelectEdit linearLayoutPromptRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		if (View.VISIBLE == linearLayoutPromptRange.getVisibility()) {
			StakeoutSettings.getInstance().setPromptRange(unitType.toMeters(linearLayoutPromptRange.getDoubleValue()));
		}
		
		CustomTextViewLayoutSelectEdit linearLayoutRecordRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		if (View.VISIBLE == linearLayoutRecordRange.getVisibility()) {
			StakeoutSettings.getInstance().setRecordRange(unitType.toMeters(linearLayoutRecordRange.getDoubleValue()));
		}
		
		CustomCheckButton checkButtonUsingDirection = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		if (View.VISIBLE == checkButtonUsingDirection.getVisibility()) {
			StakeoutSettings.getInstance().setStakeoutPromptDirection(checkButtonUsingDirection.isChecked());
		}
		
		CustomTextViewLayoutSelect linearLayoutDirectionReference = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
		// The selector's item ids are DirectionType values (see onCreateView), so fromValue maps
		// the selection back to a type. The selector is hidden when the stored reference is
		// TYPE_AR_AZIMUTH or on a TPS device, and in those cases the stored reference is left
		// unchanged here.
		if (View.VISIBLE == linearLayoutDirectionReference.getVisibility()) {
			StakeoutSettings.getInstance().setStakeoutReference(DirectionType.fromValue(linearLayoutDirectionReference.getSelectedId()));
		}
		
		//高程控制
		View viewElevationControl = rootView.findViewById(R.id.checkBox_UsedElevationControl);
		// The elevation checkbox is hidden for any stake type other than point. So pile interval,
		// key points, elevation control, the chosen surface and triangle hiding are only written
		// when staking points. Both CAD config objects are saved inside this branch.
		if (View.VISIBLE == viewElevationControl.getVisibility()) {
			CadStakeoutConfig.getInstance().setStakePileInterval(getDoubleValue(R.id.editText_PileInterval));
			CadStakeoutConfig.getInstance().setIncludeKeyPoint(getCheckedValue(R.id.checkButton_IncludeKeyPoint));
			
			CadConfig.getInstance().setUsedElevationControl(getCheckedValue(R.id.checkBox_UsedElevationControl));
			CadConfig.getInstance().setTriangleParam(this.netTriangleItem);
			CadConfig.getInstance().setHideAllTriangle(getCheckedValue(R.id.checkBox_HideTriangles));
			
			StakeTriangleController.getInstance().setCurrentItem(this.netTriangleItem);
			
			CadStakeoutConfig.getInstance().save();
			CadConfig.getInstance().saveConfig();
		}
		
		// StakeoutSettings is saved on every call where the view exists, whether or not any of its
		// fields changed.
		StakeoutSettings.getInstance().save();
		
		return false;
	}

	@Override
	public void resetSettings() {

	}

	/**
	 * Puts default values into the controls without touching the stored settings; they only take
	 * effect if saveSettings runs afterwards. The range defaults 1.0 and 0.02 are passed through
	 * fromMeters, so they are shown in the project length unit like the stored values.
	 */
	@Override
	public void loadSettings() {
		CustomCheckButton checkButtonAutoStake = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		checkButtonAutoStake.setChecked(false);

		CustomCheckButton checkButtonAutoZoom = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		checkButtonAutoZoom.setChecked(false);

		CustomCheckButton checkButtonCorrectedAzimuth = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		checkButtonCorrectedAzimuth.setChecked(true);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		CustomCheckButton checkButtonUsingDirection = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		// The direction prompt defaults to on only for a TPS device, where onCreateView also hides
		// this button, so saveSettings does not store it.
		checkButtonUsingDirection.setChecked(AppHelper.isTpsDevice());
		
		CustomTextViewLayoutSelect linearLayoutDirectionReference = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
		linearLayoutDirectionReference.selectById(DirectionType.TYPE_PDA_COMPASS.getValue());
		
		CustomTextViewLayoutSelectEdit linearLayoutPromptRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		linearLayoutPromptRange.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1.0), true));

		CustomTextViewLayoutSelectEdit linearLayoutRecordRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		linearLayoutRecordRange.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));
		
		View viewElevationControl = rootView.findViewById(R.id.checkBox_UsedElevationControl);
		// Pile-interval and elevation defaults are applied only when the elevation checkbox is
		// visible, the same condition saveSettings uses for these fields.
		if (View.VISIBLE == viewElevationControl.getVisibility()) {
			setDoubleText(R.id.editText_PileInterval, 5.0);
			setCheckedValue(R.id.checkButton_IncludeKeyPoint, true);
			
			setCheckedValue(R.id.checkBox_UsedElevationControl, false);
		}
	}

	/**
	 * Handles the triangle surface picked in the library screen opened from the elevation-control
	 * row; any other result goes to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null == rootView) {
			return;
		}

		// Keeps only the low 16 bits, so a request code that carries extra upper bits, as
		// FragmentActivity adds for fragment-started requests, still compares equal to 1506.
		int nRequestCode = (requestCode & 0xFFFF);

		// 1506 is the request code passed to startActivityForResult in the row's click listener.
		// The result code must also be 998 and the intent non-null; otherwise the call falls
		// through to the superclass.
		if (nRequestCode == 1506 && resultCode == 998 && data != null) {
			CustomTextViewListLayout linearLayoutElevationControl = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ElevationControl);
			// The row's values are cleared first, so labels from an earlier pick are removed
			// before the new path label is added.
			linearLayoutElevationControl.clearValues();

			// A fresh model replaces the old one and is filled from the NetTriangleItem string
			// extra; nothing is stored until saveSettings. An empty file path means no surface:
			// the name shows the none string and the path label is blank.
			this.netTriangleItem = new TriangleNetModel();
			this.netTriangleItem.parseString(data.getStringExtra("NetTriangleItem"));

			linearLayoutElevationControl.setName(this.netTriangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : this.netTriangleItem.surfaceName);
			linearLayoutElevationControl.addLabelTextView(1, this.netTriangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(this.netTriangleItem.getFilePath()), "", "", "");
			
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates the layout once and returns the same rootView on later calls, so returning to this
	 * page keeps the controls' current, unsaved state. Controls are filled from the stored
	 * settings, then the visibility rules for TPS devices and stake type are applied. saveSettings
	 * depends on those visibility states to decide what to write.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_setting_stakeout_object, container, false);

		setInputView(inputView);

		setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());
		
		CustomTextViewLayoutSelect linearLayoutDirectionReference = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
		// Items are cleared first. Each registry DirectionType is then added with its value as the
		// id, which selectById and the fromValue call in saveSettings rely on.
		linearLayoutDirectionReference.clearItems();
		
		ArrayList<DirectionType> pLibs = DirectionTypeRegistry.getInstance().getDirectionTypes();
		for (int i = 0; i < pLibs.size(); ++i) {
			DirectionType item = pLibs.get(i);
			linearLayoutDirectionReference.addLabelWithId(item.getDisplayName(), item.getValue());
		}
		
		linearLayoutDirectionReference.selectById(StakeoutSettings.getInstance().getStakeoutReference().getValue());
		
		// With an AR azimuth reference the selector is hidden, so saveSettings leaves that
		// reference as stored.
		if (StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_AR_AZIMUTH) {
			linearLayoutDirectionReference.setVisibility(View.GONE);
		}

		CustomTextViewLayoutSelectEdit linearLayoutPromptRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
		linearLayoutPromptRange.addValueArray(new String[] { "0.5", "1", "1.5", "2", "3", "5", "10" });
		// Stored ranges are in meters and shown in the project length unit; saveSettings converts
		// them back with toMeters.
		setDoubleText(R.id.linearLayout_PromptRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getPromptRange()));

		CustomCheckButton checkButtonAutoStake = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
		checkButtonAutoStake.setChecked(StakeoutSettings.getInstance().isAutoEnterStakeCompass());

		CustomTextViewLayoutSelectEdit linearLayoutPileInterval = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.editText_PileInterval);
		linearLayoutPileInterval.addValueArray(new String[] { "1", "2", "5", "10", "15", "25", "50" });
		setDoubleText(R.id.editText_PileInterval, CadStakeoutConfig.getInstance().getStakePileInterval());

		CustomCheckButton checkButtonIncludeKeyPoint = (CustomCheckButton) rootView.findViewById(R.id.checkButton_IncludeKeyPoint);
		checkButtonIncludeKeyPoint.setChecked(CadStakeoutConfig.getInstance().isIncludeKeyPoint());

		CustomTextViewLayoutSelectEdit linearLayoutRecordRange = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
		linearLayoutRecordRange.addValueArray(new String[] { "0.02", "0.05", "0.1", "0.2", "0.5", "1", "10" });
		setDoubleText(R.id.linearLayout_RecordRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getRecordRange()));

		CustomCheckButton checkButtonAutoZoom = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
		checkButtonAutoZoom.setChecked(StakeoutSettings.getInstance().isAutoZoom());
		checkButtonAutoZoom.setVisibility(View.GONE);

		CustomCheckButton checkButtonCorrectedAzimuth = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		checkButtonCorrectedAzimuth.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

		//TPS
		if (AppHelper.isTpsDevice()) {
			// On a TPS device the direction prompt, direction reference and automatic
			// stake-compass options are hidden, so saveSettings skips them.
			setViewVisibility(R.id.checkButton_Stakeout_Direction, View.GONE);
			setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);
			setViewVisibility(R.id.checkButton_AutoStakeCompass, View.GONE);
		}
		
		// Built from CadConfig on every inflation; onActivityResult may later replace it with a
		// surface the user picks.
		this.netTriangleItem = CadConfig.getInstance().buildTriangleParam();
		
		CustomCheckButton checkButtonElevationControl = (CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedElevationControl);
		// Checking elevation control shows the surface row, its divider line and the
		// hide-triangles box; unchecking hides all three.
		checkButtonElevationControl.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) {
				rootView.findViewById(R.id.linearLayout_ElevationControl).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.viewLine_Elevation).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.checkBox_HideTriangles).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		// Made visible here, then hidden again below for any stake type other than point.
		checkButtonElevationControl.setVisibility(View.VISIBLE);
		checkButtonElevationControl.setChecked(CadConfig.getInstance().isUsedElevationControl());
		
		CustomCheckButton checkBoxHideTriangles = (CustomCheckButton) rootView.findViewById(R.id.checkBox_HideTriangles);
		checkBoxHideTriangles.setChecked(CadConfig.getInstance().isHideAllTriangle());
		
		CustomTextViewListLayout linearLayoutListElevationControl = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ElevationControl);
		linearLayoutListElevationControl.hideTitle();
		
		linearLayoutListElevationControl.clearValues();
		
		// Tapping the surface row opens the triangle library in selection mode through the
		// activity, using request code 1506, which onActivityResult matches.
		linearLayoutListElevationControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TriangleLibraryActivity.class);
				intent.putExtra("SelectedMode", true);
				getActivity().startActivityForResult(intent, 1506);
			}
		});
		
		// Uses the same empty-path rule as onActivityResult: no file path shows the none string
		// and a blank path label.
		linearLayoutListElevationControl.setName(this.netTriangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : this.netTriangleItem.surfaceName);
		linearLayoutListElevationControl.addLabelTextView(1, this.netTriangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(this.netTriangleItem.getFilePath()), "", "", "");

		// For any stake type other than ROAD_STAKE_TYPE_POINT, the pile interval, key-point and
		// elevation controls are hidden and elevation control is unchecked. Because saveSettings
		// gates these fields on the elevation checkbox's visibility, their stored values stay
		// unchanged.
		if (ElementStakeoutController.getInstance().getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_POINT) {
			setViewVisibility(R.id.editText_PileInterval, View.GONE);
			setViewVisibility(R.id.checkButton_IncludeKeyPoint, View.GONE);
			setViewVisibility(R.id.checkBox_UsedElevationControl, View.GONE);
			setCheckedValue(R.id.checkBox_UsedElevationControl, false);
		}
		
		return rootView;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_stakeout_setting);
	}
}
