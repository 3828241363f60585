/*
 * Holds one archived base correction with a comma-separated text form that parse and toString read
 * and write in the same 14-field order. updateCorrection derives the offset from knownCoord and
 * gnssCoord using the active coordinate system and stamps both times; getCorrection then converts
 * the offset to a plane offset on first use and caches it. updateCorrection, clear and parse drop
 * that cache, and copyFrom copies it, but writing the public fields directly does not drop it.
 * isSameAs compares only coordinates and offsets, with tolerances, and ignores names, times and
 * remark.
 */
package com.melvilor.software.settings;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import java.util.Calendar;

/**
 * Archived base correction. correctOffset is the known point converted to BLH minus the GNSS
 * coordinate. m_CorrectCoord caches that offset in plane coordinates at the GNSS coordinate.
 */
public class BaseCorrectData
{
	// 基准归档时间
	public String			timeTag;

	// 基准名（SN）
	public String			baseName;

	// 归档时 基准GNSS坐标(经纬度和大地高)
	public tagBLHCoord	gnssCoord;

	// 点名
	public String			pointName;

	// 归档时 点的坐标成果(北,东,高程)
	public tagNEhCoord	knownCoord;

	// 基准坐标日志（标识）
	public String			remark;

	// 纠正时间
	public String			displayTime;

	// 点的坐标修正量
	public tagBLHCoord	correctOffset;

	/**
	 * Null means the plane offset has not been computed since the last change.
	 */
	private tagNEhCoord	m_CorrectCoord;

	/**********************************************************************************/
	public BaseCorrectData()
	{
		timeTag = "";
		baseName = "";
		gnssCoord = new tagBLHCoord();
		pointName = "";
		knownCoord = new tagNEhCoord();
		remark = "";
		displayTime = "";
		correctOffset = new tagBLHCoord();
		m_CorrectCoord = null;
	}

	/**********************************************************************************/
	public boolean updateCorrection()
	{
		// The result depends on which coordinate system CoordSystemManager2 has active when this
		// is called.
		tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(knownCoord.getNorth(),knownCoord.getEast(),knownCoord.getHeight());

		// The cache is dropped because the offset it was built from changes below.
		m_CorrectCoord = null;

		// 保存修正量
		correctOffset.setLatitude(blhCoord.getLatitude() - gnssCoord.getLatitude());
		// Example: a known point at latitude 30.000010 and a GNSS latitude of 30.000000 give a
		// latitude offset of 0.000010.
		correctOffset.setLongitude(blhCoord.getLongitude() - gnssCoord.getLongitude());
		correctOffset.setHeight(blhCoord.getHeight() - gnssCoord.getHeight());

		// The two times come from separate Calendar.getInstance calls, so they can differ if a
		// second boundary passes between them.
		timeTag = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
		displayTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
		// Returns false when the known point converts to the same BLH as the GNSS coordinate.
		return hasCorrection();
	}

	/**********************************************************************************/
	public void clear()
	{
		timeTag = "";
		baseName = "";

		gnssCoord.setLatitude(0.0);
		gnssCoord.setLongitude(0.0);
		gnssCoord.setHeight(0.0);

		pointName = "";
		knownCoord.setNorth(0.0);
		knownCoord.setEast(0.0);
		knownCoord.setHeight(0.0);

		remark = "";
		displayTime = "";

		// Dropping the cache keeps getCorrection from returning an offset for the cleared values.
		m_CorrectCoord = null;

		correctOffset.setLatitude(0.0);
		correctOffset.setLongitude(0.0);
		correctOffset.setHeight(0.0);
	}

	/**********************************************************************************/
	public tagNEhCoord getCorrection()
	{
		// A cached result is returned even if the public fields have changed since it was built.
		if (m_CorrectCoord != null)
		{
			return m_CorrectCoord;
		}

		m_CorrectCoord = new tagNEhCoord();
		// 如果没有任何修正，则为(0,0,0)
		if (!hasCorrection())
		{
			// A zero offset is cached too, so later calls skip the check.
			m_CorrectCoord.setNorth(0.0);
			m_CorrectCoord.setEast(0.0);
			m_CorrectCoord.setHeight(0.0);
			return m_CorrectCoord;
		}

		// 计算地平修正量
		tagBLHCoord oBLH = new tagBLHCoord();
		oBLH.setLatitude(gnssCoord.getLatitude());
		oBLH.setLongitude(gnssCoord.getLongitude());
		oBLH.setHeight(gnssCoord.getHeight());
		tagBLHCoord oBLH2 = new tagBLHCoord();
		oBLH2.setLatitude(gnssCoord.getLatitude() + correctOffset.getLatitude());
		oBLH2.setLongitude(gnssCoord.getLongitude() + correctOffset.getLongitude());
		oBLH2.setHeight(gnssCoord.getHeight() + correctOffset.getHeight());
		// The point and the point moved by the offset are both converted in a plane whose central
		// meridian and origin pass through the point. Their difference is the offset expressed in
		// north, east and height there.
		tagNEhCoord oCoord = CoordSystemManager2.getInstance().blhToNeh(oBLH, oBLH.getLongitude(),oBLH.getLatitude());
		tagNEhCoord oCoord2 = CoordSystemManager2.getInstance().blhToNeh(oBLH2, oBLH.getLongitude(),oBLH.getLatitude());

		// The plane offset is the difference of the two converted points in north, east and
		// height.
		m_CorrectCoord.setNorth(oCoord2.getNorth() - oCoord.getNorth());
		m_CorrectCoord.setEast(oCoord2.getEast() - oCoord.getEast());
		m_CorrectCoord.setHeight(oCoord2.getHeight() - oCoord.getHeight());

		return m_CorrectCoord;
	}

