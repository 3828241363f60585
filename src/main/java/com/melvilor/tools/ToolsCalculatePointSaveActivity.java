/*
 * Shows a computed survey point with the inputs of its calculation, lets the user edit the name,
 * code and elevation, and then saves the point. The point comes from one of two sources:
 * serialized CalculateRecord bytes in the launching Intent, or the static pendingPoint when an
 * existing point is being edited. loadPointData picks the source, fills the fields and builds a
 * read-only list of input points and values for the calculation type. savePoint then either
 * inserts a new point and writes raw and RW5 log lines, or updates pendingPoint's record in place
 * and returns result code 998. The image note and code library buttons hand off to other screens,
 * and their results come back through onActivityResult.
 */
package com.melvilor.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;

import java.util.Calendar;

/**
 * onCreate and onConfigurationChanged run the same setup sequence: inflate the layout, call
 * exchangeViewsById on the north and east fields, bind the inputs, then load the data. A change to
 * view setup has to be made in both places.
 */
public class ToolsCalculatePointSaveActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Static, so its value outlives any one instance of this activity. loadPointData sets it to
     * null on the Intent-bytes path, and savePoint uses that null to choose between inserting a
     * new point and updating this one in place. The same object is handed to PhotoSketchActivity
     * for image notes.
     */
    public static PointRecord3 pendingPoint;

    /**
     * Null until loadPointData runs. After that it is either a fresh record parsed from the Intent
     * bytes or the very object held in pendingPoint.plainRecord, since the cast does not copy. In
     * the second case the changes savePoint makes to it land directly on the pending point's
     * record.
     */
    private CalculateRecord calculateRecord = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and the lookups below, as with any activity.
        super.onCreate(savedInstanceState);

        // Views have to exist before bindInputViews and loadPointData look them up by id.
        setContentView(R.layout.activity_tools_calculate_point_save);

        // Called with the north and east field ids right after inflation, before any value is
        // written into either field.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);

        bindInputViews();

        // Loading comes last so the values are written into views that are already bound.
        loadPointData();
    }

    /**
     * Hooks the OK, image note and code select buttons to onClick. The custom input view is
     * attached to the five editable fields only when the layout contains it and SystemConfig
     * reports ready; otherwise those fields are left unbound.
     */
    private void bindInputViews() {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_ImageNote, this);
        setClickListenerById(R.id.imageButton_CodeSelect, this);

        CustomInputView editTextName = (CustomInputView) findViewById(R.id.inputViewCustom);
        // Both conditions are needed: a null view cannot be bound, and the configuration is
        // consulted only once it is ready.
        if (editTextName != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, editTextName);
            bindInputView(R.id.editText_Code, editTextName);
            bindInputView(R.id.editText_North, editTextName);
            bindInputView(R.id.editText_East, editTextName);
            bindInputView(R.id.editText_Elevation, editTextName);
        }
    }

    /**
     * Rebuilds the whole screen after a configuration change, repeating the onCreate setup on a
     * freshly inflated layout. Because loadPointData reads the name, code and elevation again from
     * the Intent or pendingPoint, anything the user typed into those fields before the change is
     * replaced by the stored values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is applied before setContentView so the reinflated layout picks up strings in
        // the configured language.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_tools_calculate_point_save);
        exchangeViewsById(R.id.editText_North, R.id.editText_East);
        bindInputViews();
        loadPointData();
    }

    /**
     * Chooses the data source by whether the Intent carries "CalculatePositionData". With the
     * bytes, it parses a new CalculateRecord, clears pendingPoint, takes the name and code from
     * the "PointName" and "PointCode" extras and hides the image note button. Without them, it
     * reads everything from pendingPoint, which must then be non-null. Either way it then fills N,
     * E, elevation and date, and for any type other than TYPE_CALCULATE_NULL it rebuilds the
     * result list.
     */
    private void loadPointData() {
        byte[] cRecord = getIntent().getByteArrayExtra("CalculatePositionData");
        if (cRecord != null) {
            // Clearing the field here makes savePoint take its insert branch, even if an earlier
            // session left a point in it.
            pendingPoint = null;
            calculateRecord = new CalculateRecord();
            calculateRecord.fromBytes(cRecord);
            setTextById(R.id.editText_Name, getIntent().getStringExtra("PointName"));
            setTextById(R.id.editText_Code, getIntent().getStringExtra("PointCode"));
            // Hidden because the image note screen is given pendingPoint, which is null on this
            // path.
            setVisibilityById(R.id.button_ImageNote, View.GONE);
        } else {
            // The cast requires the pending point's plainRecord to be a CalculateRecord; any other
            // record type throws ClassCastException here.
            calculateRecord = (CalculateRecord) pendingPoint.plainRecord;
            setTextById(R.id.editText_Name, pendingPoint.name);
            setTextById(R.id.editText_Code, pendingPoint.code);
            // The dot badge marks that the database already holds an image for this record id. It
            // is appended to the button text of the freshly inflated layout, so it appears once
            // per load.
            boolean hasImage = ProjectDatabase.getInstance().hasPointImage(pendingPoint.recordId);
            if (hasImage) {
                Button button = (Button) findViewById(R.id.button_ImageNote);
                button.setText(TextUtil.appendDotBadge(button.getText().toString()));
            }
        }

        // savePoint reads back only the elevation field. North and east are saved as they stand in
        // calculateRecord, whatever is typed into those fields.
        setDistanceValue(R.id.editText_North, calculateRecord.neh.getNorth());
        setDistanceValue(R.id.editText_East, calculateRecord.neh.getEast());
        setDistanceValue(R.id.editText_Elevation, calculateRecord.neh.getHeight());
        setTextById(R.id.editText_DateTime, calculateRecord.dateTime.toString());

        // A record with no calculation type shows only the coordinate and date fields, and the
        // result list is left as laid out.
        if (calculateRecord.calcType == CalculateType.TYPE_CALCULATE_NULL) {
            return;
        }

        // Stored coordinates and lengths are in meters and are converted with this unit for
        // display. For example, with a unit whose fromMeters divides by 0.3048, a stored 100 m
        // shows as about 328.08.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // The list takes the calculation type's label as its title, and existing rows are cleared
        // first so that calling this again on the same list does not duplicate rows.
        CustomTextViewListLayout textViewList = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        textViewList.setName(calculateRecord.calcType.getLabel());
        textViewList.clearValues();

        PointEntity pointA;
        PointEntity pointB;
        PointEntity pointC;
        PointEntity pointD;

        // Each input point is shown as a header row (title and point name) followed by a
        // three-cell row, with x labelled N, y labelled E and z labelled H. isDisplayNorthFirst
        // only swaps the order of the N and E cells, never their values. Each case reads fixed
        // indexes from calculateRecord.points, so the list must hold at least that many entries or
        // get throws IndexOutOfBoundsException.
        switch (calculateRecord.calcType) {
            // Four input points at indexes 0 to 3, titled A to D, with no extra values.
            case TYPE_CALCULATE_FOUR_POINT:
                pointA = calculateRecord.points.get(0);
                pointB = calculateRecord.points.get(1);
                pointC = calculateRecord.points.get(2);
                pointD = calculateRecord.points.get(3);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                // With north first, a point at x 2500, y 800, z 12 reads N:2500, E:800, H:12 after
                // unit conversion; with east first the row reads E:800, N:2500, H:12.
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                // Point B repeats point A's header and coordinate-row pattern; only the source
                // point and the title change.
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_b), "", pointB.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_c), "", pointC.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointC.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointC.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointC.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointC.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointC.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointC.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_d), "", pointD.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointD.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointD.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointD.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointD.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointD.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointD.z))), "");
                }

                break;
            // This case falls through into the foot point case, so circle center records are shown
            // the same way: three points A, B and C and nothing else.
            case TYPE_CALCULATE_CIRCLE_CENTER:
                // 垂足点
            case TYPE_CALCULATE_FOOT_POINT:
                pointA = calculateRecord.points.get(0);
                pointB = calculateRecord.points.get(1);
                pointC = calculateRecord.points.get(2);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {

                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_b), "", pointB.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_c), "", pointC.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointC.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointC.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointC.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointC.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointC.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointC.z))), "");
                }

                break;
            // Two points A and B, then value1 and value2 as lengths L1 and L2.
            case TYPE_CALCULATE_TWO_POINT_TWO_LINE:
                pointA = calculateRecord.points.get(0);
                pointB = calculateRecord.points.get(1);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_b), "", pointB.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                }

                // The lengths go through the same meter-to-unit conversion as the coordinates, so
                // a stored 10 m shows in the project length unit.
                textViewList.addDoubleTextView(getString(R.string.string_length_l1), "", TextUtil.formatDouble(unitType.fromMeters(calculateRecord.value1)), "");
                textViewList.addDoubleTextView(getString(R.string.string_length_l2), "", TextUtil.formatDouble(unitType.fromMeters(calculateRecord.value2)), "");

                break;
            // 两个点两角度交会
            case TYPE_CALCULATE_TWO_POINT_TWO_ANGLE:
                // Two points A and B, then two angles taken from value3 and value4 rather than
                // from value1 and value2.
                pointA = calculateRecord.points.get(0);
                pointB = calculateRecord.points.get(1);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_b), "", pointB.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                }

                // The angles are not unit-converted; the project's angle format decides how they
                // are displayed.
                AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                textViewList.addDoubleTextView(getString(R.string.string_angle_a), "", angleFormat.formatWithMode(calculateRecord.value3), "");
                textViewList.addDoubleTextView(getString(R.string.string_angle_b), "", angleFormat.formatWithMode(calculateRecord.value4), "");
                break;
            // 两个点一条直线交会
            case TYPE_CALCULATE_TWO_POINT_LINE_ANGLE:
                // Only point A is read in every case. Index 1 is read only when lineFlag is false,
                // so a record with lineFlag set may hold a single point.
                pointA = calculateRecord.points.get(0);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                // With lineFlag set, the reference is shown as a fixed azimuth direction row
                // instead of a point, so no second point is read.
                if (calculateRecord.lineFlag) {
                    textViewList.addTextView(getString(R.string.string_azimuth_reference_direction),
                            getString(R.string.string_reference_direction_0));
                } else {
                    pointB = calculateRecord.points.get(1);
                    // The second point is titled as the reference point, not as B.
                    textViewList.addDoubleTextView(getString(R.string.title_point_calculate_reference), "", pointB.name, "");
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        textViewList.addLabelTextView(3,
                                TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                                TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                                TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                    } else {
                        textViewList.addLabelTextView(3,
                                TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                                TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                                TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                    }
                }

                // The length in value1 is converted from meters, and the angle in value3 uses the
                // project angle format, as in the two-angle case.
                AngleFormat angleFormat1 = ProjectManager.getInstance().getAngleFormat();
                textViewList.addDoubleTextView(getString(R.string.string_length_l), "", TextUtil.formatDouble(unitType.fromMeters(calculateRecord.value1)), "");
                textViewList.addDoubleTextView(getString(R.string.string_angle_a), "", angleFormat1.formatWithMode(calculateRecord.value3), "");
                break;
            // 偏距点计算
            case TYPE_CALCULATE_OFFSET_POINT:
                // Two points, then value1 as mileage and value2 as offset distance, both converted
                // from meters.
                pointA = calculateRecord.points.get(0);
                pointB = calculateRecord.points.get(1);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_b), "", pointB.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.string_mileage), "", TextUtil.formatDouble(unitType.fromMeters(calculateRecord.value1)), "");
                textViewList.addDoubleTextView(getString(R.string.string_offset_distance), "", TextUtil.formatDouble(unitType.fromMeters(calculateRecord.value2)), "");
                break;
            // 延长点计算
            case TYPE_CALCULATE_EXTEND_POINT:
                // Two points, then value1 as the length, converted from meters.
                pointA = calculateRecord.points.get(0);
                pointB = calculateRecord.points.get(1);
                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_a), "", pointA.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.title_point_calculate_b), "", pointB.name, "");
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                } else {
                    textViewList.addLabelTextView(3,
                            TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointB.y))),
                            TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointB.x))),
                            TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointB.z))), "");
                }

                textViewList.addDoubleTextView(getString(R.string.string_length_l), "", TextUtil.formatDouble(unitType.fromMeters(calculateRecord.value1)), "");
                break;
            // 求平均点
            case TYPE_CALCULATE_AVERAGE_POINT:
                // Shows every point in the list, so the count is not fixed. Titles are the title
                // string plus a 1-based index, so i = 0 gives "...1". An empty list leaves only
                // the list title.
                for (int i = 0; i < calculateRecord.points.size(); i++) {
                    pointA = calculateRecord.points.get(i);
                    textViewList.addDoubleTextView(TextUtil.format2("%s%d", getString(R.string.title_point_calculate), i + 1), "", pointA.name, "");
                    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                        textViewList.addLabelTextView(3,
                                TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                                TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                                TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                    } else {
                        textViewList.addLabelTextView(3,
                                TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(pointA.y))),
                                TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(pointA.x))),
                                TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(pointA.z))), "");
                    }
                }
                break;
            // Any other type leaves only the list title.
            default:
                break;
        }
    }

    /**
     * Handles two kinds of result. A request code equal to the image note button id comes from the
     * sketch screen started in onClick. For that code, result 100 refreshes the badge from the
     * database, any other result leaves the text unchanged, and PhotoSketchActivity.currentRecord
     * is cleared in both cases. A request code whose low 16 bits equal 1111 is treated as a picked
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (R.id.button_ImageNote == requestCode) {
            Button button = (Button) findViewById(R.id.button_ImageNote);
            if (100 == resultCode) {
                if (ProjectDatabase.getInstance().hasPointImage(pendingPoint.recordId)) {
                    // The text is rebuilt from the plain string resource each time, so the badge
                    // is added or removed without stacking on an earlier one.
                    button.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
                } else {
                    button.setText(getString(R.string.button_image_note));
                }
            }
            // Clears the static handoff set in onClick once the sketch screen has returned.
            PhotoSketchActivity.currentRecord = null;
            return;
        } else if ((requestCode & 0xFFFF) == 1111) {
            // A result with no data, or with no "resultValue" extra, leaves the code field
            // unchanged.
            if (data != null) {
                String strCode = data.getStringExtra("resultValue");
                if (strCode != null) {
                    // With "addCode" true, the picked code is appended after a slash: existing "A"
                    // plus picked "B" gives "A/B", while an empty field simply takes "B". Without
                    // the flag, the field is replaced.
                    if (data.getBooleanExtra("addCode", false)) {
                        String previousValue = getTextById(R.id.editText_Code);
                        if (!previousValue.isEmpty()) {
                            strCode = previousValue + "/" + strCode;
                        }
                    }

                    setTextById(R.id.editText_Code, strCode);
                }
            }
        }
    }

    /**
     * The image note screen receives pendingPoint through the static
     * PhotoSketchActivity.currentRecord and is started with the button id as its request code,
     * which onActivityResult matches. The code select button starts no activity here; it calls
     * FunctionDispatcher with the code library function id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_OK) {
            savePoint();
        } else if (view.getId() == R.id.button_ImageNote) {
            Intent intent = new Intent(this, PhotoSketchActivity.class);
            PhotoSketchActivity.currentRecord = pendingPoint;
            startActivityForResult(intent, R.id.button_ImageNote);
        } else if (R.id.imageButton_CodeSelect == view.getId()) {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_CODE_LIBRARY.getId());
        }
    }

    /**
     * Validates, then saves. It requires an open project (otherwise it shows a toast) and a name
     * that is non-empty and passes containsIllegalChar; on any failure it returns and the screen
     * stays open. Both branches write the typed elevation into calculateRecord.neh, then recompute
     * BLH from NEH through the current coordinate system.
     */
    private void savePoint() {
        if (!ProjectManager.getInstance().isProjectOpened()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
            return;
        }

        String pointName = getTextById(R.id.editText_Name);

        // A null or empty name stops the save before any record is touched.
        if (pointName == null || pointName.isEmpty()) {
            clearTextById(R.string.string_prompt_input_name_null);
            return;
        }

        if (TextUtil.containsIllegalChar(pointName)) {
            clearTextById(R.string.string_prompt_name_error);
            return;
        }

        PointRecord3 pointCalculateRecord;
        // A null pendingPoint means the point came as Intent bytes and is new, so it is inserted;
        // otherwise the existing record is updated.
        if (null == pendingPoint) {
            pointCalculateRecord = new PointRecord3();
            // The new record is typed as a calculated point, matching the type reported in the
            // update branch.
            pointCalculateRecord.setPointType(PointType.POINT_TYPE_CALCULATE);
            pointCalculateRecord.name = pointName;
            pointCalculateRecord.code = getTextById(R.id.editText_Code);
            // The height must be set before nehToBlh so that the converted BLH reflects the
            // elevation the user entered.
            calculateRecord.neh.setHeight(getConvertedValueById(R.id.editText_Elevation));
            tagBLHCoord coordBL = CoordSystemManager2.getInstance().nehToBlh(calculateRecord.neh.getNorth(), calculateRecord.neh.getEast(), calculateRecord.neh.getHeight());
            calculateRecord.blh.copyFrom(coordBL);
            // Copied into the new record's plainRecord only after blh is filled, so the inserted
            // point carries the converted coordinates.
            pointCalculateRecord.plainRecord.copyFrom(calculateRecord);
            ProjectDatabase.getInstance().insertPoint(pointCalculateRecord);

            // The header puts the current date as MM-dd-yyyy on a --DT line and the time as
            // HH:mm:ss on a --TM line, and is written to the RW5 log only.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                                                  TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime())));
            RawDataWriter.getInstance().writeRw5Data(stringBuilder.toString());

            // NEH is written in meters with four decimals, not in the display unit. For example,
            // name P7 with north 1234.56789 gives "GS,PNP7,N 1234.5679,...", ending with "--" and
            // the calculation type label. The same line goes to both the raw and RW5 logs.
            String strRawData = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", pointName, calculateRecord.neh.getNorth(), calculateRecord.neh.getEast(), calculateRecord.neh.getHeight(),
                                                 calculateRecord.calcType.getLabel());
            RawDataWriter.getInstance().writeRawData(strRawData);
            RawDataWriter.getInstance().writeRw5Data(strRawData);
            // This line goes to the raw log only.
            strRawData = "Initialization time 0,00s\r\n";
            RawDataWriter.getInstance().writeRawData(strRawData);
        } else {
            // pendingPoint is updated in place: calculateRecord is its plainRecord, so the height
            // and BLH changes apply to it directly. This branch writes nothing to the database or
            // the raw logs itself.
            pointCalculateRecord = pendingPoint;
            pointCalculateRecord.name = pointName;
            pointCalculateRecord.code = getTextById(R.id.editText_Code);
            calculateRecord.neh.setHeight(getConvertedValueById(R.id.editText_Elevation));
            tagBLHCoord coordBL = CoordSystemManager2.getInstance().nehToBlh(calculateRecord.neh.getNorth(), calculateRecord.neh.getEast(), calculateRecord.neh.getHeight());
            calculateRecord.blh.copyFrom(coordBL);

            Intent intent = new Intent();
            // Passes back the "Position" extra this screen was started with, or -1 if there was
            // none, together with the calculate point type value, under result code 998.
            intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
            intent.putExtra("PointType", PointType.POINT_TYPE_CALCULATE.getValue());
            setResult(998, intent);
        }

        // Hidden first because finish returns early while the custom input view is visible;
        // without this step the screen would stay open after saving.
        setVisibilityById(R.id.inputViewCustom, View.GONE);
        finish();
    }

    /**
     * While the custom input view is showing, a call to finish only hides it, and a second call
     * closes the activity. If the layout has no such view, finish goes straight through.
     */
    @Override
    public void finish() {
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE) {
            inputViewCustom.setVisibility(View.GONE);
            return;
        }

        super.finish();
    }
}
