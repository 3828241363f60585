package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsConnectManagerStationTest;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.software.settings.SystemConfig;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.device.link.ConnectListener.ConnectState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.TotalStation;

@RunWith(RobolectricTestRunner.class)
public class TpsSurveyScreensTest
{
	private static int projects = 0;

	/** Station and target as the stand-in takes them: east, north, height. */
	private final double[] target = { 1030, 2040, 60 };
	private TotalStation station;

	@Before
	public void setUpStation() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Tps" + (++projects), "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		station = new TotalStation(new double[] { 1000, 2000, 50 }, target);
		station.start(0);
		TpsConnectManagerStationTest.connectSouthOverBluetooth(station);

		// station set up on N 2000, E 1000, H 48.5 with 1.5 m instrument height (the telescope at 50),
		// oriented to north
		TpsOrientationSettings setup = TpsOrientationSettings.getInstance();
		setup.reset();
		setup.type = BacksightType.TYPE_AZIMUTH;
		setup.point.x = 2000;
		setup.point.y = 1000;
		setup.point.z = 48.5;
		setup.targetHeight = 1.5;
		// a prism 1.5 m high, constant 0
		TpsAntennaSettings prism = TpsAntennaSettings.getInstance();
		prism.type = TargetType.TYPE_TARGET_PRISM;
		prism.prismDistance = 1.5;
		prism.prismConstant = 0;
	}

	@After
	public void stopStation() throws Exception
	{
		TpsConnectManager.getInstance().disconnect();
		station.stop();
		TpsConnectManagerStationTest.awaitClosedLink();
	}

	/** A tap on the draggable record button, which takes touches rather than clicks. */
	private static void tap(View button)
	{
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end)
		{
			Thread.sleep(20);
		}
	}

	/** Ticks of the connect manager's timer until done; replies reach the screen on the main thread. */
	private static void measure(BooleanSupplier done) throws InterruptedException
	{
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end)
		{
			SurveyModeManager.getInstance().poll();
			// one request at a time: the station's reply is read by the code of the last request
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static PointRecord3 saved(String name)
	{
		PointRecord3 found = null;
		for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
		{
			if (name.equals(point.name))
			{
				found = point;
			}
		}
		return found;
	}

	private static int count(String name)
	{
		int n = 0;
		for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
		{
			if (name.equals(point.name))
			{
				n++;
			}
		}
		return n;
	}

	/** The total-station button at the right of a label row. */
	private static void clickTps(View label)
	{
		ViewGroup row = (ViewGroup) label;
		row.getChildAt(row.getChildCount() - 1).performClick();
	}

	@Test
	public void pointSurveySavesTheTargetMeasuredFromTheStation() throws Exception
	{
		TpsPointSurveyActivity activity = Robolectric.buildActivity(TpsPointSurveyActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.editText_Name)).setText("T1");
		tap(activity.findViewById(R.id.imageButton_Record));
		measure(() -> saved("T1") != null);

		// the prism stands on the target; its foot is the prism height lower
		tagNEhCoord point = saved("T1").getNehCoord();
		assertEquals(2040.0, point.getNorth(), 1e-3);
		assertEquals(1030.0, point.getEast(), 1e-3);
		assertEquals(60.0 - 1.5, point.getHeight(), 1e-3);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void pointSurveyRecordsANameTypedWithLettersOnTheKeypad() throws Exception
	{
		// the screen as the menu's TPS point survey opens it, with the window's focus
		Intent started = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS);
		TpsPointSurveyActivity activity = Robolectric.buildActivity(TpsPointSurveyActivity.class, started)
				.setup().windowFocusChanged(true).get();
		View window = activity.getWindow().getDecorView();
		// the next point's number cleared, then T and 7 typed on the app's keypad
		Finger.type(activity, activity.findViewById(R.id.editText_Name), "C ABC T 123 7");
		Finger.tap(window, Finger.find(window, activity.getString(R.string.string_record)));
		measure(() -> saved("T7") != null);
		assertNotNull(saved("T7"));
		assertEquals(2040.0, saved("T7").getNehCoord().getNorth(), 1e-3);
	}

	@Test
	public void antennaRowOpensTheTargetSettingAndItsHeightIsUsed() throws Exception
	{
		TpsPointSurveyActivity activity = Robolectric.buildActivity(TpsPointSurveyActivity.class).setup().get();
		activity.findViewById(R.id.linearLayout_Antenna).performClick();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TpsSurveyHeightSettingActivity.class.getName(), started.getComponent().getClassName());
		// a 1.85 m prism pole
		TpsSurveyHeightSettingActivity heights = Robolectric.buildActivity(TpsSurveyHeightSettingActivity.class, started).setup().get();
		heights.findViewById(R.id.radio_button_prism).performClick();
		((TextView) heights.findViewById(R.id.editText_PrismHeight)).setText("1.85");
		heights.findViewById(R.id.button_OK).performClick();
		shadowOf(activity).receiveResult(started, shadowOf(heights).getResultCode(), shadowOf(heights).getResultIntent());

		((TextView) activity.findViewById(R.id.editText_Name)).setText("T2");
		tap(activity.findViewById(R.id.imageButton_Record));
		measure(() -> saved("T2") != null);
		// the target at H 60 on a 1.85 m pole: the point at 58.15
		assertEquals(60.0 - 1.85, saved("T2").getNehCoord().getHeight(), 1e-3);
	}

	@Test
	public void multipleSurveyTargetRowOpensTheTargetSetting() throws Exception
	{
		Intent menu = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_SURVEY_TPS_MULTIPLE_SURVEY);
		TpsMultiplePointSurveyActivity activity = Robolectric.buildActivity(TpsMultiplePointSurveyActivity.class, menu).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// (the screen asks for its permissions on start)
		shadowOf(activity).clearNextStartedActivities();
		// a tap on the screen where the target (the 1.5 m prism) is shown, which must be on screen
		TextView value = activity.findViewById(R.id.textView_AntennaValue);
		assertTrue(value.getText().toString().contains("1.5") && value.getHeight() > 0);
		int[] at = new int[2];
		value.getLocationInWindow(at);
		float x = at[0] + value.getWidth() / 2f;
		float y = at[1] + value.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(TpsSurveyHeightSettingActivity.class.getName(), started.getComponent().getClassName());
	}

	/** The column's front face at the centre, then its two edges by angle only. */
	private void observeColumn(TpsCylinderOffsetPointSurveyActivity activity) throws Exception
	{
		double half = Math.asin(1.0 / 50.0);
		setTarget(1000, 2049, 51.5);
		clickTps(activity.findViewById(R.id.labelLayout_OffsetPoint));
		measure(() -> !"?".equals(((TextView) activity.findViewById(R.id.textView_Offset_HD)).getText().toString()));
		setTarget(1000 - 50 * Math.sin(half), 2000 + 50 * Math.cos(half), 50);
		clickTps(activity.findViewById(R.id.labelLayout_EdgePointA));
		measure(() -> !"?".equals(((TextView) activity.findViewById(R.id.textView_EdgeA_HA)).getText().toString()));
		setTarget(1000 + 50 * Math.sin(half), 2000 + 50 * Math.cos(half), 50);
		clickTps(activity.findViewById(R.id.labelLayout_EdgePointB));
		measure(() -> !"?".equals(((TextView) activity.findViewById(R.id.textView_EdgeB_HA)).getText().toString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton_Record).getVisibility());
		((TextView) activity.findViewById(R.id.editText_Name)).setText("C1");
	}

	@Test
	public void cylinderOffsetGivesTheAxisAndARepeatedNameAsksFirst() throws Exception
	{
		// a column of 1 m radius whose axis stands 50 m north of the station
		PointSurveyConfig.getInstance().setNameRepetition(true);
		TpsCylinderOffsetPointSurveyActivity activity = Robolectric.buildActivity(TpsCylinderOffsetPointSurveyActivity.class).setup().get();
		observeColumn(activity);
		tap(activity.findViewById(R.id.imageButton_Record));
		shadowOf(Looper.getMainLooper()).idle();
		PointRecord3 axis = saved("C1");
		assertNotNull(axis);
		tagNEhCoord point = axis.getNehCoord();
		assertEquals(2050.0, point.getNorth(), 1e-3);
		assertEquals(1000.0, point.getEast(), 1e-3);
		assertEquals(50.0, point.getHeight(), 1e-3);

		// the same name again: the prompt comes first, Continue saves a second point under it
		observeColumn(activity);
		Thread.sleep(501);
		tap(activity.findViewById(R.id.imageButton_Record));
		assertEquals(1, count("C1"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, count("C1"));
		PointSurveyConfig.getInstance().setNameRepetition(false);
	}

	@Test
	public void remoteHeightFollowsTheTelescopeUp() throws Exception
	{
		int interval = SystemConfig.getInstance().getAutoSurveyAzimuthInterval();
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(500);
		TpsOrientationSettings.getInstance().displayTime = "2026-01-02 03:04:05";
		TpsRemoteHeightSurveyActivity activity = Robolectric.buildActivity(TpsRemoteHeightSurveyActivity.class).setup().get();
		// the setup panel: the instrument height of the station, 1.5 m
		String instrument = TextUtil.formatDouble(1.5) + ProjectManager.getInstance().getLengthUnit().getSuffix();
		assertTrue(containsText(activity.findViewById(R.id.viewListLayout_SetupPoint), instrument));
		clickTps(activity.findViewById(R.id.labelLayout_SurveyPoint));
		measure(() -> activity.findViewById(R.id.viewListLayout_Result).getVisibility() == View.VISIBLE);

		// the telescope turned up to a point 10 m above the prism on the same vertical
		setTarget(1030, 2040, 70);
		String top = TextUtil.formatDouble(70.0) + ProjectManager.getInstance().getLengthUnit().getSuffix();
		CustomEditTextLayout height = activity.findViewById(R.id.editText_Height);
		measure(() -> top.equals(height.getText().toString()));
		assertEquals(top, height.getText().toString());
		// the ground under the prism is at 58.5: the remote height is 11.5
		String remote = TextUtil.formatDouble(11.5) + ProjectManager.getInstance().getLengthUnit().getSuffix();
		CustomTextViewListLayout result = activity.findViewById(R.id.viewListLayout_Result);
		assertTrue(result.toString(), containsText(result, remote));
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(interval);
	}

	@Test
	public void angleOffsetKeepsTheDistanceAndTakesTheNewDirection() throws Exception
	{
		int interval = SystemConfig.getInstance().getAutoSurveyAzimuthInterval();
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(500);
		TpsAngleOffsetPointSurveyActivity activity = Robolectric.buildActivity(TpsAngleOffsetPointSurveyActivity.class).setup().get();
		// the prism held beside a tree, 50 m from the station
		clickTps(activity.findViewById(R.id.labelLayout_OffsetPoint));
		measure(() -> activity.findViewById(R.id.imageButton_Record).getVisibility() == View.VISIBLE);

		// then the telescope turned 10 degrees right, to the middle of the tree 1.5 m higher
		double azimuth = Math.atan2(30, 40) + Math.toRadians(10);
		double north = 2000 + 50 * Math.cos(azimuth);
		double east = 1000 + 50 * Math.sin(azimuth);
		setTarget(east, north, 61.5);
		String shown = TextUtil.formatDouble(north) + ProjectManager.getInstance().getLengthUnit().getSuffix();
		measure(() -> shown.equals(((TextView) activity.findViewById(R.id.editText_North)).getText().toString()));

		((TextView) activity.findViewById(R.id.editText_Name)).setText("A1");
		tap(activity.findViewById(R.id.imageButton_Record));
		tagNEhCoord point = saved("A1").getNehCoord();
		assertEquals(north, point.getNorth(), 1e-3);
		assertEquals(east, point.getEast(), 1e-3);
		assertEquals(61.5 - 1.5, point.getHeight(), 1e-3);
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(interval);
	}

	@Test
	public void multipleObservationsAverageIntoOnePoint() throws Exception
	{
		// the NS10, whose replies are read by the code of the last request built, over TCP
		TpsConnectManager tps = TpsConnectManager.getInstance();
		tps.disconnect();
		tps.setConnectionType(DeviceLinkType.NETWORK_TCP);
		tps.sendCommandString("127.0.0.1:" + station.getPort());
		tps.setDeviceType(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
		assertTrue(tps.connect());
		waitFor(() -> tps.getConnectState() == ConnectState.SUCCESS);
		TpsMultiplePointSurveyActivity activity = Robolectric.buildActivity(TpsMultiplePointSurveyActivity.class).setup().get();
		((CustomTextViewLayoutSelectEdit) activity.findViewById(R.id.layoutSelectEdit_Count)).acceptText("1");
		((TextView) activity.findViewById(R.id.editText_Name)).setText("M1");
		int interval = SystemConfig.getInstance().getAutoSurveyAzimuthInterval();
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(500);
		// two observations, the prism held 2 cm farther along the sight the second time
		for (int i = 0; i < 2; i++)
		{
			setTarget(1030 + 0.012 * i, 2040 + 0.016 * i, 60);
			// a tick of the timer asks for the angles, and the record button is tapped before they
			// are answered; the next tick comes later
			SurveyModeManager.getInstance().poll();
			tap(activity.findViewById(R.id.imageButton_Record));
			Thread.sleep(150);
			int observed = i;
			measure(() -> saved("M1") != null || countObservations(activity) > observed);
		}
		Thread.sleep(501);
		tap(activity.findViewById(R.id.imageButton_Record));
		// the mean of N 2040 and 2040.016, E 1030 and 1030.012; the prism 1.5 m above the point
		tagNEhCoord point = saved("M1").getNehCoord();
		assertEquals(2040.008, point.getNorth(), 1e-3);
		assertEquals(1030.006, point.getEast(), 1e-3);
		assertEquals(58.5, point.getHeight(), 1e-3);
		// count 1 takes two observations, and the saved point holds those two
		assertEquals(2, ((MultiPointRecord) saved("M1").tpsRecord).records.size());
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(interval);
	}

	@Test
	public void distanceOffsetMovesThePrismPointByTheTypedOffsets() throws Exception
	{
		TpsDistanceOffsetPointSurveyActivity activity = Robolectric.buildActivity(TpsDistanceOffsetPointSurveyActivity.class).setup().get();
		// 2 m back (away from the station), 1 m to the right as the rod holder facing the station
		// sees it, 1 m up
		((TextView) activity.findViewById(R.id.editText_Back)).setText("2");
		((TextView) activity.findViewById(R.id.editText_Right)).setText("1");
		((TextView) activity.findViewById(R.id.editText_Up)).setText("1");
		clickTps(activity.findViewById(R.id.labelLayout_OffsetPoint));
		measure(() -> !"?".equals(((TextView) activity.findViewById(R.id.textView_Offset_HD)).getText().toString()));
		((TextView) activity.findViewById(R.id.editText_Name)).setText("D1");
		tap(activity.findViewById(R.id.imageButton_Record));

		// the prism 50 m out on bearing 36.87 degrees (sin 0.6, cos 0.8): 52 m out, then 1 m to
		// the station's left
		tagNEhCoord point = saved("D1").getNehCoord();
		assertEquals(2000 + 52 * 0.8 + 0.6, point.getNorth(), 1e-3);
		assertEquals(1000 + 52 * 0.6 - 0.8, point.getEast(), 1e-3);
		assertEquals(60.0 + 1 - 1.5, point.getHeight(), 1e-3);

		// the left and front boxes turn the offsets round: 2 m toward the station, 1 m to the
		// other side, 1 m down
		activity.findViewById(R.id.radio_button_left).performClick();
		activity.findViewById(R.id.radio_button_front).performClick();
		activity.findViewById(R.id.radio_button_down).performClick();
		((TextView) activity.findViewById(R.id.editText_Name)).setText("D2");
		Thread.sleep(501);
		tap(activity.findViewById(R.id.imageButton_Record));
		point = saved("D2").getNehCoord();
		assertEquals(2000 + 48 * 0.8 - 0.6, point.getNorth(), 1e-3);
		assertEquals(1000 + 48 * 0.6 + 0.8, point.getEast(), 1e-3);
		assertEquals(60.0 - 1 - 1.5, point.getHeight(), 1e-3);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void distanceOffsetRecordIsDraggedByFingerAndItsWordRecords() throws Exception
	{
		// the screen as the menu's distance offset entry opens it, with the window's focus
		Intent started = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_SURVEY_TPS_DISTANCE_OFFSET);
		TpsDistanceOffsetPointSurveyActivity activity = Robolectric.buildActivity(TpsDistanceOffsetPointSurveyActivity.class, started)
				.setup().windowFocusChanged(true).get();
		clickTps(activity.findViewById(R.id.labelLayout_OffsetPoint));
		measure(() -> activity.findViewById(R.id.imageButton_Record).getVisibility() == View.VISIBLE);

		// Record dragged by finger across, then up to 0.3 of the window's width, 0.4 of its height: it and
		// its word go there
		View window = activity.getWindow().getDecorView();
		View button = activity.findViewById(R.id.imageButton_Record);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		float toX = 0.3f * window.getWidth(), toY = 0.4f * window.getHeight();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_MOVE, toX, toY, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
		TextView word = Finger.find(window, activity.getString(R.string.string_record));
		for (View v : new View[] { button, word })
		{
			v.getLocationInWindow(at);
			assertEquals(toX, at[0] + v.getWidth() / 2f, 1);
			assertEquals(toY, at[1] + v.getHeight() / 2f, 1);
		}

		// a finger on the word records the prism's foot
		((TextView) activity.findViewById(R.id.editText_Name)).setText("D3");
		Finger.tap(window, word);
		tagNEhCoord point = saved("D3").getNehCoord();
		assertEquals(2040.0, point.getNorth(), 1e-3);
		assertEquals(1030.0, point.getEast(), 1e-3);
		assertEquals(58.5, point.getHeight(), 1e-3);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void distanceOffsetRecordTakesItsStoredPlaceOnceShown() throws Exception
	{
		SystemConfig config = SystemConfig.getInstance();
		float oldX = config.getTextSurveyRecordPercentX(), oldY = config.getTextSurveyRecordPercentY();
		// Record left at 0.3 of the width, 0.4 of the height on the last screen
		config.setTextSurveyRecordPercentX(0.3f);
		config.setTextSurveyRecordPercentY(0.4f);
		ActivityController<TpsDistanceOffsetPointSurveyActivity> controller = Robolectric
				.buildActivity(TpsDistanceOffsetPointSurveyActivity.class).setup().windowFocusChanged(true);
		TpsDistanceOffsetPointSurveyActivity activity = controller.get();
		clickTps(activity.findViewById(R.id.labelLayout_OffsetPoint));
		measure(() -> activity.findViewById(R.id.imageButton_Record).getVisibility() == View.VISIBLE);
		// back from another screen (the target setting): the shown button goes to its stored place
		controller.windowFocusChanged(false).windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		View button = activity.findViewById(R.id.imageButton_Record);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		config.setTextSurveyRecordPercentX(oldX);
		config.setTextSurveyRecordPercentY(oldY);
		assertEquals(0.3f * window.getWidth(), at[0] + button.getWidth() / 2f, 2);
		assertEquals(0.4f * window.getHeight(), at[1] + button.getHeight() / 2f, 2);
	}

	@Test
	public void planeOffsetIntersectsTheSightWithTheWall() throws Exception
	{
		int interval = SystemConfig.getInstance().getAutoSurveyAzimuthInterval();
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(500);
		TpsPlaneOffsetPointSurveyActivity activity = Robolectric.buildActivity(TpsPlaneOffsetPointSurveyActivity.class).setup().get();
		// three points on a wall that runs east-west 50 m north of the station
		int[] labels = { R.id.labelLayout_OffsetAPoint, R.id.labelLayout_OffsetBPoint, R.id.labelLayout_OffsetCPoint };
		int[] shown = { R.id.textView_OffsetA_HD, R.id.textView_OffsetB_HD, R.id.textView_OffsetC_HD };
		double[][] wall = { { 995, 2050, 51.5 }, { 1005, 2050, 51.5 }, { 1000, 2050, 56.5 } };
		for (int i = 0; i < 3; i++)
		{
			setTarget(wall[i][0], wall[i][1], wall[i][2]);
			clickTps(activity.findViewById(labels[i]));
			int view = shown[i];
			measure(() -> !"?".equals(((TextView) activity.findViewById(view)).getText().toString()));
		}

		// then the telescope turned to a corner of the wall that no prism can reach
		setTarget(1010, 2050, 53.5);
		String north = TextUtil.formatDouble(2050.0) + ProjectManager.getInstance().getLengthUnit().getSuffix();
		String east = TextUtil.formatDouble(1010.0) + ProjectManager.getInstance().getLengthUnit().getSuffix();
		measure(() -> east.equals(((TextView) activity.findViewById(R.id.editText_East)).getText().toString()));
		assertEquals(north, ((TextView) activity.findViewById(R.id.editText_North)).getText().toString());

		((TextView) activity.findViewById(R.id.editText_Name)).setText("P1");
		tap(activity.findViewById(R.id.imageButton_Record));
		tagNEhCoord point = saved("P1").getNehCoord();
		assertEquals(2050.0, point.getNorth(), 1e-3);
		assertEquals(1010.0, point.getEast(), 1e-3);
		assertEquals(53.5 - 1.5, point.getHeight(), 1e-3);
		SystemConfig.getInstance().setAutoSurveyAzimuthInterval(interval);
	}

	@Test
	public void offsetsSightedOnTheSecondFaceKeepTheFirstFaceSight() throws Exception
	{
		// 50 m out at zenith 80 and bearing 30 on face one; face two reads 280 and 210
		for (AngleMode mode : AngleMode.values())
		{
			PointRecord[][] records = { { new CylinderOffsetRecord(), new CylinderOffsetRecord() },
					{ new DistanceOffsetRecord(), new DistanceOffsetRecord() } };
			for (PointRecord[] faces : records)
			{
				for (int face = 0; face < 2; face++)
				{
					faces[face].gridCoord.mode = mode;
					faces[face].gridCoord.distance = 50;
					faces[face].gridCoord.zenithAngle = mode.toDisplayAngle(face == 0 ? 80 : 280);
					faces[face].gridCoord.bearing = face == 0 ? 30 : 210;
					if (faces[face] instanceof CylinderOffsetRecord)
					{
						CylinderOffsetRecord column = (CylinderOffsetRecord) faces[face];
						column.startEnabled = column.endEnabled = true;
						column.startAngle = face * 180 + 29;
						column.endAngle = face * 180 + 31;
					}
					else
					{
						((DistanceOffsetRecord) faces[face]).forwardOffset = 2;
						((DistanceOffsetRecord) faces[face]).heightOffset = 1;
					}
				}
				PolarObservation first = faces[0].getValidGridCoord();
				PolarObservation second = faces[1].getValidGridCoord();
				String at = mode + " " + faces[0].getClass().getSimpleName();
				assertTrue(at, second.isBackward());
				assertEquals(at, first.getZenithAngle(), second.getZenithAngle(), 1e-9);
				assertEquals(at, first.getBearing(), second.getBearing(), 1e-9);
			}
		}
	}

	private void setTarget(double east, double north, double height)
	{
		target[0] = east;
		target[1] = north;
		target[2] = height;
	}

	/** The observations the screen lists so far. */
	private static int countObservations(TpsMultiplePointSurveyActivity activity)
	{
		GridView list = activity.findViewById(R.id.gridView_DataList);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static boolean containsText(View view, String text)
	{
		if (view instanceof TextView)
		{
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				if (containsText(group.getChildAt(i), text))
				{
					return true;
				}
			}
		}
		return false;
	}
}
