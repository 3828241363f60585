package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.openProject;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PointLibraryActivityV2Test
{
	/** Issue 37 (3): on a phone the library's list has room, and a finger on a point's name opens that point. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnAPointsNameOpensThatPoint() throws Exception
	{
		openProject("Library");
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = "K7";
		point.plainRecord.neh.setNorth(3400020.5);
		point.plainRecord.neh.setEast(500010.25);
		ProjectDatabase.getInstance().insertPoint(point);

		// the menu's point library entry (MENU_TYPE_PROJECT_POINT_LIBRARY starts the screen with no extra)
		PointLibraryActivityV2 screen = Robolectric.buildActivity(PointLibraryActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
}
