package com.melvilor.device.command;

import java.util.HashSet;

/**
 * Parser of the GEO receivers. They answer in the @GNSS dialect: "@GNSS,GET,KEY,OK,VALUE" and
 * "@GNSS,SET,KEY,VALUE,OK"; the settings the GEO basic info page shows are kept from them.
 */
public class GeoCommand extends DeviceManager {
    // The keys the receiver has answered; a setting is offered once its key was answered
    private final HashSet<String> answeredKeys = new HashSet<>();

    // The AR camera's control pixel ("x|y") and the GNSS antenna's offset from it ("x|y|z", mm)
    public String controlPixel = "342|615";
    public String gnssOffset = "0.0|47.83|-53.3";

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_GEO;
    }

    @Override
    public void parseResponse(String line) {
        // The checksum and line end are dropped first.
        if (line.indexOf('*') > 0) {
            line = line.substring(0, line.lastIndexOf('*'));
        }
        if (!line.startsWith("@GNSS,")) {
            return;
        }

        sharedState.split(line, ",");
        String key = sharedState.getString(2);
        String value;
        if (sharedState.getString(1).equals("GET") && sharedState.getString(3).equals("OK")) {
            value = sharedState.getString(4);
        } else if (sharedState.getString(1).equals("SET") && sharedState.getString(4).equals("OK")) {
            value = sharedState.getString(3);
        } else {
            return;
        }

        answeredKeys.add(key);
        boolean enabled = value.equalsIgnoreCase("YES");
        if (key.equals("SENSOR.CALIBRATE.POS_THRESHOLD")) {
            deviceInfo.posThreshold = value;
        } else if (key.equals("SENSOR.CALIBRATE.HRMS_THRESHOLD")) {
            deviceInfo.hrmsThreshold = value;
        } else if (key.equals("DEVICE.ENABLE_TTS")) {
            deviceInfo.ttsEnabled = enabled;
        } else if (key.equals("DEVICE.ENABLE_BASE_POSTURE_ALERT")) {
            deviceInfo.baseAlertVisible = true;
            deviceInfo.baseAlertChecked = enabled;
        } else if (key.equals("DEVICE.ENABLE_WIFI")) {
            deviceInfo.wifiEnabled = enabled;
        } else if (key.equals("DEVICE.NETWORK")) {
            deviceInfo.networkEnabled = enabled;
        } else if (key.equals("NETWORK.SHARE_NET")) {
            deviceInfo.shareNetEnabled = enabled;
        } else if (key.equals("DEVICE.INFO.SERIAL")) {
            deviceInfo.serialNumber = value;
        } else if (key.equals("DEVICE.INFO.FIRMWARE_VER")) {
            deviceInfo.firmwareVersion = value;
        }
    }

    @Override
    public boolean isTtsSupported() {
        return answeredKeys.contains("DEVICE.ENABLE_TTS");
    }

    @Override
    public boolean isWifiSupported() {
        return answeredKeys.contains("DEVICE.ENABLE_WIFI");
    }

    @Override
    public boolean isNetworkSupported() {
        return answeredKeys.contains("DEVICE.NETWORK");
    }

    @Override
    public boolean isShareNetSupported() {
        return answeredKeys.contains("NETWORK.SHARE_NET");
    }
}
