/*
 * Derives an offset point from a survey observation. The point lies offsetDistance away from the
 * observed position along the observation's back azimuth, and offsetHeight above it.
 * calculateLocal, which acts only in local coordinate systems, first converts the observation's
 * BLH to NEh; calculateLocalFinal then applies the offset in the plane and converts the result
 * back into the inherited BLH coordinate. toBytes and fromBytes wrap the inherited 60-byte block
 * and the observation's own bytes in length-prefixed sections, followed by the two offsets.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;

import java.util.Arrays;

public class OffsetSurveyRecord extends OffsetRecordBase {
	public CoordSystemRecord surveyData;
	public double offsetDistance;
	public double offsetHeight;

	public OffsetSurveyRecord() {
		super();
		surveyData = new CoordSystemRecord();
		offsetDistance = 0f;
		offsetHeight = 0f;
	}

	@Override
	public byte[] toBytes() {
		byte[] baseInfo = super.toBytes();
		byte[] surveyInfo = surveyData.toBytes();
		// Layout: base length(4), base block, a zero int(4), observation length(4), observation
		// bytes, offsetDistance(8), offsetHeight(8).
		byte[] buffer = new byte[4 + 4 + baseInfo.length + 4 + surveyInfo.length + 8 + 8];
		int nOffset = 0;

		ByteUtils.writeInt(baseInfo.length, buffer, nOffset);
		nOffset += 4;
		System.arraycopy(baseInfo, 0, buffer, nOffset, baseInfo.length);
		nOffset += baseInfo.length;

		// Written as 0 here; fromBytes steps over it without reading it.
		ByteUtils.writeInt(0, buffer, nOffset);
		nOffset += 4;
		ByteUtils.writeInt(surveyInfo.length, buffer, nOffset);
		nOffset += 4;
		System.arraycopy(surveyInfo, 0, buffer, nOffset, surveyInfo.length);
		nOffset += surveyInfo.length;

		ByteUtils.writeDouble(offsetDistance, buffer, nOffset);
		nOffset += 8;

		ByteUtils.writeDouble(offsetHeight, buffer, nOffset);
		return buffer;
	}

	@Override
	public PointType getPointType() {
		return PointType.POINT_TYPE_OFFSET_SURVEY;
	}

	@Override
	public void calculateLocal() {
		if (surveyData.getCoordSystemType() != SystemType.SYSTEM_TYPE_LOCAL)
			return;

		tagBLHCoord blhCoord = surveyData.getBlhCoord();
		tagNEhCoord nehCoord = surveyData.getNeCoord();
		tagDateTime dateTime = surveyData.getDateTime();

		// Overwrites the observation's own NEh coordinate in place, using the observation's date
		// for the conversion.
		CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

		calculateLocalFinal();
	}

	@Override
	public void copyFrom(OffsetRecordBase src) {
		super.copyFrom(src);

		if (src instanceof OffsetSurveyRecord) {
			surveyData.copyFrom(((OffsetSurveyRecord) src).surveyData);

			this.offsetDistance = ((OffsetSurveyRecord) src).offsetDistance;
			this.offsetHeight = ((OffsetSurveyRecord) src).offsetHeight;
		}
	}

	@Override
	public void fromBytes(byte[] buffer) {
		try {
			int nOffset = 0;
			int nRecordSize = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			super.fromBytes(Arrays.copyOfRange(buffer, nOffset, nOffset + nRecordSize));
			nOffset += nRecordSize;

			// Steps over the zero int that toBytes writes before the observation length.
			nOffset += 4;
			nRecordSize = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			surveyData.loadFromBytes(Arrays.copyOfRange(buffer, nOffset, nOffset + nRecordSize));
			nOffset += nRecordSize;

			offsetDistance = ByteUtils.readDouble(buffer, nOffset);
			nOffset += 8;

			// older records have no offset height
			if (buffer.length < nOffset + 8) {
				// When fewer than 8 bytes remain after offsetDistance, the height is set to 0
				// instead of being read past the end.
				offsetHeight = 0.0;
			} else {
				offsetHeight = ByteUtils.readDouble(buffer, nOffset);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Has no local-system check of its own and uses whatever NEh the observation currently holds,
	 * so call calculateLocal first when that NEh must be fresh.
	 */
	public void calculateLocalFinal() {
		tagNEhCoord nehCoord0 = surveyData.getNeCoord();
		tagDateTime dateTime = surveyData.getDateTime();

		// The reference point is set on the shared CoordSystemManager2 instance before
		// getRotationAngle and nehToBlh are called on it.
		CoordSystemManager2.getInstance().setReferencePoint(surveyData.getLatitude(), surveyData.getLongitude());

		// Converts the back azimuth from degrees to radians and adds the rotation angle as is.
		// With azimuth 90 and rotation 0 the angle is 270 degrees, so an offset of 2 leaves north
		// unchanged and lowers east by 2.
		double dAzimuth0 = getBackAzimuth() * Math.PI / 180.0 + CoordSystemManager2.getInstance().getRotationAngle();
		this.nehCoord.setNorth(nehCoord0.getNorth() + offsetDistance * Math.cos(dAzimuth0));
		this.nehCoord.setEast(nehCoord0.getEast() + offsetDistance * Math.sin(dAzimuth0));
		this.nehCoord.setHeight(nehCoord0.getHeight() + offsetHeight);

		// Writes the result into the inherited blhCoord, using the observation's date.
		CoordSystemManager2.getInstance().nehToBlh(nehCoord, blhCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
	}

	/**
	 * The result is not normalised: an azimuth of 200 gives 380, which the cosine and sine in
	 * calculateLocalFinal treat the same as 20.
	 */
	public double getBackAzimuth() {
		return surveyData.getAzimuth() + 180.0;
	}

	public double getOffsetDistance() {
		return offsetDistance;
	}

	public double getOffsetHeight() {
		return offsetHeight;
	}
}
