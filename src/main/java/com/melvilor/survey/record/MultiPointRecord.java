/*
 * Keeps a list of polar observations on top of the inherited PointRecord state and reduces them to
 * one averaged observation. The byte layout is an int length, the parent's bytes, an int count,
 * then 40 bytes per observation holding five doubles: distance, horizontal distance, height
 * difference, bearing, zenith angle. fromBytes reads the same order back. getValidGridCoord brings
 * every observation onto one face, unwraps angles around 0/360, averages them, and writes the
 * result into the shared gridCoord. copyFrom deep-copies the list only when the source is also a
 * MultiPointRecord.
 */
package com.melvilor.survey.record;

import survey.geometry.PolarObservation;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiPointRecord extends PointRecord {
	public ArrayList<PolarObservation> records = new ArrayList<PolarObservation>();

	@Override
	public byte[] toBytes() {
		byte[] bytes = super.toBytes();
		// The 8 extra bytes hold the two int headers. Example: 20 parent bytes and 2 observations
		// give 28 bytes here, then 108 after the loop.
		byte[] bytesValue = new byte[8 + bytes.length];

		ByteUtils.writeInt(bytes.length, bytesValue, 0);
		if (bytes.length > 0) {
			System.arraycopy(bytes, 0, bytesValue, 4, bytes.length);
		}

		ByteUtils.writeInt(records.size(), bytesValue, 4 + bytes.length);

		for (int k = 0; k < records.size(); ++k) {
			PolarObservation pt = records.get(k);

			byte[] byteData = new byte[40];

			ByteUtils.writeDouble(pt.distance, byteData, 0);
			ByteUtils.writeDouble(pt.horizontalDistance, byteData, 8);
			ByteUtils.writeDouble(pt.heightDifference, byteData, 16);
			ByteUtils.writeDouble(pt.bearing, byteData, 24);
			ByteUtils.writeDouble(pt.zenithAngle, byteData, 32);

			// The buffer is regrown and fully copied for each observation, so each one appends
			// exactly 40 bytes after the previous ones.
			byte[] bytesNew = new byte[bytesValue.length + 40];

			System.arraycopy(bytesValue, 0, bytesNew, 0, bytesValue.length);
			System.arraycopy(byteData, 0, bytesNew, bytesValue.length, 40);
			bytesValue = bytesNew;
		}

		return bytesValue;
	}

	@Override
	public void copyFrom(BaseRecord record) {
		super.copyFrom(record);

		if (record instanceof MultiPointRecord) {
			records.clear();
			for (int k = 0; k < ((MultiPointRecord) record).records.size(); ++k) {
				PolarObservation pt = new PolarObservation();
				pt.copyFrom(((MultiPointRecord) record).records.get(k));

				records.add(pt);
			}
		}
	}

	@Override
	public void fromBytes(byte[] bytes) {
		try {
			int nPosition = 0;

			int nSize = ByteUtils.readInt(bytes, nPosition);
			nPosition += 4;

			if (nSize > 0) {
				// The parent is parsed from its own slice, and only when its stored length is
				// positive. nPosition still advances by nSize either way.
				super.fromBytes(Arrays.copyOfRange(bytes, nPosition, nPosition + nSize));
			}
			nPosition += nSize;

			int nDataCount = ByteUtils.readInt(bytes, nPosition);
			nPosition += 4;

			records.clear();
			for (int k = 0; k < nDataCount; ++k) {
				PolarObservation pt = new PolarObservation();
				// Starts from the current gridCoord, so fields outside the 40-byte layout take
				// gridCoord's values.
				pt.copyFrom(gridCoord);

				pt.distance = ByteUtils.readDouble(bytes, nPosition);
				nPosition += 8;
				pt.horizontalDistance = ByteUtils.readDouble(bytes, nPosition);
				nPosition += 8;
				pt.heightDifference = ByteUtils.readDouble(bytes, nPosition);
				nPosition += 8;
				pt.bearing = ByteUtils.readDouble(bytes, nPosition);
				nPosition += 8;
				pt.zenithAngle = ByteUtils.readDouble(bytes, nPosition);
				nPosition += 8;

				records.add(pt);
			}
		} catch (Exception e) {
		}
	}

	// 获取有效的记录点
	@Override
	public PolarObservation getValidGridCoord() {
		// An empty list yields null, and callers must check for it.
		if (records.size() <= 0) {
			return null;
		}

		double pfSD = 0.0;

		// The preferred face comes from the point data. If no observation is on that face, every
		// observation is on the other one, so flipping makes all of them match and none need
		// conversion.
		boolean isBackward = getPointData().faceFlag;
		boolean bFindValidRecord = false;
		for (int k = 0; k < records.size(); ++k) {
			PolarObservation polarObservation = records.get(k);
			if (polarObservation.isBackward() == isBackward) {
				bFindValidRecord = true;
				break;
			}
		}

		if (!bFindValidRecord) {
			isBackward = !isBackward;
		}

		ArrayList<Double> arV = new ArrayList<Double>();
		ArrayList<Double> arH = new ArrayList<Double>();

		double oldH = 0.0;
		double oldV = 0.0;

		for (int k = 0; k < records.size(); ++k) {
			PolarObservation polarObservation = records.get(k);

			pfSD += (polarObservation.distance / (double) records.size());

			double v = polarObservation.bearing;
			double h = polarObservation.getZenithAngle();
			// An opposite-face reading is converted with zenith 360 − h and bearing + 180,
			// normalized. Example: bearing 10 and zenith 275 become 190 and 85.
			if (isBackward != polarObservation.isBackward()) {
				h = 360.0 - h;
				v = NumberParser.normalizeAngle(v + 180.0);
			}

			// Each angle is shifted by 360 until it lies within 180 of the previous one, so the
			// mean does not break across north. Example: 359.9 then 0.1 becomes 359.9 and 360.1,
			// with a mean of 360.0, normalized later.
			if (arV.size() > 0) {
				while (oldV - v > 180.0) {
					v += 360.0;
				}
				while (oldV - v < -180.0) {
					v -= 360.0;
				}

				while (oldH - h > 180.0) {
					h += 360.0;
				}
				while (oldH - h < -180.0) {
					h -= 360.0;
				}
			}
			oldV = v;
			oldH = h;

			arV.add(oldV);
			arH.add(oldH);
		}

		double pfAngleV = 0.0;
		for (int k = 0; k < arV.size(); ++k) {
			pfAngleV += (arV.get(k) / (double) arV.size());
		}

		double pfAngleH = 0.0;
		for (int k = 0; k < arH.size(); ++k) {
			pfAngleH += (arH.get(k) / (double) arH.size());
		}

		pfAngleV = NumberParser.normalizeAngle(pfAngleV);
		pfAngleH = NumberParser.normalizeAngle(pfAngleH);

		// The last observation supplies all the other fields, and the averaged bearing, zenith and
		// distance overwrite it.
		gridCoord.copyFrom(records.get(records.size()-1));
		gridCoord.bearing = pfAngleV;
		// The averaged zenith goes through the observation's mode before it is stored.
		gridCoord.zenithAngle = gridCoord.mode.toDisplayAngle(pfAngleH);

		gridCoord.distance = pfSD;

		double sinH = Math.sin((Math.PI*gridCoord.getZenithAngle())/180.0);
		double cosH = Math.cos((Math.PI*gridCoord.getZenithAngle())/180.0);

		// HD = |sin z|·SD and VD = cos z·SD, using the stored zenith. Example: z = 90 gives HD =
		// SD and VD ≈ 0.
		gridCoord.horizontalDistance = Math.abs(sinH) * pfSD;
		gridCoord.heightDifference = cosH * pfSD;

		return gridCoord;
	}

	/**
	 * Clears both the observation list and the shared gridCoord.
	 */
	public void reset() {
		records.clear();
		gridCoord.reset();
	}
}
