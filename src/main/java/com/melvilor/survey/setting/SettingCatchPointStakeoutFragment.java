/*
 * Builds and persists the catch-point stakeout settings page. onCreateView inflates the layout
 * once and fills its widgets from the StakeoutSettings and CadConfig singletons, and saveSettings
 * writes the widgets back and saves both stores. Distances are stored in meters and shown in the
 * project length unit, so each read goes through fromMeters and each write through toMeters. The
 * chosen triangle net lives in triangleItem: it is seeded from CadConfig when the view is built,
 * replaced when a pick returns through onActivityResult, and handed to CadConfig and
 * StakeTriangleController on save. loadSettings only puts fixed defaults into the widgets and
 * stores nothing.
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
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.survey.triangle.TriangleNetModel;
import com.melvilor.base.StorageUtils;

import java.util.ArrayList;

public class SettingCatchPointStakeoutFragment extends SettingFragment {

  /**
   * Triangle net used for elevation control. onCreateView sets it from CadConfig and
   * onActivityResult may replace it, and saveSettings reads it. A non-null rootView therefore
   * means this field has already been seeded by the time saveSettings runs.
   */
  private TriangleNetModel triangleItem = null;

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.title_stakeout_setting);
  }

  @Override
  public boolean saveSettings() {
    // Before the view exists there is nothing to read, so the method returns false and leaves the
    // stores untouched.
    if (null == rootView) {
      return false;
    }

    // Each stakeout option is written only while its widget is visible. Options hidden in
    // onCreateView therefore keep whatever value is already stored: AutoZoom always, and the
    // direction and compass widgets on isTpsDevice devices.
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

    // The fields show lengths in the project unit, and toMeters converts them back so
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
    // The selector is hidden when the stored reference is TYPE_AR_AZIMUTH, so that value is then
    // kept. Otherwise the selected id is mapped back to a type through DirectionType.fromValue.
    if (layoutSelect.getVisibility() == View.VISIBLE) {
      StakeoutSettings.getInstance().setStakeoutReference(DirectionType.fromValue(layoutSelect.getSelectedId()));
    }

  // Unlike the stakeout options above, the elevation-control flags are saved without any
  // visibility check.
  CadConfig.getInstance()
    .setUsedElevationControl(getCheckedValue(R.id.checkBox_UsedElevationControl));

  // CadConfig and StakeTriangleController receive the same triangleItem, so the stored net matches
  // the one in current use. CadConfig is saved before StakeoutSettings.
  CadConfig.getInstance().setTriangleParam(triangleItem);
    CadConfig.getInstance().setHideAllTriangle(getCheckedValue(R.id.checkBox_HideTriangles));
    StakeTriangleController.getInstance().setCurrentItem(triangleItem);

    CadConfig.getInstance().saveConfig();

    StakeoutSettings.getInstance().save();

    return false;
  }

  @Override
  public void resetSettings() {

  }

  @Override
  public void loadSettings() {
    // Puts fixed defaults into the widgets only; nothing reaches the stores until saveSettings
    // runs. rootView is used without a null check, so onCreateView must already have run.
    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
    checkButton.setChecked(false);

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
    checkButton.setChecked(false);

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
    checkButton.setChecked(true);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_Stakeout_Direction);
    // The direction prompt defaults to on only for isTpsDevice devices. On those devices the
    // checkbox is hidden, so saveSettings does not write it.
    checkButton.setChecked(AppHelper.isTpsDevice());

    CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    layoutSelect.selectById(DirectionType.TYPE_PDA_COMPASS.getValue());

    CustomTextViewLayoutSelectEdit layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_PromptRange);
    // The defaults are a 1 m prompt range and a 0.02 m record range. Each is converted to the
    // project unit and formatted before it is shown.
    layoutEdit.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1.), true));

    layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    layoutEdit.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));

  setCheckedValue(R.id.checkBox_UsedElevationControl, false);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result that arrives before the view exists is dropped and is not passed to super.
    if (null == rootView) {
      return;
    }

    // A triangle net was picked in TriangleLibraryActivity
    if (((requestCode & 0xFFFF) == 1506)
        && resultCode == 998) {
      // Only the picker result is handled here: request code 1506 compared on its low 16 bits,
      // result code 998, and non-null data. In that case the method returns early. A match with
      // null data, or any other result, falls through to super.
      if (null != data) {
        CustomTextViewListLayout layoutFileList = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ElevationControl);
        layoutFileList.clearValues();

        // The picked net arrives as a string extra and is parsed into a new model that replaces
        // the one loaded from CadConfig. It is only persisted when saveSettings runs.
        triangleItem = new TriangleNetModel();
        triangleItem.parseString(data.getStringExtra("NetTriangleItem"));

        // An empty filePath means no net is set, so the row shows the none label and an empty
        // path, the same as in onCreateView.
        layoutFileList.setName(triangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : triangleItem.surfaceName);
        layoutFileList.addLabelTextView(0x01, triangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(triangleItem.getFilePath()), "", "", "");
        return;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The view is built once per fragment instance. Later calls return it as it is, so edits made
    // on the page survive and the stores are not reread.
    if (null != rootView) {
      return rootView;
    }

    // 使用xml创建布局
    rootView = inflater.inflate(R.layout.layout_setting_stakeout_catch, container, false);

    setInputView(inputView);


    setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());

    final CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Direction_Reference);
    layoutSelect.clearItems();
    // The choices are the direction types supplied by DeviceCommand. Each is labelled by its
    // display name and uses its value as the id, which saveSettings maps back.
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
    // The preset strings are offered as given. Whichever value ends up in the field is read as a
    // number in the project unit when saving.
    layoutEdit.addValueArray(new String[]{"0.5", "1", "1.5", "2", "3", "5", "10"});
    setDoubleText(R.id.linearLayout_PromptRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getPromptRange()));

    layoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.linearLayout_RecordRange);
    layoutEdit.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"});
    setDoubleText(R.id.linearLayout_RecordRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getRecordRange()));

    CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoStakeCompass);
    checkButton.setChecked(StakeoutSettings.getInstance().isAutoEnterStakeCompass());

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoZoom);
    checkButton.setChecked(StakeoutSettings.getInstance().isAutoZoom());
    // AutoZoom is always hidden, so saveSettings never changes its stored value.
    checkButton.setVisibility(View.GONE);

    checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
    checkButton.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

    // Hiding these three widgets on isTpsDevice devices also stops saveSettings from overwriting
    // their stored values.
    if (AppHelper.isTpsDevice()) {
      setViewVisibility(R.id.checkButton_Stakeout_Direction, View.GONE);
      setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);
      setViewVisibility(R.id.checkButton_AutoStakeCompass, View.GONE);
    }

    // Seeds triangleItem from CadConfig so the row below and saveSettings have a net even if the
    // user never picks one.
    triangleItem = CadConfig.getInstance().buildTriangleParam();

    final CustomCheckButton checkButtonEC = (CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedElevationControl);
    // The file row, its divider and the hide-triangles box are shown only while elevation control
    // is checked.
    checkButtonEC.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(Button view, boolean isChecked) {
        rootView.findViewById(R.id.linearLayout_ElevationControl).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.viewLine_Elevation).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.checkBox_HideTriangles).setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });
    checkButtonEC.setVisibility(View.VISIBLE);
  checkButtonEC.setChecked(CadConfig.getInstance().isUsedElevationControl());

  checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkBox_HideTriangles);
  checkButton.setChecked(CadConfig.getInstance().isHideAllTriangle());

    CustomTextViewListLayout layoutFileList = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ElevationControl);
    layoutFileList.clearValues();
    layoutFileList.clearValues();
    // Opens the triangle library in selection mode with request code 1506, the code that
    // onActivityResult matches.
    layoutFileList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent it = new Intent(getActivity(), TriangleLibraryActivity.class);
        it.putExtra("SelectedMode", true);
        getActivity().startActivityForResult(it, 1506);
      }
    });
    layoutFileList.setName(triangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : triangleItem.surfaceName);
    layoutFileList.addLabelTextView(0x01, triangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(triangleItem.getFilePath()), "", "", "");
    return rootView;
  }
}
