/*
 * Shows a read-only summary of the road design data held by the StakeRoadManager singleton, one
 * row per part: broken chains, horizontal curve, vertical curve, and then either cross sections or
 * road sections with slopes. onCreateView inflates the layout once, binds the row clicks and fills
 * the rows through loadData. Each clicked row opens its editor activity through the host activity.
 * onActivityResult calls loadData again, so the summary reflects what the editor saved. loadData
 * clears every row before filling it, so calling it repeatedly rebuilds the rows instead of
 * stacking duplicate lines.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.MileageType;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

/**
 * A tab page whose title comes from a string resource and whose only state is the inherited
 * rootView.
 */
public class RoadCheckFileFragment extends CommonV4Fragment
{

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.string_road_design_data);
    }

    @Override
    public void loadData() {
        // loadData is public and also runs from onActivityResult, which can arrive before
        // onCreateView has inflated the layout; without this guard every findViewById below would
        // fail on a null view.
        if (null == rootView) {
            return;
        }

        // 断链
        CustomTextViewListLayout linearLayoutBrokenChain = rootView.findViewById(R.id.linearLayout_BrokenChain);

        // Each row keeps the lines added on the previous load, so clearing first is what lets
        // loadData be called again after an editor returns.
        linearLayoutBrokenChain.clearValues();

        // With data, the row hides its name and shows one count line, for example label_count, a
        // colon and 3, joined with no spaces. Without data, the row shows the "none" string as its
        // name and has no lines.
        if (StakeRoadManager.getInstance().getBrokenChainCount() > 0) {
            linearLayoutBrokenChain.hideName();
            linearLayoutBrokenChain.addTextView(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), StakeRoadManager.getInstance().getBrokenChainCount()), "");
        } else {
            linearLayoutBrokenChain.setName(AppHelper.getStringById(R.string.string_none));
        }

        // 平曲线
        CustomTextViewListLayout linearLayoutFlatCurve = rootView.findViewById(R.id.linearLayout_FlatCurve);

        linearLayoutFlatCurve.clearValues();

        // The length unit and mileage type are read once here and shared by the horizontal curve
        // rows and the cross-section mileage range below.
        UnitType kilometerType = ProjectManager.getInstance().getLengthUnit();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();

        // The three known design types build the same two lines and differ only in the title and
        // which count getter they use. The total length passes through kilometerType.fromMeters
        // and has the unit suffix appended directly, in the form label, colon, number, suffix.
        DesignType designType = StakeRoadManager.getInstance().getRoadDesignType();
        if (DesignType.DESIGN_TYPE_ELEMENT == designType) {
            linearLayoutFlatCurve.setName(AppHelper.getStringById(R.string.title_line_element_method));
            linearLayoutFlatCurve.addDoubleTextView(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), StakeRoadManager.getInstance().getElementCount()), "", TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_length), TextUtil.formatDoubleAuto(kilometerType.fromMeters(StakeRoadManager.getInstance().getTotalLength()), true), kilometerType.getSuffix()), "");
            // The range uses the manager's start and end mileage, each formatted by the configured
            // mileage type, joined as "start ~ end".
            linearLayoutFlatCurve.addTextView(TextUtil.format2("%s:%s ~ %s", AppHelper.getStringById(R.string.string_mileage_range), mileageType.formatMileage(StakeRoadManager.getInstance().getStartMileage(), true), mileageType.formatMileage(StakeRoadManager.getInstance().getEndMileage(), true)), "");
        } else if (DesignType.DESIGN_TYPE_INTERSECT == designType) {
            linearLayoutFlatCurve.setName(AppHelper.getStringById(R.string.title_intersection_method));
            linearLayoutFlatCurve.addDoubleTextView(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), StakeRoadManager.getInstance().getIntersectCount()), "", TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_length), TextUtil.formatDoubleAuto(kilometerType.fromMeters(StakeRoadManager.getInstance().getTotalLength()), true), kilometerType.getSuffix()), "");
            linearLayoutFlatCurve.addTextView(TextUtil.format2("%s:%s ~ %s", AppHelper.getStringById(R.string.string_mileage_range), mileageType.formatMileage(StakeRoadManager.getInstance().getStartMileage(), true), mileageType.formatMileage(StakeRoadManager.getInstance().getEndMileage(), true)), "");
        } else if (DesignType.DESIGN_TYPE_COORDINATE == designType) {
            linearLayoutFlatCurve.setName(AppHelper.getStringById(R.string.title_line_coordinate_method));
            linearLayoutFlatCurve.addDoubleTextView(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), StakeRoadManager.getInstance().getCoordinateCount()), "", TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_length), TextUtil.formatDoubleAuto(kilometerType.fromMeters(StakeRoadManager.getInstance().getTotalLength()), true), kilometerType.getSuffix()), "");
            linearLayoutFlatCurve.addTextView(TextUtil.format2("%s:%s ~ %s", AppHelper.getStringById(R.string.string_mileage_range), mileageType.formatMileage(StakeRoadManager.getInstance().getStartMileage(), true), mileageType.formatMileage(StakeRoadManager.getInstance().getEndMileage(), true)), "");
        } else {
            // Any other design type leaves the row with only the "none" name.
            linearLayoutFlatCurve.setName(AppHelper.getStringById(R.string.string_none));
        }


        // 竖曲线
        CustomTextViewListLayout linearLayoutVerticalCurve = rootView.findViewById(R.id.linearLayout_VerticalCurve);

        linearLayoutVerticalCurve.clearValues();

        // The count decides whether anything is shown; only then is the calculation mode read. The
        // circular mode gets the first label, and every other mode falls to the second.
        if (StakeRoadManager.getInstance().getVtcSectionCount() > 0) {
            VtcSectionCalcMode vtcSectionCalcMode = StakeRoadManager.getInstance().getVtcSectionCalcMode();
            if (VtcSectionCalcMode.VTC_SECTION_CALC_MODE_CIRCULAR == vtcSectionCalcMode) {
                linearLayoutVerticalCurve.setName(AppHelper.getStringById(R.string.label_road_vertical_calc_1));
            } else {
                linearLayoutVerticalCurve.setName(AppHelper.getStringById(R.string.label_road_vertical_calc_2));
            }

            linearLayoutVerticalCurve.addTextView(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), StakeRoadManager.getInstance().getVtcSectionCount()), "");
        } else {
            linearLayoutVerticalCurve.setName(AppHelper.getStringById(R.string.string_none));
        }

        // 横断面
        CustomTextViewListLayout linearLayoutCrossSection = rootView.findViewById(R.id.linearLayout_CrossSection);

        linearLayoutCrossSection.clearValues();

        // Cross-section data takes precedence. When it exists, its row is shown and the road
        // section, slope, ultra-high and ultra-wide rows are hidden. Otherwise the cross-section
        // row is hidden and the road section and slope rows are shown. Ultra-high and ultra-wide
        // end up hidden in both branches.
        if (StakeRoadManager.getInstance().getCrossSectionCount() > 0) {
            linearLayoutCrossSection.setVisibility(View.VISIBLE);
            linearLayoutCrossSection.addTextView(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), StakeRoadManager.getInstance().getCrossSectionCount()), "");

            // Items are filled as out-parameters, so fresh objects are made for each call. With a
            // count of 1 both indices are 0, and the range shows the same mileage twice.
            tagCrossSectionItem crossSectionNameItemStart = new tagCrossSectionItem();
            tagCrossSectionItem crossSectionNameItemEnd = new tagCrossSectionItem();
            StakeRoadManager.getInstance().getCrossSectionItem(0, crossSectionNameItemStart);
            // Index count-1 is the last item; this is only reached with a count above zero, so the
            // index is never negative.
            StakeRoadManager.getInstance().getCrossSectionItem(StakeRoadManager.getInstance().getCrossSectionCount() - 1, crossSectionNameItemEnd);
            linearLayoutCrossSection.addTextView(TextUtil.format2("%s:%s ~ %s", AppHelper.getStringById(R.string.string_mileage_range), mileageType.formatMileage(crossSectionNameItemStart.getMileage(), true), mileageType.formatMileage(crossSectionNameItemEnd.getMileage(), true)), "");

            ((CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_RoadSection)).setVisibility(View.GONE);
            ((CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_SlopeData)).setVisibility(View.GONE);

            ((CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_Ultrahigh)).setVisibility(View.GONE);
            ((CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_UltraWide)).setVisibility(View.GONE);

        } else {
            // It is hidden without being cleared again. The earlier clearValues already emptied
            // it, and the next load with data makes it visible and refills it.
            linearLayoutCrossSection.setVisibility(View.GONE);

            // 断面设计
            CustomTextViewListLayout linearLayoutRoadSection = rootView.findViewById(R.id.linearLayout_RoadSection);

            linearLayoutRoadSection.clearValues();

            // Visibility is set back explicitly because an earlier load in the cross-section
            // branch may have hidden this row.
            linearLayoutRoadSection.setVisibility(View.VISIBLE);

            if (StakeRoadManager.getInstance().getRoadSectionCount() > 0) {
                linearLayoutRoadSection.hideName();
                // The boolean picks the side: false counts the left side and true counts the
                // right, matching the left and right labels.
                linearLayoutRoadSection.addDoubleTextView(
                        TextUtil.format2("%s(%s):%d", AppHelper.getStringById(R.string.label_count), AppHelper.getStringById(R.string.string_left), StakeRoadManager.getInstance().getRoadSectionCountOnSide(false)), "",
                        TextUtil.format2("%s(%s):%d", AppHelper.getStringById(R.string.label_count), AppHelper.getStringById(R.string.string_right), StakeRoadManager.getInstance().getRoadSectionCountOnSide(true)), "");

                // The second line shows only whether super-elevation and widening data exist, as
                // "exist" or "none", not how many entries there are.
                linearLayoutRoadSection.addDoubleTextView(
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_road_add_height), StakeRoadManager.getInstance().existSuperHigh() ? AppHelper.getStringById(R.string.string_exist) : AppHelper.getStringById(R.string.string_none)), "",
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_road_add_width), StakeRoadManager.getInstance().existSuperWiden() ? AppHelper.getStringById(R.string.string_exist) : AppHelper.getStringById(R.string.string_none)), "");
            } else {
                linearLayoutRoadSection.setName(AppHelper.getStringById(R.string.string_none));
            }

            // 边坡设计
            CustomTextViewListLayout linearLayoutSlopeData = rootView.findViewById(R.id.linearLayout_SlopeData);

            linearLayoutSlopeData.clearValues();

            linearLayoutSlopeData.setVisibility(View.VISIBLE);

            // The first argument picks the side, false for left and true for right. The second
            // picks fill (true) or excavation (false), giving four counts in two lines: fill left
            // and right, then excavation left and right.
            if (StakeRoadManager.getInstance().getSlopeCrossSectionCount() > 0) {
                linearLayoutSlopeData.hideName();
                linearLayoutSlopeData.addDoubleTextView(
                        TextUtil.format2("%s(%s-%s):%d", AppHelper.getStringById(R.string.label_count), AppHelper.getStringById(R.string.string_left), AppHelper.getStringById(R.string.string_road_slope_fill), StakeRoadManager.getInstance().getSlopeCrossSectionCountOnSide(false, true)), "",
                        TextUtil.format2("%s(%s-%s):%d", AppHelper.getStringById(R.string.label_count), AppHelper.getStringById(R.string.string_right), AppHelper.getStringById(R.string.string_road_slope_fill), StakeRoadManager.getInstance().getSlopeCrossSectionCountOnSide(true, true)), "");

                linearLayoutSlopeData.addDoubleTextView(
                        TextUtil.format2("%s(%s-%s):%d", AppHelper.getStringById(R.string.label_count), AppHelper.getStringById(R.string.string_left), AppHelper.getStringById(R.string.string_road_slope_excavation), StakeRoadManager.getInstance().getSlopeCrossSectionCountOnSide(false, false)), "",
                        TextUtil.format2("%s(%s-%s):%d", AppHelper.getStringById(R.string.label_count), AppHelper.getStringById(R.string.string_right), AppHelper.getStringById(R.string.string_road_slope_excavation), StakeRoadManager.getInstance().getSlopeCrossSectionCountOnSide(true, false)), "");
            } else {
                linearLayoutSlopeData.setName(AppHelper.getStringById(R.string.string_none));
            }

            // 超高加宽
            ((CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_Ultrahigh)).setVisibility(View.GONE);
            ((CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_UltraWide)).setVisibility(View.GONE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Later calls return the cached view without binding or loading again, so listeners are
        // attached only once. Refreshes come from onActivityResult instead.
        if (null != rootView) {
            return rootView;
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_road_design, container, false);

        // rootView must be assigned before these two calls, since both look up rows in it; binding
        // comes first, but the order between them does not matter.
        bindItemClicks();
        loadData();
        return rootView;
    }

    @Override
    public boolean isInputValid() {
        // The page only displays data and has no fields, so it always reports valid input.
        return true;
    }

    /**
     * Every row opens its own editor activity with a distinct request code. The codes are not
     * checked on return, because onActivityResult reloads everything for any result.
     */
    public void bindItemClicks() {
        CustomTextViewListLayout linearLayoutBrokenChain = rootView.findViewById(R.id.linearLayout_BrokenChain);
        linearLayoutBrokenChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(getContext(), DesignBrokenChainActivity.class);
                // The request goes through the host activity rather than this fragment, so the
                // code is delivered to the activity's onActivityResult exactly as given here.
                getActivity().startActivityForResult(newActivity, 1456);
            }
        });

        CustomTextViewListLayout linearLayoutFlatCurve = rootView.findViewById(R.id.linearLayout_FlatCurve);
        linearLayoutFlatCurve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(getContext(), DesignFlatCurveActivity.class);
                getActivity().startActivityForResult(newActivity, 1521);
            }
        });

        CustomTextViewListLayout linearLayoutVerticalCurve = rootView.findViewById(R.id.linearLayout_VerticalCurve);
        linearLayoutVerticalCurve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(getContext(), DesignVerticalCurveActivity.class);
                getActivity().startActivityForResult(newActivity, 1723);
            }
        });

        CustomTextViewListLayout linearLayoutCrossSection = rootView.findViewById(R.id.linearLayout_CrossSection);
        linearLayoutCrossSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(getContext(), DesignCrossSectionActivity.class);
                getActivity().startActivityForResult(newActivity, 1483);
            }
        });

        CustomTextViewListLayout linearLayoutRoadSection = rootView.findViewById(R.id.linearLayout_RoadSection);
        linearLayoutRoadSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(getContext(), DesignRoadSectionActivity.class);
                getActivity().startActivityForResult(newActivity, 1654);
            }
        });

        CustomTextViewListLayout linearLayoutSlopeData = rootView.findViewById(R.id.linearLayout_SlopeData);
        linearLayoutSlopeData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(getContext(), DesignSlopeCrossSectionActivity.class);
                getActivity().startActivityForResult(newActivity, 1680);
            }
        });

        CustomTextViewListLayout linearLayoutUltrahigh = rootView.findViewById(R.id.linearLayout_Ultrahigh);
        linearLayoutUltrahigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only reacts when no road section exists and calls resetField with the
                // ultra notice string; when road sections exist, the click does nothing.
                if (StakeRoadManager.getInstance().getRoadSectionCount() <= 0) {
                    resetField(R.string.string_ultra_notice);
                }
            }
        });

        CustomTextViewListLayout linearLayoutUltraWide = rootView.findViewById(R.id.linearLayout_UltraWide);
        linearLayoutUltraWide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StakeRoadManager.getInstance().getRoadSectionCount() <= 0) {
                    resetField(R.string.string_ultra_notice);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload ignores requestCode and resultCode, so an editor that was cancelled also
        // triggers a full refresh of every row.
        super.onActivityResult(requestCode, resultCode, data);

        loadData();
    }

}
