package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cad.entity.PointEntity2;

import com.melvilor.base.PointType;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StakeoutPointManagerTest
{
	/** A new project holding stake points S1..Sn (north 100·i, east 100, height 10+i), listed on the point stakeout screen. */
	private static StakeoutPointManager openStakeList(String project, int count) throws Exception
	{
		BackgroundFileLayersTest.openProject(project);
		for (int i = 1; i <= count; i++) {
			PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
			point.name = "S" + i;
			point.extraType = 1;
			point.plainRecord.neh.setNorth(100.0 * i);
			point.plainRecord.neh.setEast(100.0);
			point.plainRecord.neh.setHeight(10.0 + i);
			ProjectDatabase.getInstance().insertPoint(point);
		}
		// the point stakeout screen's mode
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
		StakeoutSettings.getInstance().setArrowEnabled(false);
		StakeoutSettings.getInstance().setAutoZoom(false);
		StakeoutPointManager stake = StakeoutPointManager.getInstance();
		stake.loadStakePoints();
		return stake;
	}

	@Test
	public void stakeListGuidesToTheSelectedPointAndSkipsStakedOnes() throws Exception
	{
		StakeoutPointManager stake = openStakeList("Stake", 3);
		assertEquals(3, stake.getStakePoints().size());

		// standing 2 m south and 3 m east of S1
		assertTrue(stake.selectStakePoint(stake.getStakePoints().get(0)));
		tagStakeResult result = stake.updateStakeResult(98.0, 103.0, 9.5);
		assertEquals("S1", result.getName());
		assertEquals(2.0, result.getDeltaNorth(), 1e-9);
		assertEquals(-3.0, result.getDeltaEast(), 1e-9);
		assertEquals(1.5, result.getDeltaHeight(), 1e-9);
		assertEquals(Math.sqrt(13), result.getDistance(), 1e-9);
		assertEquals(303.690067525979, result.getAzimuth(), 1e-9);

		// staked points are skipped going forward and back; when all are staked, nothing is left
		stake.markSelectedDone();
		assertTrue(stake.moveToNextPoint());
		assertEquals("S2", stake.getSelectedPoint().name);
		stake.markSelectedDone();
		assertTrue(stake.moveToNextPoint());
		assertEquals("S3", stake.getSelectedPoint().name);
		assertTrue(stake.moveToPreviousPoint());
		assertEquals("S3", stake.getSelectedPoint().name);
		stake.markSelectedDone();
		assertFalse(stake.moveToNextPoint());

		// the staked state is kept in the project
		stake.loadStakePoints();
		assertEquals(3, stake.getStakePoints().size());
		assertTrue(stake.getStakePoints().get(0).isStakeDone());
		assertTrue(stake.getStakePoints().get(2).isStakeDone());
	}

	@Test
	public void removingAnEarlierStakePointKeepsTheTarget() throws Exception
	{
		StakeoutPointManager stake = openStakeList("StakeRemove", 3);

		// S2 is the target; removing S1 from the list leaves S2 the target
		assertTrue(stake.selectStakePoint(stake.getStakePoints().get(1)));
		stake.removeStakePoint(stake.getStakePoints().get(0));
		assertEquals("S2", stake.getSelectedPoint().name);
		assertEquals("S2", stake.updateStakeResult(190.0, 100.0, 0.0).getName());

		// removing the target itself leaves no target
		stake.removeStakePoint(stake.getStakePoints().get(0));
		assertNull(stake.getSelectedPoint());
	}

	@Test
	public void aSavedStakeListWithAManualPointKeepsItsDatabasePoints() throws Exception
	{
		StakeoutPointManager stake = openStakeList("StakeReload", 2);
		long idS2 = stake.getStakePoints().get(1).getEntityId();

		// a point typed in by hand has no database ID, so the list is kept in the project's file
		PointEntity2 manual = new PointEntity2();
		manual.name = "M1";
		manual.blockName = "";
		manual.x = 500.0;
		manual.y = 600.0;
		manual.flags = 1;
		stake.addPoint(manual);
		stake.saveStakePoints();
		stake.loadStakePoints();
		assertEquals(3, stake.getStakePoints().size());

		// S2 chosen by its ID is the listed one, not a second copy, and its staked state reaches the project
		assertTrue(stake.selectPointById(idS2));
		assertEquals(3, stake.getStakePoints().size());
		assertEquals("S2", stake.getSelectedPoint().name);
		stake.markSelectedDone();
		assertEquals(2, ProjectDatabase.getInstance().getPoint(idS2).extraType & 0x000f);
	}
}
