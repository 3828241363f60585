/*
 * Pairs a GNSS-measured base point (latitude, longitude, height) with a known grid point (north,
 * east, elevation) to derive a north/east/height correction. The correction is then either stored
 * in BaseCorrectConfig or handed back to the caller. Every step works on one BaseCorrectData copy,
 * filled in onCreate from an intent string or from BaseCorrectConfig, then changed by point
 * pickers through onActivityResult or by typed values in edit mode. calculateResult derives and
 * shows the correction, refreshDisplay redraws the three panels, and applyResult or finish decide
 * whether to save before saveAndFinish closes the screen. A horizontal correction above 800 metres
 * is treated as suspect throughout.
 */
package com.melvilor.setting.correct;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

public class BaseCorrectParameterCalculateActivity extends CommonBaseActivity implements OnClickListener {

    /**
     * Set true on each onCreate and cleared by saveAndFinish when editing the global
     * configuration; a screen opened with a parameter string clears it at once. Being public and
     * static, other classes can read it.
     */
    static public boolean sFirstRun = false;

    /**
     * True when the intent carried a non-empty BaseCorrectParameter string. The result then goes
     * back to the caller with result code 998 instead of being written to BaseCorrectConfig, and
     * the global check buttons are not set up.
     */
    private boolean              fromBaseParameter = false;
    /**
     * When true, the known point is typed into the name, north, east and elevation fields, and
     * only Calculate computes the result. When false, choosing a point recalculates at once.
     * Forced true in KPL mode, otherwise loaded from and saved to SoftwareSettings.
     */
    private boolean              editMode          = false;
    /**
     * Working copy shared by every step. gnssCoord and baseName describe the measured point,
     * knownCoord and pointName the known point, remark holds the reference station key, and
     * getCorrection gives the derived offset.
     */
    private BaseCorrectData      correctParameter  = new BaseCorrectData();

    /**
     * Wires the buttons, the custom keyboard and the two point rows, and sets each row's icons and
     * visibility from editMode and KPL mode. It runs after every setContentView and does not touch
     * correctParameter.
     */
    private void initViews() {
        setClickListenerById(R.id.button_Clear, this);
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Calculate, this);

