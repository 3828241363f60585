/*
 * Builds and persists the road stakeout settings page. onCreateView inflates the layout once,
 * fills its widgets from the StakeoutSettings, RoadStakeoutConfig and RoadManager singletons, and
 * shows or hides rows according to the road stake type that RoadManager reports. saveSettings
 * writes back mostly the rows that are visible, converts distances from the project length unit to
 * meters, then saves both settings objects. loadSettings only resets the widgets to defaults, so a
 * save must follow for those defaults to take effect. A triangle surface for elevation control is
 * picked in a separate activity; onActivityResult keeps it in triangleItem, and saveSettings hands
 * it to RoadManager.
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
import com.melvilor.base.MileageType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.survey.triangle.TriangleNetModel;

import java.util.ArrayList;

public class SettingRoadStakeoutFragment extends SettingFragment {

	/**
	 * Surface used for elevation control. It is null until onCreateView loads it from
	 * RoadStakeoutConfig for the point stake type, or until a pick arrives in onActivityResult.
	 * saveSettings passes it to RoadManager whenever the elevation-control checkbox is visible.
	 */
	private TriangleNetModel                triangleItem = null;
	
	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);
	    bindInputView(R.id.editText_MileageMin, inputView);
	    bindInputView(R.id.editText_MileageMax, inputView);
	    bindInputView(R.id.editText_RoadThickness, inputView);
	}

	@Override
	public boolean saveSettings() {
		// Without an inflated view there is nothing to read, so nothing is written or saved.
		if (null == this.rootView) {
			return false;
		}

		// Most rows are saved only while visible, so a row hidden for the current stake type
		// leaves its stored value untouched. onCreateView always hides the auto-zoom row, so that
		// setting is kept as stored.
		CustomCheckButton  checkButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_AutoZoom);
		if (checkButton.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setAutoZoom(checkButton.isChecked());
		}

		checkButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		if (checkButton.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setCorrectedAzimuth( checkButton.isChecked());
		}

		// The range fields show values in the project length unit, and toMeters turns them back
		// into the meters that StakeoutSettings stores. For example, an entry of 3.28 in a unit of
		// 0.3048 m becomes about 1.0.
		UnitType		unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit editLayout = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_PromptRange);
		if (editLayout.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setPromptRange(unitType.toMeters(editLayout.getDoubleValue()));
		}

		editLayout = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_RecordRange);
		if (editLayout.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setRecordRange(unitType.toMeters(editLayout.getDoubleValue()));
		}

		CustomCheckButton customCheckButton = this.rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		if(customCheckButton.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setStakeoutPromptDirection(customCheckButton.isChecked());
		}

		customCheckButton = this.rootView.findViewById(R.id.checkButton_Road_Direction);
		if(customCheckButton.getVisibility() == View.VISIBLE) {
			RoadStakeoutConfig.getInstance().setStakeoutForward(customCheckButton.isChecked());
		}

		// The reference selector is hidden when the current reference is the AR azimuth or the
		// device is a TPS device. Its ids were set from DirectionType.getValue in onCreateView, so
		// fromValue maps the selection back to a type.
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id .layoutSelect_Direction_Reference);
		if (customTextViewLayoutSelect.getVisibility() == View.VISIBLE) {
			StakeoutSettings.getInstance().setStakeoutReference(DirectionType.fromValue(customTextViewLayoutSelect.getSelectedId()));
		}

		// Pile and point intervals are written whatever their visibility and without unit
		// conversion, matching the raw values onCreateView shows.
		RoadStakeoutConfig.getInstance().setRoadPileInterval(this.getDoubleValue(R.id.editText_PileInterval));
		RoadStakeoutConfig.getInstance().setConicalSlopeInterval(this.getDoubleValue(R.id.editText_PointInterval));
		customCheckButton  = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_IncludeKeyPoint);
		if (customCheckButton.getVisibility() == View.VISIBLE) {
			RoadStakeoutConfig.getInstance().setIncludeKeyPoint(customCheckButton.isChecked());
		}
		// onCreateView hides road thickness for the skew-bridge and conical-slope stake types, so
		// the stored thickness is kept for those.
		if (this.rootView.findViewById(R.id.editText_RoadThickness).getVisibility() == View.VISIBLE) {
			RoadStakeoutConfig.getInstance().setRoadThicknessHeight(this.getDoubleValue(R.id.editText_RoadThickness));
		}

		if (this.rootView.findViewById(R.id.editText_TransectLength).getVisibility() == View.VISIBLE) {
			RoadStakeoutConfig.getInstance().setTransectNormalLength(this.getDoubleValue(R.id.editText_TransectLength));
		}

		// The enabled flag and both limits go to RoadManager together; onCreateView hides this row
		// for the skew-bridge and conical-slope types.
		customCheckButton  = (CustomCheckButton) this.rootView.findViewById(R.id.checkBox_UsedMileageBound);
		if (customCheckButton.getVisibility() == View.VISIBLE) {
			RoadManager.getInstance().setMileageBound(customCheckButton.isChecked(), this.getDoubleValue(R.id.editText_MileageMin), this.getDoubleValue(R.id.editText_MileageMax));
		}
		
		customCheckButton  = (CustomCheckButton) this.rootView.findViewById(R.id.checkBox_UsedElevationControl);
		// onCreateView makes this checkbox visible for the point stake type, the same case in
		// which it loads triangleItem. The surface is passed to RoadManager even when the box is
		// unchecked.
		if(customCheckButton.getVisibility() == View.VISIBLE) {
			RoadStakeoutConfig.getInstance().setUsedElevationControl(customCheckButton.isChecked());
			RoadManager.getInstance().setTriangleData(triangleItem);
			
			// The hide-triangles flag is saved only inside this block, together with elevation
			// control.
			customCheckButton  = (CustomCheckButton) this.rootView.findViewById(R.id.checkBox_HideTriangles);
			RoadStakeoutConfig.getInstance().setHideAllTriangle(customCheckButton.isChecked());
		}
		// Both settings objects are persisted after all setters have run; the method returns false
		// on every path.
		RoadStakeoutConfig.getInstance().save();
		StakeoutSettings.getInstance().save();

		return false;
	}

	@Override
	public void loadSettings() {

		CustomCheckButton  customCheckButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_AutoZoom);
		customCheckButton.setChecked(false);

		customCheckButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		customCheckButton.setChecked(true);

		UnitType		unitType = ProjectManager.getInstance().getLengthUnit();
		customCheckButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_Stakeout_Direction);
		// Prompting by direction is on by default only on a TPS device.
		customCheckButton.setChecked(AppHelper.isTpsDevice());
		customCheckButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_Road_Direction);
		customCheckButton.setChecked(true);

		CustomTextViewLayoutSelect select = ((CustomTextViewLayoutSelect) this.rootView.findViewById(R.id .layoutSelect_Direction_Reference));
		select.selectById(DirectionType.TYPE_PDA_COMPASS.getValue());

		CustomTextViewLayoutSelectEdit editLayout = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_PromptRange);
		editLayout.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1.0), true));

		editLayout = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_RecordRange);
		editLayout.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));

		this.setDoubleText(R.id.editText_PileInterval, 10.0);
		this.setDoubleText(R.id.editText_PointInterval, 1.0);
		customCheckButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_IncludeKeyPoint);
		customCheckButton.setChecked(false);

		this.setDoubleText(R.id.editText_RoadThickness, 0.0);
		this.setDoubleText(R.id.editText_TransectLength, 50.0);

	    {
	      ((CustomEditText)rootView.findViewById(R.id.editText_MileageMin)).setText(TextUtil.formatDouble(unitType.fromMeters(RoadManager.getInstance().getMileageMin())));

	      // The mileage limits are taken from RoadManager's current values and converted from
	      // meters, rather than reset to a fixed default. Focus then moves to the upper limit.
	      CustomEditText editText  = (CustomEditText) this.rootView.findViewById(R.id.editText_MileageMax);
	      editText.setText(TextUtil.formatDouble(unitType.fromMeters(RoadManager.getInstance().getMileageMax())));
	      editText.requestFocus();
	    }
	    
	    ((CustomCheckButton)this.rootView.findViewById(R.id.checkBox_UsedMileageBound)).setChecked(false);
	    ((CustomCheckButton)this.rootView.findViewById(R.id.checkBox_UsedElevationControl)).setChecked(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that arrives before the view exists is dropped before the base class sees it.
		if (rootView == null) {
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != 998) {
			return;
		}

		if (data == null) {
			return;
		}
		
		// only the lower 16 bits carry this fragment's request code
		switch (requestCode & 0xffff) {
			// For example, a returned code of 0x000205E2 masks to 0x05E2, which is 1506 and
			// matches the startActivityForResult call in onCreateView.
			case 1506:
				CustomTextViewListLayout listLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ElevationControl);
				listLayout.clearValues();
				// A fresh model is parsed from the NetTriangleItem extra and replaces
				// triangleItem. It reaches RoadManager only when saveSettings runs.
				triangleItem = new TriangleNetModel();
				triangleItem.parseString(data.getStringExtra("NetTriangleItem"));
				// An empty file path means no surface, so the row shows the none string and a
				// blank path. Otherwise it shows the surface name and the display form of the
				// path.
				listLayout.setName(triangleItem.filePath.isEmpty() ?  AppHelper.getStringById(R.string.string_none) : triangleItem.surfaceName);
				listLayout.addLabelTextView(1, triangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(triangleItem.getFilePath()), "", "", "");
			break;
			
			default:
			break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView = inflater.inflate(R.layout.layout_setting_stakeout_road, container, false);
		this.setInputView(this.inputView);

		setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());
		setCheckedValue(R.id.checkButton_Road_Direction, RoadStakeoutConfig.getInstance().isStakeoutForward());

		// Options come from DirectionTypeRegistry, each using its type's value as the id, and
		// saveSettings maps that id back through DirectionType.fromValue.
		CustomTextViewLayoutSelect select = this.rootView.findViewById(R.id.layoutSelect_Direction_Reference);
		select.clearItems();
		ArrayList<DirectionType> type_list = DirectionTypeRegistry.getInstance().getDirectionTypes();
		for (int i = 0; i < type_list.size(); i++) {
			DirectionType type = type_list.get(i);
			select.addLabelWithId(type.getDisplayName(), type.getValue());
		}
		select.selectById(StakeoutSettings.getInstance().getStakeoutReference().getValue());
		// While the AR azimuth reference is active the selector is hidden, so saveSettings keeps
		// that reference.
		if(StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_AR_AZIMUTH) {
			select.setVisibility(View.GONE);
		}

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_PromptRange);
		// The preset choices are plain strings, and the current value is shown converted from
		// meters to the project unit.
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"0.5", "1", "1.5", "2", "3", "5", "10"});
		this.setDoubleText(R.id.linearLayout_PromptRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getPromptRange()));

		customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.linearLayout_RecordRange);
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"});
		this.setDoubleText(R.id.linearLayout_RecordRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getRecordRange()));

		customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.editText_PileInterval);
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"1", "2", "5", "10", "15", "25", "50"});
		this.setDoubleText(R.id.editText_PileInterval, RoadStakeoutConfig.getInstance().getRoadPileInterval());

		customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.editText_PointInterval);
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"0.25", "0.5", "1", "2", "5"});
		this.setDoubleText(R.id.editText_PointInterval, RoadStakeoutConfig.getInstance().getConicalSlopeInterval());

		customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.editText_TransectLength);
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"25", "50", "100", "200", "500", "1000"});
		this.setDoubleText(R.id.editText_TransectLength, RoadStakeoutConfig.getInstance().getTransectNormalLength());
		
		CustomCheckButton checkButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_AutoZoom);
		checkButton.setChecked(StakeoutSettings.getInstance().isAutoZoom());
		checkButton.setVisibility(View.GONE);

		checkButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
		checkButton.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

		// Row visibility depends on the stake type. Way and point turn on the pile-interval and
		// key-point rows, and transect and cross-section add transect length. Skew-bridge and
		// conical-slope show prompt direction and hide road direction, thickness and the mileage
		// bound, and conical-slope also shows the point interval. Any other type leaves the
		// layout's own visibility.
		RoadStakeType type = RoadManager.getInstance().getStakeType();
		switch (type) {
		case ROAD_STAKE_TYPE_WAY:
		case ROAD_STAKE_TYPE_POINT:
			setViewVisibility(R.id.editText_PileInterval, View.VISIBLE);
			setViewVisibility(R.id.checkButton_IncludeKeyPoint, View.VISIBLE);
			break;
		case ROAD_STAKE_TYPE_TRANSECT:
		case ROAD_STAKE_TYPE_CROSS_SECTION:
			setViewVisibility(R.id.editText_PileInterval, View.VISIBLE);
			setViewVisibility(R.id.checkButton_IncludeKeyPoint, View.VISIBLE);
			setViewVisibility(R.id.editText_TransectLength, View.VISIBLE);
			break;
		case ROAD_STAKE_TYPE_SKEW_BRIDGE:
			setViewVisibility(R.id.checkButton_Stakeout_Direction, View.VISIBLE);
			setViewVisibility(R.id.checkButton_Road_Direction, View.GONE);
			setViewVisibility(R.id.editText_RoadThickness, View.GONE);
			setViewVisibility(R.id.checkBox_UsedMileageBound, View.GONE);
			break;
		case ROAD_STAKE_TYPE_CONICAL_SLOPE:
			setViewVisibility(R.id.editText_PointInterval, View.VISIBLE);
			setViewVisibility(R.id.checkButton_Stakeout_Direction, View.VISIBLE);
			setViewVisibility(R.id.checkButton_Road_Direction, View.GONE);
			setViewVisibility(R.id.editText_RoadThickness, View.GONE);
			setViewVisibility(R.id.checkBox_UsedMileageBound, View.GONE);
			break;
		default:
			break;
		}
		checkButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_IncludeKeyPoint);
		checkButton.setChecked(RoadStakeoutConfig.getInstance().isIncludeKeyPoint());
		
		this.setDoubleText(R.id.editText_RoadThickness, RoadStakeoutConfig.getInstance().getRoadThicknessHeight());
	
		// One-element arrays act as out-parameters for getMileageBound. If the mileage-bound box
		// is hidden they stay 0 and the bound stays off, so both fields show a formatted 0.
		double[] startMileage = new double[1];
		double[] endMileage = new double[1];

		final CustomCheckButton checkBox  = (CustomCheckButton) this.rootView.findViewById(R.id.checkBox_UsedMileageBound);
		boolean bMileageRange = false;
		if (checkBox.getVisibility() == View.VISIBLE) {
			bMileageRange = RoadManager.getInstance().getMileageBound(startMileage, endMileage);
		}

		MileageType mileageType = SystemConfig.getInstance().getMileageType();
	    ((CustomEditText)rootView.findViewById(R.id.editText_MileageMin)).setText(mileageType.format(startMileage[0]));

	    CustomEditText editText  = (CustomEditText) this.rootView.findViewById(R.id.editText_MileageMax);
	    editText.setText(mileageType.format(endMileage[0]));
	    editText.requestFocus();
		
		// Checking the box shows the limit fields, and unchecking it hides them.
		checkBox.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) {
				rootView.findViewById(R.id.linearLayout_MileageBound).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		View v  = this.rootView.findViewById(R.id.linearLayout_MileageBound);
	    // The panel's visibility is also set directly so it matches the stored flag.
	    checkBox.setChecked(bMileageRange);
	    v.setVisibility(bMileageRange ? View.VISIBLE : View.GONE);
	    
		// For conical slope, both the box and its panel always end up hidden, overriding the
		// visibility set just above.
		if (RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE) {
		  checkBox .setVisibility(View.GONE);
		  v.setVisibility(View.GONE);
		}
	    
		// Elevation control is set up only for the point stake type. triangleItem is loaded from
		// the config, and the checkbox is shown. Its listener shows or hides the surface row, the
		// divider and the hide-triangles box together.
		if (RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
			triangleItem = RoadStakeoutConfig.getInstance().getElevationControl();
			
			final CustomCheckButton checkBox2  = (CustomCheckButton) this.rootView.findViewById(R.id.checkBox_UsedElevationControl);
			
			checkBox2.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(Button buttonView, boolean isChecked) {
					rootView.findViewById(R.id.linearLayout_ElevationControl).setVisibility(isChecked? View.VISIBLE : View.GONE);
					rootView.findViewById(R.id.viewLine_Elevation).setVisibility(isChecked? View.VISIBLE : View.GONE);
					rootView.findViewById(R.id.checkBox_HideTriangles).setVisibility(isChecked? View.VISIBLE : View.GONE);
				}
			});
			checkBox2.setVisibility(View.VISIBLE);
			checkBox2.setChecked(RoadStakeoutConfig.getInstance().isUsedElevationControl());
			((CustomCheckButton) this.rootView.findViewById(R.id.checkBox_HideTriangles)).setChecked(RoadStakeoutConfig.getInstance().isHideAllTriangle());

            CustomTextViewListLayout listLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ElevationControl);
            listLayout.hideTitle();
            listLayout.clearValues();
            // Tapping the surface row opens the triangle library with SelectedMode set, and the
            // choice comes back through onActivityResult under request 1506.
            listLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), TriangleLibraryActivity.class);
					intent.putExtra("SelectedMode", true);
					startActivityForResult(intent, 1506);
				}
			});
            // The triangleItem from getElevationControl is dereferenced here, so it must not be
            // null. It follows the same name and path rule as onActivityResult.
            listLayout.setName(triangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : triangleItem.surfaceName);
            listLayout.addLabelTextView(1, triangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(triangleItem.getFilePath()), "", "", "");
		}
		
		// On a TPS device the direction reference selector is always hidden, so saveSettings never
		// changes that setting there.
		if (AppHelper.isTpsDevice()) {
			setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);
		}
		
		return this.rootView;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_stakeout_setting);
	}

	@Override
	public void resetSettings() {}
}
