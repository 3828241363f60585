package com.melvilor.survey.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.alpha.surpro.R;
import com.qx.wz.device.QxDeviceManager;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.CommandType2;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.device.setting.TiltSurveyInitializeActivity;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_ComNav;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Fmi;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_HiTarget;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Unicore;
import com.melvilor.device.setting.TiltSurveyMagneticActivity;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.SurveyWorkMode;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.record.RecordBase;

import app.core.cad.EntityType;
import app.device.link.BluetoothTiltLink;
import app.device.link.DataLink;
import app.survey.config.AntennaType;
import app.core.device.config.WorkMode;

import java.util.ArrayList;

/**
 * Routes survey display actions to receiver commands, prompt dialogs and point recording, and
 * forwards values to at most one registered listener.
 */
public class FunctionDispatcher {
    private static FunctionDispatcher instance;
    private FunctionActionListener listener = null;
    private boolean enabled = true;

    /**
     * Callbacks the display implements; dispatchResult reaches it only through notifyValue.
     */
    public static interface FunctionActionListener {
        public void handleEvent(EventType eventType);

        public void handleCommand(EntityType entityType);

        public FunctionType getFunctionType();

        public void setFunctionType(FunctionType functionType);

        public void notifyValue(double value, String info);

        public void handleMessage2(EntityType entityType);

        DrawPanelView getDrawPanel();

        void onLayerChanged();
    }

