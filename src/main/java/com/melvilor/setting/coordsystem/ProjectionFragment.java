/*
 * Edits the map projection part of a coordinate system: an Android fragment whose form shows only
 * the fields the chosen projection type uses, and which converts between that form and a
 * tagProjectParameter. onCreateView inflates the layout once, wires listeners in initViews and
 * binds the numeric fields to the shared input view. applyProjectParameter must then run on the
 * inflated view before getProjectParameter returns anything but null. Choosing an item in the type
 * list runs onItemSelected, which sets field visibility and the south-hemisphere behaviour, and
 * the locate button fills the central meridian from the latest position fix. For the Gauss_3 and
 * Gauss_6 types a zone number times one million is kept in editText_Signed and can be folded into
 * the false easting.
 */
package com.melvilor.setting.coordsystem;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * Serves as the click listener and as the selection listener of the projection type list;
 * rootView, inputView and modified come from CoordinateSystemCommonFragment.
 */
public class ProjectionFragment extends CoordinateSystemCommonFragment implements View.OnClickListener,
        CustomTextViewLayoutSelect.OnItemSelectListener {

    /**
     * Called once from onCreateView right after inflation, so every findViewById here relies on
     * rootView being set. It fills the type and version lists and attaches the listeners that keep
     * editText_Signed in step with the central meridian and the selected type.
     */
    private void initViews() {
        setClickListener(R.id.imageView_CentralMeridian, this);

        setClickListener(R.id.button_OK, this);

        CustomTextViewLayoutSelect viewLayoutSelect_ProjType =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Project_Type);
        viewLayoutSelect_ProjType.setOnItemSelectListener(this);
        // Each entry is a ProjectType value that becomes the item id in the type list;
        // onItemSelected and getProjectParameter turn that id back into a ProjectType, so ids here
        // must be real enum values.
        ArrayList<Integer> projectionTypeList = new ArrayList<>();
        projectionTypeList.add(ProjectType.PRJ_UTM.getValue());
        // With isGaussListed false the list holds twelve types and no stored Gauss type can be
        // selected, which is why applyProjectParameter remaps those.
        if (isGaussListed()) {
            projectionTypeList.add(ProjectType.ProjectType_Gauss_3.getValue());
            projectionTypeList.add(ProjectType.ProjectType_Gauss_6.getValue());
        }
        projectionTypeList.add(ProjectType.PRJ_TRANSVERSE_MERCATOR.getValue());
        projectionTypeList.add(ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.getValue());
        projectionTypeList.add(ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP.getValue());
        projectionTypeList.add(ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.getValue());
        projectionTypeList.add(ProjectType.PRJ_STEREA.getValue());
        projectionTypeList.add(ProjectType.ProjectType_Romania_70.getValue());
        projectionTypeList.add(ProjectType.ProjectType_Romania_30.getValue());
        projectionTypeList.add(ProjectType.PRJ_CASSINI.getValue());
        projectionTypeList.add(ProjectType.PRJ_SOMERC.getValue());
        projectionTypeList.add(ProjectType.PRJ_OMERC.getValue());
        projectionTypeList.add(ProjectType.PRJ_KROVAK.getValue());

        for (int i = 0; i < projectionTypeList.size(); ++i) {
            int nProjectType = projectionTypeList.get(i);
            ProjectType projectType = ProjectType.fromValue(nProjectType);

            // The label comes from CoordSystemLabels, while the id stays the numeric ProjectType
            // value rather than the position in the list.
            String strLabel = CoordSystemLabels.getProjectTypeName(projectType);
            viewLayoutSelect_ProjType.addLabelWithId(strLabel, projectType.getValue());
        }

        ProjectType defaultProjectType;
        // Transverse Mercator is preselected and remains the selection until applyProjectParameter
        // selects the stored type.
        defaultProjectType = ProjectType.PRJ_TRANSVERSE_MERCATOR;
        viewLayoutSelect_ProjType.selectById(defaultProjectType.getValue());
        viewLayoutSelect_ProjType.setDefaultIndex(defaultProjectType.getValue());

        ((CustomCheckButton) rootView.findViewById(R.id.checkButton_Signed)).setOnCheckedChangeListener(
                new CustomCheckButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Button button, boolean checked) {
                        // The prefix box is only shown while Signed is checked; its value is
                        // refreshed by the listeners below whether it is shown or not.
                        setViewVisibility(R.id.editText_Signed, checked ? View.VISIBLE : View.GONE);
                    }
                });

        CustomTextViewLayoutSelect viewLayoutSelect_CoordProject =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_CentralMeridian);
        // Picking a UTM zone also refreshes the prefix, though computeZoneMeridian yields 0 unless
        // a Gauss type is selected.
        viewLayoutSelect_CoordProject.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strText, int nIndex) {
                // 按照实际中央子午线计算带号
                setDoubleText(R.id.editText_Signed, computeZoneMeridian());
            }
        });

        CustomTextViewLayoutSelect viewLayoutSelect_Version =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Version);
        // These ids, 0, 1, 2 and 11, are what getProjectParameter stores as the TransDatRoVersion
        // and what applyProjectParameter passes to selectById, so they are codes and not list
        // positions.
        viewLayoutSelect_Version.addLabelWithId("V1.02", 0);
        viewLayoutSelect_Version.addLabelWithId("V1.03", 1);
        viewLayoutSelect_Version.addLabelWithId("V1.06", 2);
        viewLayoutSelect_Version.addLabelWithId("Bucurest", 11);

        CustomAngleEditTextLayout viewCustomEditTextLayout =
                (CustomAngleEditTextLayout) rootView.findViewById(R.id.editText_CentralMeridian);
        // Every text change in the central meridian field recomputes the prefix, reading the field
        // back through getAngleValue inside computeZoneMeridian.
        viewCustomEditTextLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // 按照实际中央子午线计算带号
                setDoubleText(R.id.editText_Signed, computeZoneMeridian());
            }
        });
    }

    /**
     * Decides whether the two Gauss types are offered; initViews and applyProjectParameter both
     * consult it, so they agree on which types can be selected.
     */
    private static boolean isGaussListed() {
        return AppHelper.isChineseCustomLanguage() && AppHelper.getConfig().isFeatureEnabled();
    }

    // 按照实际中央子午线计算带号
    private double computeZoneMeridian() {
        // Returns the zone number times 1,000,000 for the Gauss_3 and Gauss_6 types, derived from
        // the central meridian field, and 0 for every other type. The 3-degree zones are centred
        // on multiples of 3, so adding half a zone width before dividing rounds to the nearest
        // zone.
        final double E_ZONE_WIDTH = 3.0d;
        final double E_OFFSET = E_ZONE_WIDTH / 2.0d;

        double fZoneLongitude = 0.0f;
        double fCentralLongitude = getAngleValue(R.id.editText_CentralMeridian);
        CustomTextViewLayoutSelect viewLayoutSelect_ProjType =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Project_Type);
        if (viewLayoutSelect_ProjType.getSelectedId() == ProjectType.ProjectType_Gauss_3.getValue()) {
            // Meridians at or below 1.5 degrees are raised by 360 so they get zone numbers above
            // the eastern ones: 0 becomes 360, giving 361.5 / 3 = 120.5, zone 120, and -3 becomes
            // 357, giving zone 119.
            fCentralLongitude += (fCentralLongitude <= E_OFFSET ? 360.0 : 0.0);
            // The int cast truncates and the multiply is done in int, which holds the largest
            // result of about 121,000,000. Example: 117 gives 118.5 / 3 = 39.5, truncated to 39,
            // so 39,000,000.
            fZoneLongitude = (int)((fCentralLongitude + E_OFFSET) / E_ZONE_WIDTH) * 1000000;
        } else if (viewLayoutSelect_ProjType.getSelectedId() == ProjectType.ProjectType_Gauss_6.getValue()) {
            // Non-positive meridians are raised by 360 here, so -3 becomes 357 and gives 363 / 6 =
            // 60.5, zone 60.
            fCentralLongitude += (fCentralLongitude <= 0.0f ? 360.0 : 0.0);
            // Adding a full zone width yields the 1-based zone whose centre is 6n - 3: 117 gives
            // 123 / 6 = 20.5, truncated to 20, so 20,000,000.
            fZoneLongitude = (int)((fCentralLongitude + 6.0d) / 6.0d) * 1000000;
        }
        return fZoneLongitude;
    }

    @Override
    public void onItemSelected(View view, String strText, int nIndex) {
        // nIndex is treated as a ProjectType value, which matches the ids that initViews gave the
        // type list items.
        ProjectType projectType = ProjectType.fromValue(nIndex);
        // Each case writes the visibility of nearly all form fields, so the result does not depend
        // on which type was shown before; a field added to the form needs a line in every case.
        switch (projectType) {
            case ProjectType_Gauss_6:
            case ProjectType_Gauss_3:
            case PRJ_TRANSVERSE_MERCATOR:
            case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                // The Gauss types also show the Signed row and refresh the prefix, while the
                // Transverse Mercator types hide that row.
                if (projectType == ProjectType.ProjectType_Gauss_3 || projectType == ProjectType.ProjectType_Gauss_6) {
                    setViewVisibility(R.id.editText_CentralMeridian, View.VISIBLE);
                    setViewVisibility(R.id.layoutSelect_CentralMeridian, View.GONE);
                    setDoubleText(R.id.editText_Signed, computeZoneMeridian());
                    setViewVisibility(R.id.linearLayout_CentralMeridian, View.VISIBLE);
                    setViewVisibility(R.id.linearLayout_Signed, View.VISIBLE);
                } else {
                    setViewVisibility(R.id.linearLayout_CentralMeridian, View.VISIBLE);
                    setViewVisibility(R.id.editText_CentralMeridian, View.VISIBLE);
                    setViewVisibility(R.id.layoutSelect_CentralMeridian, View.GONE);
                    setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                }
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.VISIBLE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.VISIBLE);
                // These types hide the reference longitude, and getProjectParameter takes their
                // longitude from the central meridian field instead.
                setViewVisibility(R.id.editText_ReferenceLongitude, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;
            // Like Transverse Mercator but without the projection height field.
            case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
            case PRJ_STERE:
            case PRJ_STEREA:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.editText_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.layoutSelect_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.VISIBLE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;
            // UTM replaces the free central meridian entry with a list of zone meridians and shows
            // the South switch instead of the false northing and easting fields.
            case PRJ_UTM: {
                AngleFormat angleLonLatFormat = ProjectManager.getInstance().getLatLonFormat();
                CustomTextViewLayoutSelect viewLayoutSelect_CoordProject =
                        (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_CentralMeridian);
                // The zone list is cleared and rebuilt each time UTM is selected, so selecting it
                // again does not add duplicate entries.
                viewLayoutSelect_CoordProject.clearItems();

                // Adds 60 entries whose id is the zone's central meridian in whole degrees, from
                // -177 for zone 1 to 177 for zone 60, each labelled with the formatted longitude
                // and the zone number.
                for (int zone = -177, i = 1; zone <= 177; zone += 6, i++) {
                    viewLayoutSelect_CoordProject.addLabelWithId(
                            TextUtil.format2(
                                    "%s[zone%d]",
                                    angleLonLatFormat.formatWithDefaultDigits(
                                            zone, AngleFormat.AXIS_EAST_WEST, true),
                                    i),
                            zone);
                }
                // With 60 entries the default index is 30, which counted from 0 is the entry for
                // meridian 3.
                viewLayoutSelect_CoordProject.setDefaultIndex((viewLayoutSelect_CoordProject.getCount() / 2));
                // Keeps the current meridian when it names a zone: the field value is truncated to
                // an int id, and only values of the form 6k + 3, such as 117 or -75, match an
                // entry.
                viewLayoutSelect_CoordProject.selectById((int) (getDoubleValue(R.id.editText_CentralMeridian)));

                setViewVisibility(R.id.linearLayout_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.editText_CentralMeridian, View.GONE);
                setViewVisibility(R.id.layoutSelect_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.editText_Tx, View.GONE);
                setViewVisibility(R.id.editText_Ty, View.GONE);
                setViewVisibility(R.id.editText_TK, View.GONE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.GONE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;
            }
            // Conic with two standard parallels: the longitude comes from the reference longitude
            // field and both parallel fields are shown.
            case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.GONE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.VISIBLE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel2, View.VISIBLE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;
            // Cassini shows the central meridian, false northing and easting and the origin
            // latitude, but no scale or height.
            case PRJ_CASSINI:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.editText_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.layoutSelect_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.GONE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;

            // Swiss oblique Mercator uses the reference longitude and latitude together with false
            // northing, easting and scale.
            case PRJ_SOMERC:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.VISIBLE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.VISIBLE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;

            // Oblique Mercator adds the azimuth and grid angle to the reference point fields.
            case PRJ_OMERC:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.VISIBLE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.VISIBLE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.VISIBLE);
                setViewVisibility(R.id.editText_GridAngle, View.VISIBLE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;

            // Krovak uses the single editText_Parallel field, which getProjectParameter stores as
            // the first standard parallel, plus the azimuth.
            case PRJ_KROVAK:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.layoutSelect_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.VISIBLE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.VISIBLE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.VISIBLE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;

            // The two Romania types show only the version list; every numeric field is hidden.
            case ProjectType_Romania_70:
            case ProjectType_Romania_30:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.GONE);
                setViewVisibility(R.id.editText_Ty, View.GONE);
                setViewVisibility(R.id.editText_TK, View.GONE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.GONE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.VISIBLE);
                break;

            // Reached for any type without its own case; shows the same fields as Transverse
            // Mercator, including the projection height.
            default:
                setViewVisibility(R.id.linearLayout_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.editText_CentralMeridian, View.VISIBLE);
                setViewVisibility(R.id.layoutSelect_CentralMeridian, View.GONE);
                setViewVisibility(R.id.editText_Tx, View.VISIBLE);
                setViewVisibility(R.id.editText_Ty, View.VISIBLE);
                setViewVisibility(R.id.editText_TK, View.VISIBLE);
                setViewVisibility(R.id.editText_ProjectionHeight, View.VISIBLE);
                setViewVisibility(R.id.editText_ReferenceLongitude, View.GONE);
                setViewVisibility(R.id.editText_ReferenceLatitude, View.VISIBLE);
                setViewVisibility(R.id.editText_Parallel, View.GONE);
                setViewVisibility(R.id.editText_Parallel1, View.GONE);
                setViewVisibility(R.id.editText_Parallel2, View.GONE);
                setViewVisibility(R.id.editText_Azimuth, View.GONE);
                setViewVisibility(R.id.editText_GridAngle, View.GONE);
                setViewVisibility(R.id.checkButton_South, View.GONE);
                setViewVisibility(R.id.linearLayout_Signed, View.GONE);
                setViewVisibility(R.id.layoutSelect_Version, View.GONE);
                break;
        }

        // After visibility is set, the South switch is wired according to whether it is now
        // visible.
        CustomCheckButton checkButton_South = (CustomCheckButton) rootView.findViewById(R.id.checkButton_South);
        // Among the cases above, only UTM leaves the South switch visible.
        if (checkButton_South.getVisibility() == View.VISIBLE) {
            checkButton_South.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Button button, boolean checked) {
                    // Tx is disabled while South is checked, and also whenever the switch itself
                    // is disabled, which onRtcmModeChanged controls.
                    setViewEnabled(R.id.editText_Tx, !checked && checkButton_South.isEnabled());
                    // Checking South writes the 10,000,000 false northing into Tx; unchecking
                    // resets Tx to 0 and discards any earlier value.
                    setDistanceValue(R.id.editText_Tx, checked ? 10000000.0 : 0.0);
                }
            });
        } else {
            // Detaching the listener keeps a hidden switch from rewriting Tx, and Tx is enabled or
            // disabled to match the switch, so it follows the RTCM mode.
            checkButton_South.setOnCheckedChangeListener((CustomCheckButton.OnCheckedChangeListener) null);
            setViewEnabled(R.id.editText_Tx, checkButton_South.isEnabled());
        }
    }

    @Override
    public void onRtcmModeChanged(boolean enable) {
        // Enables or disables every projection input together, including hidden ones, so a later
        // type change shows fields already in the right state.
        setViewEnabled(R.id.viewLayoutSelect_Project_Type, enable);
        setViewEnabled(R.id.imageView_CentralMeridian, enable);

        setViewEnabled(R.id.linearLayout_CentralMeridian, enable);
        setViewEnabled(R.id.editText_CentralMeridian, enable);
        setViewEnabled(R.id.layoutSelect_CentralMeridian, enable);
        setViewEnabled(R.id.editText_Tx, enable);
        setViewEnabled(R.id.editText_Ty, enable);
        setViewEnabled(R.id.editText_TK, enable);

        setViewEnabled(R.id.editText_ProjectionHeight, enable);
        setViewEnabled(R.id.editText_ReferenceLongitude, enable);
        setViewEnabled(R.id.editText_ReferenceLatitude, enable);
        setViewEnabled(R.id.editText_Parallel, enable);
        setViewEnabled(R.id.editText_Parallel1, enable);
        setViewEnabled(R.id.editText_Parallel2, enable);
        setViewEnabled(R.id.editText_Azimuth, enable);
        setViewEnabled(R.id.editText_GridAngle, enable);
        setViewEnabled(R.id.checkButton_South, enable);
        setViewEnabled(R.id.checkButton_Signed, enable);
        setViewEnabled(R.id.layoutSelect_Version, enable);
    }

    @Override
    public void setInputView(CustomInputView inputView) {
        // The base class handles its own binding first; each numeric field is then bound to the
        // same input view, while the selects, the switches and editText_Signed are not.
        super.setInputView(inputView);
        bindInputView(R.id.editText_CentralMeridian, inputView);
        bindInputView(R.id.editText_ReferenceLongitude, inputView);
        bindInputView(R.id.editText_Tx, inputView);
        bindInputView(R.id.editText_Ty, inputView);
        bindInputView(R.id.editText_TK, inputView);
        bindInputView(R.id.editText_ProjectionHeight, inputView);
        bindInputView(R.id.editText_ReferenceLatitude, inputView);
        bindInputView(R.id.editText_Parallel, inputView);
        bindInputView(R.id.editText_Parallel1, inputView);
        bindInputView(R.id.editText_Parallel2, inputView);
        bindInputView(R.id.editText_Azimuth, inputView);
        bindInputView(R.id.editText_GridAngle, inputView);
    }

    private void locateCentralMeridian() {
        // Fills the central meridian from the cached live position, rounded to the centre of the
        // zone for the selected type.
        LiveLocationCache locationCache = LiveLocationCache.getInstance();
        // Only a recent fix whose solution type is not invalid is used; otherwise the error prompt
        // is passed to resetField and nothing is computed.
        if (locationCache.isFixRecent() && locationCache.getSolutionType() != FixType.FIX_TYPE_INVALID) {

            double dMeridianLongitude = 0.0f;

            CustomTextViewLayoutSelect viewLayoutSelect_ProjType =
                    (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Project_Type);

            if (viewLayoutSelect_ProjType.getSelectedId() == ProjectType.PRJ_UTM.getValue()
                    || viewLayoutSelect_ProjType.getSelectedId() == ProjectType.ProjectType_Gauss_6.getValue()) {
                // Rounds the absolute longitude down to a 6-degree zone and takes its centre,
                // keeping the sign: 117.3 gives (19 + 0.5) * 6 = 117, and -74 gives -(12 + 0.5) *
                // 6 = -75.
                dMeridianLongitude =
                        ((locationCache.getLongitude() < 0.0f ? -((int) (-locationCache.getLongitude() / 6.0d) + 0.5f)
                                                              : ((int) (locationCache.getLongitude() / 6.0d) + 0.5f))
                         * 6.0d);
                if (viewLayoutSelect_ProjType.getSelectedId() == ProjectType.PRJ_UTM.getValue()) {
                    CustomTextViewLayoutSelect viewLayoutSelect_CoordProject =
                            (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_CentralMeridian);
                    // For longitudes within plus or minus 180 the result has the form 6k + 3, so
                    // it matches one of the zone ids built in onItemSelected.
                    viewLayoutSelect_CoordProject.selectById((int) dMeridianLongitude);
                } else {
                    setAngleValue(R.id.editText_CentralMeridian, dMeridianLongitude, AngleFormat.AXIS_EAST_WEST);
                }
            } else // 高斯分3带
            {
                // Runs for every selected type other than UTM and Gauss_6, rounding to the nearest
                // multiple of 3 with the sign kept: 117.3 gives (118.8 / 3 = 39.6, truncated to
                // 39) * 3 = 117, and -74 gives -(75.5 / 3 = 25.16, truncated to 25) * 3 = -75.
                dMeridianLongitude = ((locationCache.getLongitude() < 0.0f ? -((int) ((-locationCache.getLongitude() + 1.5d) / 3.0d) - 0.0f)
                                                                           : ((int) ((locationCache.getLongitude() + 1.5d) / 3.0d) + 0.0f))
                                      * 3.0d);
                setAngleValue(R.id.editText_CentralMeridian, dMeridianLongitude, AngleFormat.AXIS_EAST_WEST);
            }
        } else {
            resetField(R.string.string_prompt_record_data_error);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the locate button is acted on; every other clicked view is ignored.
        if (view.getId() == R.id.imageView_CentralMeridian) {
            locateCentralMeridian();
            return;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return it with its listeners and entered
        // values intact and do not run initViews again.
        if (rootView != null) {
            return rootView;
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_fragment_setting_coord_system_project, container, false);
        // initViews must run after inflation because it looks views up through rootView, and
        // setInputView binds fields that must already exist.
        initViews();
        setInputView(inputView);

        bindViewPair(R.id.editText_Tx, R.id.editText_Ty);

        return rootView;
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_coord_system_project);
    }

    /**
     * Builds a tagProjectParameter from the form and returns null when rootView is null or
     * modified is false. Every field is read whatever its visibility, so values hidden for the
     * selected type are still stored.
     */
    public Object getProjectParameter() {
        if (rootView == null || !modified) {
            return null;
        }
        tagProjectParameter projectParameter = new tagProjectParameter();

        // 投影类型
        CustomTextViewLayoutSelect viewLayoutSelect_ProjType =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Project_Type);
        // The selected item id is a ProjectType value, as set in initViews.
        projectParameter.setProjectType(ProjectType.fromValue(viewLayoutSelect_ProjType.getSelectedId()));

        // 中央子午线经度/参考点经度
        if (ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP == projectParameter.getProjectType()
                || ProjectType.PRJ_OMERC == projectParameter.getProjectType()
                || ProjectType.PRJ_SOMERC == projectParameter.getProjectType()
                || ProjectType.PRJ_KROVAK == projectParameter.getProjectType()) {
            // These four types hide the central meridian row, so their longitude comes from the
            // reference longitude field.
            projectParameter.setCentralMeridian(getAngleValue(R.id.editText_ReferenceLongitude));
        } else {
            if (ProjectType.PRJ_UTM == projectParameter.getProjectType()) {
                CustomTextViewLayoutSelect viewLayoutSelect_CoordProject =
                        (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_CentralMeridian);
                // For UTM the longitude is the selected zone's id in whole degrees, such as 117
                // for zone 50.
                projectParameter.setCentralMeridian(viewLayoutSelect_CoordProject.getSelectedId());
            } else {
                projectParameter.setCentralMeridian(getAngleValue(R.id.editText_CentralMeridian));
            }
        }

        // FalseNorthing

        CustomCheckButton checkButton_South = (CustomCheckButton) rootView.findViewById(R.id.checkButton_South);
        // The South switch only counts while it is visible, which happens only with UTM selected,
        // so a stale check state does not affect other types.
        if (checkButton_South.getVisibility() == View.VISIBLE && checkButton_South.isChecked()) {
            projectParameter.setFalseNorthing(10000000.0);
        } else {
            projectParameter.setFalseNorthing(getDistanceValue(R.id.editText_Tx));
        }

        // FalseEasting
        if ((projectParameter.getProjectType() == ProjectType.ProjectType_Gauss_3
             || projectParameter.getProjectType() == ProjectType.ProjectType_Gauss_6)
            && ProjectManager.getInstance().getLengthUnit() == UnitType.UNIT_TYPE_METER) {
            // With metres, only the part of Ty below one million is kept and the zone prefix is
            // added when Signed is checked. Example: Ty 39,500,000 under Gauss_3 at 117 gives
            // 500,000 + 39,000,000 = 39,500,000, or just 500,000 with Signed unchecked.
            projectParameter.setFalseEasting(
                    getDistanceValue(R.id.editText_Ty) % 1000000.0
                    + (getCheckedValue(R.id.checkButton_Signed) ? computeZoneMeridian() : 0.0));
        } else {
            projectParameter.setFalseEasting(getDistanceValue(R.id.editText_Ty));
        }

        // 投影比例尺
        projectParameter.setScale(getDoubleValue(R.id.editText_TK));

        // 高程投影基准
        projectParameter.setProjectionHeight(getDistanceValue(R.id.editText_ProjectionHeight));

        // 投影基点纬度
        projectParameter.setOriginLatitude(getAngleValue(R.id.editText_ReferenceLatitude));

        // 标准纬线1
        if (ProjectType.PRJ_KROVAK == projectParameter.getProjectType()) {
            // Krovak keeps its single parallel in editText_Parallel instead of editText_Parallel1.
            projectParameter.setStandardParallel1(getAngleValue(R.id.editText_Parallel));
        } else {
            projectParameter.setStandardParallel1(getAngleValue(R.id.editText_Parallel1));
        }

        // 标准纬线2
        projectParameter.setStandardParallel2(getAngleValue(R.id.editText_Parallel2));

        // 方位角
        projectParameter.setAzimuth(getAngleValue(R.id.editText_Azimuth));

        // 参考（投影）线方位角
        projectParameter.setGridAngle(getAngleValue(R.id.editText_GridAngle));

        // 平面校正版本
        CustomTextViewLayoutSelect viewLayoutSelect_Version =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Version);
        // The version id is stored for every type, though it is only shown for the Romania types.
        projectParameter.setTransDatRoVersion(viewLayoutSelect_Version.getSelectedId());

        return projectParameter;
    }

    /**
     * Writes a tagProjectParameter into every field, whatever its type. Nothing happens until the
     * view is inflated. modified records whether this has run on a view, which
     * getProjectParameter requires.
     */
    public void applyProjectParameter(Object projectParameter) {
        // Any object that is not a tagProjectParameter makes this cast throw ClassCastException.
        tagProjectParameter parameter = (tagProjectParameter) projectParameter;

        modified = rootView != null;
        if (rootView == null) {
            return;
        }

        // 投影类型
        ProjectType projectType = parameter.getProjectType();
        // Gauss entries are listed only under the Chinese custom language with the feature flag on,
        // so otherwise a stored Gauss type is shown as Transverse Mercator.
        if (!isGaussListed() && (projectType == ProjectType.ProjectType_Gauss_3 || projectType == ProjectType.ProjectType_Gauss_6)) {
            projectType = ProjectType.PRJ_TRANSVERSE_MERCATOR;
        }

        CustomTextViewLayoutSelect viewLayoutSelect_ProjType =
                rootView == null ? null
                                 : (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Project_Type);
        if (viewLayoutSelect_ProjType != null) {
            // The remapped type is selected, so the visible fields belong to a type the list
            // actually contains.
            viewLayoutSelect_ProjType.selectById(projectType.getValue());
        }

        // The stored longitude goes to the central meridian field, the UTM zone list and the
        // reference longitude field, so it is in place whichever of them the selected type shows.
        setAngleValue(R.id.editText_CentralMeridian, parameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST);

        CustomTextViewLayoutSelect viewLayoutSelect_CoordProject =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_CentralMeridian);
        // The int cast truncates, so 117.5 selects id 117, and only values of the form 6k + 3
        // match a zone.
        viewLayoutSelect_CoordProject.selectById((int) parameter.getCentralMeridian());

        setAngleValue(R.id.editText_ReferenceLongitude, parameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST);

        // Tx holds the false northing and Ty the false easting, both written with 6 digits.
        setDistanceValueWithUnit(R.id.editText_Tx, parameter.getFalseNorthing(), 6);

        setDistanceValueWithUnit(R.id.editText_Ty, parameter.getFalseEasting(), 6);

        // The scale factor gets 10 digits so that values close to 1, such as 0.9996, are not
        // rounded away.
        setFormattedText(R.id.editText_TK, parameter.getScale(), 10);

        setDistanceValueWithUnit(R.id.editText_ProjectionHeight, parameter.getProjectionHeight(), 6);

        setAngleValue(R.id.editText_ReferenceLatitude, parameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH);

        // Standard parallel 1 goes both to the Krovak field and to the first two-parallel field,
        // matching where getProjectParameter reads it for each type.
        setAngleValue(R.id.editText_Parallel, parameter.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH);

        setAngleValue(R.id.editText_Parallel1, parameter.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH);

        setAngleValue(R.id.editText_Parallel2, parameter.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH);

        setDoubleValue(R.id.editText_Azimuth, parameter.getAzimuth());

        setDoubleValue(R.id.editText_GridAngle, parameter.getGridAngle());

        CustomTextViewLayoutSelect viewLayoutSelect_Version =
                (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Version);
        // Selects the version by its code id, one of 0, 1, 2 or 11 from initViews.
        viewLayoutSelect_Version.selectById(parameter.getTransDatRoVersion());

        // South is checked only for UTM with a false northing within 0.0001 of 10,000,000; this
        // test uses the stored type, not the remapped one.
        if (parameter.getProjectType() == ProjectType.PRJ_UTM && Math.abs(parameter.getFalseNorthing() - 10000000.0) < 0.0001) {
            setCheckedValue(R.id.checkButton_South, true);
        } else {
            setCheckedValue(R.id.checkButton_South, false);
        }

        // Uses the remapped type, so a Gauss type that isGaussListed hides falls through as
        // Transverse Mercator and keeps its full false easting in Ty.
        if ((projectType == ProjectType.ProjectType_Gauss_3
             || projectType == ProjectType.ProjectType_Gauss_6)
            && ProjectManager.getInstance().getLengthUnit() == UnitType.UNIT_TYPE_METER) {
            // A false easting of one million or more is taken to carry a zone prefix: 39,500,000
            // checks Signed and leaves 500,000 in Ty, and 500,000 leaves Signed unchecked.
            setCheckedValue(R.id.checkButton_Signed, parameter.getFalseEasting() >= 1000000.0);
            setDistanceValueWithUnit(R.id.editText_Ty, parameter.getFalseEasting() % 1000000.0, 6);
        }

        // Runs last so the prefix is computed from the newly set central meridian and selected
        // type.
        setDoubleText(R.id.editText_Signed, computeZoneMeridian());
    }
}
