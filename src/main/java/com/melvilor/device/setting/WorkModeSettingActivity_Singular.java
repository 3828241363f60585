/*
 * Lets the user read and change a GNSS receiver's base/rover work mode, base start-up method, base
 * ID, start coordinate and PPS flag, then sends them to the device as a command batch. On open it
 * pauses device data reception and polls the receiver once a second until a code-7 reply event
 * fills the form or about ten seconds pass. Applying either sends the settings at once or, for a
 * base started from a surveyed point, first runs a point collection through surveyRecorder, and
 * that point becomes the start coordinate before the commands go out. One Handler carries recorder
 * callbacks and device replies to the UI thread using small integer message codes, and finish sets
 * it to null so later posts are dropped.
 */
package com.melvilor.device.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.command.CommandBuilder;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.record.BaseSurveyPointRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.RecordViewCallback;

import app.event.DisconnectEvent;
import app.event.IntStringEvent;
import app.survey.config.StartUpMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

/**
 * Acts as the recorder's view callback, so surveyRecorder reports progress, errors and the saved
 * point back through the RecordViewCallback methods below.
 */
public class WorkModeSettingActivity_Singular extends CommonEventBaseActivity implements View.OnClickListener, RecordViewCallback
{
    /**
     * Poll tick count for the work-mode query in handler case 2; -1 means the device has answered
     * and stops the polling loop.
     */
    private int workModeCounter = 0;

	//设置存储条件
	private PointRecordParams recordSettings = new PointRecordParams();
	/**
	 * Base start coordinate as latitude, longitude and height; filled from the device reply, the
	 * coordinate editor or a collected point, and written into every mode command buffer.
	 */
	private tagBLHCoord       startCoordinate = new tagBLHCoord();

    /**
     * Collects the base point when the base start mode is survey-point; it reports back through
     * this activity's callbacks once setViewCallback(this) has run in onCreate.
     */
    private BaseSurveyPointRecord surveyRecorder = new BaseSurveyPointRecord();

