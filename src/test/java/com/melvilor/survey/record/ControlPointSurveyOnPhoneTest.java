package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.device.link.ConnectListener;
import standin.GnssReceiver;

/** The control point survey and its result screen, by finger on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlPointSurveyOnPhoneTest
{
	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.nanoTime() + 15_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void theAntennaRowAndTheResultButtonsTakeAFinger() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
		system.getProjectParameter().setProjectType(ProjectType.PRJ_TRANSVERSE_MERCATOR);
		system.getProjectParameter().setCentralMeridian(114);
		assertTrue(manager.createProject(manager.getProjectsPath(), "ControlPhone", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, system));
		// two rounds of two epochs, no waiting for the fix
		PointRecordParams params = RecordPointConfig.getInstance().getControlCondition();
		params.timeoutSeconds = 0;
		params.stableCount = 1;
		params.sampleCount = 2;
		params.stableEpochs = 2;

		GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
		receiver.start(0);
		try
		{
			DeviceConnectActivity.isActive = true;
			DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
			DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
			assertTrue(DeviceLinkManager.getInstance().connect());
			waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
					&& NtripCommandSender.getInstance().getCommandCount() > 0);
			DeviceConnectActivity.isActive = false;

			ControlPointSurveyActivity survey = Robolectric.buildActivity(ControlPointSurveyActivity.class).setup().visible().get();
			shadowOf(Looper.getMainLooper()).idle();
			// the antenna row under the coordinates opens the antenna setting
			Finger.tapText(survey, "Antenna");
			Intent antenna = shadowOf(survey).getNextStartedActivity();
			assertEquals(SettingRoverAntennaActivity.class.getName(), antenna.getComponent().getClassName());

			Finger.tap(survey.getWindow().getDecorView(), survey.findViewById(R.id.imageButton_Record));
			ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
			waitFor(() -> {
				ShadowActivity.IntentForResult next = shadowOf(survey).getNextStartedActivityForResult();
				if (next != null && ControlPointSurveyResultActivity.class.getName().equals(next.intent.getComponent().getClassName()))
				{
					opened[0] = next;
				}
				return opened[0] != null;
			});
			assertNotNull(opened[0]);
			ControlPointSurveyResultActivity result = Robolectric.buildActivity(ControlPointSurveyResultActivity.class, opened[0].intent).setup().visible().get();
			shadowOf(Looper.getMainLooper()).idle();
			// the report is exported through the file picker
			Finger.tapText(result, "Export");
			assertEquals(FileSelectActivity.class.getName(), shadowOf(result).getNextStartedActivityForResult().intent.getComponent().getClassName());
			// the epochs' count is on the page
			Finger.find(result.getWindow().getDecorView(), result.getString(R.string.string_gps_control_point_record_number));
			// OK keeps the point: the survey gets 998
			Finger.tapText(result, "OK");
			assertTrue(result.isFinishing());
			assertEquals(998, shadowOf(result).getResultCode());
		}
		finally
		{
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}
	}
}