    /**
     * Stores the new sensor mode, then sends the matching commands for the active receiver command
     * type. Types without a branch send nothing unless the mode is INS and the link is in rover
     * mode.
     */
    public void applySensorMode(SensorMode sensorType) {
        SystemConfig.getInstance().setCoordinateSensorMode(sensorType);
        // Saved before any branch runs, because the ComNav and Alpha branches read the mode back
        // from SystemConfig rather than from sensorType.
        SystemConfig.getInstance().saveConfig();

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
            QxDeviceManager.getInstance().getNoCacheSendHandler()
                    .exeQxImuWork(sensorType == SensorMode.MODE_SENSOR_INS ? 1 : 0);
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI) {
            DataLink connection2 = DeviceLinkManager.getInstance().getConnection();
            if (null != connection2 && connection2 instanceof DataLink) {
                BluetoothTiltLink linkCommand = (BluetoothTiltLink) connection2;
                linkCommand.setOutputMode(sensorType == SensorMode.MODE_SENSOR_INS ? 2 : 0);
            }
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
            ArrayList<CommandItem> commandList = new ArrayList<>();
            CommandItem commandItem = new CommandItem();
            // INS sends the configured INS frequency, MODE_SENSOR_NULL sends 0, and any other mode
            // sends 1.
            commandItem.command =
                    "SET,SENSOR.FREQUENCY," +
                            (sensorType == SensorMode.MODE_SENSOR_INS ? SystemConfig.getInstance().getInsFrequency()
                                    : (sensorType == SensorMode.MODE_SENSOR_NULL ? 0 : 1));
            // The expected reply echoes the command, so "SET,SENSOR.FREQUENCY,0" waits for
            // "@GNSS,SET,SENSOR.FREQUENCY,0,OK".
            commandItem.response = "@GNSS," + commandItem.command + ",OK";
            commandItem.timeout = 3;
            commandItem.retryCount = 5;
            commandList.add(commandItem);

            // The list is loaded before sending starts, so the sender runs exactly these items in
            // list order.
            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_INS) {
            ArrayList<CommandItem> commandList = new ArrayList<>();
            CommandItem commandItem = new CommandItem();
            // Only MODE_SENSOR_NULL turns this off; INS and every other mode send "1".
            commandItem.command = "#SIC,,SET,GNSS.PSIC.SICTCM," + (sensorType == SensorMode.MODE_SENSOR_NULL ? "OFF" : "1");
            commandItem.response = "@SIC,,SET,GNSS.PSIC.SICTCM," + (sensorType == SensorMode.MODE_SENSOR_NULL ? "OFF" : "1") + ",OK";
            commandItem.timeout = 3;
            commandItem.retryCount = 5;
            commandList.add(commandItem);
            // With the sensor off, standard NMEA output is switched back on. Otherwise all NMEA
            // output is turned off and the SICPST output enabled instead.
            if (sensorType == SensorMode.MODE_SENSOR_NULL) {
                commandItem = new CommandItem();
                commandItem.command =
                        TextUtil.format2("#sic,,set,gnss.nmea.gga,%s", TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency() / 1000.0));
                commandItem.response = TextUtil.format2("SIC,,SET,GNSS.NMEA.GGA,%s,OK", TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency() / 1000.0));
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.gsa,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.GSA,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.zda,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.ZDA,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            } else {
                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.all,off";
                commandItem.response = "@SIC,,SET,GNSS.NMEA.ALL,OFF,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#SIC,,SET,GNSS.PSIC.SICPST,1";
                commandItem.response = "@SIC,,SET,GNSS.PSIC.SICPST,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            }

            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10) {
            // Outside rover mode nothing is sent for these receivers, although the new mode has
            // already been saved.
            if (DeviceManager.getInstance().linkConfig.workMode == WorkMode.Rover) {
                ArrayList<CommandItem> commandList = new ArrayList<>();

                // Only the R10 in INS mode gets these four setup commands, placed ahead of the INS
                // switch. "SAVE LIST" expects a different reply from the other three.
                if (sensorType == SensorMode.MODE_SENSOR_INS
                        && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10) {
                    CommandItem commandItem = new CommandItem();
                    commandItem.command = "SET UART CONFIG";
                    commandItem.response = "@GEAN00;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);

                    commandItem = new CommandItem();
                    commandItem.command = TextUtil.format2("MODE%d", 4);
                    commandItem.response = "@GEAN00;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);

                    commandItem = new CommandItem();
                    commandItem.command = "CTRL0";
                    commandItem.response = "@GEAN00;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);

                    commandItem = new CommandItem();
                    commandItem.command = "SAVE LIST";
                    commandItem.response = "@GEAN0103;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);
                }

                CommandItem commandInsItem = new CommandItem();
                String strModelName = DeviceManager.getInstance().deviceConfig.modelName;
                // The name must be longer than 8 characters. Characters 4 to 6 equal to "086"
                // select the gyro or INS commands, and characters 2 and 3 equal to "31" then
                // select the gyro pair.
                if (strModelName.length() > 8 && "086".equals(strModelName.substring(4, 7))) {
                    if ("31".equals(strModelName.substring(2, 4))) {
                        if (sensorType == SensorMode.MODE_SENSOR_INS) {
                            commandInsItem.command = "SET GYRO START";
                        } else {
                            commandInsItem.command = "SET GYRO STOP";
                        }
                    } else {
                        if (sensorType == SensorMode.MODE_SENSOR_INS) {
                            commandInsItem.command = "CONFIG INS SLANTMEAS";
                        } else {
                            commandInsItem.command = "CONFIG INS DISABLE";
                        }
                    }
                } else {
                    if (sensorType == SensorMode.MODE_SENSOR_INS) {
                        commandInsItem.command = "AT+FILTER_STOP=DISABLE";
                    } else {
                        commandInsItem.command = "AT+FILTER_STOP=ENABLE";
                    }
                }
                commandInsItem.response = "@GEAN00;";
                commandInsItem.retryCount = 3;
                commandInsItem.timeout = 5;
                commandList.add(commandInsItem);

                // Antenna height commands always follow the INS switch in the same batch, for both
                // INS and non-INS modes.
                commandList.addAll(
                        DeviceCommand.getInstance()
                                .buildAntennaHeightCommands(AntennaConfig.getInstance().getAntenna(),
                                        AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getHeightOffset()));
                NtripCommandSender.getInstance().setCommands(commandList);
                NtripCommandSender.getInstance().startSending();
            }
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS) {
            ArrayList<CommandItem> commandList = new ArrayList<>();

            CommandItem commandInsItem = new CommandItem();
            if (sensorType == SensorMode.MODE_SENSOR_INS) {
                // INS tilt needs the pole height type; it is forced and saved so the height sent
                // below matches the stored type.
                if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                    AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                    AntennaConfig.getInstance().save();
                }

                // Four decimals are always sent, so a 1.8 pole is sent as "tilt on 1.8000".
                commandInsItem.command = TextUtil.format2("tilt on %.4f", AntennaConfig.getInstance().getHeightValue());
            } else {
                commandInsItem.command = "tilt off";
            }
            commandInsItem.response = "<tilt";
            commandInsItem.retryCount = 3;
            commandInsItem.timeout = 9;
            commandList.add(commandInsItem);

            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
            ArrayList<CommandItem> commandList = new ArrayList<>();

            CommandItem commandInsItem = new CommandItem();
            // Reads the mode saved above, which equals sensorType at this point.
            if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                // All lines travel as one command item separated by CRLF, so one reply
                // acknowledges the whole batch. Log periods are 1/frequency, for example 5 gives
                // 0.2; a frequency of 0 gives an infinite double, not an exception.
                commandInsItem.command =
                        "set insrtk on\r\n"
                                + TextUtil.format2(
                                "LOG BESTPOSB ONTIME %s\r\nlog insrtkstatusb ontime 0.20\r\nlog tiltcompensationparab ontime "
                                        + "%s\r\nlog tiltsensorstatusb ontime %s\r\ninsrtk reset",
                                TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true),
                                TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true),
                                TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true));
            } else {
                // Leaving INS restores the BESTPOSB period from the GGA value divided by 1000
                // before the tilt logs are dropped.
                commandInsItem.command =
                        TextUtil.format2(
                                "LOG BESTPOSB ONTIME %s\r\nunlog insrtkstatusb\r\nunlog tiltcompensationparab\r\n"
                                        + "unlog tiltsensorstatusb\r\nset insrtk off",
                                TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
            }
            commandInsItem.response = "@GECNOK;";
            commandInsItem.retryCount = 3;
            commandInsItem.timeout = -1;
            commandList.add(commandInsItem);

            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
            ArrayList<CommandItem> commandList = new ArrayList<>();

            // Unicore boards switch IMU.SLANTAPB only. Other boards switch IMU.NAVI and, for INS,
            // also receive the pole height.
            if (DeviceManager.getInstance().getDeviceType() == CommandType2.TYPE_UNICORE) {
                CommandItem commandInsItem = new CommandItem();
                commandInsItem.command =
                        TextUtil.format2(
                                "SET,IMU.SLANTAPB,%s", SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS ? "ON" : "OFF");
                commandInsItem.response = "@GNSS," + commandInsItem.command + ",OK";
                commandInsItem.retryCount = 3;
                commandInsItem.timeout = 5;
                commandList.add(commandInsItem);
            } else {
                CommandItem commandInsItem = new CommandItem();
                commandInsItem.command =
                        TextUtil.format2(
                                "SET,IMU.NAVI,%s", SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS ? "ON" : "OFF");
                commandInsItem.response = "@GNSS," + commandInsItem.command + ",OK";
                commandInsItem.retryCount = 3;
                commandInsItem.timeout = 5;
                commandList.add(commandInsItem);

                if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                    commandInsItem = new CommandItem();
                    // Forced to pole and saved before the height is formatted, matching the Tersus
                    // branch.
                    if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                        AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                        AntennaConfig.getInstance().save();
                    }
                    commandInsItem.command =
                            TextUtil.format2(
                                    "SET,DEVICE.POLE_HEIGHT,%s", TextUtil.formatDoubleAuto(AntennaConfig.getInstance().getHeightValue(), true));

                    commandInsItem.response = "@GNSS," + commandInsItem.command + ",OK";
                    commandInsItem.retryCount = 3;
                    commandInsItem.timeout = 5;

                    commandList.add(commandInsItem);
                }

            }
            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (sensorType == SensorMode.MODE_SENSOR_INS && DeviceManager.getInstance().linkConfig.workMode == WorkMode.Rover) {
            // Only Hi-Target has its height type forced to pole here.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
                if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                    AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                    AntennaConfig.getInstance().save();
                }
            }

            ArrayList<CommandItem> commandList = new ArrayList<>();
            commandList.addAll(
                    DeviceCommand.getInstance()
                            .buildAntennaHeightCommands(AntennaConfig.getInstance().getAntenna(), AntennaConfig.getInstance().getHeightValue(),
                                    AntennaConfig.getInstance().getHeightOffset()));
            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        }
    }

    // 错误消息提示 | Error message prompt
    protected void showMessage(String strMessage) {
        // Shown on whichever activity AppHelper holds as current; the single button only closes
        // the dialog.
        MessageDialog messageDialog =
                new MessageDialog(
                        AppHelper.currentActivity,
                        AppHelper.getStringById(R.string.string_prompt),
                        strMessage,
                        AppHelper.getStringById(R.string.button_ok),
                        null);
        messageDialog.setCancelable(true);
        messageDialog.show2();
    }

    /**
     * Asks for an auxiliary road offset and stores the index it maps to. Cancel leaves the current
     * index unchanged.
     */
    public void showInputOffsetDialog() {
        LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
        View viewRoadInfo = inflater.inflate(R.layout.layout_input_offset, null, false);
        CustomEditTextLayout editTextOffset = (CustomEditTextLayout) viewRoadInfo.findViewById(R.id.editText_Offset);
        MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, viewRoadInfo,
                AppHelper.getStringById(R.string.label_railway_auxiliary_road), AppHelper.getStringById(R.string.button_ok),
                AppHelper.getStringById(R.string.button_cancel));

        dlg.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                // The value is read through the edit box's unit handling before the calculator
                // maps it to an index.
                int nAuxRoad = RailwayStakeManager.getInstance().getOffsetCalculator().calcOffset(editTextOffset.getUnitDoubleValue());
                RailwayStakeManager.getInstance().setAuxRoadIndex(nAuxRoad);
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {

            }
        });

        // Not cancelable, so the dialog closes only through one of its two buttons.
        dlg.setCancelable(false);
        dlg.show2();
    }

    /**
     * Records at once unless the point stakeout result lies outside the record range; then it
     * shows the offsets and waits for the user to continue.
     */
    public void confirmStakeout() {
        tagStakeResult stakeResult = null;
        // Only point stakeout supplies a result. Every other work mode leaves it null and records
        // without a prompt.
        if (SurveyManager.getInstance().getWorkMode() == SurveyWorkMode.WORK_MODE_STAKEOUT_POINT) {
            stakeResult = StakeoutPointManager.getInstance().getStakeResult();
        }

        // The check is strictly greater, so a distance equal to the record range records without a
        // prompt.
        if ((null != stakeResult) && (stakeResult.getDistance() > StakeoutSettings.getInstance().getRecordRange())) {
            UnitType unitType = ProjectManager.getInstance().getUnitType();
            LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
            View viewRoadInfo = inflater.inflate(R.layout.layout_stakeout_limit_prompt, null, false);
            TextView textViewPrompt = (TextView) viewRoadInfo.findViewById(R.id.textView_Prompt);
            textViewPrompt.setVisibility(View.VISIBLE);
            textViewPrompt.setText(
                    TextUtil.format2(
                            "%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                            AppHelper.getStringById(R.string.string_distance),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getNorthDiff())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getEastDiff())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_height_diff),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getHeightDiff())) + unitType.getSuffix()));
            MessageDialog dlg =
                    new MessageDialog(
                            AppHelper.currentActivity,
                            viewRoadInfo,
                            AppHelper.getStringById(R.string.string_prompt),
                            AppHelper.getStringById(R.string.button_continue),
                            AppHelper.getStringById(R.string.button_cancel));

            dlg.setListener(
                    new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            // Continue records; cancel records nothing.
                            startRecording();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {

                        }
                    });

            dlg.show2();
        } else {
            startRecording();
        }
    }

    /**
     * GIM Mini links only reset tilt and never reach the record reset below. All other devices may
     * need a ready tilt state first.
     */
    public void startRecording() {
        if (DeviceManager.getInstance().getCommandDeviceType() == CommandDeviceType.TYPE_GIM_MINI) {
            DataLink connection2 = DeviceLinkManager.getInstance().getConnection();
            // A link of any other class is ignored, with no error.
            if (connection2 instanceof BluetoothTiltLink) {
                BluetoothTiltLink linkCommand = (BluetoothTiltLink) connection2;
                if (linkCommand.isTiltEnabled()) {
                    linkCommand.sendReset();
                }
            }
        } else {
            // 倾斜测量 | Tilt measurement
            if (DeviceSettings.tiltSurveyEnabled) {
                // With tilt survey on, bit 0x0002 of the tilt state must be set. Otherwise the
                // user is told INS is not ready and nothing is recorded.
                if ((LiveLocationCache.getInstance().getTiltState() & 0x0002) <= 0) {
                    showMessage(AppHelper.getStringById(R.string.string_ins_status_not_Ready));
                    return;
                }

                if (DeviceManager.getInstance().getCommandDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY) {
                    // Good Survey devices get the laser request with a checksum added and a CRLF
                    // ending. Alpha gets a plain text request. Other types send nothing.
                    DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,3")));
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                    DeviceLinkManager.getInstance().sendCommand("GET,LASER.DIST\r\n");
                }
            }

            // Height info is cleared before the record resets, so the new record starts without a
            // leftover height.
            RecordBase.getInstance().setHeightInfo(0.0, "");
            RecordBase.getInstance().resetRecord();
        }
    }

    //打开倾斜测量初始化窗口 | Open tilt measurement initialization window
    public void startTiltInitActivity() {
        // Checked in order: the 0x0400 tilt bit picks the magnetic screen first. Next come the
        // DirectionTypeRegistry types. Only after those does the DeviceCommand type decide between
        // the Unicore screen and the generic one. Anything unmatched opens the generic screen.
        Intent intent =
                (LiveLocationCache.getInstance().getTiltState() & 0x0400) > 0
                        ? new Intent(AppHelper.currentActivity, TiltSurveyMagneticActivity.class)
                        : (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX
                        || DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Fmi.class)
                        : (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_ComNav.class)
                        : (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_HiTarget.class)
                        : (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2
                        ? (DeviceManager.getInstance().getDeviceType() == CommandType2.TYPE_UNICORE
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Unicore.class)
                        : new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity.class))
                        : new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity.class)))));
        AppHelper.startActivity(intent);
    }

    public void dispatchResult(double result, String info) {
        // The field is read once so the null check and the call use the same listener. With none
        // set, the value is dropped.
        FunctionActionListener currentListener = listener;
        if (null != currentListener) {
            currentListener.notifyValue(result, info);
        }
    }

}
