package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvilor.nmeaparse.tagDateTime;

import org.junit.Test;

public class NumberParserTest
{
	@Test
	public void parsesLenientlyAndFallsBackToZero()
	{
		assertEquals(42, NumberParser.parseInt(" 42 "));
		assertEquals(-7, NumberParser.parseInt("-7.9"));
		assertEquals(0, NumberParser.parseInt(""));
		assertEquals(0, NumberParser.parseInt(null));
		assertEquals(0, NumberParser.parseInt("abc"));
		assertEquals(3000000000L, NumberParser.parseLong("3000000000"));
		assertEquals(1.5, NumberParser.parseDouble("1.5\r"), 0);
		assertEquals(0.0, NumberParser.parseDouble("1,5"), 0);
	}

	@Test
	public void normalizesAnglesIntoOneTurn()
	{
		assertEquals(350.0, NumberParser.normalizeAngle(-10.0), 1e-12);
		assertEquals(10.0, NumberParser.normalizeAngle(730.0), 1e-12);
		assertEquals(0.0, NumberParser.normalizeAngle(360.0), 0);
		assertEquals(0.0, NumberParser.normalizeAngle(-1e-15), 0);
	}

	@Test
	public void azimuthRunsClockwiseFromNorthWithNorthFirst()
	{
		assertEquals(0.0, NumberParser.calcAzimuth(0, 0, 10, 0), 1e-12);
		assertEquals(90.0, NumberParser.calcAzimuth(0, 0, 0, 10), 1e-12);
		assertEquals(180.0, NumberParser.calcAzimuth(5, 5, -5, 5), 1e-12);
		assertEquals(315.0, NumberParser.calcAzimuth(0, 0, 1, -1), 1e-12);
		assertEquals(5.0, NumberParser.calcDistance(1, 1, 4, 5), 1e-12);
		assertEquals(13.0, NumberParser.calcDistance3D(0, 0, 0, 3, 4, 12), 1e-12);
	}

	@Test
	public void geodeticAndCartesianAgree()
	{
		double[] x = new double[1], y = new double[1], z = new double[1];
		NumberParser.blhToXyz(0, 90, 0, x, y, z);
		assertEquals(0, x[0], 1e-6);
		assertEquals(6378137.0, y[0], 1e-6);
		NumberParser.blhToXyz(90, 0, 0, x, y, z);
		assertEquals(6356752.314245, z[0], 1e-5);

		NumberParser.blhToXyz(31.2345678, 121.4567891, 45.678, x, y, z);
		double[] b = new double[1], l = new double[1], h = new double[1];
		NumberParser.xyzToBlh(x[0], y[0], z[0], b, l, h);
		assertEquals(31.2345678, b[0], 1e-9);
		assertEquals(121.4567891, l[0], 1e-9);
		assertEquals(45.678, h[0], 1e-4);

		// on a given ellipsoid (Krassovsky): the pole lies at the semi-minor axis, and back again
		NumberParser.blhToXyz(90, 0, 0, 6378245.0, 298.3, x, y, z);
		assertEquals(6356863.0188, z[0], 1e-3);
		NumberParser.blhToXyz(31.2345678, 121.4567891, 45.678, 6378245.0, 298.3, x, y, z);
		NumberParser.xyzToBlh(x[0], y[0], z[0], 6378245.0, 298.3, b, l, h);
		assertEquals(31.2345678, b[0], 1e-9);
		assertEquals(45.678, h[0], 1e-4);

		// one arc minute along the equator, horizontal only
		assertEquals(1855.3, NumberParser.calcDistance(0, 0, 100, 0, 1.0 / 60, 0, false), 0.1);
		assertEquals(100.0, NumberParser.calcDistance(30, 120, 0, 30, 120, 100), 1e-6);
	}

	@Test
	public void segmentsIntersectIncludesTouchingButNotParallel()
	{
		assertTrue(NumberParser.segmentsIntersect(0, 0, 10, 10, 0, 10, 10, 0));
		assertTrue(NumberParser.segmentsIntersect(0, 0, 10, 0, 10, 0, 10, 5));
		assertFalse(NumberParser.segmentsIntersect(0, 0, 10, 0, 0, 1, 10, 1));
		assertFalse(NumberParser.segmentsIntersect(0, 0, 1, 1, 2, 2, 3, 3));
		assertFalse(NumberParser.segmentsIntersect(0, 0, 4, 4, 0, 10, 10, 0));
	}

	@Test
	public void doublesGoOutLowByteFirst()
	{
		byte[] data = NumberParser.doubleToBytes(1.0);
		assertEquals(0x3f, data[7] & 0xff);
		assertEquals(0xf0, data[6] & 0xff);
		assertEquals(0, data[0]);
		byte[] count = NumberParser.shortToBytes(0x1234);
		assertEquals(0x34, count[0]);
		assertEquals(0x12, count[1]);
	}

	@Test
	public void gpsWeekAndSecondCountLeapSecondsAndZoneOffset()
	{
		int[] week = new int[1];
		double[] second = new double[1];
		tagDateTime utc = NumberParser.parseDateTime("2026-12-17 00:00:00");
		NumberParser.toGpsWeekSecond(utc, 0, week, second);
		assertEquals(2449, week[0]);
		assertEquals(345618.0, second[0], 1e-6);

		// the same instant as local time eight hours ahead of UTC
		NumberParser.toGpsWeekSecond(NumberParser.parseDateTime("2026-12-17 08:00:00"), 8 * 3600 * 1000, week, second);
		assertEquals(2449, week[0]);
		assertEquals(345618.0, second[0], 1e-6);

		// Saturday 23:59:50 UTC lies 28 s into the next GPS week
		NumberParser.toGpsWeekSecond(NumberParser.parseDateTime("2026-12-19 23:59:50"), 0, week, second);
		assertEquals(2450, week[0]);
		assertEquals(8.0, second[0], 1e-6);
	}
}
