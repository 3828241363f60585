package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.melvilor.base.InputPointInfoActivity;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.curve.EditCurveItemActivity;
import com.melvilor.survey.electric.PolylineLibraryActivity;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Screens (launcher, calculator, four points, curve editor, electric line, polyline survey) on a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneFitScreensTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private MainNavigationActivity launcher() throws Exception
	{
		AppStartRunner.startCodeServer(new File(app.getCacheDir(), "codeserver"));
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		BackgroundFileLayersTest.openProject("Phone" + System.nanoTime());
		MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
		AppStartRunner.run(4);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return main;
	}

	private static View window(Activity activity)
	{
		return activity.getWindow().getDecorView();
	}

	/** Taps the group, swipes the menu until the entry's tile is shown, taps it; the screen it starts. */
	private Activity openEntry(MainNavigationActivity main, String group, MenuType entry) throws Exception
	{
		Finger.tapText(main, group);
		AppStartRunner.run(1);
		RecyclerView menu = main.findViewById(R.id.gridView_Menu);
		for (int i = 0; i < 20 && !shown(window(main), entry.getTitle()); i++) {
			menu.scrollBy(0, 300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(1200); // the menu takes a second tap within 1.2 s as a bounce
		Finger.tapText(main, entry.getTitle());
		AppStartRunner.run(2);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertNotNull(entry.getTitle(), screen);
		return Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
	}

	private static boolean shown(View root, String text)
	{
		try {
			Finger.find(root, text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** A finger on the field (scrolled to, as a swipe would), then the keys typed into it. */
	private static void type(Activity activity, int id, String text)
	{
		EditText field = activity.findViewById(id);
		for (View v = field; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof ScrollView) {
				int[] at = new int[2];
				field.getLocationInWindow(at);
				ScrollView scroll = (ScrollView) v.getParent();
				int[] top = new int[2];
				scroll.getLocationInWindow(top);
				scroll.scrollBy(0, at[1] - top[1]);
				shadowOf(Looper.getMainLooper()).idle();
				break;
			}
		}
		Finger.tap(window(activity), field);
		field.setText(text);
	}

	@Test
	public void launcherShowsTheToolsEntriesAndTilesWhileEditing() throws Exception
	{
		MainNavigationActivity main = launcher();
		Finger.tapText(main, "Tools");
		AppStartRunner.run(1);
		TextView tile = Finger.find(window(main), MenuType.MENU_TYPE_TOOLS_COORD_CONVERSION.getTitle());

		// a long press on a tile edits the menu: the tiles stay on the screen to be dragged
		Finger.longPress(window(main), tile);
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_MenuBack).getVisibility());
		Finger.find(window(main), MenuType.MENU_TYPE_TOOLS_COORD_CONVERSION.getTitle());
		Finger.find(window(main), MenuType.MENU_TYPE_TOOLS_CALCULATOR.getTitle());
	}

	@Test
	public void calculatorKeysTypeTwelvePlusThree() throws Exception
	{
		Activity calculator = openEntry(launcher(), "Tools", MenuType.MENU_TYPE_TOOLS_CALCULATOR);
		for (String key : new String[] { "1", "2", "+", "3", "=" }) {
			Finger.tapText(calculator, key);
		}
		assertEquals("15", ((TextView) calculator.findViewById(R.id.textView_Result)).getText().toString());
		// the last keys of the pad are on the screen too
		Finger.find(window(calculator), "DEL");
	}

	@Test
	public void fourPointsComputedAndSavedByFinger() throws Exception
	{
		Activity screen = openEntry(launcher(), "Tools", MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_4PT);
		// A(0,0,10) B(100,100,20) along N=E; C(0,100) D(100,0) along N+E=100: they meet at N=E=50,
		// half way from A to B, so at height 10 + (20 - 10) / 2 = 15.
		int[] ids = { R.id.editText_ANorth, R.id.editText_AEast, R.id.editText_AElevation, R.id.editText_BNorth, R.id.editText_BEast,
				R.id.editText_BElevation, R.id.editText_CNorth, R.id.editText_CEast, R.id.editText_CElevation, R.id.editText_DNorth,
				R.id.editText_DEast, R.id.editText_DElevation };
		String[] values = { "0", "0", "10", "100", "100", "20", "0", "100", "0", "100", "0", "0" };
		for (int i = 0; i < ids.length; i++) {
			type(screen, ids[i], values[i]);
		}
		Finger.tapText(screen, "Calculate");
		Finger.find(window(screen), "50.000m");
		Finger.find(window(screen), "15.000m");

		Finger.tapText(screen, "Save");
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(InputPointInfoActivity.class.getName(), asked.intent.getComponent().getClassName());
		Activity name = Robolectric.buildActivity(InputPointInfoActivity.class, asked.intent).setup().get();
		type(name, R.id.editText_Name, "X4");
		Finger.tapText(name, "OK");
		shadowOf(screen).receiveResult(asked.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		ArrayList<Long> ids4 = ProjectDatabase.getInstance().queryPointIds("select ID from CoordinatePointTable where Name = 'X4'");
		assertEquals(1, ids4.size());
		PointRecord3 saved = ProjectDatabase.getInstance().getPoint(ids4.get(0));
		assertEquals(50.0, saved.plainRecord.neh.getNorth(), 1e-9);
		assertEquals(50.0, saved.plainRecord.neh.getEast(), 1e-9);
		assertEquals(15.0, saved.plainRecord.neh.getHeight(), 1e-9);
	}

	@Test
	public void curveEditorReachesOk() throws Exception
	{
		Activity library = openEntry(launcher(), "Survey", MenuType.MENU_TYPE_SURVEY_CURVE_STATEOUT);
		Finger.tapText(library, "Add");
		ShadowActivity.IntentForResult add = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(EditCurveItemActivity.class.getName(), add.intent.getComponent().getClassName());
		Activity editor = Robolectric.buildActivity(EditCurveItemActivity.class, add.intent).setup().get();
		type(editor, R.id.editText_Length, "10");
		Finger.find(window(editor), "OK");
		Finger.find(window(editor), "Next");
	}

	@Test
	public void electricLineListOpensByFinger() throws Exception
	{
		Activity tower = openEntry(launcher(), "Survey", MenuType.MENU_TYPE_SURVEY_TOWER_STAKEOUT);
		while (shadowOf(tower).getNextStartedActivityForResult() != null) {
		}
		// the tower point row, under its title
		Finger.tap(window(tower), tower.findViewById(R.id.viewListLayoutTowerPoint).findViewById(R.id.linearLayout_Content));
		ShadowActivity.IntentForResult pick = shadowOf(tower).getNextStartedActivityForResult();
		Activity line = Robolectric.buildActivity(Class.forName(pick.intent.getComponent().getClassName()).asSubclass(Activity.class), pick.intent).setup().get();
		Finger.tapText(line, "Select");
		ShadowActivity.IntentForResult list = shadowOf(line).getNextStartedActivityForResult();
		assertNotNull(list);
		assertEquals(PolylineLibraryActivity.class.getName(), list.intent.getComponent().getClassName());
	}

	@Test
	public void polylineSurveyNameFieldTakesAName() throws Exception
	{
		Activity survey = openEntry(launcher(), "Survey", MenuType.MENU_TYPE_SURVEY_POLYLINE_SURVEY);
		EditText name = survey.findViewById(R.id.editText_Name);
		// half the 720 px row: room for a point name; the code box beside it as wide
		assertTrue("name field " + name.getWidth() + " px", name.getWidth() >= 340);
		assertTrue("code box " + survey.findViewById(R.id.editText_Code).getWidth() + " px", survey.findViewById(R.id.editText_Code).getWidth() >= 340);
		type(survey, R.id.editText_Name, "Fence1");
		assertEquals("Fence1", name.getText().toString());
	}
}
