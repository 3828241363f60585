/*
 * Shows and saves a total-station setup point, then returns its result to the calling screen. It
 * runs in one of two modes. When the intent carries serialized setup data, a new point is built
 * from it. Otherwise the static pendingPoint must already hold the record to edit. setupViews
 * lists the station coordinates and time, derives an azimuth offset from the paired target
 * sightings, and lists each target's horizontal and vertical residuals. savePoint checks the name,
 * applies any change in the entered height, then either inserts and logs a new record or updates
 * pendingPoint in place, finishing with result code 998.
 */
package com.melvilor.device.tps.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointListRecord;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;
import survey.geometry.GeodeticMath;
import survey.geometry.PolarObservation;
import survey.geometry.SightGroup;

import java.util.ArrayList;
import java.util.Calendar;

//测量设置点保存
public class TpsSetupPointSaveActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Set by the caller before this screen starts, and also handed to PhotoSketchActivity. A null
     * value selects new-point mode in savePoint.
     */
    public static PointRecord3 pendingPoint = null;
    /**
     * In edit mode this is the same object as pendingPoint.tpsRecord, so the height changes made
     * in savePoint go straight into the pending record. In new-point mode it is a fresh object
     * built from the intent bytes.
     */
    private PointListRecord setupData = null;

    void setupViews() {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_ImageNote, this);
        
        // The image-note button needs a camera, so it is hidden when the device reports none.
        if (Camera.getNumberOfCameras() == 0)
        {
            setVisibilityById(R.id.button_ImageNote, View.GONE);
        }
        
        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        // The three fields are wired to the custom input view only when it exists in the layout
        // and SystemConfig reports ready.
        if (null != inputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, inputView);
            bindInputView(R.id.editText_Code, inputView);
            bindInputView(R.id.editText_StationHeight, inputView);
        }
        

        // If this extra is present, the screen is in new-point mode. Clearing pendingPoint here
        // stops a record left over from an earlier launch from sending savePoint into the update
        // branch.
        byte[] byDataBuffer = getIntent().getByteArrayExtra("TpsIntersectPositionData");
        if (byDataBuffer != null) {
            pendingPoint = null;
            setupData = new PointListRecord();
            setupData.fromBytes(byDataBuffer);
            setTextById(R.id.editText_Name, getIntent().getStringExtra("PointName"));
            setTextById(R.id.editText_Code, getIntent().getStringExtra("PointCode"));
            setVisibilityById(R.id.button_ImageNote, View.GONE);

        } else {
            // Precondition: pendingPoint is non-null and its tpsRecord is a PointListRecord.
            setupData= (PointListRecord) pendingPoint.tpsRecord;
        
            {
                setTextById(R.id.editText_Name, pendingPoint.name);
                setTextById(R.id.editText_Code, pendingPoint.code);
                
                // A dot badge marks that an image is already stored for this record.
                if(ProjectDatabase.getInstance().hasPointImage(pendingPoint.recordId))
                {
                    Button btImageNote = (Button)findViewById(R.id.button_ImageNote);
                    btImageNote.setText(TextUtil.appendDotBadge(btImageNote.getText().toString()));
                }
            }

        }
        
        setDistanceValue(R.id.editText_StationHeight, setupData.originHeight);

        
        // 转换单位
        final UnitType meterUnitType = ProjectManager.getInstance().getLengthUnit();
        CustomTextViewListLayout linearLayoutCoord = findViewById(R.id.linearLayout_Coordinate);
        linearLayoutCoord.clearValues();
        
        tagNEhCoord coordData = setupData.getNeCoord();
        final AngleFormat angleUnit = ProjectManager.getInstance().getAngleFormat();
        
        // 转换单位
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        	// Coordinates are held in meters and converted to the project length unit for display,
        	// with its suffix appended. The north-first setting only swaps the order of the first
        	// two rows.
        	linearLayoutCoord.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(meterUnitType.fromMeters(coordData.getNorth())) + meterUnitType.getSuffix());
        	linearLayoutCoord.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(meterUnitType.fromMeters(coordData.getEast())) + meterUnitType.getSuffix());
		}
        else {
			linearLayoutCoord.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(meterUnitType.fromMeters(coordData.getEast())) + meterUnitType.getSuffix());
			linearLayoutCoord.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(meterUnitType.fromMeters(coordData.getNorth())) + meterUnitType.getSuffix());
		}

		linearLayoutCoord.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(meterUnitType.fromMeters(coordData.getHeight())) + meterUnitType.getSuffix());
		linearLayoutCoord.addTextView(getString(R.string.string_instrument_height), TextUtil.formatDouble(meterUnitType.fromMeters(setupData.originHeight)) + meterUnitType.getSuffix());

        // 本地时间
		linearLayoutCoord.addTextView(getString(R.string.label_point_detail_localTime), setupData.getDateTime().toString());


        // 计算点位差

        // 1.计算比方位角
        ArrayList<SightGroup> listData = new ArrayList<SightGroup>();
        // Each entry is paired with the observation at the same index. Entries beyond the number
        // of points are skipped, so listData holds the smaller of the two counts.
        for (int i = 0; i < setupData.entries.size(); ++i) {
            if (i < setupData.points.size())
            {
                SightGroup trackPoint = new SightGroup();
                trackPoint.position.copyFrom(setupData.entries.get(i));
                trackPoint.observations.add(setupData.points.get(i));
                listData.add(trackPoint);
            }
        }
        
        
        // x carries north and y carries east. The residual step below relies on this, pairing cos
        // with x and sin with y.
        final PointEntity coordSetup = new PointEntity();
        coordSetup.x = coordData.getNorth();
        coordSetup.y = coordData.getEast();
        coordSetup.z = coordData.getHeight();

        // The returned offset is in degrees, because it is added to the bearing before the
        // degree-to-radian conversion below.
        double fAngleBaseLine = GeodeticMath.computeAverageAngle(listData, coordSetup);

        linearLayoutCoord.addTextView(getString(R.string.string_azimuth_diff), angleUnit.formatDefault(fAngleBaseLine, true));
        
        
        // 2.计算水平误差、垂直误差
        boolean bHeightFlag = true;
        // bHeightFlag stays true only if every averaged observation is backward. One forward
        // sighting clears it, and an empty list leaves it true.
        for (int i = 0; i < listData.size(); i++) {
                  
            PolarObservation polarSet = listData.get(i).getAverageObservation();
            
            if (bHeightFlag && !polarSet.isBackward()) {
                bHeightFlag = false;
            }
        }
        
        for (int i = 0; i < listData.size(); i++) {
            
            SightGroup trackPoint = listData.get(i);           
            PolarObservation polarSet = trackPoint.getAverageObservation();
            
            double fFinalAngle = Math.PI * (polarSet.bearing + fAngleBaseLine) / 180.0;
            
            // The direction is reversed by 180° when an observation's backward flag differs from
            // the shared flag. With mixed sightings the backward ones flip, and with all-backward
            // sightings none do. For example, a bearing of 30° plus an offset of 10° gives 40°, or
            // 220° when flipped.
            if (bHeightFlag != polarSet.isBackward()) {
                fFinalAngle += Math.PI;
            }
            
            double fActualHD = polarSet.getHorizontalDistance();
            
            // The predicted target position is the station plus HD along the final direction, and
            // the residual is the planar distance to the known target. Example: station N 100, E
            // 200, angle 0, HD 50 gives a prediction of N 150, E 200. A known target at N 150.03,
            // E 200.04 then gives deltas of 0.03 and 0.04, so the distance is 0.05.
            double fDeltaX = trackPoint.position.x - (coordData.getNorth() + Math.cos(fFinalAngle) * fActualHD);
            double fDeltaY = trackPoint.position.y - (coordData.getEast() + Math.sin(fFinalAngle) * fActualHD);
            trackPoint.distance = Math.sqrt(fDeltaX * fDeltaX + fDeltaY * fDeltaY);

            // This is the elevation predicted for the sighting: station height plus the value
            // shown as instrument height plus the observed height difference.
            double fCoordSyatemEle = coordData.getHeight() + setupData.originHeight + polarSet.getHeightDifference();
            
            // The vertical residual is the target elevation plus the correction's distance, minus
            // that predicted elevation.
            trackPoint.height = trackPoint.position.z + polarSet.correction.getDistance() - fCoordSyatemEle ;
        }
        
        CustomTextViewListLayout linearLayout_Result = findViewById(R.id.linearLayout_Result);
        linearLayout_Result.clearValues();

        for (int i = 0; i < listData.size(); i++) {
            SightGroup trackPoint = listData.get(i);
            PointEntity positionCalcPt = trackPoint.position;
            // 目标点 地面坐标或计算坐标

            PolarObservation polarSet = trackPoint.getAverageObservation();

            // A numbered header with both residuals is added only when more than one target
            // exists. The index is 1-based.
            if (1 < listData.size()) {
                linearLayout_Result.addTextView(
                        TextUtil.format2("%d:%s", (i+1), positionCalcPt.name),
                        TextUtil.format2("ΔH:%s/ΔV:%s", TextUtil.formatDouble(trackPoint.distance), TextUtil.formatDouble(trackPoint.height)));
            }

            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                linearLayout_Result.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(meterUnitType.fromMeters(positionCalcPt.x))),
                        TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(meterUnitType.fromMeters(positionCalcPt.y))),
                        TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(meterUnitType.fromMeters(positionCalcPt.z))),
                        "");
            }
            else {
                linearLayout_Result.addLabelTextView(3, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(meterUnitType.fromMeters(positionCalcPt.y))),
                        TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(meterUnitType.fromMeters(positionCalcPt.x))),
                        TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(meterUnitType.fromMeters(positionCalcPt.z))),
                        "");
            }

            // Each target also gets a row with the averaged observation's signed horizontal angle,
            // horizontal distance and height difference. The distance and height difference are
            // converted from meters.
            linearLayout_Result.addLabelTextView(3, TextUtil.format2("HA:%s", angleUnit.formatSigned(polarSet.getBearing(), AngleFormat.MODE_DEFAULT, 1, true)),
                    TextUtil.format2("HD:%s", TextUtil.formatDouble(meterUnitType.fromMeters(polarSet.getHorizontalDistance()))),
                    TextUtil.format2("VD:%s", TextUtil.formatDouble(meterUnitType.fromMeters(polarSet.getHeightDifference()))),
                    "");
        }
    }


    /**
     * An empty, null or illegal-character name stops here, and nothing is saved or finished.
     */
    void savePoint()
    {
        String strPointName = getTextById(R.id.editText_Name);
        if (strPointName == null || strPointName.isEmpty()) {
            clearTextById(R.string.string_prompt_input_name_null);
        } else if (TextUtil.containsIllegalChar(strPointName)) {
            clearTextById(R.string.string_prompt_name_error);
        } else {
            double fStationHeight = getConvertedValueById(R.id.editText_StationHeight) ;
            // Heights are only recomputed when the entered value differs from originHeight by more
            // than 1.0e-4.
            if (Math.abs(fStationHeight - this.setupData.originHeight) > 1.0e-4)
            {
                // The station height is lowered by the increase in the entered value. Example:
                // originHeight 1.500, entered 1.600 and height 50.000 give 49.900. originHeight is
                // updated only afterward, because the difference is taken from its old value.
                this.setupData.neCoord.setHeight(this.setupData.neCoord.getHeight() - (fStationHeight  - this.setupData.originHeight));
                
                // BLH is rebuilt from the adjusted NEh so that both coordinate forms stay
                // consistent.
                tagBLHCoord coord = CoordSystemManager2.getInstance().nehToBlh(this.setupData.neCoord.getNorth(), this.setupData.neCoord.getEast(), this.setupData.neCoord.getHeight());
                this.setupData.blhCoord.copyFrom(coord);
                this.setupData.originHeight = fStationHeight;

            }
            
            // New-point mode inserts a copy of setupData as a setup-type record and writes the raw
            // log lines.
            if(null == pendingPoint)
            {
                PointRecord3 pointRecord = new PointRecord3();
                pointRecord.setPointType(PointType.POINT_TYPE_TPS_SETUP);//默认点类型 = 设置点      
                pointRecord.name = strPointName;
                pointRecord.code = getTextById(R.id.editText_Code);
                pointRecord.tpsRecord.copyFrom(this.setupData);
                
                long lRecordID = ProjectDatabase.getInstance().insertPoint(pointRecord);
                
                //保存raw 
                {
                    // A date and time header goes to the RW5 log only.
                    String strRawLine = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                            TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), 
                            TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
                    RawDataWriter.getInstance().writeRw5Data(strRawLine);
                    
                    tagNEhCoord coordData = this.setupData.neCoord;
                    // The GS line is written with four decimals to both the raw and the RW5 logs,
                    // using the height after any adjustment above.
                    strRawLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", 
                            strPointName, 
                            coordData.getNorth(), coordData.getEast(), coordData.getHeight(), 
                            pointRecord.getPointType().getLabel());
                    RawDataWriter.getInstance().writeRawData(strRawLine);
                    RawDataWriter.getInstance().writeRw5Data(strRawLine);
                    
                    strRawLine = "Initialization time 0,00s\r\n";
                    RawDataWriter.getInstance().writeRawData(strRawLine);
                }
                
    
                // The caller receives the new record id, the name and the final NEh coordinates.
                Intent intent = new Intent();
                intent.putExtra("ObjectID", lRecordID);
                intent.putExtra("PointName", strPointName);
                intent.putExtra("PointNorth", this.setupData.neCoord.getNorth());
                intent.putExtra("PointEast", this.setupData.neCoord.getEast());
                intent.putExtra("PointHeight", this.setupData.neCoord.getHeight());
                setResult(998, intent);
            }
            else
            {
                // Edit mode changes only the name and code on pendingPoint. No database write
                // happens here; the caller gets its own Position value back, or -1 if none was
                // passed.
                pendingPoint.name = strPointName;
                pendingPoint.code = getTextById(R.id.editText_Code);
                
                
                Intent intent = new Intent();
                intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
                intent.putExtra("PointType", PointType.POINT_TYPE_TPS_SETUP.getValue());
                setResult(998, intent);
            }

            // The input view is hidden first because the finish override only hides a visible
            // input view and returns, which would leave this screen open.
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        }
        
    }

    /**
     * While the custom input view is visible, a call here just hides it. The activity closes on
     * the next call.
     */
    @Override
    public void finish() {
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom) {
            if (View.VISIBLE == inputViewCustom.getVisibility()) {
                inputViewCustom.setVisibility(View.GONE);
                return;
            }
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The image-note request uses the button id as its request code. Result 100 refreshes the
        // badge from the database; any other result leaves it unchanged.
        if (requestCode == R.id.button_ImageNote)
        {
            if (100 == resultCode)
            {                
                Button btImageNote = (Button)findViewById(R.id.button_ImageNote);
                if(ProjectDatabase.getInstance().hasPointImage(pendingPoint.recordId))
                {
                    btImageNote.setText(TextUtil.appendDotBadge(this.getString(R.string.button_image_note)));
                }
                else
                {
                    btImageNote.setText(this.getString(R.string.button_image_note));
                }
            }
            
            //无论结果如何，都需要清空
            PhotoSketchActivity.currentRecord = null;
            
            return;
        }
        
        // Only the low 16 bits are compared, so request codes with upper bits set still match
        // 1111.
        if ((requestCode & 0xFFFF) == 1111)
        {
            CustomEditTextCodeSpinner editTextCodeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            // The code list is reloaded before the null checks, so it refreshes even when no value
            // comes back.
            editTextCodeSpinner.reloadCodes();
            
            if (null == data) {
                return;
            }

            String strValue = data.getStringExtra("resultValue");
            if (null == strValue) {
                return;
            }

            // With addCode set, the value is appended after a slash. Existing "TREE" plus "POLE"
            // gives "TREE/POLE", while an empty field takes the value alone.
            if (data.getBooleanExtra("addCode", false)) {
                String strOldValue = getTextById(R.id.editText_Code);
                if (!strOldValue.isEmpty()) {
                    strValue = strOldValue + "/" + strValue;
                }
            }

            setTextById(R.id.editText_Code, strValue);

 
        }

    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_OK) {
            savePoint();

        } else if (v.getId() == R.id.button_ImageNote) {
            Intent intent = new Intent(this, PhotoSketchActivity.class);
            
            // The static handoff is cleared again in onActivityResult whatever the result.
            PhotoSketchActivity.currentRecord = pendingPoint;
            
            startActivityForResult(intent, R.id.button_ImageNote);
        }
        
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        // The layout is inflated again under the reapplied locale and all views are rebuilt.
        // setupViews reads the intent again, so the mode chosen on first launch is kept.
        setContentView(R.layout.activity_tps_setup_point_save);
        setupViews();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because setupViews looks up every view by id.
        setContentView(R.layout.activity_tps_setup_point_save);

        setupViews();
    }
}
