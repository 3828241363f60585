package com.melvilor.survey;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.MxDraw.MxFunction;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SurveyScreenBackTest
{
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnTheTitlesBackClosesTheSurveyScreen() throws Exception
	{
		BackgroundFileLayersTest.openProject("BackClose");
		// the point survey entry's Intent, as the menu builds it
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, menu).setup().windowFocusChanged(true).get();
		// the project's drawing opened on the engine thread
		BackgroundFileLayersTest.waitFor(() -> !MxFunction.isAsyncRunning());

		// a finger on the title's Back: the drawing closes on the engine thread, then the screen
		Finger.tapText(screen, "Back");
		BackgroundFileLayersTest.waitFor(screen::isFinishing);
		assertTrue(screen.isFinishing());
	}
}
