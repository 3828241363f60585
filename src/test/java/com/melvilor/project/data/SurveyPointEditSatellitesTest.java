package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.device.setting.ReceiverSettingScreensTest;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.GisFeatureSurveyTest;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SurveyPointEditSatellitesTest
{
	/** A surveyed point's edit form shows the satellites the point was recorded with. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aStoredPointsEditFormShowsItsRecordedSatellites() throws Exception
	{
		BackgroundFileLayersTest.openProject("Satellites");
		// the receiver stand-in, connected as the connect page does: 10 satellites, all 10 used
		ReceiverSettingScreensTest receiver = new ReceiverSettingScreensTest();
		receiver.connect();
		try
		{
			// point survey: a finger on Record stores a point from the receiver's epochs
			MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY);
			Finger.tap(survey.getWindow().getDecorView(), survey.findViewById(R.id.imageButton_Record));
			ArrayList<PointRecord3> points = new ArrayList<>();
			for (int i = 0; i < 5 && points.isEmpty(); i++)
			{
				BackgroundFileLayersTest.waitFor(() -> !ProjectDatabase.getInstance().getAllNonDeletedPoints().isEmpty());
				points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
			}
			assertEquals(1, points.size());
		}
		finally
		{
			receiver.disconnect();
		}

		// the point library, a finger on the point's name: its edit form reads 10 used of 10 in view
		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Finger.tapText(library, ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0).name);
		Intent edit = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(SurveyPointEditActivity.class.getName(), edit.getComponent().getClassName());
		SurveyPointEditActivity form = Robolectric.buildActivity(SurveyPointEditActivity.class, edit).setup().get();
		assertEquals("(10/10)", ((TextView) form.findViewById(R.id.editText_SatelliteNum)).getText().toString());
	}
}
