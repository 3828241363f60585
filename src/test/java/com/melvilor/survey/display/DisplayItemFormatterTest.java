package com.melvilor.survey.display;

import static org.junit.Assert.assertEquals;

import com.melvilor.base.PointType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.AntennaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cad.entity.PointEntity;
import app.survey.config.WorkMode;

@RunWith(RobolectricTestRunner.class)
public class DisplayItemFormatterTest
{
	@Test
	public void distanceToTheBaseStationIsInMetres()
	{
		DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
		tagGnssLocationItem item = new tagGnssLocationItem();
		item.setSolutionType(FixType.FIX_TYPE_FIXED);
		item.setAgeOfDiff(1.0f);
		item.setLatitude(30.0);
		item.setLongitude(114.0);
		item.setPhaseLatitude(30.0);
		item.setPhaseLongitude(114.0);
		// The antenna height is taken off the phase centre.
		item.setPhaseAltitude(50.0 + AntennaConfig.getInstance().getCalculatedHeight());
		LiveLocationCache.getInstance().updateFromLocation(item);
		tagGnssRefStationItem base = new tagGnssRefStationItem();
		base.setLatitude(30.0);
		base.setLongitude(114.001);
		base.setAltitude(50.0);
		LiveLocationCache.getInstance().setRefStation(base);

		// 0.001 degree of longitude at latitude 30: about 96.49 m.
		String text = DisplayItemFormatter.getInstance().getDisplayText(DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist_height);
		assertEquals(96.49, Double.parseDouble(text.substring(text.lastIndexOf(':') + 1).replaceAll("[^0-9.]", "")), 0.01);
	}

	@Test
	public void newestPointIsMeasuredFromThePlaneOfTheThreeBeforeIt()
	{
		tagGnssLocationItem item = new tagGnssLocationItem();
		item.setSolutionType(FixType.FIX_TYPE_FIXED);
		item.setLatitude(30.0);
		item.setLongitude(114.0);
		LiveLocationCache.getInstance().updateFromLocation(item);
		// three survey points on the level plane at 10 m, then a fourth 2 m above it
		double[][] points = {{0, 0, 10}, {10, 0, 10}, {0, 10, 10}, {5, 5, 12}};
		for (double[] at : points)
		{
			PointEntity point = new PointEntity();
			point.pointType = PointType.POINT_TYPE_SURVEY_SMOOTH;
			point.x = at[0];
			point.y = at[1];
			point.z = at[2];
			StakeoutPointManager.getInstance().addPoint(point);
		}

		String text = DisplayItemFormatter.getInstance().getDisplayText(DisplayItemType.DISPLAY_ITEM_TYPE_REAL_RADIUS);
		assertEquals(2.0, Math.abs(Double.parseDouble(text.substring(text.lastIndexOf(':') + 1).replaceAll("[^0-9.-]", ""))), 1e-3);
	}
}
