/*
 * Shows a coordinate system template read-only, taken from the static template field, which must
 * be set before the activity starts. onCreate inflates the layout and then calls
 * populateDetailLayouts once. That method fills the ellipsoid, projection, datum, horizontal and
 * grid/geoid sections in that order, with formats read from the current project. Lengths are
 * converted from meters to the project's length unit, and angles use the project's
 * latitude/longitude or angle format. Each section is cleared before rows are added, and a section
 * with nothing to show is hidden. The OK button only finishes the activity.
 */
package com.melvilor.setting.coordsystem;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

/**
 * 坐标系模板详情页，只读展示各项参数。
 */
public class CoordinateSystemTemplateDetailActivity extends CommonBaseActivity {
    /** 待展示的坐标系模板 */
    public static CoordinateSystemTemplate template;

    /**
     * Every value is read from the static template. With no template it returns at once, leaving
     * the title and all sections as the layout defines them. Row order within a section is the
     * order of the addTextView calls, so moving a call moves its row on screen.
     */
    private void populateDetailLayouts() {
        if (template == null) {
            return;
        }

        setTitleText(template.projectionName);

        // The formats are read here once, and the screen is filled only from onCreate, so later
        // changes to the project's formats do not show until the activity is created again.
        AngleFormat latLonAngle = ProjectManager.getInstance().getLatLonFormat();
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        CustomTextViewListLayout ellipsoidLayout = findViewById(R.id.linearLayout_EllipsoidParam);
        // Clearing first keeps rows from piling up if this method runs again on the same views.
        ellipsoidLayout.clearValues();
        ellipsoidLayout.addTextView(getString(R.string.string_ellipsoid_name), template.ellipsoidName);
        // The label is built as the axis text followed by the unit suffix in parentheses. The
        // value is converted from meters to that unit and fixed to 5 decimals.
        ellipsoidLayout.addTextView(
                TextUtil.format2(
                        "%s(%s)", getString(R.string.string_ellipsoid_axis), unitType.getSuffix()),
                TextUtil.formatFixed(unitType.fromMeters(template.ellipsoidSemiMajor), 5, true));
        // Unlike the axis, this value is not passed through unitType, and it is fixed to 12
        // decimals.
        ellipsoidLayout.addTextView(
                getString(R.string.string_ellipsoid_1_f),
                TextUtil.formatFixed(template.ellipsoidSemiMinor, 12, true));

        CustomTextViewListLayout projectLayout = findViewById(R.id.linearLayout_ProjectParam);
        projectLayout.clearValues();
        // The six TransDatRo names are matched by exact string, and each shows only a type row and
        // a version row, with none of the generic projection parameters. Any other name, even one
        // differing by a single character, falls through to the generic branch.
        if (template.projectionName.equals("Stereographic 1970 TransDatRo Source Code 1.02")) {
            projectLayout.addTextView(getString(R.string.string_projection_type), getString(R.string.string_projection_type_romania_70));
            projectLayout.addTextView(getString(R.string.string_version), "V1.02");
        } else if (template.projectionName.equals("Stereographic 1930 TransDatRo Source Code 1.02")) {
            projectLayout.addTextView(getString(R.string.string_projection_type), getString(R.string.string_projection_type_romania_30));
            projectLayout.addTextView(getString(R.string.string_version), "V1.02");
        } else if (template.projectionName.equals("Stereographic 1970 TransDatRo Source Code 1.03")) {
            projectLayout.addTextView(getString(R.string.string_projection_type), getString(R.string.string_projection_type_romania_70));
            projectLayout.addTextView(getString(R.string.string_version), "V1.03");
        } else if (template.projectionName.equals("Stereographic 1930 TransDatRo Source Code 1.03")) {
            projectLayout.addTextView(getString(R.string.string_projection_type), getString(R.string.string_projection_type_romania_30));
            projectLayout.addTextView(getString(R.string.string_version), "V1.03");
        } else if (template.projectionName.equals("Stereographic 1970 TransDatRo Source Code 1.06")) {
            projectLayout.addTextView(getString(R.string.string_projection_type), getString(R.string.string_projection_type_romania_70));
            projectLayout.addTextView(getString(R.string.string_version), "V1.06");
        } else if (template.projectionName.equals("Stereographic 1930 TransDatRo Source Code 1.06")) {
            projectLayout.addTextView(getString(R.string.string_projection_type), getString(R.string.string_projection_type_romania_30));
            projectLayout.addTextView(getString(R.string.string_version), "V1.06");
        } else {
            // In the generic branch the type row shows the template's datumName, and the rows that
            // follow depend on projectionType.
            projectLayout.addTextView(getString(R.string.string_projection_type), template.datumName);
            projectLayout.addTextView(
                    getString(R.string.string_projection_central_meridian),
                    latLonAngle.formatDirected(template.centralMeridian, AngleFormat.AXIS_EAST_WEST));
            // The north-first setting only swaps the order of the false northing and false easting
            // rows; both values are converted from meters.
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                projectLayout.addTextView(
                        getString(R.string.string_projection_false_northing),
                        TextUtil.formatDouble(unitType.fromMeters(template.falseNorthing)));
                projectLayout.addTextView(
                        getString(R.string.string_projection_false_easting),
                        TextUtil.formatDouble(unitType.fromMeters(template.falseEasting)));
            } else {
                projectLayout.addTextView(
                        getString(R.string.string_projection_false_easting),
                        TextUtil.formatDouble(unitType.fromMeters(template.falseEasting)));
                projectLayout.addTextView(
                        getString(R.string.string_projection_false_northing),
                        TextUtil.formatDouble(unitType.fromMeters(template.falseNorthing)));
            }
            // No generic scale row is shown for LAMBERT_CONFORMAL_CONIC_2SP, SOMERC and Krovak.
            // Krovak adds its own scale row in its branch below.
            if (template.projectionType != ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.getValue()
                    && template.projectionType != ProjectType.PRJ_SOMERC.getValue()
                    && template.projectionType != ProjectType.PRJ_KROVAK.getValue()) {
                projectLayout.addTextView(
                        getString(R.string.string_projection_scale),
                        TextUtil.formatDouble(template.scaleFactor, 10));
            }
            projectLayout.addTextView(
                    getString(R.string.string_projection_reference_latitude),
                    latLonAngle.formatDirected(template.latitudeOfOrigin, AngleFormat.AXIS_NORTH_SOUTH));
            // Extra rows depend on the projection. OMERC and SOMERC add azimuth and grid angle.
            // Krovak adds scale, one parallel and azimuth. Lambert 2SP adds two standard
            // parallels. Every other type adds nothing here.
            if (template.projectionType == ProjectType.PRJ_OMERC.getValue()
                    || template.projectionType == ProjectType.PRJ_SOMERC.getValue()) {
                projectLayout.addTextView(
                        getString(R.string.string_projection_azimuth),
                        angleFormat.formatWithMode(template.azimuth));
                projectLayout.addTextView(
                        getString(R.string.string_projection_grid_angle),
                        angleFormat.formatWithMode(template.rectifiedAngle));
            } else if (template.projectionType == ProjectType.PRJ_KROVAK.getValue()) {
                // Krovak's scale row comes after the reference latitude rather than in the generic
                // position, because the generic scale row above excludes Krovak.
                projectLayout.addTextView(
                        getString(R.string.string_projection_scale),
                        TextUtil.formatDouble(template.scaleFactor, 10));
                projectLayout.addTextView(
                        getString(R.string.string_projection_parallel),
                        latLonAngle.formatDirected(template.standardParallel1, AngleFormat.AXIS_NORTH_SOUTH));
                projectLayout.addTextView(
                        getString(R.string.string_projection_azimuth),
                        angleFormat.formatWithMode(template.azimuth));
            } else if (template.projectionType == ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.getValue()) {
                projectLayout.addTextView(
                        getString(R.string.string_projection_parallel1),
                        latLonAngle.formatDirected(template.standardParallel1, AngleFormat.AXIS_NORTH_SOUTH));
                projectLayout.addTextView(
                        getString(R.string.string_projection_parallel2),
                        latLonAngle.formatDirected(template.standardParallel2, AngleFormat.AXIS_NORTH_SOUTH));
            }
        }