    /**
     * Attached to the command waiting layout only for the set-mode batch; on success it posts
     * message 5 so the success prompt shows, while failure and cancel leave the screen unchanged.
     */
    CustomCommandWaittingLayout.CommandListener commandWaitListener = new CustomCommandWaittingLayout.CommandListener() {
        @Override
        public void onCommandFinished(boolean result) {
            if(result) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(5);
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * May be called by the recorder off the UI thread, so the text goes into a message 3 bundle
     * and the handler updates the timer view; nothing happens after finish has cleared the
     * handler.
     */
    @Override
    public void showMessage(boolean valid, String strMessage) {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putBoolean("Valid", valid);
        bundle.putString("Error", strMessage);
        message.setData(bundle);
        if(null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void refreshView() {
        setViewEnabled(R.id.button_Back, true);
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);
    }

    /**
     * Locks the back button and shows the timer with the recorder's status and maximum;
     * refreshView reverses the lock and hides the progress area.
     */
    @Override
    public void updateProgress(int nStatus, int nProgressMax) {
        setViewEnabled(R.id.button_Back, false);
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);

        CustomTimerView cView = (CustomTimerView) findViewById(R.id.timerView);
        cView.setMode(nStatus);
        cView.setMaxValue(nProgressMax);
        cView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }

    @Override
    public void updatePosition(long nCounter, double lat, double lon, double alt) {

    }

    /**
     * Posts message 4 so the timer position and prompt change on the handler's thread instead of
     * the caller's.
     */
    @Override
    public void showCollecting(int nIndex, String strPromptMessage) {
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("Index", nIndex);
        bundle.putString("Message", strPromptMessage);
        message.setData(bundle);
        if(null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Message 1 only hides the progress area and unlocks back; it does not send any command.
     */
    @Override
    public void onRecordFinished() {
        Message message = new Message();
        message.what = 1;
        if(null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onRecordReset() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Called once the collected point is stored. When no current record exists the start
     * coordinate stays as it was, but message 0 is still posted, so the mode commands are sent
     * with the old coordinate.
     */
    @Override
    public void onRecordSaved() {
        CoordSystemRecord coordSystemRecord = surveyRecorder.getCurrentRecord();
        if(coordSystemRecord != null)
        {
            // When base points are also saved to the library, the recorder gets the next
            // survey-mode point name and code before getRecord runs.
            if (RecordPointConfig.getInstance().isBaseSurveySaveToLibrary()) {
                //记录成功后点名+1
                surveyRecorder.setPointName(SurveyManager.getInstance().getPointName(com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_TEXT));
                surveyRecorder.setPointCode(SurveyManager.getInstance().getPointCode(com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_TEXT));
                surveyRecorder.getRecord();
            }

            // The collected point becomes the base start coordinate that sendWorkModeCommands
            // packs into the buffer.
            startCoordinate.setLatitude(coordSystemRecord.getLatitude());
            startCoordinate.setLongitude(coordSystemRecord.getLongitude());
            startCoordinate.setHeight(coordSystemRecord.getAltitude());
            AntennaConfig.getInstance().getBaseAntenna().setHeightValue(coordSystemRecord.getGeoidHeight());
            AntennaConfig.getInstance().getBaseAntenna().setHeightType(coordSystemRecord.getProjectionType());
            AntennaConfig.getInstance().getBaseAntenna().setAntenna(coordSystemRecord.getCoordSystem());
        }
        // Message 0 hides the progress area and then sends the mode commands, which finishes the
        // survey-point start path begun in applyWorkMode.
        Message message = new Message();
        message.what = 0;
        if(null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Handles every posted code on the thread that built the activity: 0 send mode after
     * collection, 1 collection done, 2 poll tick, 3 error text, 4 progress, 5 success, 7 device
     * config; other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                {
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    setViewEnabled(R.id.button_Back, true);

                    sendWorkModeCommands();
                }
                break;
                case 1:  //平滑完毕
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    setViewEnabled(R.id.button_Back, true);
                    break;
                case 2:  // poll the receiver for its work mode until it answers
                {
                    // A negative counter means a code-7 reply arrived, so this tick does nothing
                    // and schedules no further tick.
                    if (workModeCounter >= 0) {
                        // A query is sent on counter values 0, 3, 6 and 9, which is every third
                        // one-second tick, giving the device time to reply between queries.
                        if (workModeCounter % 3 == 0) {
                            DeviceLinkManager.getInstance().sendCommand(
                                    CommandBuilder.createItem((short) 7, new byte[2], 0, 0));
                        }
                        ++workModeCounter;

                        // Trace: the first tick runs at once with counter 0 and each later tick is
                        // one second apart, so the eleventh tick, about ten seconds in, raises the
                        // counter from 10 to 11, shows the failure prompt and ends the loop after
                        // four queries.
                        if (workModeCounter > 10) {
                            clearTextById(R.string.string_prompt_message_get_failed);
                            setWaitingVisible(false);
                            return;
                        }
                        if (null != messageHandler) {
                            messageHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                    }
                }
                break;
                // Shows the recorder's error text in the timer prompt; the Valid flag in the
                // bundle is not read here.
                case 3: {
                    CustomTimerView cView = (CustomTimerView) findViewById(R.id.timerView);
                    cView.setPromptTextString(msg.getData().getString("Error"));
                }
                break;
                // Moves the timer to the recorder's current sample index and shows its prompt.
                case 4: {
                    CustomTimerView cView = (CustomTimerView) findViewById(R.id.timerView);
                    cView.setPosValue(msg.getData().getInt("Index"));
                    cView.setPromptTextString(msg.getData().getString("Message"));
                }
                break;
                // Reached only through commandWaitListener after the set-mode batch succeeds; the
                // stop batch has no listener, so it never posts this.
                case 5: {
                    clearTextById(R.string.string_prompt_message_succeeded);
                }
                break;
                // Fills the form from the device's semicolon-separated reply and hides the waiting
                // overlay that onCreate or onConfigurationChanged showed.
                case 7: {
                    applyConfigParam(msg.getData().getString("ConfigParam"));
                    setWaitingVisible(false);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Packs the selected mode, start method, base ID, start coordinate and PPS flag into a 48-byte
     * buffer and queues two type-7 commands on NtripCommandSender: the settings with the buffer,
     * then a query with an empty two-byte payload. The waiting layout runs the batch, and
     * commandWaitListener reacts to its result.
     */
    private void sendWorkModeCommands()
    {
        CustomTextViewLayoutSelect selectWorkMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
        CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

        WorkMode workMode = WorkMode.fromCode(selectWorkMode.getSelectedId());
        StartUpMode baseStartMode = StartUpMode.fromCode(selectBaseStartMode.getSelectedId());
        // Survey-point start is sent as repeat, because by this point the collected point is
        // already in startCoordinate.
        if (StartUpMode.SURVEY_POINT == baseStartMode)
        {
            baseStartMode = StartUpMode.REPEAT;
        }

        String szBaseId = getTextById(R.id.editText_BaseID);

        // Buffer layout: byte 0 base flag, 1 start method, 2 a flag set to 1 here and 0 by the
        // stop command, 4 to 11 base ID, 12 latitude, 20 N/S, 24 longitude, 32 E/W, 36 height, 44
        // PPS; all other bytes stay zero.
        byte[] btBuffer = new byte[48];
        btBuffer[0] = (byte) (WorkMode.Base == workMode ? 1 : 0);
        // In rover mode bytes 1 and 2 stay zero, whatever start method is selected.
        if (WorkMode.Base == workMode) {
            // Repeat is written as 1 and every other start method as 2.
            btBuffer[1] = (byte) (StartUpMode.REPEAT == baseStartMode ? 1 : 2);
            btBuffer[2] = (byte) (1);
        }
        // The ID bytes use the platform default charset and are cut to 8 bytes, so a 10-character
        // ASCII ID such as BASE123456 keeps only BASE1234; shorter IDs leave the rest zero.
        byte[] textData = (szBaseId.getBytes());
        System.arraycopy(textData, 0, btBuffer, 4, Math.min(textData.length, 8));

        // Latitude is written as its absolute value with a hemisphere letter; 0.0 is not greater
        // than zero, so it gets S, and a longitude of 0.0 gets W.
        ByteUtils.writeDouble(Math.abs(startCoordinate.getLatitude()), btBuffer, 12);
        btBuffer[20] = (byte) (startCoordinate.getLatitude() > 0 ? 'N' : 'S');
        ByteUtils.writeDouble(Math.abs(startCoordinate.getLongitude()), btBuffer, 24);
        btBuffer[32] = (byte) (startCoordinate.getLongitude() > 0 ? 'E' : 'W');
        // Height has no separate sign byte and is written signed.
        ByteUtils.writeDouble(startCoordinate.getHeight(), btBuffer, 36);

        btBuffer[44] = (byte) (getCheckedById(R.id.checkButton_PPS) ? 1 : 0);

        //下发基本参数命令
        ArrayList<CommandItem> itemList = new ArrayList<>();

        // The settings command expects the reply text in response and is retried up to 3 times
        // with a timeout of 9; its label depends on base or rover mode.
        CommandItem commandItem = new CommandItem();
        commandItem.command = CommandBuilder.createItem((short) 7, btBuffer, 2, 0);
        commandItem.response = "@GECN07;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(
                WorkMode.Base == workMode ? R.string.command_function_set_base_mode : R.string.command_function_set_rover_mode);
        itemList.add(commandItem);

        // Follow-up query with an empty payload, built the same way as the poll in handler case 2.
        CommandItem dataOutputCommand = new CommandItem();
        dataOutputCommand.command =
                CommandBuilder.createItem((short) 7,
                        new byte[2], 0, 0);
        dataOutputCommand.response = "@GECN07;";
        dataOutputCommand.retryCount = 3;
        dataOutputCommand.timeout = 9;
        dataOutputCommand.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        itemList.add(dataOutputCommand);

        // Replaces the sender's queued commands, so the two items run in this order.
        NtripCommandSender.getInstance().setCommands(itemList);

        // Binds the success listener before start so that message 5 can fire when the batch ends.
        CustomCommandWaittingLayout cWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        cWaittingLayout.setOnCommandListener(commandWaitListener);
        cWaittingLayout.start();
    }

    /**
     * Wires the buttons and fills both selectors from the device's supported lists. It runs again
     * after a configuration change, so it must leave the views in their default state with no
     * earlier device data.
     */
    private void initViews()
    {
        //注册事件
        setClickListenerById(R.id.button_Apply, this);
        setClickListenerById(R.id.button_Stop, this);
        setClickListenerById(R.id.button_Cancel, this);


        // The custom keypad is linked to the base ID field only when the layout has it and system
        // settings are ready.
        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if(null != inputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_BaseID, inputView);
        }

        // Lists only the work modes that DeviceManager reports, each tagged with its code so
        // selections can be mapped back with WorkMode.fromCode.
        CustomTextViewLayoutSelect selectWorkMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
        ArrayList<WorkMode> arrayWorkMode = DeviceManager.getInstance().getSupportedWorkModes();
        for (int i = 0; i < arrayWorkMode.size(); ++i)
        {
            WorkMode workMode = arrayWorkMode.get(i);
            selectWorkMode.addLabelWithId(workMode.getLabel(), workMode.getCode());
        }

        selectWorkMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String szLabel, int nIndex) {
                WorkMode workMode = WorkMode.fromCode(nIndex);
                // The base parameter block is shown only while Base is selected.
                setVisibilityById(R.id.linearLayout_BaseParam, WorkMode.Base == workMode ? View.VISIBLE : View.GONE);
            }
        });
        // Rover is selected by default; handler case 7 replaces this choice once the device
        // answers.
        selectWorkMode.selectById(WorkMode.Rover.getCode());

        CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);
        // Cleared before filling so the list has no duplicates when initViews runs again.
        ArrayList<StartUpMode> arrayStartUpMode = DeviceManager.getInstance().getStartUpModes();
        selectBaseStartMode.clearItems();
        for (int i = 0; i < arrayStartUpMode.size(); ++i) {
            selectBaseStartMode.addLabelWithId(arrayStartUpMode.get(i).getLabel(), arrayStartUpMode.get(i).getCode());
        }
        // With one start method or none there is nothing to choose, so the selector is disabled.
        if (arrayStartUpMode.size() <= 1) {
            selectBaseStartMode.setEnabled(false);
        }
        // Rebuilds the start-position panel each time the start method changes: survey-point shows
        // the collection limits, repeat shows the start coordinate, and any other method hides the
        // panel.
        selectBaseStartMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String szLabel, int nIndex) {
                StartUpMode startUpMode = StartUpMode.fromCode(nIndex);

                CustomTextViewListLayout cTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
                cTextViewListLayout.clearValues();

                if (StartUpMode.SURVEY_POINT == startUpMode) {
                    cTextViewListLayout.setVisibility(View.VISIBLE);

                    //自动找点模式
                    String szSolutionLabel = "";
                    // Maps the record fix type to a solution label; a fix type outside these four
                    // leaves the label empty.
                    if (FixType.FIX_TYPE_GPS == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_single);
                    } else if (FixType.FIX_TYPE_DGPS == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_dgnss);
                    } else if (FixType.FIX_TYPE_FRTK == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_float);
                    } else if (FixType.FIX_TYPE_FIXED == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_fixed);
                    }
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_solution_limit), szSolutionLabel),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit), TextUtil.formatDoubleAuto(recordSettings.pdopLimit, true)),
                            "", "");

                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_hrms_limit), TextUtil.formatDoubleAuto(recordSettings.horizontalTolerance, true)),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit), TextUtil.formatDoubleAuto(recordSettings.verticalTolerance, true)),
                            "", "");

                    // A minimum of zero or less shows the not-limited text instead of a number.
                    String szTemp = TextUtil.formatInt(recordSettings.minSatellites);
                    if (recordSettings.minSatellites <= 0) {
                        szTemp = AppHelper.getStringById(R.string.string_not_limit);
                    }
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_delay_limit), szTemp),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_average_count),
                                    TextUtil.formatInt(recordSettings.recordInterval)),
                            "", "");
                } else if (StartUpMode.REPEAT == startUpMode) {
                    cTextViewListLayout.setVisibility(View.VISIBLE);

                    // The shown altitude is the start height minus the base antenna height,
                    // converted from meters into the project length unit; the antenna height is
                    // displayed on its own in the same unit.
                    UnitType unitLength = ProjectManager.getInstance().getLengthUnit();
                    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                    double BaseAntennaHeight = AntennaConfig.getInstance().getBaseAntenna().calcHeightWith(null);
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_latitude), angleFormat.formatWithDefaultDigits(startCoordinate.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, true)),
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_altitude), TextUtil.formatDoubleAuto(unitLength.fromMeters(startCoordinate.getHeight() - BaseAntennaHeight), true)),
                            "", "");
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_longitude), angleFormat.formatWithDefaultDigits(startCoordinate.getLongitude(), AngleFormat.AXIS_EAST_WEST, true)),
                            TextUtil.format2("%s(%s):%s", getString(R.string.string_display_bar_antenna_height),
                                    unitLength.getSuffix(), TextUtil.formatDouble(unitLength.fromMeters(BaseAntennaHeight))),
                            "", "");
                } else {
                    // Hidden for any start method other than survey-point or repeat.
                    cTextViewListLayout.setVisibility(View.GONE);
                }
            }
        });

        ((CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor that matches the current start method.
                openStartPositionEditor();
            }
        });
    }

    /**
     * For a base with survey-point start, resetRecord begins the point collection and the commands
     * are sent later from message 0; every other choice sends the commands at once.
     */
    private void applyWorkMode() {
        CustomTextViewLayoutSelect selectWorkMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
        CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

        // 启动平滑采集
        if (selectWorkMode.getSelectedId() == WorkMode.Base.getCode()
                && selectBaseStartMode.getSelectedId() == StartUpMode.SURVEY_POINT.getCode())
        {
            surveyRecorder.resetRecord();
            return;
        }

        sendWorkModeCommands();
    }

    /**
     * Apply first checks that a repeat start coordinate is close to the current fix, Cancel drops
     * any collection in progress, and Stop sends the stop-record batch.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.button_Apply:
            {
                CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

                // The distance check applies only when a recent fix exists and the start method is
                // repeat; otherwise apply goes ahead at once.
                if (LiveLocationCache.getInstance().isFixRecent() && selectBaseStartMode.getSelectedId() == StartUpMode.REPEAT.getCode())
                {
                    UnitType unitLength    = ProjectManager.getInstance().getLengthUnit();
                    double distance      =
                            NumberParser.calcDistance(
                                    LiveLocationCache.getInstance().getLatitude(),
                                    LiveLocationCache.getInstance().getLongitude(),
                                    LiveLocationCache.getInstance().getAltitude(),
                                    startCoordinate.getLatitude(), startCoordinate.getLongitude(), startCoordinate.getHeight());

                    // The distance is compared with 50.0 before any unit conversion; the message
                    // shows it converted into the project length unit to four decimals.
                    if (distance > 50.0)
                    {
                        CommandType deviceType = DeviceCommand.getInstance().getCommandType();
                        // For this command type a start coordinate that far away is refused with
                        // an error and nothing is sent.
                        if(deviceType == CommandType.TYPE_COMMAND_SINGULAR)
                        {
                            clearTextById(R.string.string_error_start_coordinate_to_big);
                            return;
                        }

                        // Other device types get a warning dialog, and OK still applies the
                        // settings.
                        String szWarning = TextUtil.format2(getString(R.string.string_prompt_start_coordinate_to_big),
                                TextUtil.format2("%.4f%s", unitLength.fromMeters(distance), unitLength.getSuffix()));
                        MessageDialog messageDialog = new MessageDialog(
                                this,
                                getString(R.string.string_prompt),
                                szWarning,
                                getString(R.string.button_ok),
                                getString(R.string.button_cancel));
                        messageDialog.setListener(new MessageDialog.OnButtonClickListener()
                        {
                            @Override
                            public void onPositiveClick(View button, DialogInterface dialog, int which)
                            {
                                applyWorkMode();
                            }

                            @Override
                            public void onNegativeClick(View button, DialogInterface dialog, int which)
                            {
                            }
                        });
                        messageDialog.show();

                        // Returns so that applyWorkMode runs only from the dialog's OK button and
                        // not a second time here.
                        return;
                    }
                }

                applyWorkMode();
            }
            break;

            case R.id.button_Cancel:
            {
                // Drops the records being collected so no saved callback can start the mode
                // commands.
                surveyRecorder.discardRecords();
            }
            break;

            case R.id.button_Stop:
            {
                sendStopRecordCommands();
            }
            break;
        }
    }

    /**
     * Reapplies the language setting and rebuilds the layout, which loses the form values, so the
     * device is polled again from a counter of zero to fill them back in.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        //切换语言包
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_work_mode_setting_singular);
        initViews();

        workModeCounter = 0;
        setWaitingVisible(true);
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device data stays paused while this screen is open; finish resumes NMEA output.
        setContentView(R.layout.activity_work_mode_setting_singular);

        //暂停接收数据
        DeviceLinkManager.getInstance().stopReceiving();

        // Works on a copy of the stored base collection limits; they are written back only when
        // the limits editor returns.
        recordSettings.copyFrom(RecordPointConfig.getInstance().getBaseCondition());

        initViews();

        // Must run before any collection starts so that the recorder's results reach this
        // activity.
        surveyRecorder.setViewCallback(this);

        setWaitingVisible(true);
        // Starts the poll loop described in handler case 2, with the waiting overlay covering the
        // form.
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Back is handled in steps: first it closes the keypad, then it is ignored while commands run
     * or a collection is active, and only then does the activity tear down and close.
     */
    @Override
    public void finish() {
        View tmpView = findViewById(R.id.inputViewCustom);
        if (tmpView != null && tmpView.getVisibility() == View.VISIBLE) {
            tmpView.setVisibility(View.GONE);
            return;
        }

        CustomCommandWaittingLayout cWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        // Closing is blocked while the command batch is running.
        if(cWaittingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if(null != surveyRecorder)
        {
            // Closing is blocked unless the recorder is idle, so a collection in progress must be
            // cancelled first.
            if(surveyRecorder.getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }
            surveyRecorder.setViewCallback(null);
            surveyRecorder.discardRecords();
        }

        // Listeners are cleared before closing so that late results cannot call back into this
        // activity.
        cWaittingLayout.setOnCommandListener(null);

        DeviceLinkManager.getInstance().resumeNmea();

        // Set to null so later posts from callbacks and events are skipped by their null checks.
        messageHandler = null;

        super.finish();
    }

    /**
     * Survey-point start edits the collection limits and passes them as text; other methods edit
     * the coordinate and pass it as text with the current start method and a limit of 0. The view
     * ID is used as the request code.
     */
    private void openStartPositionEditor()
    {
        CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

        Intent mIntent = new Intent();
        if(StartUpMode.SURVEY_POINT == StartUpMode.fromCode(selectBaseStartMode.getSelectedId()))
        {
            mIntent.setClass(this, BasePointStoreConditionActivity.class);

            mIntent.putExtra("RecordStoreCondition", recordSettings.toString());
        }
        else {
            mIntent.setClass(this, BaseCoordinateSettingActivity.class);

            mIntent.putExtra("BaseStartUpType", selectBaseStartMode.getSelectedId());
            mIntent.putExtra("StartUpLimit", 0);
            mIntent.putExtra("StartCoordinate", startCoordinate.toString());
        }

        startActivityForResult(mIntent, R.id.linearLayout_BaseStartPosition);
    }

    /**
     * Handles results from the start-position editors. Reception is paused again for this request
     * whatever the result, and only result code 998 with data applies changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //暂停接收数据
        if(requestCode == R.id.linearLayout_BaseStartPosition)
        {
            DeviceLinkManager.getInstance().stopReceiving();
        }

        if(resultCode == 998)
        {
            if (requestCode == R.id.linearLayout_BaseStartPosition && data != null)
            {
                CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

                if(StartUpMode.SURVEY_POINT == StartUpMode.fromCode(selectBaseStartMode.getSelectedId()))
                {
                    // New collection limits are parsed, saved to the shared base condition and
                    // file, and shown in the panel in the same format as the selection listener
                    // uses.
                    recordSettings.parse(data.getStringExtra("RecordStoreCondition"));
                    RecordPointConfig.getInstance().getBaseCondition().copyFrom(recordSettings);
                    RecordPointConfig.getInstance().saveToFile();

                    CustomTextViewListLayout cTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
                    String szSolutionLabel = "";
                    if (FixType.FIX_TYPE_GPS == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_single);
                    } else if (FixType.FIX_TYPE_DGPS == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_dgnss);
                    } else if (FixType.FIX_TYPE_FRTK == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_float);
                    } else if (FixType.FIX_TYPE_FIXED == recordSettings.fixType) {
                        szSolutionLabel = getString(R.string.string_solution_fixed);
                    }
                    cTextViewListLayout.clearValues();
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_solution_limit), szSolutionLabel),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit), TextUtil.formatDoubleAuto(recordSettings.pdopLimit, true)),
                            "", "");

                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_hrms_limit), TextUtil.formatDoubleAuto(recordSettings.horizontalTolerance, true)),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit), TextUtil.formatDoubleAuto(recordSettings.verticalTolerance, true)),
                            "", "");

                    String szTemp = TextUtil.formatInt(recordSettings.minSatellites);
                    if (recordSettings.minSatellites <= 0) {
                        szTemp = AppHelper.getStringById(R.string.string_not_limit);
                    }
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_delay_limit), szTemp),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_average_count),
                                    TextUtil.formatInt(recordSettings.recordInterval)),
                            "", "");
                } else {
                    StartUpMode.fromCode(data.getIntExtra("BaseStartUpType", StartUpMode.SINGLE.getCode()));
                    // The editor returns the coordinate as comma-separated latitude, longitude and
                    // height, which replaces startCoordinate before the panel is redrawn.
                    String szPosition = data.getStringExtra("StartCoordinate");

                    StringSplitter stringSplitter = new StringSplitter();
                    stringSplitter.split(szPosition, ",");
                    startCoordinate.setLatitude(stringSplitter.getDouble(0));
                    startCoordinate.setLongitude(stringSplitter.getDouble(1));
                    startCoordinate.setHeight(stringSplitter.getDouble(2));

                    CustomTextViewListLayout cTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
                    UnitType unitLength    = ProjectManager.getInstance().getLengthUnit();
                    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                    double BaseAntennaHeight    = AntennaConfig.getInstance().getBaseAntenna().calcHeightWith(null);

                    cTextViewListLayout.clearValues();
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_latitude), angleFormat.formatWithDefaultDigits(startCoordinate.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, true)),
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_altitude), TextUtil.formatDoubleAuto(unitLength.fromMeters(startCoordinate.getHeight() - BaseAntennaHeight), true)),
                            "", "");
                    cTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_longitude), angleFormat.formatWithDefaultDigits(startCoordinate.getLongitude(), AngleFormat.AXIS_EAST_WEST, true)),
                            TextUtil.format2("%s(%s):%s", getString(R.string.string_display_bar_antenna_height),
                                    unitLength.getSuffix(), TextUtil.formatDouble(unitLength.fromMeters(BaseAntennaHeight))),
                            "", "");
                }
            }
        }
    }


    /**
     * On device disconnect the recorder is set back to its initial state, which drops any
     * collection in progress.
     */
    public void onEventMainThread(DisconnectEvent event)
    {
        if (null == event) {
            return;
        }
        if (surveyRecorder != null) {
            surveyRecorder.initRecord();
        }
    }


    /**
     * Only code-7 events are handled. The counter is set to -1 here so the poll loop stops on its
     * next tick, and the reply text is passed to the handler as message 7.
     */
    public void onEventMainThread(IntStringEvent event)
    {
        if (event != null && event.getCode() == 7) {

            workModeCounter = -1;

            Message message = new Message();
            message.what = 7;
            Bundle bundle = new Bundle();
            bundle.putString("ConfigParam", event.getText());
            message.setData(bundle);
            if (null != messageHandler) {
                messageHandler.sendMessage(message);
            }
        }
    }


    /**
     * Builds the same 48-byte layout as sendWorkModeCommands but always marks base mode and writes
     * 0 in byte 2; the batch runs without a listener, so no success prompt follows.
     */
    private void sendStopRecordCommands()
    {
        CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

        StartUpMode baseStartMode = StartUpMode.fromCode(selectBaseStartMode.getSelectedId());
        if(StartUpMode.SURVEY_POINT == baseStartMode)
        {
            baseStartMode = StartUpMode.REPEAT;
        }

        String szBaseId = getTextById(R.id.editText_BaseID);

        byte[] btBuffer = new byte[48];
        btBuffer[0] = (byte) 1;
        // As in sendWorkModeCommands, survey-point has been changed to repeat, so it is written as
        // 1.
        btBuffer[1] = (byte) (StartUpMode.REPEAT == baseStartMode ? 1 : 2);
        btBuffer[2] = (byte) (0);

        byte[] textData = (szBaseId.getBytes());
        System.arraycopy(textData, 0, btBuffer, 4, Math.min(textData.length, 8));

        ByteUtils.writeDouble(Math.abs(startCoordinate.getLatitude()), btBuffer, 12);
        btBuffer[20] = (byte) (startCoordinate.getLatitude() > 0 ? 'N' : 'S');
        ByteUtils.writeDouble(Math.abs(startCoordinate.getLongitude()), btBuffer, 24);
        btBuffer[32] = (byte) (startCoordinate.getLongitude() > 0 ? 'E' : 'W');
        ByteUtils.writeDouble(startCoordinate.getHeight(), btBuffer, 36);

        btBuffer[44] = (byte) (getCheckedById(R.id.checkButton_PPS) ? 1 : 0);

        //下发基本参数命令
        ArrayList<CommandItem> itemList = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = CommandBuilder.createItem((short) 7, btBuffer, 2, 0);
        commandItem.response = "@GECN07;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
        itemList.add(commandItem);

        CommandItem dataOutputCommand = new CommandItem();
        dataOutputCommand.command =
                CommandBuilder.createItem((short) 7,
                        new byte[2], 0, 0);
        dataOutputCommand.response = "@GECN07;";
        dataOutputCommand.retryCount = 3;
        dataOutputCommand.timeout = 9;
        dataOutputCommand.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        itemList.add(dataOutputCommand);

        NtripCommandSender.getInstance().setCommands(itemList);

        CustomCommandWaittingLayout cWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        cWaittingLayout.setOnCommandListener(null);
        cWaittingLayout.start();
    }

    /**
     * Reads the device reply split on semicolons: field 0 mode, 1 start method, 2 recording flag,
     * 3 base ID, 4 to 6 latitude, longitude and height, 7 PPS. With a reply such as 1;1;1;B1;… the
     * form shows Base with repeat start, and because recording is on it shows Stop and locks the
     * inputs.
     */
    private void applyConfigParam(String strConfigParam)
    {
        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(strConfigParam, ";");

        CustomTextViewLayoutSelect selectWorkMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
        // Any value other than 1 selects Rover.
        if (stringSplitter.getInt(0) == 1) {
            selectWorkMode.selectById(WorkMode.Base.getCode());
        } else {
            selectWorkMode.selectById(WorkMode.Rover.getCode());
        }

        startCoordinate.setLatitude(stringSplitter.getDouble(4));
        startCoordinate.setLongitude(stringSplitter.getDouble(5));
        startCoordinate.setHeight(stringSplitter.getDouble(6));

        CustomTextViewLayoutSelect selectBaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);
        // The reply yields only repeat (1) or single (any other value); survey-point is never
        // selected from it.
        if (stringSplitter.getInt(1) == 1) {
            selectBaseStartMode.selectById(StartUpMode.REPEAT.getCode());
        } else {
            selectBaseStartMode.selectById(StartUpMode.SINGLE.getCode());
        }

        // While the device is recording, Stop replaces Apply and every base input is disabled so
        // the running settings cannot be edited.
        boolean isRecording = stringSplitter.getInt(2) == 1 ? true : false;
        setTextById(R.id.editText_BaseID, stringSplitter.getString(3));
        setCheckedById(R.id.checkButton_PPS, stringSplitter.getInt(7) == 1);
        setVisibilityById(R.id.button_Stop, isRecording ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Apply, isRecording ? View.GONE : View.VISIBLE);
        setViewEnabled(R.id.layoutSelect_WorkMode, !isRecording);
        setViewEnabled(R.id.editText_BaseID, !isRecording);
        setViewEnabled(R.id.layoutSelect_BaseStartMode, !isRecording);
        setViewEnabled(R.id.linearLayout_BaseStartPosition, !isRecording);
        setViewEnabled(R.id.checkButton_PPS, !isRecording);
    }
}
