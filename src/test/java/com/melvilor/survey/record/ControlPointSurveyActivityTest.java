package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jxl.Sheet;
import jxl.Workbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.device.link.ConnectListener;
import app.survey.config.AntennaType;
import standin.GnssReceiver;

@RunWith(RobolectricTestRunner.class)
public class ControlPointSurveyActivityTest
{
	/** A tap on the draggable record button, which takes touches rather than clicks. */
	private static void tap(View button)
	{
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.nanoTime() + 15_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Exports through the file picker the result screen opens, as the picker answers. */
	private static File export(ControlPointSurveyResultActivity screen, String name) throws Exception
	{
		screen.findViewById(R.id.button_Export).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		File file = new File(ProjectManager.getInstance().getExportPath(), name);
		file.getParentFile().mkdirs();
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RootPath", file.getPath()));
		// written once the screen offers to share it
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return file;
	}

	@Test
	public void controlPointTakesTwoRoundsOfFixedEpochsAndExportsBothReports() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		// a transverse Mercator system at 114 E
		tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
		system.getProjectParameter().setProjectType(ProjectType.PRJ_TRANSVERSE_MERCATOR);
		system.getProjectParameter().setCentralMeridian(114);
		assertTrue(manager.createProject(manager.getProjectsPath(), "Control", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, system));
		// a 1.8 m pole on an antenna whose phase centre is 0.1 m up and 0.05 m out
		AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
		AntennaConfig.getInstance().setHeightValue(1.8);
		AntennaConfig.getInstance().getAntenna().elevation = 0.1;
		AntennaConfig.getInstance().getAntenna().easting = 0.05;

		// two rounds of two epochs, a second apart, no waiting for the fix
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
			// connected, with the startup queries queued for the connect page
			waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
					&& NtripCommandSender.getInstance().getCommandCount() > 0);
			DeviceConnectActivity.isActive = false;

			ControlPointSurveyActivity survey = Robolectric.buildActivity(ControlPointSurveyActivity.class).setup().get();
			((TextView) survey.findViewById(R.id.editText_Name)).setText("K1");
			tap(survey.findViewById(R.id.imageButton_Record));
			// the result screen opens when the last epoch is in
			ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
			waitFor(() -> {
				ShadowActivity.IntentForResult next = shadowOf(survey).getNextStartedActivityForResult();
				if (next != null && ControlPointSurveyResultActivity.class.getName().equals(next.intent.getComponent().getClassName()))
				{
					opened[0] = next;
				}
				return opened[0] != null;
			});
			ShadowActivity.IntentForResult shown = opened[0];
			assertNotNull(shown);

			// the result screen exports the HTML and the XLS report
			ControlPointSurveyResultActivity result = Robolectric.buildActivity(ControlPointSurveyResultActivity.class, shown.intent).setup().get();
			String html = new String(Files.readAllBytes(export(result, "K1.html").toPath()), StandardCharsets.UTF_8);
			assertTrue(html.contains("(K1)"));
			assertTrue(html.contains("a1") && html.contains("a2") && html.contains("b1") && html.contains("b2"));
			// the pole as measured, the antenna height 1.8 + 0.1 + 0.05 = 1.95, the system's central meridian
			assertTrue(html.contains(survey.getString(R.string.label_point_detail_measuring_height) + "(m)</th>\r\n<td>1.800</td>"));
			assertTrue(html.contains(survey.getString(R.string.string_antenna_height) + "(m)</th>\r\n<td>1.950</td>"));
			assertTrue(html.contains(survey.getString(R.string.string_projection_central_meridian) + "</th>\r\n<td>E114\u00b000\u203200\u2033</td>"));
			Workbook book = Workbook.getWorkbook(export(result, "K1.xls"));
			Sheet sheet = book.getSheet(0);
			assertTrue(sheet.getCell(0, 0).getContents().endsWith("(K1)"));
			assertNotNull(sheet.findCell("b2"));
			book.close();

			// OK keeps the point in the project
			result.findViewById(R.id.button_OK).performClick();
			shadowOf(survey).receiveResult(shown.intent, 998, null);
			PointRecord3 kept = null;
			for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
			{
				if ("K1".equals(point.name))
				{
					kept = point;
				}
			}
			assertNotNull(kept);
			assertEquals(30.5, kept.getCoord().getLatitude(), 1e-7);
			assertEquals(114.25, kept.getCoord().getLongitude(), 1e-7);
		}
		finally
		{
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}
	}
}
