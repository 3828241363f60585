/*
 * Reads buffered device lines, keeps the last '%' segment of each line, and acts only on "%R1P,"
 * replies whose response code is 0. A code 2008 reply arms a countdown. Each later code 3 reply
 * posts bearing and coordinate angles, and the countdown decides when a polar observation built
 * from the same reply is also posted. Codes 2022, 2113 and 17021 send "@TPOK;". Any other
 * successful reply goes to the command manager unchanged, and some codes then update survey
 * settings, auxValue or the title, code and note of label.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;
import app.event.EventPoster;

public class TpsAlphaPadParser extends TpsCommand
{
	/**
	 * Only getCount and setCount touch this; parsing never changes it.
	 */
	private int	count = 0;
	/**
	 * -1 means no observation is pending. Code 2008 sets it to 2. The first code 3 reply drops it
	 * to 1, the second to 0, which posts the observation and resets it to -1.
	 */
	private int	receiveCount = -1;

	@Override
	public CommandParseType getParseType()
	{
		return CommandParseType.PARSE_TYPE_TPS_ALPHA_PAD;
	}
	
	@Override
	public int	getCount()
	{
		return count;
	}		

	@Override
	public void onData(byte[] data, int nSize)
	{		
		this.reader.append(data, nSize);
		
		while(true)
		{
			String responseString = this.reader.readLine(false);
			if(null == responseString)
			{
				break;
			}
			
			if(responseString.isEmpty())
			{
				continue;
			}

			// Keep only the last response when several are joined on one line
			int index = responseString.lastIndexOf('%');
			// An index of 0 or -1 keeps the whole line, because it already starts with '%' or has
			// none.
			if (index > 0)
			{
				responseString = responseString.substring(index);
			}

			handleR1Response(responseString);
		}
	}

	@Override
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void handleR1Response(String responseString)
	{
		if (responseString.indexOf("%R1P,") < 0)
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
		// The field count is kept because code 3 reads up to payload field 8.
		int nSize = sharedState.split(strings[1], ",");
		int nResponseCode = sharedState.getInt(0);
		
		if (nResponseCode != 0)
		{
			return;
		}
		
		if (nCommandCode == 2008)
		{
			receiveCount = 2;			
		}
		else if (nCommandCode == 3)
		{
			// Fewer than 9 fields would leave field 8 (slope distance) out of range, so the reply
			// is dropped.
			if(nSize < 9)
			{
				return;
			}

			double  angleFS = sharedState.getDouble(1) * 180.0 / Math.PI;
			double  angleBS = sharedState.getDouble(2) * 180.0 / Math.PI;

			AngleMode angleMode = SystemConfig.getInstance().getVerticalAngleMode();

			// The mode is saved only when it changes, so the read below always returns
			// TYPE_VERTICAL.
			if(angleMode != AngleMode.TYPE_VERTICAL)
			{
				SystemConfig.getInstance().setVerticalAngleMode(AngleMode.TYPE_VERTICAL);
				SystemConfig.getInstance().saveConfig();
			}

			EventPoster.postBearing( angleBS, angleFS);
			// Field 3 is negated before conversion; 0.5 rad becomes about -28.65 degrees.
			EventPoster.postCoordinate(-sharedState.getDouble(3) * 180.0 / Math.PI, sharedState.getDouble(4) * 180.0 / Math.PI);

			// Without a pending 2008 the angles are still posted, but no observation is built.
			if (receiveCount < 0)
			{
				return;
			}
			
			receiveCount--;
			if (receiveCount <= 0)
			{
				receiveCount = -1;
				
				double  slopeD = sharedState.getDouble(8);

				angleMode = SystemConfig.getInstance().getVerticalAngleMode();
				PolarObservation polarObservation = new PolarObservation();
				polarObservation.correction.copyFrom(TpsAntennaSettings.getInstance());
				polarObservation.mode = angleMode;
				polarObservation.distance = slopeD;
				polarObservation.bearing = angleFS;
				polarObservation.zenithAngle = angleBS;
				polarObservation.horizontalDistance = Math.abs(Math.sin(polarObservation.getZenithAngle() * Math.PI / 180.0f)) * slopeD;
				polarObservation.heightDifference = Math.cos(polarObservation.getZenithAngle() * Math.PI / 180.0f) * slopeD;
				polarObservation.accumulatedAngle = 0.0f;
				polarObservation.spin = 0.0f;
				// Drift takes the value that a 2023 reply last stored.
				polarObservation.drift = TpsAntennaSettings.getInstance().auxValue;

				// 发送事件
				EventPoster.postStation(polarObservation);						
			}
			return;
		}

		// These codes get a generic "@TPOK;". Every other success code is forwarded raw before the
		// handling below updates label.
		if (nCommandCode == 2022
				|| nCommandCode == 2113
				|| nCommandCode == 17021)
		{
			TpsCommandManager.getInstance().onResponse("@TPOK;");
			return;
		}
		else
		{
			// The raw line is forwarded before the settings below change.
			TpsCommandManager.getInstance().onResponse(responseString);

			if (nCommandCode == 2021)
			{
				// Field 1 values 1, 2 and 9 select a distance mode; any other value clears it to
				// MODE_SURVEY_NULL.
				if (sharedState.getInt(1)==1)
				{
					SystemConfig.getInstance().setDistanceSurveyMode(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);
				}
				else if (sharedState.getInt(1)==2)
				{
					SystemConfig.getInstance().setDistanceSurveyMode(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);
				}
				else if (sharedState.getInt(1)==9)
				{
					SystemConfig.getInstance().setDistanceSurveyMode(SurveyMode.MODE_SURVEY_DISTANCE_TRACKING);
				}
				else
				{
					SystemConfig.getInstance().setDistanceSurveyMode(SurveyMode.MODE_SURVEY_NULL);
				}
			}
			else
				if (nCommandCode == 2023)
			{
				// Field 1 is scaled by 1000, so 0.034 is stored as 34.
				TpsAntennaSettings.getInstance().auxValue = sharedState.getDouble(1) * 1000.0;
			}
			else if (nCommandCode == 1005)
			{
				EventPoster.postIndex(sharedState.getInt(1));
			}
			else if (nCommandCode == 5003)
			{
				// initialize() replaces label, which clears the title, code and note stored
				// here.
				label.title = sharedState.getString(1);
			}
			else if (nCommandCode == 5004)
			{
				label.code = sharedState.getString(1);
			}
			else if (nCommandCode == 5034)
			{
				label.note = sharedState.getString(1);
			}
		}
	}

	@Override
	public int getChannel()
	{
		// The base class returns 0; this parser reports channel 5.
		return 5;
	}	
}
