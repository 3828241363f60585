package com.melvilor.device.setting;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

import app.survey.config.RtkConfig;

/**
 * The saved work-mode configurations, kept like RadioChannelManager in an ini file under the
 * config path (RtkConfig.parse/toString text). Saved configurations are numbered from 256
 * (configIndex), the range the list lets the user delete.
 */
public class WorkModeConfigManager {
    private static WorkModeConfigManager instance;

    private ArrayList<RtkConfig> userConfigs = new ArrayList<RtkConfig>();

    private IniFile configFile = new IniFile();

    public static WorkModeConfigManager getInstance() {
        if (instance == null) {
            instance = new WorkModeConfigManager();

            instance.loadConfigs();
        }
        return instance;
    }

    /**
     * Returns a copy of the configuration with this configIndex, or a default one when none has it.
     */
    public RtkConfig getParam(int configIndex) {
        RtkConfig rtkConfig = new RtkConfig();
        for (RtkConfig config : userConfigs) {
            if (config.configIndex == configIndex) {
                rtkConfig.parse(config.toString());
                rtkConfig.configIndex = configIndex;
                break;
            }
        }
        return rtkConfig;
    }

    /**
     * Adds the configuration under the next free index; an empty title is refused.
     */
    public boolean save(RtkConfig rtkConfig) {
        if (rtkConfig == null || rtkConfig.title.isEmpty()) {
            return false;
        }
        rtkConfig.configIndex = 256;
        for (RtkConfig config : userConfigs) {
            rtkConfig.configIndex = Math.max(rtkConfig.configIndex, config.configIndex + 1);
        }

        userConfigs.add(rtkConfig);
        return true;
    }

    public int getCount() {
        return userConfigs.size();
    }

    public RtkConfig getItem(int index) {
        return userConfigs.get(index);
    }

    /**
     * Replaces the configuration at this list position; the replacement keeps that position's
     * configIndex.
     */
    public void updateItem(int index, RtkConfig rtkConfig) {
        if (index < 0 || index >= userConfigs.size()) {
            return;
        }
        rtkConfig.configIndex = userConfigs.get(index).configIndex;
        userConfigs.set(index, rtkConfig);
    }

    public void removeItem(int index) {
        if (index < 0 || index >= userConfigs.size()) {
            return;
        }
        userConfigs.remove(index);
    }

    public void commitChanges() {
        String configFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigWorkMode.ini";

        configFile.setString("[Version]", "V1.0.0");

        configFile.setInt("[WorkModeItemCount]", userConfigs.size());

        for (int i = 0; i < userConfigs.size(); i++) {
            configFile.setString(TextUtil.format2("[WorkModeItem%d]", i + 1), userConfigs.get(i).toString());
        }

        configFile.save(configFileName);
    }

    public boolean loadConfigs() {
        userConfigs.clear();

        String configFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigWorkMode.ini";

        if (!configFile.load(configFileName)) {
            return false;
        }

        int nRecordCount = configFile.getInt("[WorkModeItemCount]");
        for (int i = 0; i < nRecordCount; i++) {
            RtkConfig rtkConfig = new RtkConfig();

            rtkConfig.parse(configFile.getString(TextUtil.format2("[WorkModeItem%d]", i + 1)));

            rtkConfig.configIndex = 256 + i;
            userConfigs.add(rtkConfig);
        }
        return true;
    }
}
