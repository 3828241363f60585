/*
 * Stands in for a receiver that has no command protocol: every builder returns an empty list,
 * every capability check returns false and processData returns null. Its only live work is in two
 * places. readBattery reads the Android device's own battery charge into the shared device info.
 * getRoverItems records the chosen work mode in the stored settings instead of sending anything.
 * getInitialItems triggers a battery read, so the percentage is filled in when the initial command
 * list is requested.
 */
package com.melvilor.device.command;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.NtripCorsConfig;
import app.device.link.ConnectListener;
import app.survey.config.BaseSettings;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.DeviceAccount;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;

import java.util.ArrayList;

public class BatteryStatusCommand extends DeviceCommand {
    @Override
    public ArrayList<CommandItem> createEmptyList() {
        return new ArrayList<>();
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_UNKNOWN;
    }

    @Override
    public int getPortIndex() {
        return 0;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // Called only for its side effect on deviceInfo.batteryText; the empty list means no
        // commands are sent to a receiver.
        readBattery();
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntripConfig, DeviceAccount deviceAccount, ServerConfig serverConfig) {
        return new ArrayList<>();
    }

    @Override
    public String readBattery() {
        // The battery is read only when the connection is local and has reached SUCCESS; otherwise
        // batteryText keeps whatever value it already had.
        if (DeviceLinkManager.getInstance().getConnectionType().isLocal()
                && DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS) {
            int level = 0;

            // level stays 0 if the API level is below Lollipop, where the capacity property is not
            // read, or if any exception is thrown, such as when no current activity is set; the
            // text then shows a 0 percentage.
            try {
                BatteryManager batteryManager = (BatteryManager) AppHelper.currentActivity.getSystemService(Context.BATTERY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
            } catch (Exception ignored) {
            }
            // The percent sign is appended here, so deviceInfo.batteryText holds the formatted
            // level followed by %.
            DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.formatInt(level) + "%";
        }

        // Always returns null; callers read the result from deviceInfo.batteryText instead.
        return null;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings baseConfig, ReceiverConfig receiverConfig) {
        return new ArrayList<>();
    }

    /**
     * Incoming receiver data is not processed, so callers get null rather than a reply buffer.
     */
    @Override
    public byte[] processData(byte[] data, int len) {
        return null;
    }

    @Override
    public boolean hasCapability() {
        return false;
    }

    @Override
    public boolean supportsHeight() {
        return false;
    }

    @Override
    public boolean supportsSatelliteInfo() {
        return false;
    }

    @Override
    public boolean supportsCorrection() {
        return false;
    }

    @Override
    public boolean isRtkEnabled() {
        return false;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSettings, ReceiverConfig receiverConfig) {
        // Nothing is sent. The chosen work mode is saved to NtripCorsConfig and copied into
        // the device manager's link settings, so both stay in step.
        NtripCorsConfig.getInstance().setDataLinkType(receiverConfig.workMode);
        NtripCorsConfig.getInstance().saveDefault();
        DeviceManager.getInstance().rtkConfig.linkSettings.workMode = receiverConfig.workMode;

        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig radioConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String echoFile) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String textFile) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceConfig) {
        return new ArrayList<>();
    }
}
