/*
 * Runs a debug console for the total-station link reached through TpsConnectManager. Survey mode
 * is set to null mode on create, and tracking stops on finish. Device bytes appear in a list and
 * are forwarded to an NtripServerLink, and bytes from that link go back to the device. An optional
 * Bluetooth server link can take over that job; the shared link then gets both directions, tagged
 * >: and <:. A one-second handler tick counts time without data from the shared link and reopens
 * the link past 90 ticks. The selector lists device presets first, then custom commands kept in
 * commandTpsCustomList.ini, so initPresetCommands must run before initView.
 */
package com.melvilor.device.connect;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.BluetoothServerLink;
import app.device.link.DataLink;
import app.device.link.DataListener;
import app.device.link.NtripServerLink;

import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugTpsIoDataActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Gates only the on-screen list; forwarding to the links continues while paused.
     */
    private boolean         isRunning = true;
    /**
     * Ticks since the shared link last delivered data, advanced by the type 2 handler message. -1
     * stops the tick loop, and 90 makes the next tick reopen the link.
     */
    private int             idleCounter = 0;
    private DataLink        client    = null;
    /**
     * Non-null only while the Bluetooth relay is active; it then takes over feeding the device in
     * place of the shared link.
     */
    private BluetoothServerLink debugClient = null; //蓝牙调试字

    private ArrayList<String> presetCommands = new ArrayList<>();   //预设命令列表
    private ArrayList<String> customCommands = new ArrayList<>();   //用户自定义命令列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_io);

        // Survey mode stays in null mode while the console is open; finish stops tracking.
        SurveyModeManager.getInstance().setNullMode();

        this.client = new NtripServerLink();

        String sZhUID = SoftwareAuthorization.getInstance().getMachineCode();
        sZhUID = sZhUID.length() > 8 ? sZhUID.substring(sZhUID.length() - 8) : sZhUID;
        this.client.setSource(TextUtil.format2("debug.vendor.example:4060:T%s:PASSWORD", sZhUID));
        this.client.setDataConsumer(new DataListener() {
            @Override
            public void onData(int data_length, byte[] buffer) {
                // Data resets the idle count. The > 0 test keeps -1, the stopped state, from being
                // overwritten, so data arriving after sharing ends cannot restart the loop.
                if (idleCounter > 0) {
                    idleCounter = 0;
                }
                // While the Bluetooth relay is active, data from the shared link is dropped
                // instead of sent to the device.
                if (debugClient != null) {
                    return;
                }

                TpsConnectManager.getInstance().sendBytes(data_length, buffer);
            }
        });

        // Presets must be added before initView appends the custom labels, because selector ids
        // put presets first.
        initPresetCommands();
        initView();

        TpsConnectManager.getInstance().setDataListener(new DataListener() {
            @Override
            public void onData(int data_length, byte[] buffer) {
                // With the relay, device data goes to the Bluetooth link and to the shared link
                // after a >: tag; without it, it goes to the shared link untagged. Both happen
                // before the isRunning check.
                if (debugClient != null) {
                    debugClient.writeBytes(data_length, buffer);
                    if (client != null) {
                        client.writeText(">:");
                        client.writeBytes(data_length, buffer);
                    }
                } else if (client != null) {
                    client.writeBytes(data_length, buffer);
                }

                if (!isRunning) {
                    return;
                }

                // Each chunk becomes one list row, decoded with the platform default charset.
                String sData = new String(buffer, 0, data_length);
                sendIoMessage(sData, 0);
            }
        });
    }

    @Override
    public void finish() {
        // Stops survey mode tracking before finishing; the links are closed later, in onDestroy.
        SurveyModeManager.getInstance().stopTracking();
        super.finish();
    }

    @Override
    public void onDestroy() {
        // -1 makes any tick already being handled return without queueing another, and
        // removeMessages drops queued ticks, so the reconnect loop ends before the client is
        // closed.
        idleCounter = -1;
        handler.removeMessages(2);
        closeDebugClient();
        if (client != null) {
            client.close();
        }
        // After this, device data no longer reaches this activity.
        TpsConnectManager.getInstance().clearDataListener();
        super.onDestroy();
    }

    private void closeDebugClient() {
        // Setting the field to null also lets data from the shared link reach the device again.
        if (debugClient != null) {
            debugClient.close();
            debugClient = null;
        }
    }

    //启动/暂停采集按钮
    @Override
    public void onClick(View v) {
        if (R.id.button_OK == v.getId()) {
            // Toggles the display only; the button label then offers the opposite action.
            isRunning = !isRunning;
            setTextById(R.id.button_OK, getString(isRunning ? R.string.button_stop : R.string.button_start));
        } else if (R.id.button_Send == v.getId()) {
            // 发送命令

            sendCommand();
        } else if (R.id.button_Clear == v.getId()) {
            //清空接收文本
            dataList.clear();
            // Clears the shown rows only; the links are unaffected.
            dataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the language, then rebuilds the layout, adding the presets before initView as
        // onCreate does.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        //重建activity
        setContentView(R.layout.activity_debug_io);
        initPresetCommands();
        initView();
    }

    private void initView() {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Send, this);
        setClickListenerById(R.id.button_Clear, this);

        CustomInputView viewCustomInput = (CustomInputView) findViewById(R.id.inputViewCustom);

        if (null != viewCustomInput && SystemConfig.getInstance().isReady()) {
            // The command field is bound to the custom input view only once SystemConfig is ready.
            bindInputView(R.id.editText_Command, viewCustomInput);
        }

        // title bar
        CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
        // client is created before initView runs, so the button is enabled here.
        customActivityTitle.setRightButtonEnable(client != null);
        customActivityTitle.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                if (client == null) {
                    return;
                }

                // The tick is sent at once, and 90 makes it reach 91, reset to 0, and close then
                // open the client; that first tick is what starts sharing. After that, 91 ticks
                // without incoming data, about 91 seconds, reopen the link.
                idleCounter = 90;
                handler.sendEmptyMessage(2);

                // With the Debug box checked, a Bluetooth server link is opened. Its data goes to
                // the device and is copied to the shared link after a <: tag.
                if (getCheckedById(R.id.checkBox_Debug)) {
                    debugClient = new BluetoothServerLink();
                    debugClient.setDataConsumer(new DataListener() {
                        @Override
                        public void onData(int data_length, byte[] buffer) {
                            TpsConnectManager.getInstance().sendBytes(data_length, buffer);
                            if (client != null) {
                                client.writeText("<:");
                                client.writeBytes(data_length, buffer);
                            }
                        }
                    });
                    debugClient.open();
                }

                MessageDialog messageDialog = new MessageDialog(DebugTpsIoDataActivity.this,
                        DebugTpsIoDataActivity.this.getString(R.string.string_prompt),
                        DebugTpsIoDataActivity.this.getString(R.string.string_prompt_communication_data_is_being_shared),
                        DebugTpsIoDataActivity.this.getString(R.string.button_cancel),
                        null);
                // The dialog cannot be cancelled by back or an outside touch. Both buttons set the
                // count to -1, which ends the tick loop, and close both links, so sharing lasts as
                // long as the dialog is open.
                messageDialog.setCancelable(false);
                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                        idleCounter = -1;
                        client.close();
                        closeDebugClient();
                    }
                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {
                        idleCounter = -1;
                        client.close();
                        closeDebugClient();
                    }
                });
                messageDialog.show();
            }
        });


        //命令列表
        CustomTextViewLayoutSelectCustom layoutSelectCustom = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelectCustom_Command);
        // 加载命令列表
        IniFile iniCommandFile = new IniFile();
        // Custom commands are appended after the presets added by initPresetCommands, and each
        // keeps its index in customCommands.
        iniCommandFile.load(ProjectManager.getInstance().getDataPath() + "/commandTpsCustomList.ini");
        for (int i = 0; i < iniCommandFile.size(); ++i) {
            IniFile.CommandItem item = iniCommandFile.get(i);

            layoutSelectCustom.addLabel(item.label);
            customCommands.add(item.command);
        }
        // Ids below presetCommands.size() pick presets, and the next customCommands.size() ids
        // pick custom commands; -1 or any other id changes nothing. With 7 presets, id 8 picks
        // customCommands.get(1).
        layoutSelectCustom.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, String strValue, int nID) {
                //校验输入
                if (nID >= 0 && nID < presetCommands.size()) {
                    setTextById(R.id.editText_Command, presetCommands.get(nID));
                } else if (nID >= presetCommands.size() && nID < presetCommands.size() + customCommands.size()) {
                    setTextById(R.id.editText_Command, customCommands.get(nID - presetCommands.size()));
                }
            }
        });
        // Starts with no item selected.
        layoutSelectCustom.selectById(-1);

        dataListView = (ListView) findViewById(R.id.listView_DataList);
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataList);
        // The adapter wraps dataList itself, so list changes show once notifyDataSetChanged is
        // called.
        dataListView.setAdapter(dataAdapter);
    }

    private void initPresetCommands() {
        CustomTextViewLayoutSelect layoutSelectCustom = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelectCustom_Command);
        // Empties the selector and the presets so a rebuild after a configuration change starts
        // from nothing.
        layoutSelectCustom.clearItems();
        presetCommands.clear();

        // Two command types get no presets. For every other type, each command the device returns
        // as non-null adds a label and its command at the same index, in this fixed order.
        if ( TpsDeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TPS_LEICA
                && TpsDeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TPS_SOUTH_NS10) {
            if (null != TpsDeviceCommand.getInstance().getStartCommand()) {
                layoutSelectCustom.addLabel("Angle Mode");
                presetCommands.add(TpsDeviceCommand.getInstance().getStartCommand());
            }

            if (null != TpsDeviceCommand.getInstance().getModeCommand(SurveyMode.MODE_SURVEY_DISTANCE)) {
                layoutSelectCustom.addLabel("Distance Mode");
                presetCommands.add(TpsDeviceCommand.getInstance().getModeCommand(SurveyMode.MODE_SURVEY_DISTANCE));
            }

            if (null != TpsDeviceCommand.getInstance().getMeasureCommand()) {
                layoutSelectCustom.addLabel("Get Angle");
                presetCommands.add(TpsDeviceCommand.getInstance().getMeasureCommand());
            }

            if (null != TpsDeviceCommand.getInstance().getOnCommand()) {
                layoutSelectCustom.addLabel("Start Survey");
                presetCommands.add(TpsDeviceCommand.getInstance().getOnCommand());
            }

            if (null != TpsDeviceCommand.getInstance().getOffCommand()) {
                layoutSelectCustom.addLabel("Stop Survey");
                presetCommands.add(TpsDeviceCommand.getInstance().getOffCommand());
            }

            if (null != TpsDeviceCommand.getInstance().getTypeCommand(TargetType.TYPE_TARGET_REFLECTORLESS)) {
                layoutSelectCustom.addLabel("Non-Prism");
                presetCommands.add(TpsDeviceCommand.getInstance().getTypeCommand(TargetType.TYPE_TARGET_REFLECTORLESS));
            }

            if (null != TpsDeviceCommand.getInstance().getTypeCommand(TargetType.TYPE_TARGET_PRISM)) {
                layoutSelectCustom.addLabel("Prism");
                presetCommands.add(TpsDeviceCommand.getInstance().getTypeCommand(TargetType.TYPE_TARGET_PRISM));
            }
        }

        CheckBox checkBoxSave = (CheckBox) findViewById(R.id.checkBox_Save);
        // The box starts checked if AppHelper.emptyText already holds a name. This happens before
        // the listener is attached, so nothing is posted for it.
        if (!AppHelper.emptyText.isEmpty()) {
            checkBoxSave.setChecked(true);
        }

        checkBoxSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBoxSave = (CheckBox) findViewById(R.id.checkBox_Save);
                // Checking with no name yet builds Debug(Tps)_ plus the current time as
                // yyyyMMddHHmm plus .dbg, and posts it as a type 1 message. Checking while a name
                // is present does nothing, and unchecking clears the name.
                if (checkBoxSave.isChecked()) {
                    if (AppHelper.emptyText.isEmpty()) {
                        String sTxt = TextUtil.formatDate("yyyyMMddHHmm", new Date(System.currentTimeMillis()));

                        AppHelper.emptyText = "Debug(Tps)_" + sTxt + ".dbg";

                        sendIoMessage(AppHelper.emptyText, 1);
                    }
                } else {
                    AppHelper.emptyText = "";
                }
            }
        });
    }

    //  发送指令
    private void sendCommand() {
        // An empty field sends nothing and saves nothing.
        String strCommand = getTextById(R.id.editText_Command);
        if (strCommand.isEmpty()) {
            return;
        }

        // Turns a literal backslash-r-backslash-n into a real CRLF, then trims, which also strips
        // a trailing CRLF; typed AT\r\n therefore ends up with exactly one CRLF. A CRLF in the
        // middle is kept.
        strCommand = strCommand.replace("\\r\\n", "\r\n").trim();

        // +++ is sent bare; every other command gets a CRLF ending.
        if (!strCommand.equals("+++")) {
            strCommand += "\r\n";
        }

        // A failed send shows the not-connected prompt, but saving below still proceeds.
        if (!TpsConnectManager.getInstance().sendText(strCommand)) {
            clearTextById(R.string.string_prompt_communication_not_connected);
        }

        CustomTextViewLayoutSelectCustom layoutSelectCustom = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelectCustom_Command);
        String strLable = layoutSelectCustom.getText();
        // Saves when a label is present and either nothing is selected, or a custom entry is
        // selected whose stored command differs from the sent one, ignoring case. A selected
        // preset never saves. With 7 presets and id 9 selected, the comparison uses
        // customCommands.get(2).
        if (!strLable.isEmpty() && (layoutSelectCustom.getSelectedId() < 0
                || (layoutSelectCustom.getSelectedId() >= presetCommands.size()
                && !strCommand.equalsIgnoreCase(customCommands.get(layoutSelectCustom.getSelectedId() - presetCommands.size()))))){
            // Builds a fresh INI: first the typed label with the sent command, then the other
            // custom labels with their commands. Any label matching the typed one, ignoring case,
            // is skipped, so an existing label gets its command replaced.
            IniFile iniCommandFile = new IniFile();

            iniCommandFile.setString(strLable, strCommand);

            for (int i = presetCommands.size(); i < layoutSelectCustom.getCount(); ++i) {
                String strItemLable = layoutSelectCustom.getLabel(i);
                if (strItemLable.equalsIgnoreCase(strLable)) {
                    continue;
                }

                iniCommandFile.setString(strItemLable, customCommands.get(i - presetCommands.size()));
            }
            // Overwrites the file with the rebuilt set.
            iniCommandFile.save(ProjectManager.getInstance().getDataPath() + "/commandTpsCustomList.ini");

            //刷新界面
            customCommands.clear();
            // Removes every item after the presets, then reloads from the rebuilt INI, so the
            // selector and customCommands stay parallel.
            while (presetCommands.size() < layoutSelectCustom.getCount()) {
                layoutSelectCustom.removeItem(presetCommands.size());
            }

            //加载命令列表
            for (int i = 0; i < iniCommandFile.size(); ++i) {
                IniFile.CommandItem item = iniCommandFile.get(i);

                layoutSelectCustom.addLabel(item.label);
                customCommands.add(item.command);
            }
            //选择新加的命令
            layoutSelectCustom.selectById(presetCommands.size());
        }

    }

    // 接收数据显示
    private ListView dataListView = null;
    private ArrayAdapter<String> dataAdapter = null;
    /**
     * Backs the adapter; only the handler and the clear button change it.
     */
    private List<String>    dataList = new ArrayList<>();

    //句柄，更新数据区界面
    private Handler handler = new Handler()
    {
        // Runs on the thread that created the activity, so list changes and the idle tick stay on
        // that thread, whichever thread delivered the data.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0: // TPS 串口数据
                {
                    // Past 1000 rows the whole list is dropped rather than trimmed.
                    if (dataList.size() > 1000) {
                        dataList.clear();
                    }

                    String sData = msg.getData().getString("io_data");
                    dataList.add(sData);
                    dataAdapter.notifyDataSetChanged();
                    // Keeps the newest row in view.
                    dataListView.setSelection(dataListView.getCount() - 1);
                }
                break;
                case 1: // 数据日志
                {
                    // Hands the name posted by the save box to clearText.
                    String sData = msg.getData().getString("io_data");
                    clearText(sData);
                }
                break;
                case 2: {   //计时任务
                    // A negative count ends the loop: this tick returns without queueing the next
                    // one.
                    if (idleCounter < 0) {
                        return;
                    }

                    ++idleCounter;

                    // The 91st tick without data resets the count and closes then reopens the
                    // shared link.
                    if (idleCounter > 90) {
                        idleCounter = 0;

                        client.close();
                        client.open();
                    }

                    // Queues the next tick one second later; the loop runs until the count is set
                    // negative or onDestroy removes the pending message.
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
                break;

                default:
                    break;
            }
        }
    };

    //句柄，发送IO消息
    private void sendIoMessage(String sData, int nType) {
        // Carries the text under key io_data with nType as what; handleMessage reads both.
        Message message = new Message();

        //消息类型
        message.what = nType;

        //消息数据
        Bundle bundle = new Bundle();
        bundle.putString("io_data", sData);
        message.setData(bundle);

        //消息发送
        if (this.handler != null) {
            this.handler.sendMessage(message);
        }
    }
}
