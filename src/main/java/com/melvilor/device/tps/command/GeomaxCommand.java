/*
 * Turns text replies from one total-station type into survey events. onData appends received bytes
 * to the shared reader and passes each complete, non-empty line to processLine. processLine
 * ignores lines that contain neither "USER," nor "%F1P,", splits the text after ':' on commas into
 * DeviceCommandBase.sharedState, and every branch reads that state. A "%F1P,0,0" reply is an
 * acknowledgement, a "USER,0,0" reply carries either a measurement or a battery level, and a
 * "USER,ANGLE:" reply carries angles.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.DeviceCommandBase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import app.event.EventPoster;

import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;

public class GeomaxCommand extends TpsCommand {
	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_TPS_GEOMAX;
	}
	
	@Override
	public void onData(final byte[] rawData, final int length)
	{
		reader.append(rawData, length);
		while (true) {
			String line = reader.readLine(false);
			if (line == null) break;
			if (line.isEmpty()) continue;
			processLine(line);
		}
	}

	@Override
	public int getChannel() {
		return 4;
	}
	
	public void processLine(String strLine)
	{
		if (strLine.indexOf("USER,") < 0 && strLine.indexOf("%F1P,") < 0)
		{
			return;			
		}
		
		// sharedState is overwritten by each split, so field 1 of the ':' split must be read
		// before it is split on commas; after that, field 0 is the error code.
		DeviceCommandBase.sharedState.split(strLine, ":");
		String strValue = DeviceCommandBase.sharedState.getString(1);
		DeviceCommandBase.sharedState.split(strValue, ",");

		if (strLine.indexOf("%F1P,0,0") >= 0)
		{
			// A non-zero error code ends silently; zero reports the generic "@TPOK;" response.
			int nErrorCode = DeviceCommandBase.sharedState.getInt(0);

			if (0 != nErrorCode)
			{
				return;
			}

			// 打印提示
			TpsCommandManager.getInstance().onResponse("@TPOK;");

			return;
		}

		if (strLine.indexOf("USER,0,0") >= 0)
		{
			int nErrorCode = DeviceCommandBase.sharedState.getInt(0);

			if (0 != nErrorCode)
			{
				// A failed reply in any distance mode posts a null station observation.
				if (SurveyModeManager.getInstance().isDistanceMode())
				{
					EventPoster.postStation(null);
				}

				return;
			}

			// More than three fields are read as a measurement: horizontal angle, vertical angle
			// (both in radians) and slope distance. Otherwise field 1 is read as a battery level.
			if (DeviceCommandBase.sharedState.getCount() > 3)
			{
				double angle_hz = DeviceCommandBase.sharedState.getDouble(1);
				double angle_v = DeviceCommandBase.sharedState.getDouble(2);
				double dbMeaDist = DeviceCommandBase.sharedState.getDouble(3);

				AngleMode angleMode = SystemConfig.getInstance().getVerticalAngleMode();

				PolarObservation observation = new PolarObservation();
				observation.correction.copyFrom(TpsAntennaSettings.getInstance());
				observation.mode = angleMode;
				observation.distance = dbMeaDist;
				// The angles are converted to degrees, and both offsets come from getZenithAngle()
				// in radians; a slope of 10 at zenith 60° gives horizontalDistance 8.66 and
				// heightDifference 5.0.
				observation.bearing = 180.0 * angle_hz / Math.PI;
				observation.zenithAngle = 180.0 * angle_v / Math.PI;
				double radian = observation.getZenithAngle() * Math.PI / 180.0;
				observation.horizontalDistance = Math.abs(Math.sin(radian)) * dbMeaDist;
				observation.heightDifference = Math.cos(radian) * dbMeaDist;
				observation.accumulatedAngle = 0;
				observation.spin = 0.0;
				observation.drift = 0.0;

				EventPoster.postStation(observation);
			}
			else
			{			
				int nBattery = DeviceCommandBase.sharedState.getInt(1);
				// A zero or negative battery value in distance mode makes the code ask the
				// instrument for a measurement with USER,GETMEA instead of updating the label.
				if (nBattery > 0)
				{
					TpsCommand.getInstance().label.note = TextUtil.formatInt(DeviceCommandBase.sharedState.getInt(1)) + "%";
				}
				else
				{
					if (SurveyModeManager.getInstance().isDistanceMode())
					{
						String command = "USER,GETMEA:\r\n";
						TpsConnectManager.getInstance().sendText(command);
					}
				}
			}

			// 打印提示
			TpsCommandManager.getInstance().onResponse(strLine);

			return;
		}		
		
		if (strLine.indexOf("USER,ANGLE:") >= 0)
		{
			double hz = DeviceCommandBase.sharedState.getDouble(1);
			double v = DeviceCommandBase.sharedState.getDouble(2);
			// postBearing receives the vertical angle first and then the horizontal angle, both
			// converted from radians to degrees.
			EventPoster.postBearing(180.0 * v / Math.PI, 180.0 * hz / Math.PI);
		}
	}
}
