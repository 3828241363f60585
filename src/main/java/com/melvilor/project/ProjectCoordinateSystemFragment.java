/*
 * Shows and edits a project's coordinate system in one of two forms, chosen with a selector: a
 * local system held in a tagCoordinateSystemParameter and an RTCM-based system held in a
 * tagRtcmCoordinateSystemParameter. Each parameter group is a tappable row. A tap serializes that
 * group with toString into an Intent and starts an editor on the host activity with a fixed
 * request code. onActivityResult matches the low 16 bits of that code, parses the returned string
 * into a fresh object, stores it in the shared parameter field and redraws through
 * showCoordinateSystemParameters or showRtcmParameters. The view is inflated once and reused,
 * every drawing method returns early while rootView is null, and the getters hand back the
 * fragment's own parameter objects.
 */
package com.melvilor.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagRTCM1023GridParam;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordinateSystemManageActivity;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.setting.coordsystem.EditCoordinateSystemParamItemActivity;
import com.melvilor.setting.coordsystem.EllipsoidManageActivity;
import com.melvilor.setting.coordsystem.ITRFParameterActivity;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

/**
 * 工程坐标系参数页面 用于显示坐标系统参数
 */
public class ProjectCoordinateSystemFragment extends CommonV4Fragment implements View.OnClickListener {
    /**
     * Callback that lets the host learn that the user switched between the local and RTCM system
     * types. It fires from the selector listener only after systemType and the visibility of both
     * panels have been updated, so calling getSystemType inside the callback already returns the
     * new value. It is not called by setSystemType or loadData in this class.
     */
    public interface CoordinateSystemChangeListener {
        public void onSystemTypeChanged();
    }

    // System & Parameter
    private SystemType systemType = SystemType.SYSTEM_TYPE_LOCAL;
    /**
     * Local system parameters edited on this page. The field is never reassigned:
     * setCoordinateSystemParameter and the 1180 result copy into it with copyFrom, and the
     * per-group results replace only its sub-parameters through setters. So
     * getCoordinateSystemParameter always returns this one instance, and a caller holding it sees
     * later edits.
     */
    private tagCoordinateSystemParameter coordinateSystemParameter = new tagCoordinateSystemParameter();
    /**
     * RTCM system parameters, also filled in place and never reassigned:
     * setRtcmCoordinateSystemParameter copies with assign, and the RTCM editor results change
     * single groups and their use flags. getRtcmCoordinateSystemParameter returns this instance
     * itself.
     */
    private tagRtcmCoordinateSystemParameter rtcmCoordinateSystemParameter = new tagRtcmCoordinateSystemParameter();

    /**
     * Optional observer of system type changes. It stays null until setChangeListener is called,
     * and the selector listener checks for null before calling it, so leaving it unset is allowed.
     */
    protected CoordinateSystemChangeListener changeListener = null;

    /**
     * Pushes the held state into the views: it selects the system type, fills the name field and
     * redraws both parameter panels. Before onCreateView has inflated rootView it returns at once,
     * so state set earlier through the setters only becomes visible when loadData runs again with
     * a view present.
     */
    @Override
    public void loadData() {
        if (rootView == null)
            return;

        {
            CustomTextViewLayoutSelect customViewItemSelect =
                    (CustomTextViewLayoutSelect) rootView.findViewById(
                            R.id.viewLayoutSelect_CoordSystemType);
            // selectById takes the SystemType code, which is the same id each entry was registered
            // with through addLabelWithId in bindClickListeners.
            customViewItemSelect.selectById(systemType.getCode());
        }

        // The name is copied from the parameter only when the field is empty, so a name the user
        // has already typed survives a reload. The reverse copy happens in
        // getCoordinateSystemParameter, which writes the field text back into the parameter.
        if (getTextValue(R.id.editText_SystemName).isEmpty()) setTextValue(R.id.editText_SystemName, coordinateSystemParameter.getName());

        // Both panels are redrawn on every load, whichever system type is selected. The selector
        // listener only decides which of the two is visible, so switching type later needs no
        // redraw.
        showCoordinateSystemParameters(coordinateSystemParameter);

        showRtcmParameters(rtcmCoordinateSystemParameter);
    }

    /**
     * Wires every tappable row and runs once, right after inflation in onCreateView. Most row
     * handlers serialize their parameter group with toString, add a FragmentType number that
     * differs from row to row, and start EditCoordinateSystemParamItemActivity through
     * getActivity().startActivityForResult with a request code of their own. The branch of
     * onActivityResult with the same code reads the answer back under the same extra key. The
     * handlers use rootView and getActivity when clicked, so they rely on the fragment still being
     * attached.
     */
    private void bindClickListeners() {
        // The selector icon is handled by this fragment's own onClick, which opens the coordinate
        // system list with request code 1180.
        setClickListener(R.id.imageView_Select, this);

        {
            CustomTextViewLayoutSelect customViewItemSelect =
                    (CustomTextViewLayoutSelect) rootView.findViewById(
                            R.id.viewLayoutSelect_CoordSystemType);
            // The two entries are registered under their SystemType codes. onItemSelected
            // therefore receives a code as buttonId, and SystemType.fromCode maps it back to the
            // enum.
            customViewItemSelect.addLabelWithId(
                    AppHelper.getStringById(R.string.string_coordinate_system_type_local),
                    SystemType.SYSTEM_TYPE_LOCAL.getCode());
            customViewItemSelect.addLabelWithId(
                    AppHelper.getStringById(R.string.string_coordinate_system_type_rtcm1021_1027),
                    SystemType.SYSTEM_TYPE_RTCM.getCode());
            customViewItemSelect.setOnItemSelectListener(
                    new CustomTextViewLayoutSelect.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(
                                View v, String label, int buttonId) {
                            // systemType is updated before anything else, so getSystemType and the
                            // change listener both see the new choice.
                            systemType = SystemType.fromCode(buttonId);

                            // The local panel is visible only for the local code and the RTCM
                            // panel only for the RTCM code. Either registered entry therefore
                            // shows exactly one panel, while a code matching neither would hide
                            // both.
                            setViewVisibility(
                                    R.id.linearLayout_CoordinateSystemParam,
                                    (buttonId
                                                    == SystemType.SYSTEM_TYPE_LOCAL
                                                            .getCode())
                                            ? View.VISIBLE
                                            : View.GONE);
                            setViewVisibility(
                                    R.id.linearLayout_RtcmCoordSystemParam,
                                    (buttonId != SystemType.SYSTEM_TYPE_RTCM.getCode())
                                            ? View.GONE
                                            : View.VISIBLE);

                            // The listener is notified last, after the visibility switch, and only
                            // when one is registered.
                            if (changeListener != null) {
                                changeListener.onSystemTypeChanged();
                            }
                        }
                    });
        }

