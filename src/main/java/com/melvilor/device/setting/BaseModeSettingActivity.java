/*
 * Configures a receiver as an RTK base station and starts it. The screen edits working copies of
 * the base settings (baseParam) and link settings (dataLinkParam), shows them as summary panels,
 * and turns them into device command lists. Child screens return their edits through
 * onActivityResult, which updates a copy and redraws through refreshBasicInfo; that method ends in
 * updateControlVisibility. Survey callbacks, the command runner's outcome, bus events and the
 * NTRIP client all post numbered messages to uiHandler, so view updates that follow a background
 * callback run in handleMessage. finish() nulls uiHandler, and every poster checks for null, so
 * later messages are dropped.
 */
package com.melvilor.device.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.NtripTcpClient;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.record.BaseSurveyPointRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.RecordViewCallback;

import app.device.link.ConnectListener;
import app.survey.config.DataLinkType;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtkConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.WorkMode;
import app.event.DisconnectEvent;
import app.event.FeatureEvent;
import app.event.IntStringEvent;
import app.event.NotifyEvent;
import app.event.RequestEvent;
import app.event.StartEvent;

import java.util.ArrayList;

public class BaseModeSettingActivity extends CommonEventBaseActivity implements View.OnClickListener, RecordViewCallback {
    /**
     * Runs the start-point survey for the SURVEY_POINT start mode. onCreate registers this
     * activity as its view callback, and finish() unregisters it and discards its records.
     */
    private BaseSurveyPointRecord  recordController = new BaseSurveyPointRecord();

    /**
     * Decides whether ExtendSource is offered in the data-link selector. bindViewListeners reads
     * it once, while it builds that list.
     */
    private boolean extendSourceEnabled = false;

    /**
     * Working copy of the base settings. onCreate seeds it from the device's rtkConfig, child
     * screens change it, and sendStartBaseCommands sends it. This class only reads DeviceManager's
     * rtkConfig and never writes it.
     */
    public BaseSettings                baseParam = new BaseSettings();
    /**
     * Working copy of the link settings. Its workMode decides which sections (baseSettings,
     * networkSettings, radioSettings, ntripSettings, storageSettings) the panels show, the editor
     * receives and the start commands use.
     */
    public ReceiverConfig              dataLinkParam = new ReceiverConfig();

