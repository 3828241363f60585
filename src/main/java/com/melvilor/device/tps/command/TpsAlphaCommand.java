/*
 * Buffers the device's incoming bytes, reads them back line by line and acts only on lines that
 * contain "%V1T,". The text before ':' yields the command code from its third comma field; the
 * text after ':' yields a response code from its first field. Only replies with response code 0 go
 * on. Code 5101 posts two angles, 5100 posts a polar observation and 5129 sends "@TPOK;" to the
 * command manager.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;
import app.event.EventPoster;

public class TpsAlphaCommand extends TpsCommand
{
	@Override
	public void onData(byte[] data, int nSize)
	{		
		this.reader.append(data, nSize);
		
		while(true)
		{
			// A null line ends the loop, so each call handles every complete line the buffer
			// yields.
			String responseString = this.reader.readLine(false);
			if(null == responseString)
			{
				break;
			}
			
			if(responseString.isEmpty())
			{
				continue;
			}

			handleV1Response(responseString);
		}
	}

	@Override
	public CommandParseType getParseType()
	{
		return CommandParseType.PARSE_TYPE_TPS_ALPHA;
	}


	public void handleV1Response(String responseString)
	{
		if (responseString.indexOf("%V1T,") < 0)
		{
			return;
		}
		
		String[] strings = responseString.split(":");
		if((null == strings) || (strings.length < 2))
		{
			return;
		}

		sharedState.split(strings[0], ",");
		int nCommandCode = sharedState.getInt(2);
		// This overwrites the header fields, so every read after this indexes into the payload.
		sharedState.split(strings[1], ",");
		int nResponseCode = sharedState.getInt(0);
		
		if (nResponseCode != 0)
		{
			return;
		}
		
		if (nCommandCode == 5101)
		{
			// Angles arrive in radians; 1.5707963 becomes about 90 degrees. Payload field 2 is
			// passed first and field 1 second.
			double angleBS = sharedState.getDouble(1) * 180.0 / Math.PI;
			double angleFS = sharedState.getDouble(2) * 180.0 / Math.PI;

			EventPoster.postBearing( angleFS, angleBS);
		}
		else if (nCommandCode == 5100)
		{
			// Payload order is field 1 slope distance, field 2 bearing and field 3 zenith angle,
			// all read after response code 0.
			double  slopeD = sharedState.getDouble(1);
			double  angleBS = sharedState.getDouble(2) * 180.0 / Math.PI;
			double  angleFS = sharedState.getDouble(3) * 180.0 / Math.PI;
			
			AngleMode angleMode = SystemConfig.getInstance().getVerticalAngleMode();
			PolarObservation polarObservation = new PolarObservation();
			// The correction is taken from the antenna settings singleton at the moment the reply
			// is parsed.
			polarObservation.correction.copyFrom(TpsAntennaSettings.getInstance());
			polarObservation.mode = angleMode;
			polarObservation.distance = slopeD;
			polarObservation.bearing = angleBS;
			polarObservation.zenithAngle = angleFS;
			// With a zenith angle of 90 and slope 10, horizontalDistance is 10 and heightDifference is
			// about 0.
			polarObservation.horizontalDistance = Math.abs(Math.sin(polarObservation.getZenithAngle() * Math.PI / 180.0f)) * slopeD;
			polarObservation.heightDifference = Math.cos(polarObservation.getZenithAngle() * Math.PI / 180.0f) * slopeD;
			polarObservation.accumulatedAngle = 0.0f;
			polarObservation.spin = 0.0f;
			polarObservation.drift = 0.0f;
			
			// 发送事件
			EventPoster.postStation(polarObservation);
		}
		else if(nCommandCode == 5129)
		{
			TpsCommandManager.getInstance().onResponse("@TPOK;");
		}
	}
}
