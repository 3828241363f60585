/*
 * Lets the user enter a mileage and a lateral offset, then shows the design point that the road
 * model gives for them. Editing the mileage or offset field, or toggling the left radio button,
 * calls refreshResult. That method reads the fields and asks the StakeRoadManager for the node,
 * design heights, direction and cross section. It then fills one or two result panels and their
 * cross-section drawings. A second panel and drawing appear only when the mileage is a double
 * mileage, which gives a front and a back result.
 */
package com.melvilor.survey.road;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

public class RoadCheckInputMileageOffsetFragment extends CommonV4Fragment {

  /**
   * Road model that every refresh queries for validity, nodes, heights and cross sections; it
   * starts as the singleton, so replacing it changes what later refreshes compute.
   */
  private StakeRoadManager roadCalculator = null;

  public RoadCheckInputMileageOffsetFragment() {
    roadCalculator = StakeRoadManager.getInstance();
  }

  /**
   * Rebuilds the panels from scratch on each call; it returns without touching anything while the
   * view is not inflated or either panel is missing, so listener calls made before layout do
   * nothing.
   */
  private void refreshResult() {
    if (null == rootView) {
      return;
    }

    CustomTextViewListLayout viewListLayoutResultFront =
        (CustomTextViewListLayout) rootView.findViewById(R.id.viewListLayout_Result);
    CustomTextViewListLayout viewListLayoutResultBack =
        (CustomTextViewListLayout) rootView.findViewById(R.id.viewListLayout_Result2);

    if (null == viewListLayoutResultFront || null == viewListLayoutResultBack) {
      return;
    }

    // An empty mileage hides both panels and both drawings, so results from an earlier entry are
    // not left on screen.
    if (getTextValue(R.id.editText_Mileage).isEmpty()) {
      viewListLayoutResultFront.setVisibility(View.GONE);
      viewListLayoutResultBack.setVisibility(View.GONE);

      setViewVisibility(R.id.sectionItemView, View.GONE);
      setViewVisibility(R.id.sectionItemView2, View.GONE);
      return;
    }

    // 计算前方桩点坐标
    double dMileageFront = getDistanceValue(R.id.editText_Mileage);

    // A mileage the road model rejects is hidden the same way as an empty one; only a valid
    // mileage reaches the calculation below.
    if (!roadCalculator.isVaildMileage(dMileageFront)) {
      viewListLayoutResultFront.setVisibility(View.GONE);
      viewListLayoutResultBack.setVisibility(View.GONE);

      setViewVisibility(R.id.sectionItemView, View.GONE);
      setViewVisibility(R.id.sectionItemView2, View.GONE);
      return;
    }

    viewListLayoutResultFront.setVisibility(View.VISIBLE);
    // Without clearValues, the addTextView calls below would append a second copy of every row
    // each time a field changes.
    viewListLayoutResultFront.clearValues();

    double dOffsetFront = getDistanceValue(R.id.editText_Offset);

    // The offset is typed as a magnitude and the left button flips its sign, so 3.5 with left
    // checked becomes -3.5; that signed value feeds the node, the road design height and the
    // cross-section fallback.
    if (getCheckedValue(R.id.radio_button_left)) dOffsetFront *= -1.0;

    // 获取单位
    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    // 获取方向格式
    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

    // 获取里程格式
    SystemConfig.getInstance().getMileageType();

    tagStakeNode node = new tagStakeNode();

    // Front pass: false selects the front mileage, and the node is filled in place; the back pass
    // later reuses this same node object.
    roadCalculator.getNodeFormMileage(dMileageFront, false, dOffsetFront, 90.0, node);

    // A double mileage gives both panels titles tagged front and back; otherwise the front panel
    // takes the plain title, and the back panel and second drawing are hidden.
    boolean bDoubleMileage = roadCalculator.isDoubleMileage(dMileageFront);

    if (bDoubleMileage) {
      viewListLayoutResultBack.setVisibility(View.VISIBLE);
      viewListLayoutResultBack.clearValues();

      viewListLayoutResultFront.setText(
          TextUtil.format2(
              "%s[%s]",
              AppHelper.getStringById(R.string.button_result),
              AppHelper.getStringById(R.string.string_mileage_front)));

      viewListLayoutResultBack.setText(
          TextUtil.format2(
              "%s[%s]",
              AppHelper.getStringById(R.string.button_result),
              AppHelper.getStringById(R.string.string_mileage_back)));
    } else {
      viewListLayoutResultFront.setText(AppHelper.getStringById(R.string.button_result));

      viewListLayoutResultBack.setVisibility(View.GONE);
      setViewVisibility(R.id.sectionItemView2, View.GONE);
    }

    // The north-first setting only swaps the order of the two coordinate rows; both values are
    // converted from meters into the project length unit.
    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
      viewListLayoutResultFront.addTextView(
          AppHelper.getStringById(R.string.string_export_field_define_north),
          TextUtil.formatDouble(unitType.fromMeters(node.getNorth())));

      viewListLayoutResultFront.addTextView(
          AppHelper.getStringById(R.string.string_export_field_define_east),
          TextUtil.formatDouble(unitType.fromMeters(node.getEast())));
    } else {
      viewListLayoutResultFront.addTextView(
          AppHelper.getStringById(R.string.string_export_field_define_east),
          TextUtil.formatDouble(unitType.fromMeters(node.getEast())));

      viewListLayoutResultFront.addTextView(
          AppHelper.getStringById(R.string.string_export_field_define_north),
          TextUtil.formatDouble(unitType.fromMeters(node.getNorth())));
    }

