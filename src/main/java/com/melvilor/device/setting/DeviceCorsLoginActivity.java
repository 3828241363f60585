/*
 * Lets the user start or stop a receiver's CORS correction link, either through the receiver's own
 * network module or through the app's NTRIP client, and for one app build it also queries and
 * redeems trial service time. initView builds the controls once, and refreshCorsUi reloads the
 * saved NTRIP settings into the shared device config and redraws the controls. The Start and Stop
 * buttons build receiver command lists and hand them to NtripCommandSender, and a
 * CustomCommandWaittingLayout runs them. Background threads, the account loader and EventBus
 * handlers never touch views directly; they post numbered messages to uiHandler, which makes every
 * view change on the main thread. NTRIP is disabled in DeviceLinkManager from onCreate until
 * finish.
 */
package com.melvilor.device.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceSettingCommand;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.ntrip.CmccNtripClient;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.CorsAccountLoader;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.NtripCorsConfig;

import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.NtripConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.WorkMode;
import app.survey.config.RtcmNodeType;
import app.survey.config.RtkConfig;
import app.event.CountEvent;
import app.event.FeatureEvent;
import app.event.StartEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Screen for configuring and controlling the rover's CORS link; message codes sent to uiHandler
 * are the only channel from callbacks and worker threads back to the views.
 */
public class DeviceCorsLoginActivity extends CommonEventBaseActivity {
    /**
     * Shared by every command run started here: success posts code 0, which closes the screen, and
     * failure posts code 1, which redraws from the current config so the user can retry.
     */
    CustomCommandWaittingLayout.CommandListener commandListener =
            new CustomCommandWaittingLayout.CommandListener() {
                @Override
                public void onCommandFinished(boolean succeeded) {
                    if (null != uiHandler) {
                        uiHandler.sendEmptyMessage(succeeded ? 0 : 1);
                    }
                }

                @Override
                public void onCancel() {}
            };

    /**
     * Commands held back while the NTRIP client starts in the CMCC_ALPHA mode; code 8 sends them.
     * Start and Stop reset it to null, so an earlier list is never sent twice.
     */
    private ArrayList<CommandItem>  commandList = null;

