/*
 * Drives a tilt-sensor calibration on the connected receiver. Pressing OK starts it: the screen
 * either sends a start command chosen by the device's command type, or switches a Bluetooth tilt
 * link to a different output mode. Event-bus callbacks then move the prompts and progress until
 * the device reports completion. Progress arrives in two forms: ScaleEvent gives one 0–100 scale
 * shown on the bubble bar, and ExtendedRecordEvent gives four per-direction values drawn on the
 * calibration view. Completion calls stopCalibration(false), while pressing OK during a run calls
 * stopCalibration(true) to cancel. The isCalibrating and calibrationFinished flags decide what OK
 * does and whether finish() is allowed.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCalibrationView;
import com.melvilor.device.command.CommandBuilder;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceTypeEnum;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import app.device.link.BluetoothTiltLink;
import app.device.link.DataLink;
import app.event.DisconnectEvent;
import app.event.EventPoster;
import app.event.ExtendedRecordEvent;
import app.event.ScaleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tilt-survey calibration screen.
 */
public class TiltSurveyCalibrationActivity_ZX extends CommonEventBaseActivity implements View.OnClickListener {

    /**
     * True from a successful start until stopCalibration runs. While it is true, finish() is
     * ignored, OK acts as stop, and the progress handlers act on their events.
     */
    private boolean isCalibrating = false;
    /**
     * Set only after a normal (not cancelled) stop, so the next OK press closes the screen instead
     * of starting another run.
     */
    private boolean calibrationFinished = false;
    /**
     * Maximum is set to 100 in initView. The ScaleEvent handler moves this bar, and the
     * DisconnectEvent handler reads its progress.
     */
    private ProgressBar bubbleProgressBar = null;
    /**
     * Four-direction calibration view, updated via {@link #onEventMainThread(ExtendedRecordEvent)}.
     */
    private CustomCalibrationView calibrationView = null;

