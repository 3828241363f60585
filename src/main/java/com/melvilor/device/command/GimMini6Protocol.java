/*
 * NmeaOnlyReceiver variant whose initialize marks the device as a tilt-survey type, ties data
 * saving to the INS sensor mode, and fills fixed base-info values. It discards parsed responses
 * and offers ExtendSource as the only data link. Its tilt mode and device type are read from
 * whatever connection DeviceLinkManager holds at call time, not from stored state.
 */
package com.melvilor.device.command;

import app.device.link.BluetoothTiltLink;
import app.device.link.DataLink;
import app.survey.config.DataLinkType;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class GimMini6Protocol extends NmeaOnlyReceiver {
	@Override
	public void initialize() {
		// Parent setup runs first, so the values assigned below are the ones left in deviceInfo.
		super.initialize();
		
        deviceInfo.deviceType = TiltMode.TiltSurvey;
        
        // Read once per initialize; a later change of coordinate sensor mode does not update the
        // save flag until a new instance is set up.
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
        
        deviceInfo.baseInfo.pointName = "Mini6";
        deviceInfo.baseInfo.elevation = 0.12025;
        // Copies elevation, so both fields hold 0.12025.
        deviceInfo.baseInfo.scaleFactor = deviceInfo.baseInfo.elevation;
        deviceInfo.baseInfo.easting = 0.0;
        deviceInfo.baseInfo.northing = 0.0;
	}
	
	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_GIM_MINI_6;
	}
	
	@Override
	public void parseResponse(String strResult) {
	}

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
        ArrayList<DataLinkType> sourceTypeList = new ArrayList<>();
        sourceTypeList.add(DataLinkType.ExtendSource);
        return sourceTypeList;
    }
    
    @Override
    public TiltMode getTiltMode() {
        DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
        // Any other link type, or no connection, gives TiltMode.None.
        if (dataLink != null && dataLink instanceof BluetoothTiltLink) {
            return ((BluetoothTiltLink)dataLink).getSurveyType();
        }
        return TiltMode.None;
    }
    
    @Override
	public CommandDeviceType getDeviceType() {
        DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
		// TYPE_GIM_MINI requires both a BluetoothTiltLink and its auto-fix support; a tilt link
		// without it still gives TYPE_NULL.
		if (dataLink != null && dataLink instanceof BluetoothTiltLink && ((BluetoothTiltLink)dataLink).isAutoFixSupported()) {
            return CommandDeviceType.TYPE_GIM_MINI;
        }
        return CommandDeviceType.TYPE_NULL;
	}
}
