/*
 * Holds a survey record's coordinate-system and datum settings on top of the GnssSurveyRecord
 * fields, and turns them into bytes and back. toBytes writes the base record as a length-prefixed
 * block, then the packed date and time, the fixed numeric fields, a length-prefixed UTF-8 site
 * name, two antenna floats and a length-prefixed geoid name. loadFromBytes reads the same layout
 * in the same order. Datum parameters are not stored here: they are fetched from ProjectDatabase
 * or CoordSystemManager2, depending on coordSystemType. The three offsets are held only in memory,
 * since neither byte method writes or reads them.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

// 坐标系统 和 基准设置
public class CoordSystemRecord extends GnssSurveyRecord {

	/**
	 * Record time. loadFromBytes sets it through setRecordDateTime. toBytes and
	 * getCorrectedDateTime read its fields directly, so it must be non-null before either is
	 * called.
	 */
	private tagDateTime dateTime = null;

	private SystemType coordSystemType = SystemType.SYSTEM_TYPE_LOCAL; // 基准类型
	private int rtcmId = -1; // rtcm 基准
	private double offsetX = 0.0;
	private double offsetY = 0.0;
	private double offsetZ = 0.0;
	private float antennaHeight = 0.0f;
	private float antennaHeightOffset = 0.0f;
	private int minSatellites = 5; // 最小解算卫星颗数
	/**
	 * getScaleFactor multiplies this by baseFactor.
	 */
	private int unitFactor = 1; // 距离单位系数
	private int baseFactor = 1; // 距离放大系数
	private double horizontalSigma = 0.1; // 平面精度
	private double verticalSigma = 0.1; // 高程精度
	private String siteName = "";
	private String geoidModelName = "";

	@Override
	public void loadFromBytes(byte[] data) {

		// Any exception while parsing is caught and dropped, so fields read before the failure
		// keep their new values and later fields keep their previous ones.
		try {
			int index = 0;
			int nBytes = ByteUtils.readInt(data, index);
			index += 4;

			// The base record comes first, preceded by a 4-byte length, and is parsed by the
			// superclass from its own slice.
			byte[] bytesBase = Arrays.copyOfRange(data, index, index + nBytes);
			super.loadFromBytes(bytesBase);
			index += nBytes;

			tagDateTime dateTime = new tagDateTime();

			// The date is packed as year*10000 + month*100 + day, and this unpacks it with
			// division and remainder.
			int nDate = ByteUtils.readInt(data, index);
			index += 4;
			dateTime.setYear(nDate / 10000);
			dateTime.setMonth(nDate % 10000 / 100);
			dateTime.setDay(nDate % 100);

			// The time is packed as hour*10^7 + minute*10^5 + second*1000 + millisecond, e.g.
			// 134530250 gives 134530250/10^7 = 13, 4530250/10^5 = 45, 30250/1000 = 30 and 250 ms.
			nDate = ByteUtils.readInt(data, index);
			index += 4;
			dateTime.setHour(nDate / 10000000);
			dateTime.setMinute(nDate % 10000000 / 100000);
			dateTime.setSecond(nDate % 100000 / 1000);
			dateTime.setMillisecond(nDate % 1000);

			setRecordDateTime(dateTime);

			coordSystemType = SystemType.fromCode(ByteUtils.readInt(data, index));
			index += 4;
			rtcmId = ByteUtils.readInt(data, index);
			index += 4;

			minSatellites = ByteUtils.readInt(data, index);
			index += 4;

			unitFactor = ByteUtils.readInt(data, index);
			index += 4;

			baseFactor = ByteUtils.readInt(data, index);
			index += 4;

			horizontalSigma = ByteUtils.readDouble(data, index);
			index += 8;
			verticalSigma = ByteUtils.readDouble(data, index);
			index += 8;

			int siteNameLen = ByteUtils.readInt(data, index);
			index += 4;

			// A zero or negative length leaves the site name empty.
			if (siteNameLen > 0) {
				siteName = new String(Arrays.copyOfRange(data, index, index + siteNameLen), "UTF-8");
			} else {
				siteName = "";
			}
			index += siteNameLen;

			// The tail is read only when at least 12 bytes remain after the site name.
			if (index <= data.length - 12) {
				antennaHeight = ByteUtils.readFloat(data, index);
				// Any value under 0.0001, including zero and negatives, rereads the same four
				// bytes as an int and converts it, so a stored 0 stays 0.0.
				if (antennaHeight < 0.0001)
					antennaHeight = (float) ByteUtils.readInt(data, index); // 浮点值过小时按整数读取
				index += 4;
				antennaHeightOffset = ByteUtils.readFloat(data, index);
				if (antennaHeightOffset < 0.0001)
					antennaHeightOffset = (float) ByteUtils.readInt(data, index);
				index += 4;
				int geoidLength = ByteUtils.readInt(data, index);
				index += 4;
				// The geoid name is the last field, so the index is not advanced after it.
				if (geoidLength > 0) {
					geoidModelName = new String(Arrays.copyOfRange(data, index, index + geoidLength), "UTF-8");
				} else {
					geoidModelName = "";
				}
			}

		} catch (Exception e) {
		}
	}

	public float getAntennaHeightOffset() {
		return antennaHeightOffset;
	}

	public float getAntennaHeight() {
		return antennaHeight;
	}

	public SystemType getCoordSystemType() {
		return coordSystemType;
	}

	public String getGeoidModelName() {
		return geoidModelName;
	}

	public int getMinSatellites() {
		return minSatellites;
	}

	/**
	 * Combined distance factor, e.g. unitFactor 1000 and baseFactor 2 give 2000.
	 */
	public int getScaleFactor() {
		return (baseFactor * unitFactor);
	}

	public double getOffsetZ() {
		return offsetZ;
	}

	/**
	 * Horizontal length of the X/Y offset, e.g. 3 and 4 give 5; Z is kept separately.
	 */
	public double getPlanarOffset() {
		return Math.sqrt(offsetX * offsetX + offsetY * offsetY);
	}

	public double getVerticalSigma() {
		return verticalSigma;
	}

	public double getHorizontalSigma() {
		return horizontalSigma;
	}

	public String getSiteName() {
		return siteName;
	}

	// 取得当地时区的时间
	public tagDateTime getEndDateTime() {
		// Delegates to getLocalDateTime from the superclass chain, not to the dateTime field.
		return getLocalDateTime();
	}

	// 记录时间加上 timeOffset 毫秒后的时间
	public tagDateTime getCorrectedDateTime() {
		// The record time is built in the default time zone with milliseconds zeroed, and
		// timeOffset is added in milliseconds. Months are shifted by one because Calendar counts
		// them from 0. Rollover carries into the date, e.g. 23:59:59 plus 2000 ms gives 00:00:01
		// on the next day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
		calendar.set(Calendar.MILLISECOND, 0);

		Date dt = new Date(calendar.getTime().getTime() + timeOffset);

		Calendar c = Calendar.getInstance();
		c.setTime(dt);

		tagDateTime dateTime2 = new tagDateTime();
		dateTime2.setYear(c.get(Calendar.YEAR));
		dateTime2.setMonth(c.get(Calendar.MONTH) + 1);
		dateTime2.setDay(c.get(Calendar.DATE));
		dateTime2.setHour(c.get(Calendar.HOUR_OF_DAY));
		dateTime2.setMinute(c.get(Calendar.MINUTE));
		dateTime2.setSecond(c.get(Calendar.SECOND));
		// The record's own milliseconds are copied unchanged; they were left out of the arithmetic
		// above.
		dateTime2.setMillisecond(dateTime.getMillisecond());
		return dateTime2;
	}

	// 取得记录时间
	public tagDateTime getRecordDateTime() {
		return dateTime;
	}

	public int getUnitFactor() {
		return unitFactor;
	}

	// 取得 RTCM 基准参数
	public tagRtcmCoordinateSystemParameter getRtcmCoordSystemParameter() {
		// Only an RTCM-type record has RTCM parameters. They are parsed from the string the
		// project database holds for rtcmId, and null is returned for other types.
		if (coordSystemType == SystemType.SYSTEM_TYPE_RTCM) {

			tagRtcmCoordinateSystemParameter param = new tagRtcmCoordinateSystemParameter();
			param.parseString(ProjectDatabase.getInstance().getRtcmParam(rtcmId));

			return param;
		}

		return null;
	}

	public tagCoordinateSystemParameter getLocalCoordSystemParameter() {
		if (coordSystemType == SystemType.SYSTEM_TYPE_LOCAL) {
			// Returns the manager's current parameters, not a value stored in this record, so the
			// result follows later changes to the manager.
			return CoordSystemManager2.getInstance().getCoordinateSystemParameter();
		}

		return null;
	}

	public int getBaseFactor() {
		return baseFactor;
	}

	@Override
	public byte[] toBytes() {

		byte[] bytesBase = super.toBytes();

		byte[] bytesData = null;
		byte[] bytesSiteName = null;
		byte[] bytesGeoidName = null;
		try {
			bytesSiteName = siteName.getBytes("UTF-8");
			bytesGeoidName = geoidModelName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e2) {
			// Without UTF-8 the record cannot be encoded, so null is returned instead of bytes.
			return null;
		}

		// 44 covers date, time, type, rtcmId, minSatellites, unitFactor and baseFactor as seven
		// 4-byte ints plus two 8-byte sigmas. The two 4s are the string length prefixes and 8 is
		// the two antenna floats.
		bytesData = new byte[4 + bytesBase.length + 44 + 4 + bytesSiteName.length + 8 + 4 + bytesGeoidName.length];
		int index = 0;

		// GnssSurveyRecord
		ByteUtils.writeInt(bytesBase.length, bytesData, index);
		index += 4;
		System.arraycopy(bytesBase, 0, bytesData, index, bytesBase.length);
		index += bytesBase.length;

		// CoordSystemRecord
		int nDate;
		tagDateTime dateTime = getRecordDateTime();
		// Same packing that loadFromBytes undoes; the time value is at most 235959999, which fits
		// in an int.
		nDate = dateTime.getYear() * 10000 + dateTime.getMonth() * 100 + dateTime.getDay();
		ByteUtils.writeInt(nDate, bytesData, index);
		index += 4;
		nDate = dateTime.getHour() * 10000000 + dateTime.getMinute() * 100000 + dateTime.getSecond() * 1000 + dateTime.getMillisecond();
		ByteUtils.writeInt(nDate, bytesData, index);
		index += 4;
		ByteUtils.writeInt(coordSystemType.getCode(), bytesData, index);
		index += 4;
		ByteUtils.writeInt(rtcmId, bytesData, index);
		index += 4;

		ByteUtils.writeInt(minSatellites, bytesData, index);
		index += 4;
		ByteUtils.writeInt(unitFactor, bytesData, index);
		index += 4;
		ByteUtils.writeInt(baseFactor, bytesData, index);
		index += 4;

		ByteUtils.writeDouble(horizontalSigma, bytesData, index);
		index += 8;
		ByteUtils.writeDouble(verticalSigma, bytesData, index);
		index += 8;

		ByteUtils.writeInt(bytesSiteName.length, bytesData, index);
		index += 4;
		System.arraycopy(bytesSiteName, 0, bytesData, index, bytesSiteName.length);
		index += bytesSiteName.length;

		// These sit after the site name, which is why loadFromBytes reads them only when 12 bytes
		// remain.
		ByteUtils.writeFloat(antennaHeight, bytesData, index);
		index += 4;
		ByteUtils.writeFloat(antennaHeightOffset, bytesData, index);
		index += 4;

		ByteUtils.writeInt(bytesGeoidName.length, bytesData, index);
		index += 4;
		System.arraycopy(bytesGeoidName, 0, bytesData, index, bytesGeoidName.length);

		return bytesData;
	}

	public void setAntennaHeightOffset(float antennaHeightOffset) {
		this.antennaHeightOffset = antennaHeightOffset;
	}

	public void setAntennaHeight(float antennaHeight) {
		this.antennaHeight = antennaHeight;
	}

	public void setCoordSystemType(SystemType coordSystemType) {
		this.coordSystemType = coordSystemType;
	}

	public void setRtcmId(int rtcmId) {
		this.rtcmId = rtcmId;
	}

	public void setGeoidModelName(String geoidModelName) {
		this.geoidModelName = geoidModelName;
	}

	public void setMinSatellites(int value) {
		this.minSatellites = value;
	}

	// 三维偏移量
	public void setOffset(double x, double y, double z) {
		// Used only by getPlanarOffset and getOffsetZ; toBytes does not write them.
		this.offsetX = x;
		this.offsetY = y;
		this.offsetZ = z;
	}

	// 高程精度
	public void setVerticalSigma(double dSigma) {
		verticalSigma = dSigma;
	}

	// 平面精度
	public void setHorizontalSigma(double dSigma) {
		horizontalSigma = dSigma;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	// 设置记录时间
	public void setRecordDateTime(tagDateTime pointTime) {
		dateTime = pointTime;
	}

	// 单位系数
	public void setUnitFactor(int unitFactor) {
		this.unitFactor = unitFactor;
	}

	// 距离系数
	public void setBaseFactor(int baseFactor) {
		this.baseFactor = baseFactor;
	}

	@Override
	public void copyFrom(GnssSurveyRecord record) {
		// For another CoordSystemRecord, the date is copied into a new tagDateTime so later edits
		// do not reach the source. The other fields are assigned directly. Any other record type
		// copies only base fields.
		super.copyFrom(record);

		if (record instanceof CoordSystemRecord) {
			if (null != ((CoordSystemRecord) record).dateTime) {
				dateTime = new tagDateTime();
				dateTime.copyFrom(((CoordSystemRecord) record).dateTime);
			} else {
				dateTime = null;
			}

			coordSystemType = ((CoordSystemRecord) record).coordSystemType;
			rtcmId = ((CoordSystemRecord) record).rtcmId;
			offsetX = ((CoordSystemRecord) record).offsetX;
			offsetY = ((CoordSystemRecord) record).offsetY;
			offsetZ = ((CoordSystemRecord) record).offsetZ;
			antennaHeight = ((CoordSystemRecord) record).antennaHeight;
			antennaHeightOffset = ((CoordSystemRecord) record).antennaHeightOffset;
			minSatellites = ((CoordSystemRecord) record).minSatellites;
			unitFactor = ((CoordSystemRecord) record).unitFactor;
			baseFactor = ((CoordSystemRecord) record).baseFactor;
			horizontalSigma = ((CoordSystemRecord) record).horizontalSigma;
			verticalSigma = ((CoordSystemRecord) record).verticalSigma;
			siteName = ((CoordSystemRecord) record).siteName;
			geoidModelName = ((CoordSystemRecord) record).geoidModelName;
		}
	}
}
