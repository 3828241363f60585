/*
 * Serializes and restores a cylinder offset record, and derives a corrected polar observation from
 * it. toBytes writes the type code, the length-prefixed bytes of the base record, then a start
 * group and an end group, each an int flag and two doubles; fromBytes reads the same layout back.
 * getValidGridCoord and getRadius both need both flags set and gridCoord.hasDrift().
 * getValidGridCoord adds the radius from getRadius to the measured horizontal distance and aims at
 * the midpoint of the start and end angles.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;

import survey.geometry.PolarObservation;

import java.util.Arrays;

public class CylinderOffsetRecord extends AbstractSurveyRecord
{
	public boolean startEnabled = false;
	public double startAngle = 0;
	public double startDirection = 0;

	public boolean endEnabled = false;
	public double endAngle = 0;
	public double endDirection = 0;

	@Override
	public byte[] toBytes()
	{
		// 编码基类数据
		byte[] byteBuffer = super.toBytes();

		// Base bytes plus 48: the type code and length take 8, and each of the two groups of flag
		// plus two doubles takes 20.
		byte[] byteDst = new byte[4 + 4 + byteBuffer.length + 4 + 8 + 8 + 4 + 8 + 8];

		int nOffset = 0;

		ByteUtils.writeInt(this.getType().getCode(), byteDst, nOffset);
		nOffset += 4;

		// 基类数据
		int nLength = byteBuffer.length;
		ByteUtils.writeInt(nLength, byteDst, nOffset);
		nOffset += 4;

		if (nLength > 0)
		{
			System.arraycopy(byteBuffer, 0, byteDst, nOffset, nLength);
			nOffset += nLength;
		}

		// Booleans are stored as int 1 or 0, and fromBytes treats only 1 as true.
		int nEnabled = 0;
		if (startEnabled == true)
		{
			nEnabled = 1;
		}
		ByteUtils.writeInt(nEnabled, byteDst, nOffset);
		nOffset += 4;
		ByteUtils.writeDouble(startAngle, byteDst, nOffset);
		nOffset += 8;
		ByteUtils.writeDouble(startDirection, byteDst, nOffset);
		nOffset += 8;

		nEnabled = 0;
		if (endEnabled == true)
		{
			nEnabled = 1;
		}
		ByteUtils.writeInt(nEnabled, byteDst, nOffset);
		nOffset += 4;
		ByteUtils.writeDouble(endAngle, byteDst, nOffset);
		nOffset += 8;
		ByteUtils.writeDouble(endDirection, byteDst, nOffset);
		nOffset += 8;

		return byteDst;
	}

	@Override
	public void copyFrom(BaseRecord record)
	{
		super.copyFrom(record);

		// A record of another type only has its base fields copied; the start and end values here
		// stay as they were.
		if (record instanceof CylinderOffsetRecord)
		{
			CylinderOffsetRecord pointRecord = (CylinderOffsetRecord) record;
			startEnabled = pointRecord.startEnabled;
			startAngle = pointRecord.startAngle;
			startDirection = pointRecord.startDirection;

			endEnabled = pointRecord.endEnabled;
			endAngle = pointRecord.endAngle;
			endDirection = pointRecord.endDirection;
		}
	}

	@Override
	public void fromBytes(byte[] data)
	{
		try
		{
			// Starts at 4 to skip the type code that toBytes writes first. A length of 0 leaves
			// the base fields untouched. Any exception, such as reading past a short array, stops
			// decoding and keeps the fields set so far.
			int nOffset = 4;
			int nLength = ByteUtils.readInt(data, nOffset);
			nOffset += 4;
			if (nLength > 0)
			{
				super.fromBytes(Arrays.copyOfRange(data, nOffset, nOffset + nLength));
			}
			nOffset += nLength;

			int nEnabled = ByteUtils.readInt(data, nOffset);
			startEnabled = (nEnabled == 1);
			nOffset += 4;
			startAngle = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;
			startDirection = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;

			nEnabled = ByteUtils.readInt(data, nOffset);
			endEnabled = (nEnabled == 1);
			nOffset += 4;
			endAngle = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;
			endDirection = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;
		}
		catch (Exception exception)
		{
		}
	}
	
	@Override
	public PolarObservation getValidGridCoord() {
		if(!startEnabled || !endEnabled || !gridCoord.hasDrift()) {
			return null;
		}
		double radius = this.getRadius();
		PolarObservation observation = new PolarObservation();
		observation.copyFrom(this.gridCoord);
		double radian = this.gridCoord.getZenithAngle() * Math.PI / 180.0;
		// Math.abs keeps the horizontal part positive for zenith angles above 180°, and the radius
		// is then added to it.
		observation.horizontalDistance = this.gridCoord.distance * Math.abs(Math.sin(radian)) + radius;
		observation.heightDifference = this.gridCoord.distance * Math.cos(radian);
		observation.distance = Math.sqrt(observation.horizontalDistance * observation.horizontalDistance + observation.heightDifference * observation.heightDifference);

		double dB = startAngle;
		double dE = endAngle;
		// Unwraps the pair so the midpoint takes the short way round. Start 350 and end 10 give
		// end 370 and midpoint 360. Start 10 and end 350 give a spread of 340, which is over 180,
		// so end becomes −10 and the midpoint is 0.
		if (dB > dE) {
			dE += 360.0;
		}
		if (dE - dB > 180) {
			dE -= 360.0;
		}
		observation.bearing = NumberParser.normalizeAngle((dB + dE) / 2.0);
		
		// The zenith is recomputed from the new height difference and slope distance, then
		// converted to the observation's angle mode; a backward sight uses 360 minus that angle.
		double gridZenithAngle = Math.acos(observation.heightDifference / observation.distance) * 180.0 / Math.PI;
		observation.zenithAngle = observation.mode.toDisplayAngle(gridZenithAngle);
		if(this.gridCoord.isBackward()) {
			observation.zenithAngle = observation.mode.toDisplayAngle(360.0 - gridZenithAngle);
		}
		
		return observation;
	}
	
	/**
	 * Only the flags are cleared. The stored angles and directions stay, but with the flags off
	 * getRadius returns 0 and getValidGridCoord returns null.
	 */
	public void reset() {
		startEnabled = false;
		endEnabled = false;

		gridCoord.reset();
	}
	
	public OffsetType getType()
	{
		return OffsetType.TYPE_OFFSET_CYLINDER;
	}
	
	/**
	 * Returns 0 unless both ends are enabled and the grid coordinate has drift.
	 */
	public double getRadius() {
		if(startEnabled && endEnabled && gridCoord.hasDrift()) {
			double dB = startDirection;
			double dE = endDirection;
			// Uses the same unwrapping as the bearing midpoint, applied to the directions and the
			// angles separately, so each spread is taken the short way round.
			if (dB > dE) {
				dE += 360.0;
			}
			if (dE - dB > 180) {
				dE -= 360.0;
			}
			double dBH = startAngle;
			double dEH = endAngle;
			if (dBH > dEH) {
				dEH += 360.0;
			}
			if (dEH - dBH > 180) {
				dEH -= 360.0;
			}
			double dD = Math.abs(dE - dB) / 2.0;
			double dH = Math.abs(dEH - dBH) / 2.0;
			// Half-spreads of both pairs, combined as one angle. Example: a 30° half-spread gives
			// sin = 0.5, so a horizontal distance of 2 gives a radius of 2·0.5/0.5 = 2. The result
			// grows without bound as the angle nears 90°.
			double radian = Math.sqrt(dD * dD + dH * dH) * Math.PI / 180.0;
			
			double distance = this.gridCoord.horizontalDistance * Math.sin(radian) / (1.0 - Math.sin(radian));
			
			return distance;
		}
		return 0.0;
	}

}
