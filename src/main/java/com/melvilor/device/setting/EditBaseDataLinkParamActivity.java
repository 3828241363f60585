/*
 * Lets the user edit a base station's data link settings: a network connection block, a UHF radio
 * block, an external radio baud rate and a second connection block held in the Bluetooth views.
 * The caller passes each settings group as a string extra. onCreate reads the link type and flags,
 * initViews builds the selectors and show/hide rules from device capabilities, and
 * loadParamsToViews parses the extras into the views. OK runs saveParamsAndFinish, which
 * serializes each group under the same extra key and returns result code 998. Helper screens
 * report back through onActivityResult, with view ids as request codes.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.connect.WifiSearchActivity;
import com.melvilor.device.ntrip.ServerIPManageActivity;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.AntennaId;
import app.survey.config.DataLinkType;
import app.survey.config.NetworkType;
import app.survey.config.NtripConfig;
import app.survey.config.NtripSetting;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.SerialPortConfig;
import app.survey.config.WorkMode;
import app.event.NotifyEvent;

import java.util.ArrayList;

public class EditBaseDataLinkParamActivity extends CommonEventBaseActivity implements OnClickListener {
    /**
     * Read from the WorkModeConfig extra in onCreate before initViews runs; when true, the radio
     * Default button stays hidden whatever the device supports.
     */
    private boolean workModeConfig = false;

    /**
     * Set from the DataLinkType extra in onCreate and stays None until then; initViews uses it to
     * decide which groups of fields are shown, so it must be set before initViews is called.
     */
    private DataLinkType dataLinkType = DataLinkType.None;

    /**
     * Handles only message 0, posted by onEventMainThread: it rewrites the frequency field from
     * the frequency table entry of the channel that is currently selected.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CustomTextViewLayoutSelect layoutChannel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);
                double[] uhfFreList = RadioConfig.getFrequencies();
                int nItemID = layoutChannel.getSelectedId();

                CustomEditTextLayout editTextFrequency = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);

                // The channel id is range-checked against the table, so an id outside it, such as
                // a negative one, leaves whatever frequency is in the field untouched.
                if (nItemID >= 0 && nItemID < uhfFreList.length) {
                    editTextFrequency.setFormattedValue(uhfFreList[nItemID], 4);
                }
            }
        }
    };

    /**
     * Builds every selector and picker on the freshly inflated layout and registers the listeners
     * that show or hide fields. It must run before loadParamsToViews, because the selections made
     * there need these items and listeners to be in place. It runs again after each configuration
     * change.
     */
    private void initViews() {
        setClickListenerById(R.id.button_Default, this);
        setClickListenerById(R.id.button_OK, this);

        CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom input view is bound to the text fields only when the layout contains it and
        // SystemConfig reports ready; otherwise the fields keep their default input.
        if (customInputView != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_IP, customInputView);
            bindInputView(R.id.editText_Port, customInputView);

            bindInputView(R.id.editText_InPort, customInputView);
            bindInputView(R.id.editText_OutPort, customInputView);

            bindInputView(R.id.editText_ZHD_User, customInputView);
            bindInputView(R.id.editText_ZHD_Password, customInputView);

            bindInputView(R.id.editText_BaseMountPoint, customInputView);
            bindInputView(R.id.editText_HUACE_MountPoint, customInputView);
            bindInputView(R.id.editText_BaseUser, customInputView);
            bindInputView(R.id.editText_BasePassword, customInputView);

            bindInputView(R.id.editText_APN_Name, customInputView);
            bindInputView(R.id.editText_APN_User, customInputView);
            bindInputView(R.id.editText_APN_Password, customInputView);

            bindInputView(R.id.editText_WIFI_Name, customInputView);
            bindInputView(R.id.editText_WIFI_Password, customInputView);

            bindInputView(R.id.editText_UHFID, customInputView);

            bindInputView(R.id.editText_Bluetooth_IP, customInputView);
            bindInputView(R.id.editText_Bluetooth_Port, customInputView);
            bindInputView(R.id.editText_Bluetooth_BaseUser, customInputView);
            bindInputView(R.id.editText_Bluetooth_BasePassword, customInputView);
        }

        // 允许IP输入英文字符
        final String DIGITS = "0123456789.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_@";
        // The key listener filters typed characters to this set, so host names with letters, '-',
        // '_' and '@' can be entered in both host fields, not only dotted numbers.
        CustomEditTextLayout editTextIP = (CustomEditTextLayout) findViewById(R.id.editText_IP);
        editTextIP.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        editTextIP = (CustomEditTextLayout) findViewById(R.id.editText_Bluetooth_IP);
        editTextIP.setKeyListener(DigitsKeyListener.getInstance(DIGITS));

        // CORS 列表
        CustomTextViewListLayout cors = (CustomTextViewListLayout) findViewById(R.id.textViewListLayout_CORS);
        // The list shows no value of its own; its right-side button opens the server list in base
        // mode, and the view id doubles as the request code matched in onActivityResult.
        cors.setValueVisibility(View.GONE);
        cors.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditBaseDataLinkParamActivity.this, ServerIPManageActivity.class);
                intent.putExtra("BaseMode", true);
                startActivityForResult(intent, R.id.textViewListLayout_CORS);
            }
        });

        // Same picker for the Bluetooth block; its own view id as request code routes the result
        // into the Bluetooth host and port fields instead.
        cors = (CustomTextViewListLayout) findViewById(R.id.textViewListLayout_Bluetooth_CORS);
        cors.setValueVisibility(View.GONE);
        cors.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditBaseDataLinkParamActivity.this, ServerIPManageActivity.class);
                intent.putExtra("BaseMode", true);
                startActivityForResult(intent, R.id.textViewListLayout_Bluetooth_CORS);
            }
        });

        // Each group of fields is shown or hidden once, from the link type read in onCreate:
        // network fields for network-based links, UHF fields for radio links, external radio
        // fields for external links.
        setVisibilityById(R.id.linearLayout_NetworkInfo, dataLinkType.isNetworkBased() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.linearLayout_UhfInfo, dataLinkType.usesUhfRadio() ? View.VISIBLE : View.GONE);
        // The Default button needs all three: not opened for work mode configuration, the device
        // command set supports defaults, and the link uses the UHF radio.
        setVisibilityById(R.id.button_Default,
                !workModeConfig && DeviceCommand.getInstance().isDefaultSupported() && dataLinkType.usesUhfRadio() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.linearLayout_ExtRadioInfo, dataLinkType.isExternalLink() ? View.VISIBLE : View.GONE);
        // Only the ExtendSource link type shows the Bluetooth block.
        setVisibilityById(R.id.linearLayout_BluetoothInfo, dataLinkType == DataLinkType.ExtendSource ? View.VISIBLE : View.GONE);

        // APN 列表
        CustomTextViewListLayout apn = (CustomTextViewListLayout) findViewById(R.id.linearLayout_APN);
        // Opens the APN operator list; the chosen entry is written into the three APN fields in
        // onActivityResult.
        apn.setValueVisibility(View.GONE);
        apn.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditBaseDataLinkParamActivity.this, ApnOperatorManageActivity.class);
                startActivityForResult(intent, R.id.linearLayout_APN);
            }
        });

        ((CustomCheckButton) findViewById(R.id.checkButton_Auto_APN)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked) {
                // A checked auto-APN box hides the manual APN name, user and password fields;
                // their text is still read and saved by saveParamsAndFinish.
                setVisibilityById(R.id.editText_APN_Name, isChecked ? View.GONE : View.VISIBLE);
                setVisibilityById(R.id.editText_APN_User, isChecked ? View.GONE : View.VISIBLE);
                setVisibilityById(R.id.editText_APN_Password, isChecked ? View.GONE : View.VISIBLE);
            }
        });

        ((CustomCheckButton) findViewById(R.id.checkButton_Auto_APN)).setVisibility(
                DeviceManager.getInstance().deviceInfo.autoApnSupported ? View.VISIBLE : View.GONE);

        CustomTextViewLayoutSelect layoutSelectNetworkType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_NetworkType);
        // SIM is added unconditionally, so every link type offers at least that network type.
        layoutSelectNetworkType.addLabelWithId("SIM", NetworkType.TYPE_SIM.getCode());

        // Wi-Fi is offered only for the Network link when bit 0x2 of the device's network type
        // flags is set. For example flags 0x3 give 0x3 & 0x2 = 2, which passes; flags 0x1 give 0
        // and leave SIM as the only choice, with no type listener and no Wi-Fi picker.
        if (dataLinkType == DataLinkType.Network && (DeviceManager.getInstance().deviceInfo.networkTypeFlags & 0x000002) > 0) {
            layoutSelectNetworkType.setVisibility(View.VISIBLE);

            layoutSelectNetworkType.addLabelWithId("WIFI", NetworkType.TYPE_WIFI.getCode());
            layoutSelectNetworkType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
                @Override
                public void onItemSelected(View view, String strItemName, int nItemID) {
                    // The item id is the NetworkType code given to addLabelWithId, so fromCode
                    // maps the choice back to its enum.
                    NetworkType sourceType = NetworkType.fromCode(nItemID);

                    // The APN block needs both the SIM type and a device that reports SIM as
                    // enabled; the Wi-Fi block shows only for the Wi-Fi type.
                    setVisibilityById(R.id.linearLayout_Network_APN, (sourceType == NetworkType.TYPE_SIM && DeviceCommand.getInstance().isSimEnabled()) ? View.VISIBLE : View.GONE);
                    setVisibilityById(R.id.linearLayout_Network_WIFI, (sourceType == NetworkType.TYPE_WIFI) ? View.VISIBLE : View.GONE);
                }
            });

            // Wi-Fi picker: opens the Wi-Fi search screen, whose WifiName result fills the Wi-Fi
            // name field.
            CustomTextViewListLayout wifi = (CustomTextViewListLayout) findViewById(R.id.linearLayout_WIFI);
            wifi.setValueVisibility(View.GONE);
            // 注册WIFI右侧按钮
            wifi.setOnRightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditBaseDataLinkParamActivity.this, WifiSearchActivity.class);
                    startActivityForResult(intent, R.id.linearLayout_WIFI);
                }
            });
        }

        // SIM is the starting choice; loadParamsToViews later selects the stored network type over
        // it.
        layoutSelectNetworkType.selectById(NetworkType.TYPE_SIM.getCode());
        setVisibilityById(R.id.linearLayout_Network_APN, DeviceCommand.getInstance().isSimEnabled() ? View.VISIBLE : View.GONE);

        // 网络连接设置
        CustomTextViewLayoutSelect layoutSelectConnectMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
        // Item ids are ConnectMode codes, so the listener converts the chosen id back to a mode
        // and lets updateNetworkSettingVisibility show the matching fields.
        layoutSelectConnectMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strItemName, int nItemID) {
                ConnectMode sourceType = ConnectMode.fromCode(nItemID);
                updateNetworkSettingVisibility(sourceType);
            }
        });

        layoutSelectConnectMode.clearItems();
        // Modes come from the device manager for base work mode; with the RoverModeSetting extra,
        // every mode except NTRIP is skipped, leaving at most one item.
        for (ConnectMode source : DeviceManager.getInstance().getConnectModes(WorkMode.Base)) {
            if (getIntent().getBooleanExtra("RoverModeSetting", false)) {
                // 移动站设置
                if (source != ConnectMode.NTRIP) {
                    continue;
                }
            }
            layoutSelectConnectMode.addLabelWithId(source.getDisplayName(), source.getCode());
        }
        // The selector is locked when the caller asks via EditConnectMode, or when one item or
        // none leaves nothing to choose.
        if (getIntent().getBooleanExtra("EditConnectMode", false) || layoutSelectConnectMode.getCount() <= 1) {
            layoutSelectConnectMode.setEnabled(false);
        }

        // 电台设置1
        CustomTextViewLayoutSelect layoutChannel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);
        // Channel item ids are table indexes into RadioConfig.getFrequencies, so selecting a
        // channel copies that table frequency into the frequency field and then decides whether
        // the field is shown.
        layoutChannel.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strItemName, int nItemID) {
                double[] uhfFreList = RadioConfig.getFrequencies();

                CustomEditTextLayout editTextFrequency = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);
                editTextFrequency.setFormattedValue(uhfFreList[nItemID], 4);

                // For GEO command devices, the frequency field is shown only when the item's channel
                // number (its label number) is -1 (with custom frequency) or 8 (without). For other
                // devices, it is shown only for the last item, the custom one.
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
                    // Example: with a channel start index of 1 and no custom frequency, item id 7
                    // gives 7 + 1 = 8, so the frequency field is shown; item id 6 gives 7 and
                    // hides it.
                    if (nItemID + DeviceCommand.getInstance().getChannelStartIndex() == (DeviceManager.getInstance().isCustomFrequency() ? -1 : 8)) {
                        editTextFrequency.setVisibility(View.VISIBLE);
                    } else {
                        editTextFrequency.setVisibility(View.GONE);
                    }
                } else {
                    // With n table entries the custom item has id n - 1, the last table index, so
                    // only that item exposes the field for typing.
                    if (nItemID == uhfFreList.length - 1) {
                        editTextFrequency.setVisibility(View.VISIBLE);
                    } else {
                        editTextFrequency.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The list has one item per table entry and ids 0 to n - 1 either way. With start index 0,
        // items 0 to n - 2 are labelled with their index and frequency, and the last is the custom
        // item. Otherwise labels count from 1. For example, with 9 entries the labels run 1[..] to
        // 8[..], and the ninth item reads custom unless the device manager reports a custom
        // frequency, in which case it reads 9[..].
        double[] uhfFreList = RadioConfig.getFrequencies();
        layoutChannel.clearItems();
        if (DeviceCommand.getInstance().getChannelStartIndex() == 0) {
            for (int i = 0; i < uhfFreList.length - 1; ++i) {
                layoutChannel.addLabelWithId(TextUtil.format2("%d[%s]", i, uhfFreList[i]), i);
            }

            layoutChannel.addLabelWithId(getString(R.string.string_custom), uhfFreList.length - 1);
        } else {
            for (int i = 0; i < uhfFreList.length; ++i) {
                if (i == uhfFreList.length - 1 && !DeviceManager.getInstance().isCustomFrequency()) {
                    layoutChannel.addLabelWithId(getString(R.string.string_custom), i);
                } else {
                    layoutChannel.addLabelWithId(TextUtil.format2("%d[%s]", i + 1, uhfFreList[i]), i);
                }
            }
        }

        // The last item, id n - 1, is the default choice.
        layoutChannel.setDefaultIndex(uhfFreList.length - 1);

        // 电台设置2
        ArrayList<RadioProtocol> uhfParamList = DeviceManager.getInstance().getRadioProtocols();

        CustomTextViewLayoutSelect layoutSelectUhfProtocol = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfProtocol);
        // Only protocols that support base mode are listed, and each item's id is the protocol's
        // port index, the value that getRadioProtocol and loadParamsToViews use to find it again.
        for (int i = 0; i < uhfParamList.size(); ++i) {
            RadioProtocol protocol = uhfParamList.get(i);
            if (protocol.isBaseSupported()) {
                layoutSelectUhfProtocol.addLabelWithId(protocol.getDisplayName(), protocol.getPortIndex());
            }
        }
        // With no base-capable protocol the selector is hidden, and loadParamsToViews and
        // saveParamsAndFinish then skip the protocol and baud rate entirely.
        if (layoutSelectUhfProtocol.getCount() <= 0) {
            layoutSelectUhfProtocol.setVisibility(View.GONE);
        }

        layoutSelectUhfProtocol.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strItemName, int nItemID) {

                // Looks the protocol up again by its port index for base mode; when none is found
                // the baud list and UHF ID field are left as they were.
                RadioProtocol radioProtocol = DeviceManager.getInstance().getRadioProtocol(nItemID, WorkMode.Base);

                if (radioProtocol == null) {
                    return;
                }

                CustomTextViewLayoutSelect layoutSelectUhfBaud = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfBaud);
                // The old choice is read before the list is rebuilt, because each baud item's id
                // is the rate itself. Reselecting that id after the rebuild keeps, say, 19200
                // chosen when the new protocol also offers 19200.
                int nBaudID = layoutSelectUhfBaud.getSelectedId();

                layoutSelectUhfBaud.clearItems();

                ArrayList<Integer> uhfBaudList = radioProtocol.getBaudRates();
                for (int i = 0; i < uhfBaudList.size(); ++i) {
                    layoutSelectUhfBaud.addLabelWithId(TextUtil.formatInt(uhfBaudList.get(i)), uhfBaudList.get(i));
                }

                // A baud choice is only worth showing when the protocol offers more than one rate.
                layoutSelectUhfBaud.selectById(nBaudID);
                layoutSelectUhfBaud.setVisibility(uhfBaudList.size() > 1 ? View.VISIBLE : View.GONE);

                // The UHF ID field appears only for protocols with a port index of 512 or more:
                // 511 hides it, 512 shows it. saveParamsAndFinish reads it only while it is
                // visible.
                setVisibilityById(R.id.editText_UHFID, radioProtocol.getPortIndex() < 512 ? View.GONE : View.VISIBLE);

            }
        });

        // 电台设置3
        CustomTextViewLayoutSelect layoutSelectUhfPower = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfPower);

        // Power item ids are RadioPower codes, which saveParamsAndFinish turns back into a
        // RadioPower with fromCode.
        layoutSelectUhfPower.clearItems();
        ArrayList<RadioPower> radioPowerList = DeviceManager.getInstance().getRadioPowers();
        for (int i = 0; i < radioPowerList.size(); ++i) {
            RadioPower radioPower = radioPowerList.get(i);
            layoutSelectUhfPower.addLabelWithId(radioPower.toString(), radioPower.getCode());
        }

        // With one power level or none, both the power selector and the notice block are hidden,
        // and the stored power is neither loaded nor saved.
        if (radioPowerList.size() <= 1) {
            layoutSelectUhfPower.setVisibility(View.GONE);
            setVisibilityById(R.id.LinearLayout_Notice, View.GONE);
        }

        // 外置电台
        ((CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelect_ExtPortBaud)).addValueArray(new String[]{"9600", "19200", "38400", "57600", "115200"});

        // 蓝牙连接设置
        CustomTextViewLayoutSelect layoutSelectBluetoothConnectMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Bluetooth_Connect_Mode);
        // Item ids are ConnectMode codes; updateBluetoothSettingVisibility picks the Bluetooth
        // fields that mode needs.
        layoutSelectBluetoothConnectMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strItemName, int nItemID) {
                updateBluetoothSettingVisibility(ConnectMode.fromCode(nItemID));
            }
        });

        layoutSelectBluetoothConnectMode.clearItems();
        // Unlike the network selector, these modes come from NtripCorsConfig, and the
        // RoverModeSetting filter does not apply to them.
        for (ConnectMode source : NtripCorsConfig.getInstance().getAvailableConnectModes(WorkMode.Base)) {
            layoutSelectBluetoothConnectMode.addLabelWithId(source.getDisplayName(), source.getCode());
        }

        // Locked under the same two conditions as the network connect mode selector.
        if (getIntent().getBooleanExtra("EditConnectMode", false) || layoutSelectBluetoothConnectMode.getCount() <= 1) {
            layoutSelectBluetoothConnectMode.setEnabled(false);
        }
    }

    /**
     * Chooses the Bluetooth fields for a connect mode. TCP shows the host without the password
     * field, NTRIP shows both, and SERVER hides the host. Any other mode hides the whole Bluetooth
     * settings block.
     */
    private void updateBluetoothSettingVisibility(ConnectMode mode) {
        switch (mode) {
            case CORS_CONNECT_MODE_TCP:
                setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_Bluetooth_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Bluetooth_BasePassword, View.GONE);
                break;
            case CORS_CONNECT_MODE_NTRIP:
                setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_Bluetooth_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Bluetooth_BasePassword, View.VISIBLE);
                break;
            case CORS_CONNECT_MODE_SERVER:
                setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_Bluetooth_IP, View.GONE);
                setVisibilityById(R.id.editText_Bluetooth_BasePassword, View.GONE);
                break;
            default:
                setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.GONE);
                break;
        }
    }

    /**
     * Chooses which network fields are visible for a connect mode. The IP/port pair serves
     * client-style modes, TCP_SERVER needs only a port, AUTO_CASTER uses separate in and out
     * ports, CUSTOM2 and CUSTOM3 have their own user or mount point fields, and every mode without
     * a case of its own gets the mount point, user and password layout. saveParamsAndFinish reads
     * the same field set per mode.
     */
    private void updateNetworkSettingVisibility(ConnectMode mode) {
        switch (mode) {
            case TCP_CLIENT:
            case PPP:
                setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Port, View.VISIBLE);
                setVisibilityById(R.id.editText_InPort, View.GONE);
                setVisibilityById(R.id.editText_OutPort, View.GONE);
                setVisibilityById(R.id.editText_BaseMountPoint, View.GONE);
                setVisibilityById(R.id.editText_BaseUser, View.GONE);
                setVisibilityById(R.id.editText_BasePassword, View.GONE);
                setVisibilityById(R.id.editText_ZHD_User, View.GONE);
                setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
                setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
                break;
            case TCP_SERVER:
                setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_IP, View.GONE);
                setVisibilityById(R.id.editText_Port, View.VISIBLE);
                setVisibilityById(R.id.editText_InPort, View.GONE);
                setVisibilityById(R.id.editText_OutPort, View.GONE);
                setVisibilityById(R.id.editText_BaseMountPoint, View.GONE);
                setVisibilityById(R.id.editText_BaseUser, View.GONE);
                setVisibilityById(R.id.editText_BasePassword, View.GONE);
                setVisibilityById(R.id.editText_ZHD_User, View.GONE);
                setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
                setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
                break;
            // These two modes need no fields here, so the whole settings block is hidden. Its
            // inner fields keep their last visibility and are still read on save.
            case TERSUS_NET:
            case NTRIP_ALLYNAV:
                setVisibilityById(R.id.linearLayout_Setting, View.GONE);
                break;
            case AUTO_CASTER:
                setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Port, View.GONE);
                setVisibilityById(R.id.editText_InPort, View.VISIBLE);
                setVisibilityById(R.id.editText_OutPort, View.VISIBLE);
                setVisibilityById(R.id.editText_BaseMountPoint, View.GONE);
                setVisibilityById(R.id.editText_BaseUser, View.GONE);
                setVisibilityById(R.id.editText_BasePassword, View.GONE);
                setVisibilityById(R.id.editText_ZHD_User, View.GONE);
                setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
                setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
                break;
            case CUSTOM2:
                setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Port, View.VISIBLE);
                setVisibilityById(R.id.editText_InPort, View.GONE);
                setVisibilityById(R.id.editText_OutPort, View.GONE);
                setVisibilityById(R.id.editText_BaseMountPoint, View.GONE);
                setVisibilityById(R.id.editText_BaseUser, View.GONE);
                setVisibilityById(R.id.editText_BasePassword, View.GONE);
                setVisibilityById(R.id.editText_ZHD_User, View.VISIBLE);
                setVisibilityById(R.id.editText_ZHD_Password, View.VISIBLE);
                setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
                break;
            case CUSTOM3:
                setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Port, View.VISIBLE);
                setVisibilityById(R.id.editText_InPort, View.GONE);
                setVisibilityById(R.id.editText_OutPort, View.GONE);
                setVisibilityById(R.id.editText_BaseMountPoint, View.GONE);
                setVisibilityById(R.id.editText_BaseUser, View.GONE);
                setVisibilityById(R.id.editText_BasePassword, View.GONE);
                setVisibilityById(R.id.editText_ZHD_User, View.GONE);
                setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
                setVisibilityById(R.id.editText_HUACE_MountPoint, View.VISIBLE);
                break;
            // Any mode without its own case, NTRIP among them, gets host, port, mount point and
            // password.
            default:
                setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
                setVisibilityById(R.id.editText_IP, View.VISIBLE);
                setVisibilityById(R.id.editText_Port, View.VISIBLE);
                setVisibilityById(R.id.editText_InPort, View.GONE);
                setVisibilityById(R.id.editText_OutPort, View.GONE);
                setVisibilityById(R.id.editText_BaseMountPoint, View.VISIBLE);
                // The user field also depends on the device command set allowing it to be edited.
                setVisibilityById(R.id.editText_BaseUser, DeviceCommand.getInstance().isBaseUserEditable() ? View.VISIBLE : View.GONE);
                setVisibilityById(R.id.editText_BasePassword, View.VISIBLE);
                setVisibilityById(R.id.editText_ZHD_User, View.GONE);
                setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
                setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
                break;
        }
    }

    /**
     * Parses every settings group from the intent extras and writes them into the views built by
     * initViews. Whether a protocol, baud or power value is loaded depends on the selector
     * visibility that initViews decided. Run again after a configuration change, it replaces any
     * unsaved edits with the intent's values.
     */
    private void loadParamsToViews() {
        NtripSetting networkParam = new NtripSetting();
        RadioConfig radioParam = new RadioConfig();
        // Radio values start from the device manager's current link settings, and the UHFParam
        // extra parsed below is then applied over them.
        radioParam.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings);

        NtripConfig bluetoothParam = new NtripConfig();
        SerialPortConfig extRadioParam = new SerialPortConfig();
        AntennaId longBluetoothParam = new AntennaId();

        // CORS 链接设置
        networkParam.parse(getIntent().getStringExtra("NetworkParam"));
        bluetoothParam.parse(getIntent().getStringExtra("BluetoothParam"));
        longBluetoothParam.parse(getIntent().getStringExtra("LongBluetoothParam"));

        // 电台设置
        radioParam.parseFrom(getIntent().getStringExtra("UHFParam"));
        // 外置电台
        extRadioParam.parse(getIntent().getStringExtra("ExtRadioParam"));

        // 网络连接设置
        CustomTextViewLayoutSelect layoutSelectConnectMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
        // The stored settings resolve their connect mode for base work mode, and that mode's code
        // is the item id to select.
        layoutSelectConnectMode.selectById(networkParam.selectConnectMode(WorkMode.Base).getCode());

        setTextById(R.id.editText_IP, networkParam.host);
        setTextById(R.id.editText_Port, TextUtil.formatInt(networkParam.port));
        setTextById(R.id.editText_InPort, TextUtil.formatInt(networkParam.receivePort));
        setTextById(R.id.editText_OutPort, TextUtil.formatInt(networkParam.sendPort));

        // The one mountPoint value goes into all three mode-specific fields, so whichever layout
        // the selected mode shows already holds it; saveParamsAndFinish reads back only the field
        // that belongs to the mode.
        setTextById(R.id.editText_ZHD_User, networkParam.mountPoint);
        setTextById(R.id.editText_HUACE_MountPoint, networkParam.mountPoint);
        setTextById(R.id.editText_BaseMountPoint, networkParam.mountPoint);

        // The username likewise feeds both the CUSTOM2 password field and the base user field,
        // matching the fields saveParamsAndFinish reads for those modes.
        setTextById(R.id.editText_ZHD_Password, networkParam.username);
        setTextById(R.id.editText_BaseUser, networkParam.username);
        setTextById(R.id.editText_BasePassword, networkParam.password);

        // APN
        setTextById(R.id.editText_APN_Name, networkParam.account.account);
        // APN user and password fields map to account.host and account.password;
        // saveParamsAndFinish writes them back the same way.
        setTextById(R.id.editText_APN_User, networkParam.account.host);
        setTextById(R.id.editText_APN_Password, networkParam.account.password);

        // WIFI
        setTextById(R.id.editText_WIFI_Name, networkParam.serverConfig.ip);
        // The Wi-Fi name and password are kept in serverConfig.ip and serverConfig.domain, the
        // same fields the save path fills.
        setTextById(R.id.editText_WIFI_Password, networkParam.serverConfig.domain);

        CustomTextViewLayoutSelect layoutSelectNetworkType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_NetworkType);
        // This replaces the SIM default chosen in initViews with the stored network type.
        layoutSelectNetworkType.selectById(networkParam.sourceType.getCode());

        // 蓝牙连接设置
        CustomTextViewLayoutSelect layoutSelectBluetoothConnectMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Bluetooth_Connect_Mode);
        // As for the network block, the mode is resolved for base work mode and selected by its
        // code.
        layoutSelectBluetoothConnectMode.selectById(bluetoothParam.selectConnectMode(WorkMode.Base).getCode());
        
        setTextById(R.id.editText_Bluetooth_IP, bluetoothParam.host);
        setTextById(R.id.editText_Bluetooth_Port, TextUtil.formatInt(bluetoothParam.port));
        // The Bluetooth BaseUser field holds the mountpoint and the BasePassword field holds the
        // username; saveParamsAndFinish uses the same pairing.
        setTextById(R.id.editText_Bluetooth_BaseUser, bluetoothParam.mountpoint);
        setTextById(R.id.editText_Bluetooth_BasePassword, bluetoothParam.username);

        // 自动APN
        CustomCheckButton checkBoxAutoAPN = (CustomCheckButton) findViewById(R.id.checkButton_Auto_APN);
        // When the device does not support auto-APN the checkbox is hidden, and the stored flag is
        // cleared so the unchecked state is what shows and what gets saved.
        if (checkBoxAutoAPN.getVisibility() == View.GONE) {
            networkParam.account.autoConnect = false;
        }
        checkBoxAutoAPN.setChecked(networkParam.account.autoConnect);

        CustomTextViewLayoutSelect layoutChannel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);
        // Stored channels count from the device's start index, so the item id is channel minus
        // that offset. For example, channel 3 with start index 1 selects item 2;
        // saveParamsAndFinish adds the offset back.
        layoutChannel.selectById(radioParam.channel - DeviceCommand.getInstance().getChannelStartIndex());

        // 自定义频率
        if (Math.abs(radioParam.getFrequency() - radioParam.getFrequencyValue()) > 0.0001) {
            // A stored frequency that differs from the channel's table value by more than 0.0001
            // counts as custom. Id -1 matches no item in the channel list, and the stored
            // frequency is written into the field directly.
            layoutChannel.selectById(-1);

            CustomEditTextLayout editTextFrequency = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);
            editTextFrequency.setFormattedValue(radioParam.getFrequency(), 4);
        }

        CustomTextViewLayoutSelect layoutSelectUhfProtocol = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfProtocol);
        // Protocol and baud are loaded only while the protocol selector is visible, that is, when
        // some base-capable protocol exists.
        if (layoutSelectUhfProtocol.getVisibility() == View.VISIBLE) {
            layoutSelectUhfProtocol.selectById(radioParam.resolveDeviceType().getPortIndex());

            CustomTextViewLayoutSelect layoutSelectUhfBaud = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfBaud);
            // Baud items use the rate as their id, so the resolved rate selects its item directly.
            layoutSelectUhfBaud.selectById(radioParam.resolveBaudRate());
        }

        CustomTextViewLayoutSelect layoutSelectUhfPower = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfPower);
        // Power is loaded only while the selector is visible, that is, when the device offers more
        // than one level.
        if (layoutSelectUhfPower.getVisibility() == View.VISIBLE) {
            layoutSelectUhfPower.selectById(radioParam.resolvePower().getCode());
        }

        // The UHF ID field holds the radio's protocolName; it is filled even while hidden.
        setTextById(R.id.editText_UHFID, radioParam.protocolName);

        // 外置电台
        CustomTextViewLayoutSelectEdit editTextExtRediaBaud = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelect_ExtPortBaud);
        // The external radio baud rate is handed over as text, so a rate missing from the preset
        // list can still be shown.
        editTextExtRediaBaud.acceptText(String.valueOf(extRadioParam.baudRate));
    }

    /**
     * While the custom input view is showing, finishing only hides it, so the first back press
     * closes the input panel and a second one leaves the screen.
     */
    @Override
    public void finish() {
        View customInputView = findViewById(R.id.inputViewCustom);
        if (customInputView != null && customInputView.getVisibility() == View.VISIBLE) {
            customInputView.setVisibility(View.GONE);
        } else {
            super.finish();
        }
    }

    /**
     * Reads every view back into fresh settings objects, serializes each under the extra key it
     * arrived with, and returns them with result code 998. The network and Bluetooth groups start
     * from the parsed original extras, so values with no field on this screen carry over
     * unchanged.
     */
    public void saveParamsAndFinish() {
        NtripSetting networkParam = new NtripSetting();
        networkParam.parse(getIntent().getStringExtra("NetworkParam"));

        // Connect mode and network type are rebuilt from the selected item ids, which are their
        // enum codes.
        networkParam.connectMode = ConnectMode.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode)).getSelectedId());
        networkParam.host = getTextById(R.id.editText_IP).trim();
        networkParam.port = getIntValueById(R.id.editText_Port);

        networkParam.receivePort = getIntValueById(R.id.editText_InPort);
        networkParam.sendPort = getIntValueById(R.id.editText_OutPort);

        // Field meaning depends on the mode. CUSTOM2 stores the ZHD user field as mountPoint and
        // the ZHD password field as user. CUSTOM3 stores only its mount point. Other modes store
        // mount point, user and password. This matches how loadParamsToViews fills the same fields.
        if (networkParam.connectMode == ConnectMode.CUSTOM2) {
            networkParam.mountPoint = getTextById(R.id.editText_ZHD_User).trim();
            networkParam.username = getTextById(R.id.editText_ZHD_Password).trim();
        } else if (networkParam.connectMode == ConnectMode.CUSTOM3) {
            networkParam.mountPoint = getTextById(R.id.editText_HUACE_MountPoint).trim();
        } else {
            networkParam.mountPoint = getTextById(R.id.editText_BaseMountPoint).trim();
            networkParam.username = getTextById(R.id.editText_BaseUser).trim();
            networkParam.password = getTextById(R.id.editText_BasePassword).trim();
        }

        // The APN fields are saved whether or not auto-APN hides them.
        networkParam.account.autoConnect = getCheckedById(R.id.checkButton_Auto_APN);
        networkParam.account.account = getTextById(R.id.editText_APN_Name).trim();
        networkParam.account.host = getTextById(R.id.editText_APN_User).trim();
        networkParam.account.password = getTextById(R.id.editText_APN_Password).trim();

        networkParam.serverConfig.ip = getTextById(R.id.editText_WIFI_Name).trim();
        networkParam.serverConfig.domain = getTextById(R.id.editText_WIFI_Password).trim();

        // The network type comes from whichever item is selected, SIM unless Wi-Fi was offered and
        // chosen.
        networkParam.sourceType = NetworkType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_NetworkType)).getSelectedId());

        // 电台设置
        RadioConfig radioParam = new RadioConfig();
        // The inverse of loadParamsToViews: item id plus the start index gives the stored channel,
        // so item 2 with start index 1 saves channel 3.
        int nChannelOffset = DeviceCommand.getInstance().getChannelStartIndex();
        int nChannelItemID = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel)).getSelectedId();
        radioParam.channel = nChannelItemID + nChannelOffset;

        // The frequency field is saved even when hidden; for non-custom channels it holds the
        // table value copied in by the channel listener.
        radioParam.frequency = ((CustomEditTextLayout) findViewById(R.id.editText_Frequency)).getDoubleValue();

        CustomTextViewLayoutSelect layoutSelectUhfProtocol = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfProtocol);
        // Protocol and baud are saved only when the protocol selector is visible; otherwise
        // RadioConfig keeps the values it is constructed with.
        if (layoutSelectUhfProtocol.getVisibility() == View.VISIBLE) {
            radioParam.deviceType = layoutSelectUhfProtocol.getSelectedId();
            CustomTextViewLayoutSelect layoutSelectUhfBaud = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfBaud);
            // Baud ids are the rates themselves, so an id of 0 or less is not written and leaves
            // baudRate as constructed.
            if (layoutSelectUhfBaud.getSelectedId() > 0) {
                radioParam.baudRate = layoutSelectUhfBaud.getSelectedId();
            }
        }

        CustomTextViewLayoutSelect layoutSelectUhfPower = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfPower);
        // Power is saved only while its selector is visible, converting the item id back through
        // RadioPower.fromCode.
        if (layoutSelectUhfPower.getVisibility() == View.VISIBLE) {
            radioParam.power = RadioPower.fromCode(layoutSelectUhfPower.getSelectedId());
        }

        CustomEditTextLayout editTextUhfID = (CustomEditTextLayout) findViewById(R.id.editText_UHFID);
        // protocolName is saved only for protocols that show the UHF ID field, those with port
        // index 512 or more.
        if (editTextUhfID.getVisibility() == View.VISIBLE) {
            radioParam.protocolName = editTextUhfID.getText().toString();
        }

        SerialPortConfig extRadioParam = new SerialPortConfig();
        // 外置电台
        CustomTextViewLayoutSelectEdit editTextExtRediaBaud = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelect_ExtPortBaud);
        // The external radio baud rate is whatever integer the select-edit field holds, whether
        // picked from the list or typed.
        extRadioParam.baudRate = editTextExtRediaBaud.getIntValue();

        NtripConfig bluetoothParam = new NtripConfig();
        AntennaId longBluetoothParam = new AntennaId();

        // 蓝牙连接设置
        bluetoothParam.parse(getIntent().getStringExtra("BluetoothParam"));
        // The Bluetooth group is filled the same way: parsed from the original extra, then
        // overwritten by mode, host, port, mountpoint and username.
        bluetoothParam.connectMode = ConnectMode.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Bluetooth_Connect_Mode)).getSelectedId());
        bluetoothParam.host = getTextById(R.id.editText_Bluetooth_IP).trim();
        bluetoothParam.port = getIntValueById(R.id.editText_Bluetooth_Port);
        
        bluetoothParam.mountpoint = getTextById(R.id.editText_Bluetooth_BaseUser).trim();
        bluetoothParam.username = getTextById(R.id.editText_Bluetooth_BasePassword).trim();
        
        // The caller receives the same five keys it passed in, each holding the serialized
        // settings.
        Intent intentData = new Intent();
        intentData.putExtra("NetworkParam", networkParam.toString());
        intentData.putExtra("BluetoothParam", bluetoothParam.toString());
        intentData.putExtra("LongBluetoothParam", longBluetoothParam.toString());
        intentData.putExtra("UHFParam", radioParam.toString());
        intentData.putExtra("ExtRadioParam", extRadioParam.toString());
        // 998 is the result code this screen sends on OK; onActivityResult here uses the same
        // value to accept results from the picker screens.
        setResult(998, intentData);

        // The input view is hidden first so the finish override below falls through to
        // super.finish instead of just closing the input panel.
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }

    /**
     * Request codes are view ids, so each branch can tell which helper screen is returning;
     * results that arrive without an intent are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result code 100 from the default-settings screen re-applies the currently selected
        // channel id through selectById.
        if (100 == resultCode) {
            if (requestCode == R.id.button_Default) {
                CustomTextViewLayoutSelect layoutChannel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);
                layoutChannel.selectById(layoutChannel.getSelectedId());
            }
        }

        // Picker screens answer with 998 and put their choice in a string extra.
        if (998 == resultCode) {
            if (requestCode == R.id.textViewListLayout_CORS && null != intent) {
                com.melvilor.device.ntrip.NtripConfig cors = new com.melvilor.device.ntrip.NtripConfig();
                cors.parse(intent.getStringExtra("NtripServerItem"));

                // The chosen server fills the host field from its mountPoint and the port field
                // from its port.
                setTextById(R.id.editText_IP, cors.mountPoint);
                setTextById(R.id.editText_Port, TextUtil.formatInt(cors.port));
            } else if (requestCode == R.id.textViewListLayout_Bluetooth_CORS && null != intent) {
                com.melvilor.device.ntrip.NtripConfig cors = new com.melvilor.device.ntrip.NtripConfig();
                cors.parse(intent.getStringExtra("NtripServerItem"));

                setTextById(R.id.editText_Bluetooth_IP, cors.mountPoint);
                setTextById(R.id.editText_Bluetooth_Port, TextUtil.formatInt(cors.port));
            } else if (requestCode == R.id.linearLayout_APN && null != intent) {
                // The APN operator entry is parsed as RadioParams, and its frequency, spacing and
                // fec values fill the APN name, user and password fields.
                RadioParams apn = new RadioParams();
                apn.parseFrom(intent.getStringExtra("ApnOperatorItem"));

                setTextById(R.id.editText_APN_Name, apn.frequency);
                setTextById(R.id.editText_APN_User, apn.spacing);
                setTextById(R.id.editText_APN_Password, apn.fec);
            } else if (requestCode == R.id.linearLayout_WIFI && null != intent) {
                // Only the Wi-Fi name is taken from the search result; the password field is left
                // as it was.
                setTextById(R.id.editText_WIFI_Name, intent
                        .getStringExtra("WifiName"));
            }

        }

    }

    /**
     * Both buttons are wired in initViews. Default opens the radio default screen, with the button
     * id as request code, and OK saves and closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_Default: {
            startActivityForResult(new Intent(this, RadioDefaultSettingActivity.class), R.id.button_Default);
            break;
        }
        case R.id.button_OK: {
            saveParamsAndFinish();
            break;
        }
        }
    }

    /**
     * The screen handles configuration changes itself. It re-applies the configured language,
     * inflates the layout again and repeats the same build-and-load order as onCreate, so views
     * are refilled from the intent extras and any unsaved edits are lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_base_datalink_param);

        initViews();
        loadParamsToViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_datalink_param);

        // Both extras must be read before initViews, which decides visibility from workModeConfig
        // and dataLinkType; a missing DataLinkType extra falls back to None.
        workModeConfig = getIntent().getBooleanExtra("WorkModeConfig", false);
        dataLinkType = DataLinkType.fromCode(getIntent().getIntExtra("DataLinkType", DataLinkType.None.getCode()));

        initViews();
        loadParamsToViews();
    }

    /**
     * Any non-null NotifyEvent, whatever its content, triggers a refresh of the frequency field;
     * the work is passed to the handler as message 0.
     */
    public void onEventMainThread(NotifyEvent event) {
        if (event == null) {
            return;
        }

        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
