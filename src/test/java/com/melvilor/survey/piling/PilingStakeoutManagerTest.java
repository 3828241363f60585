package com.melvilor.survey.piling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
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
public class PilingStakeoutManagerTest
{
	private static void pile(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
		point.name = name;
		// a pile of the project (piling not started)
		point.extraType = 0x10;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		ProjectDatabase.getInstance().insertPoint(point);
	}

	@Test
	public void nearestPileIsStakedWithForwardAndRightGuides()
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Piling", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		pile("Z1", 100, 200, 5);
		pile("Z2", 130, 200, 5);
		StakeoutSettings.getInstance().setAutoZoom(false);
		// the piling screen selects the pile nearest to the last position
		Robolectric.buildActivity(MainPilingStakeoutActivity.class).setup();
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_PILING, SurveyManager.getInstance().getWorkMode());

		// facing north, 4 m south and 3 m west of Z1: it is 4 m ahead and 3 m right
		tagStakeResult result = SurveyManager.getInstance().calculateStake(96, 197, 4);
		assertEquals("Z1", result.getName());
		assertEquals(4.0, result.getDeltaNorth(), 1e-9);
		assertEquals(3.0, result.getDeltaEast(), 1e-9);
		assertEquals(1.0, result.getDeltaHeight(), 1e-9);
		assertEquals(5.0, result.getDistance(), 1e-9);
		assertEquals(4.0, result.getDeltaForward(), 1e-9);
		assertEquals(3.0, result.getDeltaRight(), 1e-9);

		// the next pile, 5 m ahead and 2 m to the left
		assertTrue(PilingStakeoutManager.getInstance().moveToNextPoint());
		result = SurveyManager.getInstance().calculateStake(125, 202, 5);
		assertEquals("Z2", result.getName());
		assertEquals(5.0, result.getDeltaForward(), 1e-9);
		assertEquals(-2.0, result.getDeltaRight(), 1e-9);
	}
}
