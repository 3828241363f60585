/*
 * Holds the latitude/longitude/height and north/east/height coordinates, plus a date and time
 * shared by offset point records, and stamps the date and time with the current local time on
 * construction. toBytes writes them into a fixed 60-byte block, and fromBytes reads them back from
 * the same offsets. Subclasses embed that block in their own layouts and supply the point type and
 * the local coordinate calculation.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;

import java.sql.Date;
import java.util.Calendar;

public abstract class OffsetRecordBase {
	public tagBLHCoord blhCoord;
	public tagNEhCoord nehCoord;
	public tagDateTime dateTime;

	public OffsetRecordBase() {
		blhCoord = new tagBLHCoord();
		nehCoord = new tagNEhCoord();
		dateTime = new tagDateTime();
		// Calendar months are zero-based, hence the +1 below. Milliseconds are always stored as 0.
		Calendar calProcess = Calendar.getInstance();
		java.util.Date dt = Calendar.getInstance().getTime();
		calProcess.setTime(new Date(dt.getTime()));
		dateTime.setYear(calProcess.get(Calendar.YEAR));
		dateTime.setMonth(calProcess.get(Calendar.MONTH)+1);
		dateTime.setDay(calProcess.get(Calendar.DAY_OF_MONTH));
		dateTime.setHour(calProcess.get(Calendar.HOUR_OF_DAY));
		dateTime.setMinute(calProcess.get(Calendar.MINUTE));
		dateTime.setSecond(calProcess.get(Calendar.SECOND));
		dateTime.setMillisecond(0);
	}

	abstract public PointType getPointType();

	abstract public void calculateLocal();

	public byte[] toBytes() {
		// Layout: an int 0 at offset 0; latitude, longitude and height at 4, 12 and 20; north,
		// east and height at 28, 36 and 44; packed date at 52; packed time at 56.
		byte[] buffer = new byte[60];
		ByteUtils.writeInt(0, buffer, 0);
		ByteUtils.writeDouble(blhCoord.getLatitude(), buffer, 4);
		ByteUtils.writeDouble(blhCoord.getLongitude(), buffer, 12);
		ByteUtils.writeDouble(blhCoord.getHeight(), buffer, 20);

		ByteUtils.writeDouble(nehCoord.getNorth(), buffer, 28);
		ByteUtils.writeDouble(nehCoord.getEast(), buffer, 36);
		ByteUtils.writeDouble(nehCoord.getHeight(), buffer, 44);

		// The date packs as year*10000 + month*100 + day. The time packs as hour*10000000 +
		// minute*100000 + second*1000 + millisecond, so 13:05:07.000 becomes 130507000, well
		// inside int range.
		ByteUtils.writeInt(dateTime.getYear() * 10000 + dateTime.getMonth() * 100 + dateTime.getDay(), buffer, 52);
		ByteUtils.writeInt(dateTime.getHour() * 10000000 + dateTime.getMinute() * 100000 + dateTime.getSecond() * 1000 + dateTime.getMillisecond(), buffer, 56);
		return buffer;
	}

	/**
	 * Copies into this record's existing coordinate and date objects rather than reassigning the
	 * fields.
	 */
	public void copyFrom(OffsetRecordBase src) {
		blhCoord.copyFrom(src.blhCoord);
		nehCoord.copyFrom(src.nehCoord);
		dateTime.copyFrom(src.dateTime);
	}

	/**
	 * Reads from the fixed offsets that toBytes writes and ignores the leading int. A short buffer
	 * throws, the empty catch swallows the exception, and fields read before the failure stay
	 * updated.
	 */
	public void fromBytes(byte[] buffer) {
		try {
			blhCoord.setLatitude(ByteUtils.readDouble(buffer, 4));
			blhCoord.setLongitude(ByteUtils.readDouble(buffer, 12));
			blhCoord.setHeight(ByteUtils.readDouble(buffer, 20));

			nehCoord.setNorth(ByteUtils.readDouble(buffer, 28));
			nehCoord.setEast(ByteUtils.readDouble(buffer, 36));
			nehCoord.setHeight(ByteUtils.readDouble(buffer, 44));

			int surveyDate = ByteUtils.readInt(buffer, 52);
			// Unpacks by division and remainder, the inverse of the packing in toBytes.
			dateTime.setYear(surveyDate / 10000);
			dateTime.setMonth(surveyDate % 10000 / 100);
			dateTime.setDay(surveyDate % 100);

			int surveyTime = ByteUtils.readInt(buffer, 56);
			dateTime.setHour(surveyTime / 10000000);
			dateTime.setMinute(surveyTime % 10000000 / 100000);
			dateTime.setSecond(surveyTime % 100000 / 1000);
			dateTime.setMillisecond(surveyTime % 1000);
		} catch (Exception e) {
		}
	}
}
