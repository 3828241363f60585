package com.melvilor.device.setting;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * The APN operator list (name, APN, user, password per item), kept like RadioChannelManager in an
 * ini file under the config path; item keys are numbered from 1. User items are numbered from 256
 * (channelIndex), the range the manage screen lets the user delete.
 */
public class ApnOperatorManager {
    private static ApnOperatorManager instance;

    private ArrayList<RadioParams> operatorItems = new ArrayList<RadioParams>();

    private IniFile configFile = new IniFile();

    public static ApnOperatorManager getInstance() {
        if (instance == null) {
            instance = new ApnOperatorManager();

            instance.load();
        }
        return instance;
    }

    public int getCount() {
        return operatorItems.size();
    }

    public RadioParams getItem(int nIndex) {
        if (nIndex < 0 || nIndex >= operatorItems.size()) {
            return null;
        }
        return operatorItems.get(nIndex);
    }

    public void addItem(RadioParams operatorItem) {
        operatorItem.channelIndex = operatorItems.size() + 256;

        operatorItems.add(operatorItem);
    }

    public void updateItem(int nIndex, RadioParams operatorItem) {
        RadioParams item = getItem(nIndex);
        if (item != null) {
            item.copyFrom(operatorItem);
        }
    }

    public void removeItem(int nIndex) {
        if (nIndex >= 0 && nIndex < operatorItems.size()) {
            operatorItems.remove(nIndex);
        }

        for (int i = 0; i < operatorItems.size(); i++) {
            operatorItems.get(i).channelIndex = 256 + i;
        }
    }

    public void save() {
        String configFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigApnOperator.ini";

        configFile.setString("[Version]", "V1.0.0");

        configFile.setInt("[ApnOperatorItemCount]", operatorItems.size());

        for (int i = 0; i < operatorItems.size(); i++) {
            configFile.setString(TextUtil.format2("[ApnOperatorItem%d]", i + 1), operatorItems.get(i).toString());
        }

        configFile.save(configFileName);
    }

    public boolean load() {
        operatorItems.clear();

        String configFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigApnOperator.ini";

        if (!configFile.load(configFileName)) {
            return false;
        }

        int nRecordCount = configFile.getInt("[ApnOperatorItemCount]");
        for (int i = 0; i < nRecordCount; i++) {
            RadioParams operatorItem = new RadioParams();

            operatorItem.parseFrom(configFile.getString(TextUtil.format2("[ApnOperatorItem%d]", i + 1)));

            addItem(operatorItem);
        }
        return true;
    }
}
