package com.melvilor.survey.electric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.cad.entity.PointEntity;

@RunWith(RobolectricTestRunner.class)
public class ElectricStakeoutTest
{
	private static PointEntity point(String name, double north, double east, double height)
	{
		PointEntity point = new PointEntity();
		point.name = name;
		point.x = north;
		point.y = east;
		point.z = height;
		return point;
	}

	@Test
	public void angleBisectorStakesTheCrossLineThroughTheCornerTower()
	{
		// a power line A-B-C turning right by 90 degrees at tower B
		StakeoutDisplay line = StakeoutDisplay.getInstance();
		line.clear();
		line.addPoint(point("A", 1000, 2000, 10));
		line.addPoint(point("B", 1100, 2000, 10));
		line.addPoint(point("C", 1100, 2100, 10));
		StakeoutSettings.getInstance().setAutoZoom(false);

		// the tower is picked from the line list (which leaves out the first point), then OK
		ElectricAngleBisectorStakeActivity screen = Robolectric.buildActivity(ElectricAngleBisectorStakeActivity.class).setup().get();
		screen.findViewById(R.id.viewListLayoutBisectorPoint).findViewById(R.id.linearLayout_Content).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(picker.intent, 998, new Intent().putExtra("Position", 0));
		screen.findViewById(R.id.button_OK).performClick();
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainPointSurveyActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_ANGLE_BISECTOR.getCode(), main.getIntExtra("SurveyWordModeId", -1));
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_ANGLE_BISECTOR);

		// the cross line bisects the corner (azimuth 135); 10 m from B along it there is nothing to move
		double s = 10 / Math.sqrt(2);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(1100 - s, 2000 + s, 10);
		assertEquals(10.0, result.getMileage(), 1e-6);
		assertEquals(0.0, result.getOffset(), 1e-6);
		assertEquals(0.0, result.getDistance(), 1e-6);

		// 2 m north of B the cross line is 2/sqrt(2) away, to the south-west
		result = SurveyManager.getInstance().calculateStake(1102, 2000, 12);
		assertEquals(-1.0, result.getDeltaNorth(), 1e-6);
		assertEquals(-1.0, result.getDeltaEast(), 1e-6);
		assertEquals(-2.0, result.getDeltaHeight(), 1e-6);
		assertEquals(225.0, result.getAzimuth(), 1e-6);

		// on a straight run the cross line runs east through the tower: 2 m north of it, 10 m along,
		// it lies 2 m to the south, on the left of the line's direction
		line.clear();
		line.addPoint(point("A", 1000, 2000, 10));
		line.addPoint(point("B", 1100, 2000, 10));
		line.addPoint(point("C", 1200, 2000, 10));
		ElectricStakeout.getInstance().selectPoint(line.getPoint(1));
		result = SurveyManager.getInstance().calculateStake(1102, 2010, 10);
		assertEquals(10.0, result.getMileage(), 1e-6);
		assertEquals(-2.0, result.getOffset(), 1e-6);
		assertEquals(-2.0, result.getDeltaNorth(), 1e-6);
		assertEquals(0.0, result.getDeltaEast(), 1e-6);
		assertEquals(180.0, result.getAzimuth(), 1e-6);
	}
}