	/**********************************************************************************/
	public boolean isSameAs(final BaseCorrectData baseData)
	{
		// Latitude and longitude use a tolerance of 1.0e-8, heights and plane coordinates 0.0001;
		// a null argument throws NullPointerException.
		if (Math.abs(gnssCoord.getLatitude() - baseData.gnssCoord.getLatitude()) > 1.0e-8)
		{
			return false;
		}
		if (Math.abs(gnssCoord.getLongitude() - baseData.gnssCoord.getLongitude()) > 1.0e-8)
		{
			return false;
		}
		if (Math.abs(gnssCoord.getHeight() - baseData.gnssCoord.getHeight()) > 0.0001)
		{
			return false;
		}

		if (Math.abs(knownCoord.getNorth() - baseData.knownCoord.getNorth()) > 0.0001)
		{
			return false;
		}
		if (Math.abs(knownCoord.getEast() - baseData.knownCoord.getEast()) > 0.0001)
		{
			return false;
		}
		if (Math.abs(knownCoord.getHeight() - baseData.knownCoord.getHeight()) > 0.0001)
		{
			return false;
		}

		if (Math.abs(correctOffset.getLatitude() - baseData.correctOffset.getLatitude()) > 1.0e-8)
		{
			return false;
		}
		if (Math.abs(correctOffset.getLongitude() - baseData.correctOffset.getLongitude()) > 1.0e-8)
		{
			return false;
		}
		if (Math.abs(correctOffset.getHeight() - baseData.correctOffset.getHeight()) > 0.0001)
		{
			return false;
		}

		return true;
	}

	/**********************************************************************************/
	public boolean hasCorrection()
	{
		// The absolute components are summed, so (5.0e-9, 5.0e-9, 0) totals 1.0e-8 and counts as
		// no correction, while a height offset of 0.001 alone counts.
		if (Math.abs(correctOffset.getLatitude()) + Math.abs(correctOffset.getLongitude()) + Math.abs(correctOffset.getHeight()) > 1.0e-8)
		{
			return true;
		}
		return false;
	}

	/**********************************************************************************/
	public void parse(final String strText)
	{
		// Clearing first means null, empty or short input leaves an empty record.
		clear();

		if (null == strText || strText.isEmpty())
		{
			return;
		}

		StringSplitter param = new StringSplitter();
		// Fewer than 10 comma-separated fields leaves the record cleared.
		if (param.split(strText, ",") < 10)
		{
			return;
		}

		// KeyID
		timeTag = param.getString(0);
		// Field indexes follow the order toString writes.
		baseName = param.getString(1);
		// GNSS Coord(LatitudeB,LongitudeL,AltitudeH)
		gnssCoord.setLatitude(param.getDouble(2));
		gnssCoord.setLongitude(param.getDouble(3));
		gnssCoord.setHeight(param.getDouble(4));
		// Known point name
		pointName = param.getString(5);
		// Known Point Coord.(north,east,height)
		knownCoord.setNorth(param.getDouble(6));
		knownCoord.setEast(param.getDouble(7));
		knownCoord.setHeight(param.getDouble(8));
		// remark
		remark = param.getString(9);
		// 时间
		displayTime = param.getString(10);

		// 忽略m_CorrectCoord
		m_CorrectCoord = null;

		// Postion Correct value
		correctOffset.setLatitude(param.getDouble(11));
		correctOffset.setLongitude(param.getDouble(12));
		correctOffset.setHeight(param.getDouble(13));
	}

	/**********************************************************************************/
	public void copyFrom(final BaseCorrectData baseCorrect)
	{
		timeTag = baseCorrect.timeTag;
		baseName = baseCorrect.baseName;
		gnssCoord.setLatitude(baseCorrect.gnssCoord.getLatitude());
		gnssCoord.setLongitude(baseCorrect.gnssCoord.getLongitude());
		gnssCoord.setHeight(baseCorrect.gnssCoord.getHeight());
		pointName = baseCorrect.pointName;
		knownCoord.setNorth(baseCorrect.knownCoord.getNorth());
		knownCoord.setEast(baseCorrect.knownCoord.getEast());
		knownCoord.setHeight(baseCorrect.knownCoord.getHeight());
		remark = baseCorrect.remark;
		displayTime = baseCorrect.displayTime;
		correctOffset.setLatitude(baseCorrect.correctOffset.getLatitude());
		correctOffset.setLongitude(baseCorrect.correctOffset.getLongitude());
		correctOffset.setHeight(baseCorrect.correctOffset.getHeight());
		// The cache is deep-copied so the two objects never share one plane-offset instance.
		if (null == baseCorrect.m_CorrectCoord)
		{
			m_CorrectCoord = null;
		}
		else
		{
			m_CorrectCoord = new tagNEhCoord();
			m_CorrectCoord.copyFrom(baseCorrect.m_CorrectCoord);
		}
	}

	/**********************************************************************************/
	@Override
	public String toString()
	{
		// Latitude, longitude and their offsets get 10 decimals, heights and plane coordinates 4;
		// text fields are written unescaped, so parse relies on them holding no commas.
		return TextUtil.format2("%s,%s,%.10f,%.10f,%.4f,%s,%.4f,%.4f,%.4f,%s,%s,%.10f,%.10f,%.4f",
				timeTag, baseName, gnssCoord.getLatitude(),gnssCoord.getLongitude(),gnssCoord.getHeight(), pointName,
				knownCoord.getNorth(),knownCoord.getEast(),knownCoord.getHeight(), remark, displayTime, correctOffset.getLatitude(),
				correctOffset.getLongitude(),correctOffset.getHeight());
		
	}
}
