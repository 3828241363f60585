/*
 * Serializes and restores a distance offset record, and applies its three offsets to the measured
 * grid observation. toBytes writes the type code, the length-prefixed base record bytes, then the
 * side, forward and height offsets as doubles. fromBytes reads them in the same order after
 * skipping the type code. getValidGridCoord returns null when the grid coordinate has no drift.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;

import survey.geometry.PolarObservation;

import java.util.Arrays;

public class DistanceOffsetRecord extends AbstractSurveyRecord
{
	public double heightOffset = 0;
	public double sideOffset = 0;
	public double forwardOffset = 0;

	@Override
	public byte[] toBytes()
	{
		// 编码基类数据
		byte[] byteBuffer = super.toBytes();

		byte[] byteDst = new byte[4 + 4 + byteBuffer.length + 8 + 8 + 8];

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

		// Write order is side, forward, height, which differs from the field declarations;
		// fromBytes must keep this order.
		ByteUtils.writeDouble(sideOffset, byteDst, nOffset);
		nOffset += 8;
		ByteUtils.writeDouble(forwardOffset, byteDst, nOffset);
		nOffset += 8;
		ByteUtils.writeDouble(heightOffset, byteDst, nOffset);
		nOffset += 8;

		return byteDst;
	}

	@Override
	public void copyFrom(BaseRecord record)
	{
		super.copyFrom(record);

		if (record instanceof DistanceOffsetRecord)
		{
			DistanceOffsetRecord pointRecord = (DistanceOffsetRecord) record;
			sideOffset = pointRecord.sideOffset;
			forwardOffset = pointRecord.forwardOffset;
			heightOffset = pointRecord.heightOffset;
		}
	}

	@Override
	public void fromBytes(byte[] data)
	{
		try
		{
			// Skips the 4-byte type code. Any exception stops decoding and keeps the values read
			// so far.
			int nOffset = 4;
			int nLength = ByteUtils.readInt(data, nOffset);
			nOffset += 4;
			if (nLength > 0)
			{
				super.fromBytes(Arrays.copyOfRange(data, nOffset, nOffset + nLength));
			}
			nOffset += nLength;

			sideOffset = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;
			forwardOffset = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;
			heightOffset = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;
		}
		catch (Exception exception)
		{
		}
	}
	
	@Override
	public PolarObservation getValidGridCoord() {
		if(!gridCoord.hasDrift()) {
			return null;
		}
		
		PolarObservation observation = new PolarObservation();
		observation.copyFrom(this.gridCoord);
		double radian = this.gridCoord.getZenithAngle() * Math.PI / 180.0;
		// The forward offset lengthens the horizontal distance, and the height offset shifts the
		// height difference, before the side offset is applied.
		observation.horizontalDistance = this.gridCoord.distance * Math.abs(Math.sin(radian)) + forwardOffset;
		observation.heightDifference = this.gridCoord.distance * Math.cos(radian) + heightOffset;
		
		// The side offset turns the sight. With horizontal 4 and side 3, the delta is atan2(3, 4)
		// ≈ 36.87°, the bearing drops by that much, and the horizontal distance becomes 4 / 0.8 =
		// 5.
		double dDirectionDelta = Math.atan2(sideOffset, observation.horizontalDistance);
		
		observation.bearing = NumberParser.normalizeAngle(this.gridCoord.bearing - dDirectionDelta * 180.0 / Math.PI);
		observation.horizontalDistance /= Math.abs(Math.cos(dDirectionDelta));
		observation.distance = Math.sqrt(observation.horizontalDistance * observation.horizontalDistance + observation.heightDifference * observation.heightDifference);

		double gridZenithAngle = Math.acos(observation.heightDifference / observation.distance) * 180.0 / Math.PI;
		observation.zenithAngle = observation.mode.toDisplayAngle(gridZenithAngle);
		// Backward sights report 360 minus the grid zenith, converted to the display mode.
		if(this.gridCoord.isBackward()) {
			observation.zenithAngle = observation.mode.toDisplayAngle(360.0 - gridZenithAngle);
		}
		
		return observation;
	}

	public OffsetType getType()
	{
		return OffsetType.TYPE_OFFSET_DISTANCE;
	}
}