        // The custom keyboard is bound to the four known-point fields only when the layout
        // contains it and SystemConfig reports ready.
        CustomInputView customKeyboard = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (null != customKeyboard && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, customKeyboard);
            bindInputView(R.id.editText_North, customKeyboard);
            bindInputView(R.id.editText_East, customKeyboard);
            bindInputView(R.id.editText_Elevation, customKeyboard);
        }

        CustomTextViewListLayout tvListLayoutGnssPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssPoint);
        tvListLayoutGnssPoint.setRightBackground(R.drawable.icon_list_select);
        // The GNSS row's right icon opens the point library in survey-point mode. The reply comes
        // back in onActivityResult with this row's view id as request code.
        tvListLayoutGnssPoint.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
                it.setClass(BaseCorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
                startActivityForResult(it, R.id.linearLayout_GnssPoint);
            }
        });
        // Outside KPL mode, a tap anywhere on the GNSS row does the same as its right icon.
        if (!isKplMode()) {
            tvListLayoutGnssPoint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent();
                    it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
                    it.setClass(BaseCorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
                    startActivityForResult(it, R.id.linearLayout_GnssPoint);
				}
			});
        }
        
        tvListLayoutGnssPoint.setFuncBackground(R.drawable.icon_location);
        // The function icon measures a new point instead of picking a stored one; see
        // startTextPointSurvey.
        tvListLayoutGnssPoint.setOnFuncClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTextPointSurvey();
            }
        });

        CustomTextViewListLayout tvListLayoutKnownPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_KnownPoint);
        // A tap on the known-point row opens the library in control-point mode, using the row's id
        // as request code.
        tvListLayoutKnownPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_CONTROL_POINT.getValue());
                it.setClass(BaseCorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
                startActivityForResult(it, R.id.linearLayout_KnownPoint);
            }
        });

        tvListLayoutKnownPoint.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In KPL mode the right icon is a second library picker: input-point mode for the
                // ZX KPL app, control-point mode for other KPL builds. Elsewhere it toggles edit
                // mode.
                if (isKplMode()) {
                    Intent it = new Intent();
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_KPL_SURVEY) {
                        it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_INPUT_POINT.getValue());
                    } else {
                        it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_CONTROL_POINT.getValue());
                    }
                    it.setClass(BaseCorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
                    startActivityForResult(it, R.id.linearLayout_KnownPoint);
                } else {
                    // Flipping editMode swaps the read-only value list for the four edit fields
                    // plus Calculate. The new mode is only persisted later by saveAndFinish.
                    editMode = !editMode;
                    CustomTextViewListLayout tvListLayoutKnownPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_KnownPoint);
                    tvListLayoutKnownPoint.setRightBackground(editMode ? R.drawable.icon_select : R.drawable.icon_edit);
                    tvListLayoutKnownPoint.setValueVisibility(editMode ? View.GONE : View.VISIBLE);

                    setVisibilityById(R.id.button_Calculate, editMode ? View.VISIBLE : View.GONE);
                    setVisibilityById(R.id.editText_Name, editMode ? View.VISIBLE : View.GONE);
                    setVisibilityById(R.id.editText_North, editMode ? View.VISIBLE : View.GONE);
                    setVisibilityById(R.id.editText_East, editMode ? View.VISIBLE : View.GONE);
                    setVisibilityById(R.id.editText_Elevation, editMode ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Outside KPL mode the right icon is taken by the edit toggle, so the control-point picker
        // moves to the function icon.
        if (!isKplMode()) {
            tvListLayoutKnownPoint.setFuncBackground(R.drawable.icon_list_select);
            tvListLayoutKnownPoint.setOnFuncClickListener(new OnClickListener() {
            	@Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_CONTROL_POINT.getValue());
                    it.setClass(BaseCorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
                    startActivityForResult(it, R.id.linearLayout_KnownPoint);
                }
            });
        }
        tvListLayoutKnownPoint.setFunc2Background(R.drawable.icon_menu_select_point);
        // The second function icon picks a point on the map screen. Its reply is handled under the
        // known-point request code, so a negative ObjectID there is read from the PointNorth,
        // PointEast and PointHeight extras.
        tvListLayoutKnownPoint.setOnFunc2ClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                it.setClass(BaseCorrectParameterCalculateActivity.this, MainCadStakeoutActivity_Map.class);
                startActivityForResult(it, R.id.linearLayout_KnownPoint);
            }
        });
        // Applies the current editMode once at build time, the same way the toggle above does on
        // each tap.
        tvListLayoutKnownPoint.setRightBackground(editMode ? R.drawable.icon_select : R.drawable.icon_edit);
        tvListLayoutKnownPoint.setValueVisibility(editMode ? View.GONE : View.VISIBLE);

        setVisibilityById(R.id.button_Calculate, editMode ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_Name, editMode ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_North, editMode ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_East, editMode ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_Elevation, editMode ? View.VISIBLE : View.GONE);

        // In KPL mode the right icon opens a library, so it gets the list icon instead of the edit
        // icon set just above.
        if (isKplMode()) {
            tvListLayoutKnownPoint.setRightBackground(R.drawable.icon_list_select);
        }

        // The global options are set up only when editing BaseCorrectConfig itself. Each toggle is
        // saved at once, independent of OK or back.
        if (!fromBaseParameter) {
            // 自动应用所有工程
            CustomCheckButton checkButtonApplyAllProject = (CustomCheckButton) findViewById(R.id.checkButton_ApplyAllProject);
            checkButtonApplyAllProject.setVisibility(View.VISIBLE);
            checkButtonApplyAllProject.setChecked(BaseCorrectConfig.getInstance().isApplyAllProject());
            checkButtonApplyAllProject.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Button checkButton, boolean isChecked) {
                    BaseCorrectConfig.getInstance().setApplyAllProject(isChecked);
                    BaseCorrectConfig.getInstance().save();
                }
            });

            // 显示基站变化
            CustomCheckButton checkButtonDisplayBaseChanged = (CustomCheckButton) findViewById(R.id.checkButton_DisplayBaseChanged);
            // This button's visibility is set later by calculateResult and refreshDisplay, which
            // show it only when a reference station key is present.
            checkButtonDisplayBaseChanged.setChecked(BaseCorrectConfig.getInstance().isCheckBaseUpdate());
            checkButtonDisplayBaseChanged.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Button checkButton, boolean isChecked) {
                    BaseCorrectConfig.getInstance().setCheckBaseUpdate(isChecked);
                    BaseCorrectConfig.getInstance().save();
                }
            });
        }

        // Emptied here; the refreshDisplay(true, true) that follows initViews fills it again when
        // a correction exists.
        CustomTextViewListLayout textViewResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        textViewResult.clearValues();
    }

    /**
     * True for OEM-branded builds and for the ZX KPL survey app id. It changes the row icons and
     * forces edit mode.
     */
    private boolean isKplMode() {
        return AppHelper.getConfig().isOemBrand() || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_KPL_SURVEY);
    }

    // 应用平差结果
    private void applyResult() {
        if(fromBaseParameter) {
            BaseCorrectData sCorrectData = new BaseCorrectData();
            // The caller's string is parsed again, so an unchanged parameter closes without
            // setResult and without a prompt.
            sCorrectData.parse(getIntent().getStringExtra("BaseCorrectParameter"));
            if (!correctParameter.isSameAs(sCorrectData)) {
                MessageDialog dlg = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_station_refresh_result, R.string.button_yes,
                        R.string.button_no, false);
                dlg.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {
                        Intent it = new Intent();
                        // Position is passed back as received, -1 when the intent had none,
                        // together with the serialized parameter.
                        it.putExtra("Position", getIntent().getIntExtra("Position", -1));
                        it.putExtra("BaseCorrectParameter", correctParameter.toString());
                        setResult(998, it);
                        saveAndFinish();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
                return;
            }
        }
        else {
            // 判断改正数是否小于800米
            tagNEhCoord nehOffset = correctParameter.getCorrection();
            // Only the horizontal part is tested; height does not count. For example, north 600
            // and east 700 give sqrt(360000 + 490000) ≈ 922 m, which takes this branch.
            if (Math.abs(Math.sqrt(nehOffset.getNorth() * nehOffset.getNorth() + nehOffset.getEast() * nehOffset.getEast())) > 800.0) {
                LinearLayout layoutCustom = (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
                final CheckBox checkBoxAffirm = (CheckBox) layoutCustom.findViewById(R.id.checkBox_Affirm);
                checkBoxAffirm.setText(getString(R.string.string_apply_to_coordinate_system));

                // The checkbox is hidden unless the project uses a local coordinate system; the OK
                // handler below acts only when it is checked.
                if (ProjectManager.getInstance().getUseCoordSystemType() != SystemType.SYSTEM_TYPE_LOCAL) {
                    checkBoxAffirm.setVisibility(View.GONE);
                }

                TextView tv = (TextView) layoutCustom.findViewById(R.id.textView_Message);
                tv.setText(getString(R.string.string_prompt_correct_result_error));

                MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, layoutCustom, getString(R.string.string_prompt), getString(R.string.button_ok), null);
                dlg.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {
                        // With the box unchecked, OK does nothing here: nothing is saved and
                        // saveAndFinish is not called.
                        if (checkBoxAffirm.isChecked()) {
                            // 纠正无效
                            BaseCorrectConfig.getInstance().clear();
                            BaseCorrectConfig.getInstance().save();

                            // 设置坐标系改正
                            tagCorrectParameter solutionParameter = new tagCorrectParameter();

                            // A separate converter, with the current coordinate system and a new
                            // tagCorrectParameter, projects the GNSS point to grid. The
                            // translation is the known grid point minus that projection.
                            CCoordinateConvert converter = new CCoordinateConvert();
                            converter.setCoordinateSystemParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
                            converter.setCorrectParameter(solutionParameter);

                            tagNEhCoord sPoint = new tagNEhCoord();
                            converter.blhToNeh(correctParameter.gnssCoord, sPoint);

                            // Example: known north 1000.000 and projected north 400.000 give a
                            // north shift of 600.000. East and height follow the same
                            // known-minus-projected rule.
                            double fMoveToNorth = correctParameter.knownCoord.getNorth() - sPoint.getNorth();
                            double fMoveToEast = correctParameter.knownCoord.getEast() - sPoint.getEast();
                            double fMoveToHeight = correctParameter.knownCoord.getHeight() - sPoint.getHeight();

                            // 填入平移值
                            solutionParameter.setNorth(fMoveToNorth);
                            solutionParameter.setEast(fMoveToEast);
                            solutionParameter.setHeight(fMoveToHeight);
                            converter.setCorrectParameter(solutionParameter);

                            // The converter's coordinate system parameter, now carrying the shift,
                            // replaces the active one and is saved.
                            CoordSystemManager2.getInstance().setCoordinateSystemParameter(converter.getCoordinateSystemParameter());
                            CoordSystemManager2.getInstance().save();
                            
                            saveAndFinish();
                        }
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {
                    }
                });
                dlg.show();

                return;
            }
            else {
                // 保存基准纠正值
                if (!correctParameter.isSameAs(BaseCorrectConfig.getInstance())) {
                    BaseCorrectConfig.getInstance().copyFrom(correctParameter);
                    BaseCorrectConfig.getInstance().save();
                    BaseCorrectConfig.getInstance().notifyChanged();
                }
            }
        }

        saveAndFinish();
    }

    // 计算平差
    private void calculateResult() {
        if (editMode) {
            correctParameter.pointName = getTextById(R.id.editText_Name);
            correctParameter.knownCoord.setNorth(getConvertedValueById(R.id.editText_North));
            correctParameter.knownCoord.setEast(getConvertedValueById(R.id.editText_East));
            correctParameter.knownCoord.setHeight(getConvertedValueById(R.id.editText_Elevation));

            refreshDisplay(false, true);
        }

        // 点坐标判断
        if ((correctParameter.baseName.isEmpty() && Math.abs(correctParameter.gnssCoord.getLatitude()) + Math.abs(correctParameter.gnssCoord.getLongitude()) < 1e-10)
                || (correctParameter.pointName.isEmpty() && Math.abs(correctParameter.knownCoord.getNorth()) + Math.abs(correctParameter.knownCoord.getEast()) < 1e-4)) {
            return;
        }

        // A failed updateCorrection does not stop the method; the panel below is still rebuilt
        // from getCorrection.
        if (!correctParameter.updateCorrection()) {
            clearTextById(R.string.string_prompt_coordinate_point_equal_error);
        }

        // Stored values are metres; fromMeters converts them to the project length unit and
        // getSuffix appends its label.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        tagNEhCoord solutionNeh = correctParameter.getCorrection();

        int nResultColor = Color.BLACK;
        if (Math.abs(Math.sqrt(solutionNeh.getNorth() * solutionNeh.getNorth() + solutionNeh.getEast() * solutionNeh.getEast())) > 800.0) {
            nResultColor = Color.RED;
        }

        CustomTextViewListLayout textViewResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        textViewResult.clearValues();
        textViewResult.addTextView(getString(R.string.label_adjustment_time), correctParameter.displayTime);

        // The north/east order follows the system display setting, matching the known-point panel.
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            textViewResult.addColoredTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getNorth())) + unitType.getSuffix(), nResultColor);
            textViewResult.addColoredTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getEast())) + unitType.getSuffix(), nResultColor);
        } else {
            textViewResult.addColoredTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getEast())) + unitType.getSuffix(), nResultColor);
            textViewResult.addColoredTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getNorth())) + unitType.getSuffix(), nResultColor);
        }
        textViewResult.addColoredTextView(getString(R.string.label_adjustment_value_height), TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getHeight())) + unitType.getSuffix(), nResultColor);

        // The base-change option shows only when editing the global configuration and the GNSS
        // point came with a reference station key in remark.
        setVisibilityById(R.id.checkButton_DisplayBaseChanged, (!fromBaseParameter && !correctParameter.remark.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Measures a new GNSS point. The survey screen's reply uses the GNSS row's request code, so
     * onActivityResult treats it like a library pick. Nothing starts when DeviceLinkManager's time
     * check for this menu returns true.
     */
    private void startTextPointSurvey() {
        if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
            return;
        }

        Intent it = new Intent();
        it.putExtra("ReturnSurveyPoint", true);
        it.putExtra("ControlPoint", true);
        it.putExtra("SavePointPrompt", true);
        it.setClass(this, TextPointSurveyActivity.class);
        startActivityForResult(it, R.id.linearLayout_GnssPoint);
    }

    /**
     * Persists editMode and closes through super.finish, which skips the keyboard and
     * unsaved-change checks of the overridden finish. Call this, not finish, once the decision to
     * close has been made.
     */
    private void saveAndFinish() {
        SoftwareSettings.getInstance().setCorrectEditMode(editMode);
        SoftwareSettings.getInstance().save();
        if (!fromBaseParameter) {
            sFirstRun = false;
        }

        super.finish();
    }

    /**
     * @param locationUpdated 位置更新
     * @param updateKnownPoint 控制点更新
     */
    private void refreshDisplay(boolean locationUpdated, boolean updateKnownPoint) {
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        if (locationUpdated) {
            CustomTextViewListLayout textViewGnssPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssPoint);
            textViewGnssPoint.clearValues();
            textViewGnssPoint.addTextView(getString(R.string.string_name), correctParameter.baseName);

            // An unset GNSS point shows blank rows rather than zero coordinates, using the same
            // test as calculateResult.
            if ((correctParameter.baseName.isEmpty() && Math.abs(correctParameter.gnssCoord.getLatitude()) + Math.abs(correctParameter.gnssCoord.getLongitude()) < 1e-10)) {
                textViewGnssPoint.addTextView(getString(R.string.string_latitude), "");
                textViewGnssPoint.addTextView(getString(R.string.string_longitude), "");
                textViewGnssPoint.addTextView(getString(R.string.string_altitude), "");
            } else {
                AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();

                // The station row appears only when remark matches a reference station stored in
                // the project database.
                tagGnssRefStationItem refStationItem = ProjectDatabase.getInstance().getRefStation(correctParameter.remark);
                if (null != refStationItem) {
                    textViewGnssPoint.addTextView(getString(R.string.string_base_id_show), refStationItem.getBaseId());
                }

                textViewGnssPoint.addTextView(getString(R.string.string_latitude), angleFormat.formatDirected(correctParameter.gnssCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                textViewGnssPoint.addTextView(getString(R.string.string_longitude), angleFormat.formatDirected(correctParameter.gnssCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                textViewGnssPoint.addTextView(getString(R.string.string_altitude), TextUtil.formatDouble(unitType.fromMeters(correctParameter.gnssCoord.getHeight())) + unitType.getSuffix());
            }
        }

        if (updateKnownPoint) {
            CustomTextViewListLayout textViewKnownPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_KnownPoint);
            textViewKnownPoint.clearValues();
            if (!correctParameter.pointName.isEmpty()) {
                textViewKnownPoint.addTextView(getString(R.string.string_name), correctParameter.pointName);
            }

            // The edit field is refreshed even outside edit mode, so a later toggle shows the
            // current point.
            setTextById(R.id.editText_Name, correctParameter.pointName);
            // Same unset test as calculateResult; blank rows and empty fields replace zero
            // coordinates.
            if ((correctParameter.pointName.isEmpty() && Math.abs(correctParameter.knownCoord.getNorth()) + Math.abs(correctParameter.knownCoord.getEast()) < 1e-4)) {
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewKnownPoint.addTextView(getString(R.string.string_northing), "");
                    textViewKnownPoint.addTextView(getString(R.string.string_easting), "");
                } else {
                    textViewKnownPoint.addTextView(getString(R.string.string_easting), "");
                    textViewKnownPoint.addTextView(getString(R.string.string_northing), "");
                }
                textViewKnownPoint.addTextView(getString(R.string.string_elevation), "");

                setTextById(R.id.editText_North, "");
                setTextById(R.id.editText_East, "");
                setTextById(R.id.editText_Elevation, "");
            } else {
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewKnownPoint.addTextView(getString(R.string.string_northing),
                            TextUtil.formatDouble(unitType.fromMeters(correctParameter.knownCoord.getNorth())) + unitType.getSuffix());
                    textViewKnownPoint.addTextView(getString(R.string.string_easting),
                            TextUtil.formatDouble(unitType.fromMeters(correctParameter.knownCoord.getEast())) + unitType.getSuffix());
                } else {
                    textViewKnownPoint.addTextView(getString(R.string.string_easting),
                            TextUtil.formatDouble(unitType.fromMeters(correctParameter.knownCoord.getEast())) + unitType.getSuffix());
                    textViewKnownPoint.addTextView(getString(R.string.string_northing),
                            TextUtil.formatDouble(unitType.fromMeters(correctParameter.knownCoord.getNorth())) + unitType.getSuffix());
                }
                textViewKnownPoint.addTextView(getString(R.string.string_elevation),
                        TextUtil.formatDouble(unitType.fromMeters(correctParameter.knownCoord.getHeight())) + unitType.getSuffix());

                // Edit fields are filled through setDistanceValue from the stored values, not from
                // the formatted text used in the list rows.
                setDistanceValue(R.id.editText_North, correctParameter.knownCoord.getNorth());
                setDistanceValue(R.id.editText_East, correctParameter.knownCoord.getEast());
                setDistanceValue(R.id.editText_Elevation, correctParameter.knownCoord.getHeight());
            }
        }

        // The result panel is rebuilt only on a full refresh and shows rows only when
        // hasCorrection is true. Unlike calculateResult, it uses no red warning colour.
        if (locationUpdated && updateKnownPoint) {
            tagNEhCoord solutionNeh = correctParameter.getCorrection();

            CustomTextViewListLayout textViewResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
            textViewResult.clearValues();
            if (correctParameter.hasCorrection()) {
                textViewResult.addTextView(getString(R.string.label_adjustment_time), correctParameter.displayTime);

                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    textViewResult.addTextView(getString(R.string.label_adjustment_value_north),
                            TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getNorth())) + unitType.getSuffix());
                    textViewResult.addTextView(getString(R.string.label_adjustment_value_east),
                            TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getEast())) + unitType.getSuffix());
                } else {
                    textViewResult.addTextView(getString(R.string.label_adjustment_value_east),
                            TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getEast())) + unitType.getSuffix());
                    textViewResult.addTextView(getString(R.string.label_adjustment_value_north),
                            TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getNorth())) + unitType.getSuffix());
                }

                textViewResult.addTextView(getString(R.string.label_adjustment_value_height),
                        TextUtil.formatDouble(unitType.fromMeters(solutionNeh.getHeight())) + unitType.getSuffix());
            }
            setVisibilityById(R.id.checkButton_DisplayBaseChanged, (!fromBaseParameter && !correctParameter.remark.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only result code 998 is read. The request code, which is the id of the row that launched the
     * picker, tells which point to replace. A missing database record ends the method silently.
     * Outside edit mode, each change recalculates right away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 998: {
                if (data != null) {
                    if (requestCode == R.id.linearLayout_KnownPoint) {
                        // An ObjectID of zero or more loads a stored point. A negative or absent
                        // ObjectID takes the coordinates from the extras, each defaulting to 0.0,
                        // with an empty name.
                        long pointId = data.getLongExtra("ObjectID", -1);
                        if (pointId >= 0) {
                            PointRecord3 pt = ProjectDatabase.getInstance().getPoint(pointId);
                            if (pt == null) {
                                return;
                            }

                            tagNEhCoord sPstNeh = pt.getNehCoord();

                            correctParameter.pointName = pt.name;
                            correctParameter.knownCoord.setNorth(sPstNeh.getNorth());
                            correctParameter.knownCoord.setEast(sPstNeh.getEast());
                            correctParameter.knownCoord.setHeight(sPstNeh.getHeight());
                        } else {
                            correctParameter.pointName = "";
                            correctParameter.knownCoord.setNorth(data.getDoubleExtra("PointNorth", 0.0));
                            correctParameter.knownCoord.setEast(data.getDoubleExtra("PointEast", 0.0));
                            correctParameter.knownCoord.setHeight(data.getDoubleExtra("PointHeight", 0.0));
                        }

                        // Only the known-point panel is redrawn here; calculateResult redraws the
                        // result.
                        refreshDisplay(false, true);

                        // In edit mode the picked point only fills the edit fields, and Calculate
                        // reads them back.
                        if (!editMode) {
                            calculateResult();
                        }
                    } else if (requestCode == R.id.linearLayout_GnssPoint) {
                        if (data.getLongExtra("ObjectID", -1) >= 0) {
                            PointRecord3 pt = ProjectDatabase.getInstance().getPoint(data.getLongExtra("ObjectID", -1));
                            if (pt == null) {
                                return;
                            }

                            correctParameter.baseName = pt.name;

                            // For survey records whose sensor type value is at or below the bubble
                            // type's value, the phase height is subtracted from the altitude. For
                            // example, altitude 52.300 with phase height 1.800 stores 50.500.
                            // Other sensor types keep the recorded altitude.
                            if (null != pt.surveyRecord) {
                                correctParameter.gnssCoord.setLatitude(pt.surveyRecord.getLatitude());
                                correctParameter.gnssCoord.setLongitude(pt.surveyRecord.getLongitude());
                                correctParameter.gnssCoord
                                        .setHeight(pt.surveyRecord.getAltitude()
                                                - (pt.surveyRecord.getSensorType().getValue() <= SensorType.TYPE_SENSOR_BUBBLE.getValue() ? pt.surveyRecord.getPhaseHeight()
                                                        : 0.0));

                                // A reference station on the record is inserted into the project
                                // database, and its key is kept in remark. refreshDisplay later
                                // uses that key to show the station and the base-change option.
                                tagGnssRefStationItem refStationItem = pt.surveyRecord.getRefStation();
                                if (null != refStationItem) {
                                    correctParameter.remark = refStationItem.getKeyId();
                                    ProjectDatabase.getInstance().insertRefStation(refStationItem);
                                } else {
                                    correctParameter.remark = "";
                                }
                            } else {
                                // Without a survey record, the point's stored BLH coordinate is
                                // used and no station is linked.
                                tagBLHCoord sPstBlh = pt.getCoord();

                                correctParameter.gnssCoord.setLatitude(sPstBlh.getLatitude());
                                correctParameter.gnssCoord.setLongitude(sPstBlh.getLongitude());
                                correctParameter.gnssCoord.setHeight(sPstBlh.getHeight());

                                correctParameter.remark = "";
                            }
                        } else {
                            // A negative ObjectID takes the origin coordinates from the extras
                            // with an empty name.
                            correctParameter.baseName = "";
                            correctParameter.gnssCoord.setLatitude(data.getDoubleExtra("OrgLatitude", 0.0));
                            correctParameter.gnssCoord.setLongitude(data.getDoubleExtra("OrgLongitude", 0.0));
                            correctParameter.gnssCoord.setHeight(data.getDoubleExtra("OrgAltitude", 0.0));
                            correctParameter.remark = "";
                        }

                        // Redraws only the GNSS panel before recalculating.
                        refreshDisplay(true, false);

                        if (!editMode) {
                            calculateResult();
                        }
                    }
                }
            }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Calculate: {
                calculateResult();
            }
                break;
            case R.id.button_Clear: {
                correctParameter.clear();
                refreshDisplay(true, true);
            }
                break;
            case R.id.button_OK: {
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                applyResult();
            }
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the layout in the current language without touching correctParameter or editMode,
     * repeating the onCreate view steps so the panels show the same values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_correct_parameter_calculate);

        initViews();
        // Called after each initViews, here and in onCreate, with the north and east field ids.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);

        refreshDisplay(true, true);
    }

    /**
     * sFirstRun is raised before any other step. A non-empty BaseCorrectParameter string sets
     * fromBaseParameter and is parsed into correctParameter; otherwise the stored
     * BaseCorrectConfig is copied in. editMode is set before initViews, which reads it for icons
     * and field visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        sFirstRun = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_parameter_calculate);
        if(isKplMode()) {
            editMode = true;
        }
        else {
            editMode = SoftwareSettings.getInstance().isCorrectEditMode();
        }
        String sCorrectParameter = getIntent().getStringExtra("BaseCorrectParameter");
        if (null != sCorrectParameter && !sCorrectParameter.isEmpty()) {
            sFirstRun = false;
            fromBaseParameter = true;
            correctParameter.parse(sCorrectParameter);
        } else {
            correctParameter.copyFrom(BaseCorrectConfig.getInstance());
        }

        initViews();
        exchangeViewsById(R.id.editText_North, R.id.editText_East);

        refreshDisplay(true, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that AppHelper recognizes as a device code starts a point survey and consumes the
        // event.
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            startTextPointSurvey();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // 关闭软键盘
        View vCustomKeyboard = findViewById(R.id.inputViewCustom);
        if (null != vCustomKeyboard && vCustomKeyboard.getVisibility() == View.VISIBLE) {
            vCustomKeyboard.setVisibility(View.GONE);

            return;
        }

        // Caller-supplied parameters never prompt here, and closing this way sets no result for
        // the caller.
        if (!fromBaseParameter && !correctParameter.isSameAs(BaseCorrectConfig.getInstance())) {
            // 判断改正数是否小于800米
            tagNEhCoord nehOffset = correctParameter.getCorrection();
            if (Math.abs(Math.sqrt(nehOffset.getNorth() * nehOffset.getNorth() + nehOffset.getEast() * nehOffset.getEast())) < 800.0) {
                MessageDialog dlg = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_apply_result, R.string.button_apply, R.string.button_no, false);
                dlg.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {
                        applyResult();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {
                        saveAndFinish();
                    }
                });
                dlg.show();
                return;
            }
        }
        // 保存参数
        saveAndFinish();
    }
}
