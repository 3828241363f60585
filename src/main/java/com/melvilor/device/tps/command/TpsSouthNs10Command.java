/*
 * Turns "%R1P," reply lines into bearing events, station observations or command acknowledgements.
 * buildRequestCommand formats each request and records its code in a static field. onData
 * resynchronises on '%', cuts out lines and passes them to parseTpsLine, which uses that recorded
 * code to decide what the reply means. Each reply is therefore read against the latest request
 * only, so replies must arrive in request order.
 */
package com.melvilor.device.tps.command;

import android.util.Log;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.DeviceCommandBase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import survey.geometry.PolarObservation;
import app.event.EventPoster;

public class TpsSouthNs10Command extends TpsCommand {
	/**
	 * Shared by all instances. It stays -1 until the first request is built, so replies received
	 * before then match no case and are dropped.
	 */
	private static int pendingCommandCode = -1;

	public TpsSouthNs10Command() {
	}

	/**
	 * For example, command 2107 with an empty payload gives "%R1Q,2107,0:" with no line ending and
	 * sets the pending code to 2107.
	 */
	public static String buildRequestCommand(int command, String payload) {
		String requestCommand = "%R1Q," + TextUtil.format2("%d,%d:%s", command, 0, payload);
		pendingCommandCode = command;
		return requestCommand;
	}

	@Override
	public CommandParseType  getParseType() {
		return CommandParseType.PARSE_TYPE_TPS_SOUTH_NS10;
	}

	@Override
	public void onData(byte[] buffer, int length) {
		reader.append(buffer, length);

		Log.d("debugd", "processTpsHexBack: " + length);

		while (reader.size() > 0) {
			// Bytes before a '%' are discarded one at a time, so anything between replies is
			// skipped.
			if (reader.peek(0) != '%') {
				reader.discard(1);
				continue;
			}

			byte[] line = new byte[4096];
			int lineSize = reader.readLine(line, false);
			// A negative size means no complete line is available yet, so the loop stops and waits
			// for more data.
			if (lineSize < 0) {
				break;
			}

			parseTpsLine(new String(line, 0, lineSize));
		}
	}

	public void parseTpsLine(String responseText) {
		Log.d("debugd", "processTpsLine: " + responseText);

		if (responseText.indexOf("%R1P,") != 0) {
			return;
		}

		DeviceCommandBase.sharedState.split(responseText, ":");

		// Re-splits the text after the colon, so "%R1P,0,0:0,1.2,0.5" leaves the fields "0", "1.2"
		// and "0.5". Any non-zero return code in field 0 drops the reply.
		DeviceCommandBase.sharedState.split(DeviceCommandBase.sharedState.getString(1), ",");
		if (DeviceCommandBase.sharedState.getInt(0) != 0) {
			return;
		}

		// The reply is interpreted according to the last request sent
		switch (pendingCommandCode) {
		case 2107:
			// Fields 1 and 2 are radians converted to degrees, posted with the vertical angle
			// (field 2) first and the horizontal angle (field 1) second.
			EventPoster.postBearing(DeviceCommandBase.sharedState.getDouble(2) * 180.0 / Math.PI, DeviceCommandBase.sharedState.getDouble(1) * 180.0 / Math.PI);
			break;
		case 2167:
			// Only the distance is read, from field 7. The horizontal distance and height
			// difference below are derived from it rather than taken from the reply.
			double distance = DeviceCommandBase.sharedState.getDouble(7);

			PolarObservation observation = new PolarObservation();
			observation.correction.copyFrom(TpsAntennaSettings.getInstance());
			observation.mode = SystemConfig.getInstance().getVerticalAngleMode();
			observation.distance = distance;
			observation.bearing = DeviceCommandBase.sharedState.getDouble(1) * 180.0 / Math.PI;
			observation.zenithAngle = DeviceCommandBase.sharedState.getDouble(2) * 180.0 / Math.PI;

			double zenithAngleRad = observation.getZenithAngle() * Math.PI / 180.0;
			// Example: if getZenithAngle() gives 60 and the distance is 100, the horizontal
			// distance is 86.6 and the height difference is 50.
			observation.horizontalDistance = Math.abs(Math.sin(zenithAngleRad)) * distance;
			observation.heightDifference = Math.cos(zenithAngleRad) * distance;
			observation.accumulatedAngle = 0.0;
			observation.spin = 0.0;
			observation.drift = 0.0;

			EventPoster.postStation(observation);
			break;
		case 2113:
			// Acknowledges the angle-setting request with the same "@TPOK;" token that the
			// TpsAsciiCommand and TpsF310Command setup items expect.
			TpsCommandManager.getInstance().onResponse("@TPOK;");
			break;
		default:
			break;
		}
	}
}
