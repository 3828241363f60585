/*
 * Builds the Geo variant of the basic device settings page and turns the user's choices into
 * receiver commands. When the view is first created, the tilt, threshold, output-rate,
 * solution-type and toggle controls are filled from DeviceManager's device info and from
 * SystemConfig, and tiltCalibrationEnabled is computed. On save, buildCommandList stores the tilt
 * mode and output rates in SystemConfig and overwrites the device-info threshold strings. It then
 * returns an ordered list of CommandItems that ends with GETALL when anything was queued.
 * buildCommandList and the helper calls look views up in rootView, so onCreateView must have run
 * first.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.ContinuousRtkType;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment_Geo extends DeviceSettingBasicInfoFragment {

    /**
     * Set once in initSettingViews and read later by buildCommandList. It is true only when the
     * receiver is in TiltSurvey mode and has reported a non-empty position threshold string. Only
     * then are the two calibration-threshold commands sent.
     */
    private boolean tiltCalibrationEnabled = false;

    /**
     * Called once from onCreateView, after rootView has been inflated. It adds every label to the
     * selectors, so running it again on the same view would add the labels a second time.
     */
    private void initSettingViews() {
        tiltCalibrationEnabled = DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey
                && !DeviceManager.getInstance().deviceInfo.posThreshold.isEmpty();

        CustomTextViewLayoutSelect layoutSelectTiltSurvey = rootView.findViewById(R.id.linearLayout_TiltSurvey);
        // Each label's id is a SensorMode value. The selection read back in buildCommandList is
        // therefore a SensorMode value, not a list position. The set of options depends on the
        // receiver's tilt mode, and only some modes offer the electronic bubble.
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_disable),
                    SensorMode.MODE_SENSOR_NULL.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_tilt_correction),
                    SensorMode.MODE_SENSOR_INS.getValue());
        } else if (DeviceManager.getInstance().getTiltMode() == TiltMode.Incline) {
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_disable),
                    SensorMode.MODE_SENSOR_NULL.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_e_bubble),
                    SensorMode.MODE_SENSOR_BUBBLE.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_tilt_correction),
                    SensorMode.MODE_SENSOR_TILT.getValue());
        } else if (DeviceManager.getInstance().getTiltMode() == TiltMode.E_Bubble) {
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_disable),
                    SensorMode.MODE_SENSOR_NULL.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_e_bubble),
                    SensorMode.MODE_SENSOR_BUBBLE.getValue());
        } else if (DeviceManager.getInstance().getTiltMode() == TiltMode.Incline_South) {
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_disable),
                    SensorMode.MODE_SENSOR_NULL.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_tilt_correction),
                    SensorMode.MODE_SENSOR_TILT_SOUTH.getValue());
        } else {
            // Any other tilt mode, None included, still gets all three options so that the stored
            // sensor mode can be selected, but the selector is hidden.
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_disable),
                    SensorMode.MODE_SENSOR_NULL.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_e_bubble),
                    SensorMode.MODE_SENSOR_BUBBLE.getValue());
            layoutSelectTiltSurvey.addLabelWithId(AppHelper.getStringById(R.string.string_tilt_correction),
                    SensorMode.MODE_SENSOR_TILT.getValue());
            layoutSelectTiltSurvey.setVisibility(View.GONE);
        }

        // Whatever tilt option is picked, the separate tiltSurveySetting view is hidden.
        layoutSelectTiltSurvey.setOnItemSelectListener(
                new CustomTextViewLayoutSelect.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(View view, String sItemName, int id) {
                        setViewVisibility(R.id.tiltSurveySetting, View.GONE);
                    }
                });

        // 倾斜测量精度HDOP
        final CustomTextViewLayoutSelectEdit editTextTiltSurveyGnssHdop = rootView.findViewById(R.id.editText_GnssHDOP);
        // The HDOP, VDOP, HRMS, VRMS and per-measurement HRMS fields all offer the same twelve
        // preset values, in ascending order from 0.02 to 5.
        String[] nHdop = new String[]{"0.02", "0.03", "0.05", "0.1", "0.2", "0.3", "0.5", "1", "1.5", "2", "3", "5"};

        editTextTiltSurveyGnssHdop.addValueArray(nHdop);
        editTextTiltSurveyGnssHdop.setTitle(
                TextUtil.format2("%s(HDOP)", AppHelper.getStringById(R.string.string_tilt_survey_precision_gnss_limit)));

        // 倾斜测量精度VDOP
        final CustomTextViewLayoutSelectEdit editTextTiltSurveyGnssVdop =
                rootView.findViewById(R.id.editText_GnssVDOP);

        editTextTiltSurveyGnssVdop.setTitle(
                TextUtil.format2("%s(VDOP)", AppHelper.getStringById(R.string.string_tilt_survey_precision_gnss_limit)));

        String[] nVdop = new String[]{"0.02", "0.03", "0.05", "0.1", "0.2", "0.3", "0.5", "1", "1.5", "2", "3", "5"};
        editTextTiltSurveyGnssVdop.addValueArray(nVdop);

        // 倾斜测量精度HRMS
        final CustomTextViewLayoutSelectEdit editTextGnssHRMS = rootView.findViewById(R.id.editText_GnssHRMS);
        editTextGnssHRMS.setTitle(
                TextUtil.format2("%s(HRMS)", AppHelper.getStringById(R.string.string_tilt_survey_precision_gnss_limit)));
        String[] nHrms = new String[]{"0.02", "0.03", "0.05", "0.1", "0.2", "0.3", "0.5", "1", "1.5", "2", "3", "5"};
        editTextGnssHRMS.addValueArray(nHrms);

        // 倾斜测量精度VRMS
        final CustomTextViewLayoutSelectEdit editTextGnssVRMS = rootView.findViewById(R.id.editText_GnssVRMS);
        editTextGnssVRMS.setTitle(
                TextUtil.format2("%s(VRMS)", AppHelper.getStringById(R.string.string_tilt_survey_precision_gnss_limit)));
        String[] nVrms = new String[]{"0.02", "0.03", "0.05", "0.1", "0.2", "0.3", "0.5", "1", "1.5", "2", "3", "5"};
        editTextGnssVRMS.addValueArray(nVrms);

        // 倾斜过程中每次测量精度限制的HRMS (m)
        final CustomTextViewLayoutSelectEdit editTextHRMS = rootView.findViewById(R.id.editText_HRMS);
        editTextHRMS.setTitle(
                TextUtil.format2("%s(m)", AppHelper.getStringById(R.string.string_tilt_survey_precision_limit)));

        String[] nRtkMethodName = new String[]{"0.02", "0.03", "0.05", "0.1", "0.2", "0.3", "0.5", "1", "1.5", "2", "3", "5"};
        editTextHRMS.addValueArray(nRtkMethodName);


        // 倾斜测量参数调用
        final CustomTextViewLayoutSelect layoutSelectTiltParam = rootView.findViewById(R.id.layoutSelectTiltParam);
        // These labels have no explicit ids, so their order is what matters: 0 is normal, 1 is
        // strict and 2 is custom. The preset detection below and the branches in buildCommandList
        // rely on this order.
        layoutSelectTiltParam.addLabel(AppHelper.getStringById(R.string.string_solution_type_normal));
        layoutSelectTiltParam.addLabel(AppHelper.getStringById(R.string.string_solution_type_strict));
        layoutSelectTiltParam.addLabel(AppHelper.getStringById(R.string.label_shortcut_custom));

        layoutSelectTiltParam.setOnItemSelectListener(
                new CustomTextViewLayoutSelect.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(View view, String sItemName, int id) {
                        // Only the custom choice (id 2) shows the five threshold fields. Normal
                        // and strict hide them because buildCommandList then writes fixed values.
                        setViewVisibility(R.id.editText_GnssHDOP,
                                (id == 2) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.editText_GnssVDOP,
                                (id == 2) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.editText_GnssHRMS,
                                (id == 2) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.editText_GnssVRMS,
                                (id == 2) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.editText_HRMS,
                                (id == 2) ? View.VISIBLE : View.GONE);
                    }
                });

        // 从配置中读取参数
        StringSplitter splitter = new StringSplitter();
        // The position threshold is stored as four pipe-separated numbers in the order HDOP, VDOP,
        // HRMS, VRMS. For example, "1.5|3.0|0.03|0.05" fills the fields with 1.5, 3.0, 0.03 and
        // 0.05. The fifth value, the per-measurement HRMS, comes from its own hrmsThreshold
        // string.
        splitter.split(DeviceManager.getInstance().deviceInfo.posThreshold, "\\|");

        setDoubleText(R.id.editText_GnssHDOP, splitter.getDouble(0));
        setDoubleText(R.id.editText_GnssVDOP, splitter.getDouble(1));
        setDoubleText(R.id.editText_GnssHRMS, splitter.getDouble(2));
        setDoubleText(R.id.editText_GnssVRMS, splitter.getDouble(3));
        setDoubleText(R.id.editText_HRMS,
                NumberParser.parseDouble(DeviceManager.getInstance().deviceInfo.hrmsThreshold));

        // The values are read back from the fields as doubles, so each one is compared within a
        // 1e-4 tolerance rather than with ==. All five values 99, 99, 99, 99 and 0.05 match the
        // normal preset. The values 1.5, 3.0, 0.03, 0.05 and 0.03 match the strict preset.
        // Anything else, such as an HDOP of 2, falls through to custom.
        if ((Math.abs(getDoubleValue(R.id.editText_GnssHDOP) - 99) < 1e-4) && (Math.abs(
                getDoubleValue(R.id.editText_GnssVDOP) - 99) < 1e-4)
                && (Math.abs(getDoubleValue(R.id.editText_GnssHRMS) - 99) < 1e-4) && (Math.abs(
                getDoubleValue(R.id.editText_GnssVRMS) - 99) < 1e-4)
                && (Math.abs(getDoubleValue(R.id.editText_HRMS) - 0.05) < 1e-4)) {
            layoutSelectTiltParam.selectById(0);
        } else if ((Math.abs(getDoubleValue(R.id.editText_GnssHDOP) - 1.5) < 1e-4) && (Math.abs(
                getDoubleValue(R.id.editText_GnssVDOP) - 3.0) < 1e-4)
                && (Math.abs(getDoubleValue(R.id.editText_GnssHRMS) - 0.03) < 1e-4) && (Math.abs(
                getDoubleValue(R.id.editText_GnssVRMS) - 0.05) < 1e-4)
                && (Math.abs(getDoubleValue(R.id.editText_HRMS) - 0.03) < 1e-4)) {
            layoutSelectTiltParam.selectById(1);
        } else {
            layoutSelectTiltParam.selectById(2);
        }

        // 倾斜测量参数
        layoutSelectTiltSurvey.selectById(SystemConfig.getInstance().getCoordinateSensorMode().getValue());

        // 数据输出频率
        final CustomTextViewLayoutSelect layoutSelectGgaFrequency =
                rootView.findViewById(R.id.editText_GGAFrequency);
        // GGA ids are output periods in milliseconds, not rates: 1000 ms is 1 Hz, 500 ms is 2 Hz,
        // 200 ms is 5 Hz and 100 ms is 10 Hz. buildCommandList divides 1000 by the stored id to
        // get the rate back.
        layoutSelectGgaFrequency.addLabelWithId("1HZ", 1000);

        int nMaxReceiverRate = DeviceManager.getInstance().deviceInfo.roverInfo.maxFrequency;
        // A receiver that reports no maximum rate (zero or negative) is treated as supporting 5
        // Hz. It is then offered 1, 2 and 5 Hz.
        if (nMaxReceiverRate <= 0) {
            nMaxReceiverRate = 5;
        }
        layoutSelectGgaFrequency.setVisibility(View.VISIBLE);

        // The rates are added in ascending order up to the receiver's maximum. A reported maximum
        // of 8 gives 1, 2 and 5 Hz; a maximum of 1 gives only 1 Hz.
        if (nMaxReceiverRate >= 2) {
            layoutSelectGgaFrequency.addLabelWithId("2HZ", 500);
        }

        if (nMaxReceiverRate >= 5) {
            layoutSelectGgaFrequency.addLabelWithId("5HZ", 200);
        }

        if (nMaxReceiverRate >= 10) {
            layoutSelectGgaFrequency.addLabelWithId("10HZ", 100);
        }
        // SystemConfig stores the GGA setting in the same millisecond-period form as the ids, so
        // the stored value selects its label directly.
        layoutSelectGgaFrequency
                .selectById(SystemConfig.getInstance().getGgaFrequency());

        // 惯导输出频率
        final CustomTextViewLayoutSelect layoutSelectInsFrequency =
                rootView.findViewById(R.id.editText_InsFrequency);
        // Unlike GGA, the INS ids are the rates themselves in Hz. buildCommandList puts the value
        // straight into the SENSOR.FREQUENCY command.
        layoutSelectInsFrequency.addLabelWithId("1HZ", 1);
        layoutSelectInsFrequency.addLabelWithId("5HZ", 5);
        layoutSelectInsFrequency
                .selectById(SystemConfig.getInstance().getInsFrequency());

        // Only TiltSurvey mode makes the INS rate selector visible here. Every other mode leaves
        // the layout's own visibility untouched.
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
            layoutSelectInsFrequency.setVisibility(View.VISIBLE);
        }

        // The continuous-RTK toggle is offered only to a rover whose continuous-RTK type code is
        // at least the aRTK code. buildCommandList only sends toggle commands when this button is
        // visible.
        if ((DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover) && (
                DeviceManager.getInstance().getContinuousRtkType().getCode()
                        >= ContinuousRtkType.TYPE_CONT_RTK_ARTK.getCode())) {
            CustomCheckButton checkBoxArtk = rootView.findViewById(R.id.checkButton_aRtk);
            checkBoxArtk.setChecked(DeviceManager.getInstance().isArtkEnabled());
            checkBoxArtk.setVisibility(View.VISIBLE);

            // For the xFill type, the same button is reused with "aRTK" in its caption replaced by
            // "xFill". A caption without "aRTK" is left as it is.
            if (DeviceManager.getInstance().getContinuousRtkType() == ContinuousRtkType.TYPE_CONT_RTK_XFILL) {
                String szName = checkBoxArtk.getText().toString();

                if (szName.contains("aRTK")) {
                    checkBoxArtk.setText(szName.replace("aRTK", "xFill"));
                }
            }
        }

        // The check states are always loaded, but each box is shown only when the matching support
        // flag is set. buildCommandList checks the same flags before comparing the boxes.
        setCheckedValue(R.id.checkBox_tts,
                DeviceManager.getInstance().deviceInfo.ttsEnabled);

        setCheckedValue(R.id.checkBox_base_alert,
                DeviceManager.getInstance().deviceInfo.baseAlertChecked);
        if (DeviceManager.getInstance().deviceInfo.baseAlertVisible) {
            setViewVisibility(R.id.checkBox_base_alert,View.VISIBLE);
        }

        if (DeviceManager.getInstance().isTtsSupported()) {
            setViewVisibility(R.id.checkBox_tts,View.VISIBLE);
        }

        CustomTextViewLayoutSelect layoutSelect_SolutionType = rootView.findViewById(R.id.layoutSelect_SolutionType);
        boolean nShowSolutionType = false;
        // The model name is uppercased once, so the substring tests below are case-insensitive.
        // buildCommandList repeats the same tests to decide whether to send a solution-type
        // command.
        String szModel = DeviceManager.getInstance().deviceInfo.modelName.toUpperCase();
        // NOVATEL is tested first. Its branch uses ids 0 to 2, while the H/P branch uses ids 3 to
        // 5, so the switch in buildCommandList can tell the two command families apart by id
        // alone.
        if (szModel.contains("NOVATEL")) {
            layoutSelect_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_normal), 0);
            layoutSelect_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_strict), 1);
            // The initial selection comes from getArithmeticType. It is overridden to 2 only when
            // the link reports the EXTRA_SAFE quality level.
            int nSolutionType = DeviceLinkManager.getInstance().getArithmeticType();

            String szQualityLevel = DeviceManager.getInstance().rtkConfig.linkSettings.qualityLevel;
            // The extra-safe option is offered only when the link reports a non-empty quality
            // level.
            if(szQualityLevel.length() > 0) {
                layoutSelect_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_extra_safe), 2);
                if(szQualityLevel.equals("EXTRA_SAFE")) {
                    nSolutionType = 2;
                }
            }
            layoutSelect_SolutionType.selectById(nSolutionType);
            nShowSolutionType = true;
        } else if(szModel.contains("H") || szModel.contains("P")) {
            layoutSelect_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_normal), 3);
            layoutSelect_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_survey), 5);
            layoutSelect_SolutionType.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_strict), 4);
            String szQualityLevel = DeviceManager.getInstance().rtkConfig.linkSettings.qualityLevel;
            // The reported quality level is matched case-insensitively. "SureFix" selects 4,
            // "SURVEY" selects 5, and anything else, including an empty string, keeps normal (3).
            int nSolutionType = 3;
            if(szQualityLevel.equalsIgnoreCase("SureFix")){
                nSolutionType = 4;
            }else if(szQualityLevel.equalsIgnoreCase("SURVEY")){
                nSolutionType = 5;
            }
            layoutSelect_SolutionType.selectById(nSolutionType);
            nShowSolutionType = true;
        }
        // When the model matches neither family, the selector stays hidden. buildCommandList then
        // sends no solution-type command.
        layoutSelect_SolutionType.setVisibility(nShowSolutionType ? View.VISIBLE : View.GONE);

        setCheckedValue(R.id.checkBox_wifi,
                DeviceManager.getInstance().deviceInfo.wifiEnabled);

        if (DeviceManager.getInstance().isWifiSupported()) {
            setViewVisibility(R.id.checkBox_wifi,View.VISIBLE);
        }

        setCheckedValue(R.id.checkBox_Network,
                DeviceManager.getInstance().deviceInfo.networkEnabled);
        setCheckedValue(R.id.checkBox_ShareNet,
                DeviceManager.getInstance().deviceInfo.shareNetEnabled);

        // Network and network sharing are shown together under a single support flag.
        if (DeviceManager.getInstance().isNetworkSupported()) {
            setViewVisibility(R.id.checkBox_Network,View.VISIBLE);
            setViewVisibility(R.id.checkBox_ShareNet,View.VISIBLE);
        }
    }

    @Override
    public ArrayList<CommandItem> buildCommandList() {
        String szModel = DeviceManager.getInstance().deviceInfo.modelName.toUpperCase();
        boolean bSolutionTypeChanged = false;
        final CustomTextViewLayoutSelect layoutSelect_SolutionType = rootView.findViewById(R.id.layoutSelect_SolutionType);
        // For NOVATEL models, setNmeaMode is applied straight away while the list is being built,
        // not queued as a command. A solution-type command is always queued for both model
        // families, even when the selection has not changed.
        if (szModel.contains("NOVATEL")) {
            bSolutionTypeChanged = true;
            DeviceLinkManager.getInstance().setNmeaMode(layoutSelect_SolutionType.getSelectedId());
        } else if(szModel.contains("H") || szModel.contains("P")) {
            bSolutionTypeChanged = true;
        }

        // 修改倾斜模式
        CustomTextViewLayoutSelect layoutSelectTiltSurvey =
                rootView.findViewById(R.id.linearLayout_TiltSurvey);

        // 保存设置内容
        SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.fromValue(layoutSelectTiltSurvey.getSelectedId()));

        boolean bChange2Nmea = false;
        // 修改GGA输出频率
        final CustomTextViewLayoutSelect layoutSelectGgaFrequency =
                rootView.findViewById(R.id.editText_GGAFrequency);
        // The stored GGA period must be compared before it is overwritten. If they were done the
        // other way round, the comparison would never differ and the output-rate commands would
        // never be queued.
        if (SystemConfig.getInstance().getGgaFrequency() != layoutSelectGgaFrequency.getSelectedId()) {
            SystemConfig.getInstance().setGgaFrequency(layoutSelectGgaFrequency.getSelectedId());

            // 尝试修改GGA输出频率
            bChange2Nmea = true;
        }
        // 修改惯导输出频率
        final CustomTextViewLayoutSelect layoutSelectInsFrequency =
                rootView.findViewById(R.id.editText_InsFrequency);
        if (SystemConfig.getInstance().getInsFrequency() != layoutSelectInsFrequency.getSelectedId()) {
            SystemConfig.getInstance().setInsFrequency(layoutSelectInsFrequency.getSelectedId());
        }

        // The configuration is saved before any command reaches the receiver. The stored tilt mode
        // and output rates therefore change even if the device later rejects the commands.
        SystemConfig.getInstance().saveConfig();

        ArrayList<CommandItem> commandList = new ArrayList<>();

        // With no tilt hardware (TiltMode.None), no sensor or threshold commands are sent.
        if (DeviceManager.getInstance().getTiltMode() != TiltMode.None) {
            CommandItem command = new CommandItem();

            // The selected id is a SensorMode value. 0 turns the sensor output off, 3 uses the
            // stored INS rate (for example "SET,SENSOR.FREQUENCY,5"), and any other option uses a
            // rate of 1.
            if (layoutSelectTiltSurvey.getSelectedId() == 0) {
                command.command = "SET,SENSOR.FREQUENCY,0";
            } else if ((layoutSelectTiltSurvey.getSelectedId() == 3)) {
                command.command = TextUtil.format2("SET,SENSOR.FREQUENCY,%d",
                        SystemConfig.getInstance().getInsFrequency());
            } else {
                command.command = "SET,SENSOR.FREQUENCY,1";
            }

            // The expected reply is the command echoed back inside "@GNSS,...,OK". For example,
            // "SET,SENSOR.FREQUENCY,0" expects "@GNSS,SET,SENSOR.FREQUENCY,0,OK".
            command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

            command.retryCount = 3;
            command.timeout = 5;

            command.description = AppHelper.getStringById(R.string.command_function_sensor_setting);
            commandList.add(command);

            // The calibration thresholds are sent only for option 3, and only when the receiver
            // reported thresholds at load time.
            if ((layoutSelectTiltSurvey.getSelectedId() == 3) && tiltCalibrationEnabled) {
                CustomTextViewLayoutSelect layoutSelectTiltParam =
                        rootView.findViewById(R.id.layoutSelectTiltParam);

                // The deviceInfo strings are overwritten in memory before the receiver
                // acknowledges them. The commands below read their values back from these fields.
                if (layoutSelectTiltParam.getSelectedId() == 0) {
                    // 常规: (99, 99, 99, 99, 0.05)
                    DeviceManager.getInstance().deviceInfo.posThreshold = "99|99|99|99";
                    DeviceManager.getInstance().deviceInfo.hrmsThreshold = "0.05";
                } else if (layoutSelectTiltParam.getSelectedId() == 1) {
                    // 严格: (1.5, 3, 0.03, 0.05, 0.03)
                    DeviceManager.getInstance().deviceInfo.posThreshold = "1.5|3.0|0.03|0.05";
                    DeviceManager.getInstance().deviceInfo.hrmsThreshold = "0.03";
                } else {
                    String posThreshold;
                    String hrmsThreshold;

                    // Custom values are rounded to two decimals. For example, HDOP 1.5, VDOP 3,
                    // HRMS 0.03 and VRMS 0.05 become "1.50|3.00|0.03|0.05".
                    posThreshold = TextUtil.format2("%.2f|%.2f|%.2f|%.2f",
                            getDoubleValue(R.id.editText_GnssHDOP),
                            getDoubleValue(R.id.editText_GnssVDOP),
                            getDoubleValue(R.id.editText_GnssHRMS),
                            getDoubleValue(R.id.editText_GnssVRMS));

                    DeviceManager.getInstance().deviceInfo.posThreshold = posThreshold;

                    hrmsThreshold = TextUtil.format2("%.2f", getDoubleValue(R.id.editText_HRMS));

                    DeviceManager.getInstance().deviceInfo.hrmsThreshold = hrmsThreshold;
                }

                // 修改倾斜设置
                command = new CommandItem();
                command.command = TextUtil.format2("SET,SENSOR.CALIBRATE.POS_THRESHOLD,%s",
                        DeviceManager.getInstance().deviceInfo.posThreshold);
                command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                command.retryCount = 3;
                command.timeout = 5;
                command.description = AppHelper.getStringById(R.string.command_function_sensor_setting);
                commandList.add(command);

                command = new CommandItem();
                command.command = TextUtil.format2("SET,SENSOR.CALIBRATE.HRMS_THRESHOLD,%s",
                        DeviceManager.getInstance().deviceInfo.hrmsThreshold);
                command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                command.retryCount = 3;
                command.timeout = 5;
                command.description = AppHelper.getStringById(R.string.command_function_sensor_setting);
                commandList.add(command);
            }
        }

        if (bSolutionTypeChanged) {
            // Ids 0 to 2 exist only for NOVATEL models and set the RTK quality level. Ids 3 to 5
            // exist only for H/P models and set the RTK fix mode.
            switch (layoutSelect_SolutionType.getSelectedId()) {
                case 0:
                case 1: {
                    CommandItem command = new CommandItem();
                    command.command = "SET,GPS.RTKQUALITYLEVEL,NORMAL";
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description = AppHelper.getStringById(R.string.command_function_solving_setting);
                    commandList.add(command);
                }
                break;

                case 2: {
                    CommandItem command = new CommandItem();
                    command.command = "SET,GPS.RTKQUALITYLEVEL,EXTRA_SAFE";
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description = AppHelper.getStringById(R.string.command_function_solving_setting);
                    commandList.add(command);
                }
                break;

                // Fix-mode ids map as follows: 3 is NORMAL, 4 is SUREFIX and 5 is SURVEY, matching
                // how initSettingViews chose the initial selection.
                case 3: {
                    CommandItem command = new CommandItem();
                    command.command = "SET,GPS.RTKFIXMODE,NORMAL";
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description = AppHelper.getStringById(R.string.command_function_solving_setting);
                    commandList.add(command);
                    break;
                }
                case 4: {
                    CommandItem command = new CommandItem();
                    command.command = "SET,GPS.RTKFIXMODE,SUREFIX";
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description = AppHelper.getStringById(R.string.command_function_solving_setting);
                    commandList.add(command);
                    break;
                }
                case 5: {
                    CommandItem command = new CommandItem();
                    command.command = "SET,GPS.RTKFIXMODE,SURVEY";
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description = AppHelper.getStringById(R.string.command_function_solving_setting);
                    commandList.add(command);
                    break;
                }
            }
        }

        // The rate is 1000 divided by the stored period. Choosing "5HZ" (id 200) gives 1000 / 200
        // = 5, which produces "log,gga,ontime,5hz".
        if (bChange2Nmea) {
            CommandItem command = new CommandItem();
            command.command = TextUtil.format2("log,gga,ontime,%dhz",
                    1000 / SystemConfig.getInstance().getGgaFrequency());

            command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

            command.retryCount = 3;
            command.timeout = 5;

            command.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
            commandList.add(command);

            command = new CommandItem();
            // The BESTPOSA interval is given in seconds. A 200 ms period becomes 200 / 1000.0 =
            // 0.2 before formatting. This command sets no retry count or timeout.
            command.command = TextUtil.format2("set,gps.sendCommand,\"LOG BESTPOSA ONTIME %s\"",
                    TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency() / 1000.0));

            command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
            command.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
            commandList.add(command);
        }

        CustomCheckButton checkButtonArtk =
                rootView.findViewById(R.id.checkButton_aRtk);
        // A command is sent only when the toggle is visible and its state differs from what the
        // device reported.
        if ((checkButtonArtk.getVisibility() == View.VISIBLE) && (checkButtonArtk.isChecked()
                != DeviceManager.getInstance().isArtkEnabled())) {
            // aRTK uses the generic continuous-RTK switch when the device supports it, and
            // otherwise the GPS.ARTK switch with ENABLE/DISABLE wording.
            if (DeviceManager.getInstance().getContinuousRtkType() == ContinuousRtkType.TYPE_CONT_RTK_ARTK) {
                if (DeviceManager.getInstance().isContRtkSupported()) {
                    CommandItem command = new CommandItem();
                    command.command =
                            TextUtil.format2("SET,DEVICE.CONT_RTK.ENABLE,%s",
                                    checkButtonArtk.isChecked() ? "YES" : "NO");

                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

                    command.retryCount = 3;
                    command.timeout = 5;

                    command.description = AppHelper.getStringById(R.string.command_function_set_fxed_life);
                    commandList.add(command);
                } else {
                    CommandItem command = new CommandItem();
                    command.command = TextUtil.format2("SET,GPS.ARTK,%s",
                            checkButtonArtk.isChecked() ? "ENABLE" : "DISABLE");
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description = AppHelper.getStringById(R.string.command_function_set_fxed_life);

                    commandList.add(command);
                }

                // Turning aRTK on also asks the receiver to log GELBD once per second. Turning it
                // off sends no matching stop command.
                if (checkButtonArtk.isChecked()) {
                    CommandItem command = new CommandItem();
                    command.command = "LOG,GELBD,ONTIME,1S";
                    command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                    command.retryCount = 3;
                    command.timeout = 5;
                    command.description =
                            AppHelper.getStringById(R.string.command_function_set_lband_output);

                    commandList.add(command);
                }
            } else if (DeviceManager.getInstance().getContinuousRtkType()
                    == ContinuousRtkType.TYPE_CONT_RTK_XFILL) {
                // xFill uses the same continuous-RTK switch when supported, and otherwise
                // XTRA.ENABLE. The description's "aRTK" text is then swapped for "XTRa". Any other
                // continuous-RTK type with a visible toggle gets no command.
                CommandItem command = new CommandItem();

                if (DeviceManager.getInstance().isContRtkSupported()) {
                    command.command = TextUtil.format2("SET,DEVICE.CONT_RTK.ENABLE,%s",
                            checkButtonArtk.isChecked() ? "YES" : "NO");
                } else {
                    command.command = TextUtil.format2("SET,XTRA.ENABLE,%s",
                            checkButtonArtk.isChecked() ? "YES" : "NO");
                }

                command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
                command.retryCount = 3;
                command.timeout = 5;
                command.description = AppHelper.getStringById(R.string.command_function_set_fxed_life);
                if (command.description.contains("aRTK")) {
                    command.description = command.description.replace("aRTK", "XTRa");
                }
                commandList.add(command);
            }
        }

        // Each of the following toggles is sent only when its support flag is set and the check
        // state differs from the reported device value.
        if (DeviceManager.getInstance().isTtsSupported()
                && (getCheckedValue(R.id.checkBox_tts)
                != DeviceManager.getInstance().deviceInfo.ttsEnabled)) {
            // 修改TTS设置
            CommandItem command = new CommandItem();

            command.command = TextUtil.format2("SET,DEVICE.ENABLE_TTS,%s",
                    getCheckedValue(R.id.checkBox_tts) ? "YES" : "NO");

            command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

            command.retryCount = 3;
            command.timeout = 5;

            command.description = AppHelper.getStringById(R.string.command_function_set_tts);
            commandList.add(command);
        }

        if (DeviceManager.getInstance().deviceInfo.baseAlertVisible && (getCheckedValue(R.id.checkBox_base_alert) != DeviceManager.getInstance().deviceInfo.baseAlertChecked)) {
                // 修改BASE POSTURE ALERT设置
                CommandItem command = new CommandItem();

                command.command = TextUtil.format2("SET,DEVICE.ENABLE_BASE_POSTURE_ALERT,%s",
                        getCheckedValue(R.id.checkBox_base_alert) ? "YES" : "NO");

                command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

                command.retryCount = 3;
                command.timeout = 5;

                command.description = AppHelper.getStringById(R.string.command_function_set_base_param);
                commandList.add(command);
            }

        if (DeviceManager.getInstance().isWifiSupported()
                && (DeviceManager.getInstance().deviceInfo.wifiEnabled != getCheckedValue(R.id.checkBox_wifi))) {
            // 修改WiFi设置
            CommandItem command = new CommandItem();

            command.command = TextUtil.format2("SET,DEVICE.ENABLE_WIFI,%s",
                    getCheckedValue(R.id.checkBox_wifi) ? "YES" : "NO");

            command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

            command.retryCount = 3;
            command.timeout = 5;

            command.description = AppHelper.getStringById(R.string.command_function_set_wifi);
            commandList.add(command);
        }

        // Network and share-net are compared separately, so either one can be sent without the
        // other.
        if (DeviceManager.getInstance().isNetworkSupported()) {
            if (DeviceManager.getInstance().deviceInfo.networkEnabled != getCheckedValue(R.id.checkBox_Network)) {
                // 修改网络连接设置
                CommandItem command = new CommandItem();

                command.command = TextUtil.format2("SET,DEVICE.NETWORK,%s",
                        getCheckedValue(R.id.checkBox_Network) ? "YES" : "NO");

                command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

                command.retryCount = 3;
                command.timeout = 5;

                command.description =
                        AppHelper.getStringById(R.string.command_function_set_network_param);
                commandList.add(command);
            }

            if (DeviceManager.getInstance().deviceInfo.shareNetEnabled != getCheckedValue(R.id.checkBox_ShareNet)) {
                // 修改手机网络共享设置
                CommandItem command = new CommandItem();

                command.command = TextUtil.format2("SET,NETWORK.SHARE_NET,%s",
                        getCheckedValue(R.id.checkBox_ShareNet) ? "YES" : "NO");

                command.response = TextUtil.format2("@GNSS,%s,OK", command.command);

                command.retryCount = 3;
                command.timeout = 5;

                command.description =
                        AppHelper.getStringById(R.string.command_function_set_network_param);
                commandList.add(command);
            }
        }
        // After any change, GETALL is appended last to refresh the device state. Its expected
        // response is the BLUETOOTH.MODEL reply instead of an OK echo, and it uses 5 retries with
        // a timeout of -1.
        if (commandList.size() > 0) {
            CommandItem command = new CommandItem();

            command.command = "GETALL";
            command.response = TextUtil.format2("@GNSS,GET,BLUETOOTH.MODEL");
            command.retryCount = 5;
            command.timeout = -1;

            command.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commandList.add(command);
        }

        return commandList;
    }

    /**
     * Returns false before the view exists. After that, it reports a change whenever tilt option 3
     * is selected, whatever the other fields hold.
     */
    @Override
    public boolean hasUnsavedChanges() {
        if (rootView == null) {
            return false;
        }

        boolean bChanged = false;

        CustomTextViewLayoutSelect layoutSelectTiltSurvey =
                rootView.findViewById(R.id.linearLayout_TiltSurvey);

        if (layoutSelectTiltSurvey.getSelectedId() == 3) {
            bChanged = true;
        }

        return bChanged;
    }

    /**
     * Does nothing before the view exists. Otherwise it calls setDefaultIndex(0) on the tilt
     * selector.
     */
    @Override
    public void onSettingsChanged() {
        if (rootView == null) {
            return;
        }
        CustomTextViewLayoutSelect layoutSelectTiltSurvey =
                rootView.findViewById(R.id.linearLayout_TiltSurvey);

        layoutSelectTiltSurvey.setDefaultIndex(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // A fragment whose view already exists reuses it. This keeps initSettingViews from adding
        // its labels again and from recomputing tiltCalibrationEnabled.
        if (null != rootView) {
            return rootView;
        }

        rootView =
                inflater.inflate(R.layout.layout_device_setting_basic_info_geo, container, false);

        initSettingViews();

        return rootView;
    }
}
