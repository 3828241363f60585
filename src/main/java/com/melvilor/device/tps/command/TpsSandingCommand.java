/*
 * Parses comma-separated text lines from a total station into bearing and station events. onData
 * buffers the incoming bytes and hands each complete, non-empty line to parseSandingLine. A TANGLE
 * line caches the two angles and posts a bearing. A later TDIS line combines those cached angles
 * with its own distances into a PolarObservation. The parser also picks the vertical angle mode
 * that fits the reported distances and saves it to SystemConfig when it changes.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.DeviceCommandBase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;
import app.event.EventPoster;

public class TpsSandingCommand extends TpsCommand {
	/**
	 * Cached from the last TANGLE line and reused by every TDIS line that follows. Both start at
	 * 0.0, so a TDIS line arriving before any TANGLE line uses zero angles.
	 */
	private double lastHorizontalAngle;
	private double lastVerticalAngle;

	public TpsSandingCommand() {
		this.lastHorizontalAngle = 0.0;
		this.lastVerticalAngle = 0.0;
	}

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_TPS_SANDING;
	}

	@Override
	public void onData(byte[] buffer, int length) {
		this.reader.append(buffer, length);

		while (true) {
			// Returns null once no complete line remains, leaving any partial line in the reader
			// for the next call.
			String line = this.reader.readLine(false);
			if (line == null) {
				break;
			}
			if (line.isEmpty()) {
				continue;
			}
			parseSandingLine(line);
		}
	}

	public void parseSandingLine(String line) {
		// The fields live in the static DeviceCommandBase.sharedState, so they must be read before
		// anything else splits into it again.
		DeviceCommandBase.sharedState.split(line, ",");
		if (DeviceCommandBase.sharedState.getString(0).equals("TANGLE")) {
			this.lastHorizontalAngle = DeviceCommandBase.sharedState.getDouble(1);
			this.lastVerticalAngle = DeviceCommandBase.sharedState.getDouble(2);
			// Passes the vertical angle first and the horizontal angle second.
			EventPoster.postBearing(this.lastVerticalAngle, this.lastHorizontalAngle);
			return;
		}

		// Any line other than TANGLE or TDIS is ignored.
		if (!DeviceCommandBase.sharedState.getString(0).equals("TDIS")) {
			return;
		}

		double distance = DeviceCommandBase.sharedState.getDouble(1);
		double horizontalDistance = DeviceCommandBase.sharedState.getDouble(2);

		PolarObservation observation = new PolarObservation();
		observation.correction.copyFrom(TpsAntennaSettings.getInstance());
		observation.distance = distance;
		observation.bearing = this.lastHorizontalAngle;
		observation.zenithAngle = this.lastVerticalAngle;
		observation.horizontalDistance = horizontalDistance;
		observation.heightDifference = DeviceCommandBase.sharedState.getDouble(3);
		observation.accumulatedAngle = 0.0;
		observation.spin = 0.0;
		observation.drift = 0.0;

		// Pick the angle mode whose projection of the distance better matches the reported
		// horizontal distance
		AngleMode mode = AngleMode.TYPE_VERTICAL;
		// Example: with distance 10 and angle 30, the two projections are 8.66 and 5. A horizontal
		// distance of 8.66 selects horizontal, and one of 5 keeps vertical.
		if (Math.abs(Math.abs(distance * Math.sin(((90.0 - this.lastVerticalAngle) * Math.PI) / 180.0)) - horizontalDistance) < Math.abs(Math.abs(distance * Math.sin((this.lastVerticalAngle * Math.PI) / 180.0)) - horizontalDistance)) {
			mode = AngleMode.TYPE_HORIZONTAL;
		}

		// Saves the config only when the detected mode has changed, so not every TDIS line causes
		// a write. A tie in the comparison above keeps TYPE_VERTICAL.
		if (SystemConfig.getInstance().getVerticalAngleMode() != mode) {
			SystemConfig.getInstance().setVerticalAngleMode(mode);
			SystemConfig.getInstance().saveConfig();
		}

		observation.mode = mode;
		EventPoster.postStation(observation);
	}
}