    /**
     * Needle position on the receive timer, kept in 0..7999 to match the maximum of 8000 set in
     * initView; refreshCorsUi resets it to 0.
     */
    int         revPosition     = 0;
    /**
     * Bytes received within the current wall-clock second, shown as the timer's prompt text.
     */
    int         revTotalLength  = 0;
    /**
     * Millisecond time at which the current one-second counting window began;
     * onEventMainThread(FeatureEvent) compares it by whole seconds.
     */
    long        lastRevTime     = 0;

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread
     * even when a worker thread or callback sends the message.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 close, 1 redraw, 2 receive progress, 7 to 9 waiting state from CountEvent,
            // 10 expiry check, 11 trial count, 12 trial redeem result, 17 and 18 build data-link
            // commands for the cloud-map CORS mode.
            switch (msg.what) {
                // Sent by commandListener when a command run succeeds; finish also turns NTRIP
                // back on in DeviceLinkManager.
                case 0:
                    finish();
                    break;

                // Sent after a failed command run and on each StartEvent.
                case 1:
                    refreshCorsUi();
                    break;

                // Progress is drawn only while the CORS panel is visible; data counted while it is
                // hidden is not added to revPosition.
                case 2:
                    {
                        View cors = DeviceCorsLoginActivity.this.findViewById(R.id.linearLayout_Cors);
                        if (cors.getVisibility() != View.VISIBLE) return;

                        CustomTimerView timerView =
                                (CustomTimerView)
                                        DeviceCorsLoginActivity.this.findViewById(R.id.timerView_Rev);
                        // The position advances by the bytes of this event and wraps at 8000. For
                        // example, 7500 plus 900 gives 8400, and 8400 % 8000 leaves the needle at
                        // 400.
                        revPosition += msg.getData().getInt("length");
                        revPosition %= 8000;
                        timerView.setPosValue(revPosition);
                        timerView.setPromptTextString(
                                String.format("%dB", msg.getData().getInt("totalLength")));
                    }
                    break;

                // Codes 7, 8 and 9 come from onEventMainThread(CountEvent) as 7 plus a count of 0,
                // 1 or 2.
                case 7:
                    DeviceCorsLoginActivity.this.setWaitingVisible(true);
                    break;

                // Hides the waiting overlay and, if startCorsConnect left commands in commandList,
                // runs them now that the client has reported progress.
                case 8:
                    DeviceCorsLoginActivity.this.setWaitingVisible(false);
                    if (commandList != null && commandList.size() > 0) {
                        NtripCommandSender.getInstance().setCommands(commandList);
                        CustomCommandWaittingLayout commandWaitting =
                                (CustomCommandWaittingLayout)
                                        DeviceCorsLoginActivity.this.findViewById(
                                                R.id.commandWaittingLayout);
                        commandWaitting.setOnCommandListener(commandListener);
                        commandWaitting.start();
                    }
                    break;

                // Also sent by queryCorsTrial on failure and by the QXWZ account callback on
                // failure, so the waiting overlay never stays up after those errors.
                case 9:
                    DeviceCorsLoginActivity.this.setWaitingVisible(false);
                    break;

                case 10: // Query cors service expire date.
                    {
                        String strExpireDate = "";

                        // Only this build compares the CORS expiry date with the region
                        // authorization and may offer a trial; the KPL build leaves the field
                        // empty, and every other build shows the server name.
                        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
                            strExpireDate = CmccNtripClient.getExpireDate();

                            // Removing the dashes from a date such as YYYY-MM-DD gives an
                            // eight-digit number YYYYMMDD, so two dates compare as plain integers
                            // in the same packed form as the region expiry.
                            int year = NumberParser.parseInt(strExpireDate.replace("-", ""));
                            int dataExpiryDate = SoftwareAuthorization.getInstance().getRegionExpiry();

                            // With a valid CORS date, the region expiry date is moved five days later
                            if(year>20000101) {
                                Calendar calendar1 = Calendar.getInstance();
                                // Unpacks the YYYYMMDD integer: division by 10000 gives the year,
                                // the middle two digits minus 1 give the zero-based Calendar
                                // month, and % 100 gives the day.
                                calendar1.set(dataExpiryDate / 10000,
                                        dataExpiryDate % 10000 / 100 - 1,
                                        dataExpiryDate % 100, 0, 0, 0);
                                // Adding the days as milliseconds lets Calendar carry past the end
                                // of a month or year; the result is then packed back into
                                // YYYYMMDD.
                                Date after10 = new Date(calendar1.getTime().getTime() + 5 * 24 * 60 * 60 * 1000L); // （5天=5*24*60*60*1000）这个单位是毫秒
                                calendar1.setTime(after10);
                                dataExpiryDate = (calendar1.get(Calendar.YEAR) * 10000 + (calendar1.get(Calendar.MONTH) + 1) * 100 + calendar1.get(Calendar.DAY_OF_MONTH));
                            }

                            // A CORS date earlier than the region expiry (extended when the CORS
                            // date is valid) means the service runs out first, so the trial count
                            // is queried; the network call runs on a new thread because postJson
                            // blocks.
                            if (NumberParser.parseInt(strExpireDate.replace("-", ""))
                                    < dataExpiryDate) {
                                DeviceCorsLoginActivity.this.setWaitingVisible(true);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryCorsTrial();
                                    }
                                }).start();
                            }
                        } else if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_TAIXUAN_KPL) {
                            // Non-DI_MAP builds, except KPL, show the NTRIP server name in the
                            // date field instead of an expiry date.
                            strExpireDate = NtripClient.getInstance().getServerName();
                        }

                        DeviceCorsLoginActivity.this.setTextById(
                                R.id.editText_DateTime, strExpireDate);
                    }
                    break;

                // Result of queryCorsTrial: shows the trial row with the remaining count. The Try
                // button is enabled only when at least one trial is left, and a missing "times"
                // entry counts as 0.
                case 11:
                    {
                        DeviceCorsLoginActivity.this.setWaitingVisible(false);

                        DeviceCorsLoginActivity.this.setVisibilityById(R.id.linearLayout_Try, View.VISIBLE);

                        int times = msg.getData().getInt("times", 0);
                        DeviceCorsLoginActivity.this.setIntValue(R.id.editText_TryCount, times);
                        DeviceCorsLoginActivity.this.setViewEnabled(R.id.button_Try, times > 0);
                    }
                    break;

                // Result of applyCorsTrial. A successful redemption changes the service expiry, so
                // the expiry date is requested again.
                case 12:
                    {
                        DeviceCorsLoginActivity.this.setWaitingVisible(false);
                        if (msg.getData().getBoolean("status")) {
                            showPromptDialog("兑换成功！");
                            CmccNtripClient.queryExpireDateIfStale(true);

                        } else {
                            showPromptDialog("兑换失败--" + msg.getData().getString("Error"));
                        }
                    }
                    break;

                // Builds ExtendSource commands for the cloud-map mode from a copy of the current
                // link settings, with empty host and credentials; the shared config is not changed
                // here.
                case 17:
                    {
                        ReceiverConfig config = new ReceiverConfig();
                        config.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings);

                        // The copy keeps every other link setting, so only the source, the mode
                        // and the cleared account fields differ from what the device already has.
                        config.workMode = DataLinkType.ExtendSource;
                        config.ntripSettings.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP;
                        config.ntripSettings.host = "";
                        config.ntripSettings.username = "";
                        config.ntripSettings.password = "";

                        ArrayList<CommandItem> commands =
                                DeviceCommand.getInstance()
                                        .getDataLinkCommands(DeviceManager.getInstance().rtkConfig.role, config);
                        if (null != commands) {
                            NtripCommandSender.getInstance().setCommands(commands);
                            CustomCommandWaittingLayout commandWaitting =
                                    (CustomCommandWaittingLayout)
                                            DeviceCorsLoginActivity.this.findViewById(
                                                    R.id.commandWaittingLayout);
                            commandWaitting.setOnCommandListener(commandListener);
                            // Started with false, unlike the code 18 run; the flag is passed
                            // straight to CustomCommandWaittingLayout.start.
                            commandWaitting.start(false);
                        }
                    }
                    break;

                // Result of a successful QXWZ account fetch: the server, user and password from
                // the bundle become the NTRIP host and account of a copy of the link settings.
                case 18:
                    {
                        DeviceCorsLoginActivity.this.setWaitingVisible(false);
                        ReceiverConfig config = new ReceiverConfig();
                        config.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings);
                        config.workMode = DataLinkType.ExtendSource;
                        config.ntripSettings.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP;

                        config.ntripSettings.host = msg.getData().getString("IP");
                        config.ntripSettings.username = msg.getData().getString("User");
                        config.ntripSettings.password = msg.getData().getString("Password");

                        {
                            CustomTextViewLayoutSelect select =
                                    (CustomTextViewLayoutSelect)
                                            DeviceCorsLoginActivity.this.findViewById(
                                                    R.id.layoutSelect_DataType);
                            // Selector values are applied only when the selector is shown; hidden
                            // selectors leave the node and coordinate types copied from the
                            // current settings.
                            if (select.getVisibility() == View.VISIBLE) {
                                config.ntripSettings.nodeType =
                                        RtcmNodeType.fromCode(select.getSelectedId());
                            }
                        }

                        {
                            CustomTextViewLayoutSelect select =
                                    (CustomTextViewLayoutSelect)
                                            DeviceCorsLoginActivity.this.findViewById(
                                                    R.id.layoutSelect_SystemType);
                            if (select.getVisibility() == View.VISIBLE) {
                                config.ntripSettings.coordType =
                                        CoordinateSystemType.fromCode(select.getSelectedId());
                            }
                        }

                        // The port is derived from the chosen coordinate system's EPSG code and
                        // the mountpoint from the node type's RTCM name, so a change to either
                        // selector changes where the client connects.
                        config.ntripSettings.port = config.ntripSettings.coordType.getEpsgCode();
                        config.ntripSettings.mountpoint = config.ntripSettings.nodeType.getRtcmName();

                        ArrayList<CommandItem> commands =
                                DeviceCommand.getInstance()
                                        .getDataLinkCommands(DeviceManager.getInstance().rtkConfig.role, config);
                        // getDataLinkCommands may return null, in which case nothing is sent and
                        // the waiting overlay is already hidden.
                        if (null != commands) {
                            NtripCommandSender.getInstance().setCommands(commands);
                            CustomCommandWaittingLayout commandWaitting =
                                    (CustomCommandWaittingLayout)
                                            DeviceCorsLoginActivity.this.findViewById(
                                                    R.id.commandWaittingLayout);
                            commandWaitting.setOnCommandListener(commandListener);
                            commandWaitting.start();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_cors_login);

        // Keeps DeviceLinkManager from driving NTRIP while this screen controls the link; the
        // override of finish turns it back on.
        DeviceLinkManager.getInstance().setNtripDisabled(true);

        initView();

        // Runs after initView has filled the selectors, so the selectById calls inside it find
        // their labels.
        refreshCorsUi();
    }

    @Override
    public void finish() {
        // Re-enables NTRIP on every path that closes the screen through finish, including code 0
        // after a successful command run.
        DeviceLinkManager.getInstance().setNtripDisabled(false);

        super.finish();
    }

    /**
     * Sets up the view once: which of the Network and Bluetooth choices exist for this build and
     * command type, the receive timer, the button actions, the selector labels, and which
     * selectors are visible.
     */
    private void initView() {
        // Registration, trial queries and trial redemption exist only in this build;
        // queryExpireDate is started here before any view reads the date.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
            CmccNtripClient.queryExpireDate();

            setVisibilityById(R.id.button_Register, View.VISIBLE);
            setClickListenerById(R.id.button_Register, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DeviceCorsLoginActivity.this, DeviceCorsRegisterActivity.class);
                    DeviceCorsLoginActivity.this.startActivity(intent);
                }
            });

            setClickListenerById(R.id.button_Try, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyCorsTrial();
                }
            });
        }

        RadioButton radioButton_Network = (RadioButton)findViewById(R.id.radioButton_Network);
        radioButton_Network.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Network mode: the receiver's own network handles the link, so the CORS panel is
                // hidden and the date field shows the dateTime stored in the link settings.
                if (b) {
                    if (AppHelper.getConfig().isTaixuanFamily()) {
                        DeviceCorsLoginActivity.this.setVisibilityById(R.id.layoutSelect_DataType, View.GONE);
                        DeviceCorsLoginActivity.this.setVisibilityById(R.id.layoutSelect_SystemType, View.GONE);
                    }

                    DeviceCorsLoginActivity.this.setVisibilityById(R.id.linearLayout_Cors, View.GONE);

                    {
                        CustomTextViewLayoutSelect select =
                                (CustomTextViewLayoutSelect)
                                        DeviceCorsLoginActivity.this.findViewById(
                                                R.id.layoutSelect_DataType);
                        select.selectById(
                                DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.nodeType.getCode());
                    }

                    {
                        CustomTextViewLayoutSelect select =
                                (CustomTextViewLayoutSelect)
                                        DeviceCorsLoginActivity.this.findViewById(
                                                R.id.layoutSelect_SystemType);
                        select.selectById(
                                DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.coordType.getCode());
                    }

                    DeviceCorsLoginActivity.this.setTextById(
                            R.id.editText_DateTime, DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.dateTime);
                }
            }
        });

        // Network mode is offered to Taixuan builds only when the rover supports a Network link
        // and the command type is TX; other builds need the HI_TARGET command type.
        if (AppHelper.getConfig().isTaixuanFamily()) {
            if (!DeviceManager.getInstance().getDataLinkTypes(WorkMode.Rover).contains(DataLinkType.Network)
                    || DeviceCommand.getInstance().getCommandType()
                    != CommandType.TYPE_COMMAND_TX) {
                radioButton_Network.setVisibility(View.GONE);
            }
        } else {
            if (DeviceCommand.getInstance().getCommandType()
                    != CommandType.TYPE_COMMAND_HI_TARGET) {
                radioButton_Network.setVisibility(View.GONE);
            }
        }

        RadioButton radioButton_Bluetooth = (RadioButton)findViewById(R.id.radioButton_Bluetooth);
        radioButton_Bluetooth.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            if (AppHelper.getConfig().isTaixuanFamily()) {
                                DeviceCorsLoginActivity.this.setVisibilityById(
                                        R.id.layoutSelect_DataType, View.VISIBLE);
                                DeviceCorsLoginActivity.this.setVisibilityById(
                                        R.id.layoutSelect_SystemType, View.VISIBLE);
                            }

                            DeviceCorsLoginActivity.this.setVisibilityById(
                                    R.id.linearLayout_Cors, View.VISIBLE);

                            {
                                CustomTextViewLayoutSelect select =
                                        (CustomTextViewLayoutSelect)
                                                DeviceCorsLoginActivity.this.findViewById(
                                                        R.id.layoutSelect_DataType);
                                select.selectById(
                                        DeviceManager.getInstance()
                                                .rtkConfig
                                                .linkSettings
                                                .ntripSettings
                                                .nodeType
                                                .getCode());
                            }

                            {
                                CustomTextViewLayoutSelect select =
                                        (CustomTextViewLayoutSelect)
                                                DeviceCorsLoginActivity.this.findViewById(
                                                        R.id.layoutSelect_SystemType);
                                select.selectById(
                                        DeviceManager.getInstance()
                                                .rtkConfig
                                                .linkSettings
                                                .ntripSettings
                                                .coordType
                                                .getCode());
                            }

                            String serverName =
                                    NtripClient.getInstance().getServerName();
                            DeviceCorsLoginActivity.this.setTextById(
                                    R.id.editText_DateTime, serverName);
                        }
                    }
                });

        // HI_TARGET receivers never get the app NTRIP (Bluetooth) choice, and TX receivers get it
        // only when CMCC is available.
        if (DeviceCommand.getInstance().getCommandType()
                == CommandType.TYPE_COMMAND_HI_TARGET) {
            radioButton_Bluetooth.setVisibility(View.GONE);
        } else if (DeviceCommand.getInstance().getCommandType()
                == CommandType.TYPE_COMMAND_TX) {
            if (!DeviceSettingCommand.isCmccAvailable()) {
                radioButton_Bluetooth.setVisibility(View.GONE);
            }
        }

        if (AppHelper.getConfig().isZxFamily()) {
            setVisibilityById(R.id.editText_DateTime, View.GONE);
        }

        // With Network hidden, Bluetooth is the only choice, so it is checked, and checking it
        // fires its listener to show the CORS panel.
        if (getVisibilityById(R.id.radioButton_Network) == View.GONE) {
            radioButton_Bluetooth.setChecked(true);
        }

        // The radio group is shown only when both choices are visible; with one choice the user
        // has nothing to pick.
        setVisibilityById(R.id.radioGroup_Setting, (getVisibilityById(R.id.radioButton_Network) == View.VISIBLE && getVisibilityById(R.id.radioButton_Bluetooth) == View.VISIBLE) ? View.VISIBLE : View.GONE);



        CustomTimerView timerView = (CustomTimerView)findViewById(R.id.timerView_Rev);
        // The maximum of 8000 must match the modulo applied to revPosition for code 2, or the
        // needle would pass the end of the scale.
        timerView.setMode(99);
        timerView.setMaxValue(8000);

        setClickListenerById(R.id.button_Start, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceCorsLoginActivity.this.startCorsConnect();
            }
        });

        setClickListenerById(R.id.button_Stop, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceCorsLoginActivity.this.stopCorsConnect();
            }
        });

        {
            CustomTextViewLayoutSelect select =
                    (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataType);

            // Each label is stored with its enum code, so selectById(code) and
            // RtcmNodeType.fromCode(getSelectedId()) convert in both directions.
            select.addLabelWithId(
                    RtcmNodeType.TYPE_NODE_1.getDescription(),
                    RtcmNodeType.TYPE_NODE_1.getCode());
            select.addLabelWithId(
                    RtcmNodeType.TYPE_NODE_9.getDescription(),
                    RtcmNodeType.TYPE_NODE_9.getCode());
            select.addLabelWithId(
                    RtcmNodeType.TYPE_NODE_3.getDescription(),
                    RtcmNodeType.TYPE_NODE_3.getCode());
            select.addLabelWithId(
                    RtcmNodeType.TYPE_NODE_4.getDescription(),
                    RtcmNodeType.TYPE_NODE_4.getCode());
            select.addLabelWithId(
                    RtcmNodeType.TYPE_NODE_11.getDescription(),
                    RtcmNodeType.TYPE_NODE_11.getCode());

            // Index 4 is the fifth label added, TYPE_NODE_11.
            select.setDefaultIndex(4);
        }

        {
            CustomTextViewLayoutSelect select =
                    (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_SystemType);

            select.addLabelWithId(
                    CoordinateSystemType.TYPE_CGCS2000.getName(),
                    CoordinateSystemType.TYPE_CGCS2000.getCode());
            select.addLabelWithId(
                    CoordinateSystemType.TYPE_WGS84.getName(),
                    CoordinateSystemType.TYPE_WGS84.getCode());
            select.addLabelWithId(
                    CoordinateSystemType.TYPE_ITRF2008.getName(),
                    CoordinateSystemType.TYPE_ITRF2008.getCode());
            // The fourth coordinate system is offered only to Taixuan builds other than KPL.
            if (AppHelper.getConfig().isTaixuanFamily() && AppHelper.getConfig() != AppId.APP_ID_SURVEY_TAIXUAN_KPL) {
                select.addLabelWithId(
                        CoordinateSystemType.TYPE_CGCS2000_2.getName(),
                        CoordinateSystemType.TYPE_CGCS2000_2.getCode());
            }

            // Index 0 is TYPE_CGCS2000, the first label added.
            select.setDefaultIndex(0);
        }

        // Both selectors stay hidden unless a branch below turns them on; startCorsConnect and
        // code 18 read a selector only when it is visible, so these flags also decide which
        // settings the user can change.
        boolean showDataType = false;
        boolean showSystemType = false;

        if (AppHelper.getConfig().isTersusFamily()
                || AppHelper.getConfig().isTersusFamily()
                || AppHelper.getConfig().isTaixuanFamily()) {
            showDataType = true;
            showSystemType = true;
        } else if (DeviceCommand.getInstance().getCommandType()
                == CommandType.TYPE_COMMAND_HI_TARGET) {
            showDataType = true;
            showSystemType = false;
        } else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV
                || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO
                || AppHelper.getConfig() == AppId.APP_ID_SURVEY_PING_GIS
                || AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP
                || AppHelper.getConfig().isZxFamily()) {
            showDataType = false;
            showSystemType = true;
        }

        setVisibilityById(R.id.layoutSelect_DataType,
                showDataType ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layoutSelect_SystemType,
                showSystemType ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on a worker thread started by code 10: posts the device serial number to the trial
     * query endpoint and sends code 11 with the remaining trial count.
     */
    private void queryCorsTrial() {
        try {
            // Do Query
            String strSerialNumber = DeviceManager.getInstance().deviceInfo.serialNumber;

            JSONObject jsonData = new JSONObject();
            jsonData.put("serial_number", strSerialNumber);

            String res = postJson(
                    "http://203.0.113.10:30004/api/public/select/cors_trial",
                    jsonData);

            // An empty or non-JSON reply from postJson, or a reply without "times", throws here
            // and ends in the catch below.
            JSONObject jsonObject = new JSONObject(res);

            // UI
            Message msg = new Message();

            Bundle bundle = new Bundle();

            bundle.putInt("times", jsonObject.getInt("times"));

            msg.what = 11;
            msg.setData(bundle);

            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }

        } catch (Exception exception) {
            // Code 9 hides the waiting overlay that code 10 turned on.
            uiHandler.sendEmptyMessage(9);
            exception.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then redeems one trial on a worker thread and reports the result to
     * the main thread with code 12.
     */
    private void applyCorsTrial() {
        MessageDialog dialog =
                new MessageDialog(
                        this,
                        getString(R.string.string_prompt),
                        "确定申请兑换一次试用？",
                        getString(R.string.button_ok),
                        getString(R.string.button_cancel));

        dialog.setListener(
                new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                        // The overlay is hidden again by code 12 when the reply is handled.
                        DeviceCorsLoginActivity.this.setWaitingVisible(true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String strSerialNumber = DeviceManager.getInstance().deviceInfo.serialNumber;

                                    JSONObject jsonData = new JSONObject();
                                    jsonData.put("serial_number", strSerialNumber);

                                    String res = postJson(
                                            "http://203.0.113.10:30004/api/public/update/cors_trial",
                                            jsonData);

                                    JSONObject jsonObject = new JSONObject(res);

                                    // UI
                                    Message msg = new Message();

                                    Bundle bundle = new Bundle();

                                    // The server's "Error" text is read only when status is false;
                                    // code 12 shows it after the failure prompt.
                                    bundle.putBoolean("status", jsonObject.getBoolean("status"));
                                    if (!jsonObject.getBoolean("status")) {
                                        bundle.putString("Error", jsonObject.getString("Error"));
                                    }

                                    msg.what = 12;
                                    msg.setData(bundle);

                                    if (uiHandler != null) {
                                        uiHandler.sendMessage(msg);
                                    }

                                } catch (Exception exception) {
                                    Log.d("debugd", "Exception: " + exception.toString());
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {}
                });

        dialog.show();
    }

    /** 刷新 CORS界面 */
    private void refreshCorsUi() {
        // Reloads the saved NTRIP settings, picks the Network or Bluetooth choice to match the
        // device's current link, and shows Start when the link can be edited or Stop when it
        // cannot.
        boolean enabled = true;
        // This is the live link configuration held by DeviceManager, so the copy below changes the
        // shared device settings.
        ReceiverConfig config = DeviceManager.getInstance().rtkConfig.linkSettings;

        // The persisted NTRIP settings that startCorsConnect saved take over the live
        // ntripSettings each time the screen is redrawn.
        config.ntripSettings.copyFrom(NtripCorsConfig.getInstance());

        // auto switch protocol
        if (getVisibilityById(R.id.radioButton_Bluetooth) == View.VISIBLE && config.workMode == DataLinkType.ExtendSource
                || getVisibilityById(R.id.radioButton_Network) == View.GONE) {
            ((RadioButton) findViewById(R.id.radioButton_Bluetooth)).setChecked(true);

            if (config.workMode == DataLinkType.ExtendSource) {
                // ntrip 连接时不可修改设置
                ConnectMode model = config.ntripSettings.connectMode;
                // While one of these client-driven modes has an active protocol, the settings are
                // locked and Stop is shown; any other mode, or an inactive client, leaves them
                // editable.
                enabled = !((model == ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV
                        || model == ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA
                        || model == ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX
                        || model == ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS
                        || model == ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN
                        || model == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP
                        || model == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO
                        || model == ConnectMode.CORS_CONNECT_MODE_KPL) && NtripClient.getInstance().isProtocolActive());
            }

            {
                CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataType);
                select.selectById(config.ntripSettings.nodeType.getCode());
            }

            {
                CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_SystemType);
                select.selectById(config.ntripSettings.coordType.getCode());
            }

            String serverName = NtripClient.getInstance().getServerName();
            // For QXWZ receivers the field shows the account expiry time from CorsAccountLoader
            // instead of the server name.
            setTextById(R.id.editText_DateTime, DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ ? CorsAccountLoader.getInstance().getExpiredTime() : serverName);
            setTextById(R.id.editText_Residual, "∞");
        } else {
            ((RadioButton)findViewById(R.id.radioButton_Network)).setChecked(true);

            // In Network mode, a rover in one of the three CMCC modes is treated as connected:
            // controls are locked and Stop is shown.
            enabled =
                    (config.ntripSettings.connectMode == ConnectMode.CMCC_TERSUS
                            || config.ntripSettings.connectMode == ConnectMode.CMCC_HI_TARGET
                            || config.ntripSettings.connectMode == ConnectMode.CMCC_TAIXUAN)
                            && DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover
                            ? false : true;

            if (AppHelper.getConfig().isTaixuanFamily()) {
                setVisibilityById(R.id.layoutSelect_DataType, View.GONE);
                setVisibilityById(R.id.layoutSelect_SystemType, View.GONE);
            }

            {
                CustomTextViewLayoutSelect select =
                        (CustomTextViewLayoutSelect)
                                findViewById(R.id.layoutSelect_DataType);
                select.selectById(config.ntripSettings.nodeType.getCode());
            }

            {
                CustomTextViewLayoutSelect select =
                        (CustomTextViewLayoutSelect)
                                findViewById(R.id.layoutSelect_SystemType);
                select.selectById(config.ntripSettings.coordType.getCode());
            }

            setTextById(R.id.editText_DateTime, config.ntripSettings.dateTime);
            setTextById(R.id.editText_Residual, "∞");
        }

        // A redraw restarts the receive needle from zero.
        revPosition = 0;
        CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView_Rev);
        timerView.setPosValue(revPosition);

        // For QXWZ receivers this replaces both results above: the controls are locked only while
        // the account loader is running.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
            enabled = !CorsAccountLoader.getInstance().isRunning();
        }

        setViewEnabled(R.id.radioButton_Network, enabled);
        setViewEnabled(R.id.radioButton_Bluetooth, enabled);
        setViewEnabled(R.id.layoutSelect_DataType, enabled);
        setViewEnabled(R.id.layoutSelect_SystemType, enabled);
        // Start and Stop are never visible together; enabled alone decides which one shows.
        setVisibilityById(R.id.button_Start, enabled ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Stop, enabled ? View.GONE : View.VISIBLE);
        // The CORS panel follows the Bluetooth choice, including a choice just made by the auto
        // switch above.
        setVisibilityById(
                R.id.linearLayout_Cors,
                ((RadioButton)findViewById(R.id.radioButton_Bluetooth)).isChecked()
                        ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * Applies the chosen link to a rover copy of the device config, saves it back to
     * DeviceManager, and either runs receiver commands, starts the NTRIP client, or both; QXWZ
     * receivers first fetch an account and continue through code 18.
     */
    private void startCorsConnect() {
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
            setWaitingVisible(true);
            // The callback reports only through uiHandler messages, so views are changed on the
            // main thread wherever the loader calls it.
            CorsAccountLoader.getInstance().start(new CorsAccountLoader.AccountCallback() {
                @Override
                public void onResult(boolean status, String server, String user, String password) {
                    if (status) {
                        Bundle bundle = new Bundle();

                        bundle.putString("IP", server);
                        bundle.putString("User", user);
                        bundle.putString("Password", password);

                        Message msg = new Message();
                        msg.what = 18;
                        msg.setData(bundle);

                        uiHandler.sendMessage(msg);
                    } else {
                        uiHandler.sendEmptyMessage(9);
                    }
                }
            });

            return;
        }

        // Clears commands left from an earlier attempt so code 8 cannot send them with the new
        // settings.
        commandList = null;
        ArrayList<CommandItem> commands = new ArrayList<>();

        RtkConfig config = new RtkConfig();
        config.copyFrom(DeviceManager.getInstance().rtkConfig);

        // The link is always set up for rover use, whatever role the device had before.
        config.role = WorkMode.Rover;

        // Network: the receiver's own network module connects. Bluetooth: the app's NTRIP client
        // fetches corrections and forwards them through the receiver link (ExtendSource).
        if (((RadioButton)findViewById(R.id.radioButton_Network)).isChecked()) {
            config.linkSettings.workMode = DataLinkType.Network;

            NtripConfig c = config.linkSettings.ntripSettings;

            {
                CustomTextViewLayoutSelect select =
                    (CustomTextViewLayoutSelect)
                            findViewById(R.id.layoutSelect_DataType);
                if (select.getVisibility() == View.VISIBLE) {
                    c.nodeType = RtcmNodeType.fromCode(select.getSelectedId());
                }
            }

            {
                CustomTextViewLayoutSelect select =
                    (CustomTextViewLayoutSelect)
                            findViewById(R.id.layoutSelect_SystemType);
                if (select.getVisibility() == View.VISIBLE) {
                    c.coordType =
                            CoordinateSystemType.fromCode(
                                    select.getSelectedId());
                }
            }

            // No receiver commands are built for HI_TARGET here; only the TX type gets the
            // sequence below.
            if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
            } else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
                c.connectMode = ConnectMode.CMCC_TAIXUAN;

                {
                    // 手簿模式：移动站模式
                    CommandItem command = new CommandItem();
                    // Each command expects a reply of "#" plus the command text plus ",OK", is
                    // retried 3 times and has a timeout of 9.
                    command.command = TextUtil.format2("SET,MODE,ROVER");
                    command.response = TextUtil.format2("#%s,OK", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);

                    commands.add(command);
                }

                {
                    // 手簿模式：系统内置网络
                    CommandItem command = new CommandItem();
                    command.command = TextUtil.format2("SET,DATALINK,%s", "NETWORK");
                    command.response = TextUtil.format2("#%s,OK", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description =
                            AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
                    command.description += TextUtil.format2(": %s", AppHelper.getStringById(R.string.string_link_network));

                    commands.add(command);
                }

                {
                    // 手簿模式：云模式
                    CommandItem command = new CommandItem();
                    command.command = TextUtil.format2("SET,NETWORK.CONNECTTYPE,CLOUD");
                    command.response = TextUtil.format2("#%s,OK", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description =
                            AppHelper.getStringById(
                                    R.string.command_function_set_cur_dataLink_network);

                    commands.add(command);
                }

                {
                    // 回读云模式
                    CommandItem command = new CommandItem();
                    // Read-back commands expect a reply that starts with "#" and the command text,
                    // with no ",OK", because the device answers with the current value.
                    command.command = TextUtil.format2("GET,NETWORK.CONNECTTYPE");
                    command.response = TextUtil.format2("#%s", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description =
                            AppHelper.getStringById(R.string.command_function_set_getall_output);

                    commands.add(command);
                }



                {
                    // 回读 CORS 时间
                    CommandItem command = new CommandItem();
                    command.command = TextUtil.format2("GET,NETWORK.CLOUD.CORSTIME");
                    command.response = TextUtil.format2("#%s", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description =
                            AppHelper.getStringById(R.string.command_function_set_getall_output);

                    commands.add(command);
                }
            }
        } else { // from Ntrip
            // ExtendSource marks corrections as coming from the app's NTRIP client rather than the
            // receiver's own network.
            config.linkSettings.workMode = DataLinkType.ExtendSource;

            NtripConfig c = config.linkSettings.ntripSettings;
            // The connect mode is chosen per build; a build that matches no branch keeps the mode
            // copied from the device config.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
                c.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA;
            } else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV
                    || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO) {
                c.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA;
            } else if (AppHelper.getConfig().isTaixuanFamily()) {
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
                    if (DeviceCommand.getInstance().getCommandType()
                            == CommandType.TYPE_COMMAND_TX) {
                        c.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN;
                    } else {
                        c.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP;
                    }
                } else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_KPL) {
                    c.connectMode = ConnectMode.CORS_CONNECT_MODE_KPL;
                } else {
                    c.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN;
                }
            } else if (AppHelper.getConfig().isZxFamily()) {
                c.connectMode = ConnectMode.CORS_CONNECT_MODE_KPL;
            } else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_PING_GIS) {
                c.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS;
            }

            {
                // The receiver's NTRIP start commands come first; the selector values read below
                // affect the client config but not this list.
                ArrayList<CommandItem> commandStart =
                    DeviceCommand.getInstance().getNtripStartCommands();
                commands.addAll(commandStart);
            }

            {
                CustomTextViewLayoutSelect select =
                    (CustomTextViewLayoutSelect)
                            findViewById(R.id.layoutSelect_DataType);
                if (select.getVisibility() == View.VISIBLE) {
                    config.linkSettings.ntripSettings.nodeType =
                            RtcmNodeType.fromCode(select.getSelectedId());
                }
            }

            {
                CustomTextViewLayoutSelect select =
                    (CustomTextViewLayoutSelect)
                            findViewById(R.id.layoutSelect_SystemType);
                if (select.getVisibility() == View.VISIBLE) {
                    config.linkSettings.ntripSettings.coordType =
                            CoordinateSystemType.fromCode(
                                    select.getSelectedId());
                }
            }

            // 记忆Ntrip连接设置
            NtripCorsConfig.getInstance().copyFrom(c);
            // c is the same object as config.linkSettings.ntripSettings, so the saved defaults
            // include the selector values set just above; refreshCorsUi reloads them on the next
            // redraw.
            NtripCorsConfig.getInstance().saveDefault();

            // selectConnectMode gets the role, which is Rover at this point, so the client is set
            // up for rover use.
            NtripClient.getInstance().setNtripConfig(
                            c.selectConnectMode(config.role),
                            c.host,
                            c.port,
                            c.username,
                            c.password,
                            c.mountpoint,
                            c.nodeType,
                            c.coordType);
        }


        // Written back before any command runs, so refreshCorsUi and the command builders see the
        // new link even if the commands fail.
        DeviceManager.getInstance().rtkConfig.copyFrom(config);

        // In the CMCC_ALPHA mode the receiver commands wait in commandList until a CountEvent
        // count of 1 posts code 8 after the client starts.
        if (config.linkSettings.workMode == DataLinkType.ExtendSource
                && config.linkSettings.ntripSettings.connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA) {
            commandList = commands;
            NtripClient.getInstance().start();
        } else {
            // Other ExtendSource modes start the client and send the commands at the same time.
            if (config.linkSettings.workMode == DataLinkType.ExtendSource) {
                NtripClient.getInstance().start();
            }

            if (commands.size() > 0) {
                NtripCommandSender.getInstance().setCommands(commands);
                CustomCommandWaittingLayout commandWaitting =
                        (CustomCommandWaittingLayout)
                                this.findViewById(R.id.commandWaittingLayout);
                commandWaitting.setOnCommandListener(commandListener);
                commandWaitting.start();
            }else {
                // With no commands, for example Network mode on a HI_TARGET receiver, there is
                // nothing to confirm, so the screen closes at once.
                finish();
            }
        }
    }

    /**
     * Ends the current CORS link the same way it was started: by resetting the QXWZ account
     * loader, by switching the receiver's network back to local, or by stopping the app's NTRIP
     * client.
     */
    private void stopCorsConnect() {
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
            CorsAccountLoader.getInstance().reset();
            refreshCorsUi();
            return;
        }

        // Clears commands held for code 8 so a late progress event cannot send start commands
        // after Stop.
        commandList = null;
        ArrayList<CommandItem> resetCommands = new ArrayList<CommandItem>();

        RtkConfig equipmentConfig = new RtkConfig();
        equipmentConfig.copyFrom(DeviceManager.getInstance().rtkConfig);

        // Network mode undoes only what startCorsConnect set for TX receivers; for HI_TARGET the
        // list stays empty.
        if (((RadioButton)findViewById(R.id.radioButton_Network)).isChecked()) {
            if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
            } else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
                // Setting the mode back to NTRIP takes the rover out of CMCC_TAIXUAN, so the lock
                // on the controls is lifted when refreshCorsUi runs below.
                equipmentConfig.linkSettings.ntripSettings.connectMode = ConnectMode.NTRIP;

                {
                    CommandItem command = new CommandItem();
                    command.command = TextUtil.format2("SET,NETWORK.CONNECTTYPE,LOCAL");
                    command.response = TextUtil.format2("#%s,OK", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description =
                            AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);

                    resetCommands.add(command);
                }

                {
                    // 回读
                    CommandItem command = new CommandItem();
                    command.command = TextUtil.format2("GET,NETWORK.CONNECTTYPE");
                    command.response = TextUtil.format2("#%s", command.command);

                    command.retryCount = 3;
                    command.timeout = 9;
                    command.description =
                            AppHelper.getStringById(R.string.command_function_set_getall_output);

                    resetCommands.add(command);
                }
            }

            // The new config is written to DeviceManager only while a device is connected;
            // otherwise the stored config and the screen stay unchanged.
            if (DeviceManager.getInstance().isConnected()) {
                DeviceManager.getInstance().rtkConfig.copyFrom(equipmentConfig);

                refreshCorsUi();
            }

            // Runs even when resetCommands is empty; the result arrives through commandListener,
            // so success closes the screen.
            NtripCommandSender.getInstance().setCommands(resetCommands);
            CustomCommandWaittingLayout commandWaitting =
                    (CustomCommandWaittingLayout) this.findViewById(R.id.commandWaittingLayout);
            commandWaitting.setOnCommandListener(commandListener);
            commandWaitting.start(false);
        } else {
            // Turning off auto-connect in the saved NTRIP settings keeps the client from
            // reconnecting by itself after it is stopped.
            NtripCorsConfig.getInstance().setAutoConnect(false);

            NtripClient.getInstance().stop();
            refreshCorsUi();
        }
    }

    /**
     * post方式请求服务器
     *
     * @param url 请求地址
     * @param json json对象
     * @return 返回的结果
     */
    private String postJson(String url, JSONObject json) {
        // Blocks on network I/O, so it must run off the main thread, where Android throws
        // NetworkOnMainThreadException; both callers here run it on worker threads.
        String result = "";
        try {
            URL url0 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)url0.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            String params = json.toString(); // 将JSON对象转换成字符串

            // The JSON body is written as UTF-8, matching the Content-Type set above.
            OutputStream os = connection.getOutputStream();
            os.write(params.getBytes("utf-8"));
            InputStream is = connection.getInputStream(); // 此时才真正发送请求，阻塞等待服务器响应
            // The reply is taken from one read of at most 1024 bytes and decoded with the
            // platform's default charset.
            byte[] b = new byte[1024];
            int len = is.read(b);
            result = new String(b, 0, len);

            os.close();
            connection.disconnect();

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Eventbus 接收StartEvent
     */
    public void onEventMainThread(StartEvent startEvent) {
        // Another part of the program has started, so the screen is redrawn through code 1 on the
        // handler.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Counts received correction bytes for the receive timer, assuming getIndex carries the byte
     * count of one received block.
     */
    public void onEventMainThread(FeatureEvent featureEvent) {
        // Only rover events are counted.
        if (null == featureEvent
                || featureEvent.getFeature() != WorkMode.Rover) return;

        // A true flag marks data from the receiver's network and a false flag marks data from the
        // NTRIP client; only the source matching the checked choice is counted.
        if (((RadioButton)findViewById(R.id.radioButton_Network)).isChecked()) {
            if (!featureEvent.getFlag()) return;
        } else {
            if (featureEvent.getFlag()) return;
        }

        // Totals are kept per wall-clock second. Events of 300 and 200 bytes in the same second
        // give a total of 500, and the next event, 100 bytes in a later second, starts a new total
        // of 100.
        if (lastRevTime / 1000 == System.currentTimeMillis() / 1000) {
            revTotalLength += featureEvent.getIndex();
        } else {
            lastRevTime = System.currentTimeMillis();
            revTotalLength = featureEvent.getIndex();
        }

        Message msg = new Message();

        Bundle bundle = new Bundle();

        // length moves the needle in code 2, and totalLength becomes the per-second prompt text.
        bundle.putInt("length", featureEvent.getIndex());
        bundle.putInt("totalLength", revTotalLength);

        msg.what = 2;
        msg.setData(bundle);

        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Turns command-sender progress into waiting-state messages.
     */
    public void onEventMainThread(CountEvent countEvent) {
        if (null == countEvent) return;

        if (null != uiHandler) {
            // The count is added to 7, so counts of 0, 1 and 2 become codes 7, 8 and 9; any other
            // count reaches the handler code equal to 7 plus that count.
            uiHandler.sendEmptyMessage(7 + countEvent.getCount());
        }
    }
}
