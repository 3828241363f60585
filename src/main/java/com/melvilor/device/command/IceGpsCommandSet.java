/*
 * Configures a device manager for a receiver that only works as a rover. initialize builds on the
 * base setup in a set order: it sets the device type, turns link saving on only in INS sensor
 * mode, and loads the stored RTK config keyed by the Bluetooth name. It then overrides the role,
 * the data link type and some fixed base-info values. parseResponse reads "key=value" lines
 * through a shared splitter and keeps only one value. The two list methods give the UI fixed
 * choices.
 */
package com.melvilor.device.command;

import app.survey.config.DataLinkType;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class IceGpsCommandSet extends DeviceManager {

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_ICEGPS;
    }

    @Override
    public void initialize() {
        super.initialize();
        
        deviceInfo.deviceType = TiltMode.TiltSurvey;
        // Saving is switched on only when the coordinate sensor mode is INS and switched off
        // otherwise, so each call to initialize sets it again.
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
        
        // 设置当前工作模式及测量模式
        this.rtkConfig.copyFrom(DeviceSettingManager.getInstance().getRtkConfig(DeviceConnectConfig.getInstance().getBluetoothName()));
        
        // These overrides must follow copyFrom, or the stored values would replace them: the role
        // is always Rover and the link type always comes from the NTRIP/CORS config.
        this.rtkConfig.role = WorkMode.Rover;
        this.rtkConfig.linkSettings.workMode = NtripCorsConfig.getInstance().getDataLinkType();
        this.rtkConfig.linkSettings.baseSettings.extraSettings.mode = 3;
        
        deviceInfo.baseInfo.pointName = "cube";
        deviceInfo.baseInfo.elevation = 0.0512; // 标准差  1σ
        deviceInfo.baseInfo.scaleFactor = 0.0512;
        deviceInfo.baseInfo.easting = 0;
        deviceInfo.baseInfo.northing = 0.0;
    }


    @Override
    public void parseResponse(String sLine) {
        // sharedState is a static object, so getString reads this split only until another caller
        // splits again. A line without "=" yields fewer than 2 fields and is ignored.
        int nCount = DeviceCommandBase.sharedState.split(sLine, "=");
        if (nCount < 2) {
            return;
        }

        String sKey = DeviceCommandBase.sharedState.getString(0);
        if (sKey.equals("+ICE_VECTOR")) {
            // Example: "+ICE_VECTOR=abc" stores "abc"; any other key is dropped.
            deviceInfo.vector = DeviceCommandBase.sharedState.getString(1);
        }
    }

    @Override
    public ArrayList<StartUpMode> getStartUpModes() {
        ArrayList<StartUpMode> lists = new ArrayList<StartUpMode>();

        lists.add(StartUpMode.SINGLE);
        lists.add(StartUpMode.REPEAT);

        return lists;
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
        ArrayList<DataLinkType> lists = new ArrayList<DataLinkType>();

        lists.add(DataLinkType.Network);
        lists.add(DataLinkType.ExtendSource);

        return lists;
    }
}
