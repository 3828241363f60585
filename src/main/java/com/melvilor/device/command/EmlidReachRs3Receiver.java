/*
 * Sets up a receiver that relies on its NmeaOnlyReceiver parent: initialize marks the device for
 * tilt survey, turns saving on in DeviceLinkManager only in INS sensor mode, and stores fixed base
 * offsets, while parseResponse discards every response.
 */
package com.melvilor.device.command;

import app.survey.config.TiltMode;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

public class EmlidReachRs3Receiver extends NmeaOnlyReceiver
{

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_EMLID_REACH_RS3;
    }


    @Override
    public void initialize() {
        // Runs first so the values set below replace any that the parent setup assigned.
        super.initialize();

        deviceInfo.deviceType = TiltMode.TiltSurvey;
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
        deviceInfo.baseInfo.pointName = "Emlid Reach RS3";
        deviceInfo.baseInfo.easting = 0.0;
        deviceInfo.baseInfo.northing = 0.0;
        deviceInfo.baseInfo.elevation = 0.134;
        deviceInfo.baseInfo.scaleFactor = 0.134;
    }


    @Override
    public void parseResponse(String response) {

    }
}
