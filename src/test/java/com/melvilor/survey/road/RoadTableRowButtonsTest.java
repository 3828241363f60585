package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Road tables: a selected cross-section row's Edit, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RoadTableRowButtonsTest
{
	/** The page's Add, the lane editor filled and OK'd, the lane handed back to the section screen. */
	private static void addLane(DesignRoadSectionActivity design, String width, String slope)
	{
		Finger.tapText(design, "Add");
		Intent add = shadowOf(design).getNextStartedActivityForResult().intent;
		EditRoadSectionItemActivity edit = Robolectric.buildActivity(EditRoadSectionItemActivity.class, add).setup().get();
		((TextView) edit.findViewById(R.id.editText_Width)).setText(width);
		((TextView) edit.findViewById(R.id.editText_Slope)).setText(slope);
		edit.findViewById(R.id.button_OK).performClick();
		shadowOf(design).receiveResult(add, 998, shadowOf(edit).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void aFingerOnASectionRowsEditOpensTheItemEditorWithThatRow()
	{
		BackgroundFileLayersTest.openProject("RoadRows");
		// the menu's road design entry: the road library, its Add (a new road), the road's cross-section entry
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), RoadLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_SURVEY_ROAD_DESIGN.getTitle());
		RoadLibraryActivity library = Robolectric.buildActivity(RoadLibraryActivity.class, menu).setup().visible().get();
		Finger.tapText(library, "New file");
		RoadDesignActivity road = Robolectric.buildActivity(RoadDesignActivity.class, shadowOf(library).getNextStartedActivityForResult().intent).setup().visible().get();
		Finger.tap(road.getWindow().getDecorView(), road.findViewById(R.id.linearLayout_RoadSection));
		DesignRoadSectionActivity design = Robolectric.buildActivity(DesignRoadSectionActivity.class, shadowOf(road).getNextStartedActivityForResult().intent).setup().visible().get();

		// two lanes on the left page: 3.5 m at -2 %, then 2.5 m at -4 %
		addLane(design, "3.5", "-2");
		addLane(design, "2.5", "-4");

		// a finger on the second row, then on its Edit: the lane editor opens on that lane
		View window = design.getWindow().getDecorView();
		Finger.tap(window, Finger.find(window, "2."));
		Finger.tap(window, Finger.find(window, "Edit"));
		Intent edit = shadowOf(design).getNextStartedActivityForResult().intent;
		assertEquals(EditRoadSectionItemActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("Position", -1));
		tagRoadSectionItem lane = new tagRoadSectionItem();
		lane.parseString(edit.getStringExtra("RoadSectionItem"));
		assertEquals(2.5, lane.getWidth(), 1e-9);
		// -4 % kept as a fraction
		assertEquals(-0.04, lane.getSlope(), 1e-9);
		EditRoadSectionItemActivity editor = Robolectric.buildActivity(EditRoadSectionItemActivity.class, edit).setup().get();
		assertEquals("2.5", ((TextView) editor.findViewById(R.id.editText_Width)).getText().toString());
	}
}
