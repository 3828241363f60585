package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import app.cad.entity.PointEntity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stakeout libraries: a selected excavation line row's Share, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExcavationLineRowButtonsTest
{
	/** The library's Add; the line editor answers with a line of two points. */
	private static void addLine(ExcavationLineLibraryActivity library, String name, double north)
	{
		Finger.tapText(library, "Add");
		Intent add = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(EditExcavationLineItemActivity.class.getName(), add.getComponent().getClassName());
		StakeoutSetting line = new StakeoutSetting();
		line.name = name;
		line.tolerance = 0.05;
		for (int i = 0; i < 2; i++) {
			PointEntity point = new PointEntity();
			point.name = name + "-" + (i + 1);
			point.x = north;
			point.y = 500000 + 10 * i;
			point.z = 12.5;
			line.points.add(point);
		}
		shadowOf(library).receiveResult(add, 998, new Intent().putExtra("ExcavationLineItem", line.toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void aFingerOnALineRowsShareSharesThatLine()
	{
		BackgroundFileLayersTest.openProject("PitRows");
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), ExcavationLineLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_SURVEY_EXCAVATION_STATEOUT.getTitle());
		ExcavationLineLibraryActivity library = Robolectric.buildActivity(ExcavationLineLibraryActivity.class, menu).setup().visible().get();
		addLine(library, "PitA", 3400000);
		addLine(library, "PitB", 3400100);
		GridView grid = library.findViewById(R.id.gridView_DataList);
		assertEquals(2, grid.getAdapter().getCount());

		// a finger on PitB's row, then on its Share: the share page gets PitB's header and points
		View window = library.getWindow().getDecorView();
		Finger.tap(window, Finger.find(grid, "PitB"));
		Finger.tap(window, Finger.find(grid, "Share"));
		Intent share = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(ShareDataUploadActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("PitB,1.0000,0.0000,0.050\r\nPitB-1,3400100.0000,500000.0000,12.5000\r\nPitB-2,3400100.0000,500010.0000,12.5000",
				share.getStringExtra("ShareContent"));
	}
}