        CustomTextViewListLayout datumLayout = findViewById(R.id.linearLayout_DatumParam);
        // Visibility and content both follow useDatumTransform, and the list is cleared even when
        // the section is hidden.
        datumLayout.setVisibility(template.useDatumTransform ? View.VISIBLE : View.GONE);
        datumLayout.clearValues();
        if (template.useDatumTransform) {
            // Type 4 picks the Molodensky label, type 2 the Helmert label, and every other value
            // the Bursa label.
            int modeStringId =
                    template.datumTransformType == 4
                            ? R.string.string_seven_parameter_mode_molodensky
                            : (template.datumTransformType == 2
                                    ? R.string.string_seven_parameter_mode_helmert
                                    : R.string.string_seven_parameter_mode_bursa);
            datumLayout.addTextView(
                    getString(R.string.string_seven_parameter_mode), getString(modeStringId));
            // The shifts are lengths and are converted from meters. The rotations and scale below
            // are shown as stored, with 10 and 14 decimals.
            datumLayout.addTextView(
                    getString(R.string.string_seven_parameter_dx),
                    TextUtil.formatDouble(unitType.fromMeters(template.datumShiftX)));
            datumLayout.addTextView(
                    getString(R.string.string_seven_parameter_dy),
                    TextUtil.formatDouble(unitType.fromMeters(template.datumShiftY)));
            datumLayout.addTextView(
                    getString(R.string.string_seven_parameter_dz),
                    TextUtil.formatDouble(unitType.fromMeters(template.datumShiftZ)));
            // Type 4 shows only the three shifts, with no rotation or scale rows.
            if (template.datumTransformType != 4) {
                datumLayout.addTextView(
                        getString(R.string.string_seven_parameter_rx),
                        TextUtil.formatDouble(template.datumRotationX, 10));
                datumLayout.addTextView(
                        getString(R.string.string_seven_parameter_ry),
                        TextUtil.formatDouble(template.datumRotationY, 10));
                datumLayout.addTextView(
                        getString(R.string.string_seven_parameter_rz),
                        TextUtil.formatDouble(template.datumRotationZ, 10));
                datumLayout.addTextView(
                        getString(R.string.string_seven_parameter_k),
                        TextUtil.formatDouble(template.datumScale, 14));
            }
        }