        // The ellipsoid row opens EllipsoidManageActivity without passing the current ellipsoid.
        // The chosen ellipsoid comes back as an EllipsoidParameter string under request code 1508
        // and replaces the stored ellipsoid as a whole.
        CustomTextViewListLayout customTextViewItemEllipsoid = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_EllipsoidParam);
        customTextViewItemEllipsoid.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentMain = new Intent(getContext(), EllipsoidManageActivity.class);
                        getActivity().startActivityForResult(
                                intentMain, 1508);
                    }
                });

        {
            CustomTextViewListLayout customTextViewItem =
                    (CustomTextViewListLayout) rootView.findViewById(
                            R.id.linearLayout_ITRFParam);
            customTextViewItem.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With the Chinese custom language and outside the international
                            // build, the ITRF row offers a three-entry pick list instead of the
                            // full ITRF editor. Every other configuration opens
                            // ITRFParameterActivity. showCoordinateSystemParameters uses the same
                            // condition to decide whether to show the matching short labels.
                            if (AppHelper.isChineseCustomLanguage() &&
                                    !AppHelper.getConfig().isInternationalVersion()){
                                // List order matters. Positions 1 and 2 hold exactly the labels
                                // that showCoordinateSystemParameters writes as the row name for
                                // the two recognised cases, and onResult maps resultId 1 and 2 to
                                // those same cases. Reordering the list would break the match
                                // between preselection and result.
                                ArrayList<String> itrfList = new ArrayList<>();
                                itrfList.add(AppHelper.getStringById(R.string.string_not_use));
                                itrfList.add("RTX->CGCS2000");
                                itrfList.add("中国精度->CGCS2000");

                                // The current choice is found by comparing the row's displayed
                                // name with the list labels. Round trip: resultId 1 stores
                                // TYPE_ITRF2014To2000 with epoch 2000,
                                // showCoordinateSystemParameters then names the row with the
                                // list's second entry, and the next open preselects index 1. A row
                                // name that is not in the list gives -1.
                                int itrfIndex = itrfList.indexOf(((CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ITRFParam)).getName());
                                CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
                                    @Override
                                    public void onResult(String result, int resultId) {
                                        // A fresh tagItrfParameter is built for each result. Any
                                        // field other than type and epoch therefore starts from
                                        // the class defaults rather than from the previous ITRF
                                        // setting.
                                        tagItrfParameter itrfParam = new tagItrfParameter();
                                        // resultId 1 and 2 both set epoch 2000.0, the value the
                                        // display code checks within 0.0001 to show the short
                                        // labels. Any other id, including 0 for the first entry,
                                        // stores TYPE_ITRF_NULL without setting an epoch.
                                        if (resultId == 1) {
                                            itrfParam.setType(ItrfType.TYPE_ITRF2014To2000);
                                            itrfParam.setEpoch(2000.0);
                                        } else if (resultId == 2) {
                                            itrfParam.setType(ItrfType.TYPE_ITRF2008To2000);
                                            itrfParam.setEpoch(2000.0);
                                        } else {
                                            itrfParam.setType(ItrfType.TYPE_ITRF_NULL);
                                        }
                                        // The picked value goes straight into the held parameter
                                        // and the panel is redrawn here. This path does not pass
                                        // through onActivityResult and no request code is
                                        // involved.
                                        coordinateSystemParameter.setItrfParameter(itrfParam);

                                        showCoordinateSystemParameters(coordinateSystemParameter);
                                    }
                                };

                                // The builder is created on AppHelper.currentActivity rather than
                                // on this fragment's activity. Mode 2 is passed as given together
                                // with the list, the preselected index and the listener, and show
                                // opens the input.
                                CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                                builder.title(AppHelper.getStringById(R.string.title_itrf_param));
                                builder.mode(2);
                                builder.valueList(itrfList);
                                builder.selectedIndex(itrfIndex);
                                builder.listener(resultListener);
                                builder.show();
                            }
                            else {
                                // Full editor path: sends the current ITRF parameter as a string
                                // under ItrfParameter. The edited parameter comes back under the
                                // same key in the 1541 branch of onActivityResult.
                                Intent intentMain = new Intent(getContext(), ITRFParameterActivity.class);
                                intentMain.putExtra("ItrfParameter", coordinateSystemParameter.getItrfParameter().toString());
                                getActivity().startActivityForResult(intentMain, 1541);
                            }
                        }
                    });
        }

        CustomTextViewListLayout customTextViewItemProject = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_ProjectParam);
        customTextViewItemProject.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Projection row, FragmentType 1, with the current projection serialized.
                        // The answer arrives under 1630, where a grid file mode above zero can be
                        // cleared together with the horizontal and vertical groups.
                        Intent intentMain = new Intent(getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra("FragmentType", 1);
                        intentMain.putExtra("ProjectParameter", coordinateSystemParameter.getProjectParameter().toString());
                        getActivity().startActivityForResult(
                                intentMain, 1630);
                    }
                });

        CustomTextViewListLayout customTextViewItemDatum = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_DatumParam);
        customTextViewItemDatum.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Datum row, FragmentType 2. The result under 1488 replaces the datum
                        // transform as a whole and leaves the other groups as they are.
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                2);
                        intentMain.putExtra(
                                "DatumTransformParameter",
                                coordinateSystemParameter.getDatumParameter().toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1488);
                    }
                });

        CustomTextViewListLayout customTextViewItemHorizontal = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_HorizontalParam);
        customTextViewItemHorizontal.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                3);
                        // When the projection's grid file mode is above zero, the editor gets a
                        // default horizontal parameter instead of the stored one and so starts
                        // empty. The 1540 branch then decides whether the edited result takes over
                        // from the grid mode.
                        tagHorizontalTransformParameter param =
                                coordinateSystemParameter.getHorizontalParameter();
                        if (coordinateSystemParameter.getProjectParameter().getGridFileMode() > 0) {
                            param =
                                    new tagHorizontalTransformParameter();
                        }
                        intentMain.putExtra(
                                "HorizontalTransformParameter", param.toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1540);
                    }
                });

        CustomTextViewListLayout customTextViewItemVerticle = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_VerticalParam);
        customTextViewItemVerticle.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                4);
                        // Same rule as the horizontal row: with a grid file mode above zero the
                        // vertical editor starts from a default parameter. The 1724 branch decides
                        // whether the result replaces the grid mode.
                        tagVerticalTransformParameter param =
                                coordinateSystemParameter.getVerticalParameter();
                        if (coordinateSystemParameter.getProjectParameter().getGridFileMode() > 0) {
                            param =
                                    new tagVerticalTransformParameter();
                        }
                        intentMain.putExtra(
                                "VerticalTransformParameter", param.toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1724);
                    }
                });

        CustomTextViewListLayout customTextViewItemCorrect = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_CorrectParam);
        customTextViewItemCorrect.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Correction row, FragmentType 5. The edited correction comes back under
                        // 1481 and is stored without touching the other groups.
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                5);
                        intentMain.putExtra(
                                "CorrectParameter",
                                coordinateSystemParameter.getCorrectParameter().toString());
                        // the system as it stands here, for the correction's calculation
                        intentMain.putExtra("CoordinateSystemParameter", coordinateSystemParameter.toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1481);
                    }
                });

        CustomTextViewListLayout customTextViewItemRtcmEllipsoid = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_RtcmEllipsoidParam);
        customTextViewItemRtcmEllipsoid.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RTCM target ellipsoid row, FragmentType 0. EditRtcmParameter is set to
                        // true, and UseRtcm carries the current isUseTargetEllipsoidRtcm flag next
                        // to the ellipsoid string. In the 1662 branch the flag is read back first,
                        // and the ellipsoid is parsed only when the flag is false.
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                0);
                        intentMain.putExtra("EditRtcmParameter", true);
                        intentMain.putExtra(
                                "UseRtcm",
                                rtcmCoordinateSystemParameter
                                        .isUseTargetEllipsoidRtcm());
                        intentMain.putExtra(
                                "EllipsoidParameter",
                                rtcmCoordinateSystemParameter.getTargetEllipsoidParam()
                                        .toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1662);
                    }
                });

        CustomTextViewListLayout customTextViewItemRtcmProject = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_RtcmProjectParam);
        customTextViewItemRtcmProject.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RTCM projection row, FragmentType 1 with request 1664. The Intent has
                        // the same FragmentType and ProjectParameter key as the local projection
                        // row and differs from it only by the two RTCM extras and the request
                        // code.
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                1);
                        intentMain.putExtra("EditRtcmParameter", true);
                        intentMain.putExtra(
                                "UseRtcm", rtcmCoordinateSystemParameter.isUseProjectRtcm());
                        intentMain.putExtra(
                                "ProjectParameter",
                                rtcmCoordinateSystemParameter.getProjectParam()
                                        .toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1664);
                    }
                });

        CustomTextViewListLayout customTextViewItemRtcmDatum = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_RtcmDatumParam);
        customTextViewItemRtcmDatum.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RTCM datum row, FragmentType 2 with request 1661. It sends
                        // isUseServenRtcm as UseRtcm, and the result sets it back with
                        // setUseServenRtcm before the datum is possibly replaced.
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                2);
                        intentMain.putExtra("EditRtcmParameter", true);
                        intentMain.putExtra(
                                "UseRtcm", rtcmCoordinateSystemParameter.isUseServenRtcm());
                        intentMain.putExtra(
                                "DatumTransformParameter",
                                rtcmCoordinateSystemParameter.getDatumParam()
                                        .toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1661);
                    }
                });

        CustomTextViewListLayout customTextViewItemRtcmGrid = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_RtcmGridParam);
        customTextViewItemRtcmGrid.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RTCM grid row, FragmentType 6 with request 1663. The grid file path goes
                        // as a separate GridFile string extra rather than inside the vertical
                        // parameter.
                        Intent intentMain = new Intent(
                                getContext(), EditCoordinateSystemParamItemActivity.class);

                        intentMain.putExtra(
                                "FragmentType",
                                6);
                        intentMain.putExtra("EditRtcmParameter", true);
                        intentMain.putExtra(
                                "UseRtcm", rtcmCoordinateSystemParameter.isUseGridRtcm());
                        intentMain.putExtra(
                                "GridFile",
                                rtcmCoordinateSystemParameter.getStrGridFile());

                        // The RTCM parameter keeps mode, geoid file, height fit and vertical
                        // balancing as separate fields. They are packed into one
                        // tagVerticalTransformParameter so the editor receives a single
                        // VerticalParameter string, and the 1663 branch unpacks the same four
                        // fields from it.
                        tagVerticalTransformParameter paramV = new tagVerticalTransformParameter();
                        paramV.setMode(rtcmCoordinateSystemParameter.getMode());
                        paramV.setGeoidFile(rtcmCoordinateSystemParameter.getStrGeoidFile());
                        paramV.setHeightFit(rtcmCoordinateSystemParameter.getHeightFit());
                        paramV.setVerBalancing(rtcmCoordinateSystemParameter.getVerBalancing());

                        intentMain.putExtra(
                                "VerticalParameter", paramV.toString());
                        getActivity().startActivityForResult(
                                intentMain,
                                1663);
                    }
                });
    }

    /**
     * Rebuilds every local-system row from csParam. Each row is cleared before refilling, so
     * repeated calls do not pile up lines. Meridians and latitudes use the project's lat/lon
     * format, while grid angle, azimuth and rotation use its angle format. Lengths go through
     * unitType.fromMeters plus the unit suffix, and scales, flattening and fit coefficients are
     * printed unconverted. Wherever an east/north pair appears, SystemConfig.isDisplayNorthFirst
     * sets its order.
     */
    private void showCoordinateSystemParameters(
            tagCoordinateSystemParameter csParam) {
        if (rootView == null) return;

        // Formats and unit are read from ProjectManager on every call rather than kept in fields,
        // so each redraw uses the project's current settings.
        AngleFormat angleFormatLatitude = ProjectManager.getInstance().getLatLonFormat();

        AngleFormat angleFormatAzimuth = ProjectManager.getInstance().getAngleFormat();

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // Ellipsoid
        tagEllipsoidParameter paramEllipsoid = csParam.getEllipsoidParameter();
        CustomTextViewListLayout customTextViewItem =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_EllipsoidParam);
        // The row name comes from the ellipsoid. Its single line carries the semi-major axis with
        // 6 decimals and 1/f with 10 decimals, each built into a label string with the value slots
        // left empty.
        customTextViewItem.setName(paramEllipsoid.getName());
        customTextViewItem.clearValues();
        customTextViewItem.addDoubleTextView(
                TextUtil.format2(
                        "%s:%s",
                        AppHelper.getStringById(R.string.string_ellipsoid_axis),
                        TextUtil.formatFixed(paramEllipsoid.getSemiMajorAxis(), 6, true)),
                "",
                TextUtil.format2("%s:%s", "1/f", TextUtil.formatFixed(paramEllipsoid.getInverseFlattening(), 10, true)),
                "");

        // ITRF Parameter
        int itrfCustomType = 0;
        // itrfCustomType records which short label was used: 1 or 2 for the two recognised cases,
        // 0 for none. Only 0 leads to the generic type name and the epoch or velocity lines.
        tagItrfParameter paramItrf = csParam.getItrfParameter();
        customTextViewItem =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_ITRFParam);
        customTextViewItem.clearValues();
        // Same language and build check as the ITRF click handler, so the short labels appear
        // exactly when the pick list is offered. The epoch is compared with a 0.0001 tolerance:
        // 2000.00005 matches, while 2000.001 falls back to the generic display.
        if (AppHelper.isChineseCustomLanguage() &&
                !AppHelper.getConfig().isInternationalVersion()) {
            if (paramItrf.getType() == ItrfType.TYPE_ITRF2014To2000
                    && Math.abs(paramItrf.getEpoch() - 2000.0) < 0.0001) {
                itrfCustomType = 1;
                customTextViewItem.setName("RTX->CGCS2000");
            } else if (paramItrf.getType() == ItrfType.TYPE_ITRF2008To2000
                    && Math.abs(paramItrf.getEpoch() - 2000.0) < 0.0001) {
                itrfCustomType = 2;
                customTextViewItem.setName("中国精度->CGCS2000");
            }
        }

        if (itrfCustomType == 0) {
            customTextViewItem.setName(CoordSystemLabels.getItrfTypeName(paramItrf.getType()));
            // A null ITRF type shows only its name. Otherwise, with input velocity two lines
            // appear, the epoch with Vx and then Vy with Vz; without it only the epoch line is
            // shown.
            if (paramItrf.getType() != ItrfType.TYPE_ITRF_NULL) {
                if (paramItrf.isInputVelocity()) {
                    customTextViewItem.addDoubleTextView(
                            AppHelper.getStringById(R.string.string_src_ellipsoid_itrf_eph),
                            TextUtil.formatDouble(paramItrf.getEpoch()),
                            "Vx(mm)",
                            TextUtil.formatDouble(paramItrf.getVelocityX()));
                    customTextViewItem.addDoubleTextView(
                            "Vy(mm)",
                            TextUtil.formatDouble(paramItrf.getVelocityY()),
                            "Vz(mm)",
                            TextUtil.formatDouble(paramItrf.getVelocityZ()));
                } else {
                    customTextViewItem.addTextView(
                            AppHelper.getStringById(R.string.string_src_ellipsoid_itrf_eph),
                            TextUtil.formatDouble(paramItrf.getEpoch()));
                }
            }
        }

        // The row is hidden by configuration after it has been filled. No code in this class makes
        // it visible again once hidden.
        if (AppHelper.getConfig().isItrfParamHidden()) {
            customTextViewItem.setVisibility(View.GONE);
        }

        // Project
        tagProjectParameter paramProjection = csParam.getProjectParameter();
        CustomTextViewListLayout customTextViewItemProject =
                (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ProjectParam);
        // For UTM, a false northing within 0.0001 of 10,000,000 appends the south label to the
        // name. For example, 10000000.00005 qualifies, while 0 keeps the plain name.
        String strProjectName = CoordSystemLabels.getProjectTypeName(paramProjection.getProjectType());
        if (paramProjection.getProjectType() == ProjectType.PRJ_UTM
                && Math.abs(paramProjection.getFalseNorthing() - 1e7) < 0.0001)
            strProjectName +=
                    TextUtil.format2(
                            "(%s)",
                            AppHelper.getStringById(R.string.string_projection_south));

        customTextViewItemProject.setName(strProjectName);
        customTextViewItemProject.clearValues();
        // All six angle strings are prepared before the switch, even though each projection type
        // shows only some of them. The switch below decides which rows appear and in what order.
        String strLongitude =
                angleFormatLatitude.formatSigned(
                        paramProjection.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
        String strLatitude =
                angleFormatLatitude.formatSigned(
                        paramProjection.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
        String strParallel1 =
                angleFormatLatitude.formatSigned(
                        paramProjection.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
        String strParallel2 =
                angleFormatLatitude.formatSigned(
                        paramProjection.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
        // strCentralMeridian holds the grid angle, formatted with the azimuth angle format. It is
        // shown only for PRJ_OMERC, under the grid angle label.
        String strCentralMeridian =
                angleFormatAzimuth.formatSigned(
                        paramProjection.getGridAngle(),
                        AngleFormat.MODE_DEFAULT,
                        6,
                        true);
        String strAzimuth =
                angleFormatAzimuth.formatSigned(
                        paramProjection.getAzimuth(),
                        AngleFormat.MODE_DEFAULT,
                        6,
                        true);
        // Row layout by projection type. Stereographic and one-parallel Lambert show meridian,
        // false origin, scale and reference latitude. Two-parallel Lambert drops scale and shows
        // both parallels. SOMERC, OMERC and KROVAK show false origin, scale and reference
        // longitude and latitude, plus their own extras. Transverse Mercator and Gauss types add
        // projection height. UTM shows only the meridian, the Romania types show nothing, and any
        // other type gets the generic set in default.
        switch (paramProjection.getProjectType()) {
            case PRJ_STEREA:
            case PRJ_STERE:
            case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(
                                R.string.string_projection_central_meridian),
                        strLongitude);
                // False northing and easting are each converted with unitType.fromMeters and given
                // the unit suffix. Only the order of the pair depends on isDisplayNorthFirst, and
                // the same pattern repeats in the cases below.
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }

                // Scale is shown with 10 decimals and without unit conversion.
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_scale),
                        TextUtil.formatDouble(paramProjection.getScale(), 10));
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                break;
            case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }

                // Two-parallel Lambert labels the meridian as the reference longitude rather than
                // the central meridian and shows both standard parallels, with no scale line.
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(
                                R.string.string_projection_reference_longitude),
                        strLongitude);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_parallel1),
                        strParallel1);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_parallel2),
                        strParallel2);
                break;
            case PRJ_SOMERC:
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_scale),
                        TextUtil.formatDouble(paramProjection.getScale(), 10));

                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(
                                R.string.string_projection_reference_longitude),
                        strLongitude);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                break;
            case PRJ_OMERC:
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_scale),
                        TextUtil.formatDouble(paramProjection.getScale(), 10));
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(
                                R.string.string_projection_reference_longitude),
                        strLongitude);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                // OMERC is the only type that shows the grid angle. It also shows the azimuth, as
                // KROVAK does, both through the azimuth angle format.
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_grid_angle),
                        strCentralMeridian);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_azimuth),
                        strAzimuth);
                break;
            case PRJ_TRANSVERSE_MERCATOR_SOUTH:
            case PRJ_TRANSVERSE_MERCATOR:
            case ProjectType_Gauss_3:
            case ProjectType_Gauss_6:
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_central_meridian),
                        strLongitude);

                // Gauss zones show the false easting as "zone+offset" when in meters
                String string_False_easting = TextUtil.formatDouble(
                        unitType.fromMeters(paramProjection.getFalseEasting()));
                // Worked example: a false easting of 38,500,000 with the meter unit gives
                // (int)(38500000 / 1000000) = 38 and 38500000 % 1000000 = 500000, shown as 38, a
                // plus sign and the formatted 500000. The split applies only to the two Gauss
                // types, only above 1,000,000 and only in meters. A value of 500,000, or any other
                // unit, keeps the plain converted number.
                if ((paramProjection.getProjectType() == ProjectType.ProjectType_Gauss_3
                            || paramProjection.getProjectType() == ProjectType.ProjectType_Gauss_6)
                        && paramProjection.getFalseEasting() > 1000000.0
                        && unitType == UnitType.UNIT_TYPE_METER) {
                    string_False_easting = TextUtil.format2(
                            "%d+%s",
                            (int) (paramProjection.getFalseEasting() / 1000000.0),
                            TextUtil.formatDouble(
                                    unitType.fromMeters(paramProjection.getFalseEasting() % 1000000.0)));
                }

                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_projection_false_easting),
                            string_False_easting + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_projection_false_easting),
                            string_False_easting + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }

                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_scale),
                        TextUtil.formatDouble(paramProjection.getScale(), 10));
                // Projection height is a length, so it is unit-converted and shown with 6
                // decimals.
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_projection_height),
                        TextUtil.formatDouble(unitType.fromMeters(paramProjection.getProjectionHeight()), 6)
                                + unitType.getSuffix());
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                break;
            // UTM lists only the central meridian. The south marker added to the name earlier is
            // its only sign of the false northing.
            case PRJ_UTM:
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_central_meridian),
                        strLongitude);
                break;
            case PRJ_KROVAK:
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }

                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_scale),
                        TextUtil.formatDouble(paramProjection.getScale(), 10));
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(
                                R.string.string_projection_reference_longitude),
                        strLongitude);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                // KROVAK shows strParallel1 under the single-parallel label and adds the azimuth.
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_parallel),
                        strParallel1);
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_azimuth),
                        strAzimuth);
                break;
            case PRJ_CASSINI:
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_central_meridian),
                        strLongitude);
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }

                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_projection_height),
                        TextUtil.formatDouble(unitType.fromMeters(paramProjection.getProjectionHeight()), 6)
                                + unitType.getSuffix());
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                break;
            // The two Romania types add no rows and leave only the name set above.
            case ProjectType_Romania_30:
            case ProjectType_Romania_70:
                break;
            // Any projection type not named above gets the generic set: meridian, false origin,
            // scale, projection height and reference latitude.
            default:
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_central_meridian),
                        strLongitude);
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_easting),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting()))
                                    + unitType.getSuffix());
                    customTextViewItemProject.addTextView(
                            AppHelper.getStringById(R.string.string_projection_false_northing),
                            TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing()))
                                    + unitType.getSuffix());
                }

                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_scale),
                        TextUtil.formatDouble(paramProjection.getScale(), 10));
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_projection_height),
                        TextUtil.formatDouble(unitType.fromMeters(paramProjection.getProjectionHeight()), 6)
                                + unitType.getSuffix());
                customTextViewItemProject.addTextView(
                        AppHelper.getStringById(R.string.string_projection_reference_latitude),
                        strLatitude);
                break;
        }

        // Datum
        tagDatumTransformParameter paramDatum = csParam.getDatumParameter();
        CustomTextViewListLayout customTextViewItemDatum =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_DatumParam);
        customTextViewItemDatum.clearValues();
        // The datum row name comes from the type. TYPE_DATUM_NULL shows only that name and no
        // values.
        customTextViewItemDatum.setName(
                CoordSystemLabels.getDatumTypeName(paramDatum.getType()));
        if (paramDatum.getType() != DatumType.TYPE_DATUM_NULL) {
            // Non-Molodensky types show three lines, each pairing a translation dx, dy or dz
            // (unit-converted, 6 decimals) with a rotation rx, ry or rz multiplied by 3600; a
            // stored 0.0001 appears as 0.36. Molodensky shows the three translations alone.
            if (paramDatum.getType() != DatumType.TYPE_DATUM_MOLODENSKY) {
                customTextViewItemDatum.addDoubleTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_dx),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDx()), 6, true),
                        AppHelper.getStringById(R.string.string_seven_parameter_rx),
                        TextUtil.formatFixed(paramDatum.getRx() * 3600.0, 6, true));
                customTextViewItemDatum.addDoubleTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_dy),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDy()), 6, true),
                        AppHelper.getStringById(R.string.string_seven_parameter_ry),
                        TextUtil.formatFixed(paramDatum.getRy() * 3600.0, 6, true));
                customTextViewItemDatum.addDoubleTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_dz),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDz()), 6, true),
                        AppHelper.getStringById(R.string.string_seven_parameter_rz),
                        TextUtil.formatFixed(paramDatum.getRz() * 3600.0, 6, true));
            } else {
                customTextViewItemDatum.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_dx),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDx()), 6, true));
                customTextViewItemDatum.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_dy),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDy()), 6, true));
                customTextViewItemDatum.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_dz),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDz()), 6, true));
            }

            // Bursa and Helmert origin types add the scale together with the origin X0, Y0 and Z0.
            // Other non-Molodensky types show the scale alone, and Molodensky shows no scale. The
            // scale is multiplied by 1e6 before display, so 2.5e-6 appears as 2.5.
            if (paramDatum.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN
                    || paramDatum.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
                customTextViewItemDatum.addDoubleTextView(
                        AppHelper.getStringById(R.string.string_seven_parameter_k),
                        TextUtil.formatFixed(paramDatum.getScale() * 1.0e6, 10, true),
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_x0),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getX0()), 6, true));
                customTextViewItemDatum.addDoubleTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_y0),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getY0()), 6, true),
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(R.string.string_seven_parameter_z0),
                                unitType.getSuffix()),
                        TextUtil.formatFixed(unitType.fromMeters(paramDatum.getZ0()), 6, true));
            } else if (paramDatum.getType()
                    != DatumType.TYPE_DATUM_MOLODENSKY) {
                customTextViewItemDatum.addTextView(
                        AppHelper.getStringById(R.string.string_seven_parameter_k),
                        TextUtil.formatFixed(paramDatum.getScale() * 1.0e6, 10, true));
            }
        }

        // Horizontal
        tagHorizontalTransformParameter paramHorizontal = csParam.getHorizontalParameter();
        CustomTextViewListLayout customTextViewItemHorizontal =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_HorizontalParam);
        customTextViewItemHorizontal.clearValues();
        // A null horizontal type leaves only its name, unless the grid file block below adds a
        // line.
        customTextViewItemHorizontal.setName(CoordSystemLabels.getHorizontalTypeName(paramHorizontal.getType()));
        if (paramHorizontal.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
            if (SystemConfig.getInstance()
                    .isDisplayNorthFirst()) {
                customTextViewItemHorizontal.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(
                                        R.string.string_horizontal_parameter_north),
                                unitType.getSuffix()),
                        TextUtil.formatDouble(
                                unitType.fromMeters(paramHorizontal.getNorthOffset()), 6));
                customTextViewItemHorizontal.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(
                                        R.string.string_horizontal_parameter_east),
                                unitType.getSuffix()),
                        TextUtil.formatDouble(
                                unitType.fromMeters(paramHorizontal.getEastOffset()), 6));
            } else {
                customTextViewItemHorizontal.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(
                                        R.string.string_horizontal_parameter_east),
                                unitType.getSuffix()),
                        TextUtil.formatDouble(
                                unitType.fromMeters(paramHorizontal.getEastOffset()), 6));
                customTextViewItemHorizontal.addTextView(
                        TextUtil.format2(
                                "%s(%s)",
                                AppHelper.getStringById(
                                        R.string.string_horizontal_parameter_north),
                                unitType.getSuffix()),
                        TextUtil.formatDouble(
                                unitType.fromMeters(paramHorizontal.getNorthOffset()), 6));
            }
            // Rotation goes through the azimuth angle format with formatWithMode. The scale is
            // printed unconverted with 18 fixed decimals.
            String string_CA =
                    angleFormatAzimuth.formatWithMode(paramHorizontal.getRotation());
            customTextViewItemHorizontal.addTextView(
                    AppHelper.getStringById(R.string.string_horizontal_parameter_ca), string_CA);
            customTextViewItemHorizontal.addTextView(
                    AppHelper.getStringById(R.string.string_horizontal_parameter_k),
                    TextUtil.formatFixed(paramHorizontal.getScale(), 18, true));

            // Only the TGO horizontal type has an origin. It is added as two more unit-converted
            // lines, in north-first order when configured.
            if (paramHorizontal.getType()
                    == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                if (SystemConfig.getInstance()
                        .isDisplayNorthFirst()) {
                    customTextViewItemHorizontal.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_horizontal_parameter_org_north),
                                    unitType.getSuffix()),
                            TextUtil.formatDouble(
                                    unitType.fromMeters(
                                            paramHorizontal.getOriginNorth()),
                                    6));
                    customTextViewItemHorizontal.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(
                                            R.string.string_horizontal_parameter_org_east),
                                    unitType.getSuffix()),
                            TextUtil.formatDouble(
                                    unitType.fromMeters(
                                            paramHorizontal.getOriginEast()),
                                    6));
                } else {
                    customTextViewItemHorizontal.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(
                                            R.string.string_horizontal_parameter_org_east),
                                    unitType.getSuffix()),
                            TextUtil.formatDouble(
                                    unitType.fromMeters(
                                            paramHorizontal.getOriginEast()),
                                    6));
                    customTextViewItemHorizontal.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_horizontal_parameter_org_north),
                                    unitType.getSuffix()),
                            TextUtil.formatDouble(
                                    unitType.fromMeters(
                                            paramHorizontal.getOriginNorth()),
                                    6));
                }
            }
        }

        // Horizontal grid
        if (paramHorizontal.getGridFile().length() > 0 && paramProjection.getGridFileMode() <= 0) {
            // This block runs only when a horizontal grid file is set and the grid file mode is
            // zero or below. With a null transform type the row name is hidden, so the grid file
            // line stands on its own.
            if (paramHorizontal.getType()
                    == HorizontalTransformType.TYPE_HORIZONTAL_NULL)
                customTextViewItemHorizontal.hideName();
            String horizontalGridName = paramHorizontal.getGridFile();
            // Keeps only the text after the last slash, so grids/local.gsb becomes local.gsb. A
            // path whose only slash is at index 0 keeps it, because the check needs an index above
            // 0.
            if (horizontalGridName.lastIndexOf('/') > 0) {
                horizontalGridName =
                        horizontalGridName.substring(
                                horizontalGridName.lastIndexOf('/') + 1);
            }
            if (csParam.getProjectParameter().getGridFileMode() == 1)
                horizontalGridName = "";
            customTextViewItemHorizontal.addTextView(
                    AppHelper.getStringById(R.string.title_grid_file),
                    horizontalGridName);
        }

        // Vertical
        tagVerticalTransformParameter paramVertical = csParam.getVerticalParameter();
        CustomTextViewListLayout customTextViewItemVertical =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_VerticalParam);
        customTextViewItemVertical.clearValues();
        // The vertical row name comes from the mode. TYPE_VERTUCAL_NULL shows only that name,
        // unless a geoid file line is added below.
        customTextViewItemVertical.setName(
                CoordSystemLabels.getVerticalTypeName(paramVertical.getMode()));
        if (paramVertical.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL) {
            tagHeightFitParameter csHeightFitParam = paramVertical.getHeightFit();

            // 调整参数
            if (paramVertical.getMode()
                            == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT
                    || paramVertical.getMode()
                            == VerticalTransformType.TYPE_VERTUCAL_PLANE
                    || paramVertical.getMode()
                            == VerticalTransformType.TYPE_VERTUCAL_STRIP
                    || paramVertical.getMode()
                            == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                // Height-fit modes: FIX_HEIGHT shows only a0, as a length. SURFACE shows a0 and a1
                // to a5 over three lines, while PLANE and STRIP show a0 and then a1 with a2. Only
                // the modes other than FIX_HEIGHT go on to show the fit origin. a0 is
                // unit-converted; the other coefficients are printed as stored, with 10 or 15
                // decimals.
                if (paramVertical.getMode()
                        == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(R.string.string_height_fitting_parameter_a0),
                            TextUtil.formatFixed(
                                            unitType.fromMeters(csHeightFitParam.getA0()),
                                            6,
                                            true)
                                    + unitType.getSuffix());
                } else {
                    if (paramVertical.getMode()
                            == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                        customTextViewItemVertical.addDoubleTextView(
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a0),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(csHeightFitParam.getA0()),
                                                6,
                                                true)
                                        + unitType.getSuffix(),
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a1),
                                TextUtil.formatFixed(csHeightFitParam.getA1(), 10, true));
                        customTextViewItemVertical.addDoubleTextView(
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a2),
                                TextUtil.formatFixed(csHeightFitParam.getA2(), 10, true),
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a3),
                                TextUtil.formatFixed(csHeightFitParam.getA3(), 15, true));
                        customTextViewItemVertical.addDoubleTextView(
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a4),
                                TextUtil.formatFixed(csHeightFitParam.getA4(), 15, true),
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a5),
                                TextUtil.formatFixed(csHeightFitParam.getA5(), 15, true));
                    } else {
                        customTextViewItemVertical.addTextView(
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a0),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(csHeightFitParam.getA0()),
                                                6,
                                                true)
                                        + unitType.getSuffix());
                        customTextViewItemVertical.addDoubleTextView(
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a1),
                                TextUtil.formatFixed(csHeightFitParam.getA1(), 10, true),
                                AppHelper.getStringById(R.string.string_height_fitting_parameter_a2),
                                TextUtil.formatFixed(csHeightFitParam.getA2(), 10, true));
                    }

                    // The fit origin north and east are unit-converted and placed on one line,
                    // ordered by isDisplayNorthFirst.
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemVertical.addDoubleTextView(
                                AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(csHeightFitParam.getOriginNorth()),
                                                6,
                                                true)
                                        + unitType.getSuffix(),
                                AppHelper.getStringById(R.string.string_horizontal_parameter_org_east),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(csHeightFitParam.getOriginEast()),
                                                6,
                                                true)
                                        + unitType.getSuffix());
                    } else {
                        customTextViewItemVertical.addDoubleTextView(
                                AppHelper.getStringById(R.string.string_horizontal_parameter_org_east),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(csHeightFitParam.getOriginEast()),
                                                6,
                                                true)
                                        + unitType.getSuffix(),
                                AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(csHeightFitParam.getOriginNorth()),
                                                6,
                                                true)
                                        + unitType.getSuffix());
                    }
                }
            }

            // The TGO vertical mode shows dh as a length, then the two slopes multiplied by 1e6
            // (3e-6 appears as 3), then the origin. The slope pair and the origin pair each follow
            // the north-first setting.
            if (paramVertical.getMode()
                    == VerticalTransformType.TYPE_VERTUCAL_TGO) {
                tagVerticalBalancingParameter paramVB = paramVertical.getVerBalancing();

                customTextViewItemVertical.addTextView(
                        AppHelper.getStringById(
                                R.string.string_vertical_parameter_dh),
                        TextUtil.formatFixed(unitType.fromMeters(paramVB.getDh()), 6, true)
                                + unitType.getSuffix());

                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_vertical_parameter_north_slope),
                            TextUtil.formatFixed(
                                    paramVB.getNorthSlope() * 1000000.0,
                                    6,
                                    true));
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_vertical_parameter_east_slope),
                            TextUtil.formatFixed(
                                    paramVB.getEastSlope() * 1000000.0,
                                    6,
                                    true));

                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string
                                            .string_horizontal_parameter_org_north),
                            TextUtil.formatFixed(
                                            unitType
                                                    .fromMeters(paramVB.getOriginNorth()),
                                            6,
                                            true)
                                    + unitType.getSuffix());
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_horizontal_parameter_org_east),
                            TextUtil.formatFixed(
                                            unitType.fromMeters(paramVB.getOriginEast()),
                                            6,
                                            true)
                                    + unitType.getSuffix());
                } else {
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_vertical_parameter_east_slope),
                            TextUtil.formatFixed(
                                    paramVB.getEastSlope() * 1000000.0,
                                    6,
                                    true));
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_vertical_parameter_north_slope),
                            TextUtil.formatFixed(
                                    paramVB.getNorthSlope() * 1000000.0,
                                    6,
                                    true));

                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string.string_horizontal_parameter_org_east),
                            TextUtil.formatFixed(
                                            unitType.fromMeters(paramVB.getOriginEast()),
                                            6,
                                            true)
                                    + unitType.getSuffix());
                    customTextViewItemVertical.addTextView(
                            AppHelper.getStringById(
                                    R.string
                                            .string_horizontal_parameter_org_north),
                            TextUtil.formatFixed(
                                            unitType.fromMeters(paramVB.getOriginNorth()),
                                            6,
                                            true)
                                    + unitType.getSuffix());
                }
            }
        }

        // Vertical grid
        if (paramVertical.getGeoidFile().length() > 0 && paramProjection.getGridFileMode() <= 0) {
            // Same as the horizontal grid block, here for the geoid file: shown only with a grid
            // file mode of zero or below, with the name hidden when the mode is null and the path
            // cut after the last slash.
            if (paramVertical.getMode()
                    == VerticalTransformType.TYPE_VERTUCAL_NULL)
                customTextViewItemVertical.hideName();
            String verticalGridName = paramVertical.getGeoidFile();
            if (verticalGridName.lastIndexOf('/') > 0) {
                verticalGridName =
                        verticalGridName.substring(
                                verticalGridName.lastIndexOf('/') + 1);
            }
            if (csParam.getProjectParameter().getGridFileMode() == 1)
                verticalGridName = "";
            customTextViewItemVertical.addTextView(
                    AppHelper.getStringById(R.string.title_geoid_file),
                    verticalGridName);
        }

        // Correct
        tagCorrectParameter paramCorrect = csParam.getCorrectParameter();
        CustomTextViewListLayout customTextViewItemCorrect = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_CorrectParam);
        customTextViewItemCorrect.clearValues();
        // The correction counts as set when the absolute north, east and height values sum to more
        // than 0.0001. For example, 0.00005, -0.00004 and 0 sum to 0.00009, so the row shows the
        // none label instead. When set, the name is hidden and three lines show the converted
        // offsets.
        if (Math.abs(paramCorrect.getNorth())
                        + Math.abs(paramCorrect.getEast())
                        + Math.abs(paramCorrect.getHeight())
                > 0.0001) {
            customTextViewItemCorrect.hideName();
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                customTextViewItemCorrect.addTextView(
                        AppHelper.getStringById(R.string.string_correct_parameter_north),
                        TextUtil.formatDouble(unitType.fromMeters(paramCorrect.getNorth()))
                                + unitType.getSuffix());
                customTextViewItemCorrect.addTextView(
                        AppHelper.getStringById(R.string.string_correct_parameter_east),
                        TextUtil.formatDouble(unitType.fromMeters(paramCorrect.getEast()))
                                + unitType.getSuffix());
            } else {
                customTextViewItemCorrect.addTextView(
                        AppHelper.getStringById(R.string.string_correct_parameter_east),
                        TextUtil.formatDouble(unitType.fromMeters(paramCorrect.getEast()))
                                + unitType.getSuffix());
                customTextViewItemCorrect.addTextView(
                        AppHelper.getStringById(R.string.string_correct_parameter_north),
                        TextUtil.formatDouble(unitType.fromMeters(paramCorrect.getNorth()))
                                + unitType.getSuffix());
            }
            customTextViewItemCorrect.addTextView(
                    AppHelper.getStringById(R.string.string_correct_parameter_height),
                    TextUtil.formatDouble(
                            unitType.fromMeters(paramCorrect.getHeight()))
                            + unitType.getSuffix());
        } else {
            customTextViewItemCorrect.setName(
                    AppHelper.getStringById(R.string.string_none));
        }
    }

    /**
     * Rebuilds the four RTCM rows from rtcmCS. Each group has a use-RTCM flag and a validity flag.
     * With the flag set but not valid, only the string_not_rev_rtcm_parameter label appears. With
     * the flag set and valid, the values appear under the plain name. With the flag clear, the
     * input values appear and the use-input label is appended in brackets. The value layout
     * follows the local panel, read from the RTCM object.
     */
    private void showRtcmParameters(tagRtcmCoordinateSystemParameter rtcmCS) {
        if (rootView == null) return;

        AngleFormat angleFormatLatitude = ProjectManager.getInstance().getLatLonFormat();

        AngleFormat angleFormatAzimuth = ProjectManager.getInstance().getAngleFormat();

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // Ellipsoid
        tagEllipsoidParameter paramEllipsoid = rtcmCS.getTargetEllipsoidParam();
        CustomTextViewListLayout customTextViewItem =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_RtcmEllipsoidParam);
        customTextViewItem.clearValues();
        // Ellipsoid: when RTCM is in use but not valid, no axis line is added, since the row was
        // cleared above.
        if (rtcmCS.isUseTargetEllipsoidRtcm() && !rtcmCS.isTargetEllipsoidValid()) {
            customTextViewItem.setName(
                    AppHelper.getStringById(R.string.string_not_rev_rtcm_parameter));
        } else {
            if (rtcmCS.isUseTargetEllipsoidRtcm())
                customTextViewItem.setName(paramEllipsoid.getName());
            else
                customTextViewItem.setName(
                        TextUtil.format2(
                                "%s[%s]",
                                paramEllipsoid.getName(),
                                AppHelper.getStringById(
                                        R.string.string_use_input_parameter)));
            // Same single line as the local ellipsoid row: semi-major axis with 6 decimals and 1/f
            // with 10 decimals, both built into the label strings.
            customTextViewItem.addDoubleTextView(
                    TextUtil.format2(
                            "%s:%s",
                            AppHelper.getStringById(R.string.string_ellipsoid_axis),
                            TextUtil.formatFixed(paramEllipsoid.getSemiMajorAxis(), 6, true)),
                    "",
                    TextUtil.format2(
                            "%s:%s",
                            "1/f",
                            TextUtil.formatFixed(paramEllipsoid.getInverseFlattening(), 10, true)),
                    "");
        }

        // Project
        tagProjectParameter paramProjection = rtcmCS.getProjectParam();
        CustomTextViewListLayout customTextViewItemProject =
                (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_RtcmProjectParam);
        customTextViewItemProject.clearValues();
        if (rtcmCS.isUseProjectRtcm() && !rtcmCS.isProjectValid()) {
            customTextViewItemProject.setName(
                    AppHelper.getStringById(R.string.string_not_rev_rtcm_parameter));
        } else {
            String strProjectName = CoordSystemLabels.getProjectTypeName(paramProjection.getProjectType());
            // Same south check as the local panel: UTM with a false northing within 0.0001 of
            // 10,000,000 gets the south label.
            if (paramProjection.getProjectType() == ProjectType.PRJ_UTM && Math.abs(paramProjection.getFalseNorthing() - 1e7) < 0.0001)
                strProjectName += TextUtil.format2("(%s)", AppHelper.getStringById(R.string.string_projection_south));

            // The bracketed use-input suffix is added only when the flag is clear, so a valid RTCM
            // projection keeps the bare name.
            if (rtcmCS.isUseProjectRtcm())
                customTextViewItemProject.setName(strProjectName);
            else
                customTextViewItemProject.setName(
                        TextUtil.format2(
                                "%s[%s]",
                                strProjectName,
                                AppHelper.getStringById(R.string.string_use_input_parameter)));

            String strLongitude = angleFormatLatitude.formatSigned(paramProjection.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
            String strLatitude = angleFormatLatitude.formatSigned(paramProjection.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
            String strParallel1 = angleFormatLatitude.formatSigned(paramProjection.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
            String strParallel2 = angleFormatLatitude.formatSigned(paramProjection.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
            String strCentralMeridian = angleFormatAzimuth.formatSigned(paramProjection.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
            String strAzimuth = angleFormatAzimuth.formatSigned(paramProjection.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

            // Same row layout as the local projection switch, except that the Gauss types here
            // show the false easting as a plain converted number, without the split into millions
            // and remainder.
            switch (paramProjection.getProjectType())
            {
                case PRJ_STEREA:
                case PRJ_STERE:
                case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_central_meridian), strLongitude);
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_scale), TextUtil.formatDouble(paramProjection.getScale(), 10));
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    break;
                case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_longitude), strLongitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_parallel1), strParallel1);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_parallel2), strParallel2);
                    break;
                case PRJ_SOMERC:
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_scale), TextUtil.formatDouble(paramProjection.getScale(), 10));
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_longitude), strLongitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    break;
                case PRJ_OMERC:
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_scale), TextUtil.formatDouble(paramProjection.getScale(), 10));
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_longitude), strLongitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_grid_angle), strCentralMeridian);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_azimuth), strAzimuth);
                    break;
                case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                case PRJ_TRANSVERSE_MERCATOR:
                case ProjectType_Gauss_3:
                case ProjectType_Gauss_6:
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_central_meridian), strLongitude);
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_scale), TextUtil.formatDouble(paramProjection.getScale(), 10));
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_projection_height), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getProjectionHeight()), 6) + unitType.getSuffix());
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    break;
                case PRJ_UTM:
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_central_meridian), strLongitude);
                    break;
                case PRJ_CASSINI:
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_central_meridian), strLongitude);
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_projection_height), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getProjectionHeight()), 6) + unitType.getSuffix());
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    break;
                case PRJ_KROVAK:
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_scale), TextUtil.formatDouble(paramProjection.getScale(), 10));
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_longitude), strLongitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_parallel), strParallel1);
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_azimuth), strAzimuth);
                    break;
                // Java matches case labels regardless of where they appear, so the Romania types
                // listed after default still reach their own empty case and show no rows.
                default:
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_central_meridian), strLongitude);
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                    } else {
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_easting), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseEasting())) + unitType.getSuffix());
                        customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_false_northing), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getFalseNorthing())) + unitType.getSuffix());
                    }
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_scale), TextUtil.formatDouble(paramProjection.getScale(), 10));
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_projection_height), TextUtil.formatDouble(unitType.fromMeters(paramProjection.getProjectionHeight()), 6) + unitType.getSuffix());
                    customTextViewItemProject.addTextView(AppHelper.getStringById(R.string.string_projection_reference_latitude), strLatitude);
                    break;
                case ProjectType_Romania_30:
                case ProjectType_Romania_70:
                    break;
            }
        }

        // Datum
        tagDatumTransformParameter paramDatum = rtcmCS.getDatumParam();
        CustomTextViewListLayout customTextViewItemDatum =
                (CustomTextViewListLayout) rootView.findViewById(
                        R.id.linearLayout_RtcmDatumParam);
        customTextViewItemDatum.clearValues();
        // Datum: isUseServenRtcm and isServenValid play the same roles as the ellipsoid and
        // projection flags. The value lines repeat the local datum layout, including the 3600 and
        // 1e6 factors.
        if (rtcmCS.isUseServenRtcm() && !rtcmCS.isServenValid()) {
            customTextViewItemDatum.setName(
                    AppHelper.getStringById(R.string.string_not_rev_rtcm_parameter));
        } else {
            String strDatumName = CoordSystemLabels.getDatumTypeName(paramDatum.getType());
            if (rtcmCS.isUseServenRtcm())
                customTextViewItemDatum.setName(strDatumName);
            else
                customTextViewItemDatum.setName(
                        TextUtil.format2(
                                "%s[%s]",
                                strDatumName,
                                AppHelper.getStringById(
                                        R.string.string_use_input_parameter)));
            if (paramDatum.getType() != DatumType.TYPE_DATUM_NULL) {
                if (paramDatum.getType() != DatumType.TYPE_DATUM_MOLODENSKY) {
                    customTextViewItemDatum.addDoubleTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_dx),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDx()), 6, true),
                            AppHelper.getStringById(R.string.string_seven_parameter_rx),
                            TextUtil.formatFixed(paramDatum.getRx() * 3600.0, 6, true));
                    customTextViewItemDatum.addDoubleTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_dy),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDy()), 6, true),
                            AppHelper.getStringById(R.string.string_seven_parameter_ry),
                            TextUtil.formatFixed(paramDatum.getRy() * 3600.0, 6, true));
                    customTextViewItemDatum.addDoubleTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_dz),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDz()), 6, true),
                            AppHelper.getStringById(R.string.string_seven_parameter_rz),
                            TextUtil.formatFixed(paramDatum.getRz() * 3600.0, 6, true));
                } else {
                    customTextViewItemDatum.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_dx),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDx()), 6, true));
                    customTextViewItemDatum.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_dy),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDy()), 6, true));
                    customTextViewItemDatum.addTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_dz),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getDz()), 6, true));
                }

                if (paramDatum.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN
                        || paramDatum.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
                    customTextViewItemDatum.addDoubleTextView(
                            AppHelper.getStringById(R.string.string_seven_parameter_k),
                            TextUtil.formatFixed(paramDatum.getScale() * 1.0e6, 10, true),
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_x0),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getX0()), 6, true));
                    customTextViewItemDatum.addDoubleTextView(
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_y0),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getY0()), 6, true),
                            TextUtil.format2(
                                    "%s(%s)",
                                    AppHelper.getStringById(R.string.string_seven_parameter_z0),
                                    unitType.getSuffix()),
                            TextUtil.formatFixed(unitType.fromMeters(paramDatum.getZ0()), 6, true));
                } else if (paramDatum.getType()
                        != DatumType.TYPE_DATUM_MOLODENSKY) {
                    customTextViewItemDatum.addTextView(
                            AppHelper.getStringById(R.string.string_seven_parameter_k),
                            TextUtil.formatFixed(paramDatum.getScale() * 1.0e6, 10, true));
                }
            }
        }

        // Vertical grid
        CustomTextViewListLayout customTextViewItemGrid = (CustomTextViewListLayout) rootView.findViewById(
                R.id.linearLayout_RtcmGridParam);
        customTextViewItemGrid.clearValues();
        // Besides the invalid case, the grid row has three outcomes. Using RTCM shows the grid
        // offsets. Not using RTCM with a non-null vertical mode shows the input height fit or TGO
        // values, followed by one line holding both file paths. With a null mode the name is
        // hidden and each file path gets its own line.
        if (rtcmCS.isUseGridRtcm() && !rtcmCS.isGridValid()) {
            customTextViewItemGrid.setName(
                    AppHelper.getStringById(R.string.string_not_rev_rtcm_parameter));
        } else {
            if (rtcmCS.isUseGridRtcm()) {
                customTextViewItemGrid.hideName();

                tagRTCM1023GridParam param = rtcmCS.getGridParam();
                // The latitude and longitude offsets both use the lat/lon angle format, and the
                // height offset is unit-converted with the suffix.
                customTextViewItemGrid.addTextView(
                        AppHelper.getStringById(R.string.string_latitude_offset),
                        angleFormatLatitude.formatWithMode(param.getLatitudeOffset()));
                customTextViewItemGrid.addTextView(
                        AppHelper.getStringById(R.string.string_longitude_offset),
                        angleFormatLatitude.formatWithMode(param.getLongitudeOffset()));
                customTextViewItemGrid.addTextView(
                        AppHelper.getStringById(R.string.string_height_offset),
                        TextUtil.formatDouble(unitType.fromMeters(param.getHeightOffset()))
                                + unitType.getSuffix());
            } else {
                // 输出高程拟合参数
                if (rtcmCS.getMode()
                        != VerticalTransformType.TYPE_VERTUCAL_NULL) {
                    // The row name comes from the stored vertical mode, as in the local vertical
                    // row.
                    customTextViewItemGrid.setName(
                            CoordSystemLabels.getVerticalTypeName(rtcmCS.getMode()));
                    tagHeightFitParameter param = rtcmCS.getHeightFit();

                    // The height-fit lines follow the local vertical layout: a0 alone for
                    // FIX_HEIGHT, a0 to a5 for SURFACE, a0 to a2 for PLANE and STRIP, and then the
                    // origin for the last three.
                    if (rtcmCS.getMode()
                                    == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT
                            || rtcmCS.getMode()
                                    == VerticalTransformType.TYPE_VERTUCAL_PLANE
                            || rtcmCS.getMode()
                                    == VerticalTransformType.TYPE_VERTUCAL_STRIP
                            || rtcmCS.getMode()
                                    == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                        // 输出高程拟合参数
                        if (rtcmCS.getMode()
                                == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string.string_height_fitting_parameter_a0),
                                    TextUtil.formatFixed(
                                                    unitType.fromMeters(param.getA0()),
                                                    6,
                                                    true)
                                            + unitType.getSuffix());
                        } else {
                            if (rtcmCS.getMode()
                                    == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                                customTextViewItemGrid.addDoubleTextView(
                                        AppHelper.getStringById(
                                                R.string
                                                        .string_height_fitting_parameter_a0),
                                        TextUtil.formatFixed(
                                                        unitType.fromMeters(
                                                                param.getA0()),
                                                        6,
                                                        true)
                                                + unitType.getSuffix(),
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a1),
                                        TextUtil.formatFixed(param.getA1(), 10, true));
                                customTextViewItemGrid.addDoubleTextView(
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a2),
                                        TextUtil.formatFixed(param.getA2(), 10, true),
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a3),
                                        TextUtil.formatFixed(param.getA3(), 15, true));
                                customTextViewItemGrid.addDoubleTextView(
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a4),
                                        TextUtil.formatFixed(param.getA4(), 15, true),
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a5),
                                        TextUtil.formatFixed(param.getA5(), 15, true));
                            } else {
                                customTextViewItemGrid.addTextView(
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a0),
                                        TextUtil.formatFixed(
                                                        unitType.fromMeters(param.getA0()),
                                                        6,
                                                        true)
                                                + unitType.getSuffix());
                                customTextViewItemGrid.addDoubleTextView(
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a1),
                                        TextUtil.formatFixed(param.getA1(), 10, true),
                                        AppHelper.getStringById(R.string.string_height_fitting_parameter_a2),
                                        TextUtil.formatFixed(param.getA2(), 10, true));
                            }

                            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                                customTextViewItemGrid.addDoubleTextView(
                                        AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),
                                        TextUtil.formatFixed(
                                                        unitType.fromMeters(param.getOriginNorth()),
                                                        6,
                                                        true)
                                                + unitType.getSuffix(),
                                        AppHelper.getStringById(R.string.string_horizontal_parameter_org_east),
                                        TextUtil.formatFixed(
                                                        unitType.fromMeters(param.getOriginEast()),
                                                        6,
                                                        true)
                                                + unitType.getSuffix());
                            } else {
                                customTextViewItemGrid.addDoubleTextView(
                                        AppHelper.getStringById(R.string.string_horizontal_parameter_org_east),
                                        TextUtil.formatFixed(
                                                        unitType.fromMeters(param.getOriginEast()),
                                                        6,
                                                        true)
                                                + unitType.getSuffix(),
                                        AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),
                                        TextUtil.formatFixed(
                                                        unitType.fromMeters(param.getOriginNorth()),
                                                        6,
                                                        true)
                                                + unitType.getSuffix());
                            }
                        }
                    }

                    // TGO shows dh, the slopes multiplied by 1e6 and the origin, in the same order
                    // rules as the local vertical row.
                    if (rtcmCS.getMode()
                            == VerticalTransformType.TYPE_VERTUCAL_TGO) {
                        tagVerticalBalancingParameter paramVB = rtcmCS.getVerBalancing();

                        customTextViewItemGrid.addTextView(
                                AppHelper.getStringById(
                                        R.string.string_vertical_parameter_dh),
                                TextUtil.formatFixed(
                                                unitType.fromMeters(paramVB.getDh()),
                                                6,
                                                true)
                                        + unitType.getSuffix());

                        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_vertical_parameter_north_slope),
                                    TextUtil.formatFixed(
                                            paramVB.getNorthSlope() * 1000000.0,
                                            6,
                                            true));
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_vertical_parameter_east_slope),
                                    TextUtil.formatFixed(
                                            paramVB.getEastSlope() * 1000000.0,
                                            6,
                                            true));

                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_horizontal_parameter_org_north),
                                    TextUtil.formatFixed(
                                                    unitType
                                                            .fromMeters(paramVB.getOriginNorth()),
                                                    6,
                                                    true)
                                            + unitType.getSuffix());
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_horizontal_parameter_org_east),
                                    TextUtil.formatFixed(
                                                    unitType.fromMeters(paramVB.getOriginEast()),
                                                    6,
                                                    true)
                                            + unitType.getSuffix());
                        } else {
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_vertical_parameter_east_slope),
                                    TextUtil.formatFixed(
                                            paramVB.getEastSlope() * 1000000.0,
                                            6,
                                            true));
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_vertical_parameter_north_slope),
                                    TextUtil.formatFixed(
                                            paramVB.getNorthSlope() * 1000000.0,
                                            6,
                                            true));

                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_horizontal_parameter_org_east),
                                    TextUtil.formatFixed(
                                                    unitType.fromMeters(paramVB.getOriginEast()),
                                                    6,
                                                    true)
                                            + unitType.getSuffix());
                            customTextViewItemGrid.addTextView(
                                    AppHelper.getStringById(
                                            R.string
                                                    .string_horizontal_parameter_org_north),
                                    TextUtil.formatFixed(
                                                    unitType.fromMeters(paramVB.getOriginNorth()),
                                                    6,
                                                    true)
                                            + unitType.getSuffix());
                        }
                    }

                    // Grid and geoid paths go through StorageUtils.toDisplayPath instead of the
                    // slash cut used in the local panel. Both labelled paths are passed to a
                    // single addTextView call as its label and value.
                    customTextViewItemGrid.addTextView(
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_grid_file), StorageUtils.toDisplayPath(rtcmCS.getStrGridFile())),
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_geoid_file), StorageUtils.toDisplayPath(rtcmCS.getStrGeoidFile())));
                } else {
                    // With no vertical mode there is no name to show, so it is hidden and the two
                    // file paths are listed alone.
                    customTextViewItemGrid.hideName();
                    customTextViewItemGrid.addTextView(
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_grid_file), StorageUtils.toDisplayPath(rtcmCS.getStrGridFile())),
                            "");
                    customTextViewItemGrid.addTextView(
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_geoid_file), StorageUtils.toDisplayPath(rtcmCS.getStrGeoidFile())),
                            "");
                }
            }
        }
    }

    @Override
    public String getTitle() {
        // Title text taken from the string resources.
        return AppHelper.getStringById(R.string.title_coordinate_system_parameter);
    }

    /**
     * Reports valid unconditionally. The method checks no field before the host reads the
     * parameters.
     */
    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    public void setInputView(CustomInputView inputView) {
        // After the superclass handling, the system name field is bound to the given input view
        // through bindInputView.
        super.setInputView(inputView);

        bindInputView(R.id.editText_SystemName, inputView);
    }

    @Override
    public void onClick(View v) {
        // Only the selector icon is handled here. Request code 1180 is answered in
        // onActivityResult with a SelectIndex into CoordinateSystemManager.
        if (v.getId() == R.id.imageView_Select) {
            Intent intentMain = new Intent(getActivity(), CoordinateSystemManageActivity.class);
            getActivity().startActivityForResult(intentMain, 1180);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns the existing rootView when there is one, so bindClickListeners runs only once
        // per fragment instance and listeners are not registered twice.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_project_coordinate_system, container, false);

        // Must follow inflation, because every lookup in bindClickListeners goes through rootView.
        // The inputView held by the superclass is applied right after, so the name field gets
        // bound on first inflation too.
        bindClickListeners();
        setInputView(inputView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches editor answers by request code. Every branch parses the returned string into
        // a fresh object, stores it and redraws only the affected panel.
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with data and resultCode 998 are handled. Any other result code, such as
        // RESULT_CANCELED, leaves the parameters untouched.
        if (data != null && resultCode == 998) {
            // Only the low 16 bits of the request code are compared, so a code that arrives with
            // extra bits above them still matches the value passed to startActivityForResult; 1180
            // stays 1180.
            int mainType = requestCode & 0xFFFF;
            if (1180 == mainType) {
                // A missing SelectIndex defaults to -1, and any negative index is ignored.
                // Otherwise the manager's entry is copied into the held parameter and its name
                // overwrites the name field, unlike loadData, which keeps a typed name.
                int index = data.getIntExtra("SelectIndex", -1);
                if (index >= 0) {
                    this.coordinateSystemParameter.copyFrom(CoordinateSystemManager.getInstance().getParameter(index));

                    setTextValue(R.id.editText_SystemName, this.coordinateSystemParameter.getName());

                    showCoordinateSystemParameters(this.coordinateSystemParameter);
                }
            } else if (1508 == mainType) {
                // The returned ellipsoid replaces the old one, and ITRF, projection and the other
                // groups stay as they were.
                tagEllipsoidParameter ellipsoid = new tagEllipsoidParameter();

                ellipsoid.parseString(data.getStringExtra("EllipsoidParameter"));

                this.coordinateSystemParameter.setEllipsoidParameter(ellipsoid);

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1541 == mainType) {
                tagItrfParameter itrf = new tagItrfParameter();
                itrf.parseString(data.getStringExtra("ItrfParameter"));
                this.coordinateSystemParameter.setItrfParameter(itrf);

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1630 == mainType) {
                tagProjectParameter project = new tagProjectParameter();

                project.parseString(data.getStringExtra("ProjectParameter"));

                // When the old projection's grid file mode was above zero and the new type is not
                // KROVAK, the grid mode is set to 0 and the horizontal and vertical groups reset
                // to defaults. For example, mode 1 followed by a new Gauss projection ends with
                // mode 0 and empty horizontal and vertical parameters. A new KROVAK, or an old
                // mode of zero or below, keeps whatever mode the editor returned.
                if (this.coordinateSystemParameter.getProjectParameter()
                                .getGridFileMode()
                        > 0
                        && project.getProjectType() != ProjectType.PRJ_KROVAK) {
                    project.setGridFileMode(0);

                    tagHorizontalTransformParameter horizontal = new tagHorizontalTransformParameter();
                    this.coordinateSystemParameter.setHorizontalParameter(horizontal);

                    tagVerticalTransformParameter vertical = new tagVerticalTransformParameter();
                    this.coordinateSystemParameter.setVerticalParameter(vertical);
                }

                // Stored only after the check, because the check reads the grid mode of the old
                // projection.
                this.coordinateSystemParameter.setProjectParameter(project);

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1488 == mainType) {
                tagDatumTransformParameter datum = new tagDatumTransformParameter();
                datum.parseString(data.getStringExtra("DatumTransformParameter"));
                this.coordinateSystemParameter.setDatumParameter(datum);

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1540 == mainType) {
                tagHorizontalTransformParameter horizontal = new tagHorizontalTransformParameter();
                horizontal.parseString(data.getStringExtra("HorizontalTransformParameter"));

                // With no grid mode, the result simply replaces the horizontal group. With a grid
                // mode, an empty result (no grid file and a null type) is discarded and the grid
                // mode stays. Any other result replaces the group, sets the grid mode to 0 and
                // resets the vertical group to defaults.
                if (this.coordinateSystemParameter.getProjectParameter()
                                .getGridFileMode()
                        <= 0) {
                    this.coordinateSystemParameter.setHorizontalParameter(horizontal);
                } else {
                    if (!horizontal.getGridFile().isEmpty() || horizontal.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
                        this.coordinateSystemParameter.setHorizontalParameter(horizontal);

                        // The current projection object is modified and then passed back through
                        // setProjectParameter, so the grid mode change is stored through the
                        // setter.
                        tagProjectParameter project =
                                this.coordinateSystemParameter.getProjectParameter();
                        project.setGridFileMode(0);
                        this.coordinateSystemParameter.setProjectParameter(project);

                        tagVerticalTransformParameter vertical = new tagVerticalTransformParameter();
                        this.coordinateSystemParameter.setVerticalParameter(vertical);
                    }
                }

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1724 == mainType) {
                tagVerticalTransformParameter vertical = new tagVerticalTransformParameter();
                vertical.parseString(data.getStringExtra("VerticalTransformParameter"));

                // Same as the horizontal branch, for the vertical group: an empty result under a
                // grid mode is discarded; otherwise it is stored, the grid mode is set to 0 and
                // the horizontal group is reset.
                if (this.coordinateSystemParameter.getProjectParameter()
                                .getGridFileMode()
                        <= 0) {
                    this.coordinateSystemParameter.setVerticalParameter(vertical);
                } else {
                    if (!vertical.getGeoidFile().isEmpty() || vertical.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL) {
                        this.coordinateSystemParameter.setVerticalParameter(vertical);

                        tagProjectParameter project =
                                this.coordinateSystemParameter.getProjectParameter();
                        project.setGridFileMode(0);
                        this.coordinateSystemParameter.setProjectParameter(project);

                        tagHorizontalTransformParameter horizontal = new tagHorizontalTransformParameter();
                        this.coordinateSystemParameter.setHorizontalParameter(horizontal);
                    }
                }

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1481 == mainType) {
                tagCorrectParameter correctParam = new tagCorrectParameter();
                // The returned correction replaces the old one as a whole, with no check on its
                // values. The display then shows it or the none label depending on the 0.0001 sum
                // test.
                correctParam.parseString(data.getStringExtra("CorrectParameter"));
                this.coordinateSystemParameter.setCorrectParameter(correctParam);

                showCoordinateSystemParameters(this.coordinateSystemParameter);
            } else if (1662 == mainType) {
                // UseRtcm defaults to true when the extra is missing. With RTCM in use, the stored
                // ellipsoid is left as it was; only a false flag parses and stores the input
                // ellipsoid.
                this.rtcmCoordinateSystemParameter.setUseTargetEllipsoidRtcm(data.getBooleanExtra("UseRtcm", true));
                if (!this.rtcmCoordinateSystemParameter.isUseTargetEllipsoidRtcm()) {
                    tagEllipsoidParameter ellipsoid = new tagEllipsoidParameter();
                    ellipsoid.parseString(data.getStringExtra("EllipsoidParameter"));
                    rtcmCoordinateSystemParameter.setTargetEllipsoidParam(ellipsoid);
                }

                showRtcmParameters(this.rtcmCoordinateSystemParameter);
            } else if (1664 == mainType) {
                // Same rule for the projection: the flag is always stored, and the projection is
                // replaced only when the flag is false.
                this.rtcmCoordinateSystemParameter.setUseProjectRtcm(data.getBooleanExtra("UseRtcm", true));

                if (!this.rtcmCoordinateSystemParameter.isUseProjectRtcm()) {
                    tagProjectParameter project = new tagProjectParameter();
                    project.parseString(data.getStringExtra("ProjectParameter"));
                    rtcmCoordinateSystemParameter.setProjectParam(project);
                }

                showRtcmParameters(this.rtcmCoordinateSystemParameter);
            } else if (1661 == mainType) {
                // Same rule for the datum, through the Serven flag: the datum is replaced only
                // when RTCM is not in use.
                this.rtcmCoordinateSystemParameter.setUseServenRtcm(data.getBooleanExtra("UseRtcm", true));
                if (!this.rtcmCoordinateSystemParameter.isUseServenRtcm()) {
                    tagDatumTransformParameter datum = new tagDatumTransformParameter();
                    datum.parseString(data.getStringExtra("DatumTransformParameter"));
                    rtcmCoordinateSystemParameter.setDatumParam(datum);
                }

                showRtcmParameters(this.rtcmCoordinateSystemParameter);
            } else if (1663 == mainType) {
                // For the grid, a false flag stores the grid file and unpacks mode, height fit,
                // vertical balancing and geoid file from the VerticalParameter string. This
                // reverses the packing done in the grid row's click handler.
                this.rtcmCoordinateSystemParameter.setUseGridRtcm(data.getBooleanExtra("UseRtcm", true));

                if (!this.rtcmCoordinateSystemParameter.isUseGridRtcm()) {
                    this.rtcmCoordinateSystemParameter.setStrGridFile(data.getStringExtra("GridFile"));

                    tagVerticalTransformParameter vertical = new tagVerticalTransformParameter();
                    vertical.parseString(data.getStringExtra("VerticalParameter"));

                    this.rtcmCoordinateSystemParameter.setMode(vertical.getMode());
                    this.rtcmCoordinateSystemParameter.setHeightFit(vertical.getHeightFit());
                    this.rtcmCoordinateSystemParameter.setVerBalancing(vertical.getVerBalancing());
                    this.rtcmCoordinateSystemParameter.setStrGeoidFile(vertical.getGeoidFile());
                }

                showRtcmParameters(this.rtcmCoordinateSystemParameter);
            }
        }
    }

    public SystemType getSystemType() {
        // Reflects the last selector choice or setSystemType call, and starts as the local type.
        return systemType;
    }

    public tagCoordinateSystemParameter getCoordinateSystemParameter() {
        // Copies the name field's current text into the parameter before returning it, so the
        // result carries any name the user typed. The returned object is the fragment's own
        // instance, so changes made by the caller also change this page's state.
        this.coordinateSystemParameter.setName(getTextValue(R.id.editText_SystemName));
        return coordinateSystemParameter;
    }

    public tagRtcmCoordinateSystemParameter getRtcmCoordinateSystemParameter() {
        // Returns the held instance itself, with no name sync since the RTCM parameter has no name
        // field here.
        return rtcmCoordinateSystemParameter;
    }

    public void setSystemType(SystemType systemType) {
        // Stores the type and, if the view exists, moves the selector to it. Before inflation only
        // the field is set, and loadData selects the entry later.
        this.systemType = systemType;
        if (rootView != null) {
            {
                CustomTextViewLayoutSelect customViewItemSelect =
                        (CustomTextViewLayoutSelect) rootView.findViewById(
                                R.id.viewLayoutSelect_CoordSystemType);
                customViewItemSelect.selectById(this.systemType.getCode());
            }
        }
    }

    public void setCoordinateSystemParameter(tagCoordinateSystemParameter coordinateSystemParameter) {
        // Copies the values into the held object instead of keeping the caller's reference. The
        // name field is written directly, so loadData's empty-field check cannot keep an old typed
        // name, and then both panels are redrawn.
        this.coordinateSystemParameter.copyFrom(coordinateSystemParameter);
        setTextValue(R.id.editText_SystemName, coordinateSystemParameter.getName());

        loadData();
    }

    public void setChangeListener(CoordinateSystemChangeListener changeListener) {
        // Replaces any earlier listener. Passing null turns notifications off, since the selector
        // listener checks for null.
        this.changeListener = changeListener;
    }

    public void setRtcmCoordinateSystemParameter(tagRtcmCoordinateSystemParameter rtcmCoordinateSystemParameter) {
        // Copies into the held RTCM object with assign. Unlike setCoordinateSystemParameter it
        // does not redraw, so the RTCM panel shows the new values only at the next loadData.
        this.rtcmCoordinateSystemParameter.assign(rtcmCoordinateSystemParameter);
    }
}
