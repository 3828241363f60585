package com.melvilor.device.command;

import android.os.BatteryManager;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.SoftwareAuthorization;
import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.SerialLink;
import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtkConfig;
import app.survey.config.ServerConfig;
import app.survey.config.BaseSettings;

import java.util.ArrayList;

// SUNNAV终端协议
public class SunnavT200CommandSet extends DeviceCommand {

    /**
     * Serial port ttyS4 at 115200 baud. getInitialItems reopens it in UHF mode, startLink always
     * reopens it, and release closes it.
     */
    private SerialLink serialManager = new SerialLink();
    /**
     * Bytes read from the serial port are passed to DeviceLinkManager unchanged.
     */
    private DataListener rawListener = new DataListener() {
        @Override
        public void onData(int byteLength, byte[] payload) {
            DeviceLinkManager.getInstance().forwardData(byteLength, payload);
        }
    };

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_SUNNAV_T200;
    }

    @Override
    public boolean hasCapability() {
        return false;
    }

    @Override
    public boolean supportsRadioControl() {
        return false;
    }

    @Override
    public boolean supportsNetworkSetting() {
        return false;
    }

    @Override
    public boolean supportsGnssSetting() {
        return false;
    }

    @Override
    public boolean supportsDeviceSetting() {
        return false;
    }

    @Override
    public ArrayList<CommandItem> getInitItems() {
        return new ArrayList<CommandItem>();
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // The battery value is refreshed every time start commands are built. The return value is
        // not used.
        readBattery();

        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        // Set getAll output
        CommandItem itemGroup = new CommandItem();
        // Several commands share one item, joined by CRLF with no trailing CRLF. One "ACK" reply
        // is expected per item.
        itemGroup.command = "unlogall" + "\r\n";
        itemGroup.command += "log bestposa ontime 1" + "\r\n";
        itemGroup.command += "log bestpos2a ontime 1" + "\r\n";
        itemGroup.command += "log headinga ontime 1";
        itemGroup.response = "ACK";
        itemGroup.retryCount = 3;
        itemGroup.timeout = -1;
        itemGroup.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        arraryCommand.add(itemGroup);

        itemGroup = new CommandItem();
        itemGroup.command = "log gpgsa ontime 1" + "\r\n";
        // GSV is logged every 5 seconds; the other logs every 1 second.
        itemGroup.command += "log gpgsv ontime 5";
        itemGroup.response = "ACK";
        itemGroup.retryCount = 3;
        itemGroup.timeout = -1;
        itemGroup.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        arraryCommand.add(itemGroup);

        if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.UHF) {
            // The port is closed and given 500 ms before it is reopened.
            if (serialManager.isConnected()) {
                serialManager.close();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The source is "device|baud", here "ttyS4|115200".
            serialManager.setSource(TextUtil.format2("%s|%d", "ttyS4", 115200));
            serialManager.setDataConsumer(rawListener);
            serialManager.open();
        }

        return arraryCommand;

    }

    /**
     * Nothing to do!...
     */
    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig radioSettings) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    /**
     * Nothing to do!...
     */
    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gpsSettings) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    /**
     * Nothing to do!...
     */
    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceSettings) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings readyParam, ReceiverConfig linkSettings) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String command) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String command) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measure, ReceiverConfig linkSettinge) {
        String data;

        // For example, frequency 464.5 gives "$PMS,LINK,RF,464.5000,<protocol>\r\n". Non-UHF modes
        // send LTE_NTRIP.
        if (linkSettinge.workMode == DataLinkType.UHF) {
            data = TextUtil.format2("$PMS,LINK,RF,%.4f,%s\r\n", linkSettinge.networkSettings.getFrequency(), linkSettinge.networkSettings.resolveDeviceType().getDisplayName());
        } else {
            data = TextUtil.format2("$PMS,LINK,LTE_NTRIP\r\n");
        }

        if (serialManager.isConnected()) {
            serialManager.close();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        serialManager.setSource(TextUtil.format2("%s|%d", "ttyS4", 115200));
        // Outside UHF no consumer is set, so the port is used only to send the link command.
        serialManager.setDataConsumer(linkSettinge.workMode == DataLinkType.UHF ? rawListener : null);
        final String myData = data;
        serialManager.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean success) {
                // After a successful open the command is sent after 500 ms. Outside UHF the port
                // closes 500 ms later; in UHF it stays open to forward data. Nothing is sent if
                // the open fails.
                if (success) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    serialManager.writeText(myData);
                    if (linkSettinge.workMode != DataLinkType.UHF) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        serialManager.close();
                    }
                }
            }

            @Override
            public void onConnectionLost() {
            }
        });
        serialManager.open();

        // Merges the new link settings into a copy of the receiver config, writes it back and
        // saves it under the serial prefix. No command items are returned because the link is set
        // over the serial port.
        RtkConfig readyParam = new RtkConfig();
        readyParam.copyFrom(DeviceManager.getInstance().rtkConfig);
        readyParam.linkSettings.copyFrom(linkSettinge);
        DeviceManager.getInstance().rtkConfig.copyFrom(readyParam);
        DeviceSettingManager.getInstance().saveRtkConfig(SoftwareAuthorization.getInstance().getSerialPrefix(), readyParam);

        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public void release() {
        serialManager.close();
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntrip, DeviceAccount config, ServerConfig resourceInfo) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public String readBattery() {
        // Runs only while connected. On an exception, or below Lollipop, the value stays 0 and
        // shows "0%". The method always returns null.
        if (DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS) {
            int value = 0;
            try {
                BatteryManager batteryManager = (BatteryManager) AppHelper.currentActivity.getSystemService(AppHelper.currentActivity.BATTERY_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
            } catch (Exception e) {
            }
            DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.formatInt(value) + "%";
        }

        return null;
    }

    @Override
    public int getPollInterval() {
        // The poll interval is 15.
        return 15;
    }

    @Override
    public byte[] processData(byte[] command, int nCommandCode) {
        return null;
    }
}
