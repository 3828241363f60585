/*
 * Turns a byte stream from a total station into ASCII sentences and posts the decoded angles or
 * polar observations as events. onData collects incoming bytes in the inherited reader and drops
 * bytes until it finds an accepted start character. It then cuts each sentence at the ETX byte,
 * reports an ACK-led sentence to the command manager as an OK response, and passes every other
 * sentence to parseSentence. parseSentence picks a fixed-column layout from the first character
 * and a minimum length, converts distances to metres and angles to decimal degrees according to
 * unit letters in the sentence, and posts either a bearing pair or a PolarObservation. The '?' and
 * '(' layouts also infer the vertical angle mode and save it in the shared SystemConfig, which the
 * '*' and 'R' layouts then read.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.NumberParser;
import com.melvilor.base.UnitType;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import app.event.EventPoster;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;

/**
 * Keeps no state of its own; the byte buffer `reader` comes from the superclass.
 */
public class TpsAsciiParser extends TpsCommand
{

	@Override
	public CommandParseType getParseType()
	{
		// Identifies this parser to the command framework as the TPS ASCII format.
		return CommandParseType.PARSE_TYPE_TPS_ASCII;
	}
	
	@Override
	public void onData(byte[] buffer, int nSize)
	{
		// Bytes accumulate across calls, so a sentence split over several reads is parsed once its
		// ETX arrives.
		reader.append(buffer, nSize);
		
		// Each pass either drops one byte, consumes one whole sentence, or stops to wait for more
		// data.
		while (reader.size() > 0)
		{
			byte byteFirst = reader.peek(0);
			// Any byte that is not ACK, 0x07 or one of the six leading characters is dropped one
			// at a time, so the loop resyncs after noise or a cut-off sentence.
			if (byteFirst != 0x06 && byteFirst != 0x07 && byteFirst != '<' && byteFirst != '?' && byteFirst != 'R' && byteFirst != '(' && byteFirst != '*' && byteFirst != '\'')
			{
				reader.discard(1);
				continue;
			}
			
			// The ETX position is also the sentence length without the ETX; a non-positive result
			// means no complete sentence is buffered yet, so the bytes are kept for the next call.
			int nCommandLen = reader.indexOf((byte)0x03);
			if (0 >= nCommandLen)
			{
				break;
			}
			
			byte[] commandBuffer = new byte[nCommandLen + 10];
			// Consumes the sentence including its ETX, so the next pass starts at the following
			// byte and the string ends with the ETX character.
			reader.read(commandBuffer, nCommandLen + 1);
			String strMessage = new String(commandBuffer, 0, nCommandLen + 1);
			// An ACK-led sentence carries no data and is reported as a fixed OK response; a
			// 0x07-led one goes to parseSentence, where no branch matches, so it is consumed with
			// no event.
			if (byteFirst == 0x06)
			{
				TpsCommandManager.getInstance().onResponse("@TPOK;");
			}
			else
			{
				parseSentence(strMessage);
			}
		}		
	}
	
