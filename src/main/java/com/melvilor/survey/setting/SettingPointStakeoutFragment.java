/*
 * Builds the point stakeout settings page, fills it from the stored settings, and writes the
 * values back. onCreateView inflates the layout once into rootView and seeds each check button and
 * select/edit field from StakeoutSettings, PointStakeoutConfig and the project length unit. It
 * also hides some rows depending on the device type. saveSettings later reads back only the rows
 * that are still visible and persists both stores. loadSettings puts fixed default values into the
 * widgets without saving them. Distances are shown in the project length unit and kept in meters,
 * so reads convert with fromMeters and writes with toMeters.
 */
package com.melvilor.survey.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointStakeoutConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.StakeoutSettings;

import java.util.ArrayList;

public class SettingPointStakeoutFragment extends SettingFragment {
  @Override
  public boolean saveSettings() {
    // With no inflated view there are no widgets to read, so nothing is saved.
    if (null == rootView) {
      return false;
    }

    // Each value is written only when its widget is VISIBLE. Rows hidden in onCreateView, such as
    // auto zoom, auto mark and the rows hidden on TPS devices, therefore keep their stored value
    // instead of taking the widget's state.
    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
    if (View.VISIBLE == checkButton.getVisibility()) {
      StakeoutSettings.getInstance().setAutoEnterStakeCompass(checkButton.isChecked());
    }

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
    if (View.VISIBLE == checkButton.getVisibility()) {
      StakeoutSettings.getInstance().setAutoZoom(checkButton.isChecked());
    }

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
    if (View.VISIBLE == checkButton.getVisibility()) {
      StakeoutSettings.getInstance().setCorrectedAzimuth(checkButton.isChecked());
    }

    // Auto-mark and skip-staked-point belong to PointStakeoutConfig, while the other check buttons
    // go to StakeoutSettings.
    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoMarkStakeout);
    if (View.VISIBLE == checkButton.getVisibility()) {
      PointStakeoutConfig.getInstance().setAutoMarkStakeout(checkButton.isChecked());
    }

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_JumpOverStakedPoint);
    if (View.VISIBLE == checkButton.getVisibility()) {
      PointStakeoutConfig.getInstance().setSkipStakedPoint(checkButton.isChecked());
    }

    // The edit fields hold numbers in this project unit, so each distance below is converted back
    // to meters before it is stored.
    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    CustomTextViewLayoutSelectEdit viewLayoutSelectEditStringList =
        (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
    if (View.VISIBLE == viewLayoutSelectEditStringList.getVisibility()) {
      StakeoutSettings.getInstance().setPromptRange(unitType.toMeters(viewLayoutSelectEditStringList.getDoubleValue()));
    }

    viewLayoutSelectEditStringList = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_ArDistance);
    // This row is only made visible by onCreateView for a connected device whose config supports
    // AR distance, so in other cases the stored AR distance is left as it was.
    if (View.VISIBLE == viewLayoutSelectEditStringList.getVisibility()) {
      StakeoutSettings.getInstance().setArDistance(unitType.toMeters(viewLayoutSelectEditStringList.getDoubleValue()));
    }

    viewLayoutSelectEditStringList = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    if (View.VISIBLE == viewLayoutSelectEditStringList.getVisibility()) {
      StakeoutSettings.getInstance().setRecordRange(unitType.toMeters(viewLayoutSelectEditStringList.getDoubleValue()));
    }

    CustomCheckButton checkButtonStakeoutPromptDirection =
        (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
    if (View.VISIBLE == checkButtonStakeoutPromptDirection.getVisibility()) {
      StakeoutSettings.getInstance().setStakeoutPromptDirection(checkButtonStakeoutPromptDirection.isChecked());
    }

    CustomTextViewLayoutSelect viewLayoutSelectDirectionReference =
        (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    if (View.VISIBLE == viewLayoutSelectDirectionReference.getVisibility()) {
      // The selected item id is the DirectionType value registered in onCreateView, which
      // fromValue maps back to the enum.
      DirectionType direction = com.melvilor.software.settings.DirectionType.fromValue(viewLayoutSelectDirectionReference.getSelectedId());
      StakeoutSettings.getInstance().setStakeoutReference(direction);
    }

    // Both stores are persisted on every call that gets past the null check, even if no visible
    // row changed.
    PointStakeoutConfig.getInstance().save();
    StakeoutSettings.getInstance().save();

    // Both return paths give false, so the result does not tell the caller whether anything was
    // saved.
    return false;
  }

  /**
   * Puts defaults into the widgets only; nothing is persisted until saveSettings runs. rootView
   * must already be inflated, because it is dereferenced without a check. The direction prompt
   * defaults to on only for TPS devices. The prompt range defaults to 1.0 m and the record range
   * to 0.02 m, both converted into the project unit for display. AR distance is not reset.
   */
  @Override
  public void loadSettings() {
    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass)).setChecked(false);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom)).setChecked(false);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth)).setChecked(true);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoMarkStakeout)).setChecked(false);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_JumpOverStakedPoint)).setChecked(true);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction)).setChecked(AppHelper.isTpsDevice());

    CustomTextViewLayoutSelect viewLayoutSelectDirectionReference =
        (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    // The default reference is the PDA compass, selected by its enum value, which is the id each
    // item was registered with.
    viewLayoutSelectDirectionReference.selectById(DirectionType.TYPE_PDA_COMPASS.getValue());

    ((CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange))
        .acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1.0), true));

    ((CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange))
        .acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and cached. Later calls return the same view, so edits survive and
    // the preset lists and direction items below are not appended a second time.
    if (null != rootView) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.layout_setting_stakeout_point, container, false);

    super.setInputView(inputView);

    // 方向辅助
    setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());

    CustomTextViewLayoutSelect viewLayoutSelectDirectionReference =
        (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    // The list is cleared and then refilled from the registry. Each item's id is its DirectionType
    // value, which saveSettings converts back with fromValue.
    viewLayoutSelectDirectionReference.clearItems();

    ArrayList<DirectionType> directionTypes = DirectionTypeRegistry.getInstance().getDirectionTypes();
    for (int i = 0; i < directionTypes.size(); i++) {
      DirectionType directionType = directionTypes.get(i);
      viewLayoutSelectDirectionReference.addLabelWithId(directionType.getDisplayName(), directionType.getValue());
    }

    viewLayoutSelectDirectionReference.selectById(StakeoutSettings.getInstance().getStakeoutReference().getValue());

    // When the stored reference is AR azimuth, the selector is hidden. Because saveSettings skips
    // hidden rows, that reference is then never overwritten from this page.
    if (StakeoutSettings.getInstance().getStakeoutReference() == com.melvilor.software.settings.DirectionType.TYPE_AR_AZIMUTH) {
      viewLayoutSelectDirectionReference.setVisibility(View.GONE);
    }

    CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEditStringList =
        (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
    // The preset entries are plain numbers offered in whatever the current length unit is, while
    // the displayed current value is the stored meter value passed through fromMeters.
    customTextViewLayoutSelectEditStringList.addValueArray(new String[] {"0.5", "1", "1.5", "2", "3", "5", "10"});
    setDoubleText(R.id.linearLayout_PromptRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getPromptRange()));

    customTextViewLayoutSelectEditStringList = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    customTextViewLayoutSelectEditStringList.addValueArray(new String[] {"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"});
    setDoubleText(R.id.linearLayout_RecordRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getRecordRange()));

    customTextViewLayoutSelectEditStringList = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_ArDistance);
    // The first AR distance preset is the localized close label rather than a number.
    customTextViewLayoutSelectEditStringList.addValueArray(new String[] {getString(R.string.button_close), "2", "3", "5", "8", "10"});
    setDoubleText(R.id.linearLayout_ArDistance, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getArDistance()));

    // The AR distance row is shown only when a device is connected, the config supports AR
    // distance, and the config is not the cloud-map app id. Otherwise it keeps the visibility set
    // by the layout.
    if (DeviceManager.getInstance().isConnected() && AppHelper.getConfig().supportsArDistance() && AppHelper.getConfig() != AppId.APP_ID_SURVEY_CLOUD_MAP) {
      setViewVisibility(R.id.linearLayout_ArDistance, View.VISIBLE);
    }

    // 开始放样时自动打开指北针
    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass)).setChecked(StakeoutSettings.getInstance().isAutoEnterStakeCompass());

    // 放样时自动缩放界面
    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
    checkButton.setChecked(StakeoutSettings.getInstance().isAutoZoom());
    // Auto zoom is loaded but hidden, so saveSettings skips it and the stored flag stays
    // unchanged.
    checkButton.setVisibility(View.GONE);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth)).setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

    // 自动标记放样测量
    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoMarkStakeout);
    checkButton.setChecked(PointStakeoutConfig.getInstance().isAutoMarkStakeout());
    // Auto-mark is loaded but hidden, for the same reason as auto zoom.
    checkButton.setVisibility(View.GONE);

    ((CustomCheckButton) rootView.findViewById(R.id.checkButton_JumpOverStakedPoint)).setChecked(PointStakeoutConfig.getInstance().isSkipStakedPoint());

    // On TPS devices the direction prompt, direction reference, prompt range, compass and record
    // range rows are hidden. saveSettings then leaves those stored values untouched.
    if (AppHelper.isTpsDevice()) {
      setViewVisibility(R.id.checkButton_Stakeout_Direction, View.GONE);
      setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);
      setViewVisibility(R.id.linearLayout_PromptRange, View.GONE);
      setViewVisibility(R.id.checkButton_AutoStakeCompass, View.GONE);
      setViewVisibility(R.id.linearLayout_RecordRange, View.GONE);
    }

    return rootView;
  }

  @Override
  public void resetSettings() {}

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.title_stakeout_setting);
  }
}