    /**
     * Refreshes the solution-status text on each event. During a run, it also finishes the
     * calibration when all of these hold: the bar is visible and past 75, the direction registry
     * reports TX commands, and the tilt state is positive. In that case it forces the bar to 100
     * and takes the normal (non-cancel) stop.
     */
    public void onEventMainThread(DisconnectEvent disconnectEvent) {
        if (disconnectEvent == null) {
            return;
        }

        setTextById(R.id.textView_SolutionStates, LiveLocationCache.getInstance().getStatusText());

        if (isCalibrating) {
            if (bubbleProgressBar.getVisibility() == View.VISIBLE && bubbleProgressBar.getProgress() > 75) {
                if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX && LiveLocationCache.getInstance().getTiltState() > 0) {
                    bubbleProgressBar.setProgress(100);
                    setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_finished));
                    stopCalibration(false);
                }
            }
        }
    }

    public void onEventMainThread(ScaleEvent scaleEvent) {
        if (scaleEvent == null) {
            return;
        }

        if (!isCalibrating) {
            return;
        }

        // The first scale event of a run swaps the four-direction view for the arrow image and
        // bubble bar, so the two progress modes are not shown together.
        if (calibrationView.getVisibility() == View.VISIBLE) {
            calibrationView.setVisibility(View.GONE);
            setVisibilityById(R.id.imageView_Direction, View.VISIBLE);
            setVisibilityById(R.id.progressbar_bubble, View.VISIBLE);
        }

        float scale = scaleEvent.getScale();
        // The cast truncates, so a scale of 24.9 draws as 24.
        bubbleProgressBar.setProgress((int) scale);
        // A scale exactly at 25, 50 or 75 (within 0.0001) shows the rotate prompt and swaps in the
        // second animation. For example, 50.0 lands here, while 49.9 falls through to direction B.
        if (Math.abs(scale - 25) < 0.0001 || Math.abs(scale - 50) < 0.0001 || Math.abs(scale - 75) < 0.0001) {
            setTextById(R.id.textView_Prompt, getString(R.string.string_rtk_rotate_90));

            ImageView image1 = (ImageView) findViewById(R.id.imageView_Drawable1);
            if (image1.getVisibility() == View.VISIBLE) {
                setVisibilityById(R.id.imageView_Drawable1, View.GONE);
                setVisibilityById(R.id.imageView_Drawable2, View.VISIBLE);
            }
        } else {
            ImageView image1 = (ImageView) findViewById(R.id.imageView_Drawable1);
            if (image1.getVisibility() == View.GONE) {
                setVisibilityById(R.id.imageView_Drawable1, View.VISIBLE);
                setVisibilityById(R.id.imageView_Drawable2, View.GONE);
            }

            ImageView imageDirection = (ImageView) findViewById(R.id.imageView_Direction);

            // Between the marks, the scale picks the direction: below 25 is A, below 50 is B,
            // below 75 is C, and anything else is D. For example, 62 shows C.
            if (scale < 25) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_a));
                imageDirection.setImageResource(R.drawable.icon_tilt_survey_calibration_a);
            } else if (scale < 50) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_b));
                imageDirection.setImageResource(R.drawable.icon_tilt_survey_calibration_b);
            } else if (scale < 75) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_c));
                imageDirection.setImageResource(R.drawable.icon_tilt_survey_calibration_c);
            } else {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_d));
                imageDirection.setImageResource(R.drawable.icon_tilt_survey_calibration_d);
            }

            // A scale of 100 first takes the D branch above; its prompt is then overwritten by the
            // finished text before the normal stop.
            if (Math.abs(scale - 100) < 0.0001) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_finished));
                stopCalibration(false);

            }
        }
    }

    /**
     * Updates the four direction progress values; the active direction index is 0–3.
     */
    public void onEventMainThread(ExtendedRecordEvent event) {
        if (event == null) {
            return;
        }

        if (!isCalibrating) {
            return;
        }

        // A negative axis index leaves the direction marker as it was, but the four progress
        // values below are still updated.
        if (event.getAxisIndex() >= 0) {
            calibrationView.setCurrentDirection(event.getAxisIndex(), event.getCurrentAngle(), event.getTargetAngle(), event.getLabel().trim());
        }

        calibrationView.setDirectionProgress(event.getProgressA(), event.getProgressB(), event.getProgressC(), event.getProgressD());

        // Picks the progress of the active axis, or 0 for an index outside 0–3. For example, axis
        // 2 with values 10, 50, 20, 0 gives 20.
        int nActiveValue = (event.getAxisIndex() == 0 ? event.getProgressA() : (event.getAxisIndex() == 1 ? event.getProgressB() : (event.getAxisIndex() == 2 ? event.getProgressC() : (event.getAxisIndex() == 3 ? event.getProgressD() : 0))));
        // The rotate prompt and second animation show when either the active axis is exactly 50 or
        // the current angle is more than 30 from the target. For example, current 10 and target 45
        // differ by 35, so the rotate prompt shows. Otherwise the prompt names the active
        // direction.
        if ((nActiveValue == 50) || (Math.abs(event.getCurrentAngle() - event.getTargetAngle()) > 30)) {
            setTextById(R.id.textView_Prompt, getString(R.string.string_rtk_rotate_90));

            ImageView image1 = (ImageView) findViewById(R.id.imageView_Drawable1);
            if (image1.getVisibility() == View.VISIBLE) {
                setVisibilityById(R.id.imageView_Drawable1, View.GONE);
                setVisibilityById(R.id.imageView_Drawable2, View.VISIBLE);
            }
        } else {
            ImageView image1 = (ImageView) findViewById(R.id.imageView_Drawable1);
            if (image1.getVisibility() == View.GONE) {
                setVisibilityById(R.id.imageView_Drawable1, View.VISIBLE);
                setVisibilityById(R.id.imageView_Drawable2, View.GONE);
            }

            if (event.getAxisIndex() == 0) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_a));
            } else if (event.getAxisIndex() == 1) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_b));
            } else if (event.getAxisIndex() == 2) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_c));
            } else if (event.getAxisIndex() == 3) {
                setTextById(R.id.textView_Prompt, getString(R.string.string_direction_d));
            }
        }

        // In this mode, completion means all four progress values equal exactly 50, not 100. This
        // check runs after the prompt logic above, so the finished text replaces whatever prompt
        // was just set.
        if (event.getProgressA() == 50 && event.getProgressB() == 50 && event.getProgressC() == 50 && event.getProgressD() == 50) {
            setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_finished));
            stopCalibration(false);
        }
    }

    /**
     * Ignored while a run is active, so no finish call closes the screen mid-run. The cancel path
     * in stopCalibration clears isCalibrating first, so its own finish call goes through.
     */
    @Override
    public void finish() {
        if (isCalibrating) {
            return;
        }
        super.finish();
    }

    /**
     * Masking to the low 16 bits still matches the request code when the upper bits carry extra
     * data, as with requests started from a fragment. The result code is not checked, so the text
     * is rebuilt whatever the settings screen returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // refresh the antenna height after returning from the antenna settings
        if (1421 == (0x0000FFFF & requestCode)) {
            final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            // With antenna type display on, the text is height, unit suffix and type label in
            // brackets. Otherwise it is height plus the gap between calculated and entered height,
            // both converted from meters. For example, 1.8 m entered and 1.87 m calculated gives
            // roughly 1.8+0.07 followed by the suffix, with digits set by TextUtil.
            setTextById(R.id.textView_AntennaValue,
                    AppHelper.getConfig().isAntennaTypeDisplayed() ? TextUtil.format2("%s%s[%s]", //
                            TextUtil.formatDoubleAuto(unitType.fromMeters(AntennaConfig.getInstance().getHeightValue()), true),
                            unitType.getSuffix(), AntennaConfig.getInstance().getHeightType().getLabel())
                            : TextUtil.format2("%s+%s%s", //
                            TextUtil.formatDoubleAuto(unitType.fromMeters(AntennaConfig.getInstance().getHeightValue()), true),
                            TextUtil.formatDouble(unitType.fromMeters(AntennaConfig.getInstance().getCalculatedHeight() - AntennaConfig.getInstance().getHeightValue())), unitType.getSuffix()));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts both prompt animations; stopCalibration stops them together.
     */
    private void startAnimations() {
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView_Drawable1);
        // Each background is cast to AnimationDrawable; the null check covers a view that has no
        // background.
        AnimationDrawable animationDrawable1 = (AnimationDrawable) imageView1.getBackground();
        if (animationDrawable1 != null) {
            animationDrawable1.start();
        }
        ImageView imageView2 = (ImageView) findViewById(R.id.imageView_Drawable2);
        AnimationDrawable animationDrawable2 = (AnimationDrawable) imageView2.getBackground();
        if (animationDrawable2 != null) {
            animationDrawable2.start();
        }
    }

    /**
     * Ends a run. Both modes clear the run flag, re-enable the antenna row and OK, restore and
     * stop both animations, and put a Bluetooth tilt link back to output mode 2 (it was set to 3
     * at start). With bCancel true, it sends a cancel (or turns off auto-fix on the Bluetooth
     * link) and closes the screen. With false, it sends finishing commands where needed, marks the
     * run finished and relabels OK as close.
     */
    private void stopCalibration(boolean bCancel) {
        // Cleared before anything else, so the this.finish() call in the cancel branch is not
        // blocked by the finish override.
        isCalibrating = false;
        setViewEnabled(R.id.linearLayout_Antenna, true);
        setViewEnabled(R.id.button_OK, true);

        setVisibilityById(R.id.imageView_Drawable1, View.VISIBLE);
        setVisibilityById(R.id.imageView_Drawable2, View.GONE);

        ImageView imageView1 = (ImageView) findViewById(R.id.imageView_Drawable1);
        AnimationDrawable animationDrawable1 = (AnimationDrawable) imageView1.getBackground();
        if (animationDrawable1 != null) {
            animationDrawable1.stop();
            animationDrawable1.invalidateDrawable(imageView1.getBackground());
        }

        ImageView imageView2 = (ImageView) findViewById(R.id.imageView_Drawable2);
        AnimationDrawable animationDrawable2 = (AnimationDrawable) imageView2.getBackground();
        if (animationDrawable2 != null) {
            animationDrawable2.stop();
            animationDrawable2.invalidateDrawable(imageView2.getBackground());
        }

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI) {
            DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
            if (null != dataLink && (dataLink instanceof BluetoothTiltLink)) {
                BluetoothTiltLink bluetoothDataLink = (BluetoothTiltLink) dataLink;
                bluetoothDataLink.setOutputMode(2);
            }
        }

        if (bCancel) {
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI) {
                DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
                if (null != dataLink && (dataLink instanceof BluetoothTiltLink)) {
                    BluetoothTiltLink bluetoothDataLink = (BluetoothTiltLink) dataLink;
                    bluetoothDataLink.setAutoFix(false);
                }
            } else {
                // Exactly one cancel command is queued. Each listed command type has its own
                // command text and expected reply, and any other type uses the default in the last
                // branch.
                List<CommandItem> list = new ArrayList<>();
                CommandItem cmdCancel = new CommandItem();

                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6) {
                    cmdCancel.command = "$set_INS_calibrate,cancel*7B";
                    cmdCancel.response = "$set_INS_calibrate";
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GUOQING) {
                    cmdCancel.command = "SET,INS.CAL.CANCEL,ON";
                    cmdCancel.response = TextUtil.format2("@GNSS,%s,OK", cmdCancel.command);
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2) {
                    // A 4-byte payload whose first byte selects the action: 0x02 here, 0x01 at
                    // start and 0x03 at finish. The other three bytes stay zero.
                    byte[] value = new byte[4];
                    value[0] = 0x02; // cancel
                    cmdCancel.command = CommandBuilder.createItem((short) 0x26, value, 2, 0);
                    cmdCancel.response = "@GECN26;";
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
                    cmdCancel.command = "HLOG RODCAL OFF";
                    cmdCancel.response = "<LOG ";
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                    cmdCancel.command = "SET,IMU.AUTOFIX,DISABLE";
                    cmdCancel.response = TextUtil.format2("@GNSS,%s", cmdCancel.command);
                } else {
                    cmdCancel.command = "SET,INS.INSTALLANGLE,CANCLE"; // 测量中断
                    cmdCancel.response = TextUtil.format2("#%s", cmdCancel.command);
                }

                // Cancel uses 3 retries with a timeout of 5, against 9 for the start command.
                cmdCancel.retryCount = 3;
                cmdCancel.timeout = 5;
                cmdCancel.description = "";
                list.add(cmdCancel);
                NtripCommandSender.getInstance().setCommands(list);
                NtripCommandSender.getInstance().startSending();
            }

            // Closes once the cancel has been handed to the sender; isCalibrating is already
            // false, so the override lets this through.
            this.finish();
        } else {
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI) {
                DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
                if (null != dataLink && (dataLink instanceof BluetoothTiltLink)) {
                    BluetoothTiltLink bluetoothDataLink = (BluetoothTiltLink) dataLink;
                    bluetoothDataLink.startCalibration();
                }
            } else {
                List<CommandItem> list = new ArrayList<>();
                // On a normal finish, only the pole-type tilt sensor with the singular parse type
                // gets commands: the finish code, followed by the current antenna height items.
                // For every other non-Bluetooth device the list stays empty and nothing is sent.
                if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_SINGULAR && DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_POLE) {
                    CommandItem cmdStart = new CommandItem();
                    byte[] value = new byte[4];
                    value[0] = 0x03; // finish
                    cmdStart.command = CommandBuilder.createItem((short) 0x26, value, 2, 0);
                    cmdStart.response = "@GECN26;";
                    cmdStart.retryCount = 3;
                    cmdStart.timeout = 5;
                    cmdStart.description = "";
                    list.add(cmdStart);

                    list.addAll(DeviceCommand.getInstance()
                            .getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getCalculatedHeight()));
                }

                if (list.size() > 0) {
                    NtripCommandSender.getInstance().setCommands(list);
                    NtripCommandSender.getInstance().startSending();
                }
            }

            // With this set, the next OK press closes the screen instead of starting again.
            calibrationFinished = true;
            setTextById(R.id.button_OK, getString(R.string.button_close));
            clearText(getString(R.string.string_calibration_finish));
        }
    }

    @Override
    public void onClick(View v) {
        // OK has three roles depending on state: cancel during a run, close after a finished run,
        // otherwise try to start.
        switch (v.getId()) {
            case R.id.linearLayout_Antenna:
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                break;

            case R.id.button_OK:
                if (isCalibrating) {
                    stopCalibration(true);
                } else if (calibrationFinished) {
                    this.finish();
                } else {
                    // A start is allowed in two cases: the pole-type sensor with the singular
                    // parse type, whatever the tilt state, or a positive tilt state with bits 1, 4
                    // and 1024 all clear. For example, state 2 passes, while 5 or 1026 fail and
                    // open the tilt initialization screen instead.
                    if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_SINGULAR && DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_POLE
                            || LiveLocationCache.getInstance().getTiltState() > 0 && (LiveLocationCache.getInstance().getTiltState() & (1 | 4 | 1024)) <= 0) {
                        // Reset before the run begins, so the DisconnectEvent check for progress
                        // above 75 cannot fire on the previous run's value.
                        bubbleProgressBar.setProgress(0);

                        setTextById(R.id.button_OK, getString(R.string.button_stop));
                        setViewEnabled(R.id.linearLayout_Antenna, false);
                        isCalibrating = true;

                        startAnimations();

                        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI) {
                            DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
                            if (null != dataLink && (dataLink instanceof BluetoothTiltLink)) {
                                BluetoothTiltLink bluetoothDataLink = (BluetoothTiltLink) dataLink;
                                bluetoothDataLink.setOutputMode(3);
                                bluetoothDataLink.setAutoFix(true);
                            }
                        } else {
                            List<CommandItem> list = new ArrayList<>();
                            CommandItem cmdStart = new CommandItem();
                            // The start command and its expected reply are chosen per command
                            // type, mirroring the cancel table in stopCalibration.
                            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6) {
                                cmdStart.command = "$set_INS_calibrate,start*1D";
                                cmdStart.response = "$set_INS_calibrate";
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GUOQING) {
                                cmdStart.command = "SET,INS.CAL.START,ON";
                                cmdStart.response = TextUtil.format2("@GNSS,%s,OK", cmdStart.command);
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2) {
                                byte[] value = new byte[4];
                                value[0] = 0x01; // start
                                cmdStart.command = CommandBuilder.createItem((short) 0x26, value, 2, 0);
                                cmdStart.response = "@GECN26;";
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
                                cmdStart.command = "HLOG RODCAL 0.2";
                                cmdStart.response = "<LOG ";
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                                cmdStart.command = "SET,IMU.AUTOFIX,ENABLE";
                                cmdStart.response = TextUtil.format2("@GNSS,%s", cmdStart.command);
                            } else {
                                cmdStart.command = "SET,INS.INSTALLANGLE,CALIBRATE"; // 测量启动
                                cmdStart.response = TextUtil.format2("#%s", cmdStart.command);
                            }

                            cmdStart.retryCount = 3;
                            cmdStart.timeout = 9;
                            cmdStart.description = "";
                            list.add(cmdStart);
                            NtripCommandSender.getInstance().setCommands(list);
                            NtripCommandSender.getInstance().startSending();
                        }

                        // Posts a starting scale of 0 for the pole-type sensor. A ScaleEvent with
                        // scale 0 shows the bubble bar, sets it to 0 and prompts direction A.
                        if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_SINGULAR && DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_POLE) {
                            EventPoster.postScale(0.0f);
                        }
                    } else {
                        // The tilt state is not ready, so no run begins and the initialization
                        // screen opens instead.
                        FunctionDispatcher.getInstance().startTiltInitActivity();
                    }
                }

            default:
                break;
        }
    }

    /**
     * Binds the views, fills the antenna text and always labels OK as start. Callers restoring a
     * running or finished state must relabel OK afterwards, as onConfigurationChanged does.
     */
    private void initView() {
        calibrationView = (CustomCalibrationView) findViewById(R.id.calibrationView);

        bubbleProgressBar = (ProgressBar) findViewById(R.id.progressbar_bubble);

        // Max 100 matches the ScaleEvent range and its 25, 50, 75 and 100 marks.
        bubbleProgressBar.setMax(100);

        setClickListenerById(R.id.linearLayout_Antenna, this);
        setClickListenerById(R.id.button_OK, this);

        final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // Builds the same antenna text as onActivityResult; see the example there.
        setTextById(R.id.textView_AntennaValue,
                AppHelper.getConfig().isAntennaTypeDisplayed() ? TextUtil.format2("%s%s[%s]", //
                        TextUtil.formatDoubleAuto(unitType.fromMeters(AntennaConfig.getInstance().getHeightValue()), true),
                        unitType.getSuffix(), AntennaConfig.getInstance().getHeightType().getLabel())
                        : TextUtil.format2("%s+%s%s", //
                        TextUtil.formatDoubleAuto(unitType.fromMeters(AntennaConfig.getInstance().getHeightValue()), true),
                        TextUtil.formatDouble(unitType.fromMeters(AntennaConfig.getInstance().getCalculatedHeight() - AntennaConfig.getInstance().getHeightValue())), unitType.getSuffix()));

        setTextById(R.id.button_OK, getString(R.string.button_start));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The locale is applied before the layout is reloaded, so the new views pick up strings in
        // the configured language.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_tilt_survey_calibration_zx);
        initView();

        // initView has just relabelled OK as start, so the button label, antenna lock and
        // animations are put back for an active run, or the close label and finished prompt for a
        // completed one.
        if (isCalibrating) {
            setTextById(R.id.button_OK, getString(R.string.button_stop));
            setViewEnabled(R.id.linearLayout_Antenna, false);
            startAnimations();
        } else if (calibrationFinished) {
            setTextById(R.id.button_OK, getString(R.string.button_close));
            setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_finished));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tilt_survey_calibration_zx);

        initView();
    }
}
