/*
 * Sets up a receiver that is only ever a rover. parseResponse ignores every reply, so all state
 * comes from initialize. Defaults come from system config, then the rtkConfig stored under the
 * software serial prefix. The role is then forced to Rover and the link to UHF or the external
 * source.
 */
package com.melvilor.device.command;

import app.survey.config.DataLinkType;
import app.survey.config.RadioProtocol;
import app.survey.config.WorkMode;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class SunNavT200Command extends DeviceManager {

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_SUNNAV_T200;
    }

    @Override
    public void parseResponse(String strResponse) {
    }

    @Override
    public void initialize() {
        super.initialize();

        String strDefaultFrequency = SystemConfig.getInstance().getDefaultFrequencyString();
        // The built-in pipe-separated frequency list is used only when the system config supplies
        // none.
        if (strDefaultFrequency.isEmpty()) {
            strDefaultFrequency = "460.0125|461.0125|462.0125|463.0125|464.0125|465.0125|466.0125|467.0125";
        }
        rtkConfig.linkSettings.networkSettings.parseFrequencies(strDefaultFrequency);

        deviceInfo.stationCode = SoftwareAuthorization.getInstance().getSerialPrefix();
        // The stored config must be copied before the role and link lines below. Those lines
        // override whatever role or link the stored copy held.
        rtkConfig.copyFrom(DeviceSettingManager.getInstance().getRtkConfig(SoftwareAuthorization.getInstance().getSerialPrefix()));

        rtkConfig.role = WorkMode.Rover;
        // A stored UHF link is kept. Any other stored link becomes the external source, matching
        // the two entries getDataLinkTypes offers.
        if (rtkConfig.linkSettings.workMode != DataLinkType.UHF) {
            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
        }

        // protocols
        radioProtocols.clear();
        radioProtocols.add(new RadioProtocol("TRIMTALK", 0));
        radioProtocols.add(new RadioProtocol("TRANSEOT", 1));
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode eWorkMode) {
        // The same two links are returned for every work mode.
        ArrayList<DataLinkType> list = new ArrayList<>();

        list.add(DataLinkType.UHF);

        list.add(DataLinkType.ExtendSource);

        return list;
    }
}
