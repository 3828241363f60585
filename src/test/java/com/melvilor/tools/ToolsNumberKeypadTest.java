package com.melvilor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ToolsNumberKeypadTest
{
	/** A finger on the field, then on the keypad's keys, one key per character. */
	private static void texts(View view, List<String> shown)
	{
		if (view instanceof TextView && view.isShown())
		{
			shown.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnANumberFieldBringsUpTheKeypadThatTypesTheAzimuthToolsPoints()
	{
		// the menu's azimuth and distance tool, its window in front
		Activity screen = Robolectric.buildActivity(ToolsAzimuthAngleActivity.class,
				MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_TOOLS_AZIMUTH_DIST))
				.setup().windowFocusChanged(true).get();
		View keypad = screen.findViewById(R.id.inputViewCustom);
		assertFalse("no keypad before a field is touched", keypad.isShown());

		Finger.type(screen, screen.findViewById(R.id.editText_StartNorth), "1 0");
		assertEquals("10", ((TextView) screen.findViewById(R.id.editText_StartNorth)).getText().toString());
		// OK puts the keypad away; the next field brings it back
		Finger.tap(screen.getWindow().getDecorView(), Finger.find(keypad, "OK"));
		assertFalse(keypad.isShown());
		Finger.type(screen, screen.findViewById(R.id.editText_StartEast), "2 0");
		Finger.type(screen, screen.findViewById(R.id.editText_EndNorth), "1 3");
		Finger.type(screen, screen.findViewById(R.id.editText_EndEast), "2 4 . 0");
		Finger.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.button_Calculate));

		// 3 m north and 4 m east: azimuth atan(4/3) = 53.1301024 deg = 53°07'48.3685", 5 m away, heights left empty (0)
		List<String> shown = new ArrayList<>();
		texts(screen.findViewById(R.id.viewListLayoutResult), shown);
		assertTrue(shown.toString(), shown.contains("53°07′48.3685″"));
		assertTrue(shown.toString(), shown.contains("5.000m"));
		assertTrue(shown.toString(), shown.contains("0.000m"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnThePointLibraryWordOfAPointOpensTheLibrary()
	{
		// the menu's space distance tool: each point's buttons read Map, Survey and Point library
		Activity screen = Robolectric.buildActivity(ToolsSpaceDistanceActivity.class,
				MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_TOOLS_SPACE_DIST))
				.setup().windowFocusChanged(true).get();
		Finger.tapText(screen, "Point library");
		assertEquals(PointLibraryActivityV2.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
