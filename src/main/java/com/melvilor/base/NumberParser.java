package com.melvilor.base;

import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;

import java.util.Calendar;
import java.util.TimeZone;

public class NumberParser
{
	// WGS84
	private static final double WGS84_A = 6378137.0;
	private static final double WGS84_F = 1.0 / 298.257223563;

	// GPS time: 1980-01-06 00:00 UTC, 18 leap seconds ahead of UTC
	private static final long GPS_EPOCH_MILLIS = 315964800000L;
	private static final int GPS_LEAP_SECONDS = 18;

	/**
	 * 字符串转整数，空串或非法字符串返回0；带小数的取整数部分
	 */
	public static int parseInt(String text)
	{
		if (text == null)
		{
			return 0;
		}
		String s = text.trim();
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return (int) parseDouble(s);
		}
	}

	public static long parseLong(String text)
	{
		if (text == null)
		{
			return 0;
		}
		String s = text.trim();
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException e)
		{
			return (long) parseDouble(s);
		}
	}

	/**
	 * 字符串转浮点数，空串或非法字符串返回0
	 */
	public static double parseDouble(String text)
	{
		if (text == null)
		{
			return 0.0;
		}
		try
		{
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0.0;
		}
	}

	/** 角度(度)归算到 [0, 360) */
	public static double normalizeAngle(double angle)
	{
		double value = angle % 360.0;
		if (value < 0)
		{
			value += 360.0;
		}
		return value >= 360.0 ? 0.0 : value;
	}

	public static double calcDistance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	public static double calcDistance3D(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
	}

	/** 两个大地坐标(度、米)之间的空间距离 */
	public static double calcDistance(double lat1, double lon1, double h1, double lat2, double lon2, double h2)
	{
		return calcDistance(lat1, lon1, h1, lat2, lon2, h2, true);
	}

	/** b3D 为 false 时两点取相同高程，即平距 */
	public static double calcDistance(double lat1, double lon1, double h1, double lat2, double lon2, double h2, boolean b3D)
	{
		double[] x1 = new double[1], y1 = new double[1], z1 = new double[1];
		double[] x2 = new double[1], y2 = new double[1], z2 = new double[1];
		blhToXyz(lat1, lon1, b3D ? h1 : 0, x1, y1, z1);
		blhToXyz(lat2, lon2, b3D ? h2 : 0, x2, y2, z2);
		return calcDistance3D(x1[0], y1[0], z1[0], x2[0], y2[0], z2[0]);
	}

	public static double calcDistance(tagBLHCoord coord1, tagBLHCoord coord2, boolean b3D)
	{
		return calcDistance(coord1.getLatitude(), coord1.getLongitude(), coord1.getHeight(), coord2.getLatitude(), coord2.getLongitude(), coord2.getHeight(), b3D);
	}

	/** 两点平距，b3D 为 true 时含高差 */
	public static double calcDistance(tagNEhCoord coord1, tagNEhCoord coord2, boolean b3D)
	{
		if (b3D)
		{
			return calcDistance3D(coord1.getNorth(), coord1.getEast(), coord1.getHeight(), coord2.getNorth(), coord2.getEast(), coord2.getHeight());
		}
		return calcDistance(coord1.getNorth(), coord1.getEast(), coord2.getNorth(), coord2.getEast());
	}

	/** 两点平距 */
	public static double calcDistance(tagNEhCoord coord1, tagNEhCoord coord2)
	{
		return calcDistance(coord1, coord2, false);
	}

	/**
	 * 方位角(度，北起顺时针，[0, 360))，参数顺序为 北、东
	 */
	public static double calcAzimuth(double north1, double east1, double north2, double east2)
	{
		double dN = north2 - north1;
		double dE = east2 - east1;
		if (dN == 0 && dE == 0)
		{
			return 0.0;
		}
		return normalizeAngle(Math.toDegrees(Math.atan2(dE, dN)));
	}

	/** 线段 p1p2 与 p3p4 是否相交(含端点) */
	public static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
	{
		double d1 = cross(x3, y3, x4, y4, x1, y1);
		double d2 = cross(x3, y3, x4, y4, x2, y2);
		double d3 = cross(x1, y1, x2, y2, x3, y3);
		double d4 = cross(x1, y1, x2, y2, x4, y4);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0)))
		{
			return true;
		}
		return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1))
				|| (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
				|| (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3))
				|| (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
	}

	private static double cross(double ax, double ay, double bx, double by, double px, double py)
	{
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	private static boolean onSegment(double ax, double ay, double bx, double by, double px, double py)
	{
		return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
	}

	/** WGS84 大地坐标(度、米)转空间直角坐标 */
	public static void blhToXyz(double lat, double lon, double height, double[] x, double[] y, double[] z)
	{
		double e2 = WGS84_F * (2 - WGS84_F);
		double b = Math.toRadians(lat);
		double l = Math.toRadians(lon);
		double n = WGS84_A / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
		x[0] = (n + height) * Math.cos(b) * Math.cos(l);
		y[0] = (n + height) * Math.cos(b) * Math.sin(l);
		z[0] = (n * (1 - e2) + height) * Math.sin(b);
	}

	/** 椭球(长半轴、扁率倒数)上的大地坐标(度、米)转空间直角坐标 */
	public static void blhToXyz(double lat, double lon, double height, double semiMajorAxis, double inverseFlattening, double[] x, double[] y, double[] z)
	{
		double f = 1.0 / inverseFlattening;
		double e2 = f * (2 - f);
		double b = Math.toRadians(lat);
		double l = Math.toRadians(lon);
		double n = semiMajorAxis / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
		x[0] = (n + height) * Math.cos(b) * Math.cos(l);
		y[0] = (n + height) * Math.cos(b) * Math.sin(l);
		z[0] = (n * (1 - e2) + height) * Math.sin(b);
	}

	/** WGS84 空间直角坐标转大地坐标(度、米) */
	public static void xyzToBlh(double x, double y, double z, double[] lat, double[] lon, double[] height)
	{
		double e2 = WGS84_F * (2 - WGS84_F);
		double p = Math.sqrt(x * x + y * y);
		double b = Math.atan2(z, p * (1 - e2));
		double n = WGS84_A;
		double h = 0;
		for (int i = 0; i < 10; i++)
		{
			n = WGS84_A / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
			h = Math.abs(Math.cos(b)) > 1e-10 ? p / Math.cos(b) - n : Math.abs(z) - n * (1 - e2);
			b = Math.atan2(z, p * (1 - e2 * n / (n + h)));
		}
		lat[0] = Math.toDegrees(b);
		lon[0] = Math.toDegrees(Math.atan2(y, x));
		height[0] = h;
	}

	/** 椭球(长半轴、扁率倒数)上的空间直角坐标转大地坐标(度、米) */
	public static void xyzToBlh(double x, double y, double z, double semiMajorAxis, double inverseFlattening, double[] lat, double[] lon, double[] height)
	{
		double f = 1.0 / inverseFlattening;
		double e2 = f * (2 - f);
		double p = Math.sqrt(x * x + y * y);
		double b = Math.atan2(z, p * (1 - e2));
		double h = 0;
		for (int i = 0; i < 10; i++)
		{
			double n = semiMajorAxis / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
			h = Math.abs(Math.cos(b)) > 1e-10 ? p / Math.cos(b) - n : Math.abs(z) - n * (1 - e2);
			b = Math.atan2(z, p * (1 - e2 * n / (n + h)));
		}
		lat[0] = Math.toDegrees(b);
		lon[0] = Math.toDegrees(Math.atan2(y, x));
		height[0] = h;
	}

	/**
	 * 时刻(减去 zoneOffset 毫秒后为 UTC)转 GPS 周和周内秒
	 */
	public static void toGpsWeekSecond(tagDateTime dateTime, int zoneOffset, int[] week, double[] second)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
		long gpsMillis = calendar.getTimeInMillis() + dateTime.getMillisecond() - zoneOffset - GPS_EPOCH_MILLIS + GPS_LEAP_SECONDS * 1000L;
		week[0] = (int) Math.floorDiv(gpsMillis, 604800000L);
		second[0] = Math.floorMod(gpsMillis, 604800000L) / 1000.0;
	}

	/** 解析 "yyyy-MM-dd HH:mm:ss" 形式的时刻，不能解析时各项为0 */
	public static tagDateTime parseDateTime(String text)
	{
		tagDateTime dateTime = new tagDateTime();
		if (text != null)
		{
			dateTime.parse(text);
		}
		return dateTime;
	}

	/** 时区偏移(含夏令时)，毫秒 */
	public static int getTimeZoneOffset(Calendar calendar)
	{
		return calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
	}

	/** 双精度数转8字节(低字节在前) */
	public static byte[] doubleToBytes(double value)
	{
		byte[] data = new byte[8];
		ByteUtils.writeDouble(value, data, 0);
		return data;
	}

	/** 整数低16位转2字节(低字节在前) */
	public static byte[] shortToBytes(int value)
	{
		return new byte[] { (byte) (value & 0xff), (byte) ((value >> 8) & 0xff) };
	}
}
