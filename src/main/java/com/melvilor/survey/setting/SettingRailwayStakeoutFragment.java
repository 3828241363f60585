/*
 * Builds the railway stakeout settings page and seeds its widgets from StakeoutSettings,
 * RailwayStakeoutConfig and RailwayStakeManager. onCreateView inflates the layout once into
 * rootView and converts stored meter values into the project length unit for display. It shows or
 * hides rows according to the manager's current stake type. Two check buttons toggle the
 * mileage-bound and stakeout-bound panels through change listeners. loadSettings writes fixed
 * defaults into the widgets, while saveSettings persists nothing and returns false.
 */
package com.melvilor.survey.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.RailwayStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.railway.RailwayStakeManager;

public class SettingRailwayStakeoutFragment extends SettingFragment {
  @Override
  public boolean saveSettings() {
    // No widget value is written back to any store here, so edits made on this page are not
    // persisted by this method.
    return false;
  }

  /**
   * Fills the widgets with defaults without saving them; rootView must already be inflated. The
   * mileage limit defaults to 25 m and the prompt range to 1 m, both converted to the project
   * unit. Road thickness is set to 0 and the three bound check boxes are turned off. Stakeout type
   * is set to id 0. The direction reference is set to id 1 on TPS devices and to id 0 otherwise.
   */
  @Override
  public void loadSettings() {
    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom)).setChecked(false);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth)).setChecked(true);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowKeyPoint)).setChecked(true);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowCalculatePoint)).setChecked(false);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowAllStakeSection)).setChecked(false);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
    ((CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_MileageLimit)).acceptText(TextUtil.formatDouble(unitType.fromMeters(25.0)));

    ((CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange)).acceptText(TextUtil.formatDouble(unitType.fromMeters(1.0)));

    ((CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.editText_RoadThickness)).acceptText("0");

    ((CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedMileageBound)).setChecked(false);
    ((CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedStakeoutBound)).setChecked(false);
    ((CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedElevationControl)).setChecked(false);

    ((CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Stakeout_Type)).selectById(0);

    CustomTextViewLayoutSelect customTextViewLayoutSelect =
        (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    if (AppHelper.isTpsDevice()) {
      customTextViewLayoutSelect.selectById(1);
    } else {
      customTextViewLayoutSelect.selectById(0);
    }
  }

  @Override
  public void resetSettings() {}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that arrive before the view exists are dropped; otherwise the base class handles
    // them.
    if (null == rootView) {
      return;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is cached, so later calls reuse it and the preset lists and stakeout-type
    // labels are not added again.
    if (null != rootView) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.layout_setting_stakeout_railway, container, false);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
    checkButton.setChecked(StakeoutSettings.getInstance().isAutoZoom());
    checkButton.setVisibility(View.GONE);

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
    checkButton.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowKeyPoint);
    checkButton.setChecked(RailwayStakeoutConfig.getInstance().isDisplayKeyPoint());
    // Key points are hidden only for skew-bridge staking, while calculated points stay visible
    // only for point staking.
    if (RailwayStakeManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
      checkButton.setVisibility(View.GONE);
    }

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowCalculatePoint);
    checkButton.setChecked(RailwayStakeoutConfig.getInstance().isDisplayCalculatePoint());
    if (RailwayStakeManager.getInstance().getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_POINT) {
      checkButton.setVisibility(View.GONE);
    }

    CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEditStringList =
        (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_MileageLimit);
    customTextViewLayoutSelectEditStringList.addValueArray(new String[] {"5", "10", "15", "20", "25", "30", "50"});
    // The stored meter difference is converted to the project unit and formatted. The preset
    // entries are unit-less strings and are not converted.
    customTextViewLayoutSelectEditStringList.acceptText(TextUtil.formatDouble(unitType.fromMeters(RailwayStakeoutConfig.getInstance().getMileageLimitDiff())));

    customTextViewLayoutSelectEditStringList = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
    customTextViewLayoutSelectEditStringList.addValueArray(new String[] {"0.5", "1", "1.5", "2", "3", "5", "10"});
    customTextViewLayoutSelectEditStringList.acceptText(TextUtil.formatDouble(unitType.fromMeters(RailwayStakeoutConfig.getInstance().getPromptRange())));

    // 里程范围
    double[] min = new double[1];
    // getMileageBound fills min[0] and max[0] through one-element arrays and returns whether the
    // bound is in use. The limits are displayed even when it is not.
    double[] max = new double[1];
    boolean usedMileageBound = RailwayStakeManager.getInstance().getMileageBound(min, max);

    ((CustomEditText) rootView.findViewById(R.id.editText_MileageMin)).setText(TextUtil.formatDouble(unitType.fromMeters(min[0])));
    EditText editText = (CustomEditText) rootView.findViewById(R.id.editText_MileageMax);
    editText.setText(TextUtil.formatDouble(unitType.fromMeters(max[0])));
    editText.requestFocus();

    CustomCheckButton checkboxMileageBound = (CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedMileageBound);
    // The listener is attached before the stored flag is applied, and the panel's visibility is
    // also set directly afterward. This way the panel matches the flag whether or not setChecked
    // notifies the listener.
    checkboxMileageBound.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(Button buttonView, boolean isChecked) {
        rootView.findViewById(R.id.linearLayout_MileageBound).setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });
    checkboxMileageBound.setChecked(usedMileageBound);

    View viewLayoutMileageBound = rootView.findViewById(R.id.linearLayout_MileageBound);
    viewLayoutMileageBound.setVisibility(usedMileageBound ? View.VISIBLE : View.GONE);

    // Conical-slope staking hides both the check box and the panel, overriding whatever state was
    // set just above.
    if (RailwayStakeManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE) {
      checkboxMileageBound.setVisibility(View.GONE);
      viewLayoutMileageBound.setVisibility(View.GONE);
    }

    // 放样范围
    boolean usedStakeoutBound = RailwayStakeoutConfig.getInstance().isUseStakeoutBound();

    ((CustomEditText) rootView.findViewById(R.id.editText_RangeMileageMin))
        .setText(TextUtil.formatDouble(unitType.fromMeters(RailwayStakeoutConfig.getInstance().getStakeoutMinMileage())));
    ((CustomEditText) rootView.findViewById(R.id.editText_RangeMileageMax))
        .setText(TextUtil.formatDouble(unitType.fromMeters(RailwayStakeoutConfig.getInstance().getStakeoutMaxMileage())));
    ((CustomEditText) rootView.findViewById(R.id.editText_RangeOffsetMin))
        .setText(TextUtil.formatDouble(unitType.fromMeters(RailwayStakeoutConfig.getInstance().getStakeoutMinOffset())));
    ((CustomEditText) rootView.findViewById(R.id.editText_RangeOffsetMax))
        .setText(TextUtil.formatDouble(unitType.fromMeters(RailwayStakeoutConfig.getInstance().getStakeoutMaxOffset())));

    // This follows the same pattern as the mileage bound: listener first, then the stored flag,
    // then an explicit visibility set. The range fields above are filled from the config
    // regardless of the flag, so turning it on shows the stored range.
    CustomCheckButton checkboxStakeoutBound = (CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedStakeoutBound);
    checkboxStakeoutBound.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(Button buttonView, boolean isChecked) {
        rootView.findViewById(R.id.linearLayout_StakeoutBound).setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });
    checkboxStakeoutBound.setChecked(usedStakeoutBound);

    rootView.findViewById(R.id.linearLayout_StakeoutBound).setVisibility(usedStakeoutBound ? View.VISIBLE : View.GONE);

    CustomTextViewLayoutSelect customTextViewLayoutSelect;

    // Road thickness is always hidden on this page, although loadSettings still writes a default
    // into it.
    rootView.findViewById(R.id.editText_RoadThickness).setVisibility(View.GONE);

    // 横断面显示
    if (RailwayStakeManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
      // The all-cross-section option is shown and loaded only for transect staking. For other
      // types it keeps the layout's own visibility.
      checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_ShowAllStakeSection);
      checkButton.setVisibility(View.VISIBLE);
      checkButton.setChecked(RailwayStakeoutConfig.getInstance().isDisplayAllCrossSection());
    }

    // 放样类型
    customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Stakeout_Type);
    // Three stakeout-type labels are added (centre, left and right), but the selector itself is
    // then hidden.
    customTextViewLayoutSelect.addLabel(AppHelper.getStringById(R.string.string_stakeout_type_centre));
    customTextViewLayoutSelect.addLabel(AppHelper.getStringById(R.string.string_stakeout_type_left));
    customTextViewLayoutSelect.addLabel(AppHelper.getStringById(R.string.string_stakeout_type_right));
    customTextViewLayoutSelect.setVisibility(View.GONE);

    return rootView;
  }

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.title_stakeout_setting);
  }
}
