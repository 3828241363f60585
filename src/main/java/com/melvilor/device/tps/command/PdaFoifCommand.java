/*
 * Turns framed replies from one total-station type into survey events and stored settings. onData
 * drops bytes until a '%' and passes each complete line to processLine. processLine reads the
 * function number from the header before ':' and the error code from the payload, then dispatches
 * on the function number. Between replies it keeps the point id and index from 50024 replies,
 * exposed through getChannel and getCount. It also keeps the last target height from a 2023 reply,
 * which a later 17017 measurement to a prism uses as drift.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.DeviceCommandBase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import app.event.EventPoster;

import survey.geometry.PolarObservation;
import survey.geometry.TargetType;

public class PdaFoifCommand extends TpsCommand
{
	/**
	 * Stays 0.0 until the first 2023 reply arrives.
	 */
	private double lastTargetHeight = 0.0;
	private int pointId = 0;
	private int pointIndex = 0;

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_TPS_FOIF_PDA;
	}
	
	@Override
	public void onData(final byte[] rawData, final int length)
	{
		reader.append(rawData, length);
		while (reader.size() > 0) {
			// frames start with '%'
			if (reader.peek(0) != 37) { reader.discard(1); continue; }
			byte[] frame = new byte[4096];
			// A negative length ends the loop and leaves the partial frame in the reader for the
			// next onData call.
			final int valueLength = reader.readLine(frame, false);
			if (valueLength < 0) break;
			processLine(new String(frame, 0, valueLength));
		}
	}

	@Override
	public int getChannel() {
		return pointId;
	}

	@Override
	public int getCount() {
		return pointIndex;
	}

	@Override
	public void setCount(int count) {
		// An index set here lasts until the next 50024 reply with action 1 replaces it.
		pointIndex = count;
	}

	public void processLine(String strLine)
	{
		if(0 != strLine.indexOf("%R1P,"))
		{
			return;			
		}
		
		// The header is split on commas, so for "%R1P,0,2003:..." field 2 is the function 2003.
		// The payload is split afterwards and overwrites sharedState, which is why strValue is
		// saved first.
		DeviceCommandBase.sharedState.split(strLine, ":");
		String strValue = DeviceCommandBase.sharedState.getString(1);
		
		DeviceCommandBase.sharedState.split(DeviceCommandBase.sharedState.getString(0), ",");
		int nCommandFunction = DeviceCommandBase.sharedState.getInt(2);
		
		DeviceCommandBase.sharedState.split(strValue, ",");
		int nErrorCode = DeviceCommandBase.sharedState.getInt(0);
		// A 2003 reply is handled even with a non-zero error code; every other function needs
		// error code 0.
		if (0 == nErrorCode || 2003 == nCommandFunction)
		{
			switch (nCommandFunction)
			{
			case 999:
				TpsCommandManager.getInstance().onResponse("@TPOK;");
				break;
			case 2003:
			{
				// Fields 2 and 1 go to postBearing as vertical then horizontal angle, and fields 5
				// and 6 go to postCoordinate with the first value negated; all are converted from
				// radians to degrees.
				double angle_v = DeviceCommandBase.sharedState.getDouble(2);
				double angle_hz = DeviceCommandBase.sharedState.getDouble(1);
				EventPoster.postBearing(180.0 * angle_v / Math.PI, 180.0 * angle_hz / Math.PI);

				angle_v = DeviceCommandBase.sharedState.getDouble(5);
				angle_hz = DeviceCommandBase.sharedState.getDouble(6);
				EventPoster.postCoordinate(-180.0 * angle_v / Math.PI, 180.0 * angle_hz / Math.PI);
			}
				break;
			case 50024:
			{
				// Field 4 selects the action: 1 stores point id and index from fields 2 and 3, and
				// 3 posts field 3 as an index. Any other value only reports the line.
				if (1 == DeviceCommandBase.sharedState.getInt(4))
				{
					pointId = DeviceCommandBase.sharedState.getInt(2);
					pointIndex = DeviceCommandBase.sharedState.getInt(3);
				}
				else if (3 == DeviceCommandBase.sharedState.getInt(4))
				{
					EventPoster.postIndex(DeviceCommandBase.sharedState.getInt(3));
				}

				// 打印提示
				TpsCommandManager.getInstance().onResponse(strLine);
			}
				break;
			case 50012:
			{
				// The code is first mapped by TargetType.fromCode, then codes 1 and 2 are replaced
				// by reflectorless and sheet. The result is stored globally in TpsAntennaSettings.
				TargetType targetType = TargetType.fromCode(DeviceCommandBase.sharedState.getInt(1));
				if (1 == DeviceCommandBase.sharedState.getInt(1))
				{
					targetType = TargetType.TYPE_TARGET_REFLECTORLESS;
				}
				else if (2 == DeviceCommandBase.sharedState.getInt(1))
				{
					targetType = TargetType.TYPE_TARGET_SHEET;
				}

				TpsAntennaSettings.getInstance().type = targetType;

				// 打印提示
				TpsCommandManager.getInstance().onResponse(strLine);
			}
				break;
			case 2023:
				lastTargetHeight = DeviceCommandBase.sharedState.getDouble(1);
				
				// 打印提示
				TpsCommandManager.getInstance().onResponse(strLine);
				break;			
			case 2107:
			{
				// Vertical angle first, as in the 2003 branch.
				EventPoster.postBearing(180.0 * DeviceCommandBase.sharedState.getDouble(2) / Math.PI, 180.0 * DeviceCommandBase.sharedState.getDouble(1) / Math.PI);
			}
				break;
			case 17017: //测量结果
			{
				PolarObservation observation = new PolarObservation();
				observation.correction.copyFrom(TpsAntennaSettings.getInstance());

				observation.mode = SystemConfig.getInstance().getVerticalAngleMode();
				// Field 3 is the slope distance, and fields 1 and 2 are the horizontal and
				// vertical angles in radians.
				double distSlope = DeviceCommandBase.sharedState.getDouble(3);
				observation.distance = distSlope;
				observation.bearing = 180.0 * DeviceCommandBase.sharedState.getDouble(1) / Math.PI;
				observation.zenithAngle = 180.0 * DeviceCommandBase.sharedState.getDouble(2) / Math.PI;
				double radian = observation.getZenithAngle() * Math.PI / 180.0;
				// Both offsets come from getZenithAngle() in radians. Zenith 90° with a slope of
				// 10 gives horizontalDistance 10 and heightDifference about 0. The abs keeps
				// horizontalDistance non-negative for a non-negative distance.
				observation.horizontalDistance = Math.abs(Math.sin(radian)) * distSlope;
				observation.heightDifference = Math.cos(radian) * distSlope;
				observation.accumulatedAngle = 0;
				observation.spin = 0.0;

				TargetType targetType = observation.correction.type;
				// Drift is assigned only for prism and remote-prism targets; for any other type
				// this branch leaves it unset.
				if (targetType == TargetType.TYPE_TARGET_PRISM
						|| targetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
				{
					observation.drift = lastTargetHeight;
				}

				EventPoster.postStation(observation);
			}
				break;
			}
		}
	}
}