    /**
     * Shared by both the start run and the stop run of the command-waiting layout. It turns the
     * outcome into message 5 (success) or 6 (failure), so the follow-up work runs on uiHandler.
     */
    CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener() {


        @Override
        public void onCommandFinished(boolean bFinished) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(bFinished ? 5 : 6);
            }
        }

        // Nothing happens on cancel. sendStopCommands also switches cancelling off for the stop
        // run.
        @Override
        public void onCancel() {
        }
    };

    /**
     * Position of the send-progress gauge. The modulo in message 0 keeps it within 0 to 7999.
     */
    int sendPosition = 0;
    /**
     * Bytes counted within the current whole second, shown as the gauge prompt. The FeatureEvent
     * handler maintains it.
     */
    int sendTotalLength = 0;
    /**
     * Time of the first FeatureEvent counted in the current second; 0 before any event arrives.
     */
    long lastSendTimeMillis = 0;

    /**
     * Last device value of useLocalCoord that was seen. Message 10 compares against it, so the PPK
     * fields are copied only when the device's flag changes.
     */
    private boolean      ppkEnabled = false;

    /**
     * Created together with the activity, so it uses the looper of the thread that constructs it,
     * and handleMessage may touch views. Each case number is a message code posted by a callback
     * or event handler in this class.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 32:
                    // Reply to the caster query sent from onCreate and onConfigurationChanged. It
                    // arrives as a comma-separated line inside an IntStringEvent with code 32.
                    String message = msg.getData().getString("ConfigParam");
                    StringSplitter stringSplitter = new StringSplitter();
                    stringSplitter.split(message, ",");

                    // Only the TX and ZX command sets have a caster. Field 1 must name the caster
                    // in that set's spelling and field 2 must not be ERROR, otherwise the caster
                    // controls stay untouched. For example, fields [x, NTRIPCASTER, ENABLE, 2101,
                    // BASE1] pass the check under TX.
                    if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
                        if (!stringSplitter.getString(1).equals("NTRIPCASTER") || stringSplitter.getString(2).equals("ERROR")) {
                            break;
                        }
                    }
                    else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
                        if (!stringSplitter.getString(1).equals("NTRIP_CASTER") || stringSplitter.getString(2).equals("ERROR")) {
                            break;
                        }
                    }
                    else {
                        break;
                    }

                    // Checking the caster switch shows the port and mount-point fields; unchecking
                    // it hides them.
                    CustomCheckButton customCheckButton_Caster = (CustomCheckButton) findViewById(R.id.checkButton_NtripCaster);

                    // 添加控件消息响应
                    customCheckButton_Caster.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(Button buttonView, boolean isChecked) {
                            setVisibilityById(R.id.editText_NtripPort, isChecked ? View.VISIBLE : View.GONE);
                            setVisibilityById(R.id.editText_NtripMountPoint, isChecked ? View.VISIBLE : View.GONE);
                        }
                    });

                    // The switch becomes visible only here. sendStartBaseCommands adds a caster
                    // command only when the switch is visible, so without a valid reply no caster
                    // command is ever sent.
                    customCheckButton_Caster.setVisibility(View.VISIBLE);
                    // With the example fields above, ENABLE checks the switch, the port field gets
                    // 2101 and the mount point gets BASE1. Any other value in field 2 leaves the
                    // switch unchecked.
                    customCheckButton_Caster.setChecked(stringSplitter.getString(2).equals("ENABLE"));

                    setTextById(R.id.editText_NtripPort,        stringSplitter.getString(3));
                    setTextById(R.id.editText_NtripMountPoint,  stringSplitter.getString(4));

                    break;

                case 0:

                    // Send progress from FeatureEvent. It is drawn only while the CORS panel is
                    // shown, which updateControlVisibility does for ExtendSource while the device
                    // is running.
                    if (findViewById(R.id.linearLayout_Cors).getVisibility() != View.VISIBLE) {
                        break;
                    }

                    CustomTimerView             timerViewSend = (CustomTimerView) findViewById(R.id.timerView_Send);
                    sendPosition += msg.getData().getInt("length");
                    // The position wraps at 8000, the gauge maximum set in bindViewListeners. For
                    // example, 7900 plus a 300-byte chunk gives 8200 % 8000 = 200. The prompt
                    // shows the per-second total with a B suffix.
                    timerViewSend.setPosValue(sendPosition %= 8000);
                    timerViewSend.setPromptTextString(String.format("%dB", msg.getData().getInt("totalLength")));
                    break;

                // Posted by onRecordSaved once the surveyed point is stored in
                // baseParam.baseCoord. It closes the survey progress, re-enables Back and sends
                // the start commands using that point.
                case 1:
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    setViewEnabled(R.id.button_Back, true);

                    sendStartBaseCommands();
                    break;

                // Posted by onRecordFinished. It closes the survey progress without starting the
                // base.
                case 2:
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    setViewEnabled(R.id.button_Back, true);
                    break;

                // Status text from showMessage. Only the Error string is shown.
                case 3:
                    CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
                    timerView.setPromptTextString(msg.getData().getString("Error"));
                    break;

                // Survey progress from showCollecting: Index moves the gauge and Message replaces
                // its prompt.
                case 4:
                    timerView = (CustomTimerView) findViewById(R.id.timerView);
                    timerView.setPosValue(msg.getData().getInt("Index"));
                    timerView.setPromptTextString(msg.getData().getString("Message"));
                    break;

                // The command run succeeded. For ExtendSource, link settings are reloaded from the
                // device, the CORS fields come from NtripCorsConfig (stored there by
                // sendStartBaseCommands), the mount point comes from the form, and this screen's
                // NTRIP client connects. For any other link the screen tries to close.
                case 5:
                    setVisibilityById(R.id.inputViewCustom, View.GONE);

                    if (dataLinkParam.workMode == DataLinkType.ExtendSource) {
                        // The reload must come first, because copyFrom would otherwise overwrite
                        // the NTRIP fields that are set just below.
                        dataLinkParam.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings);

                        dataLinkParam.ntripSettings.connectMode = NtripCorsConfig.getInstance().getBaseConnectMode();
                        dataLinkParam.ntripSettings.host = NtripCorsConfig.getInstance().getBaseIp();
                        dataLinkParam.ntripSettings.port = NtripCorsConfig.getInstance().getBasePort();
                        dataLinkParam.ntripSettings.mountpoint = NtripCorsConfig.getInstance().getUser();
                        dataLinkParam.ntripSettings.password = NtripCorsConfig.getInstance().getBasePassword();

                        // All three mount-point copies get the same text, so a later read of any
                        // of them agrees with the others.
                        dataLinkParam.baseSettings.mountPoint = getTextById(R.id.editText_BaseMountPoint);
                        dataLinkParam.ntripSettings.baseMountPoint = getTextById(R.id.editText_BaseMountPoint);
                        dataLinkParam.baseSettings.savedMountPoint = dataLinkParam.baseSettings.mountPoint;

                        refreshBasicInfo();

                        startNtripService();
                    } else {
                        // finish() is overridden and can still refuse to close, for example while
                        // a survey record is active.
                        finish();
                    }

                    break;

                // Reached when the command run failed or a StartEvent arrived. Only the enabled
                // and visible states are recomputed.
                case 6: {
                    updateControlVisibility();
                }
                break;

                // NotifyEvent: redraws the summary panels from baseParam and dataLinkParam.
                case 7: {
                    refreshBasicInfo();
                }
                break;

                // Result or lost connection from the NTRIP client started in startNtripService. It
                // drops the waiting indicator and recomputes whether Start or Stop is shown.
                case 8: {
                    setWaitingVisible(false);
                    updateControlVisibility();
                }
                break;

                // Posted after a DisconnectEvent for one command type, while the device role is
                // Base. The PPK log request is sent only when NtripCommandSender reports no
                // commands.
                case 9: {
                    DeviceLinkManager deviceLinkManager = DeviceLinkManager.getInstance();
                    if (NtripCommandSender.getInstance().getCommandCount() <= 0) {
                        deviceLinkManager.sendCommand("HLOG PPK\r\n");
                    }
                }
                break;

                // Posted for every RequestEvent.
                case 10: {
                    // The PPK state is refreshed only when the device's useLocalCoord differs from
                    // the last value seen. timeout and pin are copied along with it.
                    if (ppkEnabled != DeviceManager.getInstance().rtkConfig.baseSettings.useLocalCoord) {
                        ppkEnabled = DeviceManager.getInstance().rtkConfig.baseSettings.useLocalCoord;

                        baseParam.useLocalCoord = ppkEnabled;
                        baseParam.timeout = DeviceManager.getInstance().rtkConfig.baseSettings.timeout;
                        baseParam.pin = DeviceManager.getInstance().rtkConfig.baseSettings.pin;

                        refreshBasicInfo();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks for a name, then stores baseParam and dataLinkParam as a Base RtkConfig through
     * WorkModeConfigManager. commitChanges runs only when save returns true.
     */
    private void showSaveConfigDialog() {
        // The dialog is built on AppHelper.currentActivity, and the name is read from
        // editText_Name in the inflated layout.
        LayoutInflater factory = LayoutInflater.from(AppHelper.currentActivity);
        final View view = factory.inflate(R.layout.layout_input_name, null, false);

        final MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, view, AppHelper.getStringById(R.string.command_function_save_config),
                AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));
        dialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View dialogView, DialogInterface dialog, int which) {
                CustomEditTextLayout editText = (CustomEditTextLayout) dialogView.findViewById(R.id.editText_Name);
                RtkConfig rtkConfig = new RtkConfig();
                rtkConfig.title = editText.getText().toString();
                rtkConfig.role = WorkMode.Base;
                rtkConfig.baseSettings.copyFrom(baseParam);
                rtkConfig.linkSettings.copyFrom(dataLinkParam);

                if (WorkModeConfigManager.getInstance().save(rtkConfig)) {
                    WorkModeConfigManager.getInstance().commitChanges();
                }

                clearTextById(R.string.toast_save_succeed);
            }

            @Override
            public void onNegativeClick(View dialogView, DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * readFormToParam runs first, so the shared Base RtkConfig text includes the mount point and
     * cut angle typed into the form.
     */
    private void shareConfig() {
        readFormToParam();

        RtkConfig rtkConfig = new RtkConfig();
        rtkConfig.role = WorkMode.Base;
        rtkConfig.baseSettings.copyFrom(baseParam);
        rtkConfig.linkSettings.copyFrom(dataLinkParam);

        String shareContent = rtkConfig.toString();
        String shareFile = "";
        // A payload over 256 characters goes through a cache file named by the MD5 hex of the
        // content, and ShareContent is sent empty. For example, a 300-character payload becomes
        // <cachePath>/<md5> with ShareContent "". If the file cannot be opened, the path is
        // cleared and the text is sent inline.
        if (shareContent.length() > 256) {
            shareFile = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(shareContent));
            TextFileAccess textFileAccess = new TextFileAccess(shareFile);
            if (textFileAccess.openForWrite()) {
                textFileAccess.writeString(shareContent);
                textFileAccess.closeStreams();

                shareContent = "";
            } else {
                shareFile = "";
            }
        }

        Intent it = new Intent();
        it.setClass(this, ShareDataUploadActivity.class);

        it.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_DEVICE_CONFIG.getCode());
        it.putExtra("ShareContent", shareContent);
        // ShareFilePath is added only when a file was written, so the receiver gets either inline
        // content or a file path, never both.
        if (shareFile.length() > 0) {
            it.putExtra("ShareFilePath", shareFile);
        }

        // The request code is the share button's id; onActivityResult has no branch for it.
        startActivityForResult(it, R.id.button_Share);
    }

    /**
     * SURVEY_POINT opens the survey acceptance conditions. Every other start mode opens the
     * coordinate screen with the mode, the height limit and the current coordinate. The result
     * comes back under this panel's id, and onActivityResult parses the same extras back.
     */
    private void openBaseStartPosition() {
        Intent it = new Intent();

        if (baseParam.mode == StartUpMode.SURVEY_POINT) {
            it.setClass(this, BasePointStoreConditionActivity.class);
            it.putExtra("RecordStoreCondition", baseParam.pointRecord.toString());
        } else {
            it.setClass(this, BaseCoordinateSettingActivity.class);
            it.putExtra("BaseStartUpType", baseParam.mode.getCode());
            it.putExtra("StartUpLimit", baseParam.heightLimit);
            it.putExtra("StartCoordinate", baseParam.baseCoord.toString());
        }

        startActivityForResult(it, R.id.linearLayout_BaseStartPosition);
    }
        
    //发送停止命令
    private void sendStopCommands() {
        // A null list means there is nothing to send, and the waiting layout is not shown.
        ArrayList<CommandItem> commandList = DeviceCommand.getInstance().getCommandList();
        if (commandList == null) {
            return;
        }

        // The list is queued before the layout starts, and commandListener reports the outcome as
        // message 5 or 6. Cancelling is switched off, so the stop run cannot be abandoned part
        // way.
        NtripCommandSender.getInstance().setCommands(commandList);

        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        commandWaittingLayout.setOnCommandListener(commandListener);
        commandWaittingLayout.setCancelable(false);
        commandWaittingLayout.start();
    }

    /**
     * Locks or unlocks controls by whether the device reports the base as running; while it runs,
     * Stop Base replaces Apply.
     */
    private void updateControlVisibility() {
        boolean running = DeviceManager.getInstance().isRunning();

        setVisibilityById(R.id.button_Stop_Base, running ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Apply,     running ? View.GONE    : View.VISIBLE);

        // Parameter panels are locked while the base is running
        setViewEnabled(R.id.linearLayout_StartParam,        !running);

        setViewEnabled(R.id.linearLayout_BasicInfo,         !running);
        setViewEnabled(R.id.layoutSelect_BaseStartMode,     !running);
        setViewEnabled(R.id.linearLayout_BaseStartPosition, !running);
        setViewEnabled(R.id.layoutSelect_Connect_Mode,      !running);
        setViewEnabled(R.id.linearLayout_PPK,               !running);

        setViewEnabled(R.id.layoutSelect_DataLink,          !running);
        setViewEnabled(R.id.checkButton_NtripCaster,        !running);
        setViewEnabled(R.id.editText_NtripPort,             !running);
        setViewEnabled(R.id.editText_NtripMountPoint,       !running);
        setViewEnabled(R.id.checkButton_AutoStartUp,        !running);

        // With ExtendSource, the CORS panel shows only while the base is running. The link panel,
        // the mount point and the Start and Stop buttons follow this screen's NTRIP client
        // connection, not the device state.
        if (dataLinkParam.workMode == DataLinkType.ExtendSource) {
            setVisibilityById(R.id.linearLayout_Cors, running ? View.VISIBLE : View.GONE);
            boolean corsConnected = NtripTcpClient.getInstance().isConnected();
            setViewEnabled(R.id.linearLayout_DataLink,      !corsConnected);
            setViewEnabled(R.id.editText_BaseMountPoint,    !corsConnected);
            setVisibilityById(R.id.button_Start, corsConnected ? View.GONE : View.VISIBLE);
            setVisibilityById(R.id.button_Stop,  corsConnected ? View.VISIBLE : View.GONE);
        } else {
            // For other links, the mount point is locked while running, and also when
            // baseSettings.connectMode is TERSUS_NET. This check uses the raw field, while
            // refreshDataLinkInfo uses selectConnectMode(WorkMode.Base).
            setViewEnabled(R.id.linearLayout_DataLink,      !running);
            setVisibilityById(R.id.linearLayout_Cors, View.GONE);
            setViewEnabled(R.id.editText_BaseMountPoint, !running && (dataLinkParam.baseSettings.connectMode != ConnectMode.TERSUS_NET));
        }
    }

    /**
     * Rebuilds the data-link summary for the current workMode. Rows are added in order for each
     * category that applies: network connect mode, UHF radio, external serial radio, then the
     * ExtendSource NTRIP source. One link type can therefore add several groups. modefied records
     * whether the chosen connection uses a mount point and decides at the end whether
     * editText_BaseMountPoint is shown.
     */
    private void refreshDataLinkInfo() {
        CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_DataLink);
        customTextViewListLayout.clearValues();

        String mode = "";
        boolean modefied = false;

        if (this.dataLinkParam.workMode.isNetworkBased()) {
            String detailText = "";
            String groupText = "";

            // The connect mode is listed as a row only when its selector is hidden; when the
            // selector is visible it shows the mode itself.
            if (findViewById(R.id.layoutSelect_Connect_Mode).getVisibility() == View.GONE) {
                mode = TextUtil.format2("%s:%s", getString(R.string.string_connect_mode), dataLinkParam.baseSettings.selectConnectMode(WorkMode.Base).getDisplayName());
                customTextViewListLayout.addLabelTextView(1, mode, "", "", "");
            }

            switch (dataLinkParam.baseSettings.selectConnectMode(WorkMode.Base)) {
                // A mount-point-only mode: there are no host rows, but the mount-point field is
                // shown and filled.
                case NTRIP_ALLYNAV:
                    modefied = true;
                    setTextById(R.id.editText_BaseMountPoint, dataLinkParam.baseSettings.getMountPoint());
                    break;
                // Host and port come first, then credentials. With needsAuth, the user row shows
                // baseSettings.mountpoint beside the masked password; otherwise only the masked
                // password is shown. In this method the password is always shown as six asterisks.
                case CUSTOM:
                case NTRIP:
                    modefied = true;
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.baseSettings.host);
                    detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.baseSettings.port);
                    customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                    if (DeviceCommand.getInstance().needsAuth()) {
                        mode = TextUtil.format2("%s:%s", getString(R.string.string_user), dataLinkParam.baseSettings.mountpoint);
                        detailText = TextUtil.format2("%s:%s", getString(R.string.string_password), "******");
                        customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                    } else {
                        detailText = TextUtil.format2("%s:%s", getString(R.string.string_password), "******");
                        customTextViewListLayout.addLabelTextView(2, detailText, "", "", "");
                    }
                    setTextById(R.id.editText_BaseMountPoint, dataLinkParam.baseSettings.getMountPoint());
                    break;
                // These modes list host and port only and keep the mount-point field hidden.
                case PPP:
                case TCP_CLIENT:
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.baseSettings.host);
                    detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.baseSettings.port);
                    customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                    break;
                case TCP_SERVER:
                    detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.baseSettings.port);
                    customTextViewListLayout.addLabelTextView(2, detailText, "", "", "");
                    break;
                // Both ports go in one row. For example, sendPort 5000 and receivePort 5001
                // display as 5000/5001.
                case AUTO_CASTER:
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.baseSettings.host);
                    detailText = TextUtil.format2("%s:%d/%d", getString(R.string.string_remote_port), dataLinkParam.baseSettings.sendPort, dataLinkParam.baseSettings.receivePort);
                    customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                    break;
                // The field shows the device station name. The enable rule at the end keeps it
                // read-only in this mode.
                case TERSUS_NET:
                    modefied = true;
                    setTextById(R.id.editText_BaseMountPoint, DeviceManager.getInstance().deviceInfo.stationName);
                    break;
                // Two rows: host and port, then getMountPoint() and mountpoint under the group and
                // sub-group labels.
                case CUSTOM2:
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.baseSettings.host);
                    detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.baseSettings.port);
                    customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");

                    mode = TextUtil.format2("%s:%s", getString(R.string.string_group_number), dataLinkParam.baseSettings.getMountPoint());
                    groupText = TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number), dataLinkParam.baseSettings.mountpoint);
                    customTextViewListLayout.addLabelTextView(2, mode, groupText, "", "");
                    break;
                // A host and port row plus one row holding getMountPoint(). The mount-point field
                // stays hidden.
                case CUSTOM3:
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.baseSettings.host);
                    detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.baseSettings.port);
                    customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");

                    mode = TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id), dataLinkParam.baseSettings.getMountPoint());
                    customTextViewListLayout.addLabelTextView(1, mode, "", "", "");
                    break;

                default:
                    break;
            }

            DeviceCommand.getInstance().refreshState();
        }

        // UHF rows: the channel, and the frequency with 4 decimals; protocol details follow.
        if (this.dataLinkParam.workMode.usesUhfRadio()) {
            String strChannel = String.valueOf(this.dataLinkParam.networkSettings.channel);

            // When the radio antenna prompt is configured, the last channel index stands for a
            // custom frequency. With 9 frequencies, channel 8 shows the custom label instead of 8.
            if ((AppHelper.getConfig().hasRadioAntennaPrompt()) && (this.dataLinkParam.networkSettings.channel == RadioConfig.getFrequencies().length - 1)) {
                strChannel = getString(R.string.string_custom);
            }

            mode = TextUtil.format2("%s:%s", getString(R.string.string_radio_channel), strChannel);
            String detailText = TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency), TextUtil.formatFixed(this.dataLinkParam.networkSettings.getFrequency(), 4, true));
            customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");

            // With at most one power level there is nothing to show for power, so the second row
            // holds protocol details. It shows the UHF id when the device type's port index is 512
            // or more, the baud rate when the type offers two or more rates, and the protocol
            // alone otherwise. With several power levels the row shows protocol and power instead.
            if (DeviceManager.getInstance().getRadioPowers().size() <= 1) {
                if (this.dataLinkParam.networkSettings.resolveDeviceType().getPortIndex() >= 512) {
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), this.dataLinkParam.networkSettings.resolveDeviceType().getDisplayName());
                    detailText = TextUtil.format2("%s:%s", getString(R.string.string_uhf_id), this.dataLinkParam.networkSettings.protocolName);
                    customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                } else {
                    if (this.dataLinkParam.networkSettings.resolveDeviceType().getBaudRates().size() >= 2) {
                        mode = TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), this.dataLinkParam.networkSettings.resolveDeviceType().getDisplayName());
                        detailText = TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), this.dataLinkParam.networkSettings.resolveBaudRate());
                        customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                    } else {
                        mode = TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), this.dataLinkParam.networkSettings.resolveDeviceType().getDisplayName());
                        customTextViewListLayout.addLabelTextView(1, mode, "", "", "");
                    }
                }
            } else {
                detailText = TextUtil.format2("%s:%s", getString(R.string.string_radio_power), this.dataLinkParam.networkSettings.resolvePower().toString());
                mode = TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), this.dataLinkParam.networkSettings.resolveDeviceType().getDisplayName());
                customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
            }
        }

        // External radio rows appear only when the device command set enables the extended serial
        // port.
        if (this.dataLinkParam.workMode.isExternalLink() && DeviceCommand.getInstance().isExtendSerialEnabled()) {
            mode = TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), this.dataLinkParam.radioSettings.baudRate);
            customTextViewListLayout.addLabelTextView(1, mode, "", "", "");

            boolean frequency = this.dataLinkParam.radioSettings.enabled;
        }

        // ExtendSource reads ntripSettings, which is separate from the baseSettings used above.
        switch (this.dataLinkParam.workMode) {
            case ExtendSource:
                if (findViewById(R.id.layoutSelect_Connect_Mode).getVisibility() == View.GONE) {
                    mode = TextUtil.format2("%s:%s", getString(R.string.string_connect_mode), dataLinkParam.ntripSettings.selectConnectMode(WorkMode.Base).getDisplayName());
                    customTextViewListLayout.addLabelTextView(1, mode, "", "", "");
                }

                switch (dataLinkParam.ntripSettings.selectConnectMode(WorkMode.Base)) {
                    // This is the only ExtendSource case that shows the mount-point field, filled
                    // from ntripSettings.baseMountPoint.
                    case CORS_CONNECT_MODE_NTRIP:
                        modefied = true;
                        mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.ntripSettings.host);
                        String detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.ntripSettings.port);
                        customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");

                        detailText = TextUtil.format2("%s:%s", getString(R.string.string_password), "******");
                        customTextViewListLayout.addLabelTextView(2, detailText, "", "", "");
                        setTextById(R.id.editText_BaseMountPoint, dataLinkParam.ntripSettings.baseMountPoint);
                        break;

                    case CORS_CONNECT_MODE_TCP:
                        mode = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), dataLinkParam.ntripSettings.host);
                        detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.ntripSettings.port);
                        customTextViewListLayout.addLabelTextView(2, mode, detailText, "", "");
                        break;

                    case CORS_CONNECT_MODE_SERVER:
                        detailText = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), dataLinkParam.ntripSettings.port);
                        customTextViewListLayout.addLabelTextView(2, detailText, "", "", "");
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Hide the data-link group when it holds no rows
        customTextViewListLayout.setVisibility(customTextViewListLayout.getCount() > 0 ? View.VISIBLE : View.GONE);
        // Mount-point visibility follows modefied. When the field is hidden, readFormToParam falls
        // back to the station name.
        setVisibilityById(R.id.editText_BaseMountPoint, modefied ? View.VISIBLE : View.GONE);

        // The enable rule is applied here as well, because choosing a link type or connect mode
        // calls only this method. Outside ExtendSource, the TERSUS_NET mode keeps the field
        // read-only.
        boolean running = DeviceManager.getInstance().isRunning();
        if (dataLinkParam.workMode == DataLinkType.ExtendSource) {
            setViewEnabled(R.id.editText_BaseMountPoint, !running);
        } else {
            setViewEnabled(R.id.editText_BaseMountPoint, !running && (dataLinkParam.baseSettings.selectConnectMode(WorkMode.Base) != ConnectMode.TERSUS_NET));
        }
    }

    //读取ScreenView的参数
    private boolean readFormToParam() {
        // Copies the values edited in place on this screen (auto start, cut angle, mount point)
        // into the params; all other values arrive through onActivityResult. The cut angle is read
        // only when the basic-info values are hidden. refreshBasicInfo presets that field to
        // sampleInterval, so a field the user has not touched gives back the stored value.
        baseParam.autoStart = getCheckedById(R.id.checkButton_AutoStartUp);
        if (((CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo)).getValueVisibility() == View.GONE) {
            baseParam.sampleInterval = getIntValueById(R.id.editText_CutAngle);
        }

        // A visible field wins. A hidden field means the chosen connection has no editable mount
        // point, so the station name is used.
        CustomEditTextLayout editText = (CustomEditTextLayout) this.findViewById(R.id.editText_BaseMountPoint);
        if (editText.getVisibility() == View.VISIBLE) {
            dataLinkParam.baseSettings.mountPoint = editText.getText().toString();
        } else {
            dataLinkParam.baseSettings.mountPoint = DeviceManager.getInstance().deviceInfo.stationName;
        }
        // savedMountPoint and the NTRIP baseMountPoint mirror the same value, so network and
        // ExtendSource links work from one mount point.
        dataLinkParam.baseSettings.savedMountPoint = dataLinkParam.baseSettings.mountPoint;
        dataLinkParam.ntripSettings.baseMountPoint = dataLinkParam.baseSettings.savedMountPoint;

        // Returns true on its only return path.
        return true;
    }

    /**
     * Redraws basic info, cut angle, start mode, auto start, PPK and the data-link selection from
     * baseParam and dataLinkParam, then calls updateControlVisibility. Each feature the device
     * supports adds one label to a list that is laid out two labels per row.
     */
    private void refreshBasicInfo() {
        CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_BasicInfo);
        customTextViewListLayout.clearValues();

        ArrayList<String> strBasicInfoList = new ArrayList<String>();

        if (DeviceCommand.getInstance().isSupportBaseId()) {
            strBasicInfoList.add(TextUtil.format2("%s:%s", getString(R.string.string_base_id), baseParam.name));
        }

        // diffTypes is a static list on DeviceManager; when it is empty, the difference-mode item
        // is left out.
        if (DeviceManager.diffTypes.size() > 0) {
            strBasicInfoList.add(TextUtil.format2("%s:%s", getString(R.string.string_difference_mode), baseParam.resolveProtocol()));
        }

        if (DeviceCommand.getInstance().isSupportElevationMask()) {
            strBasicInfoList.add(TextUtil.format2("%s:%d", getString(R.string.string_cut_angle), baseParam.sampleInterval));
        }

        // The start-delay item shows baseParam.elevationMask. EditBaseBasicInfoActivity receives
        // and returns that field under the DelayStartup key, so both directions use the same
        // pairing.
        if (DeviceCommand.getInstance().isSupportDelayStartup()) {
            strBasicInfoList.add(TextUtil.format2("%s:%d", getString(R.string.string_base_start_delay_time), baseParam.elevationMask));
        }

        if (DeviceCommand.getInstance().isSupportPdop()) {
            strBasicInfoList.add(TextUtil.format2("%s:%s", getString(R.string.string_pdop_limit), TextUtil.formatDoubleAuto(baseParam.pdopLimit, true)));
        }

        // Pairs items per row and pads an odd last one. Five items make rows (0,1), (2,3) and
        // (4,"").
        for (int i = 0; i < strBasicInfoList.size(); i += 2) {
            customTextViewListLayout.addLabelTextView(2, strBasicInfoList.get(i), ((i + 1) < strBasicInfoList.size())? strBasicInfoList.get(i + 1) : "" , "", "");
        }
        // With an empty list the value area is hidden, so only the header remains.
        if (customTextViewListLayout.getCount() <= 0) {
            customTextViewListLayout.setValueVisibility(View.GONE);
        }

        // When the only item is the cut angle, it is edited inline: the list values are hidden and
        // the selectable cut-angle field appears. readFormToParam reads that field back because
        // the values are hidden.
        if ((strBasicInfoList.size() == 1) && DeviceCommand.getInstance().isSupportElevationMask()) {
            customTextViewListLayout.setValueVisibility(View.GONE);

            setVisibilityById(R.id.editText_CutAngle, View.VISIBLE);
        } else {
            setVisibilityById(R.id.editText_CutAngle, View.GONE);
        }

        // The field is preset even when hidden, so reading it back returns the stored
        // sampleInterval.
        setIntValue(R.id.editText_CutAngle, baseParam.sampleInterval);

        ((CustomTextViewLayoutSelect)this.findViewById(R.id.layoutSelect_BaseStartMode)).selectById(baseParam.mode.getCode());

        setCheckedById(R.id.checkButton_AutoStartUp, baseParam.autoStart);

        // PPK
        boolean isPPKRun = baseParam.useLocalCoord;
        // The panel name says enabled or disabled; detail rows appear only when PPK is enabled.
        CustomTextViewListLayout customTextViewListLayout_PPK = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_PPK);
        customTextViewListLayout_PPK.clearValues();
        customTextViewListLayout_PPK.setName(getString(isPPKRun ? R.string.string_enabled : R.string.string_disabled));
        if (isPPKRun) {
            int rate = baseParam.timeout;
            // timeout is shown as a rate when it is between 1 and 1000 and in seconds otherwise,
            // using integer division. Examples: 200 gives "5Hz", 300 gives "3Hz", 5000 gives "5S",
            // and 0 gives "0S".
            String strInterval = rate <= 1000 && rate > 0 ? TextUtil.format2("%dHz", 1000 / rate) : TextUtil.format2("%dS", rate / 1000);

            // The pin is shown only when the device has a display bar name.
            String pin = "";
            if (DeviceCommand.getInstance().hasDisplayBarName()) {
                pin = TextUtil.format2("%s:%s", getString(R.string.string_display_bar_name), baseParam.pin);
            }

            String value1 = "";
            String value2 = "";
            // When both values exist, the pin goes first and the interval second; without interval
            // support only the pin is used, and it may be empty. For example, pin P1 and timeout
            // 200 give the name P1 and an interval of 5Hz.
            if (DeviceCommand.getInstance().hasCollectionInterval()) {
                value1 = TextUtil.format2("%s:%s", getString(R.string.string_collection_interval), strInterval);
                if (!pin.isEmpty()) {
                    value2 = value1;
                    value1 = pin;
                }
            } else {
                value1 = pin;
            }

            // No row is added when there is nothing to show.
            if (!value1.isEmpty()) {
                customTextViewListLayout_PPK.addLabelTextView(2, value1, value2, "", "");
            }
        }
        
        ((CustomTextViewLayoutSelect)this.findViewById(R.id.layoutSelect_DataLink)).selectById(dataLinkParam.workMode.getCode());

        updateControlVisibility();
    }

    
    //发送开始基准站命令
    private void sendStartBaseCommands() {
        // SURVEY_POINT is sent as REPEAT on a copy. On the message-1 path, onRecordSaved has
        // already written the surveyed coordinate into baseParam.baseCoord, while baseParam itself
        // keeps SURVEY_POINT for the form and for saved configs.
        BaseSettings baseStartupParam = baseParam;
        if (baseParam.mode == StartUpMode.SURVEY_POINT) {
            baseStartupParam = new BaseSettings();
            baseStartupParam.copyFrom(baseParam);
            baseStartupParam.mode = StartUpMode.REPEAT;
        }

        // ExtendSource stores the NTRIP connection in NtripCorsConfig and saves it; message 5
        // reads it back after the commands succeed.
        if (dataLinkParam.workMode == DataLinkType.ExtendSource) {
            NtripCorsConfig.getInstance().setBaseConnectMode(dataLinkParam.ntripSettings.selectConnectMode(WorkMode.Base));
            NtripCorsConfig.getInstance().setBaseIp(dataLinkParam.ntripSettings.host);
            NtripCorsConfig.getInstance().setBasePort(dataLinkParam.ntripSettings.port);
            NtripCorsConfig.getInstance().setUser(dataLinkParam.ntripSettings.mountpoint);
            NtripCorsConfig.getInstance().setBasePassword(dataLinkParam.ntripSettings.password);

            NtripCorsConfig.getInstance().saveDefault();
        }

        // The device command set builds the start list from the startup copy and the link params.
        // A null list aborts before the waiting layout is shown.
        ArrayList<CommandItem> commandList = DeviceCommand.getInstance().getBaseItems(baseStartupParam, dataLinkParam);
        if (commandList == null) {
            return;
        }

        // Ntrip caster command, only when its switch is shown
        if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            if (findViewById(R.id.checkButton_NtripCaster).getVisibility() == View.VISIBLE) {
                CommandItem commandItem = new CommandItem();

                // Example: with the switch checked, port 2101 and mount point BASE1, the command
                // is SET,NTRIPCASTER,ENABLE,2101,BASE1 and the expected reply is
                // #SET,NTRIPCASTER,ENABLE,2101,BASE1,OK. It is retried 3 times with timeout 9.
                commandItem.command = TextUtil.format2("SET,NTRIPCASTER,%s,%d,%s",
                        getCheckedById(R.id.checkButton_NtripCaster) ? "ENABLE" : "DISABLE", getIntValueById(R.id.editText_NtripPort),
                        getTextById(R.id.editText_NtripMountPoint));
                commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);

                // Insert at position 2, or append when the list is shorter
                if (commandList.size() > 2) {
                    // In a 5-item list the caster command lands at index 2 and items 2..4 move to
                    // 3..5. A 2-item list appends it at the same index 2, and a 1-item list
                    // appends it at index 1.
                    commandList.add(2, commandItem);
                } else {
                    commandList.add(commandItem);
                }
            }
        }
        else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
            // The ZX set spells the command NTRIP_CASTER; the reply, retries and insertion are the
            // same as for TX.
            if (findViewById(R.id.checkButton_NtripCaster).getVisibility() == View.VISIBLE) {
                CommandItem commandItem = new CommandItem();

                commandItem.command = TextUtil.format2("SET,NTRIP_CASTER,%s,%d,%s",
                        getCheckedById(R.id.checkButton_NtripCaster) ? "ENABLE" : "DISABLE", getIntValueById(R.id.editText_NtripPort),
                        getTextById(R.id.editText_NtripMountPoint));
                commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);

                // Insert at position 2, or append when the list is shorter
                if (commandList.size() > 2) {
                    commandList.add(2, commandItem);
                } else {
                    commandList.add(commandItem);
                }
            }
        }

        // The list is queued before start(), and commandListener posts message 5 or 6 when the run
        // ends. Unlike sendStopCommands, this run leaves the layout's cancelable setting as it is.
        NtripCommandSender.getInstance().setCommands(commandList);

        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        commandWaittingLayout.setOnCommandListener(commandListener);
        commandWaittingLayout.start();
    }

    /**
     * Attaches listeners and fills the selectors on the current content view. onCreate and
     * onConfigurationChanged both call it right after setContentView, because a freshly inflated
     * layout has none of them.
     */
    private void bindViewListeners() {
        setClickListenerById(R.id.button_Share, this);
        setClickListenerById(R.id.button_Apply, this);
        setClickListenerById(R.id.button_Save_As, this);
        setClickListenerById(R.id.button_Stop_Base, this);
        setClickListenerById(R.id.button_Cancel, this);
        setClickListenerById(R.id.button_Start, this);
        setClickListenerById(R.id.button_Stop, this);

        // Without an open project, Apply uses the plain apply label.
        if (!DeviceManager.getInstance().isProjectOpen()) {
            setTextById(R.id.button_Apply, getString(R.string.button_apply));
        }

        CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The custom input view is bound to the three text fields only when SystemConfig's
        // isSaveBaseCoordinate is set.
        if (inputViewCustom != null && SystemConfig.getInstance().isSaveBaseCoordinate()) {
            this.bindInputView(R.id.editText_BaseMountPoint, inputViewCustom);

            this.bindInputView(R.id.editText_NtripMountPoint, inputViewCustom);
            this.bindInputView(R.id.editText_NtripPort, inputViewCustom);
        }

        // Send-progress gauge: mode 99 with maximum 8000, the same bound at which message 0 wraps
        // sendPosition.
        CustomTimerView timerViewSend = (CustomTimerView)findViewById(R.id.timerView_Send);
        timerViewSend.setMode(99);
        timerViewSend.setMaxValue(8000);
        
        //基准设置按钮
        CustomLabelLayout customLabelLayout = (CustomLabelLayout) findViewById(R.id.linearLayout_StartParam);
        // The right-hand action opens the saved Base configurations; the chosen one returns with
        // ParamKeyId under this panel's id.
        customLabelLayout.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(BaseModeSettingActivity.this, DeviceWorkModeConfigManageActivity.class);
                it.putExtra("DeviceWordMode", WorkMode.Base.getCode());

                startActivityForResult(it, R.id.linearLayout_StartParam);
            }
        });

        //基准配置
        CustomTextViewListLayout baseBasicInfoLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo);
        // Sends the basic-info values out under the keys that onActivityResult maps back.
        // ElevationMask carries sampleInterval and DelayStartup carries elevationMask in both
        // directions.
        baseBasicInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(BaseModeSettingActivity.this, EditBaseBasicInfoActivity.class);

                it.putExtra("BaseSiteID", baseParam.name);
                it.putExtra("DiffType",   baseParam.resolveProtocol());
                it.putExtra("PDOPThreshold", baseParam.pdopLimit);
                it.putExtra("ElevationMask", baseParam.sampleInterval);
                it.putExtra("DelayStartup", baseParam.elevationMask);

                startActivityForResult(it, R.id.linearLayout_BasicInfo);
            }
        });

        //基准启动方式
        CustomTextViewLayoutSelect layoutSelect_BaseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

        // Lists the device's start modes. With one mode or none there is nothing to choose, so the
        // selector is disabled.
        ArrayList<StartUpMode> startUpModes = DeviceManager.getInstance().getStartUpModes();
        layoutSelect_BaseStartMode.clearItems();
        for (int i = 0; i < startUpModes.size(); ++i) {
            layoutSelect_BaseStartMode.addLabelWithId(startUpModes.get(i).getLabel(), startUpModes.get(i).getCode());
        }
        if(startUpModes.size() <= 1) {
            layoutSelect_BaseStartMode.setEnabled(false);
        }

        layoutSelect_BaseStartMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

            @Override
            public void onItemSelected(View v, String text, int id) {
                // The listener stores the selected mode and also rebuilds the start-position panel
                // for it.
                baseParam.mode = StartUpMode.fromCode(id);

                //基准站开机信息
                CustomTextViewListLayout baseStartPositionLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
                baseStartPositionLayout.clearValues();

                if (baseParam.mode == StartUpMode.SURVEY_POINT) {
                    UnitType baseUnit = ProjectManager.getInstance().getLengthUnit();

                    baseStartPositionLayout.setVisibility(View.VISIBLE);

                    String strSloution = "";
                    // Fix types other than these four leave the solution text empty.
                    if (FixType.FIX_TYPE_GPS == baseParam.pointRecord.fixType) {
                        strSloution = getString(R.string.string_solution_single);
                    } else if (FixType.FIX_TYPE_DGPS == baseParam.pointRecord.fixType) {
                        strSloution = getString(R.string.string_solution_dgnss);
                    } else if (FixType.FIX_TYPE_FRTK == baseParam.pointRecord.fixType) {
                        strSloution = getString(R.string.string_solution_float);
                    } else if (FixType.FIX_TYPE_FIXED == baseParam.pointRecord.fixType) {
                        strSloution = getString(R.string.string_solution_fixed);
                    }

                    baseStartPositionLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_record_solution_limit), strSloution),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit), TextUtil.formatDoubleAuto(baseParam.pointRecord.pdopLimit, true)), "", "");
                    baseStartPositionLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_hrms_limit),
                                    TextUtil.formatDoubleAuto(baseUnit.fromMeters(baseParam.pointRecord.horizontalTolerance), true) + baseUnit.getSuffix()),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit),
                                    TextUtil.formatDoubleAuto(baseUnit.fromMeters(baseParam.pointRecord.verticalTolerance), true) + baseUnit.getSuffix()), "", "");

                    // A minSatellites of 0 or less shows the not-limit text instead of a number.
                    strSloution = TextUtil.formatInt(baseParam.pointRecord.minSatellites);
                    if (baseParam.pointRecord.minSatellites <= 0) {
                        strSloution = AppHelper.getStringById(R.string.string_not_limit);
                    }
                    baseStartPositionLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_record_delay_limit), strSloution),
                            TextUtil.format2("%s:%s", getString(R.string.string_record_average_count), TextUtil.formatInt(baseParam.pointRecord.recordInterval)),"", "");
                } else if (baseParam.mode == StartUpMode.REPEAT) {
                    baseStartPositionLayout.setVisibility(View.VISIBLE);

                    UnitType baseUnit = ProjectManager.getInstance().getLengthUnit();
                    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

                    // The antenna height is calculated with a null argument. It is subtracted from
                    // the shown altitude only when geoid separation is not ignored. For example,
                    // height 100.0 with antenna 1.80 shows 98.2 (in meters, before unit
                    // conversion), or 100.0 when geoid separation is ignored.
                    double baseAntennaHeight = AntennaConfig.getInstance().getBaseAntenna().calcHeightWith(null);
                    boolean isHasGeoidSeparation = !DeviceCommand.getInstance().isGeoidIgnored();

                    baseStartPositionLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_lat),
                                    angleFormat.formatWithDefaultDigits(baseParam.baseCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, true)),
                            TextUtil.format2("%s:%s", getString(R.string.string_alt),
                                    TextUtil.formatDoubleAuto(baseUnit.fromMeters(baseParam.baseCoord.getHeight() - (isHasGeoidSeparation ? baseAntennaHeight : 0.0)), true)
                                            + baseUnit.getSuffix()), "", "");
                    baseStartPositionLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_lon),
                                    angleFormat.formatWithDefaultDigits(baseParam.baseCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST, true)),
                            TextUtil.format2("%s:%s", getString(R.string.string_display_bar_antenna_height), TextUtil.formatDouble(baseUnit.fromMeters(baseAntennaHeight)) + baseUnit.getSuffix()), "", "");

                } else if (baseParam.mode == StartUpMode.SMARTBASE) {
                    // SMARTBASE shows heightLimit as the target accuracy; any mode not listed here
                    // hides the panel.
                    baseStartPositionLayout.setVisibility(View.VISIBLE);

                    baseStartPositionLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_target_accuracy),
                            TextUtil.formatDoubleAuto(baseParam.heightLimit, true)), "", "", "");
                } else {
                    baseStartPositionLayout.setVisibility(View.GONE);
                }
            }
        });

        // 截止高度角
        CustomTextViewLayoutSelectEdit textViewLayout_CutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
        // Fixed cut-angle choices for the selectable editor, which readFormToParam reads when it
        // is shown.
        String[] cutAngles = { "1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45" };
        textViewLayout_CutAngle.addValueArray(cutAngles);

        //基准站开机信息
        CustomTextViewListLayout baseStartPositionLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
        baseStartPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBaseStartPosition();
            }
        });

        // PPK
        CustomTextViewListLayout customTextViewListLayout_PPK = (CustomTextViewListLayout) findViewById(R.id.linearLayout_PPK);
        // Sends PPK enable, pin and timeout out as PPKEnable, PointName and RecordInterval; the
        // same keys come back in onActivityResult.
        customTextViewListLayout_PPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(BaseModeSettingActivity.this, EditPPKRecordParamActivity.class);

                it.putExtra("PPKEnable", baseParam.useLocalCoord);
                it.putExtra("PointName", baseParam.pin);
                it.putExtra("RecordInterval", baseParam.timeout);

                startActivityForResult(it, R.id.linearLayout_PPK);
            }
        });

        // The panel shows when PPK is supported. Static mode shows it regardless, relabelled with
        // the static work-mode text.
        customTextViewListLayout_PPK.setVisibility(DeviceCommand.getInstance().isPpkSupported() ? View.VISIBLE : View.GONE);
        if (DeviceCommand.getInstance().isStaticMode()) {
            customTextViewListLayout_PPK.setText(getString(R.string.main_menu_device_working_mode_static));
            customTextViewListLayout_PPK.setVisibility(View.VISIBLE);
        }

        //基准链路类型
        CustomTextViewLayoutSelect layoutSelectLinkMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
        // Changing the connect mode or link type only updates dataLinkParam and redraws the link
        // panel; nothing reaches the device until Apply.
        layoutSelectLinkMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

            @Override
            public void onItemSelected(View v, String text, int id) {

                dataLinkParam.baseSettings.connectMode = ConnectMode.fromCode(id);
                refreshDataLinkInfo();
            }
        });

        CustomTextViewLayoutSelect textViewLayoutSelect_DataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataLink);
        textViewLayoutSelect_DataLink.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

            @Override
            public void onItemSelected(View v, String text, int id) {

                dataLinkParam.workMode = DataLinkType.fromCode(id);
                refreshDataLinkInfo();
            }
        });

        // ExtendSource and None are filtered out of the device list. ExtendSource is re-added
        // last, only when extendSourceEnabled is set.
        ArrayList<DataLinkType> dataLinkTypes = DeviceManager.getInstance().getDataLinkTypes(WorkMode.Base);
        for (int i = 0; i < dataLinkTypes.size(); ++i) {
            if ((dataLinkTypes.get(i) != DataLinkType.ExtendSource) && (dataLinkTypes.get(i) != DataLinkType.None)) {
                textViewLayoutSelect_DataLink.addLabelWithId(dataLinkTypes.get(i).getDisplayName(), dataLinkTypes.get(i).getCode());
            }
        }

        if (extendSourceEnabled) {
            textViewLayoutSelect_DataLink.addLabelWithId(DataLinkType.ExtendSource.getDisplayName(), DataLinkType.ExtendSource.getCode());
        }

        // With no selectable link, all link UI plus Share and Save As is hidden, and the
        // saved-config action is detached, leaving only the basic parameters.
        if (textViewLayoutSelect_DataLink.getCount() <= 0) {
            setVisibilityById(R.id.linearLayout_DataLink, View.GONE);
            setVisibilityById(R.id.layoutSelect_DataLink, View.GONE);
            setVisibilityById(R.id.labelLayout_Title, View.GONE);
            setVisibilityById(R.id.button_Share, View.GONE);
            setVisibilityById(R.id.button_Save_As, View.GONE);


            customLabelLayout.setOnRightClickListener(null);
        }

        //基准链路参数配置
        CustomTextViewListLayout dataLinkLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_DataLink);
        // Sends only the sections that apply to workMode, under the same keys onActivityResult
        // parses. For ExtendSource, ntripSettings travels under BluetoothParam; for LONGLINK,
        // storageSettings travels under LongBluetoothParam.
        dataLinkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(BaseModeSettingActivity.this, EditBaseDataLinkParamActivity.class);

                // Tells the editor whether the connect-mode selector is visible on this screen.
                it.putExtra("EditConnectMode", getVisibilityById(R.id.layoutSelect_Connect_Mode) == View.VISIBLE);
                it.putExtra("DataLinkType", dataLinkParam.workMode.getCode());
                if (dataLinkParam.workMode.isNetworkBased()) {
                    it.putExtra("NetworkParam", dataLinkParam.baseSettings.toString());
                }
                if (dataLinkParam.workMode.usesUhfRadio()) {
                    it.putExtra("UHFParam", dataLinkParam.networkSettings.toString());
                }
                if (dataLinkParam.workMode.isExternalLink()) {
                    it.putExtra("ExtRadioParam", dataLinkParam.radioSettings.toString());
                }
                switch (dataLinkParam.workMode) {
                    case ExtendSource:
                        it.putExtra("BluetoothParam", dataLinkParam.ntripSettings.toString());
                        break;

                    case LONGLINK:
                        it.putExtra("LongBluetoothParam", dataLinkParam.storageSettings.toString());
                        break;

                    default:
                        break;
                }

                startActivityForResult(it, R.id.linearLayout_DataLink);
            }
        });

        // Auto start is hidden when unsupported; readFormToParam still reads the hidden switch.
        if (!DeviceCommand.getInstance().isAutoStartSupported()) {
            setVisibilityById(R.id.checkButton_AutoStartUp, View.GONE);
        }
    }

    /**
     * Starts the base once onClick's distance check has passed. UHF links with the antenna prompt
     * configured first show a non-cancelable dialog with only an OK button. The selected start
     * mode then decides the path: SURVEY_POINT resets recordController to survey the point, and
     * the start commands follow from message 1, which onRecordSaved posts. Any other mode sends
     * the commands at once.
     */
    private void confirmAndStart() {
        if (AppHelper.getConfig().hasRadioAntennaPrompt() && (dataLinkParam.workMode == DataLinkType.UHF)) {
            LayoutInflater factory = LayoutInflater.from(AppHelper.currentActivity);
            final View view = factory.inflate(R.layout.layout_radio_antenna_prompt, null, false);

            if (AppHelper.getConfig().hasRadioAntennaPrompt()) {
                view.findViewById(R.id.imageView_Antenna).setVisibility(View.VISIBLE);
            }

            final MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, view, AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_ok), null);
            dialog.setCancelable(false);
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View dialogView, DialogInterface dialog, int which) {
                    // Uses the selector's id rather than baseParam.mode; the selector's listener
                    // keeps the two in step.
                    if (((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode)).getSelectedId() == StartUpMode.SURVEY_POINT.getCode()) {
                        recordController.resetRecord();
                    } else {
                        sendStartBaseCommands();
                    }
                }

                @Override
                public void onNegativeClick(View dialogView, DialogInterface dialog, int which) {
                }
            });

            dialog.show();
        } else {
            if (((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode)).getSelectedId() == StartUpMode.SURVEY_POINT.getCode()) {
                recordController.resetRecord();
            } else {
                sendStartBaseCommands();
            }
        }
    }

    /**
     * Record callback. It posts message 3 so the text update runs on uiHandler.
     */
    @Override
    public void showMessage(boolean bWaring, String strResult) {
        Message msg = new Message();
        msg.what = 3;
        Bundle b = new Bundle();
        b.putBoolean("Valid", bWaring);
        b.putString("Error", strResult);
        msg.setData(b);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The client connects only over a successful device link, and only when it is not already
     * connected. The controls are locked as on a live connection, and message 8, posted when the
     * client reports its result or a lost connection, clears the waiting indicator.
     */
    public void startNtripService() {
        if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
            return;
        }

        if (NtripTcpClient.getInstance().isConnected()) {
            return;
        }

        // Host, port and password come from ntripSettings, and the mount point from
        // ntripSettings.baseMountPoint. Message 5 and readFormToParam keep that mount point equal
        // to the form field.
        NtripTcpClient.getInstance().setHost(dataLinkParam.ntripSettings.host);
        NtripTcpClient.getInstance().setPort(dataLinkParam.ntripSettings.port);
        NtripTcpClient.getInstance().setPassword(dataLinkParam.ntripSettings.password);
        NtripTcpClient.getInstance().setMountPoint(dataLinkParam.ntripSettings.baseMountPoint);
        NtripTcpClient.getInstance().setCallback(new ConnectListener() {
            @Override
            public void onResult(boolean success) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onConnectionLost() {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(8);
                }
            }
        });
        NtripTcpClient.getInstance().connect();

        setViewEnabled(R.id.linearLayout_DataLink, false);
        setViewEnabled(R.id.editText_BaseMountPoint, false);
        setVisibilityById(R.id.button_Start, View.GONE);
        setVisibilityById(R.id.button_Stop, View.VISIBLE);
        setWaitingVisible(true);
    }

    /**
     * Disconnects only a connected client, then recomputes the controls directly.
     */
    public void stopNtripService() {
        if (!NtripTcpClient.getInstance().isConnected()) {
            return;
        }

        NtripTcpClient.getInstance().disconnect();

        updateControlVisibility();
    }
        
    /**
     * Record callback: closes the survey progress and re-enables Back. updateProgress opens the
     * progress and disables Back.
     */
    @Override
    public void hideProgress() {
        setViewEnabled(R.id.button_Back, true);
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);
    }
    
    /**
     * type becomes the gauge mode and maxValue its range for the showCollecting positions that
     * follow.
     */
    @Override
    public void updateProgress(int type, int maxValue) {
        setViewEnabled(R.id.button_Back, false);
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);

        CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
        timerView.setMode(type);
        timerView.setMaxValue(maxValue);
        timerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }
    
    /**
     * Posted as message 4 so the gauge update runs on uiHandler.
     */
    @Override
    public void showCollecting(int current, String prompt) {
        Message msg = new Message();
        msg.what = 4;
        Bundle b = new Bundle();
        b.putInt("Index", current);
        b.putString("Message", prompt);
        msg.setData(b);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }
    
    /**
     * The record ended without a saved point; message 2 only hides the progress.
     */
    @Override
    public void onRecordFinished() {
        Message msg = new Message();
        msg.what = 2;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    
    @Override
    public void onRecordReset() {
    }

    @Override
    public void refreshView() {
    }
    
    /**
     * Saved survey point. When RecordPointConfig allows it, the point is first stored in the
     * library under the name and code SurveyManager gives for the survey text work mode. Its
     * position then becomes the base coordinate, and its geoid height, coordinate system and
     * projection type go to the base antenna config, as the setters name them. Message 1 is posted
     * even without a current record, in which case the start commands use the existing baseCoord.
     */
    @Override
    public void onRecordSaved() {
        CoordSystemRecord currentSurveyRecord = recordController.getCurrentRecord();
        if (currentSurveyRecord != null) {
            if(RecordPointConfig.getInstance().isBaseSurveySaveToLibrary()) {
                recordController.setPointName(SurveyManager.getInstance().getPointName(com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_TEXT));
                recordController.setPointCode(SurveyManager.getInstance().getPointCode(com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_TEXT));

                recordController.getRecord();
            }

            // 结果
            baseParam.baseCoord.setLatitude(currentSurveyRecord.getLatitude());
            baseParam.baseCoord.setLongitude(currentSurveyRecord.getLongitude());
            baseParam.baseCoord.setHeight(currentSurveyRecord.getAltitude());

            AntennaConfig.getInstance().getBaseAntenna().setHeightValue(currentSurveyRecord.getGeoidHeight());
            AntennaConfig.getInstance().getBaseAntenna().setAntenna(currentSurveyRecord.getCoordSystem());
            AntennaConfig.getInstance().getBaseAntenna().setHeightType(currentSurveyRecord.getProjectionType());
        }

        Message msg = new Message();
        msg.what = 1;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void updatePosition(long time, double dLatitude, double dAltitude, double dElevation) {

    }

    @Override
    public void finish() {
        // Back is refused in three cases, checked in order: an open custom input view is closed
        // instead, a visible command-waiting layout blocks it, and an active recording blocks it.
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if ((inputViewCustom != null) && (inputViewCustom.getVisibility() == View.VISIBLE)) {
            inputViewCustom.setVisibility(View.GONE);
            return;
        }

        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        if (commandWaittingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // dont close windows when surveying
        if (recordController != null) {
            if (recordController.getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }
            // Past these checks the screen really closes: the record callback is detached and
            // pending records are dropped.
            recordController.setViewCallback(null);
            recordController.discardRecords();
        }

        // Callbacks of the waiting layout and the NTRIP client are cleared, so neither reaches
        // this activity any more.
        commandWaittingLayout.setOnCommandListener(null);
        
        NtripTcpClient.getInstance().setCallback(null);

        // Resumes NMEA on the device link, which onCreate and the start-position result stopped
        // through stopReceiving.
        DeviceLinkManager.getInstance().resumeNmea();

        // From here on, every post to uiHandler is skipped by its null check.
        uiHandler = null;
        
        super.finish();
    }
    
    /**
     * Applies a child screen's result. The request code is the id of the panel that launched the
     * screen. Only resultCode 998 is applied, and each branch also needs non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the start-position screen stops receiving on the device link whatever the
        // result, as onCreate does.
        if (requestCode == R.id.linearLayout_BaseStartPosition) {
            DeviceLinkManager.getInstance().stopReceiving();
        }

        if (998 == resultCode) {
            if ((requestCode == R.id.linearLayout_StartParam) && (data != null)) {
                // Loading a saved config replaces all of baseParam. Only a REPEAT config's
                // coordinate is kept; for every other mode the coordinate saved here is restored.
                tagBLHCoord baseCoordValue = new tagBLHCoord();
                baseCoordValue.copyFrom(baseParam.baseCoord);

                // ParamKeyId selects the saved config and defaults to 0 when missing.
                RtkConfig rtkConfig = WorkModeConfigManager.getInstance().getParam(data.getIntExtra("ParamKeyId", 0));

                baseParam.copyFrom(rtkConfig.baseSettings);
                dataLinkParam.copyFrom(rtkConfig.linkSettings);

                // A SURVEY_POINT config also becomes the persisted default survey condition.
                if (baseParam.mode == StartUpMode.SURVEY_POINT) {
                    RecordPointConfig.getInstance().getBaseCondition().copyFrom(baseParam.pointRecord);
                    RecordPointConfig.getInstance().saveToFile();
                }

                if (baseParam.mode != StartUpMode.REPEAT) {
                    baseParam.baseCoord.copyFrom(baseCoordValue);
                }

                // Mount-point fallbacks keep the text from the form. This covers a Network link
                // with no saved and no configured mount point, and ExtendSource with no base mount
                // point.
                if (dataLinkParam.baseSettings.savedMountPoint.isEmpty() && (dataLinkParam.workMode == DataLinkType.Network) && rtkConfig.linkSettings.baseSettings.getMountPoint().isEmpty()) {
                    dataLinkParam.baseSettings.mountPoint = getTextById(R.id.editText_BaseMountPoint);
                }

                if (dataLinkParam.ntripSettings.baseMountPoint.isEmpty() && (dataLinkParam.workMode == DataLinkType.ExtendSource)) {
                    dataLinkParam.ntripSettings.baseMountPoint = getTextById(R.id.editText_BaseMountPoint);
                }

                refreshBasicInfo();
            }
            else if ((requestCode == R.id.linearLayout_BasicInfo) && (data != null)) {
                // Uses the keys sent by the basic-info click listener, with 0 defaults for missing
                // numbers.
                baseParam.name = data.getStringExtra("BaseSiteID");
                baseParam.protocol = data.getStringExtra("DiffType");
                baseParam.pdopLimit = data.getDoubleExtra("PDOPThreshold", 0.0);
                baseParam.sampleInterval = data.getIntExtra("ElevationMask", 0);
                baseParam.elevationMask = data.getIntExtra("DelayStartup", 0);

                refreshBasicInfo();
            }
            else if ((requestCode == R.id.linearLayout_MQTT) && (data != null)) {

                // The MQTT string is saved to SystemConfig first, and the panel is rebuilt from
                // what SystemConfig returns, in the same way onCreate builds it.
                SystemConfig.getInstance().setMqttParamConfig(data.getStringExtra("MQTTParamConfig"));
                SystemConfig.getInstance().saveConfig();

                StringSplitter stringSplitter = new StringSplitter();
                int count = stringSplitter.split(SystemConfig.getInstance().getMqttParamConfig(), ",");

                String strValue1 = "";
                String strValue2 = "";
                CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_MQTT);
                customTextViewListLayout.clearValues();

                strValue1 = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), stringSplitter.getString(0));
                // The port comes from field 1 only when there are more than two fields, otherwise
                // 1883. For example, h,8883,u gives 8883, while h,8883 gives 1883.
                strValue2 = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), count > 2 ? stringSplitter.getInt(1) : 1883);
                customTextViewListLayout.addLabelTextView(2, strValue1, strValue2, "", "");

                strValue1 = TextUtil.format2("%s:%s", getString(R.string.string_user), stringSplitter.getString(2));
                strValue2 = TextUtil.format2("%s:%s", getString(R.string.string_password), "******");
                customTextViewListLayout.addLabelTextView(2, strValue1, strValue2, "", "");
            }
            else if ((requestCode == R.id.linearLayout_PPK) && (data != null)) {
                baseParam.useLocalCoord = data.getBooleanExtra("PPKEnable", false);
                baseParam.pin = data.getStringExtra("PointName");
                baseParam.timeout  = data.getIntExtra("RecordInterval", 0);

                refreshBasicInfo();
            }
            else if ((requestCode == R.id.linearLayout_BaseStartPosition) && (data != null)) {
                // In SURVEY_POINT mode the result is the survey condition, persisted as the
                // default. Otherwise it carries the mode (SINGLE when missing), the height limit
                // and a lat,lon,height coordinate such as 30.5,114.3,25.0.
                if (baseParam.mode == StartUpMode.SURVEY_POINT) {
                    baseParam.pointRecord.parse(data.getStringExtra("RecordStoreCondition"));

                    RecordPointConfig.getInstance().getBaseCondition().copyFrom(baseParam.pointRecord);
                    RecordPointConfig.getInstance().saveToFile();
                } else {
                    baseParam.mode = StartUpMode.fromCode(data.getIntExtra("BaseStartUpType", StartUpMode.SINGLE.getCode()));
                    baseParam.heightLimit = data.getDoubleExtra("StartUpLimit", 0.0);

                    String baseCoord = data.getStringExtra("StartCoordinate");

                    StringSplitter stringSplitter = new StringSplitter();
                    stringSplitter.split(baseCoord, ",");
                    baseParam.baseCoord.setLatitude(stringSplitter.getDouble(0));
                    baseParam.baseCoord.setLongitude(stringSplitter.getDouble(1));
                    baseParam.baseCoord.setHeight(stringSplitter.getDouble(2));
                }

                refreshBasicInfo();
            }
            else if ((requestCode == R.id.linearLayout_DataLink) && (data != null)) {
                // Parses back exactly the sections that the data-link click listener sent for this
                // workMode.
                if (dataLinkParam.workMode.isNetworkBased()) {
                    dataLinkParam.baseSettings.parse(data.getStringExtra("NetworkParam"));
                }

                if (dataLinkParam.workMode.usesUhfRadio()) {
                    dataLinkParam.networkSettings.parseFrom(data.getStringExtra("UHFParam"));
                }

                if (dataLinkParam.workMode.isExternalLink()) {
                    dataLinkParam.radioSettings.parse(data.getStringExtra("ExtRadioParam"));
                }

                switch (dataLinkParam.workMode) {
                    case ExtendSource:
                        dataLinkParam.ntripSettings.parse(data.getStringExtra("BluetoothParam"));
                        // The edited NTRIP settings keep the mount point from the form field.
                        dataLinkParam.ntripSettings.baseMountPoint = getTextById(R.id.editText_BaseMountPoint);
                        break;

                    case LONGLINK:
                        dataLinkParam.storageSettings.parse(data.getStringExtra("LongBluetoothParam"));
                        break;

                    default:
                        break;
                }

                refreshBasicInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_Apply:        //启动
            {
                // Reads the form first, so the distance check and the commands use the fields as
                // typed.
                if (!readFormToParam()) {
                    break;
                }

                CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);
                // For a REPEAT start with a recent fix, the live position is compared with the
                // stored base coordinate. A distance over 50.0 (in meters, since fromMeters
                // converts it for display) needs confirmation, and two command types refuse
                // outright with an error.
                if (LiveLocationCache.getInstance().isFixRecent() && (layoutSelect.getSelectedId() == StartUpMode.REPEAT.getCode())) {
                    UnitType baseUnitType = ProjectManager.getInstance().getLengthUnit();
                    double dDistance = 0.0;
                    dDistance = NumberParser.calcDistance(LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude(), LiveLocationCache.getInstance().getAltitude(),
                            baseParam.baseCoord.getLatitude(), baseParam.baseCoord.getLongitude(), baseParam.baseCoord.getHeight());

                    if (dDistance > 50.0) {
                        if ((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) || (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR)) {
                            clearTextById(R.string.string_error_start_coordinate_to_big);
                            break;
                        }

                        // Shows the distance in the project unit with 4 decimals; in a meters
                        // project, 123.45678 displays as 123.4568 followed by the unit suffix.
                        String strMessage = TextUtil.format2(getString(R.string.string_prompt_start_coordinate_to_big), TextUtil.format2("%.4f%s", baseUnitType.fromMeters(dDistance), baseUnitType.getSuffix()));

                        final MessageDialog dialog = new MessageDialog(this, getString(R.string.string_prompt), strMessage, getString(R.string.button_ok), getString(R.string.button_cancel));
                        dialog.setListener(new MessageDialog.OnButtonClickListener() {
                            @Override
                            public void onPositiveClick(View dialogView, DialogInterface dialog, int which) {
                                confirmAndStart();
                            }

                            @Override
                            public void onNegativeClick(View dialogView, DialogInterface dialog, int which) {
                            }
                        });

                        dialog.show();
                        break;
                    }
                }

                // Within 50.0, without a recent fix, or with another start mode, the base starts
                // directly.
                confirmAndStart();
            }
            break;

            case R.id.button_Cancel:
                // Cancel discards the survey records; the screen stays open.
                recordController.discardRecords();
                break;


            case R.id.button_Save_As:
                showSaveConfigDialog();
                break;

            case R.id.button_Share:
                shareConfig();
                break;

            case R.id.button_Stop_Base:        //停止基准站
                // Runs the device's stop list with the same completion listener; success (message
                // 5) closes the screen for links other than ExtendSource.
                sendStopCommands();
                break;

            // Start and Stop control only this screen's NTRIP client, which is used for
            // ExtendSource.
            case R.id.button_Start:
                startNtripService();
                break;

            case R.id.button_Stop:
                stopNtripService();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the screen in the current language. The locale is reapplied, the layout
     * re-inflated, listeners bound again and the panels redrawn from the params held in fields.
     * The caster settings are queried again because the new caster switch stays hidden until
     * message 32 arrives.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_base_mode_setting);

        bindViewListeners();

        refreshBasicInfo();

        if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            DeviceLinkManager.getInstance().sendCommand("GET,NTRIPCASTER\r\n");
        } else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
            DeviceLinkManager.getInstance().sendCommand("GET,NTRIP_CASTER\r\n");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_mode_setting);

        // The working copies come from the device's current RTK config; the survey condition comes
        // from the persisted RecordPointConfig.
        baseParam.copyFrom(DeviceManager.getInstance().rtkConfig.baseSettings);
        baseParam.pointRecord.copyFrom(RecordPointConfig.getInstance().getBaseCondition());
        dataLinkParam.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings);

        // Seed for message 10, so only later changes of the device flag trigger a refresh.
        ppkEnabled = baseParam.useLocalCoord;
        
        // Defaults for a device not yet in Base role: the RTCM32 protocol when the app config asks
        // for it, and sampleInterval 30 for one specific app id.
        boolean bOrigBaseInit = DeviceManager.getInstance().rtkConfig.role == WorkMode.Base;
        if (!bOrigBaseInit) {
            if (AppHelper.getConfig().isRtcm32Default()) {
                baseParam.protocol = "RTCM32";
            }
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN) {
                baseParam.sampleInterval = 30;
            }
        }

        // Mount-point fallback. If the device's mount point is null, the saved one is used, or the
        // station name when the device is not a base. An empty result also falls back to the
        // station name.
        if (DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.mountPoint == null) {
            dataLinkParam.baseSettings.mountPoint = dataLinkParam.baseSettings.savedMountPoint;
            if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Base) {
                dataLinkParam.baseSettings.mountPoint = DeviceManager.getInstance().deviceInfo.stationName;
            }
        }

        if (dataLinkParam.baseSettings.mountPoint.isEmpty()) {
            dataLinkParam.baseSettings.mountPoint = DeviceManager.getInstance().deviceInfo.stationName;
        }

        // Stops receiving on the device link while this screen is open; finish() resumes NMEA.
        DeviceLinkManager.getInstance().stopReceiving();

        bindViewListeners();

        // Only this app id shows the MQTT panel, built from SystemConfig's comma-separated string
        // in the same way as in onActivityResult.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_A) {
            StringSplitter stringSplitter = new StringSplitter();
            int count = stringSplitter.split(SystemConfig.getInstance().getMqttParamConfig(), ",");

            String strValue1 = "";
            String strValue2 = "";
            CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_MQTT);
            customTextViewListLayout.clearValues();

            strValue1 = TextUtil.format2("%s:%s", getString(R.string.string_server_ip), stringSplitter.getString(0));
            strValue2 = TextUtil.format2("%s:%d", getString(R.string.string_remote_port), count > 2 ? stringSplitter.getInt(1) : 1883);
            customTextViewListLayout.addLabelTextView(2, strValue1, strValue2, "", "");

            strValue1 = TextUtil.format2("%s:%s", getString(R.string.string_user), stringSplitter.getString(2));
            strValue2 = TextUtil.format2("%s:%s", getString(R.string.string_password), "******");
            customTextViewListLayout.addLabelTextView(2, strValue1, strValue2, "", "");

            CustomTextViewListLayout customTextViewListLayoutMQTT = (CustomTextViewListLayout) this.findViewById(R.id.linearLayout_MQTT);
            customTextViewListLayoutMQTT.setVisibility(View.VISIBLE);
            customTextViewListLayoutMQTT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(BaseModeSettingActivity.this, EditMQTTParamConfigActivity.class);

                    it.putExtra("MQTTParamConfig", SystemConfig.getInstance().getMqttParamConfig());

                    startActivityForResult(it, R.id.linearLayout_MQTT);
                }
            });
        }

        // Runs after bindViewListeners, so the selectors it selects from are already filled.
        refreshBasicInfo();

        // Survey callbacks reach this activity from here on.
        recordController.setViewCallback(this);

        // Asks TX and ZX devices for their caster settings; the reply is handled as message 32.
        if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            DeviceLinkManager.getInstance().sendCommand("GET,NTRIPCASTER\r\n");
        }
        else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
            DeviceLinkManager.getInstance().sendCommand("GET,NTRIP_CASTER\r\n");
        }
    }


    /**
     * StartEvent: recomputes the controls through message 6.
     */
    public void onEventMainThread(StartEvent event) {
        if (event == null) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * NotifyEvent: redraws the panels through message 7.
     */
    public void onEventMainThread(NotifyEvent event) {
        if (event == null) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Counts bytes sent on the base link and drives the send gauge. Events for other features are
     * ignored. Bluetooth-sourced links count only events whose flag is false, Network only those
     * whose flag is true, and other links count both.
     */
    public void onEventMainThread(FeatureEvent event) {
        if (event == null) {
            return;
        }

        if (event.getFeature() != WorkMode.Base) {
            return;
        }

        if (dataLinkParam.workMode.isBluetoothSource()) {
            if (event.getFlag()) {
                return;
            }
        } else if (dataLinkParam.workMode == DataLinkType.Network) {
            if (!event.getFlag()) {
                return;
            }
        }

        // Bytes are summed per whole second, counted from the first event of that second. Events
        // at 10.2 s (100 B) and 10.7 s (50 B) show 150 B; an event at 11.1 s (40 B) restarts the
        // sum at 40 B.
        if ((lastSendTimeMillis / 1000) == (System.currentTimeMillis() / 1000)) {
            sendTotalLength += event.getIndex();
        } else {
            lastSendTimeMillis = System.currentTimeMillis();
            sendTotalLength = event.getIndex();
        }

        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("length", event.getIndex());
        b.putInt("totalLength", sendTotalLength);
        msg.what = 0;
        msg.setData(b);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    public void onEventMainThread(IntStringEvent event) {
        if (event == null) {
            return;
        }

        // Only code 32, the caster reply, is forwarded, and the code also serves as the handler
        // message number.
        if (event.getCode() == 32) {

            Message msg = new Message();
            msg.what = event.getCode();
            Bundle b = new Bundle();
            b.putString("ConfigParam", event.getText());
            msg.setData(b);
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A device disconnect reinitialises the survey record. For one command type, with the device
     * in Base role, message 9 may then request the PPK log.
     */
    public void onEventMainThread(DisconnectEvent event) {
        if (event == null) {
            return;
        }

        if (recordController != null) {
            recordController.initRecord();
        }

        if ((DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
                && (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base)) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(9);
            }
        }
    }

    /**
     * RequestEvent: message 10 copies the PPK fields if the device's flag has changed.
     */
    public void onEventMainThread(RequestEvent event) {
        if (event == null) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(10);
        }
    }
}
