package com.melvilor.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The code box in the survey screen's half-width cell, by finger on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeBoxOnPhoneTest
{
	@Test
	public void aCodeTypedInTheSurveyScreensCodeBoxReadsOnOneLine()
	{
		BackgroundFileLayersTest.openProject("CodeBox");
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		MainPointSurveyActivity survey = Robolectric.buildActivity(MainPointSurveyActivity.class, menu).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shadowOf(survey).getNextStartedActivity();

		// a finger on the middle of the code box brings up the keypad, not the code library
		Finger.type(survey, survey.findViewById(R.id.editText_Code), "ABC F E N C E 123 6");
		assertNull(shadowOf(survey).getNextStartedActivity());
		TextView code = survey.findViewById(R.id.editText_CodeValue);
		assertEquals("FENCE6", code.getText().toString());
		assertEquals(1, code.getLineCount());
	}
}
