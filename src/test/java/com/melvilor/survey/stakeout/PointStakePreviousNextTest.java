package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.cad.entity.PointEntity2;

@RunWith(RobolectricTestRunner.class)
public class PointStakePreviousNextTest
{
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void nextStakesTheNextPointAndPreviousWithAllStakedSaysTheyAreFinished() throws Exception
	{
		BackgroundFileLayersTest.openProject("PreNext");
		StakeoutModesTest.stakePoint("P1", 1000.0, 2000.0, 10.0);
		StakeoutModesTest.stakePoint("P2", 1010.0, 2005.0, 11.0);
		StakeoutPointManager stake = StakeoutPointManager.getInstance();
		stake.loadStakePoints();
		stake.selectStakePoint(stake.getStakePoints().get(0));

		// the point stakeout screen, as the stake-point library's OK starts it, staking P1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_POINT.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().windowFocusChanged(true).get();
		assertEquals("P1", stake.getSelectedPoint().name);

		// a finger on the word Next point: the target is P2 (north 1010, east 2005)
		Finger.tapText(screen, "Next point");
		PointEntity2 target = stake.getSelectedPoint();
		assertEquals("P2", target.name);
		assertEquals(1010.0, target.x, 1e-9);
		assertEquals(2005.0, target.y, 1e-9);
		assertEquals("Target:P2", ((TextView) screen.findViewById(R.id.textView_ModeValue)).getText().toString());

		// Previous: back to P1
		Finger.tapText(screen, "Previous point");
		assertEquals("P1", stake.getSelectedPoint().name);

		// P1 staked: Previous at the first point goes round to the point still to stake, P2
		stake.markSelectedDone();
		Finger.tapText(screen, "Previous point");
		assertEquals("P2", stake.getSelectedPoint().name);

		// P2 staked too: Previous finds none left and says so
		stake.markSelectedDone();
		Finger.tapText(screen, "Previous point");
		assertEquals("P2", stake.getSelectedPoint().name);
		assertNotNull(Finger.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.string_staked_point_finish)));
	}
}
