/*
 * Stores two offset values that replace the bearing and zenith angle of the inherited grid
 * observation, on top of a base survey record. toBytes and fromBytes frame the base record's bytes
 * with a type code and a length prefix, followed by the two doubles. getValidGridCoord builds a
 * new observation from the stored grid coordinate, the offsets and the grid coordinate's
 * horizontal distance.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import survey.geometry.PolarObservation;

import java.util.Arrays;

public class AngleOffsetRecord extends AbstractSurveyRecord {
	/**
	 * Becomes the bearing of the derived observation. offsetY becomes its zenith angle, which is
	 * read in degrees.
	 */
	public double offsetX;
	public double offsetY;

	public AngleOffsetRecord() {
		super();
		offsetX = 0.0;
		offsetY = 0.0;
	}

	@Override
	public byte[] toBytes() {
		byte[] baseInfo = super.toBytes();

		// Layout: type code(4), base length(4), base bytes, offsetX(8), offsetY(8).
		byte[] buffer = new byte[4 + 4 + baseInfo.length + 8 + 8];
		int nOffset = 0;
		ByteUtils.writeInt(getRecordType().getCode(), buffer, nOffset);
		nOffset += 4;

		ByteUtils.writeInt(baseInfo.length, buffer, nOffset);
		nOffset += 4;
		if (baseInfo.length > 0) {
			System.arraycopy(baseInfo, 0, buffer, nOffset, baseInfo.length);
			nOffset += baseInfo.length;
		}

		ByteUtils.writeDouble(offsetX, buffer, nOffset);
		nOffset += 8;

		ByteUtils.writeDouble(offsetY, buffer, nOffset);
		return buffer;
	}

	@Override
	public void copyFrom(BaseRecord src) {
		super.copyFrom(src);

		if (src instanceof AngleOffsetRecord) {
			this.offsetX = ((AngleOffsetRecord) src).offsetX;
			this.offsetY = ((AngleOffsetRecord) src).offsetY;
		}
	}

	@Override
	public void fromBytes(byte[] buffer) {
		try {
			int nOffset = 0;

			// Skips the type code without checking it against getRecordType.
			nOffset += 4;
			int nRecordSize = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;

			if (nRecordSize > 0) {
				super.fromBytes(Arrays.copyOfRange(buffer, nOffset, nOffset + nRecordSize));
			}
			nOffset += nRecordSize;

			offsetX = ByteUtils.readDouble(buffer, nOffset);
			nOffset += 8;

			offsetY = ByteUtils.readDouble(buffer, nOffset);
		} catch (Exception e) {
		}
	}

	@Override
	public PolarObservation getValidGridCoord() {
		// Returns null when the grid coordinate reports no drift, so callers must handle a missing
		// result.
		if (!gridCoord.hasDrift()) {
			return null;
		}

		PolarObservation polarObservation = new PolarObservation();
		polarObservation.copyFrom(gridCoord);
		polarObservation.bearing = offsetX;
		polarObservation.zenithAngle = offsetY;

		// Converts degrees to radians. For a zenith of 60 and a horizontal distance of 10,
		// distance becomes 10 / 0.866 = 11.547 and the height difference becomes 0.5 * 11.547 =
		// 5.77.
		double dTiltAngle = polarObservation.getZenithAngle() * Math.PI / 180.0;

		// near-horizontal sight: keep the measured distance
		if (Math.abs(Math.sin(dTiltAngle)) < 0.00000001) {
			polarObservation.distance = gridCoord.distance;
		} else {
			// Derives the slope distance from the horizontal distance. The guard above avoids
			// dividing by a sine near 0, which happens at zenith 0 or 180.
			polarObservation.distance = gridCoord.horizontalDistance / Math.abs(Math.sin(dTiltAngle));
		}

		polarObservation.horizontalDistance = gridCoord.horizontalDistance;
		polarObservation.heightDifference = Math.cos(dTiltAngle) * polarObservation.distance;
		return polarObservation;
	}

	public OffsetType getRecordType() {
		return OffsetType.TYPE_OFFSET_ANGLE;
	}

	/**
	 * Clears both offsets and resets the grid coordinate in place.
	 */
	public void reset() {
		offsetX = 0.0;
		offsetY = 0.0;
		gridCoord.reset();
	}
}