        // TYPE_HORIZONTAL_NULL hides and empties the section. Any other type shows the model, both
        // offsets, the rotation angle and the scale.
        HorizontalTransformType horizontalType =
                HorizontalTransformType.fromValue(template.horizontalTransformType);
        CustomTextViewListLayout horizontalLayout =
                findViewById(R.id.linearLayout_HorizontalParam);
        horizontalLayout.setVisibility(
                horizontalType != HorizontalTransformType.TYPE_HORIZONTAL_NULL
                        ? View.VISIBLE
                        : View.GONE);
        horizontalLayout.clearValues();
        if (horizontalType != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
            horizontalLayout.addTextView(
                    getString(R.string.string_horizontal_convert_model),
                    CoordSystemLabels.getHorizontalTypeName(horizontalType));
            // offsetX feeds the north row and offsetY the east row, both converted from meters and
            // fixed to 6 decimals.
            horizontalLayout.addTextView(
                    getString(R.string.string_horizontal_parameter_north),
                    TextUtil.formatFixed(unitType.fromMeters(template.offsetX), 6, true));
            horizontalLayout.addTextView(
                    getString(R.string.string_horizontal_parameter_east),
                    TextUtil.formatFixed(unitType.fromMeters(template.offsetY), 6, true));
            // offsetZ is formatted as an angle in the project's angle format, not as a length.
            horizontalLayout.addTextView(
                    getString(R.string.string_horizontal_parameter_ca),
                    angleFormat.formatWithMode(template.offsetZ));
            horizontalLayout.addTextView(
                    getString(R.string.string_horizontal_parameter_k),
                    TextUtil.formatDouble(template.horizontalScale, 10));
            // Only TGO adds the origin rows, which take horizontalRotationX and
            // horizontalRotationY as lengths in meters converted to the project unit.
            if (horizontalType == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                horizontalLayout.addTextView(
                        getString(R.string.string_horizontal_parameter_org_north),
                        TextUtil.formatFixed(
                                unitType.fromMeters(template.horizontalRotationX), 6, true));
                horizontalLayout.addTextView(
                        getString(R.string.string_horizontal_parameter_org_east),
                        TextUtil.formatFixed(
                                unitType.fromMeters(template.horizontalRotationY), 6, true));
            }
        }

        // For Krovak neither the grid section nor the geoid section is touched, so both keep
        // whatever visibility and content the layout gives them.
        if (template.projectionType != ProjectType.PRJ_KROVAK.getValue()) {
            CustomTextViewListLayout gridLayout = findViewById(R.id.linearLayout_GridParam);
            // An empty file name hides the section; a non-empty name is listed as a single row
            // with an empty label.
            gridLayout.setVisibility(
                    template.horizontalGridFileName.isEmpty() ? View.GONE : View.VISIBLE);
            gridLayout.clearValues();
            if (!template.horizontalGridFileName.isEmpty()) {
                gridLayout.addTextView("", template.horizontalGridFileName);
            }

            CustomTextViewListLayout geoidLayout = findViewById(R.id.linearLayout_GeoidParam);
            geoidLayout.setVisibility(
                    template.verticalGridFileName.isEmpty() ? View.GONE : View.VISIBLE);
            geoidLayout.clearValues();
            if (!template.verticalGridFileName.isEmpty()) {
                geoidLayout.addTextView("", template.verticalGridFileName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coord_system_detail);
        // This call must follow setContentView, because populateDetailLayouts looks views up by
        // id.
        populateDetailLayouts();
        setClickListenerById(
                R.id.button_OK,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes the screen without setting a result, since nothing here is
                        // editable.
                        finish();
                    }
                });
    }
}
