package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomDoubleTextView;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.setting.ReceiverSettingScreensTest;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GnssPointRecordTest
{
	private static int projects = 0;
	private static int second = 0;
	private MainPointSurveyActivity main;

	@Before
	public void openPointSurvey()
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Gnss" + (++projects), "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// the menu's point survey
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		main = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().get();

		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.heightCorrection = 0;
		params.diffAge = 0;
		params.recordInterval = 3;
	}

	@After
	public void restoreSettings()
	{
		PointSurveyConfig.getInstance().setEnterConfirm(false);
		PointSurveyConfig.getInstance().setEnablePPK(false);
		PointSurveyConfig.getInstance().setEnableSurveyCheck(false);
		PointSurveyConfig.getInstance().setEnableImageMark(false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One fixed epoch of a receiver heading east, handed on as the position event does. */
	private static void epoch()
	{
		tagGnssLocationItem item = new tagGnssLocationItem();
		item.setLatitude(30.0);
		item.setLongitude(114.0);
		item.setAltitude(10.0);
		item.setAzimuth(90f);
		item.setVelocity(2f);
		item.setSolutionType(FixType.FIX_TYPE_FIXED);
		item.setHrms(0.01f);
		item.setVrms(0.02f);
		item.setPdop(1.5f);
		tagDateTime time = new tagDateTime();
		time.setMinute(++second / 60);
		time.setSecond(second % 60);
		item.setDateTime(time);
		LiveLocationCache.getInstance().updateFromLocation(item);
		RecordBase.getInstance().initRecord();
	}

	/** A smoothed point of the epochs the receiver asks for; the screen then saves it or opens its save screen. */
	private static tagNEhCoord recordPoint()
	{
		RecordBase.getInstance().resetRecord();
		for (int i = 0; i < 60 && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL; i++)
		{
			epoch();
		}
		shadowOf(Looper.getMainLooper()).idle();
		tagNEhCoord antenna = new tagNEhCoord();
		antenna.copyFrom(LiveLocationCache.getInstance().getNeCoord());
		return antenna;
	}

	private static PointRecord3 last(PointType type)
	{
		PointRecord3 found = null;
		for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
		{
			if (point.getPointType() == type)
			{
				found = point;
			}
		}
		return found;
	}

	@Test
	public void antennaRowsOfThePointSurveysOpenTheAntennaSetting()
	{
		// the antenna row of the menu's point survey, then of its text-mode point survey, opens the
		// antenna screen (or, with the measure-height row shown, the height type picker)
		for (android.app.Activity screen : new android.app.Activity[] { main, Robolectric.buildActivity(TextPointSurveyActivity.class).setup().get() })
		{
			screen.findViewById(R.id.linearLayout_Antenna).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull(screen.getClass().getSimpleName(), next);
			String opened = next.getComponent().getClassName();
			assertTrue(opened, opened.endsWith("SettingRoverAntennaActivity") || opened.endsWith("CustomInputActivity"));
		}
	}

	@Test
	public void checkPointIsTakenOnceAtTheTypedOffset()
	{
		// the check point button asks for the offset: 2 m behind the heading, 0.5 m up
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_OFFSET_POINT_SURVEY.getId());
		((CustomEditTextLayout) ShadowDialog.getLatestDialog().findViewById(R.id.editText_Distance)).setTextSafely("2");
		((CustomEditTextLayout) ShadowDialog.getLatestDialog().findViewById(R.id.editText_HeightDiff)).setTextSafely("0.5");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(PointSurveyConfig.getInstance().isEnableSurveyCheck());

		tagNEhCoord antenna = recordPoint();
		PointRecord3 check = last(PointType.POINT_TYPE_OFFSET_SURVEY);
		assertNotNull(check);
		tagNEhCoord point = check.getNehCoord();
		assertEquals(2.0, Math.hypot(point.getNorth() - antenna.getNorth(), point.getEast() - antenna.getEast()), 1e-6);
		// heading east, so the point lies west of the antenna (up to the grid's convergence)
		assertEquals(-2.0, point.getEast() - antenna.getEast(), 0.01);
		assertEquals(0.5, point.getHeight() - antenna.getHeight(), 1e-6);

		// the next point is a plain one again
		assertFalse(PointSurveyConfig.getInstance().isEnableSurveyCheck());
		recordPoint();
		PointRecord3 plain = last(PointType.POINT_TYPE_SURVEY_SMOOTH);
		assertNotNull(plain);
		assertEquals(antenna.getEast(), plain.getNehCoord().getEast(), 1e-6);
		assertEquals(antenna.getHeight(), plain.getNehCoord().getHeight(), 1e-6);
	}

	@Test
	public void laserPointIsSavedFromTheOffsetPointScreen()
	{
		// a receiver with a laser on the pole; the point waits for its save screen
		DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_ALPHA_RTK);
		try
		{
			// the save screens close at once while no point is waiting
			RecordBase.getInstance().resetRecord();
			assertTrue(Robolectric.buildActivity(SurveyPointSaveActivity.class).setup().get().isFinishing());
			assertTrue(Robolectric.buildActivity(OffsetPointSaveActivity.class).setup().get().isFinishing());

			PointSurveyConfig.getInstance().setEnterConfirm(true);
			recordPoint();

			// without a laser distance there is no offset point: the screen closes at once
			assertTrue(Robolectric.buildActivity(OffsetPointSaveActivity.class).setup().get().isFinishing());

			// the laser measured 2 m down the pole
			RecordBase.getInstance().setAntennaOffset(2.0, 0, 0, 0);
			OffsetPointSaveActivity save = Robolectric.buildActivity(OffsetPointSaveActivity.class).setup().get();
			assertFalse(save.isFinishing());
			((TextView) save.findViewById(R.id.editText_Name)).setText("L1");
			save.findViewById(R.id.button_OK).performClick();
			assertEquals(100, shadowOf(save).getResultCode());
			PointRecord3 laser = last(PointType.POINT_TYPE_LASER_SURVEY);
			assertNotNull(laser);
			assertEquals("L1", laser.name);
			assertEquals(2.0, ((TiltLaserRecord) laser.offsetRecord).measuredDistance, 1e-9);
			assertEquals(30.0, ((TiltLaserRecord) laser.offsetRecord).observation.getLatitude(), 1e-9);
			// the distance applies to one point only
			assertEquals(0.0, RecordBase.getInstance().getHeight(), 0.0);
		}
		finally
		{
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_LOCAL_GPS);
		}
	}

	@Test
	public void ppkButtonMarksThePointsAsPpkUntilSwitchedOff()
	{
		// a receiver that records raw data for post-processing
		DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_ALPHA_RTK);
		try
		{
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_PPK_SURVEY.getId());
			assertTrue(PointSurveyConfig.getInstance().isEnablePPK());
			recordPoint();
			assertNotNull(last(PointType.POINT_TYPE_SURVEY_PPK));
			assertNull(last(PointType.POINT_TYPE_SURVEY_SMOOTH));

			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_PPK_SURVEY.getId());
			assertFalse(PointSurveyConfig.getInstance().isEnablePPK());
			recordPoint();
			assertNotNull(last(PointType.POINT_TYPE_SURVEY_SMOOTH));
		}
		finally
		{
			PointSurveyConfig.getInstance().setEnablePPK(false);
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_LOCAL_GPS);
		}
		// a receiver without raw recording never takes PPK points
		PointSurveyConfig.getInstance().setEnablePPK(true);
		assertFalse(PointSurveyConfig.getInstance().isEnablePPK());
	}

	@Test
	public void photoNotesAndMarksGoWithTheirPoint() throws Exception
	{
		// with enter-confirm on, the finished point opens its save screen
		PointSurveyConfig.getInstance().setEnterConfirm(true);
		recordPoint();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SurveyPointSaveActivity.class.getName(), opened.intent.getComponent().getClassName());
		SurveyPointSaveActivity save = Robolectric.buildActivity(SurveyPointSaveActivity.class, opened.intent).setup().get();

		// the image note opens the sketch screen, which keeps the photo under the unsaved id -1
		save.findViewById(R.id.button_ImageNote).performClick();
		ShadowActivity.IntentForResult sketch = shadowOf(save).getNextStartedActivityForResult();
		assertEquals(PhotoSketchActivity.class.getName(), sketch.intent.getComponent().getClassName());
		assertNotNull(PhotoSketchActivity.currentRecord);
		String images = ProjectManager.getInstance().getProjectImagesPath();
		new File(images).mkdirs();
		File unsaved = new File(images, PhotoSketchActivity.currentRecord.recordId + ".jpg");
		try (FileOutputStream out = new FileOutputStream(unsaved))
		{
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		shadowOf(save).receiveResult(sketch.intent, 100, null);
		String plain = save.getString(R.string.button_image_note);
		assertFalse(plain.equals(((Button) save.findViewById(R.id.button_ImageNote)).getText().toString()));

		((TextView) save.findViewById(R.id.editText_Name)).setText("N1");
		save.findViewById(R.id.button_OK).performClick();
		PointRecord3 point = last(PointType.POINT_TYPE_SURVEY_SMOOTH);
		assertNotNull(point);
		assertEquals("N1", point.name);
		assertTrue(new File(images, point.recordId + ".jpg").exists());
		assertFalse(unsaved.exists());

		// with image marks on, each point saved straight away opens the sketch screen for it
		PointSurveyConfig.getInstance().setEnterConfirm(false);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MARK_SURVEY.getId());
		assertTrue(PointSurveyConfig.getInstance().isEnableImageMark());
		shadowOf(main).clearNextStartedActivities();
		recordPoint();
		ShadowActivity.IntentForResult mark = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PhotoSketchActivity.class.getName(), mark.intent.getComponent().getClassName());
		assertEquals(last(PointType.POINT_TYPE_SURVEY_SMOOTH).recordId, PhotoSketchActivity.currentRecord.recordId);
		assertFalse(point.recordId == PhotoSketchActivity.currentRecord.recordId);
	}

	/** In the text-mode point survey, a finger on Merge in the duplicate-name prompt chooses Merge. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void mergeIsChosenInTheDuplicateNamePromptOfTheTextSurvey() throws Exception
	{
		// a smoothed point P1, saved from its save screen
		PointSurveyConfig.getInstance().setEnterConfirm(true);
		recordPoint();
		SurveyPointSaveActivity save = Robolectric.buildActivity(SurveyPointSaveActivity.class).setup().get();
		((TextView) save.findViewById(R.id.editText_Name)).setText("P1");
		save.findViewById(R.id.button_OK).performClick();
		assertEquals("P1", last(PointType.POINT_TYPE_SURVEY_SMOOTH).name);
		ReceiverSettingScreensTest receiver = new ReceiverSettingScreensTest();
		receiver.connect();
		try
		{
			TextPointSurveyActivity text = Robolectric.buildActivity(TextPointSurveyActivity.class).setup().windowFocusChanged(true).get();
			// the same name again: the record button opens the duplicate-name prompt
			((TextView) text.findViewById(R.id.editText_Name)).setText("P1");
			Finger.tap(text.getWindow().getDecorView(), text.findViewById(R.id.imageButton_Record));
			shadowOf(Looper.getMainLooper()).idle();
			Dialog prompt = ShadowDialog.getLatestDialog();
			CheckBox merge = prompt.findViewById(R.id.checkBox_Merge);
			Finger.tap(prompt.getWindow().getDecorView(), merge);
			assertTrue(merge.isChecked());
		}
		finally
		{
			receiver.disconnect();
		}
	}

	/** The save screen's duplicate-name prompt measures the point being saved, not where the receiver went since. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void duplicateNamePromptMeasuresThePointBeingSaved()
	{
		PointSurveyConfig.getInstance().setEnterConfirm(true);
		recordPoint();
		SurveyPointSaveActivity save = Robolectric.buildActivity(SurveyPointSaveActivity.class).setup().get();
		((TextView) save.findViewById(R.id.editText_Name)).setText("P2");
		save.findViewById(R.id.button_OK).performClick();

		// the same spot again; the receiver moves on before it is saved as P2
		recordPoint();
		save = Robolectric.buildActivity(SurveyPointSaveActivity.class).setup().windowFocusChanged(true).get();
		tagGnssLocationItem moved = new tagGnssLocationItem();
		moved.setLatitude(30.001);
		moved.setLongitude(114.0);
		moved.setAltitude(10.0);
		moved.setSolutionType(FixType.FIX_TYPE_FIXED);
		LiveLocationCache.getInstance().updateFromLocation(moved);
		((TextView) save.findViewById(R.id.editText_Name)).setText("P2");
		Finger.tap(save.getWindow().getDecorView(), save.findViewById(R.id.button_OK));
		String prompt = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_Prompt)).getText().toString();
		assertTrue(prompt, prompt.startsWith(save.getString(R.string.string_distance) + ":" + TextUtil.formatDouble(0.0)));
	}

	/** The save screen shows the point's speed on the speed row and its heading on the heading row. */
	@Test
	public void saveScreenShowsSpeedAndHeadingOfThePoint()
	{
		PointSurveyConfig.getInstance().setEnterConfirm(true);
		recordPoint();
		SurveyPointSaveActivity save = Robolectric.buildActivity(SurveyPointSaveActivity.class).setup().get();
		android.view.ViewGroup rows = save.findViewById(R.id.linearLayout_Precision).findViewById(R.id.linearLayout_Value);
		CustomDoubleTextView row = (CustomDoubleTextView) rows.getChildAt(0);
		assertEquals(save.getString(R.string.label_point_detail_speed), ((TextView) row.findViewById(R.id.textView_Label)).getText().toString());
		// heading east at 2 m/s: 7.2 km/h
		assertEquals(TextUtil.formatDouble(7.2), ((TextView) row.findViewById(R.id.textView_Value)).getText().toString());
		assertEquals(save.getString(R.string.label_point_detail_heading), ((TextView) row.findViewById(R.id.textView_Label2)).getText().toString());
		assertEquals(ProjectManager.getInstance().getAngleFormat().formatWithMode(90.0), ((TextView) row.findViewById(R.id.textView_Value2)).getText().toString());
	}
}
