package com.melvilor.device.command;

import app.survey.config.TiltMode;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

public class EmlidReachRs3Receiver extends BaseCommand2
{

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_EMLID_REACH_RS3;
    }


    /**
     * Tilt survey is forced on. Saving is enabled only when the configured device type is the INS
     * sensor mode.
     */
    @Override
    public void applyDefaults() {
        super.applyDefaults();

        DeviceInfo2.tiltMode = TiltMode.TiltSurvey;
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getDeviceType() == SensorMode.MODE_SENSOR_INS);
        DeviceInfo2.coordRecord.pointName = "Emlid Reach RS3";
        DeviceInfo2.coordRecord.easting = 0.0;
        DeviceInfo2.coordRecord.northing = 0.0;
        DeviceInfo2.coordRecord.elevation = 0.134;
        DeviceInfo2.coordRecord.scaleFactor = 0.134;
    }


    /**
     * Incoming lines are ignored, so nothing received updates device state.
     */
    @Override
    public void parseReceiveLine(String response) {

    }
}
