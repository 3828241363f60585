package com.melvilor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.SmoothSurveyRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPointSurveyActivityTest
{
	private static void start(WorkMode mode)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", mode.getCode());
		Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup();
	}

	@Test
	public void menuStartsTheMainScreenInTheModeItPasses()
	{
		// Point survey: the screen records smoothed points.
		start(WorkMode.WORK_MODE_SURVEY);
		assertEquals(WorkMode.WORK_MODE_SURVEY, SurveyManager.getInstance().getWorkMode());
		assertTrue(RecordBase.getInstance() instanceof SmoothSurveyRecord);

		// Point stakeout runs on the same screen.
		start(WorkMode.WORK_MODE_STAKEOUT_POINT);
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_POINT, SurveyManager.getInstance().getWorkMode());
	}
}
