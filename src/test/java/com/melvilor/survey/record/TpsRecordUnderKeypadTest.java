package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsConnectManagerStationTest;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.TotalStation;

@RunWith(RobolectricTestRunner.class)
public class TpsRecordUnderKeypadTest
{
	/** The screen's Name field typed "5" on the keypad, its letters shown, and Record dragged by finger onto the g key, which it answers. */
	public static TextView dragRecordOntoG(Activity activity)
	{
		View window = activity.getWindow().getDecorView();
		TextView name = activity.findViewById(R.id.editText_Name);
		// the keypad up for the Name field: cleared, 5, then its letters in lower case
		Finger.type(activity, name, "C 5 ABC ⇧");
		TextView g = Finger.find(activity.findViewById(R.id.inputViewCustom), "g");

		// Record dragged by finger onto the g key
		View record = activity.findViewById(R.id.imageButton_Record);
		int[] at = new int[2];
		record.getLocationInWindow(at);
		float x = at[0] + record.getWidth() / 2f, y = at[1] + record.getHeight() / 2f;
		g.getLocationInWindow(at);
		float toX = at[0] + g.getWidth() / 2f, toY = at[1] + g.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
		record.getLocationInWindow(at);
		assertEquals(toX, at[0] + record.getWidth() / 2f, 1);
		assertEquals(toY, at[1] + record.getHeight() / 2f, 1);
		return g;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void keypadKeyUnderADraggedRecordTypesItsLetter() throws Exception
	{
		// a new project, a total station connected and aimed at a prism
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "KeyRec", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });
		station.start(0);
		TpsConnectManagerStationTest.connectSouthOverBluetooth(station);
		try
		{
			Intent started = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS);
			TpsPointSurveyActivity activity = Robolectric.buildActivity(TpsPointSurveyActivity.class, started)
					.setup().windowFocusChanged(true).get();
			View window = activity.getWindow().getDecorView();
			TextView name = activity.findViewById(R.id.editText_Name);
			TextView g = dragRecordOntoG(activity);

			// a finger on g types g after the 5, and no point is recorded
			Finger.tap(window, g);
			for (int tick = 0; tick < 20; tick++)
			{
				SurveyModeManager.getInstance().poll();
				Thread.sleep(150);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(0, ProjectDatabase.getInstance().getAllNonDeletedPoints().size());
			assertEquals("5g", name.getText().toString());
		}
		finally
		{
			TpsConnectManager.getInstance().disconnect();
			station.stop();
		}
	}
}