	/**
	 * Parse ASCII
	 * @param message	one sentence, terminated by ETX
	 */
	public void parseSentence(String message)
	{
		// Angles only
		if ((message.charAt(0) == '<' || message.charAt(0) == '\'') && message.length() > 16)
		{
			// With a sign at column 9, each angle has 8 digits and the unit letter sits at column
			// 23; without it, each angle has 7 digits and the letter sits at column 21.
			double dPositionAngle = 0.0;
			double dHorizontalAngle = 0.0;
			// Stays empty when the sentence is too short to hold the unit letter, which selects
			// the degree layout.
			String strhhmmss = "";
			if ((message.charAt(9) == '+' || message.charAt(9) == '-') && message.length() > 18)
			{
				if (message.length() > 24)
				{
					strhhmmss = message.substring(23, 24);
				}
				if (strhhmmss.equals("g"))
				{
					// Gon becomes degrees via 0.9, since there are 400 gon to a circle: digits 123
					// and 45670 give (123 + 0.4567) * 0.9 = 111.11103.
					dPositionAngle = (NumberParser.parseInt(message.substring(1, 4)) + NumberParser.parseInt(message.substring(4, 9)) * 0.00001) * 0.9;
					dHorizontalAngle = (NumberParser.parseInt(message.substring(10, 13)) + NumberParser.parseInt(message.substring(13, 18)) * 0.00001) * 0.9;
				}
				else if (strhhmmss.equals("m"))
				{
					// Mils become degrees at 6400 per circle: digits 01600 and 500 give 1600.5 /
					// 6400 * 360 = 90.028125.
					dPositionAngle = (NumberParser.parseInt(message.substring(1, 6)) + NumberParser.parseInt(message.substring(6, 9)) * 0.001) / 6400.0 * 360.0;
					dHorizontalAngle = (NumberParser.parseInt(message.substring(10, 15)) + NumberParser.parseInt(message.substring(15, 18)) * 0.001) / 6400.0 * 360.0;
				}
				else
				{
					// The last three digits are tenths of seconds, hence 36000: digits 123, 45 and
					// 305 give 123 + 0.75 + 0.0084722 = 123.7584722.
					dPositionAngle = NumberParser.parseInt(message.substring(1, 4)) + NumberParser.parseInt(message.substring(4, 6)) / 60.0 + NumberParser.parseInt(message.substring(6, 9)) / 36000.0;
					dHorizontalAngle = NumberParser.parseInt(message.substring(10, 13)) + NumberParser.parseInt(message.substring(13, 15)) / 60.0 + NumberParser.parseInt(message.substring(15, 18)) / 36000.0;
				}
				
				// The sign at column 9 applies only to the second angle.
				if (message.charAt(9) == '-')
				{
					dHorizontalAngle *= -1.0;
				}
				
				EventPoster.postBearing(dPositionAngle, dHorizontalAngle);
			}
			else
			{
				// The unsigned layout uses the same units with one fewer fractional digit per
				// angle, so gon keeps 4 decimals, mils keep 2 and seconds are whole.
				if (message.length() > 22)
				{
					strhhmmss = message.substring(21, 22);
				}
				if (strhhmmss.equals("g"))
				{
					dPositionAngle = (NumberParser.parseInt(message.substring(1, 4)) + NumberParser.parseInt(message.substring(4, 8)) * 0.0001) * 0.9;
					dHorizontalAngle = (NumberParser.parseInt(message.substring(9, 12)) + NumberParser.parseInt(message.substring(12, 16)) * 0.0001) * 0.9;
				}
				else if (strhhmmss.equals("m"))
				{
					dPositionAngle = (NumberParser.parseInt(message.substring(1, 6)) + NumberParser.parseInt(message.substring(6, 8)) * 0.01) / 6400.0 * 360.0;
					dHorizontalAngle = (NumberParser.parseInt(message.substring(9, 14)) + NumberParser.parseInt(message.substring(14, 16)) * 0.01) / 6400.0 * 360.0;
				}
				else
				{
					dPositionAngle = NumberParser.parseInt(message.substring(1, 4)) + NumberParser.parseInt(message.substring(4, 6)) / 60.0 + NumberParser.parseInt(message.substring(6, 8)) / 3600.0;
					// Example: digits 123, 45 and 30 give 123 + 0.75 + 0.0083333 = 123.7583333
					// degrees.
					dHorizontalAngle = NumberParser.parseInt(message.substring(9, 12)) + NumberParser.parseInt(message.substring(12, 14)) / 60.0 + NumberParser.parseInt(message.substring(14, 16)) / 3600.0;
				}
				
				EventPoster.postBearing(dPositionAngle, dHorizontalAngle);
			}
			return;
		}

		// The '?' layout has the slope distance at columns 2-9, a unit letter at 10, 7-digit
		// angles at 11-17 and 19-25, an angle letter at 26, a second distance at 27-35, then three
		// integer fields; sentences of 45 characters or fewer are ignored.
		if (message.charAt(0) == '?' && message.length() > 45)
		{
			String strUnitType = message.substring(10, 11);
			
			UnitType unit = UnitType.UNIT_TYPE_METER;
			
			// Both the feet and the inch letter use the project length unit when it is
			// UNIT_TYPE_FEET_USA and UNIT_TYPE_FEET_IOS otherwise; any other letter means metres.
			if (strUnitType.equals("f") || strUnitType.equals("i"))
			{
				unit = ProjectManager.getInstance().getLengthUnit();  
				if (unit != UnitType.UNIT_TYPE_FEET_USA)
				{
					unit = UnitType.UNIT_TYPE_FEET_IOS;  
				}
			}

			double dSD = 0.0;
			if (strUnitType.equals("i"))
			{
				// In inch mode, 5 digits of feet are followed by 3 digits of tenths of an inch:
				// digits 00012 and 045 give 12 + 4.5 / 12 = 12.375 feet before conversion.
				dSD = NumberParser.parseInt(message.substring(2, 7)) + NumberParser.parseInt(message.substring(7, 10)) * 0.1 / 12.0;
			}
			else
			{
				// Otherwise 8 digits count thousandths: digits 00123456 give 123.456 in the chosen
				// unit.
				dSD = NumberParser.parseInt(message.substring(2, 10)) * 0.001;
			}
			// Converted so the stored distance is in metres whatever the unit letter.
			dSD = unit.toMeters(dSD);
			
			double dPositionAngle = 0.0;
			double dHorizontalAngle = 0.0;
			// The angle digits split as in the unsigned angles-only layout but start at column 11,
			// with the unit letter right after the second angle.
			String strAnglePrecision = message.substring(26, 27);
			if (strAnglePrecision.equals("g"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(11, 14)) + NumberParser.parseInt(message.substring(14, 18)) * 0.0001) * 0.9;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(19, 22)) + NumberParser.parseInt(message.substring(22, 26)) * 0.0001) * 0.9;
			}
			else if (strAnglePrecision.equals("m"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(11, 16)) + NumberParser.parseInt(message.substring(16, 18)) * 0.01) / 6400.0 * 360.0;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(19, 24)) + NumberParser.parseInt(message.substring(24, 26)) * 0.01) / 6400.0 * 360.0;
			}
			else
			{
				dPositionAngle = NumberParser.parseInt(message.substring(11, 14)) + NumberParser.parseInt(message.substring(14, 16)) / 60.0 + NumberParser.parseInt(message.substring(16, 18)) / 3600.0;
				dHorizontalAngle = NumberParser.parseInt(message.substring(19, 22)) + NumberParser.parseInt(message.substring(22, 24)) / 60.0 + NumberParser.parseInt(message.substring(24, 26)) / 3600.0;
			}
			double dR = 0.0;
			if (strUnitType.equals("i"))
			{
				// Same encoding as the slope distance, but with 6 digits of feet or 9 metric
				// digits.
				dR = NumberParser.parseInt(message.substring(27, 33)) + NumberParser.parseInt(message.substring(33, 36)) * 0.1 / 12.0;
			}
			else
			{
				dR = NumberParser.parseInt(message.substring(27, 36)) * 0.001;
			}
			dR = unit.toMeters(dR);
			
			// A single digit; this field and the next two are stored as parsed, with no scaling.
			int nQuality = NumberParser.parseInt(message.substring(36, 37));
			
			int nTargetType = NumberParser.parseInt(message.substring(39, 42));
				
			int nTemperature = NumberParser.parseInt(message.substring(42, 45));
			
			// Picks the reading of the first angle whose sine projection of the slope distance
			// lies closer to the second distance: with slope 100 and angle 30, sin(60) gives 86.60
			// and sin(30) gives 50.00, so a second distance of 86 picks TYPE_HORIZONTAL and 51
			// keeps TYPE_VERTICAL.
			AngleMode verticalAngleMode = AngleMode.TYPE_VERTICAL;
			double zh = (90.0 - dPositionAngle) * Math.PI / 180.0; 
			if (Math.abs(Math.abs(dSD * Math.sin(zh)) - dR) < Math.abs(Math.abs(dSD * Math.sin(dPositionAngle * Math.PI / 180.0)) - dR))
			{
				verticalAngleMode = AngleMode.TYPE_HORIZONTAL;
			}
			// Written and saved only when it changes, so repeated observations in the same mode do
			// not rewrite the configuration.
			if (SystemConfig.getInstance().getVerticalAngleMode() != verticalAngleMode)
			{
				SystemConfig.getInstance().setVerticalAngleMode(verticalAngleMode);
				SystemConfig.getInstance().saveConfig();
			}
			
			PolarObservation polar = new PolarObservation();
			// Correction values come from TpsAntennaSettings as they stand at parse time.
			polar.correction.copyFrom(TpsAntennaSettings.getInstance());
			polar.mode = verticalAngleMode;
			polar.distance = dSD;
			polar.horizontalDistance = dR;
			polar.bearing = dHorizontalAngle;
			polar.zenithAngle = dPositionAngle;
			// Uses getZenithAngle, so it must follow the mode and zenithAngle assignments; with
			// slope 100 and cosine 0.5 the height difference is 50.
			polar.heightDifference = dSD * Math.cos(polar.getZenithAngle() * Math.PI / 180.0);
			polar.accumulatedAngle = nQuality;
			polar.drift = nTargetType;
			polar.spin = nTemperature;
			
			// Subscribers receive the fully filled observation only after every field is set.
			EventPoster.postStation(polar);
			return;
		}

		// The '*' layout has a 9-digit first distance in ten-thousandths, a unit letter at 11,
		// 8-digit angles at 12-19 and 21-28, an angle letter at 29 and a 10-digit second distance
		// at 30-39, with the three integer fields after it.
		if (message.charAt(0) == '*' && message.length() > 52)
		{
			double dPositionAngle = 0.0;
			double dHorizontalAngle = 0.0;
			String strUnitType = message.substring(11, 12);
			
			UnitType unit = UnitType.UNIT_TYPE_METER;
			
			if (strUnitType.equals("f") || strUnitType.equals("i"))
			{
				unit = ProjectManager.getInstance().getLengthUnit();  
				if (unit != UnitType.UNIT_TYPE_FEET_USA)
				{
					unit = UnitType.UNIT_TYPE_FEET_IOS;  
				}
			}

			double dSD = 0.0;
			if (strUnitType.equals("i"))
			{
				// Inch mode stores hundredths of an inch here: digits 00012 and 0450 give 12 + 4.5
				// / 12 = 12.375 feet.
				dSD = NumberParser.parseInt(message.substring(2, 7)) + NumberParser.parseInt(message.substring(7, 11)) * 0.01 / 12.0;
			}
			else
			{
				// Example: digits 000123456 times 0.0001 give 12.3456.
				dSD = NumberParser.parseInt(message.substring(2, 11)) * 0.0001;
			}
			dSD = unit.toMeters(dSD);
			
			String strAnglePrecision = message.substring(29, 30);
			if (strAnglePrecision.equals("g"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(12, 15)) + NumberParser.parseInt(message.substring(15, 20)) * 0.00001) * 0.9;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(21, 24)) + NumberParser.parseInt(message.substring(24, 29)) * 0.00001) * 0.9;
			}
			else if (strAnglePrecision.equals("m"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(12, 17)) + NumberParser.parseInt(message.substring(17, 20)) * 0.001) / 6400.0 * 360.0;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(21, 26)) + NumberParser.parseInt(message.substring(26, 29)) * 0.001) / 6400.0 * 360.0;
			}
			else
			{
				// The last three digits are tenths of seconds, as in the signed angles-only
				// layout.
				dPositionAngle = NumberParser.parseInt(message.substring(12, 15)) + NumberParser.parseInt(message.substring(15, 17)) / 60.0 + NumberParser.parseInt(message.substring(17, 20)) / 36000.0;
				dHorizontalAngle = NumberParser.parseInt(message.substring(21, 24)) + NumberParser.parseInt(message.substring(24, 26)) / 60.0 + NumberParser.parseInt(message.substring(26, 29)) / 36000.0;
			}
			double dR = 0.0;
			if (strUnitType.equals("i"))
			{
				dR = NumberParser.parseInt(message.substring(30, 36)) + NumberParser.parseInt(message.substring(36, 40)) * 0.01 / 12.0;
			}
			else
			{
				dR = NumberParser.parseInt(message.substring(30, 40)) * 0.0001;
			}
			dR = unit.toMeters(dR);
			
			int nQuality = NumberParser.parseInt(message.substring(40, 41));
			
			// Parsed as integers and widened to double for storage.
			double dTargetType = NumberParser.parseInt(message.substring(43, 48));
				
			double dTemperature = NumberParser.parseInt(message.substring(48, 52));
			
			PolarObservation polar = new PolarObservation();
			polar.correction.copyFrom(TpsAntennaSettings.getInstance());
			// The mode is not inferred here; it is the value last saved by a '?' or '(' sentence
			// or already present in the configuration.
			polar.mode = SystemConfig.getInstance().getVerticalAngleMode();
			// The first distance is stored as horizontalDistance and the second as
			// heightDifference, so the slope distance is their hypotenuse: 30 and 40 give 50.
			polar.distance = Math.sqrt(dSD * dSD + dR * dR);
			polar.horizontalDistance = dSD;
			polar.heightDifference = dR;
			polar.bearing = dHorizontalAngle;
			polar.zenithAngle = dPositionAngle;
			polar.accumulatedAngle = nQuality;
			polar.drift = dTargetType;
			polar.spin = dTemperature;
			
			EventPoster.postStation(polar);
			return;
		}
		
		// The '(' layout uses the field positions and scaling of '*' but treats the distances as
		// '?' does: the first is the slope distance, the height difference is derived from it, and
		// the mode is inferred and saved.
		if (message.charAt(0) == '('  && message.length() > 52)
		{
			double dPositionAngle = 0.0;
			double dHorizontalAngle = 0.0;
			String strUnitType = message.substring(11, 12);
			
			UnitType unit = UnitType.UNIT_TYPE_METER;
			
			if (strUnitType.equals("f") || strUnitType.equals("i"))
			{
				unit = ProjectManager.getInstance().getLengthUnit();  
				if (unit != UnitType.UNIT_TYPE_FEET_USA)
				{
					unit = UnitType.UNIT_TYPE_FEET_IOS;  
				}
			}

			double dSD = 0.0;
			if (strUnitType.equals("i"))
			{
				dSD = NumberParser.parseInt(message.substring(2, 7)) + NumberParser.parseInt(message.substring(7, 11)) * 0.01 / 12.0;
			}
			else
			{
				dSD = NumberParser.parseInt(message.substring(2, 11)) * 0.0001;
			}
			dSD = unit.toMeters(dSD);
			
			String strAnglePrecision = message.substring(29, 30);
			if (strAnglePrecision.equals("g"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(12, 15)) + NumberParser.parseInt(message.substring(15, 20)) * 0.00001) * 0.9;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(21, 24)) + NumberParser.parseInt(message.substring(24, 29)) * 0.00001) * 0.9;
			}
			else if (strAnglePrecision.equals("m"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(12, 17)) + NumberParser.parseInt(message.substring(17, 20)) * 0.001) / 6400.0 * 360.0;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(21, 26)) + NumberParser.parseInt(message.substring(26, 29)) * 0.001) / 6400.0 * 360.0;
			}
			else
			{
				dPositionAngle = NumberParser.parseInt(message.substring(12, 15)) + NumberParser.parseInt(message.substring(15, 17)) / 60.0 + NumberParser.parseInt(message.substring(17, 20)) / 36000.0;
				dHorizontalAngle = NumberParser.parseInt(message.substring(21, 24)) + NumberParser.parseInt(message.substring(24, 26)) / 60.0 + NumberParser.parseInt(message.substring(26, 29)) / 36000.0;
			}
			double dR = 0.0;
			if (strUnitType.equals("i"))
			{
				dR = NumberParser.parseInt(message.substring(30, 36)) + NumberParser.parseInt(message.substring(36, 40)) * 0.01 / 12.0;
			}
			else
			{
				dR = NumberParser.parseInt(message.substring(30, 40)) * 0.0001;
			}
			dR = unit.toMeters(dR);
			
			int nQuality = NumberParser.parseInt(message.substring(40, 41));
			
			double dTargetType = NumberParser.parseInt(message.substring(43, 48));
				
			double dTemperature = NumberParser.parseInt(message.substring(48, 52));
			
			// Same mode inference as in the '?' layout, applied to the higher-resolution
			// distances.
			AngleMode verticalAngleMode = AngleMode.TYPE_VERTICAL;
			double zh = (90.0 - dPositionAngle) * Math.PI / 180.0; 
			if (Math.abs(Math.abs(dSD * Math.sin(zh)) - dR) < Math.abs(Math.abs(dSD * Math.sin(dPositionAngle * Math.PI / 180.0)) - dR))
			{
				verticalAngleMode = AngleMode.TYPE_HORIZONTAL;
			}
			if (SystemConfig.getInstance().getVerticalAngleMode() != verticalAngleMode)
			{
				SystemConfig.getInstance().setVerticalAngleMode(verticalAngleMode);
				SystemConfig.getInstance().saveConfig();
			}
			
			PolarObservation polar = new PolarObservation();
			polar.correction.copyFrom(TpsAntennaSettings.getInstance());
			polar.mode = verticalAngleMode;
			polar.distance = dSD;
			polar.horizontalDistance = dR;
			polar.bearing = dHorizontalAngle;
			polar.zenithAngle = dPositionAngle;
			polar.heightDifference = dSD * Math.cos(polar.getZenithAngle() * Math.PI / 180.0);
			polar.accumulatedAngle = nQuality;
			polar.drift = dTargetType;
			polar.spin = dTemperature;
			
			EventPoster.postStation(polar);
			return;
		}		
		
		// The 'R' layout uses the field positions and scaling of '?' but stores the distances as
		// '*' does, with the mode read from SystemConfig.
		if (message.charAt(0) == 'R' && message.length() > 45)
		{
			String strUnitType = message.substring(10, 11);
			
			UnitType unit = UnitType.UNIT_TYPE_METER;
			
			if (strUnitType.equals("f") || strUnitType.equals("i"))
			{
				unit = ProjectManager.getInstance().getLengthUnit();  
				if (unit != UnitType.UNIT_TYPE_FEET_USA)
				{
					unit = UnitType.UNIT_TYPE_FEET_IOS;  
				}
			}

			double dSD = 0.0;
			if (strUnitType.equals("i"))
			{
				dSD = NumberParser.parseInt(message.substring(2, 7)) + NumberParser.parseInt(message.substring(7, 10)) * 0.1 / 12.0;
			}
			else
			{
				dSD = NumberParser.parseInt(message.substring(2, 10)) * 0.001;
			}
			dSD = unit.toMeters(dSD);
			
			double dPositionAngle = 0.0;
			double dHorizontalAngle = 0.0;
			String strAnglePrecision = message.substring(26, 27);
			if (strAnglePrecision.equals("g"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(11, 14)) + NumberParser.parseInt(message.substring(14, 18)) * 0.0001) * 0.9;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(19, 22)) + NumberParser.parseInt(message.substring(22, 26)) * 0.0001) * 0.9;
			}
			else if (strAnglePrecision.equals("m"))
			{
				dPositionAngle = (NumberParser.parseInt(message.substring(11, 16)) + NumberParser.parseInt(message.substring(16, 18)) * 0.01) / 6400.0 * 360.0;
				dHorizontalAngle = (NumberParser.parseInt(message.substring(19, 24)) + NumberParser.parseInt(message.substring(24, 26)) * 0.01) / 6400.0 * 360.0;
			}
			else
			{
				dPositionAngle = NumberParser.parseInt(message.substring(11, 14)) + NumberParser.parseInt(message.substring(14, 16)) / 60.0 + NumberParser.parseInt(message.substring(16, 18)) / 3600.0;
				dHorizontalAngle = NumberParser.parseInt(message.substring(19, 22)) + NumberParser.parseInt(message.substring(22, 24)) / 60.0 + NumberParser.parseInt(message.substring(24, 26)) / 3600.0;
			}
			double dR = 0.0;
			if (strUnitType.equals("i"))
			{
				dR = NumberParser.parseInt(message.substring(27, 33)) + NumberParser.parseInt(message.substring(33, 36)) * 0.1 / 12.0;
			}
			else
			{
				dR = NumberParser.parseInt(message.substring(27, 36)) * 0.001;
			}
			dR = unit.toMeters(dR);
			
			int nQuality = NumberParser.parseInt(message.substring(36, 37));
			
			int nTargetType = NumberParser.parseInt(message.substring(39, 42));
				
			int nTemperature = NumberParser.parseInt(message.substring(42, 45));
			
			PolarObservation polar = new PolarObservation();
			polar.correction.copyFrom(TpsAntennaSettings.getInstance());
			polar.mode = SystemConfig.getInstance().getVerticalAngleMode();
			// Hypotenuse of the two stored distances: 3 and 4 give 5.
			polar.distance = Math.sqrt(dSD * dSD + dR * dR);
			polar.horizontalDistance = dSD;
			polar.heightDifference = dR;
			polar.bearing = dHorizontalAngle;
			polar.zenithAngle = dPositionAngle;
			polar.accumulatedAngle = nQuality;
			polar.drift = nTargetType;
			polar.spin = nTemperature;
			
			EventPoster.postStation(polar);
			return;
		}
	}

}
