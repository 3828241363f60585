/*
 * Sets up an NMEA-only tilt-survey device that reports the FMI parse type and ignores response
 * lines. On initialize it marks the device as tilt survey and enables saving only in INS sensor
 * mode.
 */
package com.melvilor.device.command;

import app.survey.config.TiltMode;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

public class TiltSurveyCommand extends NmeaOnlyReceiver {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_FMI;
    }

    @Override
    public void parseResponse(String strLine) {

    }

    @Override
    public void initialize() {
        super.initialize();

        deviceInfo.deviceType = TiltMode.TiltSurvey;

        DeviceLinkManager.getInstance().setSaveEnabled(
                SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS
        );

    }
}
