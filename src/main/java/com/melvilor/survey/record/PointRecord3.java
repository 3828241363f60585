/*
 * Wraps one survey, averaged, TPS, offset or plain point in a single record, where the point type
 * decides which sub-record field holds the data. setPointType creates the matching sub-record and
 * nulls the others. The coordinate, type, date and byte accessors then dispatch either on the
 * point type or on whichever sub-record is set. toBackupBytes writes the header fields, the active
 * sub-record, the stakeout data and the attachment as length-prefixed sections. fromBackupBytes
 * reads them back and restores the point type before the sub-record bytes, so those bytes land in
 * an object of the right class.
 */
package com.melvilor.survey.record;

import android.util.Log;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.stakeout.StakeoutElement;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PointRecord3 {
	public long recordId;
	public String name;
	public String code;
	public String remark;
	public int extraType;
	public long targetIndex;

	/**
	 * Private, so it changes only through the constructors, setPointType and copyFrom. The default
	 * constructor sets it without creating any sub-record.
	 */
	private PointType pointType;
	public WorkMode workMode;

	/**
	 * After setPointType, at most one of surveyRecord, plainRecord, offsetRecord, tpsRecord and
	 * averageRecord is non-null.
	 */
	public CoordSystemRecord surveyRecord;
	public PointRecord2 plainRecord;
	/**
	 * For the two offset types setPointType handles, this holds an OffsetSurveyRecord or a
	 * TiltLaserRecord.
	 */
	public OffsetRecordBase offsetRecord;
	/**
	 * Its class follows the TPS type; for example, the angle-offset type gets an
	 * AngleOffsetRecord.
	 */
	public BaseRecord tpsRecord;
	public PointGroupRecord averageRecord;
	public StakeoutElement stakeoutData;

	public SurveyRecord attachment;

	/**
	 * Leaves every sub-record null, so getCoord and getNehCoord return null on every branch until
	 * setPointType is called.
	 */
	public PointRecord3() {
		recordId = -1;
		name = "";
		code = "";
		remark = "";
		extraType = 0;
		targetIndex = -1;
		pointType = PointType.POINT_TYPE_SURVEY_SMOOTH;
		workMode = WorkMode.WORK_MODE_NULL;
		surveyRecord = null;
		plainRecord = null;
		offsetRecord = null;
		tpsRecord = null;
		averageRecord = null;
		stakeoutData = null;
		attachment = null;
	}

	public PointRecord3(PointType pointType1) {
		recordId = -1;
		name = "";
		code = "";
		remark = "";
		extraType = 0;
		targetIndex = -1;
		pointType = pointType1;
		workMode = WorkMode.WORK_MODE_NULL;
		surveyRecord = null;
		plainRecord = null;
		offsetRecord = null;
		tpsRecord = null;
		averageRecord = null;
		stakeoutData = null;
		attachment = null;

		// The sub-record fields are cleared first, so setPointType builds a fresh sub-record for
		// pointType1.
		setPointType(pointType1);
	}

	/**
	 * Dispatches on pointType, whereas setCoord picks the first non-null sub-record. The two agree
	 * when the sub-records are as setPointType leaves them.
	 */
	public tagBLHCoord getCoord() {
		if (pointType.isSurvey()) {
			if (null == surveyRecord) {
				return null;
			}
			return ((GnssSurveyRecord) surveyRecord).blhCoord;
		} else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
			if (null == averageRecord) {
				return null;
			}
			return averageRecord.blh;
		} else if (pointType.isTps()) {
			if (null == tpsRecord) {
				return null;
			}
			return tpsRecord.blhCoord;
		} else if (pointType.isOffset()) {
			if (null == offsetRecord) {
				return null;
			}
			return offsetRecord.blhCoord;
		}

		// Every type not matched above falls through to the plain record.
		if (null == plainRecord) {
			return null;
		}
		return plainRecord.blh;
	}

	public tagNEhCoord getNehCoord() {
		if (pointType.isSurvey()) {
			if (null == surveyRecord) {
				return null;
			}
			return ((GnssSurveyRecord) surveyRecord).neCoord;
		} else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
			if (null == averageRecord) {
				return null;
			}
			return averageRecord.neh;
		} else if (pointType.isTps()) {
			if (null == tpsRecord) {
				return null;
			}
			return tpsRecord.neCoord;
		} else if (pointType.isOffset()) {
			if (null == offsetRecord) {
				return null;
			}
			return offsetRecord.nehCoord;
		}

		if (null == plainRecord) {
			return null;
		}
		return plainRecord.neh;
	}

	/**
	 * Checks the survey, average, plain, TPS and offset records in that order. Except for the
	 * survey record, the passed object itself is stored, so later changes to pointCoord show in
	 * this record.
	 */
	public void setCoord(tagBLHCoord pointCoord) {
		if (null != surveyRecord) {
			((GnssSurveyRecord) surveyRecord).setBlhCoord(pointCoord);
		} else if (null != averageRecord) {
			averageRecord.blh = pointCoord;
		} else if (null != plainRecord) {
			((PointRecord2) plainRecord).blh = pointCoord;
		} else if (null != tpsRecord) {
			tpsRecord.blhCoord = pointCoord;
		} else if (null != offsetRecord) {
			offsetRecord.blhCoord = pointCoord;
		}
	}

	public void setNehCoord(tagNEhCoord pointCoord) {
		if (null != surveyRecord) {
			((GnssSurveyRecord) surveyRecord).setNeCoord(pointCoord);
		} else if (null != averageRecord) {
			averageRecord.neh = pointCoord;
		} else if (null != plainRecord) {
			((PointRecord2) plainRecord).neh = pointCoord;
		} else if (null != tpsRecord) {
			tpsRecord.neCoord = pointCoord;
		} else if (null != offsetRecord) {
			offsetRecord.nehCoord = pointCoord;
		}
	}

	/**
	 * With no sub-record set, NEh is reported. A survey record always gives BLH, TPS and offset
	 * records give NEh, and average and plain records report their own stored type.
	 */
	public CoordType getCoordType() {
		if (null != surveyRecord) {
			return CoordType.TYPE_COORD_BLH;
		} else if (null != averageRecord) {
			return averageRecord.coordType;
		} else if (null != plainRecord) {
			return ((PointRecord2) plainRecord).coordType;
		} else if (null != tpsRecord) {
			return CoordType.TYPE_COORD_NEH;
		} else if (null != offsetRecord) {
			return CoordType.TYPE_COORD_NEH;
		}

		return CoordType.TYPE_COORD_NEH;
	}

	/**
	 * Has an effect only on plain records; for any other sub-record it does nothing.
	 */
	public void setCoordType(CoordType coordType) {
		if (null != plainRecord) {
			plainRecord.coordType = coordType;
		}
	}

	/**
	 * For offset points this returns the nested observation. Otherwise it returns surveyRecord,
	 * which setPointType leaves null unless the type is a survey type.
	 */
	public CoordSystemRecord getSurveyData() {
		if (pointType.isOffset() && offsetRecord != null) {
			if (offsetRecord instanceof TiltLaserRecord) {
				return ((TiltLaserRecord) offsetRecord).observation;
			}
			if (offsetRecord instanceof OffsetSurveyRecord) {
				return ((OffsetSurveyRecord) offsetRecord).surveyData;
			}
		}

		return surveyRecord;
	}

	public PointType getPointType() {
		return pointType;
	}

	public tagDateTime getDateTime() {
		if (null != surveyRecord) {
			return surveyRecord.getRecordDateTime();
		} else if (null != averageRecord) {
			return averageRecord.dateTime;
		} else if (null != plainRecord) {
			return plainRecord.dateTime;
		} else if (null != tpsRecord) {
			return tpsRecord.dateTime;
		} else if (null != offsetRecord) {
			return offsetRecord.dateTime;
		} else {
			// Returns a fresh object on each call when no sub-record is set, so changes made to it
			// are not kept.
			return new tagDateTime();
		}
	}

	/**
	 * Keeps an existing sub-record whose class already matches, preserving its data, and otherwise
	 * replaces it with an empty one.
	 */
	public void setPointType(PointType pointType1) {
		pointType = pointType1;

		if (pointType.isSurvey()) {
			if (null == surveyRecord) {
				surveyRecord = new CoordSystemRecord();
			}
			averageRecord = null;
			plainRecord = null;
			tpsRecord = null;
			offsetRecord = null;
		} else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
			if (null == averageRecord) {
				averageRecord = new PointGroupRecord();
			}
			surveyRecord = null;
			plainRecord = null;
			tpsRecord = null;
			offsetRecord = null;
		} else if (pointType.isTps()) {
			// A TPS type not listed below keeps whatever tpsRecord already holds, which may be
			// null.
			if (pointType == PointType.POINT_TYPE_TPS_SURVEY) {
				if ((null == tpsRecord) || !(tpsRecord instanceof PointRecord)) {
					tpsRecord = new PointRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_TPS_SETUP) {
				if ((null == tpsRecord) || !(tpsRecord instanceof PointListRecord)) {
					tpsRecord = new PointListRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_TPS_ANGLE_OFFSET) {
				if ((null == tpsRecord) || !(tpsRecord instanceof AngleOffsetRecord)) {
					tpsRecord = new AngleOffsetRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_TPS_CYLINDER_OFFSET) {
				if ((null == tpsRecord) || !(tpsRecord instanceof CylinderOffsetRecord)) {
					tpsRecord = new CylinderOffsetRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_TPS_DISTANCE_OFFSET) {
				if ((null == tpsRecord) || !(tpsRecord instanceof DistanceOffsetRecord)) {
					tpsRecord = new DistanceOffsetRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_TPS_PLANE_OFFSET) {
				if ((null == tpsRecord) || !(tpsRecord instanceof ThreePointRecord)) {
					tpsRecord = new ThreePointRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_TPS_MULTIPLE) {
				if ((null == tpsRecord) || !(tpsRecord instanceof MultiPointRecord)) {
					tpsRecord = new MultiPointRecord();
				}
			}
			averageRecord = null;
			plainRecord = null;
			surveyRecord = null;
			offsetRecord = null;
		} else if (pointType.isOffset()) {
			// Offset types other than these two keep the current offsetRecord, which may be null.
			if (pointType == PointType.POINT_TYPE_OFFSET_SURVEY) {
				if ((null == offsetRecord) || !(offsetRecord instanceof OffsetSurveyRecord)) {
					offsetRecord = new OffsetSurveyRecord();
				}
			} else if (pointType == PointType.POINT_TYPE_LASER_SURVEY) {
				if ((null == offsetRecord) || !(offsetRecord instanceof TiltLaserRecord)) {
					offsetRecord = new TiltLaserRecord();
				}
			}

			averageRecord = null;
			plainRecord = null;
			surveyRecord = null;
			tpsRecord = null;
		} else {
			if (pointType == PointType.POINT_TYPE_CALCULATE) {
				if ((null == plainRecord) || !(plainRecord instanceof CalculateRecord)) {
					plainRecord = new CalculateRecord();
				}
			} else {
				// Any non-calculate plain type reuses an existing non-calculate record; a
				// CalculateRecord is swapped for a new PointRecord2.
				if ((null == plainRecord) || (plainRecord instanceof CalculateRecord)) {
					plainRecord = new PointRecord2();
				}
			}
			averageRecord = null;
			tpsRecord = null;
			surveyRecord = null;
			offsetRecord = null;
		}
	}

	/**
	 * Layout: recordId(8), then name, code and remark each as a length(4) followed by UTF-8 bytes,
	 * extraType(4), targetIndex(8), pointType(4), workMode(4), length-prefixed survey, length-prefixed
	 * stakeout, a reserved length(4) written as 0, and length-prefixed attachment.
	 */
	public byte[] toBackupBytes() {
		byte[] bufferName;
		byte[] bufferCode;
		byte[] bufferRemark;
		try {
			// The lengths written below are UTF-8 byte counts, not character counts, so a two-byte
			// character adds 2. Every Java platform must support UTF-8.
			bufferName = name.getBytes("UTF-8");
			bufferCode = code.getBytes("UTF-8");
			bufferRemark = remark.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return null;
		}

		// save survey data
		byte[] bufferSurvey = getSurveyBytes();
		if (null == bufferSurvey) {
			bufferSurvey = new byte[0];
		}

		// save stakeout data
		byte[] bufferStakeout = getStakeoutBytes();
		if (null == bufferStakeout) {
			bufferStakeout = new byte[0];
		}

		// save attachment
		byte[] bufferAttachment = getAttachmentBytes();
		if (null == bufferAttachment) {
			bufferAttachment = new byte[0];
		}

		// Sums every fixed field, every length prefix and the variable parts. With all strings and
		// sections empty, the total is 56 bytes.
		int nSize = 8 + 4 + bufferName.length + 4 + bufferCode.length + 4 + bufferRemark.length + 4 + 8 + 4 + 4 + 4
				+ bufferSurvey.length + 4 + bufferStakeout.length + 4 + 4 + bufferAttachment.length;
		byte[] buffer = new byte[nSize];
		int nOffset = 0;
		ByteUtils.writeLong(recordId, buffer, nOffset);
		nOffset += 8;

		// name
		ByteUtils.writeInt(bufferName.length, buffer, nOffset);
		nOffset += 4;
		if (bufferName.length > 0) {
			System.arraycopy(bufferName, 0, buffer, nOffset, bufferName.length);
			nOffset += bufferName.length;
		}

		// code
		ByteUtils.writeInt(bufferCode.length, buffer, nOffset);
		nOffset += 4;
		if (bufferCode.length > 0) {
			System.arraycopy(bufferCode, 0, buffer, nOffset, bufferCode.length);
			nOffset += bufferCode.length;
		}

		// remark
		ByteUtils.writeInt(bufferRemark.length, buffer, nOffset);
		nOffset += 4;
		if (bufferRemark.length > 0) {
			System.arraycopy(bufferRemark, 0, buffer, nOffset, bufferRemark.length);
			nOffset += bufferRemark.length;
		}

		// extra type
		ByteUtils.writeInt(extraType, buffer, nOffset);
		nOffset += 4;

		ByteUtils.writeLong(targetIndex, buffer, nOffset);
		nOffset += 8;

		// Stored as the numeric value that fromBackupBytes later passes to PointType.fromValue.
		ByteUtils.writeInt(getPointType().getValue(), buffer, nOffset);
		nOffset += 4;

		ByteUtils.writeInt(workMode.getCode(), buffer, nOffset);
		nOffset += 4;

		// survey data
		ByteUtils.writeInt(bufferSurvey.length, buffer, nOffset);
		nOffset += 4;
		if (bufferSurvey.length > 0) {
			System.arraycopy(bufferSurvey, 0, buffer, nOffset, bufferSurvey.length);
			nOffset += bufferSurvey.length;
		}

		// stakeout data
		ByteUtils.writeInt(bufferStakeout.length, buffer, nOffset);
		nOffset += 4;
		if (bufferStakeout.length > 0) {
			System.arraycopy(bufferStakeout, 0, buffer, nOffset, bufferStakeout.length);
			nOffset += bufferStakeout.length;
		}

		// reserved section, always empty
		ByteUtils.writeInt(0, buffer, nOffset);
		nOffset += 4;

		// attachment
		ByteUtils.writeInt(bufferAttachment.length, buffer, nOffset);
		nOffset += 4;
		if (bufferAttachment.length > 0) {
			System.arraycopy(bufferAttachment, 0, buffer, nOffset, bufferAttachment.length);
			nOffset += bufferAttachment.length;
		}

		// A mismatch is only logged; the buffer is still returned.
		if (nOffset != nSize) {
			Log.d("Backup Error", "getBackupByte: " + nOffset + "-" + nSize);
		}

		return buffer;
	}

	public void fromBackupBytes(byte[] buffer) {
		try {
			int nOffset = 0;
			// Any exception, such as a length that runs past the end of the buffer, ends parsing
			// silently and leaves the fields read before it updated.
			recordId = ByteUtils.readLong(buffer, nOffset);
			nOffset += 8;

			// name
			int nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			// A length of 0 gives an empty string; the offset still advances by nLength
			// afterwards.
			if (nLength > 0) {
				name = new String(Arrays.copyOfRange(buffer, nOffset, nOffset + nLength), "UTF-8");
			} else {
				name = "";
			}

			nOffset += nLength;

			// code
			nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			if (nLength > 0) {
				code = new String(Arrays.copyOfRange(buffer, nOffset, nOffset + nLength), "UTF-8");
			} else {
				code = "";
			}

			nOffset += nLength;

			// remark
			nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			if (nLength > 0) {
				remark = new String(Arrays.copyOfRange(buffer, nOffset, nOffset + nLength), "UTF-8");
			} else {
				remark = "";
			}

			nOffset += nLength;

			// extra type
			extraType = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;

			targetIndex = ByteUtils.readLong(buffer, nOffset);
			nOffset += 8;

			// Must run before setSurveyBytes, which dispatches on pointType and writes into the
			// sub-record created here.
			setPointType(PointType.fromValue(ByteUtils.readInt(buffer, nOffset)));
			nOffset += 4;

			workMode = WorkMode.fromCode(ByteUtils.readInt(buffer, nOffset));
			nOffset += 4;

			// Survey Data
			nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			// With a length of 0, the sub-record keeps whatever setPointType left in it.
			if (nLength > 0) {
				setSurveyBytes(Arrays.copyOfRange(buffer, nOffset, nOffset + nLength));
			}

			nOffset += nLength;

			// Stakeout Data
			nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			if (nLength > 0) {
				// With a length of 0, the existing stakeoutData is left untouched rather than
				// cleared.
				setStakeoutBytes(Arrays.copyOfRange(buffer, nOffset, nOffset + nLength));
			}

			nOffset += nLength;

			// reserved section (skipped)
			nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			// Skipped by its stated length, so a non-zero reserved section is passed over as well.
			nOffset += nLength;

			// attachment
			nLength = ByteUtils.readInt(buffer, nOffset);
			nOffset += 4;
			// A zero length leaves any existing attachment in place.
			if (nLength > 0) {
				setAttachment(Arrays.copyOfRange(buffer, nOffset, nOffset + nLength));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the sub-record matching pointType is missing; toBackupBytes then writes a
	 * zero length.
	 */
	public byte[] getSurveyBytes() {
		if (pointType.isSurvey()) {
			if (null != surveyRecord) {
				return surveyRecord.toBytes();
			}
		} else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
			if (null != averageRecord) {
				return averageRecord.toBytes();
			}
		} else if (pointType.isTps()) {
			if (null != tpsRecord) {
				return tpsRecord.toBytes();
			}
		} else if (pointType.isOffset()) {
			if (null != offsetRecord) {
				return offsetRecord.toBytes();
			}
		} else {
			if (null != plainRecord) {
				return plainRecord.toBytes();
			}
		}
		return null;
	}

	/**
	 * Null or empty input is ignored. Survey records parse with loadFromBytes and the rest with
	 * fromBytes, each into the sub-record that matches pointType.
	 */
	public void setSurveyBytes(byte[] buffer) {
		if (null == buffer || buffer.length <= 0) {
			return;
		}

		if (pointType.isSurvey()) {
			if (null != surveyRecord) {
				surveyRecord.loadFromBytes(buffer);
			}
		} else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
			if (null != averageRecord) {
				averageRecord.fromBytes(buffer);
			}
		} else if (pointType.isTps()) {
			if (null != tpsRecord) {
				tpsRecord.fromBytes(buffer);
			}
		} else if (pointType.isOffset()) {
			if (null != offsetRecord) {
				offsetRecord.fromBytes(buffer);
			}
		} else {
			if (null != plainRecord) {
				plainRecord.fromBytes(buffer);
			}
		}
	}

	public byte[] getStakeoutBytes() {
		if (null != stakeoutData) {
			return stakeoutData.toBytes();
		}
		return null;
	}

	/**
	 * Unlike setSurveyBytes, empty input clears the stakeout data. Otherwise an existing
	 * StakeoutElement is reused and overwritten.
	 */
	public void setStakeoutBytes(byte[] buffer) {
		if (null == buffer || buffer.length <= 0) {
			stakeoutData = null;
		} else {
			if (null == stakeoutData) {
				stakeoutData = new StakeoutElement();
			}

			stakeoutData.fromBytes(buffer);
		}
	}

	public byte[] getExtraBytes() {
		return null;
	}

	public byte[] getAttachmentBytes() {
		if (null != attachment) {
			return attachment.toBytes();
		}
		return null;
	}

	/**
	 * Builds a new attachment with SurveyRecord.parse, or clears it for null or empty input.
	 */
	public void setAttachment(byte[] buffer) {
		if (null != buffer && buffer.length > 0) {
			attachment = SurveyRecord.parse(buffer);
		} else {
			attachment = null;
		}
	}

	/**
	 * Copies references, not contents: afterwards both records share the same sub-records,
	 * stakeout data and attachment, so a change made through one shows in the other. pointType is
	 * assigned directly, bypassing setPointType.
	 */
	public void copyFrom(PointRecord3 src) {
		this.recordId = src.recordId;
		this.name = src.name;
		this.code = src.code;
		this.remark = src.remark;
		this.extraType = src.extraType;
		this.targetIndex = src.targetIndex;
		this.pointType = src.pointType;
		this.workMode = src.workMode;

		// copy point data
		this.surveyRecord = src.surveyRecord;
		this.averageRecord = src.averageRecord;
		this.plainRecord = src.plainRecord;
		this.offsetRecord = src.offsetRecord;
		this.tpsRecord = src.tpsRecord;

		this.stakeoutData = src.stakeoutData;
		this.attachment = src.attachment;
	}
}
