package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.openProject;
import static com.melvilor.layer.BackgroundFileLayersTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.custom.BaseGridAdapter;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointLibraryActivityV2Test
{
	/** A new project {@code project} holding input points of these names (the first at N 3400020.5 E 500010.25, each next 10 m north), and its point library. */
	public static PointLibraryActivityV2 openLibrary(String project, String... names)
	{
		openProject(project);
		for (int i = 0; i < names.length; i++)
		{
			PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
			point.name = names[i];
			point.plainRecord.neh.setNorth(3400020.5 + 10 * i);
			point.plainRecord.neh.setEast(500010.25);
			ProjectDatabase.getInstance().insertPoint(point);
		}

		// the menu's point library entry (MENU_TYPE_PROJECT_POINT_LIBRARY starts the screen with no extra)
		PointLibraryActivityV2 screen = Robolectric.buildActivity(PointLibraryActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return screen;
	}

	/** On a phone the library's list has room, and a finger on a point's name opens that point. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnAPointsNameOpensThatPoint() throws Exception
	{
		PointLibraryActivityV2 screen = openLibrary("Library", "K7");
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		// the list takes most of the 1280 px: room for several rows
		assertTrue("list " + grid.getHeight() + " px", grid.getHeight() > 640);

		// the library opens a tapped point for editing: the input point's editor, holding K7
		Finger.tapText(screen, "K7");
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(PointLibraryPointAddActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(0, editor.getIntExtra("Position", -1));
		assertEquals("K7", PointLibraryPointAddActivity.editPoint.name);
		assertEquals(3400020.5, PointLibraryPointAddActivity.editPoint.getNehCoord().getNorth(), 1e-6);
	}

	/** A point selected by a long press and deleted goes; the library stays open, out of selection, the others shown. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void deletingASelectedPointLeavesTheOthersAndNoSelection() throws Exception
	{
		PointLibraryActivityV2 screen = openLibrary("Delete", "K7", "K8", "K9");
		View window = screen.getWindow().getDecorView();

		// a long press on K8 starts selection with K8 ticked
		Finger.longPress(window, Finger.find(window, "K8"));
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		assertEquals("[1]", ((BaseGridAdapter) grid.getAdapter()).getSelectedPositions().toString());

		Finger.tap(window, Finger.find(screen.findViewById(R.id.linearLayout_Batch), "Delete"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		Finger.tap(dialog.getWindow().getDecorView(), Finger.find(dialog.getWindow().getDecorView(), "OK"));
		waitFor(() -> !screen.findViewById(R.id.waittingLayout).isShown() || screen.isFinishing());

		ArrayList<String> left = new ArrayList<>();
		for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
		{
			left.add(point.name);
		}
		assertEquals("[K7, K9]", left.toString());
		assertFalse(screen.isFinishing());
		assertFalse(screen.findViewById(R.id.waittingLayout).isShown());
		assertTrue(((BaseGridAdapter) grid.getAdapter()).getSelectedPositions().isEmpty());
		assertFalse(screen.findViewById(R.id.linearLayout_Batch).isShown());
		assertEquals(2, grid.getCount());
		Finger.find(grid, "K7");
		Finger.find(grid, "K9");
	}
}
