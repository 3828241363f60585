package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StakeoutModesTest
{
	private static int second = 0;

	/** One fixed epoch from the receiver, as the position event hands it on. */
	private static tagNEhCoord epoch(double latitude, double longitude)
	{
		tagGnssLocationItem item = new tagGnssLocationItem();
		item.setLatitude(latitude);
		item.setLongitude(longitude);
		item.setAltitude(10.0);
		item.setSolutionType(FixType.FIX_TYPE_FIXED);
		item.setHrms(0.01f);
		item.setVrms(0.02f);
		item.setPdop(1.5f);
		tagDateTime time = new tagDateTime();
		time.setSecond(++second);
		item.setDateTime(time);
		LiveLocationCache.getInstance().updateFromLocation(item);
		tagNEhCoord coord = new tagNEhCoord();
		coord.copyFrom(LiveLocationCache.getInstance().getNeCoord());
		return coord;
	}

	private static void stakePoint(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
		point.name = name;
		point.extraType = 1;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		ProjectDatabase.getInstance().insertPoint(point);
	}

	@Test
	public void pointStakeoutGuidesForwardAndRightOfTheHeading() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Guide", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
		StakeoutSettings.getInstance().setArrowEnabled(false);
		StakeoutSettings.getInstance().setAutoZoom(false);

		// standing still, facing north
		tagNEhCoord here = epoch(30.0, 114.0);
		assertEquals(0.0, LiveLocationCache.getInstance().getHeadingValue(), 1e-9);

		// a point 5 m ahead (north) and one 3 m to the right (east)
		stakePoint("P1", here.getNorth() + 5, here.getEast(), 10);
		stakePoint("P2", here.getNorth(), here.getEast() + 3, 10);
		StakeoutPointManager stake = StakeoutPointManager.getInstance();
		stake.loadStakePoints();
		assertTrue(stake.selectStakePoint(stake.getStakePoints().get(0)));
		tagStakeResult result = SurveyManager.getInstance().calculateStake(here.getNorth(), here.getEast(), here.getHeight());
		assertEquals(5.0, result.getDeltaForward(), 0.05);
		assertEquals(0.0, result.getDeltaRight(), 0.05);
		assertTrue(stake.selectStakePoint(stake.getStakePoints().get(1)));
		result = SurveyManager.getInstance().calculateStake(here.getNorth(), here.getEast(), here.getHeight());
		assertEquals(0.0, result.getDeltaForward(), 0.05);
		assertEquals(3.0, result.getDeltaRight(), 0.05);
	}
}
