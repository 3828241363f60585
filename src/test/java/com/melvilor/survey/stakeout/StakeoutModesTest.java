package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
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
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointLibraryStakePointFragment;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	static void stakePoint(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
		point.name = name;
		point.extraType = 1;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		ProjectDatabase.getInstance().insertPoint(point);
	}

	private static void newProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
	}

	@Test
	public void pointStakeoutGuidesForwardAndRightOfTheHeading() throws Exception
	{
		newProject("Guide");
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

	@Test
	public void okInTheStakePointLibraryStartsTheStakeout() throws Exception
	{
		newProject("Library");
		StakeoutSettings.getInstance().setArrowEnabled(false);
		tagNEhCoord here = epoch(30.0, 114.0);
		// one stake point 5 m north, 3 m east and 2 m above the rover
		stakePoint("P1", here.getNorth() + 5, here.getEast() + 3, here.getHeight() + 2);
		StakeoutPointManager.getInstance().loadStakePoints();

		// Menu: point stakeout, no point chosen yet -> the library in stakeout mode, its stake-point page
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)
				.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class, menu).setup().get();
		PointLibraryStakePointFragment page = null;
		for (androidx.fragment.app.Fragment f : library.getSupportFragmentManager().getFragments())
		{
			if (f instanceof PointLibraryStakePointFragment)
			{
				page = (PointLibraryStakePointFragment) f;
			}
		}
		final android.widget.GridView grid = page.getView().findViewById(R.id.gridView_DataList);
		for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, grid.getAdapter().getCount());

		// choose P1 and press OK: the stakeout screen opens on it
		page.onItemClicked(0);
		page.getView().findViewById(R.id.button_OK).performClick();
		Intent started = shadowOf(library).getNextStartedActivity();
		assertEquals(MainPointSurveyActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_POINT.getCode(), started.getIntExtra("SurveyWordModeId", -1));
		assertEquals("P1", StakeoutPointManager.getInstance().getSelectedPoint().name);

		// at the rover the target lies 5 m north, 3 m east and 2 m up
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(here.getNorth(), here.getEast(), here.getHeight());
		assertEquals(5.0, result.getDeltaNorth(), 1e-6);
		assertEquals(3.0, result.getDeltaEast(), 1e-6);
		assertEquals(2.0, result.getDeltaHeight(), 1e-6);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
