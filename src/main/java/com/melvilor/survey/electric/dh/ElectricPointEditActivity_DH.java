package com.melvilor.survey.electric.dh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.electric.CrossingAngleCalculationActivity;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.record.PointRecord3;

/**
 * Edits one DH electric point in place through the static editingPoint. The point type and its
 * order in the group stay as measured; the fields of that type can be changed. On save it returns
 * result 998 with the launching "Position" and a survey point type.
 */
public class ElectricPointEditActivity_DH extends CommonBaseActivity implements View.OnClickListener
{
    /**
     * The caller sets this before starting the activity and clears it once the result is handled.
     */
    public static PointRecord3 editingPoint = null;

    private DhPointRecord dhRecord = null;
    private double lineAzimuth = 0.0;
    private tagNEhCoord stakeCoord = null;
    private AntennaHeight antennaSetting = new AntennaHeight();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_point_save_dh);

        if (editingPoint == null || editingPoint.surveyRecord == null || !(editingPoint.attachment instanceof DhPointRecord)) {
            finish();
            return;
        }
        dhRecord = (DhPointRecord) editingPoint.attachment;

        antennaSetting.setHeightType(editingPoint.surveyRecord.getProjectionType());
        antennaSetting.setHeightValue(editingPoint.surveyRecord.getGeoidHeight());
        antennaSetting.setAntenna(editingPoint.surveyRecord.getCoordSystem());

        initViews();
        loadPointData();
    }

    private void initViews() {
        setClickListenerById(R.id.linearLayout_Antenna, this);
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.imageView_CalcAngle, this);

        CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (null != customInputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, customInputView);
            bindInputView(R.id.editText_Remark, customInputView);
            bindInputView(R.id.editText_MeasureHeight, customInputView);
            bindInputView(R.id.editText_Room_Length, customInputView);
            bindInputView(R.id.editText_Angle, customInputView);
            bindInputView(R.id.editText_Width, customInputView);
        }

        CustomTextViewLayoutSelect layoutSelect = findViewById(R.id.layoutSelect_PointType);
        layoutSelect.addLabelWithId(dhRecord.pointType.getDisplayName(), dhRecord.pointType.getCode());
        layoutSelect.setEnabled(false);
        setVisibilityById(R.id.checkButton_JPeg_Add_Library, View.GONE);

        layoutSelect = findViewById(R.id.layoutSelect_PointCode);
        for (PointCode item : PointCode.values()) {
            layoutSelect.addLabelWithId(item.getDisplayName(), item.getCode());
        }
        layoutSelect = findViewById(R.id.layoutSelect_Span);
        for (SpanType item : SpanType.values()) {
            layoutSelect.addLabelWithId(item.getDisplayName(), item.getCode());
        }
        layoutSelect = findViewById(R.id.layoutSelect_PoleType);
        for (PoleType item : PoleType.values()) {
            layoutSelect.addLabelWithId(item.getDisplayName(), item.getCode());
        }
        layoutSelect = findViewById(R.id.layoutSelect_GutterRoad);
        for (GutterRoad item : GutterRoad.values()) {
            layoutSelect.addLabelWithId(item.getDisplayName(), item.getCode());
        }
        layoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String item, int id) {
                boolean series200 = GutterRoad.fromCode(id).isSeries200();
                setVisibilityById(R.id.editText_Room_Length, series200 ? View.VISIBLE : View.GONE);
                setVisibilityById(R.id.editText_Angle, series200 ? View.GONE : View.VISIBLE);
                setVisibilityById(R.id.imageView_CalcAngle, series200 || stakeCoord == null ? View.GONE : View.VISIBLE);
            }
        });
        // Type 6 keeps gutter road 201, as when it was saved.
        layoutSelect.setEnabled(dhRecord.pointType != PointType.POINT_TYPE_6);

        // The inputs of the record's type and order, as on the save screen.
        PointType pointType = dhRecord.pointType;
        int order = dhRecord.subIndex;
        boolean type3 = pointType == PointType.POINT_TYPE_3;
        boolean type4 = pointType == PointType.POINT_TYPE_4;
        boolean type5Second = pointType == PointType.POINT_TYPE_5 && order == 1;
        boolean type6Third = pointType == PointType.POINT_TYPE_6 && order == 2;
        setVisibilityById(R.id.layoutSelect_PointCode, pointType == PointType.POINT_TYPE_F ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layoutSelect_Span, type3 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layoutSelect_PoleType, type3 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_MeasureHeight, type3 || type4 || type5Second || type6Third ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.linearLayout_Length_Angle, type3 || type4 || type5Second ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_Width, type4 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layoutSelect_GutterRoad, type4 || type5Second || type6Third ? View.VISIBLE : View.GONE);
    }

    private void loadPointData() {
        stakeCoord = editingPoint.getNehCoord();
        tagStakeResult result = StakeoutDisplay.getInstance().computeStakeOut(stakeCoord.getNorth(), stakeCoord.getEast(), stakeCoord.getHeight());
        // Normal of the stakeout line on the point's side, as on the save screen.
        if (null != result && result.getOffset() < 1e9) {
            lineAzimuth = result.getAzimuth() + 90;
            if (result.getOffset() < 0) {
                lineAzimuth -= 180;
            }
            if (lineAzimuth < 0) {
                lineAzimuth += 360;
            }
            if (lineAzimuth >= 360) {
                lineAzimuth -= 360;
            }
        } else {
            stakeCoord = null;
        }

        setTextById(R.id.editText_Name, dhRecord.name);
        setTextById(R.id.editText_Remark, dhRecord.remark);
        ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType)).selectById(dhRecord.pointType.getCode());
        ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointCode)).selectById(dhRecord.pointCode.getCode());
        ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Span)).selectById(dhRecord.flagSpan.getCode());
        ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PoleType)).selectById(dhRecord.poleType.getCode());
        ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GutterRoad)).selectById(dhRecord.gutterRoad.getCode());
        setDistanceValue(R.id.editText_MeasureHeight, dhRecord.poleHeight);
        setDistanceValue(R.id.editText_Width, dhRecord.width);
        setDistanceValue(R.id.editText_Room_Length, dhRecord.roomLength);
        setAngleValue(R.id.editText_Angle, dhRecord.spanAngle);

        refreshAntennaText();
    }

    private void refreshAntennaText() {
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
            setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSetting.getHeightValue()), true),
                    unitType.getSuffix(), antennaSetting.getHeightType().getLabel()));
        } else {
            setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSetting.getHeightValue()), true),
                    TextUtil.formatDouble(unitType.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), unitType.getSuffix()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_OK:
            savePointData();
            break;
        case R.id.imageView_CalcAngle:
            if (null != stakeCoord) {
                Intent intent = new Intent(this, CrossingAngleCalculationActivity.class);
                intent.putExtra("LineAzimuth", lineAzimuth);
                intent.putExtra("PointName", getTextById(R.id.editText_Name));
                intent.putExtra("PointNorth", stakeCoord.getNorth());
                intent.putExtra("PointEast", stakeCoord.getEast());
                startActivityForResult(intent, R.id.imageView_CalcAngle);
            }
            break;
        case R.id.linearLayout_Antenna: {
            Intent intent = new Intent(this, SettingRoverAntennaActivity.class);
            intent.putExtra("AntennaMeasureType", antennaSetting.getHeightType().getCode());
            intent.putExtra("AntennaMeasureHeight", antennaSetting.getHeightValue());
            intent.putExtra("AntennaInfo", antennaSetting.getAntenna().toString());
            startActivityForResult(intent, 1421);
        }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1421 == (requestCode & 0xFFFF)) {
            if (data == null) {
                return;
            }
            antennaSetting.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
            antennaSetting.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
            CoordRecord antennaParams = new CoordRecord();
            antennaParams.parse(data.getStringExtra("AntennaInfo"));
            antennaSetting.setAntenna(antennaParams);
            refreshAntennaText();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 998 && requestCode == R.id.imageView_CalcAngle && data != null) {
            setAngleValue(R.id.editText_Angle, data.getDoubleExtra("Angle", 90.0));
        }
    }

    @Override
    public void finish() {
        View viewCustomInput = findViewById(R.id.inputViewCustom);
        if (null != viewCustomInput && viewCustomInput.getVisibility() == View.VISIBLE) {
            viewCustomInput.setVisibility(View.GONE);
            return;
        }
        super.finish();
    }

    protected void savePointData() {
        dhRecord.name = getTextById(R.id.editText_Name);
        dhRecord.remark = getTextById(R.id.editText_Remark);

        GutterRoad gutterRoad = GutterRoad.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GutterRoad)).getSelectedId());
        switch (dhRecord.pointType) {
        case POINT_TYPE_F:
            dhRecord.pointCode = PointCode.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointCode)).getSelectedId());
            break;
        case POINT_TYPE_3:
            dhRecord.flagSpan = SpanType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Span)).getSelectedId());
            dhRecord.poleType = PoleType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PoleType)).getSelectedId());
            dhRecord.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
            dhRecord.spanAngle = getAngleValue(R.id.editText_Angle);
            break;
        case POINT_TYPE_4:
        case POINT_TYPE_5:
            if (dhRecord.pointType == PointType.POINT_TYPE_5 && dhRecord.subIndex != 1) {
                break;
            }
            dhRecord.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
            if (dhRecord.pointType == PointType.POINT_TYPE_4) {
                dhRecord.width = getConvertedValueById(R.id.editText_Width);
            }
            dhRecord.gutterRoad = gutterRoad;
            if (gutterRoad.isSeries200()) {
                dhRecord.roomLength = getConvertedValueById(R.id.editText_Room_Length);
            } else {
                dhRecord.spanAngle = getAngleValue(R.id.editText_Angle);
            }
            break;
        case POINT_TYPE_6:
            if (dhRecord.subIndex == 2) {
                dhRecord.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
            }
            break;
        default:
            break;
        }

        editingPoint.name = dhRecord.name;
        editingPoint.code = dhRecord.remark;

        if (editingPoint.surveyRecord.getProjectionType() != antennaSetting.getHeightType()
                || Math.abs(editingPoint.surveyRecord.getGeoidHeight() - antennaSetting.getHeightValue()) > 0.0001
                || !editingPoint.surveyRecord.getCoordSystem().toString().equals(antennaSetting.getAntenna().toString())) {
            editingPoint.surveyRecord.setProjectionType(antennaSetting.getHeightType());
            editingPoint.surveyRecord.setGeoidHeight(antennaSetting.getHeightValue());
            editingPoint.surveyRecord.setCoordSystem(antennaSetting.getAntenna());
            editingPoint.surveyRecord.correctPhasePosition();
        }

        Intent intent = new Intent();
        intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
        intent.putExtra("PointType", com.melvilor.base.PointType.POINT_TYPE_SURVEY.getValue());
        setResult(998, intent);
        setVisibilityById(R.id.inputViewCustom, View.GONE);
        finish();
    }
}
