package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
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

import standin.GnssReceiver;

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

	/** A point recorded on the move shows its speed (km/h) and its course in the speed and heading row. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aStoredPointsDetailShowsItsSpeedAndHeading() throws Exception
	{
		BackgroundFileLayersTest.openProject("SpeedHeading");
		// a receiver moving at 2.5 m/s on course 45, fixed (age of the corrections 1 s)
		GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 2.5, 45.0);
		receiver.start(0);
		try
		{
			DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
			DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
			assertTrue(DeviceLinkManager.getInstance().connect());
			MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY);
			Finger.tap(survey.getWindow().getDecorView(), survey.findViewById(R.id.imageButton_Record));
			BackgroundFileLayersTest.waitFor(() -> !ProjectDatabase.getInstance().getAllNonDeletedPoints().isEmpty());
		}
		finally
		{
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}

		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Finger.tapText(library, ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0).name);
		SurveyPointEditActivity form = Robolectric.buildActivity(SurveyPointEditActivity.class,
				shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
		// 2.5 m/s = 9 km/h (VTG), on course 45 degrees
		View row = (View) Finger.find(form.getWindow().getDecorView(), form.getString(R.string.label_point_detail_speed)).getParent();
		assertEquals("9.000", ((TextView) row.findViewById(R.id.textView_Value)).getText().toString());
		assertEquals("45\u00b000\u203200.0000\u2033", ((TextView) row.findViewById(R.id.textView_Value2)).getText().toString());
	}
}
