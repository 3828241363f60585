package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinuumRecordTest
{
	private static final double METRE = 1.0 / 111320.0;
	private int second = 0;

	/** One fixed epoch a second after the last, handed to the recorder as the link does. */
	private void epoch(double metresNorth)
	{
		tagGnssLocationItem item = new tagGnssLocationItem();
		item.setLatitude(30.0 + metresNorth * METRE);
		item.setLongitude(0.5);
		item.setAltitude(10.0);
		item.setSolutionType(FixType.FIX_TYPE_FIXED);
		item.setHrms(0.01f);
		item.setVrms(0.02f);
		item.setPdop(1.5f);
		tagDateTime time = new tagDateTime();
		second++;
		time.setMinute(second / 60);
		time.setSecond(second % 60);
		item.setDateTime(time);
		LiveLocationCache.getInstance().updateFromLocation(item);
		RecordBase.getInstance().initRecord();
	}

	private static ArrayList<tagNEhCoord> savedPoints()
	{
		ArrayList<tagNEhCoord> points = new ArrayList<>();
		for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
		{
			if (point.getPointType() == PointType.POINT_TYPE_SURVEY_CONTINUUM)
			{
				points.add(point.getNehCoord());
			}
		}
		return points;
	}

	private static double apart(tagNEhCoord a, tagNEhCoord b)
	{
		return Math.hypot(a.getNorth() - b.getNorth(), a.getEast() - b.getEast());
	}

	/** The setting dialog the continuous survey button opens, confirmed with these steps. */
	private static void setSteps(int radio, String seconds, String metres)
	{
		ConnectionPointSurveySettingActivity setting = Robolectric.buildActivity(ConnectionPointSurveySettingActivity.class).setup().get();
		setting.findViewById(radio).performClick();
		((CustomTextViewLayoutSelectEdit) setting.findViewById(R.id.linearLayout_Record_Step_Time)).acceptText(seconds);
		((CustomTextViewLayoutSelectEdit) setting.findViewById(R.id.linearLayout_Record_Step_Length)).acceptText(metres);
		setting.findViewById(R.id.button_OK).performClick();
	}

	@Test
	public void continuousSurveySavesAPointEachStepOfDistanceOrTime()
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Continuum", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		PointRecordParams params = RecordPointConfig.getInstance().getContinuumCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.diffAge = 0;

		// by distance: walking north a metre a second, a point at the first epoch 5 m or more from the last
		setSteps(R.id.radio_button_dist_interval, "3", "5");
		assertEquals(1, RecordPointConfig.getInstance().getContinuumCondition().filterMode);
		assertEquals(5.0, RecordPointConfig.getInstance().getContinuumCondition().smoothDistance, 1e-9);
		ContinuumRecord record = new ContinuumRecord();
		RecordBase.setInstance(record);
		record.resetRecord();
		for (int m = 0; m <= 13; m++)
		{
			epoch(m);
		}
		ArrayList<tagNEhCoord> points = savedPoints();
		assertEquals(3, points.size());
		for (int i = 1; i < 3; i++)
		{
			double step = apart(points.get(i - 1), points.get(i));
			assertTrue(String.valueOf(step), step >= 5.0 && step < 6.0);
		}

		// by time: a point every 3 s, wherever the receiver is
		setSteps(R.id.radio_button_time_interval, "3", "5");
		record = new ContinuumRecord();
		RecordBase.setInstance(record);
		record.resetRecord();
		for (int s = 0; s <= 7; s++)
		{
			epoch(20 + 0.1 * s);
		}
		points = savedPoints();
		assertEquals(3 + 3, points.size());
		assertEquals(0.3, apart(points.get(3), points.get(4)), 0.01);
		assertEquals(0.3, apart(points.get(4), points.get(5)), 0.01);

		// a fractional time step offered by the list is kept as chosen, through the settings text too
		setSteps(R.id.radio_button_time_interval, "0.5", "5");
		PointRecordParams saved = new PointRecordParams();
		saved.parse(RecordPointConfig.getInstance().getContinuumCondition().toString());
		assertEquals(0.5, saved.smoothCount, 1e-9);
	}
}