    viewListLayoutResultFront.addTextView(
        AppHelper.getStringById(R.string.string_display_bar_design_height),
        TextUtil.formatDouble(unitType.fromMeters(node.getHeight())));

    // The road design height row appears only for an offset above 0.0001 in magnitude, and only
    // when the model has both road sections and slope cross sections; an offset of 0.00005
    // therefore shows no such row.
    if (Math.abs(dOffsetFront) > 0.0001
        && roadCalculator.getRoadSectionCount() > 0
        && roadCalculator.getSlopeCrossSectionCount() > 0) {
      viewListLayoutResultFront.addTextView(
          getString(R.string.string_display_bar_road_design_height),
          TextUtil.formatDouble(
              unitType.fromMeters(
                  roadCalculator.getVtcSectionDesignHeight(dMileageFront, false))));
    }

    viewListLayoutResultFront.addTextView(
        AppHelper.getStringById(R.string.string_road_direction), angleFormat.formatWithMode(node.getAzimuth()));

    // 获取断面
    DrawCrossSectionItemView itemView = rootView.findViewById(R.id.sectionItemView);

    // A cross section stored for this mileage is preferred and has its node types reset; when none
    // exists, getRoadCrossSectionItem is asked for one at the signed offset.
    tagCrossSectionItem crossSectionItem =
        roadCalculator.getCrossSectionItemByMileage(dMileageFront, false);

    if (null == crossSectionItem) {
      crossSectionItem =
          roadCalculator.getRoadCrossSectionItem(dMileageFront, false, 0.0, dOffsetFront);
    } else {
      crossSectionItem.resetNodeType();
    }

    itemView.setDisplayText(true);

    itemView.setCrossSectionItem(crossSectionItem);

    // The drawing is shown only for a section with at least two parts, so a null result or a
    // single-part section hides it.
    itemView.setVisibility(
        null != crossSectionItem && crossSectionItem.getSectionCount() >= 2
            ? View.VISIBLE
            : View.GONE);

    // 计算后方桩点坐标
    if (bDoubleMileage) {
      // Back pass: bDoubleMileage is true here, so the node is refilled for the back mileage; the
      // front rows were already added, so the overwrite leaves them intact.
      roadCalculator.getNodeFormMileage(dMileageFront, bDoubleMileage, dOffsetFront, 90.0, node);

      if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        viewListLayoutResultBack.addTextView(
            AppHelper.getStringById(R.string.string_export_field_define_north),
            TextUtil.formatDouble(unitType.fromMeters(node.getNorth())));

        viewListLayoutResultBack.addTextView(
            AppHelper.getStringById(R.string.string_export_field_define_east),
            TextUtil.formatDouble(unitType.fromMeters(node.getEast())));
      } else {
        viewListLayoutResultBack.addTextView(
            AppHelper.getStringById(R.string.string_export_field_define_east),
            TextUtil.formatDouble(unitType.fromMeters(node.getEast())));

        viewListLayoutResultBack.addTextView(
            AppHelper.getStringById(R.string.string_export_field_define_north),
            TextUtil.formatDouble(unitType.fromMeters(node.getNorth())));
      }

      viewListLayoutResultBack.addTextView(
          AppHelper.getStringById(R.string.string_display_bar_design_height),
          TextUtil.formatDouble(unitType.fromMeters(node.getHeight())));

