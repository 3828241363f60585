/*
 * Runs a debug console for the device link reached through ConnectionManager. Bytes the device
 * sends appear in a list and are also passed to an NtripServerLink, and bytes arriving on that
 * link go back to the device. The device listener does not touch views itself: it posts each chunk
 * to the handler, and the handler changes dataList on the thread that created the activity. A
 * typed or picked command is sent with a CRLF ending. A labelled command is merged into
 * commandCustomList.ini in the project data path, and the selector is rebuilt from that file.
 * Every device call goes through the four protected methods.
 */
package com.melvilor.device.connect;

import com.melvilor.device.command.ConnectionManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.DataLink;
import app.device.link.DataListener;
import app.device.link.NtripServerLink;

import java.util.ArrayList;
import java.util.List;

public class DebugIoSettingActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Gates only the on-screen list: the device listener forwards to client before checking it, so
     * pausing stops the display but not the shared stream.
     */
    private boolean         isRunning = true;
    /**
     * Assigned once in onCreate and never cleared in this class; opened by the title button,
     * closed by the dialog buttons or by finish.
     */
    private DataLink        client    = null;

    /**
     * Nothing in this class adds to this list, so its size is 0 and selector ids map straight to
     * customCommands; the index arithmetic still subtracts its size so presets would come first.
     */
    private ArrayList<String> presetCommands = new ArrayList<>();   //预设命令列表
    /**
     * Parallel to the selector's custom labels: customCommands.get(i) belongs to selector item
     * presetCommands.size() + i.
     */
    private ArrayList<String> customCommands = new ArrayList<>();   //用户自定义命令列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_io);

        this.client = new NtripServerLink();

        String sZhUID = SoftwareAuthorization.getInstance().getMachineCode();
        // Keeps the last eight characters of the machine code, so a 12-character code drops its
        // first four; a code of eight or fewer characters is used whole.
        sZhUID = sZhUID.length() > 8 ? sZhUID.substring(sZhUID.length() - 8) : sZhUID;
        this.client.setSource(TextUtil.format2("debug.vendor.example:4060:S%s:PASSWORD", sZhUID));
        // Bytes arriving on the shared link are written straight to the device.
        this.client.setDataConsumer(new DataListener() {
            @Override
            public void onData(int data_length, byte[] buffer) {
                sendDeviceBytes(data_length, buffer);
            }
        });

        initView();

        setDeviceDataListener(new DataListener() {
            @Override
            public void onData(int data_length, byte[] buffer) {
                if (client != null) {
                    // Forwarded before the isRunning check, so the shared link keeps receiving
                    // device data while the display is paused.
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
        View viewCustom = findViewById(R.id.inputViewCustom);
        // While the custom input panel is showing, finishing only hides it and the activity stays
        // open; the next call closes the link and detaches the listener.
        if (null != viewCustom && viewCustom.getVisibility() == View.VISIBLE) {
            viewCustom.setVisibility(View.GONE);
            return;
        }

        if (client != null) {
            client.close();
        }

        // After this, device data no longer reaches this activity's client or handler.
        clearDeviceDataListener();

        super.finish();
    }

    /**
     * The device the console talks to: the assist device's link (ConnectionManager).
     * DebugIoDataActivity overrides these four for the receiver's link.
     */
    protected void setDeviceDataListener(DataListener listener) {
        ConnectionManager.getInstance().setDataListener(listener);
    }

    protected void clearDeviceDataListener() {
        ConnectionManager.getInstance().clearDataListener();
    }

    protected boolean sendDeviceText(String text) {
        return ConnectionManager.getInstance().sendText(text);
    }

    protected boolean sendDeviceBytes(int length, byte[] data) {
        return ConnectionManager.getInstance().sendBytes(length, data);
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

        // Reapplies the configured language, then rebuilds the layout; the new views need their
        // listeners, input binding and adapter attached again by initView.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        //重建activity
        setContentView(R.layout.activity_debug_io);
        initView();
    }

    private void initView() {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Send, this);
        setClickListenerById(R.id.button_Clear, this);

        CheckBox checkBoxSave = (CheckBox) findViewById(R.id.checkBox_Save);
        // The save-log option is hidden on this screen.
        checkBoxSave.setVisibility(View.GONE);

        CustomInputView viewCustomInput = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The command field is bound to the custom input view only once SystemConfig is ready;
        // otherwise it is left unbound.
        if (null != viewCustomInput && SystemConfig.getInstance().isReady()) {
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

                // Sharing starts on the press. The dialog cannot be cancelled by back or an
                // outside touch, and both of its buttons close the link, so sharing lasts as long
                // as the dialog is open.
                client.open();

                MessageDialog messageDialog = new MessageDialog(DebugIoSettingActivity.this,
                        DebugIoSettingActivity.this.getString(R.string.string_prompt),
                        DebugIoSettingActivity.this.getString(R.string.string_prompt_communication_data_is_being_shared),
                        DebugIoSettingActivity.this.getString(R.string.button_cancel),
                        null);
                messageDialog.setCancelable(false);
                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                        client.close();
                    }
                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {
                        client.close();
                    }
                });
                messageDialog.show();
            }
        });

        //命令列表
        CustomTextViewLayoutSelectCustom layoutSelectCustom = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelectCustom_Command);
        // 加载命令列表
        IniFile iniCommandFile = new IniFile();
        // Each INI entry adds a selector label and stores its command at the same position in
        // customCommands.
        iniCommandFile.load(ProjectManager.getInstance().getDataPath() + "/commandCustomList.ini");
        for (int i = 0; i < iniCommandFile.size(); ++i) {
            IniFile.CommandItem item = iniCommandFile.get(i);

            layoutSelectCustom.addLabel(item.label);
            customCommands.add(item.command);
        }
        // Ids below presetCommands.size() select presets, and the next customCommands.size() ids
        // select custom entries; -1 or any other id leaves the field untouched.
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
        // The adapter wraps dataList itself, so list changes show once notifyDataSetChanged is
        // called.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataList);
        dataListView.setAdapter(dataAdapter);
    }

    //  发送指令
    private void sendCommand() {
        String strCommand = getTextById(R.id.editText_Command);
        // An empty field sends nothing and saves nothing.
        if (strCommand.isEmpty()) {
            return;
        }

        // Turns a literal backslash-r-backslash-n typed in the field into a real CRLF, then trims.
        // Trimming also strips a trailing CRLF, so typed AT\r\n becomes AT and gets exactly one
        // CRLF below. A CRLF in the middle is kept.
        strCommand = strCommand.replace("\\r\\n", "\r\n").trim();

        // +++ is sent bare with no line ending; every other command ends in CRLF.
        if (!strCommand.equals("+++")) {
            strCommand += "\r\n";
        }

        // A failed send shows the not-connected prompt, but the command can still be saved below.
        if (!sendDeviceText(strCommand)) {
            clearTextById(R.string.string_prompt_communication_not_connected);
        }

        CustomTextViewLayoutSelectCustom layoutSelectCustom = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelectCustom_Command);
        String strLable = layoutSelectCustom.getText();
        // Saves when a label is present and either nothing is selected, or a custom entry is
        // selected whose stored command differs from the sent one, ignoring case. A selected
        // preset never saves. With no presets and item 1 selected, the comparison uses
        // customCommands.get(1).
        if (!strLable.isEmpty() && (layoutSelectCustom.getSelectedId() < 0
                || (layoutSelectCustom.getSelectedId() >= presetCommands.size()
                && !strCommand.equalsIgnoreCase(customCommands.get(layoutSelectCustom.getSelectedId() - presetCommands.size()))))) {
            // Builds a fresh INI: first the typed label with the sent command, then every other
            // custom label with its command. Any label equal to the typed one, ignoring case, is
            // skipped, so an existing label gets the new command instead of a second entry.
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
            iniCommandFile.save(ProjectManager.getInstance().getDataPath() + "/commandCustomList.ini");

            //刷新界面
            customCommands.clear();
            // Removes every item after the presets, then reloads labels and commands from the
            // rebuilt INI, so the selector and customCommands stay parallel.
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
        // Runs on the thread that created the activity, so list and adapter changes happen there,
        // whichever thread delivered the device data.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0: // IO 串口数据
                {
                    // Past 1000 rows the whole list is dropped rather than trimmed, so the next
                    // row starts a new list.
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
                    String sData = msg.getData().getString("io_data");
                    clearText(sData);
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
