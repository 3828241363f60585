package com.melvilor.device.setting;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import app.survey.config.GnssConfig;
import app.survey.config.RtkConfig;

/**
 * Keeps the survey configuration and the satellite settings last used with each receiver, by its
 * serial number, in one ini file of the app's configuration folder.
 */
public class DeviceSettingManager {
    private static DeviceSettingManager instance = null;

    private final IniFile configFile = new IniFile();

    public static synchronized DeviceSettingManager getInstance() {
        if (null == instance) {
            instance = new DeviceSettingManager();
        }
        return instance;
    }

    private String getFileName() {
        return ProjectManager.getInstance().getConfigPath() + "/ConfigDeviceSettings.ini";
    }

    /**
     * The configuration stored for the receiver; a new one when none is stored.
     */
    public synchronized RtkConfig getRtkConfig(String serialNumber) {
        RtkConfig config = new RtkConfig();
        String text = load(TextUtil.format2("[RtkConfig_%s]", serialNumber));
        if (!text.isEmpty()) {
            config.parse(text);
        }
        return config;
    }

    public synchronized void saveRtkConfig(String serialNumber, RtkConfig config) {
        save(TextUtil.format2("[RtkConfig_%s]", serialNumber), config.toString());
    }

    public synchronized GnssConfig getGnssConfig(String serialNumber) {
        GnssConfig config = new GnssConfig();
        String text = load(TextUtil.format2("[GnssConfig_%s]", serialNumber));
        if (!text.isEmpty()) {
            config.parse(text);
        }
        return config;
    }

    public synchronized void saveGnssConfig(String serialNumber, GnssConfig config) {
        save(TextUtil.format2("[GnssConfig_%s]", serialNumber), config.toString());
    }

    /**
     * The receiver firmware information server ("host:port"); empty for the built-in one.
     */
    public synchronized String getUpdateServerAddress() {
        return load("[UpdateServerAddress]");
    }

    /**
     * The firmware check server of the TX receivers ([FirmwareServerAddress], "http://host:port");
     * the update library's own address when none is set.
     */
    public synchronized String getFirmwareServerAddress() {
        String address = load("[FirmwareServerAddress]");
        return address.isEmpty() ? com.prirara.rtk.firmwareupdate.BuildConfig.BASE_URL : address;
    }

    private String load(String key) {
        configFile.clear();
        if (!configFile.load(getFileName())) {
            return "";
        }
        return configFile.getString(key, "");
    }

    private void save(String key, String value) {
        configFile.clear();
        configFile.load(getFileName());
        configFile.setString(key, value);
        configFile.save(getFileName());
    }
}