      // Uses the same offset threshold and model checks as the front panel, but asks for the
      // back-side design height.
      if (Math.abs(dOffsetFront) > 0.0001
          && roadCalculator.getRoadSectionCount() > 0
          && roadCalculator.getSlopeCrossSectionCount() > 0) {
        viewListLayoutResultBack.addTextView(
            getString(R.string.string_display_bar_road_design_height),
            TextUtil.formatDouble(
                unitType.fromMeters(
                    roadCalculator.getVtcSectionDesignHeight(
                        dMileageFront, bDoubleMileage))));
      }
      viewListLayoutResultBack.addTextView(
          AppHelper.getStringById(R.string.string_road_direction),
          angleFormat.formatWithMode(node.getAzimuth()));

      // Repeats the front lookup and fallback with the back flag, and sends the result to the
      // second drawing view.
      crossSectionItem =
          roadCalculator.getCrossSectionItemByMileage(dMileageFront, bDoubleMileage);

      DrawCrossSectionItemView itemView2 = rootView.findViewById(R.id.sectionItemView2);

      if (null == crossSectionItem) {
        crossSectionItem =
            roadCalculator.getRoadCrossSectionItem(
                dMileageFront, bDoubleMileage, 0.0, dOffsetFront);
      } else {
        crossSectionItem.resetNodeType();
      }

      itemView2.setDisplayText(true);

      itemView2.setCrossSectionItem(crossSectionItem);

      itemView2.setVisibility(
          null != crossSectionItem && crossSectionItem.getSectionCount() >= 2
              ? View.VISIBLE
              : View.GONE);
    }
  }

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.string_check_type_mileage_offset);
  }

  @Override
  public boolean isInputValid() {
    // The page never blocks on its input; an invalid mileage is handled by hiding the results
    // instead.
    return true;
  }

  @Override
  @Nullable
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

    // A view that already exists is returned as is, so initListeners does not attach a second set
    // of listeners to it.
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.layout_road_check_input_mileage_offset, container, false);

    // The listeners look up views in rootView, so this call must follow inflate.
    initListeners();

    setInputView(inputView);

    return rootView;
  }

  // 设置输入页面
  @Override
  public void setInputView(CustomInputView inputView) {
    // The base class stores the input view first; then both the mileage field and the offset field
    // are bound to it.
    super.setInputView(inputView);

    bindInputView(R.id.editText_Mileage, inputView);
    bindInputView(R.id.editText_Offset, inputView);
  }

  @Override
  public void loadData() {
  }

  /**
   * Wires the mileage field, the offset field and the left button to refreshResult, and labels the
   * mileage field with the road's range; rootView must already be inflated.
   */
  public void initListeners() {
    final CustomEditTextLayout viewItemMileage =
        (CustomEditTextLayout) rootView.findViewById(R.id.editText_Mileage);

    viewItemMileage.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void afterTextChanged(Editable s) {
          }

          @Override
          public void beforeTextChanged(
              CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
              int count) {

            refreshResult();
          }
        });

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    // The range is read once from the current manager and converted from meters, so the label
    // shows the mileage name followed by the two ends joined by ~ in parentheses; it is not
    // updated if the manager is swapped later.
    double dMileageFront = roadCalculator.getStartMileage();
    double dMileageBack = roadCalculator.getEndMileage();

    viewItemMileage.setLabel(
        TextUtil.format2(
            "%s(%s~%s)",
            AppHelper.getStringById(R.string.string_mileage),
            TextUtil.formatDoubleAuto(unitType.fromMeters(dMileageFront), true),
            TextUtil.formatDoubleAuto(unitType.fromMeters(dMileageBack), true)));

    final CustomEditTextLayout viewItemOffset =
        (CustomEditTextLayout) rootView.findViewById(R.id.editText_Offset);

    viewItemOffset.setOnTextChanged(
        new CustomEditTextLayout.TextChangeListener() {

          @Override
          public void onChanged() {

            refreshResult();
          }
        });

    RadioButton viewCheckButtonLeft = (RadioButton) rootView.findViewById(R.id.radio_button_left);

    // Any change to the left button's checked state refreshes the results, because the offset sign
    // depends on it.
    viewCheckButtonLeft.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {

            refreshResult();
          }
        });
  }

  /**
   * 设置宏观的道路模型
   */
  public void setRoadCalculator(StakeRoadManager calculator) {
    // Takes effect on the next refresh; the mileage label written in initListeners keeps the old
    // range.
    roadCalculator = calculator;
  }
}
